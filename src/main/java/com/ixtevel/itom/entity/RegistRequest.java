/*
 * Registration request body holding phone, password, verification code and language. All fields
 * are write-only through setters, and nothing is checked here.
 */
package com.ixtevel.itom.entity;

public class RegistRequest {
	
	private String phone;
	private String password;
	private String verifyCode;
	private String language;
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
}
