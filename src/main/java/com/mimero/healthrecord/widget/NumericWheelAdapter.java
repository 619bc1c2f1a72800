/*
 * Offers every integer from minValue to maxValue inclusive as a wheel option, formatted with
 * format, where index i shows minValue + i.
 */
package com.mimero.healthrecord.widget;

/**
 * 数字滚动适配器，索引0对应最小值
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	/** 格式，如"%01d" */
	private String format;

	/**
	 * 构造方法
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 * @param format 格式
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.format(format, minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Only the two ends are measured; with "%02d" over 0 to 59 both give 2.
		return Math.max(String.format(format, minValue).length(), String.format(format, maxValue).length());
	}
}
