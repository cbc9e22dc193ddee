package com.belvenix.response;

import android.graphics.Bitmap;

/** A photo picked in the image grid, and the report screen's compressed copy of it. */
public class ImageItem {
	public String imageId;
	public String imagePath;
	public boolean isSelected;
	public String timeStr;
	public Bitmap thumb;
	public String photopath;
	public String filePath;
	public boolean isCompressed;
}
