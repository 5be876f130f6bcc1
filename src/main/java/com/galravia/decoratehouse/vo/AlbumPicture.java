/*
 * Holds one album picture's id, thumbnail URL and full-size URL, built from JSON by valueOf.
 */
package com.galravia.decoratehouse.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPicture {
	private String pictureId;

	/**
	 * All three keys are required; org.json's getString also turns a JSON number into its text.
	 * Any JSONException prints the trace and yields null, so callers must handle a null picture.
	 */
	public static AlbumPicture valueOf(JSONObject json) {
		AlbumPicture picture = null;
		try {
			picture = new AlbumPicture();
			picture.setPictureId(json.getString("pictureId"));
			picture.setPictureThumbnailsUrl(json
					.getString("pictureThumbnailsUrl"));
			picture.setPictureUrl(json.getString("pictureUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
			picture = null;
		}
		return picture;
	}

	private String pictureThumbnailsUrl;

	private String pictureUrl;

	public String getPictureId() {
		return pictureId;
	}

	public String getPictureThumbnailsUrl() {
		return pictureThumbnailsUrl;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public void setPictureThumbnailsUrl(String pictureThumbnailsUrl) {
		this.pictureThumbnailsUrl = pictureThumbnailsUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
}
