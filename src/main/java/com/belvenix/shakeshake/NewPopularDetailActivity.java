package com.belvenix.shakeshake;

/**
 * Shows a recommended news page (extra "url") in the web page screen.
 */
public class NewPopularDetailActivity extends WebViewActivity {
}
