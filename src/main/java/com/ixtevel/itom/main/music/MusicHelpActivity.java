/*
 * Help screen with two tabs, FM help (HelpFragment) and AUX help (AuxFragment), paged in a
 * ViewPager. A tap on a tab header and a swipe both reach setTitleTabSelect, so the label
 * selection and underline follow the visible page. onCreate sets the title and content view, fills
 * the fragment list, and calls initView to wire the pager. The left title button acts as back, and
 * launch starts the screen from any Context.
 */
package com.ixtevel.itom.main.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.itom.component.TitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MusicHelpActivity extends TitleFragmentActivity implements View.OnClickListener {

	private HelpFragment helpFragment;
	private AuxFragment auxFragment;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private TextView fmTv;
	private View fmLine;
	private RelativeLayout fmLayout;
	private TextView auxTv;
	private View auxLine;
	private RelativeLayout auxLayout;
	private ViewPager mViewPager;
	public static final int PAGER_FM = 0;
	public static final int PAGER_AUX = 1;
	private MediaPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.music_help);
		setContentView(R.layout.music_help_activity);
		helpFragment = new HelpFragment();
		auxFragment = new AuxFragment();
		// The order sets page indices: HelpFragment is 0 and AuxFragment is 1, matching PAGER_FM
		// and PAGER_AUX.
		fragments.add(helpFragment);
		fragments.add(auxFragment);
		// Must run after setContentView, because it looks up views in that layout. It must also
		// run after the list is filled, because the pager adapter receives that list.
		initView();

	}

	public void initView() {
		getLeftbutton().setImageResource(R.drawable.nav_back);
		fmTv = (TextView) findViewById(R.id.fm_tv);
		fmLine = findViewById(R.id.fm_line);
		fmLayout = (RelativeLayout) findViewById(R.id.fm_layout);
		auxTv = (TextView) findViewById(R.id.aux_tv);
		auxLine = findViewById(R.id.aux_line);
		auxLayout = (RelativeLayout) findViewById(R.id.aux_layout);
		mViewPager = (ViewPager) findViewById(R.id.help_viewpager);
		fmLayout.setOnClickListener(this);
		auxLayout.setOnClickListener(this);
		adapter = new MediaPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTitleTabSelect(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Starts on the FM page. select sets the highlight directly rather than relying on the
		// page-change listener.
		select(PAGER_FM);
	}

	@Override
	public void onLeftButtonClick() {
		// The left title button behaves like the system back key.
		super.onBackPressed();
	}

	private void setTitleTabSelect(int page) {
		boolean fmSelect = false, auxSelect = false;
		switch (page) {
		case PAGER_FM:
			fmSelect = true;
			fmLine.setVisibility(View.VISIBLE);
			auxLine.setVisibility(View.GONE);
			break;
		case PAGER_AUX:
			auxSelect = true;
			auxLine.setVisibility(View.VISIBLE);
			fmLine.setVisibility(View.GONE);
			break;
		}
		fmTv.setSelected(fmSelect);
		auxTv.setSelected(auxSelect);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fm_layout:
			select(PAGER_FM);
			break;
		case R.id.aux_layout:
			select(PAGER_AUX);
			break;
		}

	}

	private void select(int page) {
		mViewPager.setCurrentItem(page);
		setTitleTabSelect(page);
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context, MusicHelpActivity.class));
	}
}
