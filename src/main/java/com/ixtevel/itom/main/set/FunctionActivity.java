/*
 * Builds the function description page address from a relative path and loads it in a
 * JavaScript-enabled WebView, keeping a loading dialog up until the client reports the page
 * finished or failed. Clicked links stay inside the same WebView. A load error hides the WebView
 * and shows the disconnect layout. The class also holds swipe-tracking methods that close the
 * screen on a fast rightward move.
 */
package com.ixtevel.itom.main.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.car.wifi.R;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.volleyrequest.BusinessConstants;
import com.ixtevel.util.Constants;

/**
 * Shows the function description page in a WebView, in Chinese or English according to
 * Constants.language.
 */
public class FunctionActivity extends TitleFragmentActivity implements View.OnTouchListener {
	private WebView webView; 
	private String url;
	private LinearLayout rootLayout;
    private String firmVersion, ubootVersion;
	private float downX, moveX;
	private static final int SWIPE_VELOCITY_THRESHOLD = 200;
	private static final int SWIPE_DISTANCE_THRESHOLD = 150;
	private VelocityTracker velocityTracker;
	/**
	 * Relative paths that BusinessConstants.buildUrl completes into the full address.
	 */
	private String chineseUrl = "/html/function_0.html";
	private String englishUrl = "/html/function_en.html";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_layout);
		setTitle(R.string.function_desc);
		getLeftbutton().setImageResource(R.drawable.nav_back);
		
		webView = (WebView)findViewById(R.id.function_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new FunctionWebViewClient());
		
		// Only the exact value "ch" selects Chinese; null or any other value gets the English
		// page.
		if ("ch".equals(Constants.language)) {
			url = BusinessConstants.buildUrl(chineseUrl);
		}
		else{
			url = BusinessConstants.buildUrl(englishUrl);
		}

		webView.loadUrl(url);
				
		// Dismissed by onPageFinished or onReceivedError in FunctionWebViewClient.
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
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		trackVelocity(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = event.getRawX();
			// Positive only when moving right. Example: down at 40 and move at 240 gives 200 >
			// 150, so with speed over 200 px/s the screen finishes.
			int distanceX = (int) (moveX - downX);
			int velocity = getSwipeVelocity();
			if (distanceX > SWIPE_DISTANCE_THRESHOLD && velocity > SWIPE_VELOCITY_THRESHOLD) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}

			break;
		case MotionEvent.ACTION_UP:
			releaseVelocityTracker();
			break;
		}
		// Consumes each event so the rest of the gesture reaches this listener.
		return true;
	}
	
	/**
	 * 
	 * Track the velocity of move action
	 * 
	 * @param event
	 */
	private void trackVelocity(MotionEvent event) {
		if (null == velocityTracker) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * 
	 * Release the velocity tracker for switch page
	 * 
	 */
	private void releaseVelocityTracker() {
		// Returns the tracker to the system pool; the next gesture obtains a new one in
		// trackVelocity.
		velocityTracker.recycle();
		velocityTracker = null;
	}

	/**
	 * 
	 * Get the velocity of move action in x aixs
	 * 
	 * @return The velocity of move action
	 */
	private int getSwipeVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int) velocityTracker.getXVelocity());
	}
	
	private class FunctionWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every clicked link is loaded in this WebView instead of leaving the app.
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
			// Hides the WebView and reveals disconnect_rl so the app's own offline view replaces
			// the error page.
			view.setVisibility(View.INVISIBLE);
			findViewById(R.id.disconnect_rl).setVisibility(View.VISIBLE);
			
		}
	}
}
