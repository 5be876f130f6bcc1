/*
 * Sends a user's store follow actions to the server with Volley: following one store, cancelling a
 * follow, and uploading a batch of follows in one POST. Each static method builds a form-parameter
 * map that includes the mobile from DecorateApplication, wraps it in a JsonObjectPostRequest and
 * adds it to the caller's RequestQueue. The call therefore returns at once and the reply arrives
 * later on Volley's listeners. Success replies are ignored or only logged and errors are only
 * logged, so callers get no result back.
 */
package com.galravia.decoratehouse.service;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.vo.StoreMark;
import com.galravia.decoratehouse.widget.JsonObjectPostRequest;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StoreMarkService {

    /**
     * storeId must be non-null, since toString is called on it before anything is queued.
     */
    public static void mark(RequestQueue mQueue,Long storeId) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("storeId",storeId.toString());
        params.put("mobile",DecorateApplication.getMobile());

        JsonObjectPostRequest request = new JsonObjectPostRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store/mark",
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject jsonObject) {

                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError volleyError) {
                        Log.e("TAG",volleyError.getMessage(),volleyError);
                    }
                },params);
        mQueue.add(request);
    }

    /**
     * Same parameters as mark; only the endpoint differs.
     */
    public static void unMark(RequestQueue mQueue,Long storeId) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("storeId",storeId.toString());
        params.put("mobile",DecorateApplication.getMobile());

        JsonObjectPostRequest request = new JsonObjectPostRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store/mark/cancel",
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject jsonObject) {

                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError volleyError) {
                        Log.e("TAG",volleyError.getMessage(),volleyError);
                    }
                },params);
        mQueue.add(request);
    }

    public static void synchronize(RequestQueue mQueue,List<StoreMark> list) {
        // A new formatter is made on each call; its pattern fixes the createTime text the server
        // receives, down to seconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String,String> params = new HashMap<String,String>();
        // Each follow becomes three fields under a shared index, so the second item sends
        // storeMarkRequestVOList[1].storeId, .mobile and .createTime. An empty list still posts a
        // request with no fields.
        for(int i = 0; i < list.size(); i++) {
            StoreMark storeMark = list.get(i);
            params.put("storeMarkRequestVOList" + "[" + i + "]" + ".storeId",storeMark.getStoreId().toString());
            params.put("storeMarkRequestVOList" + "[" + i + "]" + ".mobile",DecorateApplication.getMobile());
            params.put("storeMarkRequestVOList" + "[" + i + "]" + ".createTime",df.format(storeMark.getCreateTime()));
        }
        JsonObjectPostRequest request = new JsonObjectPostRequest(
                DecorateApplication.SERVER + "/resource/decoratehouse/batch/store/mark",
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject jsonObject) {
                        Log.e("关注","同步关注店铺成功.");
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError volleyError) {
                        Log.e("TAG",volleyError.getMessage(),volleyError);
                    }
                },params);
        mQueue.add(request);
    }
}
