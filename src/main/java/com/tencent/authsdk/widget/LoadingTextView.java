/*
 * Appends zero to three dots to the text the view was created with, one more every period after
 * delay, then wraps back to none; the runnable reposts itself each time.
 */
package com.tencent.authsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字后循环显示省略号的加载提示
 */
public class LoadingTextView extends TextView {

    private CharSequence baseText;
    private int dots;
    private long period;

    private final Runnable loading = new Runnable() {
        @Override
        public void run() {
            dots = (dots + 1) % 4;
            setText(baseText + "...".substring(0, dots));
            postDelayed(this, period);
        }
    };

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseText = getText();
    }

    public void startLoading(long delay, long period) {
        this.period = period;
        // Removing any pending run first keeps two loops from overlapping.
        removeCallbacks(loading);
        postDelayed(loading, delay);
    }
}
