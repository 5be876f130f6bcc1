/*
 * Plain holder for a collected album's id and a creation time, with getters and setters and no
 * parsing or checks.
 */
package com.galravia.decoratehouse.vo;

import java.util.Date;

/**
 * 相册收藏
 * 
 */
public class AlbumMark {

	private Long albumId;
	private Date createTime;

	public Long getAlbumId() {
		return albumId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setAlbumId(Long albumId) {
		this.albumId = albumId;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
