/*
 * Checks that space, newline, tab and backspace, each given as a one-character string, map to the
 * HID key codes 44, 40, 43 and 42.
 */
package com.ys7.saas.remote.control.keyboard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EZSaasHIDKeyCodeMapperTest {

    @Test
    public void whitespaceCharactersGiveTheirTableCodes() {
        assertEquals(44, EZSaasHIDKeyCodeMapper.getKeyCode(" "));
        assertEquals(40, EZSaasHIDKeyCodeMapper.getKeyCode("\n"));
        assertEquals(43, EZSaasHIDKeyCodeMapper.getKeyCode("\t"));
        assertEquals(42, EZSaasHIDKeyCodeMapper.getKeyCode("\b"));
    }
}
