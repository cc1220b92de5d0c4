/*
 * Holds one description string. UserInfo extends this class, so a login result also carries the
 * description.
 */
package com.ixtevel.itom.entity;

/**
 * Result with only a description; on an error it holds the error code string (see ErrorCode).
 */
public class ResponseBaseResult {
	private String description;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
