/*
 * Checks that MSmartError takes its text from Code.getCodeMessage when given only a code, keeps an
 * explicit message exactly as given, and falls back to a fixed text for a code with no entry, such
 * as 3999.
 */
package com.branoro.msmartsdk.common.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MSmartErrorTest {

    @Test
    public void messageComesFromTheCode() {
        MSmartError timeout = new MSmartError(4032);
        assertEquals(4032, timeout.getErrorCode());
        assertEquals(Code.getCodeMessage(4032), timeout.getErrorMsg());
        assertNotEquals(Code.getCodeMessage(4031), timeout.getErrorMsg());
    }

    @Test
    public void givenMessageAndUnknownCodes() {
        assertEquals("设备已经被账号为 a 的用户绑定", new MSmartError(4077, "设备已经被账号为 a 的用户绑定").getErrorMsg());
        // Server and HTTP codes pass through with a generic text.
        assertEquals("未知错误", new MSmartError(3999).getErrorMsg());
    }
}
