// Stand-in for Cling UPnP library (not served): a resource (MIME type, size, URL, duration) of an item.
package org.teleal.cling.support.model;

import org.teleal.a.h.g;

public class Res {
	private final g mimeType;
	private final Long size;
	private final String value;
	private String duration;

	public Res(g mimeType, Long size, String value) {
		this.mimeType = mimeType;
		this.size = size;
		this.value = value;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
