package com.mimero.healthrecord.widget;

/**
 * 上下滚动监听
 */
public interface OnWheelChangedListener {
	/**
	 * 滚动条变化以后的方法
	 * @param wheel 当前滚动的组件
	 * @param oldValue 原来的值
	 * @param newValue 变化后的值
	 */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
