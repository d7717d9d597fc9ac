package com.obsalin.watch2.Iflytek.Utility.LocalUtil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The input rules the account, contact and watch screens check before anything is sent.
 */
public class InputCheckTest {

    @Test
    public void phoneNumbersAreDigitsWithAnOptionalPlusOrAnAreaCodeAndHyphen() {
        assertTrue(InputCheck.isPhoneNumber("13800000001"));
        assertTrue(InputCheck.isPhoneNumber("+8613800000001"));
        assertTrue(InputCheck.isPhoneNumber("010-12345678"));
        assertFalse(InputCheck.isPhoneNumber("138 0000"));
        assertFalse(InputCheck.isPhoneNumber("010-123"));
        assertFalse(InputCheck.isPhoneNumber(""));
    }

    @Test
    public void passwordsAndSmsCodesAreAsciiLettersAndDigits() {
        assertTrue(InputCheck.isEnglishOrNumber("abc123"));
        assertFalse(InputCheck.isEnglishOrNumber("abc 123"));
        assertFalse(InputCheck.isEnglishOrNumber("密码123"));
        assertTrue(InputCheck.isNumber("0123"));
        assertFalse(InputCheck.isNumber("12a"));
        assertFalse(InputCheck.isNumber(null));
    }

    @Test
    public void namesAllowChineseAndForSomeScreensLettersAndDigits() {
        assertTrue(InputCheck.isChinese("外公"));
        assertFalse(InputCheck.isChinese("外公a"));
        assertTrue(InputCheck.isChineseEnglishOrNumber("妈妈2"));
        assertFalse(InputCheck.isChineseEnglishOrNumber("妈妈!"));
        assertTrue(InputCheck.isChineseOrEnglish("Tom汤姆"));
        assertFalse(InputCheck.isChineseOrEnglish("Tom1"));
    }
}
