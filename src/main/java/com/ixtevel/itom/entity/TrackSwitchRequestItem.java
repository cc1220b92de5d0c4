/*
 * Request item pairing a mifi_id with an int state, which is 0 until setState is called.
 */
package com.ixtevel.itom.entity;

public class TrackSwitchRequestItem {
	
	private String mifi_id;
	private int state;
	
	public String getMifi_id() {
		return mifi_id;
	}
	public void setMifi_id(String mifi_id) {
		this.mifi_id = mifi_id;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	
}
