/*
 * Screen where the user types feedback and submits it to the server. onCreate sets up the custom
 * title bar, creates a RequestQueue owned by this activity, finds the views and wires the submit
 * button; onDestroy stops that queue. Submitting shows a progress dialog and posts the text as the
 * content parameter. On success the screen closes; on failure the dialog is dismissed and the
 * typed text stays on screen.
 */
package com.galravia.decoratehouse.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.dialog.ProgressDialog;
import com.galravia.decoratehouse.widget.JsonObjectPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    RequestQueue               mQueue;
    JsonObjectPostRequest      mRequest;
    EditText    mContent;
    Button      mButton;
    Dialog      dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, and the custom-title feature must be
        // requested before setContentView; the title layout can only be set after that.
        this.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_feedback);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.include_head_common);

        mQueue = Volley.newRequestQueue(this);
        // initView must run first, because initFeedback calls setOnClickListener on mButton and
        // its listener reads mContent.
        initView();
        initTitle();
        initFeedback();
    }

    @Override
    protected void onDestroy() {
        // Releases the queue created in onCreate when the screen goes away.
        DecorateApplication.stopQueue(mQueue);
        super.onDestroy();
    }

    private void initFeedback(){
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // TextUtils.isEmpty only rejects null or zero-length text, so content made only of
                // spaces is still sent.
                if(TextUtils.isEmpty(mContent.getText().toString())) {
                    Toast.makeText(FeedbackActivity.this, "反馈内容不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    // A new dialog is created on every accepted tap and stored in the field that
                    // both listeners dismiss.
                    dialog = new ProgressDialog(FeedbackActivity.this);
                    dialog.show();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("content", mContent.getText().toString());
                    mRequest = new JsonObjectPostRequest(DecorateApplication.SERVER + "/resource/decoratehouse/feedback",
                            new Response.Listener<JSONObject>() {
                                @Override public void onResponse(JSONObject jsonObject) {
                                    Toast.makeText(FeedbackActivity.this, "提交反馈成功", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    // The dialog is dismissed before finish, so it is not left
                                    // attached to the closing window.
                                    finish();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override public void onErrorResponse(VolleyError volleyError) {
                                    Log.e("TAG", volleyError.getMessage(), volleyError);
                                    // No finish here, so the user can correct the text and tap
                                    // submit again.
                                    Toast.makeText(FeedbackActivity.this, "提交反馈失败", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            },
                            params);
                    mQueue.add(mRequest);
                }
            }
        });
    }

    private void initTitle(){
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("意见反馈");
        Button back = (Button)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        mContent = (EditText)findViewById(R.id.feedback_content);
        mButton = (Button)findViewById(R.id.feedback_button);
    }
}
