/*
 * Runs a store booking flow inside a dialog with three panels: mobile validation, booking
 * confirmation and a completion message. show() picks the booking panel when the application
 * reports a login, and the validation panel otherwise. On the validation panel the user requests a
 * check code, which starts a 90 second countdown and stores the returned verifiId. Submitting
 * mobile, code and verifiId registers the mobile with the application and slides to the booking
 * panel, where confirming posts the store id and slides to the completion panel. Every request
 * goes through the shared queue and is kept in mRequest, and the validate and confirm requests
 * cover the dialog with a loading mask until a response or error arrives.
 */
package com.galravia.decoratehouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.widget.JsonObjectPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号验证
 */
public class ValidateMobileDialog extends Dialog {

	/**
	 * Used for toasts, animations and display metrics as well as being handed to Dialog.
	 */
	Context context;

	/**
	 * Supplied by the caller; all three request kinds are added to it.
	 */
	RequestQueue mQueue;

	/**
	 * Replaced on every check code click and cancelled when that request fails.
	 */
	CheckCodeCountDown countDown;

	/**
	 * Holds only the latest request of any kind, because each send overwrites it, so closing
	 * cancels just that one.
	 */
	JsonObjectPostRequest mRequest;

	/**
	 * The container the slide animations move; panels are swapped while it sits at the slide-out
	 * end position.
	 */
	View mDialogLayout;

	/**
	 * show(), showValidate, showBooking and showComplete switch the visibility of these three
	 * panels.
	 */
	View mValidateLayout;
	View mBookingLayout;
	View mCompleteLayout;

	EditText mMobile;
	EditText mCheckCode;
	TextView mCheckCodeButton;
	Button mButton;

	Button mConfirm;

	/**
	 * Overlay shown while a validate or confirm request is pending.
	 */
	View mMask;
	TextView mDialogMobile;
	TextView mStoreName;
	
	ImageView mLoading;

	/**
	 * Must be non-empty before the booking button sends a check; a later failed code request
	 * leaves an earlier id in place.
	 */
	String verifiId;

	View mClose;

	/**
	 * storeId is sent with the booking, while storeName is only displayed.
	 */
	String storeId;
	String storeName;

	public ValidateMobileDialog(String storeId, String storeName, Context context, RequestQueue queue, int theme) {
		super(context, theme);
		this.storeId = storeId;
		this.storeName = storeName;
		this.context = context;
		this.mQueue = queue;
	}

	/**
	 * Falls back to the dialog's own style resource as theme.
	 */
	public ValidateMobileDialog(String storeId, String storeName, Context context, RequestQueue queue) {
		super(context, R.style.ValidateMobileDialog);
		this.storeId = storeId;
		this.storeName = storeName;
		this.context = context;
		this.mQueue = queue;
	}

	/**
	 * Uses the platform default theme; the cancelable flag passed here is overridden by
	 * setCancelable(false) in onCreate.
	 */
	protected ValidateMobileDialog(String storeId, String storeName, Context context, RequestQueue queue, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.storeId = storeId;
		this.storeName = storeName;
		this.context = context;
		this.mQueue = queue;
	}

	/**
	 * Reattaches the loading animation exactly as showMask does, then removes the overlay.
	 */
	private void hideMask() {
		Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		mLoading.setAnimation(loadAnimation);
		mMask.setVisibility(View.GONE);
	}

	private void initBooking() {
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order (mobile, code, then verifiId), and only the first missing
				// value is reported.
				if (TextUtils.isEmpty(mMobile.getText())) {
					Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(mCheckCode.getText())) {
						Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
					} else {
						if (TextUtils.isEmpty(verifiId)) {
							Toast.makeText(context, "请获取验证码", Toast.LENGTH_SHORT).show();
						} else {
							showMask();
							Map<String, String> map = new HashMap<String, String>();
							map.put("mobile", mMobile.getText().toString());
							map.put("checkCodeId", verifiId);
							map.put("checkCode", mCheckCode.getText().toString());
							// Code 1 registers the mobile and moves to the booking panel; any
							// other code shows the server message and keeps the validation panel.
							mRequest = new JsonObjectPostRequest(DecorateApplication.SERVER + "/resource/decoratehouse/mobile/check", new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject json) {
									try {
										if (json.getInt("code") == 1) {
											// 验证通过
											DecorateApplication.getInstance().register(mMobile.getText().toString());
											toBooking();
										} else {
											// 验证失败，
											Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
									}
									// Runs after success, failure and parse errors alike, so the
									// mask never outlives a response.
									hideMask();
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									Log.e("TAG", error.getMessage(), error);
									Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
									hideMask();
								}
							}, map);

							// Ten second timeout with zero retries, so a slow server ends in
							// onErrorResponse rather than a repeated check.
							mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
							mQueue.add(mRequest);
						}
					}
				}
			}
		});
	}

	/**
	 * onCreate makes the dialog non-cancelable, so this button is the dismissal path; cancelling
	 * the request stops Volley from delivering its result to the dismissed dialog.
	 */
	private void initClose() {
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ValidateMobileDialog.this.dismiss();
				if (mRequest != null) {
					mRequest.cancel();
				}
			}
		});
	}

	private void initConfirm() {
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No input checks here; the panel is only reached after validation or with a
				// login.
				showMask();
				Map<String, String> map = new HashMap<String, String>();
				map.put("storeId", storeId);
				// Both contact fields take the mobile the application holds, the same value
				// showBooking displays.
				map.put("contactName", DecorateApplication.getMobile());
				map.put("contactMobile", DecorateApplication.getMobile());
				mRequest = new JsonObjectPostRequest(DecorateApplication.SERVER + "/resource/decoratehouse/booking", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						try {
							if (json.getInt("code") == 1) {
								// 预约成功
								toSuccess();
							} else {
								// 预约失败
								Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
						}
						hideMask();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
						hideMask();
					}
				}, map);

				mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				mQueue.add(mRequest);
			}
		});
	}

	private void initObtainCheckCode() {
		mCheckCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty mobile returns before the countdown starts, so the button stays
				// enabled.
				if (TextUtils.isEmpty(mMobile.getText())) {
					Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				// The countdown is started before the request so the button is disabled at once,
				// blocking a second request while this one is pending.
				countDown = new CheckCodeCountDown(mCheckCodeButton);
				countDown.start();

				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mMobile.getText().toString());

				mRequest = new JsonObjectPostRequest(DecorateApplication.SERVER + "/resource/mobile/checkcode", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						try {
							// A response counts as success only by carrying verifiId; otherwise
							// the countdown is cancelled so the button frees at once instead of
							// after 90 seconds.
							if (json.has("verifiId")) {
								verifiId = json.getString("verifiId");
							} else {
								Toast.makeText(context, json.getString("errorMsg"), Toast.LENGTH_SHORT).show();
								countDown.cancel();
								resetCheckCodeButton();
							}
						} catch (JSONException e) {
							Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
							countDown.cancel();
							resetCheckCodeButton();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
						countDown.cancel();
						resetCheckCodeButton();
					}
				}, params);

				// Sixty second timeout with zero retries, well inside the 90 second countdown.
				mRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				mQueue.add(mRequest);
			}
		});
	}

	/**
	 * Requires setContentView from initWidth; every listener set up in onCreate relies on these
	 * fields.
	 */
	private void initView() {
		mDialogLayout = findViewById(R.id.dialog_layout);
		mValidateLayout = findViewById(R.id.layout_validate);
		mBookingLayout = findViewById(R.id.layout_booking);
		mCompleteLayout = findViewById(R.id.layout_complete);

		mClose = findViewById(R.id.close);
		mMobile = (EditText) findViewById(R.id.mobile);
		mCheckCode = (EditText) findViewById(R.id.checkcode);
		mCheckCodeButton = (TextView) findViewById(R.id.checkcode_button);
		mButton = (Button) findViewById(R.id.booking);
		mConfirm = (Button) findViewById(R.id.confirm);
		mMask = findViewById(R.id.mask);
		mDialogMobile = (TextView) findViewById(R.id.dialog_mobile);
		mStoreName = (TextView) findViewById(R.id.store_name);
		mStoreName.setText(storeName);
		mLoading = (ImageView) findViewById(R.id.dialog_loading);
	}

	/**
	 * Sizes the window to the display's full pixel width, so a display 1080 pixels wide gives a
	 * window 1080 pixels wide.
	 */
	private void initWidth() {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int width = dm.widthPixels;
		// The content view must be set before the window layout is sized and before initView calls
		// findViewById. Full screen width in pixels, height fitted to the content.
		setContentView(R.layout.dialog_validate);
		Window win = getWindow();
		win.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Restores the label and enabled colour after a failed request or when the countdown finishes.
	 */
	private void resetCheckCodeButton() {
		mCheckCodeButton.setText("获取验证码");
		mCheckCodeButton.setTextColor(Color.parseColor("#5A91FF"));
		mCheckCodeButton.setEnabled(true);
	}

	/**
	 * Leaves the mask alone; callers hide it themselves through hideMask.
	 */
	private void showBooking() {
		mBookingLayout.setVisibility(View.VISIBLE);
		mValidateLayout.setVisibility(View.GONE);
		mCompleteLayout.setVisibility(View.GONE);
		mDialogMobile.setText(DecorateApplication.getMobile());
	}
	
	/**
	 * Leaves the validation panel untouched, since this is reached only from the booking panel,
	 * where validation is already hidden.
	 */
	private void showComplete() {
		mCompleteLayout.setVisibility(View.VISIBLE);
		mBookingLayout.setVisibility(View.GONE);
	}

	private void showMask() {
		Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		mLoading.setAnimation(loadAnimation);
		mMask.setVisibility(View.VISIBLE);
	}
	
	private void showValidate() {
		mBookingLayout.setVisibility(View.GONE);
		mValidateLayout.setVisibility(View.VISIBLE);
		mMask.setVisibility(View.GONE);
		mCompleteLayout.setVisibility(View.GONE);
	}

	/**
	 * setFillAfter holds the layout at the slide-out end so the old panel does not snap back
	 * before the swap; the slide-in started in onAnimationEnd then replaces that held animation.
	 */
	private void toBooking() {
		Animation slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_slide_out_right);
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				showBooking();
				Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_slide_in_right);
				mDialogLayout.startAnimation(showAnimation);
			}
		});
		slideOutAnimation.setFillAfter(true);
		mDialogLayout.startAnimation(slideOutAnimation);
	}
	
	/**
	 * Same two-step slide as toBooking, ending on the completion panel.
	 */
	private void toSuccess() {
		Animation slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_slide_out_right);
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				showComplete();
				Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_slide_in_right);
				mDialogLayout.startAnimation(showAnimation);
			}
		});
		slideOutAnimation.setFillAfter(true);
		mDialogLayout.startAnimation(slideOutAnimation);
	}
	
	/**
	 * initWidth must run before initView, and initView before the listeners that use its fields;
	 * setCancelable(false) blocks the back key from dismissing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWidth();
		initView();
		initObtainCheckCode();
		initBooking();
		initConfirm();
		initClose();
		setCancelable(false);
	}

	/**
	 * super.show() comes first because the first show runs onCreate, which finds the panels used
	 * below; the panel is chosen again on every show.
	 */
	@Override
	public void show() {
		super.show();
		if (DecorateApplication.isLogin()) {
			showBooking();
		} else {
			showValidate();
		}
	}

	/**
	 * Drives the check code button's label while it is disabled, and re-enables it through
	 * resetCheckCodeButton when time runs out.
	 */
	public class CheckCodeCountDown extends CountDownTimer {

		TextView mCountDown;

		public CheckCodeCountDown(TextView countDown) {
			// Ninety seconds in total, ticking once per second.
			super(90000, 1000);
			mCountDown = countDown;
			mCountDown.setEnabled(false);
			mCountDown.setTextColor(Color.parseColor("#AAAAAA"));
		}

		@Override
		public void onFinish() {
			// Runs only if the countdown was not cancelled by a failed request.
			resetCheckCodeButton();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 45500 ms remaining shows 45 seconds.
			mCountDown.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
}
