/*
 * Fills the store's home tab. onCreateView inflates the layout, finds its views and creates a
 * Volley queue and image loader for this view. onActivityCreated, which runs after those views
 * exist, reads storeId from the arguments and requests the store's introduce resource. The reply
 * sets the join year, the counts, the text, the warranty row, the optional surprise blocks and an
 * image. The queue is handed to DecorateApplication.stopQueue when the view is destroyed.
 */
package com.galravia.decoratehouse.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.WarrantyActivity;

import org.json.JSONObject;

public class StoreHomeFragment extends Fragment {

    ImageLoader imageLoader;

    JsonObjectRequest storeRequest;

    TextView mStoreIntroduce;

    ImageView mStoreIntroduceImage;

    TextView mJoinYear;

    TextView mBookingCount;

    TextView mMarkCount;

    RequestQueue mQueue;

    Long storeId;

    StoreIntroduce storeIntroduce;

    View mStoreSurprise;

    View mSurprise;

    View mStoreWarrantyContent;

    View mBookingSurprise;

    TextView mStoreSurpriseContent;

    TextView mBookingSurpriseContent;

    /**
     * For storeId 42 the URL ends in "/resource/decoratehouse/store/42/introduce".
     */
    private void initStore() {
        storeRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store/" + storeId + "/introduce", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        storeIntroduce = StoreIntroduce.valueOf(response);
                        // The counts are inserted as the strings the server sent, between fixed
                        // Chinese labels.
                        mJoinYear.setText("入驻丰屋" + storeIntroduce.getJoinYear() + "年");
                        mBookingCount.setText(storeIntroduce.getBookingCount() + "人预约过");
                        mMarkCount.setText(storeIntroduce.getMarkCount() + "人关注");
                        mStoreIntroduce.setText(storeIntroduce.getIntroduce());
                        if (storeIntroduce.getWarrantyStore()) {
                            mStoreWarrantyContent.setVisibility(View.VISIBLE);
                        } else {
                            mStoreWarrantyContent.setVisibility(View.GONE);
                        }
                        // The surprise section appears only when hasSurprise is true. Inside it,
                        // each of the two blocks is shown only when its text is non-empty and is
                        // not the literal "null" (org.json's getString returns that text for a
                        // JSON null).
                        if (storeIntroduce.getHasSurprise()) {
                            mSurprise.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(storeIntroduce.getBookingSurprise())||storeIntroduce.getBookingSurprise().equals("null")) {
                                mBookingSurprise.setVisibility(View.GONE);
                            } else {
                                mBookingSurprise.setVisibility(View.VISIBLE);
                                mBookingSurpriseContent.setText(storeIntroduce.getBookingSurprise());
                            }
                            if (TextUtils.isEmpty(storeIntroduce.getStoreSurprise())||storeIntroduce.getStoreSurprise().equals("null")) {
                                mStoreSurprise.setVisibility(View.GONE);
                            } else {
                                mStoreSurprise.setVisibility(View.VISIBLE);
                                mStoreSurpriseContent.setText(storeIntroduce.getStoreSurprise());
                            }
                        } else {
                            mSurprise.setVisibility(View.GONE);
                        }

                        // The image is loaded only when the URL is non-null and not the text
                        // "null". Otherwise the image is made INVISIBLE, not GONE, so it keeps its
                        // place in the layout.
                        if (!"null".equals(storeIntroduce.getImageUrl())&&storeIntroduce.getImageUrl() != null) {
                            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mStoreIntroduceImage,
                                    R.drawable.home_logo_default, R.drawable.home_logo_default);
                            imageLoader.get(storeIntroduce.getImageUrl(), listener);
                        } else {
                            mStoreIntroduceImage.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is only logged, and the layout keeps its inflated defaults.
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(storeRequest);
    }

    private void initWarranty() {
        // The listener is attached whatever the warranty flag says, but a GONE view cannot be
        // tapped, so it only fires for warranty stores.
        mStoreWarrantyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WarrantyActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * The arguments bundle must carry storeId. Setting it through setArguments keeps it across the
     * framework re-creating the fragment.
     */
    public static StoreHomeFragment newInstance(Context context, Bundle args) {
        StoreHomeFragment fragment = new StoreHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getLong returns 0 when the key is absent.
        storeId = getArguments().getLong("storeId");
        initStore();
        initWarranty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_tab_home, container, false);
        mJoinYear = (TextView) view.findViewById(R.id.store_join_year);
        mBookingCount = (TextView) view.findViewById(R.id.store_booking_count);
        mMarkCount = (TextView) view.findViewById(R.id.store_mark_count);
        mStoreIntroduce = (TextView) view.findViewById(R.id.store_introduce);
        mStoreIntroduceImage = (ImageView) view.findViewById(R.id.store_introduce_image);
        mSurprise = view.findViewById(R.id.surprise);
        mStoreSurprise = view.findViewById(R.id.store_surprise);
        mBookingSurprise = view.findViewById(R.id.booking_surprise);
        mStoreSurpriseContent = (TextView) view.findViewById(R.id.store_surprise_content);
        mBookingSurpriseContent = (TextView) view.findViewById(R.id.booking_surprise_content);
        mStoreWarrantyContent = view.findViewById(R.id.store_warranty_content);
        // Each created view gets its own queue; the image loader shares the cache from
        // DecorateApplication.
        mQueue = Volley.newRequestQueue(getActivity());
        imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Runs before the superclass tears the view down; the next onCreateView builds a fresh
        // queue.
        DecorateApplication.stopQueue(mQueue);
        super.onDestroyView();
    }

}
