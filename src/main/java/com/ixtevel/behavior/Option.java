package com.ixtevel.behavior;

import com.ixtevel.bean.MusciSeleteEntry;

/**
 * Pairs an enabled flag with an optional string value.
 */
public class Option implements MusciSeleteEntry {

	private boolean enabled;
	private String value;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
