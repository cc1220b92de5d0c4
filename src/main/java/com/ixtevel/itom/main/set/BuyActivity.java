/*
 * Loads a server-built purchase page into a JavaScript-enabled WebView and keeps a loading dialog
 * up until the page finishes or fails. Its client hands tel: links to the system as ACTION_VIEW
 * intents. On a load error it hides the WebView and shows the disconnect layout instead.
 */
package com.ixtevel.itom.main.set;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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
 * Shows the purchase page in a WebView, in Chinese or English according to Constants.language.
 * A fast rightward swipe on the root layout closes it.
 */
public class BuyActivity extends TitleFragmentActivity implements View.OnTouchListener {
	private WebView webView; 
	private String url;
	private LinearLayout rootLayout;
	private float downX, moveX;
	private static final int SWIPE_VELOCITY_THRESHOLD = 200;
	private static final int SWIPE_DISTANCE_THRESHOLD = 150;
	private VelocityTracker velocityTracker;
	/**
	 * Relative paths that BusinessConstants.buildUrl turns into the full address.
	 */
	private String chineseUrl = "/html/purchase_0.html";
	private String englishUrl = "/html/purchase_en.html";
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_layout);
		setTitle(R.string.how_buy);
		getLeftbutton().setImageResource(R.drawable.nav_back);
		
		webView = (WebView)findViewById(R.id.buy_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PurchaseWebViewClient());

		// Only "ch" selects the Chinese page; any other value, including null, gets English.
		if ("ch".equals(Constants.language)) {
			url = BusinessConstants.buildUrl(chineseUrl);
		}
		else{
			url = BusinessConstants.buildUrl(englishUrl);
		}
		webView.loadUrl(url);
		
		rootLayout = (LinearLayout)findViewById(R.id.buy_layout);
		rootLayout.setOnTouchListener(this);
		
		// Dismissed by the client's onPageFinished or onReceivedError, whichever comes first.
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
			// Rightward travel only. Example: down at 50 and move at 250 gives 200, which passes
			// the 150 threshold.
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
		// Consumes every touch on the root layout so the move and up events of the same gesture
		// keep arriving.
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
		// Recycles the pooled tracker; the next down event obtains a new one through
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
	
	private class PurchaseWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links go to the system through an ACTION_VIEW intent, and a failure to start it
			// is only printed. Returning true marks the link handled, so the WebView never tries
			// to load it.
			if(url.startsWith("tel:")){
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}catch (Exception e){
					e.printStackTrace();
				}
				return true;
			}else{
				// Any other link is loaded in this same WebView.
				view.loadUrl(url);
			}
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
			// Swaps the WebView's error page for the app's own disconnect_rl view.
			view.setVisibility(View.INVISIBLE);
			findViewById(R.id.disconnect_rl).setVisibility(View.VISIBLE);
		}
	}
}
