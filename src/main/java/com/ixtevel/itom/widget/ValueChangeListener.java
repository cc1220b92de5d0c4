/*
 * Callback that receives a changed float value.
 */
package com.ixtevel.itom.widget;

public interface ValueChangeListener {
    public void onValueChanged(float value);
}
