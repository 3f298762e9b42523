/*
 * Orders MusicInfo items by title, comparing the titles character by character through each
 * character's pinyin. Chinese titles therefore sort by reading alongside Latin text. compare puts
 * null items first, then null titles, then empty titles. For two non-empty titles it walks the
 * shared prefix, turns each character into a key with getPinyinWithMark, and returns at the first
 * differing key; otherwise the shorter title comes first.
 */
package com.quavidex.alicsmart.utils;

import android.annotation.SuppressLint;

import com.quavidex.alicsmart.bean.MusicInfo;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SongsComparator implements Comparator<MusicInfo> {

    @SuppressLint("DefaultLocale")
    @Override
    public int compare(MusicInfo lhs, MusicInfo rhs) {
        // Two values of the same kind, both null or both empty, compare equal.
        if (lhs == null && rhs == null) {
            return 0;
        }
        if (lhs == null) {
            return -1;
        }
        if (rhs == null) {
            return 1;
        }
        String str0 = lhs.getTitle();
        String str1 = rhs.getTitle();

        if (str0 == null && str1 == null) {
            return 0;
        }
        if (str0 == null) {
            return -1;
        }
        if (str1 == null) {
            return 1;
        }
        if (str0.length() == 0 && str1.length() == 0) {
            return 0;
        }
        if (str0.length() == 0) {
            return -1;
        }
        if (str1.length() == 0) {
            return 1;
        }

        // Only the shared prefix is walked; characters past it are settled by the length check at
        // the end.
        int len = str0.length() <= str1.length() ? str0.length() : str1
                .length();
        for (int i = 0; i < len; i++) {
            char c0 = str0.charAt(i);
            char c1 = str1.charAt(i);

            String py0 = getPinyinWithMark(String.valueOf(c0));
            String py1 = getPinyinWithMark(String.valueOf(c1));

            // A null pinyin comes only from a blank character such as a space; two spaces at the
            // same place compare equal and the compare goes on with the rest of the titles.
            if (py0 == null && py1 == null) {
                continue;
            }
            if (py0 == null) {
                return -1;
            }
            if (py1 == null) {
                return 1;
            }

            // 既然是拼音转拼音，这里用ignore排除一下大小写
            int ret = py0.compareToIgnoreCase(py1);
            // Latin Z against 张, whose key is ZHANG plus a space, is negative because Z is a
            // prefix, and A against it is negative at the first letter. Characters sharing a first
            // reading compare equal, so same-length titles that differ only in such characters
            // return 0.
            if (ret != 0) {
                return ret;
            }
        }

        // Titles equal up to the shorter length sort shorter first, e.g. ab against abc gives -1.
        return str0.length() - str1.length();
    }

    /**
     * 获取词中各个字的拼音，以空格隔开
     */
    private String getPinyinWithMark(String src) {
        // A CJK character yields its first reading in uppercase with no tone, ü written as V, and
        // a trailing space; any other character is returned unchanged. A CJK character with no
        // reading from pinyin4j yields an empty string, which sorts before every non-empty key.
        if (src != null && !src.trim().equalsIgnoreCase("")) {
            // 如果是英文，就原样返回
            char[] srcChar = src.toCharArray();
            HanyuPinyinOutputFormat hanYuPinOutputFormat = new HanyuPinyinOutputFormat();
            hanYuPinOutputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE); // 输出拼音全部大写
            hanYuPinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 不带声调
            hanYuPinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
            StringBuffer output = new StringBuffer();
            for (int i = 0; i < srcChar.length; i++) {
                char c = srcChar[i];
                if (c < 0x4e00 || c > 0x9fa5) {
                    output.append(String.valueOf(srcChar[i]));
                    continue;
                }
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            srcChar[i], hanYuPinOutputFormat);
                    if (temp != null && temp.length > 0) {
                        output.append(temp[0]).append(" ");
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }

            }
            return output.toString();
        } else {
            return null;
        }
    }

}
