/*
 * Reports whether this is the first call against the private "guide" preferences, and records it
 * so later calls return false.
 */
package com.galravia.decoratehouse;

import android.content.Context;
import android.content.SharedPreferences;

public class GuideService {

	public Boolean isFirstRun() {
		SharedPreferences sp = DecorateApplication.getInstance()
				.getSharedPreferences("guide", Context.MODE_PRIVATE);
		String firstRun = sp.getString("firstRun", "false");
		if (firstRun.equals("true")) {
			return false;
		} else {
			sp.edit().putString("firstRun", "true").commit();
			return true;
		}
	}
}
