/*
 * Confirms a store review was sent. The to-my-comment button finishes with result code
 * TO_MY_COMMENT and an empty intent, while back and complete finish without setting a result.
 */
package com.galravia.decoratehouse.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.R;

public class StoreCommentSuccessActivity extends BaseActivity {

	/**
	 * Result code the caller compares against; it is not one of the standard Activity result
	 * codes.
	 */
	public static final int TO_MY_COMMENT = 1011;

	private Button mToMyComment;
	
	private void initView() {
		mToMyComment = (Button) findViewById(R.id.to_my_comment);
		
		mToMyComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(TO_MY_COMMENT,intent);
				finish();
			}
		});
	}

	/**
	 * Neither back nor complete calls setResult, so the caller receives RESULT_CANCELED.
	 */
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("评价成功");

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Button complete = (Button) findViewById(R.id.complete);
		complete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	
	/**
	 * The custom-title feature is requested before setContentView and its layout applied after;
	 * the init methods then look up views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_store_comment_success);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_complete);
		
		initTitle();
		initView();
	}

}
