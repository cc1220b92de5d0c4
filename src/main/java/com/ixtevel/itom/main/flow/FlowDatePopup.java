/*
 * Bottom-anchored popup with a date wheel, preset from a "yyyy-MM-dd" string, that passes the
 * chosen date to a listener when the complete button is tapped. The constructor builds and
 * configures the whole view, so the caller only sets the listener and calls show(). setListener
 * must be called before the user can tap complete, because onClick calls the listener directly. A
 * finger released above the flow_setting view dismisses the popup.
 */
package com.ixtevel.itom.main.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.itom.widget.DateWheelPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FlowDatePopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

	private Activity activity;
	private View content;
	private TextView mComplete;
	private OnItemSelectedListener listener;
	private DateWheelPicker picker;
	private String date;
	
	public FlowDatePopup(Context context, String date) {
		super(context);
		// The context must be an Activity: show() anchors the popup to this activity's window
		// decor view.
		this.activity = (Activity) context;
		this.date = date;
		setupView(context);
	}

	private void setupView(Context context) {
		content = LayoutInflater.from(context).inflate(R.layout.flow_setting_date_picker, null);
		mComplete = (TextView) content.findViewById(R.id.complete);
		mComplete.setOnClickListener(this);
		picker = new DateWheelPicker(context, content);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		int year, month, day;
		try {
			// If the text does not parse as yyyy-MM-dd, the catch block reads the calendar, which
			// still holds the current time, so the wheel opens on today.
			calendar.setTime(sdf.parse(date));
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based (January is 0) and is passed to the picker unchanged.
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		picker.setDate(year, month, day);
		
		setContentView(content);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// Translucent black backdrop behind the popup content.
		setBackgroundDrawable(new ColorDrawable(0xB0000000));
		content.setOnTouchListener(this);
	}
	
	public void show() {
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete:
			// The position argument is always 0 here; only the picker's date string carries the
			// selection.
			listener.onItemSelected(0, picker.getSelectedDate());
			dismiss();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are consumed in all cases (returns true), but dismissal happens only on
		// ACTION_UP above the top of flow_setting; for example, with that top at 400 px, a release
		// at y = 250 closes the popup and a release at y = 500 does not.
		int top = content.findViewById(R.id.flow_setting).getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < top) {
				dismiss();
			}
		}
		return true;
	}

	public void setListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}
}
