/*
 * Wraps an array as wheel options: index i shows items[i].toString(), indices outside the array
 * give null, and the maximum length is the longest toString in characters.
 */
package com.mimero.healthrecord.widget;

/**
 * 数组滚动适配器
 * @param <T> 选项类型，显示其toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	/** 选项 */
	private T[] items;

	/**
	 * 构造方法
	 * @param items 选项
	 */
	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
