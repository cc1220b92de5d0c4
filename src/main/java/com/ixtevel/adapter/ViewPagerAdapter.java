/*
 * Pages through views built by the caller, using each view itself as the page key. instantiateItem
 * adds the view to the container and destroyItem removes it, so the same view can be added again
 * later. The last page alone gets a click handler that starts the next screen.
 */
package com.ixtevel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixtevel.activity_tab.version.MainFragmentActivity;
import com.ixtevel.activity_tab.version.SetPasswordActivity;

import java.util.List;

/**
 * The guide pages. A tap on the last page leaves the guide: to SetPasswordActivity after a
 * successful bind, to MainFragmentActivity otherwise.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;
	private Activity activity;
	private boolean bindSuccess;

	public ViewPagerAdapter(List<View> views, Activity activity, boolean bindSuccess) {
		this.views = views;
		this.activity = activity;
		this.bindSuccess = bindSuccess;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		// The listener goes only on the last page and is set again each time that page is
		// instantiated.
		if (position == views.size() - 1) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity,
							bindSuccess ? SetPasswordActivity.class : MainFragmentActivity.class));
					// Finishing removes the guide, so back from the next screen does not return to
					// it.
					activity.finish();
				}
			});
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
