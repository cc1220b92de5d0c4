/*
 * Shows the device's gujian update state, kept in the "gujian_sp" preferences, and runs the
 * download. On every resume, refreshState picks a layout from gujian_state. State 0 shows the
 * up-to-date view, 1 shows the current version, and 2 shows progress and starts polling. The
 * update button calls startUpdate, which sends download.asp with the chosen parts' URLs; a code 1
 * reply stores state 2 and queues queryProgress. queryProgress calls readfilesize.asp and posts
 * itself again through handler until the reply signals completion, when showSuccess opens a
 * countdown dialog, or until six failures in a row set the stored states back to 0.
 */
package com.ixtevel.itom.main.set;

import app.http.HttpException;
import com.ixtevel.util.Constants;
import app.http.ResponseListener;
import app.request.Cancelable;
import app.response.TypeReference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.entity.GujianItem;
import com.ixtevel.itom.entity.GujianProgressItem;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.volleyrequest.AsyncRequest;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GujianUpdateActivity extends TitleFragmentActivity implements View.OnClickListener {

	private ImageView statusImage;
	private TextView statusText;
	private TextView titleText;
	private TextView contentText;
	private Button updateButton;

	/**
	 * Read once in initViews. Later writes to the preferences do not change these fields: a chosen
	 * part is 1, or 2 when the screen is reopened during a download.
	 */
	private int firmState;
	private int ubootState;
	/**
	 * The GujianItem passed in the intent under EXTRA_GUJIAN_ITEM supplies the URLs, part sizes
	 * and new version text. startUpdate, showProgress and showSuccess read it without a null
	 * check, so the extra is required.
	 */
	private GujianItem item;
	/**
	 * Set when the start request succeeds; estimateRemainingTime measures elapsed time from it.
	 */
	private long startTime;

	private RelativeLayout infoLayout;
	private View dividerLine;

	public static final String EXTRA_GUJIAN_ITEM = "key_gujian_item";
	/**
	 * Set to true when polling starts, after the start request succeeds or on the first resume in
	 * state 2, and never cleared. A new instance resumed in state 2 starts with false, so
	 * refreshState restarts polling.
	 */
	private boolean updating = false;
	/**
	 * Counts consecutive failed polls, both network errors and code 0 replies. A code 1 reply
	 * resets it to 0, and reaching 6 stops polling and clears the stored states.
	 */
	private int retryCount = 0;
	/**
	 * Carries the delayed polls, and progressRequest is the poll in flight. Both are dropped when
	 * the screen is destroyed.
	 */
	private Handler handler = new Handler();
	private Cancelable progressRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gujian_update_layout);
		item = (GujianItem) getIntent().getSerializableExtra(EXTRA_GUJIAN_ITEM);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a screen brought back reads the stored state again instead of
		// keeping the last layout it showed.
		refreshState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if (progressRequest != null) {
			progressRequest.cancel();
		}
		// The success dialog's timer is stopped too, so it does not keep ticking after the screen
		// is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private void refreshState() {
		SharedPreferences sp = getSharedPreferences("gujian_sp", MODE_PRIVATE);
		// A missing key reads as 0, so the first launch shows the up-to-date view. Values other
		// than 0, 1 and 2 leave the layout as inflated.
		int state = sp.getInt("gujian_state", 0);
		switch (state) {
		case 0:// 最新版本；
			statusImage.setImageResource(R.drawable.shengji_wu);
			statusText.setText(R.string.already_newest);

			infoLayout.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);

			break;
		case 1:// 检测到更新文件；
			SharedPreferences spTemp = getSharedPreferences("iton_mifi",
					MODE_PRIVATE);
			// The version shown is the device's current one, read from the "iton_mifi"
			// preferences. If it is unset, only the version label and a space appear.
			String curFirm = spTemp.getString("mifi_fver", "");
			statusImage.setImageResource(R.drawable.shengji_you);
			statusText.setText(R.string.need_gujian_update);

			infoLayout.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
			titleText.setText(R.string.chemiao_gujian_update);
			contentText.setText(getString(R.string.version) + " " + curFirm);
			break;
		case 2:// 后台下载中...；
			// Progress starts at 0 bytes until the first poll answers.
			showProgress(0);
			// 未在轮询进度时才开始查询；
			if (!updating) {
				updating = true;
				queryProgress();
			}
			break;
		}
	}

	private void initViews() {
		SharedPreferences sp = getSharedPreferences("gujian_sp", MODE_PRIVATE);
		firmState = sp.getInt("firm_state", 0);
		ubootState = sp.getInt("uboot_state", 0);

		setTitle(R.string.gujian_update);
		getLeftbutton().setImageResource(R.drawable.nav_back);
		statusImage = (ImageView) findViewById(R.id.iv_logo);
		statusText = (TextView) findViewById(R.id.tv_logo_tip);

		titleText = (TextView) findViewById(R.id.tv_gujian_title);
		contentText = (TextView) findViewById(R.id.tv_gujian_content);
		updateButton = (Button) findViewById(R.id.btn_update);
		infoLayout = (RelativeLayout) findViewById(R.id.rl_infos);
		dividerLine = findViewById(R.id.v_line);

		updateButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update:
			startUpdate();
			break;
		}

	}

	@Override
	public void onLeftButtonClick() {
		super.onBackPressed();
	}

	private void startUpdate() {

		// Sends one GET to download.asp on the device web app, with firmURL and ubootURL as query
		// parameters. Only a reply with code 1 moves the screen into polling. Any other reply, or
		// an error, leaves the screen unchanged, so the button can be pressed again.
		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		builder.setCustomModule(Constants.MIFI_WEBAPP_URL);
		builder.setModule("/download.asp");

		// 以下参数设置为不编码；
		Set<String> filterSet = new HashSet<String>();
		filterSet.add("firmURL");
		filterSet.add("ubootURL");
		builder.addParameterNoEncodeFilterSet(filterSet);

		// TreeMap keeps the two keys in key order, firmURL before ubootURL.
		Map<String, String> params = new TreeMap<String, String>();
		if (firmState == 1) {
			// URL为空时用***1*2*3***替代；
			if (TextUtils.isEmpty(item.getFirmURL())) {
				params.put("firmURL", "***1*2*3***");
			} else {
				params.put("firmURL", item.getFirmURL());
			}
		} else {
			// A part whose state is not 1 is sent with the same marker string, so the request
			// always carries both keys.
			params.put("firmURL", "***1*2*3***");
		}
		if (ubootState == 1) {
			// URL为空时用***1*2*3***替代；
			if (TextUtils.isEmpty(item.getUbootURL())) {
				params.put("ubootURL", "***1*2*3***");
			} else {
				params.put("ubootURL", item.getUbootURL());
			}
		} else {
			params.put("ubootURL", "***1*2*3***");
		}
		builder.addQueryParameters(params);
		builder.setResponseType(new TypeReference<Response<String>>() {
		}.getType());
		builder.setResponseListener(new ResponseListener() {

			@Override
			public void onResponse(Object response) {
				@SuppressWarnings("unchecked")
				Response<String> res = (Response<String>) response;
				if (res != null && res.getCode() == 1) {
					SharedPreferences sp = getSharedPreferences(
							"gujian_sp", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// Storing 2 for the chosen parts tells refreshState and the completion check
					// in queryProgress which parts are downloading, even after the screen is
					// reopened.
					editor.putInt("gujian_state", 2);// 更新状态
					if (firmState == 1) {
						editor.putInt("firm_state", 2);
					}
					if (ubootState == 1) {
						editor.putInt("uboot_state", 2);
					}
					editor.commit();
					startTime = System.currentTimeMillis();
					updating = true;
					showProgress(0);

					// 请求底层进度；
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							queryProgress();
						}
					}, 1000);
				}
			}

			@Override
			public void onErrorResponse(HttpException exception) {
				// 暂无动作；
			}
		});
		builder.build().get();
	}

	/**
	 * Issues one request to readfilesize.asp. Each reply either shows success, posts the next
	 * poll, or stops. Polls follow 1 s after a progress reply and 2 s after a failure. Example:
	 * six failures in a row give five retries 2 s apart, then the stored states are set to 0 and
	 * no poll is posted.
	 */
	private void queryProgress() {

		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		builder.setCustomModule(Constants.MIFI_WEBAPP_URL);
		builder.setModule("/readfilesize.asp");
		builder.setResponseType(new TypeReference<Response<GujianProgressItem>>() {
		}.getType());
		builder.setResponseListener(new ResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(Object response) {
				handleProgressResponse((Response<GujianProgressItem>) response);
			}

			@Override
			public void onErrorResponse(HttpException exception) {
				// 连续失败6次则判定为更新失败；
				retryCount++;
				if (retryCount >= 6) {
					// 判断为更新失败，还原初始状态；
					SharedPreferences sp = getSharedPreferences(
							"gujian_sp", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// Only the stored states change here; the views keep the progress layout until
					// the next resume reads state 0.
					editor.putInt("gujian_state", 0);
					editor.putInt("firm_state", 0);
					editor.putInt("uboot_state", 0);
					editor.commit();
				} else {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							queryProgress();
						}
					}, 2000);
				}

			}

			private void handleProgressResponse(Response<GujianProgressItem> response) {
				Log.i("result", "response:" + response.toString());
				// Codes other than 0 and 1 match neither branch, so nothing is shown and no
				// further poll is posted.
				if (response.getCode() == 1) {// 成功则展示进度；
					// 成功后重试次数清零；
					retryCount = 0;

					GujianProgressItem resultItem = response.getResult();
					Log.i("result", "result:" + resultItem);
					// A code 1 reply with a null result only resets the counter; no further poll
					// is posted.
					if (resultItem != null) {
						// For status -1, the stored part states, read again here rather than taken
						// from the fields, decide which expected size the downloaded byte count
						// must equal. If neither part is stored as 2, no branch below runs and
						// polling ends.
						if (resultItem.getStatus() == -1) {// 按已下载文件大小判断是否更新完成；
							SharedPreferences sp = getSharedPreferences(
									"gujian_sp", MODE_PRIVATE);
							int fs = sp.getInt("firm_state", 0);
							int us = sp.getInt("uboot_state", 0);
							// Example: with firmSize 3,000,000 and ubootSize 1,000,000 and both
							// parts at 2, the update finishes only when filesize is exactly
							// 4,000,000. A filesize of 3,999,999 shows progress and polls again.
							if (fs == 2 && us == 2) {
								if (resultItem.getFilesize() == (item
										.getFirmSize() + item.getUbootSize())) {
									// 判断为更新成功，恢复初始状态并显示新版本信息；
									SharedPreferences sp1 = getSharedPreferences(
											"gujian_sp", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp1.edit();
									editor.putInt("gujian_state", 0);
									editor.putInt("firm_state", 0);
									editor.putInt("uboot_state", 0);
									editor.commit();
									showSuccess();
								} else {// 继续展示进度，请求进度；
									handleProgress(resultItem);
								}
							} else if (fs == 2) {
								// Only the firmware part is stored as 2 here, so only gujian_state
								// and firm_state are cleared and uboot_state keeps its value.
								if (resultItem.getFilesize() == item
										.getFirmSize()) {
									// 判断为更新成功，恢复初始状态并显示新版本信息；
									SharedPreferences sp1 = getSharedPreferences(
											"gujian_sp", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp1.edit();
									editor.putInt("gujian_state", 0);
									editor.putInt("firm_state", 0);
									editor.commit();
									showSuccess();
								} else {// 继续展示进度，请求进度；
									handleProgress(resultItem);
								}
							} else if (us == 2) {
								if (resultItem.getFilesize() == item
										.getUbootSize()) {
									// 判断为更新成功，恢复初始状态并显示新版本信息；
									SharedPreferences sp1 = getSharedPreferences(
											"gujian_sp", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp1.edit();
									editor.putInt("gujian_state", 0);
									editor.putInt("uboot_state", 0);
									editor.commit();
									showSuccess();
								} else {// 继续展示进度，请求进度；
									handleProgress(resultItem);
								}
							}
						} else if (resultItem.getStatus() == 1) {// 更新完成，恢复初始状态；
							SharedPreferences sp = getSharedPreferences(
									"gujian_sp", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("gujian_state", 0);
							editor.putInt("firm_state", 0);
							editor.putInt("uboot_state", 0);
							editor.commit();
							showSuccess();
						} else {// 更新中，继续展示进度；
							// Any other status counts as still downloading: the bytes so far are
							// shown and the next poll follows in a second.
							handleProgress(resultItem);
						}
					}
				} else if (response.getCode() == 0) {
					// 连续失败6次则判定为更新失败；
					retryCount++;
					if (retryCount >= 6) {
						// 判断为更新失败，还原初始状态；
						SharedPreferences sp = getSharedPreferences(
								"gujian_sp", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("gujian_state", 0);
						editor.putInt("firm_state", 0);
						editor.putInt("uboot_state", 0);
						editor.commit();
					} else {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								queryProgress();
							}
						}, 2000);
					}
				}
			}
		});
		// Kept so onDestroy can cancel a request still in flight; only the latest poll is held.
		progressRequest = builder.build().get();
	}

	/**
	 * Shows the reported byte count and posts the next poll one second later.
	 */
	private void handleProgress(GujianProgressItem resultItem) {
		showProgress(resultItem.getFilesize());

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				queryProgress();
			}
		}, 1000);
	}

	/**
	 * The percent is truncated to an int. Example: 1,500,000 of 3,000,000 gives 50. The divisor
	 * follows which parts are chosen (state 1 or 2). Sizes are shown
	 * in MB with one decimal, so 1,572,864 bytes prints as "1.5".
	 */
	protected void showProgress(long currentSize) {
		updateButton.setVisibility(View.GONE);
		statusImage.setImageResource(R.drawable.shengji_ing);
		statusText.setVisibility(View.INVISIBLE);
		infoLayout.setVisibility(View.VISIBLE);
		dividerLine.setVisibility(View.VISIBLE);

		String progressText = getString(R.string.gujian_update_progress);
		Log.i("msg", "progress:" + currentSize + ",item.getFirmSize():"
				+ item.getFirmSize());
		// The branches test the fields (1 or 2 for a chosen part), not the stored states. If
		// neither part is chosen, the format string is shown as it is.
		if (firmState != 0 && ubootState != 0) {
			progressText = String.format(progressText,
					(int) (currentSize * 1.0d
							/ (item.getFirmSize() + item.getUbootSize()) * 100));
		} else if (firmState != 0) {
			progressText = String.format(progressText,
					(int) (currentSize * 1.0d / (item.getFirmSize()) * 100));
		} else if (ubootState != 0) {
			progressText = String.format(progressText,
					(int) (currentSize * 1.0d / (item.getUbootSize()) * 100));
		}

		titleText.setText(getString(R.string.chemiao_gujian_update)
				+ progressText);
		// String.format with "%.1f" uses the default locale, so the decimal separator follows the
		// device language.
		contentText.setText(getString(R.string.downloading_gujian)
				+ " ("
				+ String.format("%.1f", currentSize * 1.0d / 1024 / 1024)
				+ "MB/"
				+ String.format("%.1f", (item.getFirmSize()) * 1.0d / 1024
						/ 1024) + "MB)");
	}

	/**
	 * Picks the unit from the size of remainTime in milliseconds: 3,600,000 and above uses the
	 * hour label, 60,000 and above minutes, 1,000 and above seconds, and anything smaller
	 * milliseconds. Example: 1,500 gives 1 followed by the seconds label.
	 */
	private String formatDuration(double remainTime) {
		String formatDuration = "";
		if (remainTime >= 3600000) {// 3600 * 1000
			formatDuration = (int) (remainTime / 1000 * 60 * 60)
					+ getString(R.string.hour);
		} else if (remainTime >= 60000) {// 60 * 1000
			formatDuration = (int) (remainTime / 1000 * 60)
					+ getString(R.string.min);
		} else if (remainTime >= 1000) {// 1000
			formatDuration = (int) (remainTime / 1000) + getString(R.string.sec);
		} else {
			formatDuration = (int) (remainTime) + getString(R.string.mil);
		}
		return formatDuration;
	}

	/**
	 * Average speed is bytes so far per millisecond since startTime, and the remaining firmware
	 * bytes divided by that speed give milliseconds. Example: 2,000,000 of 10,000,000 bytes after
	 * 4,000 ms gives 500 bytes/ms and 16,000 ms left. With currentSize 0, the speed is 0.0 and the
	 * double division yields Infinity.
	 */
	private double estimateRemainingTime(long currentSize) {

		double totalSize = (item.getFirmSize() - currentSize);
		double currentSpeed = currentSize
				/ (double) (System.currentTimeMillis() - startTime);

		return totalSize / currentSpeed;
	}

	/**
	 * Called after the stored states are cleared. It switches to the finished layout with the new
	 * version from item, then opens the countdown dialog.
	 */
	protected void showSuccess() {
		updateButton.setVisibility(View.GONE);
		statusImage.setImageResource(R.drawable.shengji_finish);
		statusText.setText(R.string.update_success);
		infoLayout.setVisibility(View.VISIBLE);
		dividerLine.setVisibility(View.VISIBLE);
		titleText.setText(R.string.chemiao_gujian_update);
		contentText.setText(getString(R.string.already_update_to)
				+ item.getFirm() + getString(R.string.version));

		showCountdownDialog();// 添加倒计时countdowntimer
	}

	/**
	 * Created in showCountdownDialog; onDestroy cancels the timer if one was started.
	 */
	private CountDownTimer countDownTimer;
	private AlertDialog dialog;

	/**
	 * Returns at once when the stored system version equals one particular value, so no dialog
	 * appears for it. Otherwise the dialog ignores back presses and outside touches, and it closes
	 * itself when the 60 s timer ends.
	 */
	private void showCountdownDialog() {
		SharedPreferences sp = getSharedPreferences(
				"iton_mifi", MODE_PRIVATE);
		String sysVer = sp.getString("mifi_sys_ver", "");
		if ("L1860C_4G_ITON".equals(sysVer)) {
			return;
		}
		View view = LayoutInflater.from(GujianUpdateActivity.this).inflate(
				R.layout.update_gujian_dialog, null);
		final TextView tv = (TextView) view.findViewById(R.id.shengji_tv);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(GujianUpdateActivity.this,
						R.style.Theme_Transparent));

		dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setView(view);

		// Counts 60,000 ms down in 1,000 ms steps; each tick shows the whole seconds left, so
		// 59,400 ms shows 59.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (tv == null) {
					System.out.println("shengji_tv==null");
				}
				tv.setText(String.format(
						getString(R.string.update_gujian_3g),
						(int) (millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Consumes the first back press (repeat count 0) so the dialog stays open;
					// other keys pass through.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						return true;
					}
					return false;
				}
			});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		countDownTimer.start();

	}

}
