/*
 * Shows the FAQ page in a WebView and closes on a right swipe. The page path is picked from
 * Constants.language and passed to BusinessConstants.buildUrl. A loading dialog stays up until the
 * page finishes or fails; a failure hides the WebView and shows the disconnect layout. Touches on
 * the root layout feed a VelocityTracker, and a rightward move over 150 px at more than 200 px/s
 * finishes the screen with a slide animation.
 */
package com.ixtevel.itom.main.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.car.wifi.R;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.volleyrequest.BusinessConstants;
import com.ixtevel.util.Constants;

public class QuestionActivity extends TitleFragmentActivity implements
		View.OnTouchListener {

	private String chineseFaqPath = "/html/FAQ_0.html";
	private String englishFaqPath = "/html/FAQ_en.html";
	private String currentUrl;
	private WebView webView;
	private LinearLayout rootLayout;

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_layout);
		setTitle(R.string.hot_question);
		getLeftbutton().setImageResource(R.drawable.nav_back);
		webView = (WebView) findViewById(R.id.question_wv);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new QuestionWebClient());
		// Only "ch" selects the Chinese page; any other value loads the English page.
		if ("ch".equals(Constants.language)) {
			currentUrl = BusinessConstants.buildUrl(chineseFaqPath);
		} else {
			currentUrl = BusinessConstants.buildUrl(englishFaqPath);
		}

		webView.loadUrl(currentUrl);

		rootLayout = (LinearLayout) findViewById(R.id.question_layout);
		rootLayout.setOnTouchListener(this);

		// loadUrl only starts loading and WebView callbacks run later on the main thread, so this
		// dialog is up before QuestionWebClient dismisses it.
		showLoadingDialog();
	}

	@Override
	public void onLeftButtonClick() {
		super.onBackPressed();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private class QuestionWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links load inside this same WebView, so navigation stays within the screen.
			webView.loadUrl(url);
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissLoadingDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismissLoadingDialog();
			// Once an error hides the WebView, nothing on this screen reloads the page.
			view.setVisibility(View.INVISIBLE);
			findViewById(R.id.disconnect_rl).setVisibility(View.VISIBLE);
		}
	}

	private float downX;
	private float currentX;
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
			int dx = (int) (currentX - downX);
			int swipeVelocity = computeSwipeVelocity();
			// dx must be positive and above 150 px. The speed is taken as an absolute value, so it
			// only needs to exceed 200 px/s in either direction.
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

		// All events are consumed so the root layout keeps getting MOVE and UP after DOWN.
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
		// Released on UP; the next DOWN obtains a new tracker.
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private int computeSwipeVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		int swipeVelocity = (int) velocityTracker.getXVelocity();

		return Math.abs(swipeVelocity);
	}

}
