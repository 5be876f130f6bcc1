package com.galravia.dropdownmenu.util;

import android.content.Context;

public class UIUtil {

	/**
	 * dp to pixels on the context's screen.
	 */
	public static int dp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
