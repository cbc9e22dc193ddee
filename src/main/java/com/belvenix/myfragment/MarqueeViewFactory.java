/*
 * Builds the text views that a view switcher rotates through. Each is a single-line marquee text
 * view in 17sp blue, centered vertically and created against the host's activity. The switcher
 * calls makeView whenever it needs another child.
 */
package com.belvenix.myfragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ViewSwitcher;

import com.belvenix.mywidgets.AlwaysMarqueeTextView;

class MarqueeViewFactory implements ViewSwitcher.ViewFactory {
    final HomePageFragment host;
    MarqueeViewFactory(HomePageFragment homePageFragment) {
        host = homePageFragment;
    }

    @Override
                public View makeView() {
                    AlwaysMarqueeTextView tv = new AlwaysMarqueeTextView(host.activity);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17); // 字体大小
                    tv.setTextColor(Color.parseColor("#0061ae"));
                    tv.setSingleLine(true);// 设置单行
                    // Marquee ellipsizing on a single line makes long text scroll instead of
                    // wrapping or being cut off.
                    tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    return tv;
                }
 }
