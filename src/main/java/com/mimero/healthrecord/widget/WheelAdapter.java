package com.mimero.healthrecord.widget;

/**
 * 滚动适配器接口
 */
public interface WheelAdapter {
	
	/** 
	 * 获取可滚动选项的数量 
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/** 
	 * 根据索引获取每个滚动选项的item
	 * @param index the item index
	 * @return the wheel item text
	 */
	String getItem(int index);
	
	/** 获取选项文本的最大长度 
	 * @return the maximum length of wheel item text
	 */
	int getMaximumLength();
}
