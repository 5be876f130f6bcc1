/*
 * Holds one comment the user submitted: store id, name and logo, the comment title, content and
 * time, and picture URLs. valueOf fills it from a JSON object.
 */
package com.galravia.decoratehouse.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提交点评
 */
public class MyComment {

	private String commentContent;
	/**
	 * Starts as an empty list, so an object built with the constructor returns an empty list
	 * rather than null until setCommentPictureList replaces it.
	 */
	private List<String> commentPictureList = new ArrayList<String>();
	private String commentTime;
	private String commentTitleName;
	private String storeId;
	private String storeLogoImageUrl;
	private String storeName;

	public MyComment() {

	}

	/**
	 * Reads six strings and the "commentPictureList" array. Any missing or mistyped key prints the
	 * stack trace and returns null, so no half-filled object is returned. An empty array gives an
	 * empty list.
	 */
	public static MyComment valueOf(JSONObject json) {
		try {
			MyComment myComment = new MyComment();
			myComment.setStoreLogoImageUrl(json.getString("storeLogoImageUrl"));
			myComment.setStoreName(json.getString("storeName"));
			myComment.setStoreId(json.getString("storeId"));

			myComment.setCommentTitleName(json.getString("commentTitleName"));
			myComment.setCommentContent(json.getString("commentContent"));
			myComment.setCommentTime(json.getString("commentTime"));

			JSONArray arr = json.getJSONArray("commentPictureList");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < arr.length(); ++i) {
				// getString also accepts non-string entries and converts them, so a numeric entry
				// becomes its text form.
				list.add(arr.getString(i));
			}
			myComment.setCommentPictureList(list);
			return myComment;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getCommentContent() {
		return commentContent;
	}

	public List<String> getCommentPictureList() {
		return commentPictureList;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getCommentTitleName() {
		return commentTitleName;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getStoreLogoImageUrl() {
		return storeLogoImageUrl;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public void setCommentPictureList(List<String> commentPictureList) {
		this.commentPictureList = commentPictureList;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public void setCommentTitleName(String commentTitleName) {
		this.commentTitleName = commentTitleName;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;

	}

	public void setStoreLogoImageUrl(String storeLogoImageUrl) {
		this.storeLogoImageUrl = storeLogoImageUrl;

	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;

	}

}
