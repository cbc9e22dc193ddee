package com.belvenix.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment that inflates its layout, sets up its views and then loads its data. */
public abstract class BaseFragment extends Fragment {
	public Activity activity;

	protected abstract int getLayoutId();

	protected abstract void initViews(View rootView);

	protected abstract void loadData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		loadData();
		return view;
	}
}
