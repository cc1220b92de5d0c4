/*
 * Lets the user switch the app between Chinese and English, and closes the screen on a right
 * swipe. Tapping row 0 or 1 stores "ch" or "en" under "languageselect" and sets the resources'
 * locale and the default Locale. It then relaunches MainActivity and this screen so their text
 * reloads in the new language. Touches on the root layout feed a VelocityTracker, which onTouch
 * uses to detect the swipe.
 */
package com.ixtevel.itom.main.set;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.car.wifi.R;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.util.Constants;

import java.util.Locale;

public class LanguageSelectActivity extends TitleFragmentActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener {

	private String currentLanguage;
	private String[] languageNames;
	private ListView listView;
	private LanguageAdapter adapter;
	private LinearLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_select);
		loadCurrentLanguage();
		setupViews();
	}

	/**
	 * An empty stored value falls back to Constants.language.
	 */
	private void loadCurrentLanguage() {
		currentLanguage = AppPreferences.getLanguage(this);
		if (currentLanguage.equals("")) {
			currentLanguage = Constants.language;
		}
	}

	private void setupViews() {
		setTitle(R.string.languageselect);
		getLeftbutton().setImageResource(R.drawable.nav_back);
		languageNames = getResources()
				.getStringArray(R.array.languageselect);
		adapter = new LanguageAdapter(this);
		adapter.addLanguages(languageNames);
		// 英文时默认选中英文，否则选中中文；
		if ("en".equals(Constants.language)) {
			// Row order must match selectLanguage, where index 0 is Chinese and 1 is English, so
			// the array needs at least two entries.
			adapter.setSelectedLanguage(languageNames[1]);
		} else {
			adapter.setSelectedLanguage(languageNames[0]);
		}
		listView = (ListView) findViewById(R.id.select_language_listView);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);

		rootLayout = (LinearLayout) findViewById(R.id.language_layout);
		rootLayout.setOnTouchListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectLanguage(position);
	}

	@Override
	public void onLeftButtonClick() {
		super.onBackPressed();
	}

	public void selectLanguage(int position) {
		// Rows other than 0 and 1 change nothing. The choice is committed before applyLocale, so
		// it is stored before the screens are relaunched.
		if (position == 0) {
			getSharedPreferences("languageselect", MODE_PRIVATE).edit()
					.putString("languageselect", "ch").commit();
			applyLocale(Locale.CHINESE);
			Constants.language = "ch";
		} else if (position == 1) {
			getSharedPreferences("languageselect", MODE_PRIVATE).edit()
					.putString("languageselect", "en").commit();
			applyLocale(Locale.ENGLISH);
			Constants.language = "en";
		}
	}

	/**
	 * Changes this app's Resources locale, then starts MainActivity with CLEAR_TOP and a new copy
	 * of this screen, and finishes the current one. Both screens are rebuilt with strings in the
	 * new locale, and the new copy sits on top of MainActivity.
	 */
	public void applyLocale(Locale locale) {
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, dm);
		Locale.setDefault(locale);
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("UpdateLanguate", "UpdateLanguate");
		startActivity(i);
		startActivity(new Intent().setClass(this, LanguageSelectActivity.class));
		finish();
	}

	private float downX;
	private float currentX;
	/**
	 * Both thresholds are in raw pixels. Distance is measured in screen pixels, and speed in
	 * pixels per second because computeSwipeVelocity uses a 1,000 ms unit.
	 */
	private static final int MIN_SWIPE_DISTANCE = 150;
	private static final int MIN_SWIPE_VELOCITY = 200;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		trackMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getRawX();
			// Example: a press at x 100 moved to x 300 gives dx 200; at a speed of 850 px/s both
			// limits are passed and the screen closes. Leftward moves give a negative dx and never
			// close it.
			int dx = (int) (currentX - downX);
			int swipeVelocity = computeSwipeVelocity();
			if (dx > MIN_SWIPE_DISTANCE && swipeVelocity > MIN_SWIPE_VELOCITY) {
				// dismiss
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
			break;
		case MotionEvent.ACTION_UP:
			releaseVelocityTracker();
			break;
		}

		// Returning true consumes every event, which keeps MOVE and UP coming to the root layout
		// after DOWN.
		return true;
	}

	private VelocityTracker velocityTracker;

	private void trackMovement(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void releaseVelocityTracker() {
		// Recycled on UP, so the next gesture obtains a new tracker in trackMovement.
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private int computeSwipeVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		int swipeVelocity = (int) velocityTracker.getXVelocity();

		return Math.abs(swipeVelocity);
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, LanguageSelectActivity.class));
	}

}
