/*
 * Password-change request body with a phone, the current password and the new one. The fields are
 * write-only and set only through setters.
 */
package com.ixtevel.itom.entity;

public class ModifyPasswordRequest {
	
	private String phone;
	private String originalPassword;
	private String newPassword;
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setOriginalPassword(String originalPassword) {
		this.originalPassword = originalPassword;
	}
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
