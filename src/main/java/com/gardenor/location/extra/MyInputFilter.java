package com.gardenor.location.extra;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 过滤会破坏手写JSON的字符（" 和 \）
 */
public class MyInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		StringBuilder sb = null;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (c == '"' || c == '\\') {
				if (sb == null) {
					sb = new StringBuilder(source.subSequence(start, i));
				}
			} else if (sb != null) {
				sb.append(c);
			}
		}
		return sb == null ? null : sb.toString();
	}
}
