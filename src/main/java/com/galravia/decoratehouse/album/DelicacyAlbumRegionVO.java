/*
 * Holds one region of an album: its name, its description and its picture list, all filled from
 * JSON by valueOf.
 */
package com.galravia.decoratehouse.album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品的空间
 */
public class DelicacyAlbumRegionVO {

    private String name;
    private String description;
    /**
     * Stays null until setPictures runs. DelicacyAlbumVO.getPictureCount calls size() on it.
     */
    private List<DelicacyAlbumRegionPictureVO> pictures;

    /**
     * Requires name, description and pictures. If any of them is missing or has the wrong type,
     * the JSONException is caught and null is returned. Pictures are parsed one by one through
     * DelicacyAlbumRegionPictureVO.valueOf and kept in array order.
     */
    public static DelicacyAlbumRegionVO valueOf(JSONObject jsonObject) {
        DelicacyAlbumRegionVO region = null;
        try {
            region = new DelicacyAlbumRegionVO();
            region.setName(jsonObject.getString("name"));
            region.setDescription(jsonObject.getString("description"));
            JSONArray pictures = jsonObject.getJSONArray("pictures");
            List<DelicacyAlbumRegionPictureVO> pictureList = new ArrayList<>();
            for (int i = 0; i<pictures.length(); i++) {
                JSONObject pictureJson = pictures.getJSONObject(i);
                DelicacyAlbumRegionPictureVO picture = DelicacyAlbumRegionPictureVO.valueOf(pictureJson);
                pictureList.add(picture);
            }
            region.setPictures(pictureList);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return region;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public List<DelicacyAlbumRegionPictureVO> getPictures() {
        return pictures;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictures(List<DelicacyAlbumRegionPictureVO> pictures) {
        this.pictures = pictures;
    }
}
