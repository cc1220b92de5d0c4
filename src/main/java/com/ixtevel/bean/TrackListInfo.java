/*
 * Holds one date string; nothing here checks or parses its format.
 */
package com.ixtevel.bean;

/**
 * 有轨迹的日期 (yyyy-MM-dd)
 */
public class TrackListInfo {
	private String date;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
