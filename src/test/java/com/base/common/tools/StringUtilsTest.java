/*
 * Checks StringUtils' phone-number rule and its md5 text form.
 */
package com.base.common.tools;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The phone-number rule that login, register and the address form check before they send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

    @Test
    public void phoneNumberIsElevenDigitsStartingWithOne() {
        // Accepts 11 digits that begin with 1. It rejects a different first digit, ten digits, and
        // null, and null returns false without throwing.
        assertTrue(StringUtils.isPhoneNumber("13800138000"));
        assertFalse(StringUtils.isPhoneNumber("23800138000"));
        assertFalse(StringUtils.isPhoneNumber("1380013800"));
        assertFalse(StringUtils.isPhoneNumber(null));
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        // The expected digest is 32 lowercase hex characters.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtils.md5("123456"));
    }
}
