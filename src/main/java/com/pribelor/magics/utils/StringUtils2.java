/*
 * Static string tests covering emptiness, allowed characters, integer form, and http and
 * file-extension checks, plus the zip path paired with a picture path.
 */
package com.pribelor.magics.utils;

public class StringUtils2 {
    /**
     * 判断数据是否为空
     * 空-->true
     *
     * @return true ：没有数据 false：有数据
     */
    public static boolean isEmpty(Object obj) {
        // The text "null" also counts as empty.
        if (obj == null || "".equals(obj) || "null".equals(obj)) {
            return true;
        }
        return false;
    }


    /**
     * 判断是否为有效的内容
     */
    public static boolean isValidText(String text) {
        // At least one character is needed, and a null argument throws NullPointerException.
        return text.matches("[\\u4E00-\\u9FA5A-Za-z0-9_+=,. $%^@!#]+");
    }

    public static boolean isInteger(String str) {
        if (str == null) {
            return false;
        }
        // Checks form only: "-007" passes, and so does a number too large for int.
        return str.matches("[-]{0,1}[0-9]+");
    }

    public static boolean isImageUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.matches("http://[a-zA-Z0-9.:/x_*=#^\\-&%()@~,]+.((webp)|(WEBP)|(jpg)|(JPG)|(png)|(PNG))");
    }

    /**
     * 判断是否为字母与数字的组合且长度在3到15之间
     */
    public static boolean isAlphanumericLength(String str) {
        if (str == null) {
            return false;
        }
        return str.matches("[0-9A-Za-z]{3,15}$");
    }

    public static boolean isHttpUrl(String url){
        if (url == null) {
            return false;
        }
        return url.startsWith("http://");
    }

    /**
     * Letters and digits only, 3 to 15 of them.
     */
    public static boolean hasNoSpecialChars(String str) {
        return isAlphanumericLength(str);
    }

    public static boolean isGif(String url) {
        return url != null && url.toLowerCase().endsWith(".gif");
    }

    public static boolean isGifPath(String path) {
        return isGif(path);
    }

    public static boolean isZip(String path) {
        return path != null && path.toLowerCase().endsWith(".zip");
    }

    /**
     * The zip package that goes with a picture: the same path with ".zip" for its extension.
     */
    public static String getZipPath(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // The extension is replaced only when the last dot comes after the last slash: "/a/b.jpg"
        // gives "/a/b.zip", while "/a.d/b" gives "/a.d/b.zip".
        return (dot > slash ? path.substring(0, dot) : path) + ".zip";
    }
}
