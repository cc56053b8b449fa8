/*
 * Plain JVM checks, with no Android runtime, of the account validators, the AES and SHA-256
 * encoders and the app-type text conversions.
 */
package com.branoro.ai.b2b.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Rules the account, home and device screens rely on. */
public class UtilityRulesTest {

    @Test
    public void accountValidation() {
        assertTrue(RegularManager.checkMobileNumber("13812345678"));
        assertFalse(RegularManager.checkMobileNumber("1381234567"));   // 10 digits
        // Eleven digits, but 12 is not an accepted mobile prefix.
        assertFalse(RegularManager.checkMobileNumber("12812345678"));  // no 12x prefix
        assertFalse(RegularManager.checkMobileNumber(null));
        assertTrue(RegularManager.checkMailRegular("li.lei@mail.example.com"));
        // The domain needs a dot-separated suffix, and a bare number is not a mail address either.
        assertFalse(RegularManager.checkMailRegular("li.lei@example"));
        assertFalse(RegularManager.checkMailRegular("13812345678"));
        assertTrue(RegularManager.checkName("我的家_2"));
        // A space is rejected, as is the empty name, while Chinese, digits and underscore pass.
        assertFalse(RegularManager.checkName("我的 家"));
        assertFalse(RegularManager.checkName(""));
    }

    @Test
    public void aesRoundTripAndWrongKey() {
        String cipher = AES128Coder.encode("session-42", "AES_KEY_PLACEHOLDER");
        // Ten bytes of text fit one 16-byte block, printed as 32 lowercase hex digits.
        assertTrue(cipher.matches("[0-9a-f]{32}"));
        assertEquals("session-42", AES128Coder.decode(cipher, "AES_KEY_PLACEHOLDER"));
        // the same cipher text as the SDK's cloud encoding under the same key text
        assertEquals(com.branoro.msmartsdk.common.utils.Util.encodeAES128("session-42"), cipher);
        assertNotEquals("session-42", AES128Coder.decode(cipher, "0123456789abcdef"));
        // A non-hex input of the wrong length cannot be decoded and yields null rather than
        // throwing.
        assertNull(AES128Coder.decode("xyz", "0123456789abcdef"));
    }

    @Test
    public void sha256MatchesJdk() throws Exception {
        String text = "密码Passw0rd";
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest non-negative and %064x keeps leading zeros, so a digest
        // starting 0x0f still prints all 64 digits.
        assertEquals(String.format("%064x", new BigInteger(1, digest)), SHA256Encoder.encode(text));
    }

    @Test
    public void appTypeText() {
        assertTrue("0xac".equalsIgnoreCase(Util.intToAppType(0xAC)));
        // Two uppercase hex digits, zero-padded, so 10 becomes 0x0A.
        assertEquals("0x0A", Util.intToAppType(10));
        // 0xAC parsed into a byte wraps to -84, the same bits as (byte) 0xAC.
        assertEquals((byte) 0xAC, Util.StringToByte("0xac"));
    }
}
