/*
 * Holds a status code and a file size, readable only through getters.
 */
package com.ixtevel.itom.entity;

public class GujianProgressItem {
	
	private int status;
	private long filesize;
	
	public int getStatus() {
		return status;
	}
	public long getFilesize() {
		return filesize;
	}
}
