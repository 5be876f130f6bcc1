/*
 * Home-page advertisement holding an image URL, a category id and a category name, built from a
 * server reply by parseResult.
 */
package com.galravia.decoratehouse.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页广告
 */
public class Advertisement {

	private String imageUrl;
	private Long categoryId;
	private String categoryName;

	/**
	 * Reads the "result" array of the /resource/decoratehouse/home/page reply. On malformed data
	 * the advertisements read before the failure are returned, so the list is never null.
	 */
	public static List<Advertisement> parseResult(JSONObject json) {
		List<Advertisement> list = new ArrayList<Advertisement>();
		try {
			// A reply without a "result" array throws here and returns the empty list.
			JSONArray result = json.getJSONArray("result");
			for (int i = 0; i < result.length(); i++) {
				JSONObject item = result.getJSONObject(i);
				Advertisement advertisement = new Advertisement();
				advertisement.setImageUrl(item.getString("imageUrl"));
				advertisement.setCategoryId(item.getLong("categoryId"));
				advertisement.setCategoryName(item.getString("categoryName"));
				// An item is added only after all three keys are read, so no half-filled
				// advertisement is listed. A bad item ends the loop, so later items are dropped.
				list.add(advertisement);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
