/*
 * Holds one phone number, readable only through its getter.
 */
package com.ixtevel.itom.entity;

public class BindMeowInfo {
	
	private String phone;
	
	public String getPhone() {
		return phone;
	}
}
