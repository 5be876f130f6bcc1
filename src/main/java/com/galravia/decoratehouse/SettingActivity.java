/*
 * Settings screen that shows the logged-in mobile number, or a prompt to validate one, and opens
 * the user's marks, booking orders, comments, album marks and feedback. Every entry except
 * feedback checks DecorateApplication.isLogin() first. When the user is not logged in, it starts
 * ValidateMobileActivity for result with a request code naming the screen that was asked for.
 * onActivityResult opens that screen after a RESULT_OK return. onCreate runs initView before the
 * other init methods, because they all use the views it finds.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galravia.decoratehouse.settings.FeedbackActivity;
import com.galravia.decoratehouse.settings.MyAlbumMarkActivity;
import com.galravia.decoratehouse.settings.MyBookingOrderActivity;
import com.galravia.decoratehouse.settings.MyCommentActivity;
import com.galravia.decoratehouse.settings.MyMarkActivity;
import com.galravia.decoratehouse.settings.StoreCommentSuccessActivity;
import com.galravia.decoratehouse.settings.ValidateMobileActivity;

public class SettingActivity extends BaseActivity {

    View mBack;
    TextView mMobile;
    TextView mValidate;
    Button mMyOrder;
    Button mMySuggest;
    /**
     * Request codes for startActivityForResult. Each LOGIN_FOR_* code maps to one screen that
     * onActivityResult opens after login; plain LOGIN maps to none.
     */
    public static Integer LOGIN = 1001;
    public static Integer LOGIN_FOR_BOOKING = 1002;
    public static Integer LOGIN_FOR_MARK = 1003;
    public static Integer LOGIN_FOR_MYCOMMENT = 1004;
    public static Integer LOGIN_FOR_MYALBUMMARK = 1005;
    /**
     * Request code for the orders screen, whose result can lead on to the comments screen.
     */
    public static Integer MY_BOOKING_ORDER = 2001;
    Button mMyMark;
    Button mMyComment;
    Button mMyAlbumMark;


    private void initLink() {
        mMyMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // A logged-in user goes straight to the marks screen; otherwise the user validates
                // first, and LOGIN_FOR_MARK brings them to the marks screen afterwards.
                if (DecorateApplication.isLogin()) {
                    intent.setClass(SettingActivity.this, MyMarkActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(SettingActivity.this, ValidateMobileActivity.class);
                    startActivityForResult(intent, LOGIN_FOR_MARK.intValue());
                }
            }
        });

        mMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (DecorateApplication.isLogin()) {
                    intent.setClass(SettingActivity.this, MyBookingOrderActivity.class);
                    // Started for result even when the user is logged in, so that a TO_MY_COMMENT
                    // result from the orders screen can open MyCommentActivity.
                    startActivityForResult(intent, MY_BOOKING_ORDER.intValue());
                } else {
                    intent.setClass(SettingActivity.this, ValidateMobileActivity.class);
                    startActivityForResult(intent, LOGIN_FOR_BOOKING.intValue());
                }
            }
        });

        mMySuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        mMyComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (DecorateApplication.isLogin()) {
                    intent.setClass(SettingActivity.this, MyCommentActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(SettingActivity.this, ValidateMobileActivity.class);
                    startActivityForResult(intent, LOGIN_FOR_MYCOMMENT.intValue());
                }

            }
        });

        mMyAlbumMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (DecorateApplication.isLogin()) {
                    intent.setClass(SettingActivity.this, MyAlbumMarkActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(SettingActivity.this, ValidateMobileActivity.class);
                    startActivityForResult(intent, LOGIN_FOR_MYALBUMMARK.intValue());
                }
            }
        });
    }

    private void initTitle() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes to HomeActivity through a new intent rather than finish(); the task is
                // cleared, so the home screen starts it again alone.
                Intent intent = new Intent(SettingActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Also called after each successful login, which switches the header from the validate prompt
     * to the number. The old listener stays on mValidate, but that view is then gone.
     */
    private void initValidate() {
        if (DecorateApplication.isLogin()) {
            mMobile.setVisibility(View.VISIBLE);
            mValidate.setVisibility(View.GONE);
            mMobile.setText(DecorateApplication.getMobile());
        } else {
            mMobile.setVisibility(View.GONE);
            mValidate.setVisibility(View.VISIBLE);
            mValidate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, ValidateMobileActivity.class);
                    startActivityForResult(intent, LOGIN.intValue());
                }
            });
        }
    }

    private void initView() {
        mBack = findViewById(R.id.home);
        mMobile = (TextView) findViewById(R.id.mobile);
        mValidate = (TextView) findViewById(R.id.validate);
        mMyMark = (Button) findViewById(R.id.my_mark);
        mMyOrder = (Button) findViewById(R.id.my_order);
        mMySuggest = (Button) findViewById(R.id.my_suggest);
        mMyComment = (Button) findViewById(R.id.my_comment);
        mMyAlbumMark = (Button) findViewById(R.id.my_album_mark);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All five login codes share this branch. A cancelled or failed validation (any result but
        // RESULT_OK) changes nothing and opens nothing.
        if (requestCode == LOGIN.intValue() || requestCode == LOGIN_FOR_BOOKING.intValue()
                || requestCode == LOGIN_FOR_MARK.intValue() || requestCode == LOGIN_FOR_MYCOMMENT.intValue()
                || requestCode == LOGIN_FOR_MYALBUMMARK.intValue()) {
            if (resultCode == RESULT_OK) {
                // The header is refreshed before any follow-up screen starts, so the number is
                // already shown when the user comes back.
                initValidate();
                // LOGIN opens nothing further. Each other code opens the screen tapped before
                // login; for example, LOGIN_FOR_MARK (1003) opens MyMarkActivity.
                if (requestCode == LOGIN_FOR_BOOKING.intValue()) {
                    Intent intent = new Intent();
                    intent.setClass(this, MyBookingOrderActivity.class);
                    startActivity(intent);
                }
                if (requestCode == LOGIN_FOR_MARK.intValue()) {
                    Intent intent = new Intent();
                    intent.setClass(this, MyMarkActivity.class);
                    startActivity(intent);
                }
                if (requestCode == LOGIN_FOR_MYCOMMENT.intValue()) {
                    Intent intent = new Intent();
                    intent.setClass(this, MyCommentActivity.class);
                    startActivity(intent);
                }
                if (requestCode == LOGIN_FOR_MYALBUMMARK.intValue()) {
                    Intent intent = new Intent();
                    intent.setClass(this, MyAlbumMarkActivity.class);
                    startActivity(intent);
                }
            }
        }

        // Only the TO_MY_COMMENT result from the orders screen leads anywhere; any other result
        // code is ignored.
        if (requestCode == MY_BOOKING_ORDER.intValue()) {
            if (resultCode == StoreCommentSuccessActivity.TO_MY_COMMENT) {
                Intent intent = new Intent();
                intent.setClass(this, MyCommentActivity.class);
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must come first: initTitle, initValidate and initLink all dereference the views found
        // here.
        initView();
        initTitle();
        initValidate();
        initLink();
    }
}
