/*
 * Holds one album's id, name and cover image id, built from a JSON object by valueOf or filled
 * through setters.
 */
package com.galravia.decoratehouse.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class Album {

	private Long albumId;
	private String albumName;
	private String coverImageId;

	/**
	 * Reads albumId as a long and albumName and coverImageId as strings; if any key is missing or
	 * cannot be read as that type, the trace is printed and null is returned, never a partly
	 * filled album.
	 */
	public static Album valueOf(JSONObject json) {
		Album album = null;
		try {
			album = new Album();
			album.setAlbumId(json.getLong("albumId"));
			album.setAlbumName(json.getString("albumName"));
			album.setCoverImageId(json.getString("coverImageId"));
		} catch (JSONException e) {
			e.printStackTrace();
			album = null;
		}
		return album;
	}

	public Long getAlbumId() {
		return albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getCoverImageId() {
		return coverImageId;
	}

	public void setAlbumId(Long albumId) {
		this.albumId = albumId;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setCoverImageId(String coverImageId) {
		this.coverImageId = coverImageId;
	}

}
