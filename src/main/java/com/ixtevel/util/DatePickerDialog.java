package com.ixtevel.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.car.wifi.R;

import java.util.Calendar;

/**
 * A simple dialog containing an {@link android.widget.DatePicker}.
 */
@SuppressLint("NewApi")
public class DatePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

	public interface OnDateSetListener {
		/**
		 * @param view
		 *            The view associated with this listener.
		 * @param year
		 *            The year that was set.
		 * @param monthOfYear
		 *            The month that was set (0-11) for compatibility with
		 *            {@link java.util.Calendar}.
		 * @param dayOfMonth
		 *            The day of the month that was set.
		 */
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private static final String YEAR_KEY = "year";
	private static final String MONTH_KEY = "month";
	private static final String DAY_KEY = "day";

	private final DatePicker datePicker;
	private final OnDateSetListener listener;
	private final Calendar calendar;

	private boolean titleShown = true;

	/**
	 * @param context
	 *            The context the dialog is to run in.
	 * @param callBack
	 *            How the parent is notified that the date is set.
	 * @param year
	 *            The initial year of the dialog.
	 * @param monthOfYear
	 *            The initial month of the dialog.
	 * @param dayOfMonth
	 *            The initial day of the dialog.
	 */
	public DatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		// Theme 0 lets AlertDialog pick its default dialog theme.
		this(context, 0, callBack, year, monthOfYear, dayOfMonth);
	}

	/**
	 * @param context
	 *            The context the dialog is to run in.
	 * @param theme
	 *            the theme to apply to this dialog
	 * @param callBack
	 *            How the parent is notified that the date is set.
	 * @param year
	 *            The initial year of the dialog.
	 * @param monthOfYear
	 *            The initial month of the dialog.
	 * @param dayOfMonth
	 *            The initial day of the dialog.
	 */
	public DatePickerDialog(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, theme);

		listener = callBack;

		calendar = Calendar.getInstance();

		// Uses the dialog's themed context so the button text and inflated layout follow the
		// dialog theme.
		final Context themeContext = getContext();

		setButton(DialogInterface.BUTTON_POSITIVE, themeContext
				.getText(R.string.complete), this);

		setIcon(0);

		final LayoutInflater inflater = (LayoutInflater) themeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.date_picker_dialog, null);
		setView(view);

		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		// The dialog listens for its own picker's changes to keep the title in sync.
		datePicker.init(year, monthOfYear, dayOfMonth, this);

		updateTitle(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dispatchDateSet();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		// Re-initialising keeps this dialog registered as the picker's listener.
		datePicker.init(year, month, day, this);
		updateTitle(year, month, day);
	}

	public DatePicker getDate() {
		return datePicker;
	}

	public void updateDate(int year, int month, int day) {
		datePicker.updateDate(year, month, day);
	}

	/**
	 * Does nothing without a listener; otherwise reports the picker's current values, with months
	 * 0-11.
	 */
	private void dispatchDateSet() {
		// Clearing focus forces the dialog to commit any pending
		// changes, e.g. typed text in a NumberPicker.
		if (listener != null) {
			datePicker.clearFocus();
			listener.onDateSet(datePicker, datePicker.getYear(), datePicker
					.getMonth(), datePicker.getDayOfMonth());
		}
	}

	/**
	 * The date is reported on every stop, however the dialog was closed, so a button press is
	 * followed by a second report here.
	 */
	@Override
	protected void onStop() {
		dispatchDateSet();
		super.onStop();
	}

	/**
	 * The title shows the date only while the calendar view is hidden; month is shown 1-based with
	 * no padding, so month 0 day 5 reads "...-1-5".
	 */
	private void updateTitle(int year, int month, int day) {
		if (!datePicker.getCalendarViewShown()) {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			setTitle(year + "-" + (month + 1) + "-" + day);
			titleShown = true;
		} else if (titleShown) {
			titleShown = false;
			setTitle(null);
		}
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt(YEAR_KEY, datePicker.getYear());
		state.putInt(MONTH_KEY, datePicker.getMonth());
		state.putInt(DAY_KEY, datePicker.getDayOfMonth());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Missing keys read as 0.
		final int year = savedInstanceState.getInt(YEAR_KEY);
		final int month = savedInstanceState.getInt(MONTH_KEY);
		final int day = savedInstanceState.getInt(DAY_KEY);
		datePicker.init(year, month, day, this);
	}
}
