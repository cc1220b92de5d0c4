/*
 * Binding request body tying a phone to a mifi_id with its iccid and imsi. All four fields can
 * only be set.
 */
package com.ixtevel.itom.entity;

public class UserBindRequest {
	
	private String phone;
	private String mifi_id;
	private String iccid;
	private String imsi;
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setMifi_id(String mifi_id) {
		this.mifi_id = mifi_id;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
}
