/*
 * Re-decodes a string's bytes under a given charset.
 */
package com.FensaNia.news.util;

import java.io.UnsupportedEncodingException;

public class StringUtil {

	/** 
	 * 字符编码转码问题，重新编码
	 * @param string 原字符串
	 * @param charset 目标编码
	 * @return 转码后的字符串，编码不支持时返回原字符串
	 */
	public static String changeEncoding(String string,String charset){
		String text = null;
		try {
			// getBytes uses the platform default charset, so those bytes are read as charset; an
			// unsupported charset name returns the input unchanged.
			text = new String(string.getBytes(), charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			text = string;
		}
		return text;
	}
}
