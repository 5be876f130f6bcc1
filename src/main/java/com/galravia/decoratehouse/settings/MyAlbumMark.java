/*
 * Holds one favourited album as shown in the favourites list: its cover, title, store logo, store
 * name and the store and album ids, all kept as strings. valueOf builds an instance from one JSON
 * object of the server's list.
 */
package com.galravia.decoratehouse.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAlbumMark {

    private String  coverImageUrl;
    private String  title;
    private String  storeLogoImageUrl;
    private String  storeName;
    private String  storeId;
    private String  delicacyAlbumId;

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStoreLogoImageUrl() {
        return storeLogoImageUrl;
    }

    public void setStoreLogoImageUrl(String storeLogoImageUrl) {
        this.storeLogoImageUrl = storeLogoImageUrl;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getDelicacyAlbumId() {
        return delicacyAlbumId;
    }

    public void setDelicacyAlbumId(String delicacyAlbumId) {
        this.delicacyAlbumId = delicacyAlbumId;
    }

    /**
     * Every key is required: a missing key makes getString throw JSONException, which is logged
     * and turns the whole result into null, so callers must handle a null return. getString also
     * turns a numeric JSON value into its text, so ids sent as numbers still load.
     */
    public static MyAlbumMark valueOf(JSONObject jsonObject){
        MyAlbumMark myAlbumMark = null;
        try{
            myAlbumMark = new MyAlbumMark();
            myAlbumMark.setCoverImageUrl(jsonObject.getString("coverImageUrl"));
            myAlbumMark.setTitle(jsonObject.getString("title"));
            myAlbumMark.setStoreLogoImageUrl(jsonObject.getString("storeLogoImageUrl"));
            myAlbumMark.setStoreName(jsonObject.getString("storeName"));
            myAlbumMark.setStoreId(jsonObject.getString("storeId"));
            myAlbumMark.setDelicacyAlbumId(jsonObject.getString("delicacyAlbumId"));
        }catch(JSONException e){
            e.printStackTrace();
            myAlbumMark = null;
        }
        return myAlbumMark;
    }

}
