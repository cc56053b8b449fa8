/*
 * Computes MD5 digests and renders them as lowercase hexadecimal text, either the full 32
 * characters or a 16-character slice. String input goes through encode32(byte[]) for the raw 16
 * bytes, then through getFormattedText for the hex.
 */
package com.branoro.ai.b2b.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encoder {
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    
    /**
     * Both private constructors prevent instances, leaving only the static methods.
     */
    private MD5Encoder(){}
    
    private MD5Encoder(String encodeText){}
    private static String getFormattedText(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        
        int len = bytes.length;
        StringBuilder buf = new StringBuilder(len * 2);
        
        for (int j = 0; j < len; j++)
        {
            // Writes the high nibble, then the low one. The mask drops sign extension, so byte
            // 0xA5, which is -91, gives 10 and then 5, written as a5.
            buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
            buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
        }
        
        return buf.toString();
    }
    
    public static byte[] encode32(byte[] ecryptBytes) {
        MessageDigest digest = null;
        byte[] result = null;

        try {
            // Returns null if the digest cannot be produced; a null array makes update throw,
            // which is caught, so it also yields null.
            digest = MessageDigest.getInstance("MD5");
            digest.update(ecryptBytes);
            result = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    public static String encode32(String encodeText){
    	String md5Text = null;
    	
    	if (encodeText != null)
        {
    		// getBytes uses the platform default charset, so non-ASCII text hashes to whatever
    		// bytes that charset produces.
    		md5Text = getFormattedText(encode32(encodeText.getBytes()));
        }
        return md5Text;
    }
    
    // Middle 16 hex characters of the 32-character digest
    public static String encode16(String encodeText){
        String md5Text =  "";
        
        // A null argument makes encode32 return null, so substring throws NullPointerException
        // here.
        md5Text = encode32(encodeText).substring(8, 24);
        
        return md5Text;
    }
}
