package com.belvenix.app;

import android.app.Application;

import com.belvenix.response.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app: holds the photos picked in the image grid until the report screen imports them.
 */
public class MyApplication extends Application {

	public List<ImageItem> imageItems = new ArrayList<ImageItem>();
}
