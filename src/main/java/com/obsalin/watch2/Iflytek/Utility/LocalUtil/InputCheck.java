/*
 * Regular-expression checks for user input: digits only, phone numbers, and sets of Chinese
 * characters, Latin letters and digits, each returning false for null. Every check uses
 * String.matches, so the whole string must match, and an empty string fails because each pattern
 * needs at least one character. Two helpers reshape phone strings: one keeps only the digits and a
 * leading plus, the other inserts a hyphen after a landline area code.
 */
package com.obsalin.watch2.Iflytek.Utility.LocalUtil;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputCheck
{
    public static boolean isNumber(String str) {
        // ASCII digits only, so "0123" passes while "-1" and "1.5" fail.
        if (str != null && str.matches("^[0-9]+$")) {
            return true;
        } else {
            return false;
        }
    }

    // 判断是否是电话号码
    public static boolean isPhoneNumber(String str) {
        // Accepts either digits with an optional leading plus, such as "+123", or an optional area
        // code followed by a hyphen and 6 to 8 digits, such as "010-12345678" or "-123456".
        if(str != null && (str.matches("^(\\+)?[0-9]+$") || str.matches("^(010|02\\d|0[3-9]\\d{2})?-\\d{6,8}$"))) {
            return true;
        }
        return false;
    }

    // 检查是否全是汉字
    public static boolean isChinese(String str) {
        // The range U+4E00 to U+9FA5 covers CJK ideographs only, so Chinese punctuation, spaces
        // and digits fail.
        if (str != null && str.matches("^[\u4e00-\u9fa5]+$")) {
            return true;
        } else {
            return false;
        }
    }

    //检查是否全是汉字、英文或数字
    public static boolean isChineseEnglishOrNumber(String str) {
        if (str != null && str.matches("^[a-z0-9A-Z\u4e00-\u9fa5]+$")) {
            return true;
        }
        return false;
    }

    //检查是否全是英文或数字
    public static boolean isEnglishOrNumber(String str) {
        if (str != null && str.matches("^[a-z0-9A-Z]+$")) {
            return true;
        }
        return false;
    }

    //检查是否是汉字或字母
    public static boolean isChineseOrEnglish(String str) {
        if (str != null && str.matches("^[a-zA-Z\u4e00-\u9fa5]+$")) {
            return true;
        }
        return false;
    }

    /**
     * Removes every non-digit character and restores a leading "+" if there was one, so "+86
     * 138-0000" becomes "+861380000". A null input throws at startsWith.
     */
    public static String phoneNumFilter(String numberStr)
    {
        String regEx = "[^0-9]*";
        String begin = "";
        if (numberStr.startsWith("+")) {
            begin = "+";
            numberStr = numberStr.substring(0,numberStr.length());
        }
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(numberStr);
        return begin + m.replaceAll("").trim();
    }

    public static String addBreakForLandlineNumber(String number) {
        // Only a string of 6 to 8 digits, optionally preceded by an area code, is changed. The
        // second pattern requires the code, so "01012345678" becomes "010-12345678", while
        // "12345678" and any non-matching input are returned unchanged.
        if (number.matches("^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$")) {
            String zipCode = "";
            Pattern PATTERN_ZIPCODE = Pattern.compile("^(010|02\\d|0[3-9]\\d{2})\\d{6,8}$");
            Matcher matcher = PATTERN_ZIPCODE.matcher(number);
            if (matcher.find()) {
                zipCode = matcher.group(1);
            }
            if (!TextUtils.isEmpty(zipCode)) {
                number = zipCode + "-" + number.substring(zipCode.length(), number.length());
            }
        }
        return number;
    }
}
