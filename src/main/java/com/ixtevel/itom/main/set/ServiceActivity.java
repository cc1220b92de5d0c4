/*
 * Shows the contact page in a WebView and closes the screen on a quick rightward swipe. onCreate
 * loads a Chinese or English page chosen by Constants.language and shows a loading dialog. The
 * inner WebViewClient dismisses that dialog when the page finishes or fails; on failure it also
 * swaps the WebView for the disconnect view. Every touch on the service layout goes through
 * onTouch, which records the gesture in one shared VelocityTracker.
 */
package com.ixtevel.itom.main.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.car.wifi.R;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.volleyrequest.BusinessConstants;
import com.ixtevel.util.Constants;

/**
 * 
 * @Description 联系客服
 */
public class ServiceActivity extends TitleFragmentActivity implements
		OnTouchListener {

	private WebView webView;
	private LinearLayout serviceLayout;
	private String currentUrl;
	/**
	 * Both paths are relative and become full URLs through BusinessConstants.buildUrl in onCreate.
	 */
	private String chineseHtmlPath = "/html/contact_android_0.html";
	private String englishHtmlPath = "/html/contact_android_en.html";
	private float downX;
	private float moveX;
	/**
	 * Raw screen pixels the finger must travel rightward from ACTION_DOWN before a swipe can close
	 * the screen.
	 */
	private static final int MIN_SWIPE_DISTANCE = 150;
	/**
	 * Pixels per second, because computeVelocityX asks the tracker for a 1000 ms unit.
	 */
	private static final int MIN_SWIPE_VELOCITY = 200;
	private VelocityTracker velocityTracker = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_layout);
		setTitle(R.string.contact_server);
		getLeftbutton().setImageResource(R.drawable.nav_back);
		webView = (WebView) findViewById(R.id.service_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ServiceWebViewClient());
		// 根据语言环境加载不同的界面
		if ("ch".equals(Constants.language)) {
			currentUrl = BusinessConstants.buildUrl(chineseHtmlPath);
		} else {
			currentUrl = BusinessConstants.buildUrl(englishHtmlPath);
		}
		webView.loadUrl(currentUrl);
		serviceLayout = (LinearLayout) findViewById(R.id.service_layout);
		serviceLayout.setOnTouchListener(this);
		// Shown after loadUrl is issued; onPageFinished or onReceivedError must dismiss it.
		showLoadingDialog();
	}

	@Override
	public void onLeftButtonClick() {
		super.onBackPressed();
	}

	private class ServiceWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
			// The failed page is hidden, not removed, and the disconnect_rl view is shown in its
			// place.
			view.setVisibility(View.INVISIBLE);
			findViewById(R.id.disconnect_rl).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each event, ACTION_DOWN included, is added before the switch, so the velocity computed
		// on ACTION_MOVE already counts the current position.
		trackVelocity(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getRawX();
		}
			break;

		case MotionEvent.ACTION_UP:
			// The tracker is recycled on lift. The next event obtains a fresh one, so each
			// gesture's velocity starts clean.
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_MOVE: {
			moveX = event.getRawX();
			// Positive only for rightward motion. For example, down at 100 and move at 300 gives
			// 200, which passes the 150 threshold; a leftward drag is negative and never closes.
			int distance = (int) (moveX - downX);
			// The speed is absolute, so only the distance check decides direction.
			int velocity = computeVelocityX();
			if (distance > MIN_SWIPE_DISTANCE
					&& velocity > MIN_SWIPE_VELOCITY) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		}
			break;
		default:
			break;
		}
		// Consuming every event keeps the ACTION_MOVE and ACTION_UP events for this gesture coming
		// to this listener.
		return true;
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void releaseVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private int computeVelocityX() {
		velocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int) velocityTracker.getXVelocity());
	}
}
