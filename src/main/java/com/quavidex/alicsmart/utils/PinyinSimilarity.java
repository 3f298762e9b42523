/*
 * Converts Chinese text into uppercase pinyin without tones, for matching words that sound alike.
 * changeWithPinyin and getAllChange first strip some punctuation and spaces with
 * changeWordProcessSignal; then every method works one character at a time. changeWithPinyin keeps
 * the first reading of each character, and getAllChange lists every combination of all readings.
 * changeWithSimilarity reads digits 0-9 as Chinese numerals and folds each reading into a coarser
 * form through replaceHeadString, replaceTailString and replaceSpeicalString. pinyinFuzzy applies
 * the same folding to pinyin the caller already has. The class keeps no per-call state.
 */
package com.quavidex.alicsmart.utils;

import android.util.Log;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音也相似处理
 * */
public class PinyinSimilarity {
    private static final String TAG = PinyinSimilarity.class.getSimpleName();
    //	阿拉伯数字0-9对应的中文数字
    private String[] numberString = {
            "零", "一", "二", "三", "四", "五", "六", "七", "八", "九"
    };

    private String[] changeNumber = {
            "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"
    };

    PinyinSimilarity() {
    }

    /**
     * Each result array holds one chosen reading per character of the stripped input, and results
     * are counted off like a mixed-radix number. For three characters with 2, 1 and 3 readings,
     * count is 6 and divisors are [3, 3, 1]. So i = 4 picks reading 4/3 = 1 of the first
     * character, 1/3 = 0 of the second, and 4 % 3 = 1 of the third.
     */
    public ArrayList<String[]> getAllChange(String input) {

        ArrayList<String[]> pinyins = new ArrayList<String[]>();
        ArrayList<String[]> results = new ArrayList<String[]>();
        String output = changeWordProcessSignal(input);
        try {
            for (int index = 0; index < output.length(); index++) {
                String str = output.substring(index, index + 1);
                String[] strChanged = getAllPinYin(str);
                pinyins.add(strChanged);
            }
            int count = 1;
            for (String[] strs : pinyins) {
                // A character with no readings, such as a digit or Latin letter, has an empty
                // array and makes count 0, so the result list is empty.
                count *= strs.length;
            }
            // An empty input gives last = -1; indexing divisors then throws, and the catch below
            // returns an empty list.
            int last = pinyins.size() - 1;
            int[] divisors = new int[pinyins.size()];
            divisors[last] = 1;

            for (int i = last - 1; i >= 0; i--) {
                divisors[i] = pinyins.get(i + 1).length * divisors[i + 1];
            }

            for (int i = 0; i < count; i++) {
                String[] result = new String[pinyins.size()];
                int dividend = i;
                for (int j = 0; j < last; j++) {
                    result[j] = pinyins.get(j)[dividend / divisors[j]];
                    dividend %= divisors[j];
                }
                result[last] = pinyins.get(last)[i % pinyins.get(last).length];
                results.add(result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return results;
    }

    private ArrayList<String[]> getAll(ArrayList<String[]> arrays) {
        ArrayList<String[]> aaa = new ArrayList<String[]>();

        return aaa;
    }

    private String[] getAllPinYin(String str) {
        String[] vals = new String[]{};
        // Only a single character in the CJK range U+4E00 to U+9FA5 is looked up; anything else
        // keeps the empty array.
        if (str.matches("^[\u4e00-\u9fa5]{1}$")) {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
            char c = str.charAt(0);
            try {
                vals = PinyinHelper.toHanyuPinyinStringArray(c, format);
                for (int i = 0; i < vals.length; i++) {
                    // Tone numbers are removed, e.g. ZHONG1 becomes ZHONG. Readings that differ
                    // only in tone become equal strings, so getAllChange can produce the same
                    // combination more than once.
                    vals[i] = vals[i].replaceAll("\\d+", "");
                }
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
        }
        return vals;
    }

    /*
     * 根据拼音的近似化，使汉字之间产生近似化
     *
     * */
    public String changeWithSimilarity(String input) {
        // Each character is folded through changeWord and the pieces are concatenated, e.g. 3上
        // becomes SHANGSHANG.
        String output = input;
        try {
            output = changeWordProcessSignal(output);
            StringBuilder strBuilder = new StringBuilder();
            String strChanged = "";
            for (int index = 0; index < input.length(); index++) {
                String str = input.substring(index, index + 1);
                strChanged = changeWord(str);
                strBuilder.append(strChanged);
            }
            output = strBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /*
     * 根据中文得到拼音
     *
     * */
    public String changeWithPinyin(String input) {
        // Each stripped character is replaced by its first reading from changePinYin, e.g. 中国
        // becomes ZHONGGUO. Characters without a reading, digits included, are dropped.
        String output = input;
        try {
            output = changeWordProcessSignal(output);
            StringBuilder strBuilder = new StringBuilder();
            String strChanged = "";
            for (int index = 0; index < output.length(); index++) {
                String str = output.substring(index, index + 1);
                strChanged = changePinYin(str);
                strBuilder.append(strChanged);
            }
            output = strBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;

    }

    /**
     * Only the first reading is kept, so a character with several readings maps to that one. A
     * character pinyin4j cannot read gives an empty string.
     */
    private String changePinYin(String str) {
        String strPinyin = "";
        try {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
            char c = str.charAt(0);
            String[] vals = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (vals == null || vals.length == 0) {
                strPinyin = "";
            } else {
                strPinyin = vals[0];
                strPinyin = strPinyin.replaceAll("\\d+", "");
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
            strPinyin = "";
        }

        return strPinyin;
    }

    /**
     * Digits are mapped to Chinese numerals through numberString and then read like Chinese
     * characters; any other character yields an empty string. For 3 the reading SAN folds to
     * SHANG, the same key as 上, and this is how near-sounding characters end up equal.
     */
    private String changeWord(String strInput) {
        String strOutput = "";
        // Only the first character is used; an empty argument throws here and the catch leaves the
        // result empty.
        String str = strInput.substring(0, 1);
        String strPinyin = "";
        boolean flagGetPinyin = false;

        try {
            if (str.matches("^[0-9]{1}$")) {

                String numberStringArabic = "0123456789";
                strPinyin = numberString[numberStringArabic.indexOf(str)];

                HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
                format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
                char c = strPinyin.charAt(0);

                String[] vals = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (vals == null || vals.length == 0) {
                    strPinyin = "";
                    flagGetPinyin = false;
                } else {
                    strPinyin = vals[0];
                    strPinyin = strPinyin.replaceAll("\\d+", "");
                    flagGetPinyin = true;
                }
            } else if (str.matches("^[\u4e00-\u9fa5]{1}$")) { // 如果字符串是中文
                HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
                format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
                char c = str.charAt(0);
                String[] vals = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (vals == null || vals.length == 0) {
                    strPinyin = "";
                    flagGetPinyin = false;
                } else {
                    strPinyin = vals[0];
                    strPinyin = strPinyin.replaceAll("\\d+", "");
                    flagGetPinyin = true;
                }
            }
            if (flagGetPinyin) {
                String strPinyinFuzzy = strPinyin;
                strPinyinFuzzy = replaceHeadString(strPinyinFuzzy);
                strPinyinFuzzy = replaceTailString(strPinyinFuzzy);
                strPinyinFuzzy = replaceSpeicalString(strPinyinFuzzy);
                strOutput = strPinyinFuzzy;
            } else {
                strOutput = "";
            }

        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strOutput;
    }

    /**
     * Expects uppercase input, since the head and tail replacements match uppercase letters. Head
     * runs before tail, e.g. NAN becomes LAN and then LANG.
     */
    public String pinyinFuzzy(String strPinyin) {
        String strPinyinFuzzy = strPinyin;
        strPinyinFuzzy = replaceHeadString(strPinyinFuzzy);
        strPinyinFuzzy = replaceTailString(strPinyinFuzzy);
        strPinyinFuzzy = replaceSpeicalString(strPinyinFuzzy);
        return strPinyinFuzzy;
    }

    private String replaceSpeicalString(String strPinyin) {
        // Only a whole reading equal to LU, in any case, is rewritten to RU; LUO stays as it is.
        String strPinyinDest = strPinyin;
        //六
        if (strPinyin.equalsIgnoreCase("LU")) {
            strPinyinDest = "RU";
        }
        return strPinyinDest;
    }

    private String replaceTailString(String strPinyin) {
        String strPinyinDest = strPinyin;
        // Readings already containing ANG, ENG or ING are left alone. Otherwise the first of AN,
        // EN, IN found, checked in that order, gains a G, so JIAN becomes JIANG and XIN becomes
        // XING.
        if (strPinyin.contains("ANG") || strPinyin.contains("ENG") || strPinyin.contains("ING")) {

        } else if (strPinyin.contains("AN")) {
            strPinyinDest = strPinyin.replace("AN", "ANG");
        } else if (strPinyin.contains("EN")) {
            strPinyinDest = strPinyin.replace("EN", "ENG");
        } else if (strPinyin.contains("IN")) {
            strPinyinDest = strPinyin.replace("IN", "ING");
        }
        return strPinyinDest;
    }

    private String replaceHeadString(String strPinyin) {
        String strPinyinDest = strPinyin;
        // Readings already containing ZH, CH or SH are unchanged. Otherwise the first of Z, C, S
        // found gains an H, e.g. ZI becomes ZHI. A reading with L stays as it is, and only a
        // leading N turns into L.
        if (strPinyin.contains("ZH") || strPinyin.contains("CH") || strPinyin.contains("SH")) {
        } else if (strPinyin.contains("Z")) {
            strPinyinDest = strPinyin.replace("Z", "ZH");
        } else if (strPinyin.contains("C")) {
            strPinyinDest = strPinyin.replace("C", "CH");
        } else if (strPinyin.contains("S")) {
            strPinyinDest = strPinyin.replace("S", "SH");
        } else if (strPinyin.contains("L")) {
            strPinyinDest = strPinyin.replace("L", "L");
        } else if (strPinyin.indexOf('N') == 0) {
            strPinyinDest = strPinyin.replaceFirst("N", "L");
        }
        return strPinyinDest;
    }

    /**
     * Removes the full-width comma and period, the hyphen, full-width and ASCII question marks,
     * and ASCII spaces; other punctuation passes through.
     */
    private String changeWordProcessSignal(String strInput) {
        String strOutput = strInput;
        strOutput = strOutput.replace("，", "");
        strOutput = strOutput.replace("。", "");
        strOutput = strOutput.replace("-", "");
        strOutput = strOutput.replace("？", "");
        strOutput = strOutput.replace("?", "");
        strOutput = strOutput.replace(" ", "");
        return strOutput;
    }

}
