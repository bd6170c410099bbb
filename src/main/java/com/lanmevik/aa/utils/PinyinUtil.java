/*
 * Turns text into pinyin one char at a time through pinyin4j. A single output format is configured
 * when the single instance is first created, so every call spells Chinese chars in lowercase,
 * without tone marks, with ü written as v. Chars the library has no reading for are copied through
 * unchanged.
 */
package com.lanmevik.aa.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in lowercase pinyin without tones (first reading of each character);
 * other characters are kept as they are.
 */
public class PinyinUtil {

    private static PinyinUtil instance;

    private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinUtil() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v, so 女 comes out as nv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinUtil getInstance() {
        if (instance == null) {
            instance = new PinyinUtil();
        }
        return instance;
    }

    public String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // Chars that are not Chinese give no readings and are kept as they are. Chars with
            // several readings use only the first, so "ab中" becomes "abzhong".
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
