package com.eltavik.emaster.addressbook.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），用于联系人按拼音排序和搜索。
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	/** 小写、不带声调，ü 写作 v */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把文字转成拼音全拼：每个汉字换成它的拼音（小写；多音字按 pinyin4j 的词表，不在词表里的取第一个读音），其他字符不变。
	 * 例如 "欧阳锋" 得到 "ouyangfeng"，"Tom" 得到 "Tom"，"" 得到 ""。
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		try {
			return PinyinHelper.toHanYuPinyinString(chs, FORMAT, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new IllegalStateException(e);
		}
	}
}
