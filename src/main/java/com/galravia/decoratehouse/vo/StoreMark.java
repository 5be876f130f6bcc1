/*
 * Holds a marked store's id, logo URL, name and creation time, parsed from JSON by valueOf with
 * the createTime text turned into a Date.
 */
package com.galravia.decoratehouse.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreMark {

	/**
	 * One formatter, shared by all valueOf calls, parses createTime as yyyy-MM-dd HH:mm:ss in the
	 * default time zone.
	 */
	private final static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private Long storeId;
	private Date createTime;
	private String storeLogo;
	private String storeName;

	/**
	 * Always returns a mark: a missing key or unparsable time prints the trace and leaves that
	 * field and later ones null, so a bad createTime still leaves id, logo and name set.
	 */
	public static StoreMark valueOf(JSONObject json) {
		StoreMark mark = new StoreMark();
		try {
			mark.setStoreId(json.getLong("storeId"));
			mark.setStoreLogo(json.getString("logoImageUrl"));
			mark.setStoreName(json.getString("storeName"));
			mark.setCreateTime(sdf.parse(json.getString("createTime")));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mark;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Long getStoreId() {
		return storeId;
	}

	public String getStoreLogo() {
		return storeLogo;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public void setStoreLogo(String storeLogo) {
		this.storeLogo = storeLogo;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

}
