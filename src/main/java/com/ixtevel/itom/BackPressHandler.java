package com.ixtevel.itom;

/**
 * 特定界面，需要响应返回事件的处理
 *
 */
public interface BackPressHandler {
    /**
     * @return 是否消耗返回事件
     */
    boolean onBackPressed();
}
