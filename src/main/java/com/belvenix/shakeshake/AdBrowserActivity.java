package com.belvenix.shakeshake;

/**
 * Opens the link of a banner advert (extra "url") in the web page screen.
 */
public class AdBrowserActivity extends WebViewActivity {
}
