/*
 * Response item describing three parts named firm, uboot and app. Each has a name string and a
 * URL, and firm and uboot also have a long size. A w_flag string comes with them. It is
 * Serializable, so an instance can go through Java object serialization.
 */
package com.ixtevel.itom.entity;

import java.io.Serializable;

/**
 * Under Java serialization, fields inherited from ResponseBaseResult are written only if that
 * class is itself Serializable.
 */
public class GujianItem extends ResponseBaseResult implements Serializable {
	
	private String firm;
	private long firmSize;
	private String firmURL;
	
	private String uboot;
	private long ubootSize;
	private String ubootURL;
	
	/**
	 * app has no size field, unlike firm and uboot.
	 */
	private String app;
	private String appURL;
	/**
	 * Held as a String rather than a boolean, so callers compare its text.
	 */
	private String w_flag;
	public String getFirm() {
		return firm;
	}
	public void setFirm(String firm) {
		this.firm = firm;
	}
	public long getFirmSize() {
		return firmSize;
	}
	public void setFirmSize(long firmSize) {
		this.firmSize = firmSize;
	}
	public String getFirmURL() {
		return firmURL;
	}
	public void setFirmURL(String firmURL) {
		this.firmURL = firmURL;
	}
	public String getUboot() {
		return uboot;
	}
	public void setUboot(String uboot) {
		this.uboot = uboot;
	}
	public long getUbootSize() {
		return ubootSize;
	}
	public void setUbootSize(long ubootSize) {
		this.ubootSize = ubootSize;
	}
	public String getUbootURL() {
		return ubootURL;
	}
	public void setUbootURL(String ubootURL) {
		this.ubootURL = ubootURL;
	}
	public String getApp() {
		return app;
	}
	public void setApp(String app) {
		this.app = app;
	}
	public String getAppURL() {
		return appURL;
	}
	public void setAppURL(String appURL) {
		this.appURL = appURL;
	}
	public String getW_flag() {
		return w_flag;
	}
	public void setW_flag(String w_flag) {
		this.w_flag = w_flag;
	}
	
	
}
