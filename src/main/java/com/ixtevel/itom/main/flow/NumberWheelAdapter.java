/*
 * Maps wheel positions to consecutive integers from minValue to maxValue inclusive, formatted with
 * String.format when a pattern is given.
 */
package com.ixtevel.itom.main.flow;

import com.ixtevel.itom.widget.WheelAdapter;

/**
 * Wheel adapter for a range of integers
 */
public class NumberWheelAdapter implements WheelAdapter {
    private static final int DEFAULT_MIN = 0;
    /**
     * The default range of 0 to 9 gives ten items.
     */
    public static final int DEFAULT_MAX = 9;

    private int minValue;
    private int maxValue;
    private String formatPattern;

    public NumberWheelAdapter() {
        this(DEFAULT_MIN, DEFAULT_MAX);
    }

    public NumberWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * Constructor
     *
     * @param minValue      the wheel min value
     * @param maxValue      the wheel max value
     * @param formatPattern the format string
     */
    public NumberWheelAdapter(int minValue, int maxValue, String formatPattern) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.formatPattern = formatPattern;
    }

    @Override
    public String getItem(int index) {
        // An index outside the range returns null. With minValue 5, index 3 gives 8, or 08 with
        // the pattern %02d.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return formatPattern != null ? String.format(formatPattern, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Width of the widest text. For min -5 and max 12, the larger magnitude 12 has length 2,
        // and the minus sign adds 1, giving 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = formatPattern != null ? String.format(formatPattern, max).length() : Integer.toString(max).length();
        return minValue < 0 ? maxLen + 1 : maxLen;
    }
}
