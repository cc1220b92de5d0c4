/*
 * Serializable record of one device's identity and settings: device id, IMSI, ICCID, firmware and
 * boot-sector strings, WiFi name and password, an FM name and a reset flag. Every field is a
 * String with a plain accessor and no validation.
 */
package com.ixtevel.bean;

import java.io.Serializable;

/**
 * MIFI实体对象
 */
public class MifiEntry implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	//MIFI的ID
	private String mifi_id;
	//国际移动用户识别码
	private String imsi;
	//集成电路卡识别码
	private String iccid;
	//固件
	private String  Firm;
	//引导扇区
	private String  Uboot;
	//WIFI名称
	private String  SSID;
	//密码
	private String  pwd;
	//FM名称
	private String  fm;
	//是否有恢复出厂设置
	private String isReset;

	public String getMifi_id() {
		return mifi_id;
	}
	public void setMifi_id(String mifi_id) {
		this.mifi_id = mifi_id;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getIccid() {
		return iccid;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	public String getFirm() {
		return Firm;
	}
	/**
	 * The parameter differs from the field Firm only by case, so the assignment needs no this
	 * prefix.
	 */
	public void setFirm(String firm) {
		Firm = firm;
	}
	public String getUboot() {
		return Uboot;
	}
	public void setUboot(String uboot) {
		Uboot = uboot;
	}
	public String getSSID() {
		return SSID;
	}
	public void setSSID(String sSID) {
		SSID = sSID;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getFm() {
		return fm;
	}
	public void setFm(String fm) {
		this.fm = fm;
	}
	
	/**
	 * The reset flag is a String rather than a boolean, so which values mean a reset happened is
	 * decided by callers; note the lowercase-prefixed accessor names setisReset and getisReset.
	 */
	public void setisReset(String isreset){
		this.isReset=isreset;
	}
	 public String getisReset(){
	return  isReset;
		
	}
}
