/*
 * Login request body: a phone and a password, each with a getter and setter.
 */
package com.ixtevel.itom.entity;

public class LoginRequest {
	private String phone;
	private String password;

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
}
