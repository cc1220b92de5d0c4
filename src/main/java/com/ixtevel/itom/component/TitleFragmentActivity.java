/*
 * Replaces the base left button with an image button whose click calls onLeftButtonClick, which
 * closes the screen unless a subclass overrides it. Dimming and loading feedback go to the base
 * class and to a single ProgressDialog.
 */
package com.ixtevel.itom.component;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.car.wifi.R;

/**
 * Title-bar screen on the shell of MainTitleFragmentActivity: an image left button that calls
 * onLeftButtonClick, the content dimmed under popups, and a loading dialog.
 */
public class TitleFragmentActivity extends MainTitleFragmentActivity {

	private ImageView leftbutton;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base button is hidden so that only the image button shows and takes clicks.
		getLeftButton().setVisibility(View.GONE);
		leftbutton = (ImageView) findViewById(R.id.left_image);
		leftbutton.setVisibility(View.VISIBLE);
		leftbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftButtonClick();
			}
		});
	}

	public ImageView getLeftbutton() {
		return leftbutton;
	}

	public void onLeftButtonClick() {
		finish();
	}

	public void lightOff() {
		dimContent();
	}

	public void lightOn() {
		brightenContent();
	}

	public void showLoadingDialog() {
		// The dialog is created on first use and reused after that, so showing it again never
		// makes a second dialog.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.isloading));
		}
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		// Does nothing if the dialog was never created or is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
