/*
 * Converts density-independent sizes to whole pixels with the display metrics of the application
 * instance's resources.
 */
package com.galravia.decoratehouse.utils;

import android.util.TypedValue;

import com.galravia.decoratehouse.DecorateApplication;

public class CommonUtils {


	/**
	 * dip 转换为 px
	 */
	public static int DipToPx(float dip) {
		// The float result is truncated, not rounded: 10.5dip at density 1.5 is 15.75 and becomes
		// 15.
		return Float.valueOf( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	            dip, DecorateApplication.getInstance().getResources()
	                    .getDisplayMetrics())).intValue();
	}
	
}
