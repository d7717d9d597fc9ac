/*
 * Decides whether two phone numbers match, allowing one number to carry a longer prefix than the
 * other by comparing trailing characters.
 */
package com.obsalin.watch2.Iflytek.Utility.LocalUtil;

import android.text.TextUtils;

public class PhoneNumberUtils {

    /**
     * 比较两个手机号码是否相等，如果有一个number为空，直接返回false
     *
     * @param phoneNumberone 手机号1
     * @param phoneNumbertwo 手机号2
     * @return 是否相等
     */
    public static boolean isPhoneNumbersEqual(String phoneNumberone, String phoneNumbertwo) {

        boolean state = true;
        // An empty or null number never matches.
        if (TextUtils.isEmpty(phoneNumberone) || TextUtils.isEmpty(phoneNumbertwo)) {
            return false;
        }
        int len_one = phoneNumberone.length();
        int len_two = phoneNumbertwo.length();

        String longOne;
        String longTwo;
        // Numbers of equal length must match exactly.
        if (len_one == len_two) {

            state = phoneNumberone.equals(phoneNumbertwo);
        } else {
            // Otherwise the shorter number's first character is dropped and the rest is compared
            // with the same number of trailing characters of the longer one. For example,
            // "+8613800138000" against "13800138000" compares "3800138000" with "3800138000" and
            // returns true.
            longOne = len_one > len_two ? phoneNumberone : phoneNumbertwo;
            String shortNumber = len_one < len_two ? phoneNumberone : phoneNumbertwo;
            longTwo = longOne.substring(longOne.length() - shortNumber.length() + 1, longOne.length());
            shortNumber = shortNumber.substring(1, shortNumber.length());

            state = shortNumber.equals(longTwo);
        }

        return state;
    }
}
