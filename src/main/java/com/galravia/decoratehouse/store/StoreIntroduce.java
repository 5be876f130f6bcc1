/*
 * Holds one store's introduction as parsed from a JSON object by valueOf, the only code here that
 * fills it. Six keys are read unconditionally, and any JSONException makes valueOf return null
 * instead of a partly filled object. Four keys are optional: when a key is absent, its field keeps
 * its default of false or null. Counts and the join year are kept as strings, ready to be placed
 * into display text.
 */
package com.galravia.decoratehouse.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺介绍实体类
 */
public class StoreIntroduce {

    private Long storeId;

    private String imageUrl;

    private String introduce;

    private String joinYear;

    private String bookingCount;

    /**
     * The "0" default is always replaced, because valueOf reads markCount unconditionally. Only
     * the two Boolean defaults survive, when their keys are absent.
     */
    private String markCount ="0";

    private Boolean hasSurprise =false;

    private Boolean warrantyStore=false;

    private String storeSurprise;

    private String bookingSurprise;

    /**
     * Missing storeId, introduce, imageUrl, joinYear, bookingCount or markCount throws, and the
     * result is null. getString turns a number into text, so a bookingCount of 12 becomes "12",
     * and a JSON null becomes "null".
     */
    public static StoreIntroduce valueOf(JSONObject object) {
        StoreIntroduce storeIntroduce = null;
        try {
            storeIntroduce = new StoreIntroduce();
            storeIntroduce.setStoreId(object.getLong("storeId"));
            storeIntroduce.setIntroduce(object.getString("introduce"));
            storeIntroduce.setImageUrl(object.getString("imageUrl"));
            storeIntroduce.setJoinYear(object.getString("joinYear"));
            storeIntroduce.setBookingCount(object.getString("bookingCount"));
            storeIntroduce.setMarkCount(object.getString("markCount"));
            // The JSON key is surpriseStore, but it is stored as hasSurprise.
            if(object.has("surpriseStore")) {
                storeIntroduce.setHasSurprise(object.getBoolean("surpriseStore"));
            }
            if(object.has("warrantyStore")) {
                storeIntroduce.setWarrantyStore(object.getBoolean("warrantyStore"));
            }
            // When a surprise key is absent its field stays null, which the fragment treats like
            // empty text.
            if(object.has("bookingSurprise")) {
                storeIntroduce.setBookingSurprise(object.getString("bookingSurprise"));
            }
            if(object.has("storeSurprise")) {
                storeIntroduce.setStoreSurprise(object.getString("storeSurprise"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The object may already be half filled, so it is dropped to null, and callers see
            // null for any malformed reply.
            storeIntroduce = null;
        }
        return storeIntroduce;
    }


    public String getBookingCount() {
        return bookingCount;
    }

    public String getBookingSurprise() {
        return bookingSurprise;
    }

    public Boolean getHasSurprise() {
        return hasSurprise;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getJoinYear() {
        return joinYear;
    }

    public String getMarkCount() {
        return markCount;
    }

    public Long getStoreId() {
        return storeId;
    }

    public String getStoreSurprise() {
        return storeSurprise;
    }

    public Boolean getWarrantyStore() {
        return warrantyStore;
    }

    public void setBookingCount(String bookingCount) {
        this.bookingCount = bookingCount;
    }

    public void setBookingSurprise(String bookingSurprise) {
        this.bookingSurprise = bookingSurprise;
    }

    public void setHasSurprise(Boolean hasSurprise) {
        this.hasSurprise = hasSurprise;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setJoinYear(String joinYear) {
        this.joinYear = joinYear;
    }

    public void setMarkCount(String markCount) {
        this.markCount = markCount;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public void setStoreSurprise(String storeSurprise) {
        this.storeSurprise = storeSurprise;
    }

    public void setWarrantyStore(Boolean warrantyStore) {
        this.warrantyStore = warrantyStore;
    }
}
