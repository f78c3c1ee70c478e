/*
 * Pins the ConvertUtils display rules for the Chinese UI: relative times from a yyyy-MM-dd
 * HH:mm:ss timestamp, reformatted date strings, ages from a birth date, and whether two times fall
 * within a few minutes. It also covers short counts in 万 and 亿 units and decimal rounding.
 * Relative-time cases are built from the current clock, each placed just past a unit boundary.
 */
package com.sybeno.superidol.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 时间和数字的显示规则 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConvertUtilsTest {

	/**
	 * Formats the moment millis before now in the timestamp pattern getTimePassed parses, so each
	 * case lies a fixed distance in the past.
	 */
	private static String ago(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void timePassed() {
		long minute = 60 * 1000L;
		assertEquals("刚刚", ConvertUtils.getTimePassed(ago(10 * 1000L)));
		// Each offset adds one second beyond the whole unit, so the elapsed time is at least that
		// unit: 5 minutes plus 1 second reads 5分钟前.
		assertEquals("5分钟前", ConvertUtils.getTimePassed(ago(5 * minute + 1000)));
		assertEquals("3小时前", ConvertUtils.getTimePassed(ago(3 * 60 * minute + 1000)));
		assertEquals("2天前", ConvertUtils.getTimePassed(ago(2 * 24 * 60 * minute + 1000)));
		// A timestamp years back shows only its date part.
		assertEquals("2001-02-03", ConvertUtils.getTimePassed("2001-02-03 04:05:06"));
		// 不能解析的原样返回, null 给空串
		assertEquals("昨天", ConvertUtils.getTimePassed("昨天"));
		assertEquals("", ConvertUtils.getTimePassed(null));
	}

	@Test
	public void datesAgesAndGaps() {
		assertEquals("07/01 09:30", ConvertUtils.dateString2String("2013-07-01 09:30:00", "MM/dd HH:mm"));
		assertEquals("07/01 09:30", ConvertUtils.dateString2String("2013-07-01 09:30", "MM/dd HH:mm"));
		assertEquals("xx", ConvertUtils.dateString2String("xx", "MM/dd HH:mm"));

		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -20);
		assertEquals(20, ConvertUtils.getAge(day.format(c.getTime()) + " 08:00"));
		// One day later puts this year's birthday tomorrow, so the age is one less: 19.
		c.add(Calendar.DAY_OF_MONTH, 1);// 生日在明天
		assertEquals(19, ConvertUtils.getAge(day.format(c.getTime())));
		assertEquals(0, ConvertUtils.getAge(""));

		// 09:30:00 to 09:34:59 counts as within and 09:36:00 does not, so the limit lies between
		// them; a null first time gives false.
		assertTrue(ConvertUtils.isWithin("2013-07-01 09:30:00", "2013-07-01 09:34:59"));
		assertFalse(ConvertUtils.isWithin("2013-07-01 09:30:00", "2013-07-01 09:36:00"));
		assertFalse(ConvertUtils.isWithin(null, "2013-07-01 09:36:00"));
	}

	@Test
	public void numbers() {
		assertEquals("9999", ConvertUtils.num2String(9999));
		assertEquals("1万", ConvertUtils.num2String(10000));
		// From 10000 up, one decimal in 万 is kept by cutting, not rounding: 12999 reads 1.2万. A
		// whole value drops the decimal: 10000 reads 1万.
		assertEquals("1.2万", ConvertUtils.num2String(12999));
		assertEquals("1.2万", ConvertUtils.num2String(12000));
		assertEquals("3亿", ConvertUtils.num2String(300000000L));
		// The halfway case rounds up: 2.345 to 2 places is 2.35 and 0.05 to 1 place is 0.1. Delta
		// 0 demands an exact double.
		assertEquals(2.35, ConvertUtils.doubleScale(2.345, 2), 0);
		assertEquals(0.1, ConvertUtils.doubleScale(0.05, 1), 0);
	}
}
