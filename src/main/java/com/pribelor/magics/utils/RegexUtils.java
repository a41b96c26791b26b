/*
 * Static validators that use String.matches, so each pattern must match the entire input. isPhone,
 * isNumber, isImageUrl, isPassword and isUrl return false for null, while isNameRule, isZipCode
 * and isCarNumber throw NullPointerException.
 */
package com.pribelor.magics.utils;

public class RegexUtils {

    /**
     * A 1 followed by exactly ten digits, eleven in all.
     */
    protected static final String PHONE = "1[\\d]{10}";
    protected static final String ZIP_CODE = "[0-9]{6}";
    /**
     * The trailing star lets the empty string pass, as it does for CAR_NUMBER.
     */
    protected static final String NAME_RULE = "[\\u4E00-\\u9FA5A-Za-z0-9_+=,.$%^@!#]*";
    protected static final String CAR_NUMBER = "[\\u4E00-\\u9FA5A-Za-z0-9]*";
    protected static final String IMAGE_URL = "http://[a-zA-Z0-9.:/x_*=#^\\-&%()@~,]+.((jpg)|(JPG)|(png)|(PNG))";
    /**
     * The lookaheads reject all-digit or all-letter input of 6 to 14 letters and digits; "abc123"
     * passes, "123456" fails.
     */
    protected static final String PASSWORD = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,14}$";

    public static boolean isPhone(String phone) {
        if(phone == null) return false;
        return phone.matches(PHONE);
    }

    public static boolean isNameRule(String name) {
        return name.matches(NAME_RULE);
    }
    public static boolean isZipCode(String zipCode) {
        return zipCode.matches(ZIP_CODE);
    }
    public static boolean isCarNumber(String carNumber){
        return carNumber.matches(CAR_NUMBER);
    }
    public static boolean isNull(Object value){
        // The literal text "null" also counts as null.
        return (value == null || "".equals(value) || "null".equals(value));
    }
    public static boolean isNumber(String str){
        if(str == null) return false;
        return str.matches("[0-9]+");
    }
    public static boolean isImageUrl(String url){
        if(url == null) return false;
        return url.matches(IMAGE_URL);
    }
    public static boolean isPassword(String password){
        if(password == null) return false;
        return password.matches(PASSWORD);
    }
    public static boolean isUrl(String url){
        return url != null && url.startsWith("http://");
    }
}
