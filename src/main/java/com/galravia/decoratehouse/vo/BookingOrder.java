/*
 * Holds a successful booking order from JSON: store id, name and logo, a mobile number, the
 * creation time as text, the booking id, whether it has been commented on, and an optional
 * warranty flag.
 */
package com.galravia.decoratehouse.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约成功的订单
 * 
 */
public class BookingOrder {

	private String storeId;
	private String storeName;

	private String createTime;

	private String logoImageUrl;
	private String mobile;
	private String bookingId;

	private Boolean isComment;

	/**
	 * Unlike the other valueOf methods here, this never returns null: on a JSONException the trace
	 * is printed and the order comes back with only the fields read before the failing key, the
	 * rest left null.
	 */
	public static BookingOrder valueOf(JSONObject json) {
		BookingOrder order = new BookingOrder();

		try {
			order.setStoreId(json.getString("storeId"));
			order.setStoreName(json.getString("storeName"));
			order.setLogoImageUrl(json.getString("logoImageUrl"));
			order.setMobile(json.getString("mobile"));
			order.setCreateTime(json.getString("createTime"));
			order.setBookingId(json.getString("bookingId"));
			order.setIsComment(json.getBoolean("isComment"));
			// The JSON key warrantyOrder fills the warrantyStore field; when it is absent the
			// field stays null, since it has no default.
			if (json.has("warrantyOrder")) {
				order.setWarrantyStore(json.getBoolean("warrantyOrder"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return order;
	}

	private Boolean warrantyStore;

	public String getBookingId() {
		return bookingId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getLogoImageUrl() {
		return logoImageUrl;
	}

	public String getMobile() {
		return mobile;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public Boolean getWarrantyStore() {
		return warrantyStore;
	}

	public Boolean isComment() {
		return isComment;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setIsComment(Boolean isComment) {
		this.isComment = isComment;
	}

	public void setLogoImageUrl(String logoImageUrl) {
		this.logoImageUrl = logoImageUrl;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setWarrantyStore(Boolean warrantyStore) {
		this.warrantyStore = warrantyStore;
	}

}
