/*
 * Drives three WheelViews found in a supplied layout as a year, month and day picker. setDate must
 * run first: it finds the wheels, gives each a NumberWheelAdapter, selects the given date, and
 * adds listeners so that changing the year or month rebuilds the day wheel with 28, 29, 30 or 31
 * entries. Wheel positions are offsets: the year position is year minus the shared static
 * startYear, and the month and day positions are the number minus one. getSelectedDate reads the
 * three positions back into a string.
 */
package com.ixtevel.itom.widget;

import android.content.Context;
import android.view.View;

import com.car.wifi.R;
import com.ixtevel.itom.main.flow.NumberWheelAdapter;

import java.util.Arrays;
import java.util.List;

public class DateWheelPicker {
	/**
	 * Shared by every instance; changing it after setDate shifts the year each year-wheel position
	 * maps to, since the listeners and getSelectedDate add startYear at call time.
	 */
	private static int startYear = 1900;
	private static int endYear = 2100;
	private String yearFormat;
	private String monthFormat;
	private String dayFormat;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private Context context;
	private View view;
	
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public static int getStartYear() {
		return startYear;
	}

	public static void setStartYear(int startYear) {
		DateWheelPicker.startYear = startYear;
	}

	public static int getEndYear() {
		return endYear;
	}

	public static void setEndYear(int endYear) {
		DateWheelPicker.endYear = endYear;
	}

	public DateWheelPicker(Context context, View view) {
		this.context = context;
		this.view = view;
	}
	/**
	 * month is zero-based, since it is used directly as the month-wheel position and the month
	 * number is taken as month + 1; day is one-based.
	 */
	public void setDate(int year,int month, int day) {
		final String Months31[] = { "1", "3", "5", "7", "8", "10", "12" };
		final String Months30[] = { "4", "6", "9", "11" };

		yearFormat = context.getResources().getString(R.string.year_format);
		monthFormat = context.getResources().getString(R.string.month_format);
		dayFormat = context.getResources().getString(R.string.day_format);

		// 将字符串数组转换成List
		final List<String> list31 = Arrays.asList(Months31);
		final List<String> list30 = Arrays.asList(Months30);
		
		//年
		yearWheel = (WheelView) view.findViewById(R.id.year);
		yearWheel.setAdapter(new NumberWheelAdapter(startYear, endYear,yearFormat));
		yearWheel.setCyclic(false);
		// Example: with startYear 1900, year 2024 selects position 124.
		yearWheel.setCurrentItem(year-startYear);
		
		//月
		monthWheel = (WheelView) view.findViewById(R.id.month);
		monthWheel.setAdapter(new NumberWheelAdapter(1, 12,monthFormat));
		monthWheel.setCyclic(true);
		monthWheel.setCurrentItem(month);
		
		//日
		dayWheel = (WheelView) view.findViewById(R.id.day);
		dayWheel.setCyclic(true);
		
		// The month lists hold numbers as strings, so the one-based month is converted before
		// lookup; February matches neither list and falls through to the leap-year test.
		if (list31.contains(String.valueOf(month + 1)))//判断大小月及是否闰年,用来确定"日"的数据
			dayWheel.setAdapter(new NumberWheelAdapter(1, 31,dayFormat));
		else if (list30.contains(String.valueOf(month + 1)))
			dayWheel.setAdapter(new NumberWheelAdapter(1, 30,dayFormat));
		else {
			// Gregorian rule: 2024 and 2000 give 29 days, while 1900 and 2023 give 28.
			if ((year % 4 == 0 && year % 100 != 0)|| (year % 400 == 0))
				dayWheel.setAdapter(new NumberWheelAdapter(1, 29,dayFormat));
			else
				dayWheel.setAdapter(new NumberWheelAdapter(1, 28,dayFormat));
		}
		dayWheel.setCurrentItem(day-1);
		
		//在年选项改变的时候,判断是否闰年
		OnWheelChangedListener yearListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The year comes from the new position, while the month is read from the month
				// wheel as it stands.
				int year_num = newValue + startYear;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list31.contains(String.valueOf(monthWheel
						.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumberWheelAdapter(1, 31));
				} else if (list30.contains(String.valueOf(monthWheel
						.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumberWheelAdapter(1, 30));
				} else {
					if (((year_num % 4 == 0) && (year_num % 100 != 0))
							|| (year_num % 400 == 0))
						dayWheel.setAdapter(new NumberWheelAdapter(1, 29));
					else
						dayWheel.setAdapter(new NumberWheelAdapter(1, 28));
				}
			}
		};
		
		// 在月选项改变的时候,更新"日"的数据
		OnWheelChangedListener monthListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list31.contains(String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumberWheelAdapter(1, 31));
				} else if (list30.contains(String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumberWheelAdapter(1, 30));
				} else {
					// The year is rebuilt from the year wheel's current position plus startYear.
					if (((yearWheel.getCurrentItem() + startYear) % 4 == 0 && (yearWheel.getCurrentItem()
							+ startYear) % 100 != 0)
							|| (yearWheel.getCurrentItem() + startYear) % 400 == 0)
						dayWheel.setAdapter(new NumberWheelAdapter(1, 29));
					else
						dayWheel.setAdapter(new NumberWheelAdapter(1, 28));
				}
			}
		};
		
		// 添加"年"监听
		yearWheel.addChangingListener(yearListener);
		// 添加"月"监听
		monthWheel.addChangingListener(monthListener);
	}
	
	/**
	 * 返回所选时间
	 */
	public String getSelectedDate() {
		// Numbers are not zero-padded: positions 124, 1 and 28 with startYear 1900 give
		// "2024-2-29". The wheels are only set by setDate, so it must have run first.
		StringBuffer sb = new StringBuffer();
		sb.append((yearWheel.getCurrentItem() + startYear)).append("-")
				.append(monthWheel.getCurrentItem() + 1)
				.append("-").append(dayWheel.getCurrentItem()+1);
		return sb.toString();
	}

}
