/*
 * Holds the fields one row of the album list shows: cover, image count, style, room type,
 * decoration method and cost. It also keeps the album and store ids that a tapped row passes on.
 * valueOf builds a ListPageAlbum from a JSON object and returns null when any key is missing or
 * has the wrong type.
 */
package com.galravia.decoratehouse.album;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品列表显示
 */
public class ListPageAlbum {

    /**
     * Passed to AlbumDetailActivity as the albumId extra when the row is tapped.
     */
    private Long delicacyAlbumId;
    private String coverImageUrl;
    /**
     * A string, which WorksListActivity passes straight to TextView.setText.
     */
    private String imageCount;
    private String storeLogoUrl;
    private String storeName;
    /**
     * Read as a long. WorksListActivity sends it on as its toString text in the storeId extra.
     */
    private Long storeId;
    // 作品风格
    private String decorationStyle;
    // 作品格局
    private String roomType;
    // 装修方式
    private String decorationMethod;
    // 装修费用
    private String decorationCost;

    /**
     * All ten keys are required. Any missing or mistyped key returns null rather than a partly
     * filled item.
     */
    public static ListPageAlbum valueOf(JSONObject jsonObject) {
        ListPageAlbum item = null;
        try {
            item = new ListPageAlbum();
            // Ids are read with getLong and the rest with getString. org.json coerces a numeric
            // value to its string form, so any present value works for the string fields.
            item.setDelicacyAlbumId(jsonObject.getLong("delicacyAlbumId"));
            item.setCoverImageUrl(jsonObject.getString("coverImageUrl"));
            item.setImageCount(jsonObject.getString("imageCount"));
            item.setStoreLogoUrl(jsonObject.getString("storeLogoUrl"));
            item.setStoreName(jsonObject.getString("storeName"));
            item.setDecorationStyle(jsonObject.getString("decorationStyle"));
            item.setRoomType(jsonObject.getString("roomType"));
            item.setDecorationMethod(jsonObject.getString("decorationMethod"));
            item.setDecorationCost(jsonObject.getString("decorationCost"));
            // Read last, so a bad storeId is caught only after the other nine setters have run.
            // The catch still returns null, so the partly filled item is dropped.
            item.setStoreId(jsonObject.getLong("storeId"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return item;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getDecorationCost() {
        return decorationCost;
    }

    public String getDecorationMethod() {
        return decorationMethod;
    }

    public Long getDelicacyAlbumId() {
        return delicacyAlbumId;
    }

    public String getDecorationStyle() {
        return decorationStyle;
    }

    public String getImageCount() {
        return imageCount;
    }

    public String getRoomType() {
        return roomType;
    }

    public Long getStoreId() {
        return storeId;
    }

    public String getStoreLogoUrl() {
        return storeLogoUrl;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setDecorationCost(String decorationCost) {
        this.decorationCost = decorationCost;
    }

    public void setDecorationMethod(String decorationMethod) {
        this.decorationMethod = decorationMethod;
    }

    public void setDelicacyAlbumId(Long delicacyAlbumId) {
        this.delicacyAlbumId = delicacyAlbumId;
    }

    public void setDecorationStyle(String decorationStyle) {
        this.decorationStyle = decorationStyle;
    }

    public void setImageCount(String imageCount) {
        this.imageCount = imageCount;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public void setStoreLogoUrl(String storeLogoUrl) {
        this.storeLogoUrl = storeLogoUrl;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
