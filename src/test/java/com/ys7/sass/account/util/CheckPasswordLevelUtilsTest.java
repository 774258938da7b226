/*
 * Pins the password level rule: 8 to 16 characters of at least two kinds, where letters, digits
 * and symbols such as ! or _ each count as a kind; null, a space, or a single kind fails.
 */
package com.ys7.sass.account.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckPasswordLevelUtilsTest {

    @Test
    public void eightToSixteenWithTwoKinds() {
        assertTrue(CheckPasswordLevelUtils.isPasswordLevelValid("Secret123"));
        assertTrue(CheckPasswordLevelUtils.isPasswordLevelValid("12345678!"));
        assertTrue(CheckPasswordLevelUtils.isPasswordLevelValid("abcd_efgh"));
        assertFalse(CheckPasswordLevelUtils.isPasswordLevelValid(null));
        assertFalse(CheckPasswordLevelUtils.isPasswordLevelValid("Ab1"));
        assertFalse(CheckPasswordLevelUtils.isPasswordLevelValid("abcdefgh"));
        assertFalse(CheckPasswordLevelUtils.isPasswordLevelValid("12345678"));
        assertFalse(CheckPasswordLevelUtils.isPasswordLevelValid("abcd 1234"));
        // Seventeen characters, one past the limit of 16, fail even though they mix three kinds.
        assertFalse(CheckPasswordLevelUtils.isPasswordLevelValid("Abcdefgh12345678x"));
    }
}
