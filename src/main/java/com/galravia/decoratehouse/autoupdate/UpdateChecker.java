/*
 * Sends one request to the version endpoint, compares its versionCode with the installed
 * package's, and shows a two-button dialog when the server's is higher. The work is asynchronous:
 * checkForDialog returns at once, and any dialog appears later from the Volley callback on the
 * main thread. The same activity serves for the queue, the package lookup and the dialog, and the
 * isFinishing check keeps the dialog from opening on an activity that is closing.
 */
package com.galravia.decoratehouse.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.DecorateApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the back end for the newest version. When its versionCode is above the installed one, a
 * dialog shows its message, and the confirm button opens its download address. Otherwise, and on
 * any error, nothing shows.
 */
public class UpdateChecker {

	public static void checkForDialog(final Activity activity) {
		JsonObjectRequest request = new JsonObjectRequest(DecorateApplication.SERVER
				+ "/resource/decoratehouse/version", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// All three keys are read before the comparison, so a reply missing
							// any of them shows nothing, even when its version is newer.
							int versionCode = response.getInt("versionCode");
							String message = response.getString("message");
							String url = response.getString("url");
							// A server versionCode of 12 against an installed 11 shows the dialog;
							// 11 or lower shows nothing.
							if (versionCode > getInstalledVersionCode(activity) && !activity.isFinishing()) {
								showDialog(activity, message, url);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("更新", error.getMessage(), error);
					}
				});
		Volley.newRequestQueue(activity).add(request);
	}

	@SuppressWarnings("deprecation")
	private static int getInstalledVersionCode(Activity activity) throws PackageManager.NameNotFoundException {
		return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
	}

	private static void showDialog(final Activity activity, String message, final String url) {
		new AlertDialog.Builder(activity)
				.setTitle("发现新版本")
				.setMessage(message)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The URL opens in whichever app handles ACTION_VIEW for it; the negative
						// button has no listener and only dismisses the dialog.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
