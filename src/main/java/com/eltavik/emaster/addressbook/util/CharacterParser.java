package com.eltavik.emaster.addressbook.util;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母，用于联系人按拼音排序和搜索。
 * 一级汉字在 GB2312 中按拼音排列，所以由字的 GBK 编码落在哪个区间就能得到声母首字母。
 * 二级汉字（按部首排列）和其他字符原样保留。
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private static final Charset GBK = Charset.forName("GBK");

	/** 各首字母在 GB2312 一级汉字中的起始编码 */
	private static final int[] LETTER_START = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2,
			0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
			0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1 };
	/** 一级汉字结束编码（不含） */
	private static final int LEVEL1_END = 0xD7FA;
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把文字转成拼音：每个一级汉字换成它的拼音首字母（小写），其他字符不变。
	 * 例如 "张三" 得到 "zs"，"Tom" 得到 "Tom"，"" 得到 ""。
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			char letter = firstLetter(c);
			sb.append(letter != 0 ? letter : c);
		}
		return sb.toString();
	}

	/**
	 * 汉字的拼音首字母，不是一级汉字时返回 0
	 */
	private char firstLetter(char c) {
		if (c < 0x80) {
			return 0;
		}
		byte[] b = String.valueOf(c).getBytes(GBK);
		if (b.length != 2) {
			return 0;
		}
		int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		if (code < LETTER_START[0] || code >= LEVEL1_END) {
			return 0;
		}
		for (int i = LETTER_START.length - 1; i >= 0; i--) {
			if (code >= LETTER_START[i]) {
				return LETTERS[i];
			}
		}
		return 0;
	}
}
