/*
 * Holds a store review: who wrote it, its text, status and creation time, the store's reply and
 * reply time, the store's name and logo, and a list of picture URLs, all parsed from JSON by
 * valueOf.
 */
package com.galravia.decoratehouse.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评
 * 
 */
public class Comment {

	private String memberId;
	private String memberName;
	private String memberLogo;
	private String storeLogo;
	private String content;
	private String status;
	private String createTime;
	private String reply;
	private String replyTime;
	private String storeName;

	/**
	 * Every key is required, including the pictureUrlList array; a missing key or unreadable type
	 * prints the trace and returns null, so one bad field drops the whole comment.
	 */
	public static Comment valueOf(JSONObject json) {
		Comment comment = null;
		try {
			comment = new Comment();
			comment.setMemberId(json.getString("memberId"));
			comment.setMemberName(json.getString("memberName"));
			comment.setMemberLogo(json.getString("memberLogo"));
			comment.setContent(json.getString("content"));
			comment.setStatus(json.getString("status"));
			comment.setCreateTime(json.getString("createTime"));
			comment.setReply(json.getString("reply"));
			comment.setReplyTime(json.getString("replyTime"));
			comment.setStoreName(json.getString("storeName"));
			// The JSON key storeLogoImageUrl fills the storeLogo field, unlike the other keys,
			// which match their field names.
			comment.setStoreLogo(json.getString("storeLogoImageUrl"));

			// Elements are read as strings in array order, so an empty array gives an empty list
			// rather than null, while a JSON null pictureUrlList makes getJSONArray throw and the
			// comment null.
			JSONArray pictureUrlArray = json.getJSONArray("pictureUrlList");
			List<String> pictures = new ArrayList<String>();
			for (int i = 0; i < pictureUrlArray.length(); i++) {
				pictures.add(pictureUrlArray.getString(i));
			}
			comment.setPictures(pictures);
		} catch (JSONException e) {
			e.printStackTrace();
			comment = null;
		}
		return comment;
	}

	/**
	 * Holds the list built in valueOf; the setter stores the given list itself, so later changes
	 * to that list show here.
	 */
	private List<String> pictures;

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getMemberLogo() {
		return memberLogo;
	}

	public String getMemberName() {
		return memberName;
	}

	public List<String> getPictures() {
		return pictures;
	}

	public String getReply() {
		return reply;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public String getStatus() {
		return status;
	}

	public String getStoreLogo() {
		return storeLogo;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setMemberLogo(String memberLogo) {
		this.memberLogo = memberLogo;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStoreLogo(String storeLogo) {
		this.storeLogo = storeLogo;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

}
