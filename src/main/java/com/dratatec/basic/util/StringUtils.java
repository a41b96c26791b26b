/*
 * String helpers: parsing numbers with a default, checks for empty and integer text, capitalizing,
 * and building file names through NameConverter.convert.
 */
package com.dratatec.basic.util;

import java.util.Locale;

public class StringUtils {

    /**
     * Any exception, including one from null or unparsable input, is swallowed and the default is
     * returned.
     */
    public static float parseFloat(String value, float defaultValue) {
        try {
            defaultValue = Float.parseFloat(value);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static int parseInt(String value, int defaultValue) {
        // The regex check rejects null, blanks and decimals before parsing. A value that matches
        // but overflows, such as 99999999999, still throws in parseInt and yields the default.
        if (isInteger(value)) {
            try {
                defaultValue = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static long parseLong(String value, long defaultValue) {
        if (isInteger(value)) {
            try {
                defaultValue = Long.parseLong(value);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    /**
     * 首字符大写
     * 
     * @param str
     * @return
     */
    public static String capitalize(String str) {
        // Uppercases the first character and removes the first word character the regex finds,
        // e.g. "abc" gives "A" + "bc"; an empty string throws.
        return new StringBuilder().append(str.substring(0, 1).toUpperCase(Locale.CHINA)).append(str.replaceFirst("\\w", "")).toString();
    }

    /**
     * 将转换后的名称与后缀用"."拼接
     * 
     * @param name
     * @param suffix
     * @return
     */
    public static String buildName(String name, String suffix) {
        if (name != null && name.length() > 0) {
            if (suffix == null) {
                return NameConverter.convert(name);
            } else {
                return new StringBuilder().append(NameConverter.convert(name)).append(".").append(suffix).toString();
            }
        }
        return null;
    }

    /**
     * 判断字符串是否为空
     * 
     * @param value
     * @return
     */
    public static boolean isEmpty(Object value) {
        // The literal text "null" also counts as empty; a non-string object counts as empty only
        // when it is null.
        return value == null || "".equals(value) || "null".equals(value);
    }

    /**
     * 判断是否为整型数字
     * 
     * @param str
     * @return
     */
    public static boolean isInteger(String str) {
        return str != null && str.matches("[-]{0,1}[0-9]+");
    }

    public static int toInt(String value, int defaultValue) {
        return parseInt(value, defaultValue);
    }

    /**
     * File name for a url: the converted url followed by the url's extension, e.g. ".jpg".
     */
    public static String urlToName(String url) {
        String suffix = "";
        if (url != null) {
            String path = url;
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            int dot = path.lastIndexOf('.');
            if (dot > path.lastIndexOf('/') && dot >= 0) {
                suffix = path.substring(dot);
            }
        }
        return urlToNameNoSuffix(url) + suffix;
    }

    /**
     * File name for a url without extension: the converted url.
     */
    public static String urlToNameNoSuffix(String url) {
        // String.valueOf turns a null url into the text "null" before conversion.
        return NameConverter.convert(String.valueOf(url));
    }

}
