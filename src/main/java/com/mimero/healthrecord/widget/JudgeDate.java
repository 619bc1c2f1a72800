package com.mimero.healthrecord.widget;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否是日期
 */
public class JudgeDate {

	/**
	 * 按格式判断是否是有效的日期（不接受如2月30日这样的日期）
	 * @param date 字符串
	 * @param pattern 格式，如"yyyy-MM-dd HH:mm"
	 * @return 能按格式解析时为true
	 */
	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
