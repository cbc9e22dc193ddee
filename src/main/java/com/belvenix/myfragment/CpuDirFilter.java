package com.belvenix.myfragment;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/** Accepts the cpu0, cpu1, ... folders, one per core. */
class CpuDirFilter implements FileFilter {
	final HomePageFragment host;

	CpuDirFilter(HomePageFragment host) {
		this.host = host;
	}

	@Override
	public boolean accept(File file) {
		return Pattern.matches("cpu[0-9]+", file.getName());
	}
}
