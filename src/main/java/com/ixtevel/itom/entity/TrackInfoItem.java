/*
 * Holds one latitude and longitude pair, readable only through getters.
 */
package com.ixtevel.itom.entity;

public class TrackInfoItem {
	
	private double latitude;
	private double longitude;
	
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
}
