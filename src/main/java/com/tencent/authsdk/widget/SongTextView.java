/*
 * Lights the current text one more character at a time, by posting on the main handler a setText
 * for each step and then the listener at delay + duration; cancelPrompt removes everything still
 * pending.
 */
package com.tencent.authsdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 像歌词一样逐字点亮的动作提示
 */
public class SongTextView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface PromptListener {
        void onPromptEnd();
    }

    public SongTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 延迟delay毫秒后每隔interval毫秒多点亮一个字，duration毫秒后结束
     */
    public void startPrompt(int delay, int interval, int duration, final PromptListener listener) {
        cancelPrompt();
        final String text = getText().toString();
        // One step is posted per interval before delay + duration: delay 0, interval 500 and
        // duration 2000 post at 0, 500, 1000 and 1500 ms, lighting 1 to 4 characters.
        for (int time = delay, count = 1; time < delay + duration; time += interval, count++) {
            final SpannableString song = new SpannableString(text);
            // Clamped so that a count past the text length lights the whole text instead of
            // throwing.
            song.setSpan(new ForegroundColorSpan(0xFF1E88E5), 0, Math.min(count, text.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            handler.postDelayed(() -> setText(song), time);
        }
        handler.postDelayed(listener::onPromptEnd, delay + duration);
    }

    public void cancelPrompt() {
        handler.removeCallbacksAndMessages(null);
    }
}
