/*
 * Lays out its children in a square whose side is the width the parent offers; the height it is
 * given is overridden.
 */
package com.galravia.decoratehouse.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout {

    public SquareItemLayout(Context context) {
        super(context);
    }

    public SquareItemLayout(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public SquareItemLayout(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
    }

    @Override protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        int width = getDefaultSize(0,widthMeasureSpec);
        int height = getDefaultSize(0,heightMeasureSpec);
        setMeasuredDimension(width,height);
        final int itemWidth = getMeasuredWidth();
        // The measured width becomes an exact spec for both axes, so a 300px-wide slot gives a
        // 300×300 item, while an UNSPECIFIED width spec gives 0 from getDefaultSize.
        int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth,MeasureSpec.EXACTLY);
        super.onMeasure(itemWidthSpec,itemWidthSpec);
    }
}
