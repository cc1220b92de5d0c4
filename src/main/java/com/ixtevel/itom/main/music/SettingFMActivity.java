/*
 * Screen that asks the web app at Constants.MIFI_WEBAPP_URL to search for an FM frequency, then
 * sends a chosen frequency back to it. onCreate reads sys_ver and calls initView, which builds the
 * views and starts task on mHandler; searchFM then requests serchFM.asp. Both search callbacks set
 * isSearchFinish, which task checks on each tick to stop cycling and show the first found value.
 * The user may accept that value or press the manual button to type one. setFM validates the text,
 * calls setFM.asp, and on code 1 saves the text to "mifi_fm" and finishes with RESULT_OK.
 */
package com.ixtevel.itom.main.music;

import app.http.HttpException;
import com.ixtevel.util.Constants;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.activity.AsyncWorkTask;
import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.entity.ItonRespone;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.UserBehavior;
import com.ixtevel.itom.widget.FrameAnimator;
import com.ixtevel.util.StringValidator;

import java.util.Map;
import java.util.TreeMap;

public class SettingFMActivity extends TitleFragmentActivity implements View.OnClickListener{
	
	
	private EditText frequencyEt;
	private ImageView frequencyIv,manualSettingIv;
	private FrameAnimator sceneAnimation;
	private LinearLayout settingLayout;
	private ImageView determineIv;
	private TextView frequencyPro;
	private ProgressDialog dialog;
	private InputMethodManager imm;
	/**
	 * Set to true only by the manual setting button; it gates showing the keyboard and picks
	 * manualSetFm over autoSetFm when the frequency is saved.
	 */
	private boolean isEditable = false;
	/**
	 * Written by both search callbacks and read by task, which keeps rescheduling itself every 150
	 * ms until it turns true.
	 */
	private boolean isSearchFinish = false;
	/**
	 * Filled from the comma-separated result of a successful search; stays null if the search
	 * fails.
	 */
	private String[] foundFrequencies; 
	protected static final int DECIMAL_DIGITS = 1;
	/**
	 * Value shown while scanning; task raises it by scanStep tenths on each tick.
	 */
	private float scanFrequency = 87.5f;
	/**
	 * scanStep grows by one before each tick's use, so the jumps widen: from 87.5 the first tick
	 * adds 0.2 to reach 87.7, and the next adds 0.3 to reach 88.0.
	 */
	private int scanStep = 1;
	private SharedPreferences mifiSp;
	private String sys_ver;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_fm_layout);
		setTitle(R.string.pinlv_setting_fm);
		mifiSp = getSharedPreferences("iton_mifi", Context.MODE_PRIVATE);
		// When the preference is missing, sys_ver is empty, and both search callbacks and task
		// treat that the same as the listed version values.
		sys_ver = mifiSp.getString("mifi_sys_ver", "");
		getLeftbutton().setImageResource(R.drawable.nav_back);
		// initView must run before searchFM, since it creates mHandler and frequencyPro, which the
		// search callbacks and task use.
		initView();
		searchFM();
	}
 
	private void initView() {
		frequencyEt = (EditText) findViewById(R.id.frequency_et);
		frequencyIv = (ImageView) findViewById(R.id.frequency_iv);
		// Frames run forward from fm_anim to fm_anim28 and then back down to fm_anim1, so the
		// sequence mirrors itself.
		int array[] = { R.drawable.fm_anim, R.drawable.fm_anim0, R.drawable.fm_anim1,R.drawable.fm_anim2,R.drawable.fm_anim3,R.drawable.fm_anim4,R.drawable.fm_anim5,
				R.drawable.fm_anim6,R.drawable.fm_anim7,R.drawable.fm_anim8,R.drawable.fm_anim9,R.drawable.fm_anim10,R.drawable.fm_anim11,R.drawable.fm_anim12,
				R.drawable.fm_anim13,R.drawable.fm_anim14,R.drawable.fm_anim15,R.drawable.fm_anim16,R.drawable.fm_anim17,R.drawable.fm_anim18,R.drawable.fm_anim19,
				R.drawable.fm_anim20,R.drawable.fm_anim21,R.drawable.fm_anim22,R.drawable.fm_anim23,R.drawable.fm_anim24,R.drawable.fm_anim25,R.drawable.fm_anim26,
				R.drawable.fm_anim27,R.drawable.fm_anim28,R.drawable.fm_anim27,R.drawable.fm_anim26,R.drawable.fm_anim25,R.drawable.fm_anim24,R.drawable.fm_anim23,
				R.drawable.fm_anim22,R.drawable.fm_anim21,R.drawable.fm_anim20,R.drawable.fm_anim19,R.drawable.fm_anim18,R.drawable.fm_anim17,R.drawable.fm_anim16,
				R.drawable.fm_anim15,R.drawable.fm_anim14,R.drawable.fm_anim13,R.drawable.fm_anim12,R.drawable.fm_anim11,R.drawable.fm_anim10,R.drawable.fm_anim9,
				R.drawable.fm_anim8,R.drawable.fm_anim7,R.drawable.fm_anim6,R.drawable.fm_anim5,R.drawable.fm_anim4,R.drawable.fm_anim3,R.drawable.fm_anim2,
				R.drawable.fm_anim1};
		sceneAnimation = new FrameAnimator(frequencyIv, array, 80);
		settingLayout = (LinearLayout) findViewById(R.id.setting);
		manualSettingIv = (ImageView) findViewById(R.id.manual_setting_iv);
		determineIv = (ImageView) findViewById(R.id.determine_iv);
		frequencyPro = (TextView) findViewById(R.id.frequency_pro);
		frequencyPro.setText(R.string.pinlv_seach_prompt);
		// Limits how many digits may be typed after the decimal point
		InputFilter lengthfilter = new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
					int dend) {
				// Deletions arrive as an empty source and are always accepted.
				if ("".equals(source.toString())) {
					return null;
				}
				// The text as it would be with dest[dstart, dend) replaced by the source.
				String dvalue = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
						+ dest.subSequence(dend, dest.length());
				// split drops trailing empty strings, so "89." gives only ["89"], and a lone point
				// is accepted.
				String[] splitArray = dvalue.split("\\.");
				if (splitArray.length > 1) {
					String dotValue = splitArray[1];
					// Counts the digits after the point in that text. With DECIMAL_DIGITS 1 and
					// dest "89.5", a "3" typed at the end gives "89.53" and diff 2 - 1 = 1, so the
					// "3" is cut to an empty sequence and rejected.
					int diff = dotValue.length() - DECIMAL_DIGITS;
					if (diff > 0) {
						// For a paste only the excess is cut: pasting "5.678" into an empty field
						// gives diff 2 and keeps "5.6". Math.max stops end from falling below
						// start.
						return source.subSequence(start, Math.max(start, end - diff));
					}
				}
				return null;
			}
		};
		frequencyEt.setOnClickListener(this);
		frequencyEt.setFilters(new InputFilter[] { lengthfilter });
		frequencyEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false still lets the editor's default handling run.
				if(actionId==EditorInfo.IME_ACTION_DONE){
					hideSoftInput();
				}
				return false;
			}
		});
		manualSettingIv.setOnClickListener(this);
		determineIv.setOnClickListener(this);
		// Hidden until a search callback shows it, so nothing can be submitted before the search
		// ends.
		settingLayout.setVisibility(View.INVISIBLE);
		
		// Created on the main thread during onCreate, so task and its delayed reruns run on that
		// thread too.
		mHandler = new Handler();
		
		mHandler.post(task);
		
		
	}
	private void setFM() {
		// Checks run in order: empty text, then a non-decimal string, then the inclusive 87.5 to
		// 108 range. Each failure shows its own toast and sends nothing.
		if (TextUtils.isEmpty(frequencyEt.getText())) {
			Toast.makeText(this, R.string.setting_fm_no, Toast.LENGTH_SHORT).show();
			return;
		} else {
			String fm = frequencyEt.getText().toString();
			if (!StringValidator.isDecimal(fm)) {
				Toast.makeText(this, R.string.fm_error, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Float fm = Float.valueOf(frequencyEt.getText().toString());
		if (fm < 87.5 || fm > 108) {
			Toast.makeText(this, R.string.beyond_setting_fm, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is built once and reused on later attempts; dismissDialog closes it in both
		// callbacks.
		if(dialog==null){
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(R.string.setting_fm_doing));
		}
		dialog.show();
		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		builder.setCustomModule(Constants.MIFI_WEBAPP_URL + "/setFM.asp");
		Map<String, String> params = new TreeMap<String, String>();
		// The field's text is sent exactly as typed rather than the parsed Float, and the same
		// text is saved on success.
		params.put("frequency", frequencyEt.getText().toString());
		builder.addQueryParameters(params);
		builder.setResponseType(new TypeReference<ItonRespone<String>>() {
		}.getType());
		builder.setResponseListener(new ResponseListener<ItonRespone<String>>() {

			@Override
			public void onErrorResponse(HttpException e) {
				dismissDialog();
				Toast.makeText(SettingFMActivity.this, getResources().getString(R.string.setting_fm_fail), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse(ItonRespone<String> result) {
				dismissDialog();
				// A code other than 1 only closes the dialog, leaving the screen open for another
				// try.
				if (result.getCode() == 1) {
					if (isEditable) {
						new AsyncWorkTask(SettingFMActivity.this, new BehaviorRecord(UserBehavior.manualSetFm, System
								.currentTimeMillis())).execute();
					} else {
						new AsyncWorkTask(SettingFMActivity.this, new BehaviorRecord(UserBehavior.autoSetFm, System
								.currentTimeMillis())).execute();
					}
					mifiSp.edit().putString("mifi_fm", frequencyEt.getText().toString()).commit();
					// The result reaches a caller only when the screen was started through
					// launchForResult.
					setResult(RESULT_OK);
					Toast.makeText(SettingFMActivity.this, getResources().getString(R.string.setting_fm_success), Toast.LENGTH_LONG).show();
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.slide_out_from_top);
				}
			}
		});
		builder.build().get();
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frequency_et:
			// Before the manual button is pressed, taps on the field do not open the keyboard.
			if(isEditable){
				showInput();
			}
			break;
		case R.id.manual_setting_iv:
			frequencyEt.setEnabled(true);
			frequencyEt.setBackgroundResource(R.color.fm_edit_bg);
			// Puts the cursor after the current text, such as the scanned or found value, so it
			// can be edited from the end.
			frequencyEt.setSelection(frequencyEt.getText().length());
			isEditable = true;
			break;
		case R.id.determine_iv:
			setFM();
			break;
		default:
			break;
		}

	}
    private void searchFM(){
    	
    	AsyncRequest.Builder builder = new AsyncRequest.Builder();
		builder.setCustomModule(Constants.MIFI_WEBAPP_URL + "/serchFM.asp");
		builder.setResponseType(new TypeReference<ItonRespone<String>>() {
		}.getType());
		builder.setResponseListener(new ResponseListener<ItonRespone<String>>() {
			@Override
			public void onErrorResponse(HttpException e) {
				isSearchFinish = true;
				// An empty sys_ver or one of the listed values gets seach_prompt instead of the
				// failure prompt. Task applies the same test for its 89.5 fallback.
				if(TextUtils.isEmpty(sys_ver)||"MT7620A_linux-2.6.36.x".equals(sys_ver) || sys_ver.contains("QN8027")){
					frequencyPro.setText(R.string.seach_prompt);
				}else{
					frequencyPro.setText(R.string.pinlv_seach_prompt_fail);
				}		
				settingLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onResponse(ItonRespone<String> result) {
				Log.i("result", "result:"+result.toString());
				isSearchFinish = true;
				// Any other code is shown as a failed search.
				if (result.getCode() == 1) {
					sceneAnimation.stop();
					String frequency = result.getResult();
					// split always yields at least one element, so foundFrequencies[0] exists even
					// without a comma.
					foundFrequencies = frequency.split(",");
					frequencyPro
							.setText(String.format(getResources().getString(R.string.pinlv_set_prompt),foundFrequencies[0]));
					settingLayout.setVisibility(View.VISIBLE);
				} else {
					// Reuses the failure path; that method never reads its exception argument, so
					// passing null is harmless.
					onErrorResponse(null);
				}
				
				
			}
		});
		builder.build().get();
    }
    // Cycles the displayed frequency while the search is running, then shows the result
    Runnable task = new Runnable() {
		
		@Override
		public void run() {
			scanStep++;
			// Once scanFrequency reaches 108, the next tick restarts at 87.5 with step 1.
			if (scanFrequency < 108) {
				scanFrequency = scanFrequency + scanStep * 0.1f;
			}else{
				scanFrequency = 87.5f;
				scanStep=1;
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					frequencyEt.setText(String.valueOf(scanFrequency));				
				}
			});
			
			// The tick that first sees the search finished still shows its scanned value; the
			// block posted below then replaces it.
			if(!isSearchFinish){
				mHandler.postDelayed(this, 150);
			}else{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						scanStep=1;
						// foundFrequencies is only set by a successful search. Without it, "89.5" is
						// shown only for the listed sys_ver values; otherwise the last scanned value
						// stays.
						if (foundFrequencies != null && foundFrequencies.length > 0) {
							frequencyEt.setText(foundFrequencies[0]);
						} else if (TextUtils.isEmpty(sys_ver)
								|| "MT7620A_linux-2.6.36.x".equals(sys_ver)
								|| sys_ver.contains("QN8027")) {
							frequencyEt.setText("89.5");
						}
						sceneAnimation.stop();
						
						
					}
				});
				
			}
		}
	};

	/**
	 * Plain start, so no result is returned to the caller.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, SettingFMActivity.class));
	}

	/**
	 * Used when the caller needs to know the frequency was set, since setFM sets RESULT_OK only on
	 * success.
	 */
	public static void launchForResult(Fragment fragment, int requestCode) {
		fragment.startActivityForResult(new Intent(fragment.getActivity(), SettingFMActivity.class), requestCode);
	}

	@Override
	public void onLeftButtonClick() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_from_top);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that it finishes with the same transition as the left button
		// and a successful save.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.slide_out_from_top);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void dismissDialog() {
		// dialog stays null until setFM first runs, so the null check covers calls made before
		// that.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	private void showInput(){
		// The service is looked up again on each call; this runs only once manual mode is on.
		imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(frequencyEt, 0);
	}
}
