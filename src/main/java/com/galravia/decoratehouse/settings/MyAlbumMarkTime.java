/*
 * Holds one group of album bookmarks that share a mark time. valueOf builds it from a JSON object
 * by reading the "markTime" string and converting each entry of the "delicacyAlbumMarkItemVOList"
 * array with MyAlbumMark.valueOf, in array order.
 */
package com.galravia.decoratehouse.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按收藏时间分组的图册收藏
 */
public class MyAlbumMarkTime {

	/**
	 * Stays null until setMarkList or valueOf assigns it.
	 */
	private List<MyAlbumMark> markList;
	private String markTime;

	public MyAlbumMarkTime(){

	}

	/**
	 * Returns null rather than throwing when either key is missing or has the wrong type, so
	 * callers must check for null. A three-entry array gives a three-element list.
	 */
	public static MyAlbumMarkTime valueOf(JSONObject json){
		try {
			MyAlbumMarkTime markTime = new MyAlbumMarkTime();
			markTime.setMarkTime(json.getString("markTime"));
			JSONArray markArr = json.getJSONArray("delicacyAlbumMarkItemVOList");
			List<MyAlbumMark> list = new ArrayList<MyAlbumMark>();
			for(int i = 0; i < markArr.length(); ++ i){
				list.add(MyAlbumMark.valueOf(markArr.getJSONObject(i)));
			}
			markTime.setMarkList(list);
			return markTime;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public List<MyAlbumMark> getMarkList(){
		return markList;
	}

	public String getMarkTime(){
		return markTime;
	}

	public void setMarkList(List<MyAlbumMark> markList){
		this.markList = markList;
	}

	public void setMarkTime(String markTime){
		this.markTime = markTime;

	}

}
