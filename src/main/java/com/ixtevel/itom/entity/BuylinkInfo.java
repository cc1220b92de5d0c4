/*
 * Holds one URL string with a plain getter and setter.
 */
package com.ixtevel.itom.entity;

public class BuylinkInfo {
	
	private String url;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
