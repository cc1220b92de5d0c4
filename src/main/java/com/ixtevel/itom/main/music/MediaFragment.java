/*
 * Hosts two pages in a ViewPager under a title bar: a MusicFragment for local music and a
 * MusicRecomFragment for recommendations. The tab labels and underlines follow the current page
 * whether it changed by a tap or a swipe. The title is formatted from the "mifi_fm" value in the
 * "iton_mifi" preferences, and sp is first assigned in onCreateView, so title and FM-setting calls
 * need that to have run. launchSettingFm opens the FM setting screen once, guarded by a stored
 * flag, and onActivityResult refreshes the activity title from the value just saved. The root view
 * is cached and detached in onDestroyView so it can be reused.
 */
package com.ixtevel.itom.main.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.itom.BackPressHandler;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.TitleBarFragment;
import com.ixtevel.itom.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends TitleBarFragment implements View.OnClickListener,
		BackPressHandler {

	private Activity mContext;
	private MusicFragment musicFragment;
	private MusicRecomFragment recomFragment;
	/**
	 * Filled in onCreate in pager order: index 0 holds local music and index 1 holds
	 * recommendations. PAGER_LOCAL and PAGER_RECOMMEND must match this order.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private View root;
	private RelativeLayout localLayout;
	private RelativeLayout recommendLayout;
	private TextView localTv;
	private View localLine;
	private TextView recommendTv;
	private View recommendLine;
	private ViewPager mViewPager;
	public static final int PAGER_LOCAL = 0;
	public static final int PAGER_RECOMMEND = 1;
	private SharedPreferences sp;
	private String mifi_fm;
	private String title;
	public static final int REQUEST_CODE_SETFM = 3;
	private boolean first_mifi_fm;

	@Override
	public CharSequence getPageTitle(Context context) {
		// When nothing is stored, this falls back to empty text, unlike the "0" fallback used in
		// onCreateView and onActivityResult.
		mifi_fm = sp.getString("mifi_fm", "");
		title = String.format(getResources().getString(R.string.my_fm), mifi_fm);
		return title;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void configRightButton(ImageView imgButton) {
		imgButton.setImageBitmap(null);
	}

	@Override
	public boolean onRightButtonClick() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		musicFragment = new MusicFragment();
		recomFragment = new MusicRecomFragment();
		fragments.add(musicFragment);
		fragments.add(recomFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Registers this fragment with a hosting MainActivity at slot 1 each time the view is
		// created.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setFragment(1, this);
		}
		// getPageTitle, launchSettingFm and onActivityResult all read sp, so they need this
		// assignment to have happened first.
		sp = mContext.getSharedPreferences("iton_mifi", Context.MODE_PRIVATE);
		mifi_fm = sp.getString("mifi_fm", "0");

		// Only the first creation inflates and wires the views. Later calls return the same root,
		// which onDestroyView detached from its previous container.
		if (root == null) {

			root = inflater.inflate(R.layout.fragment_media, container, false);
			localTv = (TextView) root.findViewById(R.id.local_tv);
			localLine = root.findViewById(R.id.local_line);
			localLayout = (RelativeLayout) root.findViewById(R.id.local_layout);
			recommendTv = (TextView) root.findViewById(R.id.recommend_tv);
			recommendLine = root.findViewById(R.id.recommend_line);
			recommendLayout = (RelativeLayout) root
					.findViewById(R.id.recommend_layout);
			mViewPager = (ViewPager) root.findViewById(R.id.media_viewpager);
			localLayout.setOnClickListener(this);
			recommendLayout.setOnClickListener(this);
			// Uses the child fragment manager because the pages are nested inside this fragment.
			mViewPager.setAdapter(new MediaPagerAdapter(getChildFragmentManager(),
					fragments));
			// A swipe updates the tab highlight here. A tap goes through select, which moves the
			// pager and sets the highlight itself.
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					setTitleTabSelect(position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			select(PAGER_LOCAL);
		}

		return root;
	}

	public void launchSettingFm() {
		// The flag defaults to true, so the first call made while bound and communicating opens
		// the screen. The flag is cleared before launching, so later calls do nothing even if the
		// setting screen is cancelled.
		first_mifi_fm = sp.getBoolean("first_mifi_fm", true);
		if (first_mifi_fm && AppPreferences.isMifiBound(mContext)
				&& AppPreferences.isMifiCommunSuccess(mContext)) {
			sp.edit().putBoolean("first_mifi_fm", false).commit();
			SettingFMActivity.launchForResult(this, REQUEST_CODE_SETFM);
			// Applies the fade-in and slide-down animations to the transition just started.
			mContext.overridePendingTransition(R.anim.fade_in,
					R.anim.slide_down_out);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The title changes only for RESULT_OK combined with REQUEST_CODE_SETFM. Any other result
		// or request code leaves it as it is.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_SETFM:
				mifi_fm = sp.getString("mifi_fm", "0");
				title = String.format(getResources().getString(R.string.my_fm),
						mifi_fm);
				mContext.setTitle(title);
				break;
			}
			break;
		}
	}

	private void setTitleTabSelect(int page) {
		// Both flags start false. A page index other than the two constants leaves both labels
		// unselected and both underlines untouched.
		boolean localSelect = false, recommendSelect = false;
		switch (page) {
		case PAGER_LOCAL:
			localSelect = true;
			localLine.setVisibility(View.VISIBLE);
			recommendLine.setVisibility(View.GONE);
			break;
		case PAGER_RECOMMEND:
			recommendSelect = true;
			recommendLine.setVisibility(View.VISIBLE);
			localLine.setVisibility(View.GONE);
			break;
		}
		localTv.setSelected(localSelect);
		recommendTv.setSelected(recommendSelect);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_layout:
			select(PAGER_LOCAL);
			break;
		case R.id.recommend_layout:
			select(PAGER_RECOMMEND);
			break;
		}
	}

	private void select(int index) {
		mViewPager.setCurrentItem(index);
		setTitleTabSelect(index);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// root outlives its view hierarchy, so it is removed from its old parent here. An Android
		// view can have only one parent, and adding it to a new container would otherwise throw.
		ViewGroup parent = (ViewGroup) root.getParent();
		if (parent != null) {
			parent.removeView(root);
		}
	}

	@Override
	public void configLeftButton(TextView textView) {
		textView.setText(null);
	}

	@Override
	public boolean onLeftButtonClick() {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
