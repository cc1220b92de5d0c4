/*
 * Start-up image record pairing an update time with the image URL. Both are plain fields with
 * getters and setters.
 */
package com.ixtevel.itom.entity;

/**
 * Start-up image: updateTime 0 means the stored logo is current.
 */
public class LogoInfo {
	private long updateTime;
	private String imageUrl;

	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
