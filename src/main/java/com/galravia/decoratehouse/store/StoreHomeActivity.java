/*
 * Shows one store's page. onCreate reads storeId and indexId from the launching intent, builds the
 * title bar and header views, and sends a Volley request for the store detail. When the reply
 * arrives it fills the header with the name, rank, animated logo and badges, wires the booking
 * button and the mark toggle (both read the parsed storeDetail), and only then reveals the
 * toolbar. Below the header, a TabLayout and a ViewPager are kept in step by a pair of listeners.
 * They hold four fragments that all receive the same storeId bundle.
 */
package com.galravia.decoratehouse.store;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.BaseFragmentActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.HomeActivity;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.SettingActivity;
import com.galravia.decoratehouse.anim.AnimImageListener;
import com.galravia.decoratehouse.anim.Rotate3dAnimation;
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.dialog.ValidateMobileDialog;
import com.galravia.decoratehouse.service.StoreMarkService;
import com.galravia.decoratehouse.vo.StoreDetail;

import java.util.ArrayList;

import org.json.JSONObject;

public class StoreHomeActivity extends BaseFragmentActivity {

    private View mWarrantyService;

    private View mWarrantyServiceBreak;

    CoordinatorLayout mCoordinatorLayout;

    /**
     * Titles and icons are matched by index, and their order must match the order of fragmentsList
     * in onCreate, because selecting tab i shows page i.
     */
    private String[] tabArrays = {"店铺首页", "作品库", "会员评论", "最新活动"};
    private Integer[] tabIconArrays = {
            R.drawable.selector_works_tab_icon_home,
            R.drawable.selector_works_tab_icon_works,
            R.drawable.selector_works_tab_icon_comments,
            R.drawable.selector_works_tab_icon_promotions
    };

    Button mBooking;

    ImageView mStoreLogo;

    TextView mStoreName;

    TextView mStoreRank;

    /**
     * Stays null until the store request succeeds; initBooking and initMark dereference it, which
     * is why they are only called from the response handler.
     */
    StoreDetail storeDetail;

    private Long storeId;

    /**
     * Page to open first; a missing intent extra gives 0, the first tab.
     */
    private Integer indexId;

    JsonObjectRequest storeRequest;

    MarkDB markDB;

    View mMark;

    View mStoreToolbar;

    ViewPager mViewPager;

    ImageView mStoreHonor;

    ImageView mMatchPrize;

    ImageView mWarrantyStore;

    /**
     * Created on the first booking tap and kept, so later taps re-show the same dialog instead of
     * building a new one.
     */
    Dialog dialog;

    ArrayList<Fragment> fragmentsList;

    /**
     * Builds one full turn from 0 to -360 degrees lasting 1.5 seconds, pivoting on the logo's
     * centre. The centre is read from the logo's size at call time, so a view with zero size would
     * pivot on its corner.
     */
    private Rotate3dAnimation getLogoAnim() {
        // 创建一个3D旋转的Animation
        final Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(
                0, -360,// 开始和结束的角度
                mStoreLogo.getWidth() / 2.0f // x轴的中心点
                , mStoreLogo.getHeight() / 2.0f // y轴的中心点
                , 0.0f, true);
        rotateAnimation.setDuration(1500L);
        // 动画停在终点位置
        rotateAnimation.setFillAfter(true);
        return rotateAnimation;
    }

    /**
     * Only a store whose status is exactly "RUNNING" gets a click handler; any other status greys
     * the button and leaves it without a listener, so taps do nothing.
     */
    private void initBooking() {
        if (storeDetail.getStatus().equals("RUNNING")) {
            mBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == dialog) {
                        dialog = new ValidateMobileDialog(storeDetail.getStoreId().toString(), storeDetail.getStoreName(), StoreHomeActivity.this, mQueue);
                        dialog.show();
                    } else {
                        dialog.show();
                    }
                }
            });
        } else {
            mBooking.setBackgroundColor(Color.parseColor("#C8C8C8"));
        }
    }

    /**
     * A store counts as marked when MarkDB holds a record for storeId. The icon starts from that
     * state, and each tap flips it: it adds or deletes the local record, swaps the icon and, only
     * for a logged-in user, sends the matching mark or unMark call. When logged out, the change is
     * kept on the device only.
     */
    private void initMark() {
        markDB = new MarkDB(this);
        final ImageView mMarkIcon = (ImageView) mMark.findViewById(R.id.store_mark_icon);

        if (markDB.find(storeId) == null) {
            mMarkIcon.setImageResource(R.drawable.icon_mark_store);
        } else {
            mMarkIcon.setImageResource(R.drawable.icon_mark_on_store);
        }

        mMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is queried again on every tap instead of caching a flag, so the
                // toggle always follows the stored state.
                if (markDB.find(storeId) == null) {
                    markDB.add(storeDetail.getStoreId(), storeDetail.getStoreName(), storeDetail.getLogoImageUrl());
                    mMarkIcon.setImageResource(R.drawable.icon_mark_on_store);
                    if (DecorateApplication.isLogin()) {
                        StoreMarkService.mark(mQueue, storeId);
                    }
                } else {
                    markDB.delete(storeId);
                    mMarkIcon.setImageResource(R.drawable.icon_mark_store);
                    if (DecorateApplication.isLogin()) {
                        StoreMarkService.unMark(mQueue, storeId);
                    }
                }

            }
        });
    }

    /**
     * The URL is the server base plus the store id; for storeId 42 it ends in
     * "/resource/decoratehouse/store/42".
     */
    private void initStoreInfo() {
        storeRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store/" + storeId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        storeDetail = StoreDetail.valueOf(response);

                        mStoreName.setText(storeDetail.getStoreName());
                        mStoreName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mViewPager.setCurrentItem(0);
                            }
                        });
                        mStoreRank.setText(storeDetail.getRankIndex());
                        // The default logo is used both while loading and on failure, and the
                        // listener runs the rotation built by getLogoAnim.
                        AnimImageListener listener = new AnimImageListener(mStoreLogo, R.drawable.store_logo_default,
                                R.drawable.store_logo_default, getLogoAnim());
                        imageLoader.get(storeDetail.getLogoImageUrl(), listener);
                        // The name and the logo both jump back to the first page; they read
                        // mViewPager at click time, after onCreate has assigned it.
                        mStoreLogo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mViewPager.setCurrentItem(0);
                            }
                        });
                        if (storeDetail.getWarrantyStore()) {
                            mWarrantyStore.setVisibility(View.VISIBLE);
                        } else {
                            mWarrantyStore.setVisibility(View.GONE);
                        }

                        if (storeDetail.getHasHonor()) {
                            mStoreHonor.setVisibility(View.VISIBLE);
                        } else {
                            mStoreHonor.setVisibility(View.GONE);
                        }
                        if (storeDetail.getHasMatchPrize()) {
                            mMatchPrize.setVisibility(View.VISIBLE);
                        } else {
                            mMatchPrize.setVisibility(View.GONE);
                        }

                        // The same warranty flag that shows the badge above also controls the
                        // warranty service row and its divider.
                        if (storeDetail.getWarrantyStore()) {
                            mWarrantyServiceBreak.setVisibility(View.VISIBLE);
                            mWarrantyService.setVisibility(View.VISIBLE);
                        } else {
                            mWarrantyServiceBreak.setVisibility(View.GONE);
                            mWarrantyService.setVisibility(View.GONE);
                        }
                        // Booking and marking are wired only here because both need storeDetail;
                        // the toolbar is revealed after both are wired.
                        initBooking();
                        initMark();
                        mStoreToolbar.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is only logged: the header stays unfilled, booking and
                // marking get no handlers, and the toolbar is not revealed.
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(storeRequest);
    }

    private void initTitle() {
        ImageView back = (ImageView) this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView settings = (ImageView) this.findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StoreHomeActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        ImageView home = (ImageView) this.findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                // HomeActivity becomes the only one and Back cannot return here.
                Intent intent = new Intent(StoreHomeActivity.this, HomeActivity.class).setFlags(Intent
                        .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

    private void initView() {
        mStoreName = (TextView) this.findViewById(R.id.store_name);
        mStoreLogo = (ImageView) this.findViewById(R.id.store_logo);
        mStoreRank = (TextView) this.findViewById(R.id.store_rank);
        mBooking = (Button) this.findViewById(R.id.booking);
        mMark = findViewById(R.id.store_mark);
        mStoreToolbar = findViewById(R.id.store_toolbar);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_store_home_layout);
        mStoreHonor = (ImageView) this.findViewById(R.id.store_honor);
        mMatchPrize = (ImageView) this.findViewById(R.id.match_prize);
        mWarrantyStore = (ImageView) this.findViewById(R.id.store_warranty);
        mWarrantyService = findViewById(R.id.warranty_service);
        mWarrantyServiceBreak = findViewById(R.id.warranty_service_break);

    }

    /**
     * Only forwards to the superclass; no request codes are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_home);
        // A missing extra gives 0, and that 0 is then used in every request URL and fragment
        // bundle.
        storeId= getIntent().getLongExtra("storeId",0);
        indexId=getIntent().getIntExtra("indexId",0);
        initTitle();
        initView();
        // Runs before mViewPager is assigned below. This works because Volley delivers the reply
        // on the main thread, which cannot happen until onCreate has returned.
        initStoreInfo();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_store_home);
        // Each tab gets the custom tab_view layout, filled with the title and icon at the same
        // index.
        for (int i = 0; i < tabArrays.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.tab_view);
            TextView titleView = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
            titleView.setText(tabArrays[i]);
            ImageView iconView = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
            iconView.setImageResource(tabIconArrays[i]);
            tabLayout.addTab(tab);
        }
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentsList = new ArrayList<>();

        // One bundle carrying storeId is shared by all four fragments.
        Bundle bundle = new Bundle();
        bundle.putLong("storeId", storeId);
        Fragment storeHomeFragment = StoreHomeFragment.newInstance(this, bundle);
        Fragment storeWorksFragment = StoreWorksFragment.newInstance(this, bundle);
        Fragment storeCommentsFragment = StoreCommentsFragment.newInstance(this, bundle);
        Fragment storePromotionsFragment = StorePromotionsFragment.newInstance(this, bundle);

        fragmentsList.add(storeHomeFragment);
        fragmentsList.add(storeWorksFragment);
        fragmentsList.add(storeCommentsFragment);
        fragmentsList.add(storePromotionsFragment);

        TabFragmentPagerAdapter mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
        mViewPager.setAdapter(mAdapter);
        // Two listeners keep the pager and tabs in step: swiping selects the tab, and tapping a
        // tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        // ViewPager clamps the index to the range 0 to 3, so an indexId outside that range opens
        // the nearest end page.
        mViewPager.setCurrentItem(indexId);

    }

    /**
     * Page i is element i of the list passed in, so the page count and order come entirely from
     * that list.
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> mFragmentsList;

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public TabFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            mFragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return mFragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentsList.get(position);
        }
    }

}
