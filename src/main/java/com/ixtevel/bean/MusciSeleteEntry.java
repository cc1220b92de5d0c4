package com.ixtevel.bean;

/**
 * The earlier UI's names for an Option holding a music folder: the value is the path, enabled
 * means selected.
 */
public interface MusciSeleteEntry {
	String getValue();
	boolean isEnabled();
	void setEnabled(boolean enabled);

	default String getPath() {
		return getValue();
	}

	default boolean isSelected() {
		return isEnabled();
	}

	default void setSelected(boolean selected) {
		setEnabled(selected);
	}
}
