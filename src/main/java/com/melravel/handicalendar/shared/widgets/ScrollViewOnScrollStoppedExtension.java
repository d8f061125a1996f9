/*
 * A ScrollView that detects when scrolling has settled by polling. startScrollerTask records the
 * scroll offset and checks it again every 100 ms. When two readings match, the listener is told
 * that scrolling has stopped; otherwise the new offset is recorded and the check is posted again.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewOnScrollStoppedExtension extends ScrollView {
    private int checkIntervalMs = 100;
    private int initialPosition;

    public ScrollViewOnScrollStoppedExtension(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollStoppedListener {
        public void onScrollStopped();
    }

    private OnScrollStoppedListener onScrollStoppedListener;

    private Runnable scrollerTask = new Runnable() {

        @Override
        public void run() {
            int newPosition = getScrollY();
            // Equal readings 100 ms apart count as stopped, so slow movement between samples is
            // still treated as scrolling.
            if (initialPosition - newPosition == 0) {
                // has stopped
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped();
                }
            } else {
                initialPosition = getScrollY();
                ScrollViewOnScrollStoppedExtension.this.postDelayed(scrollerTask, checkIntervalMs);
            }
        }
    };

    public void setOnScrollStoppedListener(final ScrollViewOnScrollStoppedExtension.OnScrollStoppedListener listener) {
        onScrollStoppedListener = listener;
    }

    public void startScrollerTask() {

        initialPosition = getScrollY();
        ScrollViewOnScrollStoppedExtension.this.postDelayed(scrollerTask, checkIntervalMs);
    }
}
