package com.galravia.slideexpandablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open or shut by animating its bottom margin between minus its measured height and
 * 0. The view must be measured first, and its parent must take margins (a LinearLayout).
 */
public class ExpandCollapseAnimation extends Animation {

    private static final int EXPAND = 0;
    private static final int COLLAPSE = 1;

    private final View view;
    private final ViewGroup.MarginLayoutParams layoutParams;
    private final int endHeight;
    private final int type;

    /**
     * @param view the view to open or shut
     * @param type EXPAND (0) or COLLAPSE (1)
     */
    public ExpandCollapseAnimation(View view, int type) {
        this.view = view;
        this.type = type;
        this.endHeight = view.getMeasuredHeight();
        this.layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (type == EXPAND) {
            layoutParams.bottomMargin = -endHeight;
        } else {
            layoutParams.bottomMargin = 0;
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            if (type == EXPAND) {
                layoutParams.bottomMargin = -endHeight + (int) (endHeight * interpolatedTime);
            } else {
                layoutParams.bottomMargin = -(int) (endHeight * interpolatedTime);
            }
        } else if (type == EXPAND) {
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.bottomMargin = -endHeight;
            view.setVisibility(View.GONE);
        }
        view.requestLayout();
    }
}
