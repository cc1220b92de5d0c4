/*
 * Keeps a TabHost and a CustomViewPager on the same index. Tab i and page i are both added by
 * addTab; a tab change moves the pager, and a page change selects the tab and scrolls the strip so
 * that tab is centered. Pages are fragments created from a class and its argument Bundle. The
 * constructor registers this object as tab listener, pager adapter and page listener, so it must
 * be built before any addTab call.
 */
package com.ixtevel.activity_tab.version;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ixtevel.view.customviewpager.CustomViewPager;

import java.util.ArrayList;

/**
 * Pages of fragments kept in step with the tabs of a TabHost: choosing a tab shows its page,
 * swiping to a page selects its tab and scrolls the tab strip to it.
 */
public class MainTabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {
	private final Context mContext;
	private final TabHost mTabHost;
	private final CustomViewPager mViewPager;
	private final HorizontalScrollView mTabScroll;
	/**
	 * Parallel to mArgs and to the TabHost's tabs: index i of each belongs to the same page.
	 */
	private final ArrayList<Class<?>> mClasses = new ArrayList<Class<?>>();
	private final ArrayList<Bundle> mArgs = new ArrayList<Bundle>();

	public MainTabsAdapter(FragmentActivity activity, TabHost tabHost, CustomViewPager pager,
			HorizontalScrollView tabScroll) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mTabScroll = tabScroll;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args, View indicator) {
		tabSpec.setIndicator(indicator);
		// The TabHost only gets an empty placeholder view; the visible content is the pager's
		// fragment at the same index.
		tabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(mContext);
			}
		});
		mClasses.add(clss);
		mArgs.add(args);
		mTabHost.addTab(tabSpec);
		// Tells the pager its count grew, so the new page can be reached.
		notifyDataSetChanged();
	}

	/**
	 * Selecting the tab fires onTabChanged, which moves the pager to match.
	 */
	public void setShowPosition(int position) {
		mTabHost.setCurrentTab(position);
	}

	public int getShowPosition() {
		return mViewPager.getCurrentItem();
	}

	public void banSliding() {
		mViewPager.setSlidingEnabled(false);
	}

	public void canSliding() {
		mViewPager.setSlidingEnabled(true);
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment by class name with that tab's Bundle. The base adapter calls this
		// only for positions that have no fragment yet.
		return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
	}

	@Override
	public void onTabChanged(String tabId) {
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
	}

	@Override
	public void onPageSelected(int position) {
		TabWidget widget = mTabHost.getTabWidget();
		int focusability = widget.getDescendantFocusability();
		// Children of the tab widget cannot take focus while the tab changes. The earlier
		// focusability setting is put back right after.
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mTabHost.setCurrentTab(position);
		widget.setDescendantFocusability(focusability);
		View tab = widget.getChildTabViewAt(position);
		if (tab != null) {
			// Scroll x is the tab's left edge minus half the leftover width. For a tab at 600 that
			// is 200 wide, in a strip 1000 wide: 600 − (1000 − 200) / 2 = 200. The tab then spans
			// 400 to 600 on screen, the middle.
			mTabScroll.smoothScrollTo(tab.getLeft() - (mTabScroll.getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
