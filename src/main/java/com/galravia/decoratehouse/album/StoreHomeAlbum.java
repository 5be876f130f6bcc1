package com.galravia.decoratehouse.album;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one album shown on a store's home page, read from a JSON object. It carries the same
 * style, room and cost fields as RecommendAlbum, plus name and imageCount.
 */
public class StoreHomeAlbum {
	private Long delicacyAlbumId;

	private String coverImageUrl;

	private String name;

	private String decorationStyle;

	private String	roomType;

	private String decorationMethod;

	private String decorationCost;

	private String imageCount;

	private String storeName;

	private String storeId;

	/**
	 * All ten keys are required. One missing key, or a non-numeric delicacyAlbumId, makes the
	 * whole call return null, so callers must check for null. The order of the setter calls does
	 * not matter because each reads its own key.
	 */
	public static StoreHomeAlbum valueOf(JSONObject jsonObj) {
		StoreHomeAlbum storeAlbum = null;
		try {
			storeAlbum = new StoreHomeAlbum();
			// The primitive long is boxed into the Long field, so after a successful parse the id
			// is never null.
			storeAlbum.setDelicacyAlbumId(jsonObj.getLong("delicacyAlbumId"));
			storeAlbum.setCoverImageUrl(jsonObj.getString("coverImageUrl"));
			storeAlbum.setName(jsonObj.getString("name"));
			storeAlbum.setDecorationStyle(jsonObj.getString("decorationStyle"));
			storeAlbum.setRoomType(jsonObj.getString("roomType"));
			storeAlbum.setDecorationMethod(jsonObj.getString("decorationMethod"));
			storeAlbum.setDecorationCost(jsonObj.getString("decorationCost"));
			// imageCount is kept as the raw string from the JSON. Parse it before doing any
			// arithmetic with it.
			storeAlbum.setImageCount(jsonObj.getString("imageCount"));
			storeAlbum.setStoreId(jsonObj.getString("storeId"));
			storeAlbum.setStoreName(jsonObj.getString("storeName"));
		} catch (JSONException e) {
			// Drop the partly filled instance so callers get either a complete album or null.
			storeAlbum = null;
			e.printStackTrace();
		}
		return storeAlbum;
	}

	/**
	 * @return the delicacyAlbumId
	 */
	public Long getDelicacyAlbumId() {
		return delicacyAlbumId;
	}

	/**
	 * @param delicacyAlbumId
	 *            the delicacyAlbumId to set
	 */
	public void setDelicacyAlbumId(Long delicacyAlbumId) {
		this.delicacyAlbumId = delicacyAlbumId;
	}

	/**
	 * @return the coverImageUrl
	 */
	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	/**
	 * @param coverImageUrl
	 *            the coverImageUrl to set
	 */
	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the roomType
	 */
	public String getRoomType() {
		return roomType;
	}

	/**
	 * @param roomType
	 *            the roomType to set
	 */
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	/**
	 * @return the decorationStyle
	 */
	public String getDecorationStyle() {
		return decorationStyle;
	}

	/**
	 * @param decorationStyle
	 *            the decorationStyle to set
	 */
	public void setDecorationStyle(String decorationStyle) {
		this.decorationStyle = decorationStyle;
	}

	/**
	 * @return the decorationMethod
	 */
	public String getDecorationMethod() {
		return decorationMethod;
	}

	/**
	 * @param decorationMethod
	 *            the decorationMethod to set
	 */
	public void setDecorationMethod(String decorationMethod) {
		this.decorationMethod = decorationMethod;
	}

	/**
	 * @return the decorationCost
	 */
	public String getDecorationCost() {
		return decorationCost;
	}

	/**
	 * @param decorationCost
	 *            the decorationCost to set
	 */
	public void setDecorationCost(String decorationCost) {
		this.decorationCost = decorationCost;
	}

	/**
	 * @return the imageCount
	 */
	public String getImageCount() {
		return imageCount;
	}

	/**
	 * @param imageCount
	 *            the imageCount to set
	 */
	public void setImageCount(String imageCount) {
		this.imageCount = imageCount;
	}

	/**
	 * @return the storeName
	 */
	public String getStoreName() {
		return storeName;
	}

	/**
	 * @param storeName
	 *            the storeName to set
	 */
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * @return the storeId
	 */
	public String getStoreId() {
		return storeId;
	}

	/**
	 * @param storeId
	 *            the storeId to set
	 */
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

}
