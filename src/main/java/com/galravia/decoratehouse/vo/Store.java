/*
 * Holds a store as listed: id, name, optional description, logo, cover and round-logo URLs, rank
 * index, booking count, four badge flags, a promotion name and a list of service names. valueOf
 * builds it from JSON and, unlike most parsers in this package, lets JSONException reach the
 * caller instead of returning null.
 */
package com.galravia.decoratehouse.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家对象
 * 
 */
public class Store {

	private Long storeId;
	private String storeName;
	private String storeDesc;
	private String logoImageUrl;
	private String coverImageUrl;
	private String roundLogoImageUrl;
	private String promotionIntroduce;
	private Integer rankIndex;
	private Integer bookingCount;
	/**
	 * The four badge flags default to false, so a store whose JSON lacks the matching key reads as
	 * not having that badge rather than null.
	 */
	private Boolean warrantyStore = false;
	private Boolean hasHonor = false;
	private Boolean hasMatchPrize = false;
	private Boolean hasSurprise = false;
	/**
	 * Starts as an empty list so valueOf can append services through the getter; the setter can
	 * replace it, including with null.
	 */
	private List<String> storeService = new ArrayList<String>();

	/**
	 * storeId, storeName, rankIndex, bookingCount and logoImageUrl are required and throw if
	 * missing; every other key is read only when present, so absent ones keep their defaults
	 * (false, empty list) or stay null.
	 */
	public static Store valueOf(JSONObject json) throws JSONException {

		Store store = new Store();
		store.setStoreId(json.getLong("storeId"));
		store.setStoreName(json.getString("storeName"));
		if (json.has("storeDescription")) {
			store.setStoreDesc(json.getString("storeDescription"));
		}
		store.setRankIndex(json.getInt("rankIndex"));
		store.setBookingCount(json.getInt("bookingCount"));
		store.setLogoImageUrl(json.getString("logoImageUrl"));
		// The round logo takes the same URL as the logo; the required read just above has already
		// thrown if this key is absent.
		if (json.has("logoImageUrl")) {
			store.setRoundLogoImageUrl(json.getString("logoImageUrl"));
		}
		if (json.has("coverImageUrl")) {
			store.setCoverImageUrl(json.getString("coverImageUrl"));
		}
		if (json.has("warrantyStore")) {
			store.setWarrantyStore(json.getBoolean("warrantyStore"));
		}
		if (json.has("honorStore")) {
			store.setHasHonor(json.getBoolean("honorStore"));
		}
		if (json.has("prizeStore")) {
			store.setHasMatchPrize(json.getBoolean("prizeStore"));
		}
		if (json.has("surpriseStore")) {
			store.setHasSurprise(json.getBoolean("surpriseStore"));
		}
		// The JSON key promotionName fills the promotionIntroduce field.
		if (json.has("promotionName")) {
			store.setPromotionIntroduce(json.getString("promotionName"));
		}
		// isNull screens out a JSON null, which has() alone lets through and getJSONArray would
		// reject; each element is read as a string and appended in array order.
		if (json.has("storeServices") && !json.isNull("storeServices")) {
			JSONArray serviceArray = json.getJSONArray("storeServices");
			for (int i = 0; i < serviceArray.length(); i++) {
				String serviceName = serviceArray.getString(i);
				store.getStoreService().add(serviceName);
			}
		}
		return store;
	}

	public Integer getBookingCount() {
		return bookingCount;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public Boolean getHasHonor() {
		return hasHonor;
	}

	public Boolean getHasMatchPrize() {
		return hasMatchPrize;
	}

	public Boolean getHasSurprise() {
		return hasSurprise;
	}

	public String getLogoImageUrl() {
		return logoImageUrl;
	}

	public String getPromotionIntroduce() {
		return promotionIntroduce;
	}

	public Integer getRankIndex() {
		return rankIndex;
	}

	public String getRoundLogoImageUrl() {
		return roundLogoImageUrl;
	}

	public String getStoreDesc() {
		return storeDesc;
	}

	public Long getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public List<String> getStoreService() {
		return storeService;
	}

	public Boolean getWarrantyStore() {
		return warrantyStore;
	}

	public void setBookingCount(Integer bookingCount) {
		this.bookingCount = bookingCount;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public void setHasHonor(Boolean hasHonor) {
		this.hasHonor = hasHonor;
	}

	public void setHasMatchPrize(Boolean hasMatchPrize) {
		this.hasMatchPrize = hasMatchPrize;
	}

	public void setHasSurprise(Boolean hasSurprise) {
		this.hasSurprise = hasSurprise;
	}

	public void setLogoImageUrl(String logoImageUrl) {
		this.logoImageUrl = logoImageUrl;
	}

	public void setPromotionIntroduce(String promotionIntroduce) {
		this.promotionIntroduce = promotionIntroduce;
	}

	public void setRankIndex(Integer rankIndex) {
		this.rankIndex = rankIndex;
	}

	public void setRoundLogoImageUrl(String roundLogoImageUrl) {
		this.roundLogoImageUrl = roundLogoImageUrl;
	}

	public void setStoreDesc(String storeDesc) {
		this.storeDesc = storeDesc;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setStoreService(List<String> storeService) {
		this.storeService = storeService;
	}

	public void setWarrantyStore(Boolean warrantyStore) {
		this.warrantyStore = warrantyStore;
	}

}
