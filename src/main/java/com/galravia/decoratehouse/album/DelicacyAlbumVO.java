/*
 * Holds one album's full details: the store, owner and designer fields, the counters, and a list
 * of regions that each carry pictures. valueOf fills all of them from a JSONObject and returns
 * either the whole album or null. getPictureCount and getRegionCount are the only methods that do
 * more than return a field; both read the regions list.
 */
package com.galravia.decoratehouse.album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品介绍
 */
public class DelicacyAlbumVO {

    private Long id;
    private String name;
    private String coverImageUrl;
    private String decorationMethod;
    private String decorationCost;

    private String ownerRequirement;
    private String designer;
    private String ownerSituation;
    private String decorationStyle;
    private String roomType;
    private Integer area;
    private String designerCost;
    private String designIdea;
    private String createTime;
    /**
     * Set only by setRegions. Until then it is null, and getPictureCount and getRegionCount would
     * throw NullPointerException.
     */
    private List<DelicacyAlbumRegionVO> regions;

    private Integer markNumber;
    private Integer viewNumber;
    private String storeLogo;
    private String storeName;
    private Boolean isMark;
    private String shareUrl;
    /**
     * Kept as a String here, while ListPageAlbum reads storeId as a Long.
     */
    private String storeId;
    private String storeStatus;


    /**
     * Defaults to false and keeps that value when the JSON has no warrantyStore key.
     */
    private Boolean warrantyStore = false;

    /**
     * Every key except "warrantyStore" is required. A missing or mistyped key, here or in a
     * region, makes this return null, so a caller gets either a full album or nothing. Regions
     * are read in array order.
     */
    public static DelicacyAlbumVO valueOf(JSONObject jsonObject) {
        DelicacyAlbumVO vo = null;
        try {
            vo = new DelicacyAlbumVO();
            // The id is read with getLong and area with getInt. org.json coerces numbers and
            // numeric strings to these types, and any other value throws.
            vo.setId(jsonObject.getLong("id"));
            vo.setName(jsonObject.getString("name"));
            vo.setArea(jsonObject.getInt("area"));
            vo.setCoverImageUrl(jsonObject.getString("coverImageUrl"));
            vo.setCreateTime(jsonObject.getString("createTime"));
            vo.setDecorationCost(jsonObject.getString("decorationCost"));
            vo.setDecorationMethod(jsonObject.getString("decorationMethod"));
            vo.setDecorationStyle(jsonObject.getString("decorationStyle"));
            vo.setDesignerCost(jsonObject.getString("designerCost"));
            vo.setMarkNumber(jsonObject.getInt("markNumber"));
            vo.setOwnerRequirement(jsonObject.getString("ownerRequirement"));
            vo.setOwnerSituation(jsonObject.getString("ownerSituation"));
            vo.setViewNumber(jsonObject.getInt("viewNumber"));
            vo.setRoomType(jsonObject.getString("roomType"));
            vo.setDesignIdea(jsonObject.getString("designIdea"));
            vo.setStoreName(jsonObject.getString("storeName"));
            vo.setStoreLogo(jsonObject.getString("storeLogo"));
            // The JSON key isMark is stored through setMark. org.json's getBoolean also accepts
            // the strings "true" and "false".
            vo.setMark(jsonObject.getBoolean("isMark"));
            vo.setStoreId(jsonObject.getString("storeId"));
            vo.setStoreStatus(jsonObject.getString("storeStatus"));
            vo.setDesigner(jsonObject.getString("designer"));
            vo.setShareUrl(jsonObject.getString("shareUrl"));

            // Regions are parsed after every scalar field. The regions key is required even when
            // the album has no regions; an empty array gives an empty list.
            JSONArray regions = jsonObject.getJSONArray("regions");
            List<DelicacyAlbumRegionVO> regionList = new ArrayList<>();
            for (int i = 0; i < regions.length(); i++) {
                JSONObject region = regions.getJSONObject(i);
                DelicacyAlbumRegionVO regionVO = DelicacyAlbumRegionVO.valueOf(region);
                if (regionVO == null) {
                    return null;
                }
                regionList.add(regionVO);
            }
            vo.setRegions(regionList);
            // The has check keeps a missing key from throwing, so warrantyStore is the only key
            // that can be absent.
            if (jsonObject.has("warrantyStore")) {
                vo.setWarrantyStore(jsonObject.getBoolean("warrantyStore"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return vo;
    }

    public Integer getArea() {
        return area;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDecorationCost() {
        return decorationCost;
    }

    public String getDecorationMethod() {
        return decorationMethod;
    }

    public String getDecorationStyle() {
        return decorationStyle;
    }

    public String getDesignIdea() {
        return designIdea;
    }

    public String getDesigner() {
        return designer;
    }

    public String getDesignerCost() {
        return designerCost;
    }

    public Long getId() {
        return id;
    }

    public Integer getMarkNumber() {
        return markNumber;
    }

    public String getName() {
        return name;
    }

    public String getOwnerRequirement() {
        return ownerRequirement;
    }

    public String getOwnerSituation() {
        return ownerSituation;
    }

    /**
     * Adds up the size of each region's picture list. For example, regions with 3 and 4 pictures
     * give 7, and no regions give 0.
     */
    public Integer getPictureCount() {
        Integer picCount = 0;
        for (DelicacyAlbumRegionVO regionVO : regions) {
            picCount += regionVO.getPictures().size();
        }
        return picCount;
    }

    /**
     * Counts regions, not pictures. For the same two-region example it returns 2.
     */
    public Integer getRegionCount() {
        return regions.size();
    }

    public List<DelicacyAlbumRegionVO> getRegions() {
        return regions;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreStatus() {
        return storeStatus;
    }

    public Integer getViewNumber() {
        return viewNumber;
    }

    public Boolean getWarrantyStore() {
        return warrantyStore;
    }

    /**
     * Returns the stored Boolean object, which is null only when setMark was never called.
     */
    public Boolean isMark() {
        return isMark;
    }

    public void setArea(Integer area) {
        this.area = area;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDecorationCost(String decorationCost) {
        this.decorationCost = decorationCost;
    }

    public void setDecorationMethod(String decorationMethod) {
        this.decorationMethod = decorationMethod;
    }

    public void setDecorationStyle(String decorationStyle) {
        this.decorationStyle = decorationStyle;
    }

    public void setDesignIdea(String designIdea) {
        this.designIdea = designIdea;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public void setDesignerCost(String designerCost) {
        this.designerCost = designerCost;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMark(Boolean isMark) {
        this.isMark = isMark;
    }

    public void setMarkNumber(Integer markNumber) {
        this.markNumber = markNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerRequirement(String ownerRequirement) {
        this.ownerRequirement = ownerRequirement;
    }

    public void setOwnerSituation(String ownerSituation) {
        this.ownerSituation = ownerSituation;
    }

    public void setRegions(List<DelicacyAlbumRegionVO> regions) {
        this.regions = regions;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStoreStatus(String storeStatus) {
        this.storeStatus = storeStatus;
    }

    public void setViewNumber(Integer viewNumber) {
        this.viewNumber = viewNumber;
    }

    public void setWarrantyStore(Boolean warrantyStore) {
        this.warrantyStore = warrantyStore;
    }
}
