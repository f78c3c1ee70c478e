/*
 * Replaces each expression word found in a text with its drawable as an ImageSpan, using the
 * application's word-to-resource map. The words are joined into one regex, longest first, which is
 * cached until a different map instance is passed in.
 */
package com.sybeno.superidol.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.sybeno.superidol.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字里的表情含义（R.array.expression_item 中的词，见 BaseApplication.getQQExpressMap()）
 * 换成对应的表情图片。
 */
public final class ExpressionUtil {

	/** 表情图片的边长（dp） */
	private static final int EXPRESSION_SIZE_DP = 20;

	private static Map<String, Integer> patternMap;
	private static Pattern pattern;

	private ExpressionUtil() {
	}

	/**
	 * @return 表情含义处换成 ImageSpan 的文字；text 为 null 时为空串
	 */
	public static SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Map<String, Integer> map = ((BaseApplication) context.getApplicationContext()).getQQExpressMap();
		if (map == null || map.isEmpty() || spannable.length() == 0) {
			return spannable;
		}
		// Icon edge converted from 20 dp to pixels for this screen.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EXPRESSION_SIZE_DP,
				context.getResources().getDisplayMetrics());
		Matcher matcher = getPattern(map).matcher(spannable);
		while (matcher.find()) {
			Integer resId = map.get(matcher.group());
			// Words mapped to a null or zero resource stay as plain text.
			if (resId == null || resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * 由所有含义组成的正则，长的在前，使较长的含义不被其中较短的含义截断。
	 */
	private static synchronized Pattern getPattern(Map<String, Integer> map) {
		// The cache is keyed on map identity, so a map changed in place keeps the old pattern;
		// synchronized because the two static fields are shared by all callers.
		if (pattern == null || patternMap != map) {
			List<String> keys = new ArrayList<String>(map.keySet());
			Collections.sort(keys, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					// Longest first because regex alternation takes the first alternative that
					// matches: with "ab" before "abc", the text "abc" would match only "ab".
					return rhs.length() - lhs.length();
				}
			});
			StringBuilder sb = new StringBuilder();
			for (String key : keys) {
				// An empty word would match at every position, so it is left out; Pattern.quote
				// makes regex characters in words match literally.
				if (key.length() == 0) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('|');
				}
				sb.append(Pattern.quote(key));
			}
			pattern = Pattern.compile(sb.toString());
			patternMap = map;
		}
		return pattern;
	}
}
