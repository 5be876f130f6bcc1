/*
 * Shows one store's promotion. After the view is inflated, a Volley request fetches the promotion
 * JSON for the store id passed in the arguments. The response either reveals the empty placeholder
 * or fills the promotion header with time, text and up to two images. The fragment owns its own
 * request queue and image loader: both are created in onCreateView, used by initPromotion, and the
 * queue is handed to DecorateApplication.stopQueue when the view goes away.
 */
package com.galravia.decoratehouse.store;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StorePromotionsFragment extends Fragment {

    /**
     * Created once per view in onCreateView; the JSON request and the image loader both run on it,
     * so stopping it in onDestroyView covers both.
     */
    RequestQueue mQueue;
    JsonObjectRequest mRequest;
    ImageLoader imageLoader;

    // header
    View mPromotionLayout;
    NetworkImageView mPromotionImage1;
    NetworkImageView mPromotionImage2;
    TextView mPromotionIntroduce;
    TextView mPromotionTime;

    // empty data can't load data
    View mEmptyLayout;

    Long storeId;

    /**
     * Builds the GET for the current storeId and enqueues it; storeId must be set first, because a
     * null Long concatenates into the URL as the text "null".
     */
    private void initPromotion() {
        mRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store/" + storeId + "/promotion/introduce",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // With org.json, a JSON null read through getString comes back as the
                            // text "null", so this catches both that and a literal "null"; a
                            // missing key throws instead and lands in the catch with both layouts
                            // left as they were.
                            if ("null".equals(response.getString("introduce"))) {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                                mPromotionLayout.setVisibility(View.GONE);
                            } else {
                                mEmptyLayout.setVisibility(View.GONE);
                                mPromotionLayout.setVisibility(View.VISIBLE);

                                String oneImageUrl = response.getString("oneImageUrl");
                                String twoImageUrl = response.getString("twoImageUrl");
                                String time = response.getString("time");
                                String introduce = response.getString("introduce");

                                mPromotionTime.setText(time);
                                mPromotionIntroduce.setText(introduce);
                                // Each image is loaded only when its URL is not "null"; otherwise
                                // that NetworkImageView keeps whatever the layout gave it.
                                if (!"null".equals(oneImageUrl)) {
                                    mPromotionImage1.setDefaultImageResId(R.drawable.introduce_default);
                                    mPromotionImage1.setErrorImageResId(R.drawable.no_photo);
                                    mPromotionImage1.setImageUrl(oneImageUrl, imageLoader);
                                }
                                if (!"null".equals(twoImageUrl)) {
                                    mPromotionImage2.setDefaultImageResId(R.drawable.introduce_default);
                                    mPromotionImage2.setErrorImageResId(R.drawable.no_photo);
                                    mPromotionImage2.setImageUrl(twoImageUrl, imageLoader);
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(mRequest);
    }

    /**
     * The context argument is not read; args must carry "storeId" as a long, since
     * onActivityCreated reads it from getArguments().
     */
    public static StorePromotionsFragment newInstance(Context context, Bundle args) {
        StorePromotionsFragment fragment = new StorePromotionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when the key is absent, so a missing id still sends a request,
        // for store 0.
        storeId = getArguments().getLong("storeId");
        initPromotion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before onActivityCreated in the fragment lifecycle, so the queue, loader and views
        // all exist by the time initPromotion enqueues.
        mQueue = Volley.newRequestQueue(getActivity());
        imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());

        View view = inflater.inflate(R.layout.store_tab_promotions, container, false);

        mEmptyLayout = view.findViewById(R.id.layout_empty);

        // promotion_header
        mPromotionLayout = view.findViewById(R.id.layout_promotion);
        mPromotionTime = (TextView) view.findViewById(R.id.promotion_time);
        mPromotionIntroduce = (TextView) view.findViewById(R.id.promotion_content);
        mPromotionImage1 = (NetworkImageView) view.findViewById(R.id.promotion_image1);
        mPromotionImage2 = (NetworkImageView) view.findViewById(R.id.promotion_image2);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Hands the queue made in onCreateView to the application for stopping; if the view is
        // created again, onCreateView makes a fresh queue.
        DecorateApplication.stopQueue(mQueue);
        super.onDestroyView();
    }
}
