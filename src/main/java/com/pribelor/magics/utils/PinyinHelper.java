/*
 * Turns the leading characters of a string into pinyin and then into initials, using pinyin4j.
 * toPinyinArray lists the readings of each of the first max characters (lowercase, no tone, ü
 * written as v). firstCombination concatenates them into every reading combination.
 * getInitialLetters keeps the first letter of each combination, upper-cased, or returns "#" when
 * all of them are empty.
 */
package com.pribelor.magics.utils;

import java.util.Locale;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinHelper {

    public static String[] toPinyinArray(final String text, final int max) {
        final char[] cs = text.toCharArray();
        final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        final int count = Math.min(max, cs.length);
        String[][] py = new String[count][];
        for (int i = 0; i < count; i++) {
            final char c = cs[i];
            // Only U+4E00 to U+9FA5 counts as Chinese; ASCII letters stay as they are, and
            // everything else becomes an empty reading.
            if (String.valueOf(c).matches("[\\u4E00-\\u9FA5]+")) {
                try {
                    py[i] = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(cs[i], format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
                py[i] = new String[]{String.valueOf(cs[i])};
            } else {
                py[i] = new String[]{""};
            }
        }
        return firstCombination(py);
    }

    public static String[] firstCombination(String[][] py) {
        // Empty text or a max of zero gives null, which getInitialLetters turns into "".
        if (py.length == 0) return null;
        py = combineSyllables(py);
        return py[0];
    }


    private static String[][] combineSyllables(String[][] py) {
        int count = py.length;
        // Merges the first two slots into their cross product and repeats until one slot is left:
        // {a,b},{c},{d} becomes {ac,bc},{d}, then {acd,bcd}. A null in either of the first two
        // slots stops merging there.
        if (count < 2 || py[0] == null || py[1] == null) return py;
        final int length0 = py[0].length;
        final int length1 = py[1].length;
        final String[] p = new String[length0 * length1];
        int index = 0;
        for (int i = 0; i < length0; i++) {
            for (int j = 0; j < length1; j++) {
                p[index] = py[0][i] + py[1][j];
                index++;
            }
        }
        final String[][] temp = new String[count - 1][];
        System.arraycopy(py, 2, temp, 1, count - 2);
        temp[0] = p;
        py = combineSyllables(temp);
        return py;
    }

    public static String getInitialLetters(final String raw, int maxFirstCharacters) {
        if (raw == null) return "";
        final String[] split_str = PinyinHelper.toPinyinArray(raw, maxFirstCharacters);
        if (split_str == null) {
            return "";
        }
        String letters = "";
        for (final String i : split_str) {
            // Gives one letter per combination, not per character: "ab1" yields {"ab"} and so "A",
            // and "12" yields {""} and so "#".
            if (i.length() > 1) {
                letters += i.substring(0, 1);
            } else {
                letters += i;
            }
        }
        return "".equals(letters) ? "#" : letters.toUpperCase(Locale.getDefault());
    }

    public static String toPinyin(final String raw, int maxFirstCharacters) {
        return getInitialLetters(raw, maxFirstCharacters);
    }
}
