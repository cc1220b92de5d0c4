/*
 * Generic response wrapping a list of trail items of type T; the list is stored by reference and
 * stays null until it is set.
 */
package com.ixtevel.itom.entity;

import java.util.List;

public class TrackList<T> extends ResponseBaseResult {
	
	private List<T> trails;

	public List<T> getTrails() {
		return trails;
	}

	public void setTrails(List<T> trails) {
		this.trails = trails;
	}

	@Override
	public String toString() {
		return "TrackList [trails=" + trails + "]";
	}
	
	
}
