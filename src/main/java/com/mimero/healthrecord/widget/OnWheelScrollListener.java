package com.mimero.healthrecord.widget;

/**
 * 滚动开始与停止事件接口
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动条开始滚动时的方法
	 * @param wheel
	 */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动条滚动结束以后的方法
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);
}
