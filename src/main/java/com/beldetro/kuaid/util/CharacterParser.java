/*
 * Turns Chinese text into toneless lowercase pinyin through one shared, lazily built instance, so
 * the pinyin4j output format is set up once in the constructor and reused by every conversion.
 */
package com.beldetro.kuaid.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(小写、不带声调), 城市列表按首字母分组用。
 */
public class CharacterParser {

	private static CharacterParser instance;

	/**
	 * Set up once and never changed afterwards; WITH_V writes the ü vowel as the letter v, so 绿
	 * comes out as lv.
	 */
	private final HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so two threads making the first call at the same time cannot each build their
	 * own instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 整个词一起转换, 多音字按词取读音(如"重庆"为chongqing), 非汉字原样保留。
	 */
	public String getSellingWithPolyphone(String chs) {
		try {
			return PinyinHelper.toHanYuPinyinString(chs, format, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new IllegalStateException(e);
		}
	}
}
