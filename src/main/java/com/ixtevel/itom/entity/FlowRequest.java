/*
 * Request body naming a mifi_id together with its imsi and iccid; the fields can only be set.
 */
package com.ixtevel.itom.entity;

public class FlowRequest {
	
	private String mifi_id;
	private String imsi;
	private String iccid;
	
	public void setMifi_id(String mifi_id) {
		this.mifi_id = mifi_id;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
}
