/*
 * Wraps a ScrollView so that each scroll offset and each touch down, up or cancel reach the
 * registered callbacks. It adds flags for the first scroll of a gesture and for whether a finger
 * is down; with no callbacks set, none of this state changes.
 */
package com.belriro.widget.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to ObservableScrollViewCallbacks.
 */
public class ObservableStickyScrollView extends ScrollView {

    private ObservableScrollViewCallbacks callbacks;
    private boolean firstScroll;
    private boolean dragging;
    private int downScrollY;

    public ObservableStickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            callbacks.onScrollChanged(t, firstScroll, dragging);
            // Only the first offset after a touch down carries firstScroll true.
            firstScroll = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                firstScroll = dragging = true;
                downScrollY = getScrollY();
                callbacks.onDownMotionEvent();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                dragging = false;
                // A scrollY that has grown since the down means UP: down at 100 and up at 250
                // gives dy 150.
                int dy = getScrollY() - downScrollY;
                callbacks.onUpOrCancelMotionEvent(dy > 0 ? ScrollState.UP : dy < 0 ? ScrollState.DOWN : ScrollState.STOP);
            }
        }
        // The event is passed on in every case so the view still scrolls.
        return super.onTouchEvent(ev);
    }
}
