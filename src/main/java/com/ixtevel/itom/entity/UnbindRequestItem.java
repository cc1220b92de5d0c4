/*
 * Unbind request body with a phone and a mifi_id, both of which can only be set.
 */
package com.ixtevel.itom.entity;

public class UnbindRequestItem {
	
	private String phone;
	private String mifi_id;
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setMifi_id(String mifi_id) {
		this.mifi_id = mifi_id;
	}
}
