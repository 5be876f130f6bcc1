package com.galravia.decoratehouse.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that, once startAutoScroll is called, moves to the next page every interval and from
 * the last page back to the first. A touch pauses it until the finger lifts. Only the automatic
 * moves are slowed by the duration factor; a swipe keeps the ViewPager's own speed.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private long interval = 3000;

    private double autoScrollDurationFactor = 1.0;

    private boolean autoScroll = false;

    private DurationScroller scroller;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                int next = (getCurrentItem() + 1) % getAdapter().getCount();
                if (scroller != null) {
                    scroller.factor = autoScrollDurationFactor;
                }
                setCurrentItem(next, true);
                if (scroller != null) {
                    scroller.factor = 1.0;
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        initScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * Puts a scroller whose duration can be scaled in place of the ViewPager's private one. If the
     * field cannot be reached the pager still scrolls, at its own speed.
     */
    private void initScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new DurationScroller(getContext());
            field.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
            e.printStackTrace();
        }
    }

    /**
     * The time between two automatic moves, in milliseconds.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * How many times longer than a normal page change an automatic move takes.
     */
    public void setAutoScrollDurationFactor(double factor) {
        this.autoScrollDurationFactor = factor;
    }

    public void startAutoScroll() {
        autoScroll = true;
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(scrollTask);
                handler.postDelayed(scrollTask, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A pager that has left its window stops, so the pending moves do not hold its activity.
     */
    @Override
    protected void onDetachedFromWindow() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * The ViewPager's own easing (a quintic ease-out), with every scroll's duration multiplied by
     * factor.
     */
    private static class DurationScroller extends Scroller {

        double factor = 1.0;

        DurationScroller(Context context) {
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            });
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
