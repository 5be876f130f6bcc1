/*
 * Holds a store's detail: id, name, logo URL, join year, mark count, rank index and booking count
 * (all kept as text), an isMark flag, a status string and three badge flags, built from JSON by
 * valueOf.
 */
package com.galravia.decoratehouse.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetail {

	private Long storeId;
	private String storeName;
	private String logoImageUrl;
	private String joinYear;
	private String markCount;
	private String rankIndex;
	private String bookingCount;
	private Boolean isMark;
	private String status;
	/**
	 * The badge flags default to false so a missing key means no badge; isMark has no default and
	 * stays null until set.
	 */
	private Boolean warrantyStore = false;
	private Boolean hasHonor = false;
	private Boolean hasMatchPrize = false;

	/**
	 * Every key but the three badge flags is required; markCount, rankIndex and bookingCount use
	 * getString, which also accepts JSON numbers and yields their text, so 12 becomes "12". Any
	 * JSONException prints the trace and returns null rather than a partial detail.
	 */
	public static StoreDetail valueOf(JSONObject json) {
		StoreDetail store = null;
		try {
			store = new StoreDetail();
			store.setStoreId(json.getLong("storeId"));
			store.setStoreName(json.getString("storeName"));
			store.setLogoImageUrl(json.getString("logoImageUrl"));
			store.setJoinYear(json.getString("joinYear"));
			store.setMarkCount(json.getString("markCount"));
			store.setRankIndex(json.getString("rankIndex"));
			store.setBookingCount(json.getString("bookingCount"));
			store.setIsMark(json.getBoolean("isMark"));
			store.setStatus(json.getString("status"));
			// The warrantyStore, honorStore and prizeStore keys fill warrantyStore, hasHonor and
			// hasMatchPrize; each is read only when present, and a present value that cannot be
			// read as a boolean throws and makes the whole result null.
			if (json.has("warrantyStore")) {
				store.setWarrantyStore(json.getBoolean("warrantyStore"));
			}
			if (json.has("honorStore")) {
				store.setHasHonor(json.getBoolean("honorStore"));
			}
			if (json.has("prizeStore")) {
				store.setHasMatchPrize(json.getBoolean("prizeStore"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			store = null;
		}
		return store;
	}

	public String getBookingCount() {
		return bookingCount;
	}

	public Boolean getHasHonor() {
		return hasHonor;
	}

	public Boolean getHasMatchPrize() {
		return hasMatchPrize;
	}

	public Boolean getIsMark() {
		return isMark;
	}

	public String getJoinYear() {
		return joinYear;
	}

	public String getLogoImageUrl() {
		return logoImageUrl;
	}

	public String getMarkCount() {
		return markCount;
	}

	public String getRankIndex() {
		return rankIndex;
	}

	public String getStatus() {
		return status;
	}

	public Long getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public Boolean getWarrantyStore() {
		return warrantyStore;
	}

	public void setBookingCount(String bookingCount) {
		this.bookingCount = bookingCount;
	}

	public void setHasHonor(Boolean hasHonor) {
		this.hasHonor = hasHonor;
	}

	public void setHasMatchPrize(Boolean hasMatchPrize) {
		this.hasMatchPrize = hasMatchPrize;
	}

	public void setIsMark(Boolean isMark) {
		this.isMark = isMark;
	}

	public void setJoinYear(String joinYear) {
		this.joinYear = joinYear;
	}

	public void setLogoImageUrl(String logoImageUrl) {
		this.logoImageUrl = logoImageUrl;
	}

	public void setMarkCount(String markCount) {
		this.markCount = markCount;
	}

	public void setRankIndex(String rankIndex) {
		this.rankIndex = rankIndex;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setWarrantyStore(Boolean warrantyStore) {
		this.warrantyStore = warrantyStore;
	}

}
