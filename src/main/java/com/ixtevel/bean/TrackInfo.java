/*
 * Plain data holder for one track point. currentTime and p_type are kept as strings and never
 * parsed here, and coordinates that were never set read as 0.0.
 */
package com.ixtevel.bean;

/**
 * 轨迹点: currentTime in epoch seconds; p_type "1" start, "2" break, "4" end, "100" phone position.
 */
public class TrackInfo {
	private String currentTime;
	private double latitude;
	private double longitude;
	private String p_type;
	public String getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getP_type() {
		return p_type;
	}
	public void setP_type(String p_type) {
		this.p_type = p_type;
	}
}
