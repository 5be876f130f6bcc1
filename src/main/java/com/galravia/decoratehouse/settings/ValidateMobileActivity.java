/*
 * Verifies a phone number with an SMS code and then signs the user in. Tapping the code button
 * starts a 90-second countdown that disables the button, then posts the number and keeps the
 * returned verifiId. Tapping login needs the number, the code and that verifiId, and posts all
 * three. When the reply has code 1, the number is registered with the application and
 * synchronizeAlbumMark uploads the album marks stored on the device before the screen closes with
 * RESULT_OK. All requests share one Volley queue, which is created in onCreate and stopped in
 * onDestroy, and they reuse the mRequest field.
 */
package com.galravia.decoratehouse.settings;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.db.AlbumMarkDB;
import com.galravia.decoratehouse.dialog.ProgressDialog;
import com.galravia.decoratehouse.vo.AlbumMark;
import com.galravia.decoratehouse.widget.JsonObjectPostRequest;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateMobileActivity extends BaseActivity {

	View mClose;
	EditText mMobile;
	EditText mCheckCode;
	TextView mCheckCodeButton;
	Button mLogin;
	
	/**
	 * Replaced on every code-button tap; the response callbacks cancel whichever countdown is
	 * current when they run.
	 */
	CheckCodeCountDown countDown;
	
	Dialog dialog;
	RequestQueue mQueue;
	JsonObjectPostRequest mRequest;
	
	/**
	 * Set only by a checkcode reply that contains verifiId and never cleared here, so a later
	 * login reuses the last id received.
	 */
	String verifiId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_mobile);
		// The queue must exist before the click listeners are set, since every request is added to
		// it.
		mQueue = Volley.newRequestQueue(this);
		initView();
		initTitle();
		initObtainCheckCode();
		initLogin();
		
		dialog = new ProgressDialog(this);
	}

	@Override
	protected void onDestroy() {
		DecorateApplication.stopQueue(mQueue);
		super.onDestroy();
	}

	private void initView(){
		mClose = findViewById(R.id.back);
		mMobile = (EditText) findViewById(R.id.mobile);
		mCheckCode = (EditText) findViewById(R.id.checkcode);
		mCheckCodeButton = (TextView) findViewById(R.id.checkcode_button);
		mLogin = (Button) findViewById(R.id.login);
	}
	
	private void initTitle(){
		mClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initObtainCheckCode(){
		mCheckCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(mMobile.getText())){
					Toast.makeText(ValidateMobileActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else{
					
					// The constructor disables the button and greys it at once, which blocks
					// repeat taps until onFinish or a failure callback resets it.
					countDown = new CheckCodeCountDown(mCheckCodeButton);
					countDown.start();
					
					Map<String,String> params = new HashMap<String,String>();
					params.put("mobile", mMobile.getText().toString());
					mRequest = new JsonObjectPostRequest(DecorateApplication.SERVER+"/resource/mobile/checkcode",
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									try {
										// A reply without verifiId counts as a failure. If
										// errorMsg is missing too, getString throws and the catch
										// shows the generic message instead.
										if(response.has("verifiId")){
											verifiId = response.getString("verifiId");
										}else{
											Toast.makeText(ValidateMobileActivity.this, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
											// Cancelling alone leaves the button disabled, so
											// resetCheckCodeButton must follow it.
											countDown.cancel();
											resetCheckCodeButton();
										}
									} catch (JSONException e) {
										Toast.makeText(ValidateMobileActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
										countDown.cancel();
										resetCheckCodeButton();
									}
								}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG",error.getMessage(),error);
							Toast.makeText(ValidateMobileActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
							countDown.cancel();
							resetCheckCodeButton();
						}
					},params);
					// A 60000 ms timeout with 0 retries means the request is sent once.
					mRequest.setRetryPolicy(new DefaultRetryPolicy(60000,0,
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					mQueue.add(mRequest);
				}
			}
		});
	}
	
	private void initLogin(){
		mLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(mMobile.getText())){
					Toast.makeText(ValidateMobileActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(mCheckCode.getText())){
					Toast.makeText(ValidateMobileActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(verifiId)){
					Toast.makeText(ValidateMobileActivity.this, "请获取验证码", Toast.LENGTH_SHORT).show();
				}else{
					dialog.show();
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", mMobile.getText().toString());
					params.put("checkCodeId", verifiId);
					params.put("checkCode", mCheckCode.getText().toString());
					mRequest = new JsonObjectPostRequest(DecorateApplication.SERVER+"/resource/decoratehouse/mobile/check",
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									try {
										// getInt throws when "code" is absent, so such replies
										// take the catch branch.
										if(response.getInt("code") == 1){
											// Runs before synchronizeAlbumMark, which reads
											// DecorateApplication.getMobile() for each uploaded
											// mark.
											DecorateApplication.getInstance().register(mMobile.getText().toString());
											synchronizeAlbumMark();
										}else{
											Toast.makeText(ValidateMobileActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
											// The dialog is dismissed on every failure path so the
											// user can retry. On success it stays up until the
											// album sync ends.
											dialog.dismiss();
										}
									} catch (JSONException e) {
										Toast.makeText(ValidateMobileActivity.this, "暂时无法链接服务器，请稍后再试", Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG",error.getMessage(),error);
							Toast.makeText(ValidateMobileActivity.this, "暂时无法链接服务器，请稍后再试", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					},params);
					mRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					mQueue.add(mRequest);
				}
			}
		});
	}
	
	/**
	 * Restores the label, the blue colour and the enabled state. It is shared by onFinish and
	 * every failure path of the code request.
	 */
	private void resetCheckCodeButton(){
		mCheckCodeButton.setText("获取验证码");
        mCheckCodeButton.setTextColor(Color.parseColor("#5A91FF"));
        mCheckCodeButton.setEnabled(true);
	}
	
	public class CheckCodeCountDown extends CountDownTimer{

		TextView mCountDown;
		
		public CheckCodeCountDown(TextView countDown) {
			// The timer runs for 90000 ms and ticks every 1000 ms.
			super(90000, 1000);
			this.mCountDown = countDown;
			mCountDown.setEnabled(false);
			mCountDown.setTextColor(Color.parseColor("#AAAAAA"));
		}

		@Override
		public void onFinish() {
			resetCheckCodeButton();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 45300 ms shows as "45秒后重发".
			mCountDown.setText(millisUntilFinished / 1000 + "秒后重发");
		}
		
	}
	
	private void synchronizeAlbumMark(){
		// Formats each mark's createTime as text for the form field.
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, String> params = new HashMap<String, String>();
		AlbumMarkDB albumMarkDB = new AlbumMarkDB(this);
		List<AlbumMark> list = albumMarkDB.findAll();
		// With no stored marks the network step is skipped and the screen closes at once.
		if(!list.isEmpty()){
		for(int i=0;i<list.size();i++){
			AlbumMark albumMark = list.get(i);
			// Indexed keys form a list of request objects, three fields per mark. For example, two
			// marks give six entries, from delicacyAlbumMarkRequestVOList[0].delicacyAlbumId to
			// delicacyAlbumMarkRequestVOList[1].createTime.
			params.put("delicacyAlbumMarkRequestVOList["+i+"].delicacyAlbumId", albumMark.getAlbumId().toString());
			params.put("delicacyAlbumMarkRequestVOList["+i+"].mobile", DecorateApplication.getMobile());
			params.put("delicacyAlbumMarkRequestVOList["+i+"].createTime", df.format(albumMark.getCreateTime()));
		}
		mRequest = new JsonObjectPostRequest(DecorateApplication.SERVER+"/resource/decoratehouse/batch/delicacyalbum/mark",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The response body is not read; any reply counts as success.
						Toast.makeText(ValidateMobileActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
						dialog.dismiss();
					}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("TAG",error.getMessage(),error);
					Toast.makeText(ValidateMobileActivity.this, "上传作品收藏失败", Toast.LENGTH_SHORT).show();
					// A failed upload still returns RESULT_OK, because login has already succeeded
					// and only the marks upload failed.
					setResult(RESULT_OK);
					finish();
					dialog.dismiss();
				}
			},params);
		mRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(mRequest);
		}else{
			Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
			dialog.dismiss();
		}
	}
}
