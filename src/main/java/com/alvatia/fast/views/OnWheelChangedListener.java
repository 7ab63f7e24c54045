package com.alvatia.fast.views;

/**
 * 监听选择滚轮的变化
 */
public interface OnWheelChangedListener {

    /**
     * 回调接口
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
