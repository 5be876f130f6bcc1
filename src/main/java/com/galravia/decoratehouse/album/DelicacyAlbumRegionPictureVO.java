/*
 * Holds one picture of an album region, its URL and description, built from a JSON object by
 * valueOf. The object is plain mutable state with getters and setters. valueOf gives the caller
 * null instead of a half-filled object when a key is missing.
 */
package com.galravia.decoratehouse.album;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品空间的图片
 */
public class DelicacyAlbumRegionPictureVO {

    private String url;
    private String description;

    /**
     * Both keys are required. A JSON null description is read as the text "null".
     */
    public static DelicacyAlbumRegionPictureVO valueOf(JSONObject jsonObject) {
        DelicacyAlbumRegionPictureVO picture = null;
        try {
            picture = new DelicacyAlbumRegionPictureVO();
            picture.setUrl(jsonObject.getString("url"));
            picture.setDescription(jsonObject.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing key discards the partly filled picture, so {"url":"a.jpg"} with no
            // "description" yields null.
            return null;
        }
        return picture;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
