package com.galravia.decoratehouse.album;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one recommended album read from a JSON object. Every field is filled either by valueOf or
 * through the setters.
 */
public class RecommendAlbum {

	private Long delicacyAlbumId;

	private String coverImageUrl;

	private String decorationStyle;

	private String	roomType;

	private String decorationMethod;

	private String decorationCost;

	private String title;

	private String storeName;

	private String storeId;

	/**
	 * Every key is required. If any key is missing, or delicacyAlbumId cannot be read as a long, a
	 * JSONException is thrown and the method returns null instead of a half-filled object. Callers
	 * must check for null.
	 */
	public static RecommendAlbum valueOf(JSONObject jsonObj) {
		RecommendAlbum recommend = null;
		try {
			recommend = new RecommendAlbum();
			// getLong returns a primitive long, which is boxed into the Long field, so a
			// successful parse never leaves this id null.
			recommend.setDelicacyAlbumId(jsonObj.getLong("delicacyAlbumId"));
			recommend.setCoverImageUrl(jsonObj.getString("coverImageUrl"));
			recommend.setDecorationStyle(jsonObj.getString("decorationStyle"));
			recommend.setRoomType(jsonObj.getString("roomType"));
			recommend.setDecorationMethod(jsonObj.getString("decorationMethod"));
			recommend.setDecorationCost(jsonObj.getString("decorationCost"));
			recommend.setTitle(jsonObj.getString("title"));
			recommend.setStoreName(jsonObj.getString("storeName"));
			recommend.setStoreId(jsonObj.getString("storeId"));
		} catch (JSONException e) {
			// Throw away the partly filled instance so no caller ever sees an album with only some
			// fields set.
			recommend = null;
			e.printStackTrace();
		}
		return recommend;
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
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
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
