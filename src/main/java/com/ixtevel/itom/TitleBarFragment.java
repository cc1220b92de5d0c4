/*
 * Base class for pages that share a title bar: each page supplies its title, sets up the left text
 * button and the right image button, and handles their clicks.
 */
package com.ixtevel.itom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class TitleBarFragment extends Fragment {
	
	public abstract boolean onLeftButtonClick();
	public abstract boolean onRightButtonClick();
	public abstract CharSequence getPageTitle(Context context);
	public abstract void configLeftButton(TextView tv);
	public abstract void configRightButton(ImageView iv);
	
	/**
	 * Empty hook a host may call when this page becomes selected; subclasses override it as
	 * needed.
	 */
	public void onFragmentSelected() {
		
	}
}
