/*
 * Contract for a policy whose request takes a Handler and returns an int.
 */
package com.ixtevel.model;

import android.os.Handler;

/**
 * 加载策略接口
 *
 */
public interface Strategy {
    public int request(Handler handler);
}
