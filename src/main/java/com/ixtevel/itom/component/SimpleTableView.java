/*
 * Every constructor forces vertical orientation after the base class has read the attributes. An
 * orientation set in layout XML is therefore always overridden.
 */
package com.ixtevel.itom.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical table of cells, one child view per row.
 */
public class SimpleTableView extends LinearLayout {

	public SimpleTableView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public SimpleTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public SimpleTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}
}
