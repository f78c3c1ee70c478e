/*
 * Parses server time strings against three patterns, from seconds down to day only. Uses them for
 * relative ages, reformatted dates, ages in years and a five-minute closeness check, and also
 * formats counts in 万/亿 units, rounds doubles and converts dp to px. Every date method goes
 * through parseDate and gives back its input (or ""), 0 or false when parsing fails.
 */
package com.sybeno.superidol.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间、数字的显示转换。服务器的时间格式为 yyyy-MM-dd HH:mm:ss (也接受只到分钟或只有日期的)。
 */
public final class ConvertUtils {

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** 聊天记录里相邻两条消息间隔在这个时间内时不再单独显示时间 */
	private static final long WITHIN_TIME = 5 * MINUTE;

	private ConvertUtils() {
	}

	/** 解析服务器时间, 不能解析时返回 null */
	private static Date parseDate(String time) {
		if (StringUtils.isEmpty(time)) {
			return null;
		}
		String text = time.trim();
		for (String pattern : DATE_PATTERNS) {
			// A fresh formatter per attempt keeps no shared state, as SimpleDateFormat is not
			// thread-safe; non-lenient parsing rejects out-of-range fields such as month 13.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			format.setLenient(false);
			// 要用完整个字符串, 否则 "yyyy-MM-dd" 会只读带时间的文本的前一段
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			// A text with hours and minutes but no seconds fails the first pattern and matches the
			// second.
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

	/**
	 * 距现在过了多久: 刚刚 / N分钟前 / N小时前 / N天前(3天内); 更早的显示日期,
	 * 今年内为 MM-dd HH:mm, 否则 yyyy-MM-dd。不能解析的时间原样返回。
	 */
	public static String getTimePassed(String createTime) {
		Date date = parseDate(createTime);
		if (date == null) {
			return createTime == null ? "" : createTime;
		}
		// A time in the future gives a negative value and shows as 刚刚.
		long passed = System.currentTimeMillis() - date.getTime();
		if (passed < MINUTE) {
			return "刚刚";
		} else if (passed < HOUR) {
			// Integer division truncates, so 59 minutes shows 59分钟前 and 90 minutes falls to the
			// next branch as 1小时前.
			return passed / MINUTE + "分钟前";
		} else if (passed < DAY) {
			return passed / HOUR + "小时前";
		} else if (passed < 4 * DAY) {
			// Anything under four days shows in days, so 3 days 23 hours reads 3天前.
			return passed / DAY + "天前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 数量的显示: 一万以下原样, 一万起以 "万" 为单位, 一亿起以 "亿" 为单位, 保留一位小数(去掉 .0)
	 */
	public static String num2String(long num) {
		if (Math.abs(num) < 10000) {
			return String.valueOf(num);
		}
		String unit;
		double value;
		if (Math.abs(num) < 100000000L) {
			unit = "万";
			value = num / 10000.0;
		} else {
			unit = "亿";
			value = num / 100000000.0;
		}
		// Rounding DOWN truncates toward zero. 12345 gives 1.2345, then 1.2万; 20000 gives 2.0,
		// trimmed to 2万; -15000 gives -1.5万.
		BigDecimal scaled = BigDecimal.valueOf(value).setScale(1, RoundingMode.DOWN);
		String text = scaled.toPlainString();
		if (text.endsWith(".0")) {
			text = text.substring(0, text.length() - 2);
		}
		return text + unit;
	}

	/** 把服务器时间按 pattern 重新格式化, 不能解析的原样返回 */
	public static String dateString2String(String date, String pattern) {
		Date d = parseDate(date);
		if (d == null) {
			return date == null ? "" : date;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
	}

	/** 四舍五入保留 scale 位小数 */
	public static double doubleScale(double value, int scale) {
		// Going through Double.toString rounds the printed decimal, so 2.675 gives 2.68 rather
		// than the 2.67 its exact binary value would give.
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** 按生日算周岁, 不能解析或还没出生时为 0 */
	public static int getAge(String birth) {
		Date date = parseDate(birth);
		if (date == null) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTime(date);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// Subtracts one when this year's birthday has not come yet, by month or by day within the
		// same month.
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age < 0 ? 0 : age;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 is 4.5 + 0.5, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 两个时间相差是否在 5 分钟内; 有一个不能解析时为 false */
	public static boolean isWithin(String time1, String time2) {
		Date d1 = parseDate(time1);
		Date d2 = parseDate(time2);
		if (d1 == null || d2 == null) {
			return false;
		}
		// The order of the two times does not matter, and a gap of exactly five minutes still
		// counts as within.
		return Math.abs(d2.getTime() - d1.getTime()) <= WITHIN_TIME;
	}
}
