/*
 * Extends ResponseBaseResult, so the login reply's description arrives in the same object as
 * phone, token and mifi_id. Every field has a getter and setter, so one object can hold a reply
 * and then be updated locally.
 */
package com.ixtevel.itom.entity;

/**
 * The logged-in user; the login reply fills the token and the bound mifi_id, the password is
 * only kept locally.
 */
public class UserInfo extends ResponseBaseResult {
	private String phone;
	private String password;
	private String itonCarFiToken;
	private String mifi_id;

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getItonCarFiToken() {
		return itonCarFiToken;
	}
	public void setItonCarFiToken(String itonCarFiToken) {
		this.itonCarFiToken = itonCarFiToken;
	}
	public String getMifi_id() {
		return mifi_id;
	}
	public void setMifi_id(String mifi_id) {
		this.mifi_id = mifi_id;
	}
}
