/*
 * Simple bean pairing an on/off flag with a string value.
 */
package com.ixtevel.behavior;

public class Option {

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
