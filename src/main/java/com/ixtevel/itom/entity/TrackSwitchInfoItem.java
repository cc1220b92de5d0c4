/*
 * Holds one int state, readable only through its getter.
 */
package com.ixtevel.itom.entity;

public class TrackSwitchInfoItem {
	
	private int state;
	
	public int getState() {
		return state;
	}
}
