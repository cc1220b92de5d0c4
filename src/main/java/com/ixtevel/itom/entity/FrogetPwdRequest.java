/*
 * Request body carrying only a phone number, set through its setter.
 */
package com.ixtevel.itom.entity;

public class FrogetPwdRequest {
	
	private String phone;
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
