/*
 * Static helpers for binding a device over Wi-Fi. They convert between hex, decimal and byte
 * forms, parse the SSID, device type and serial from scanned QR codes, and classify Wi-Fi scan
 * results and SSIDs. They also check reachability with the system ping command and format numbers
 * and times. The QR parsers all strip the MODE suffix first and then branch on the remaining
 * length. Multi-byte integers are packed little-endian throughout, so the int, short and long
 * converters and the hex/decimal string converters round-trip with each other.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.branoro.ai.b2b.utility.HelperLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class BindDeviceUtils {
	
	/**
	 * The suffix that getQRCodeWithoutMode strips and isMSCDeviceFromQRCode tests for.
	 */
	private static final String MODE = "&mode=1";
	
	private static final String TAG = "BindDeviceUtils";

    /**
     * Reads two hex characters per byte and ignores a trailing odd character. For example, "0aff"
     * gives {0x0A, (byte)0xFF}, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexStringToBytes(String hexString) {
        int len = (hexString.length() / 2);
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = Integer.valueOf(hexString.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return bytes;
    }

    public static String hexStringToByteString(String hexString) {
        String str = "";
        int len = (hexString.length() / 2);
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) (Integer.valueOf(hexString.substring(i * 2, i * 2 + 2),
                    16).byteValue() & 0xff);
        }
        // The bytes are decoded with the platform default charset, so values above 0x7F depend on
        // that charset.
        str = new String(bytes);
        return str;
    }

    public static String covertScanResultToString(ScanResult result) {
        return result == null ? "null\n" : (new StringBuffer()).append("SSID = ").append(result.SSID).
                append(" | BSSID = ").append(result.BSSID)
                .append(" | capabilities = ").append(result.capabilities).
                        append(" | level = ").append(result.level).append("\n").toString();
    }
    
    /**
     * Convert the signal strength to a relative signal strength.
     * @param scanResult
     * @return 0 for null, -1 for an unknown level, otherwise a level from 0 (weakest) to 3 (strongest)
     */
    public static int calculateWifiSignalLevel(ScanResult scanResult) {
    	int level = 0;
    	if (scanResult != null) {
    		if (scanResult.level == Integer.MAX_VALUE) {
				level = -1;
			} else {
				// Buckets the RSSI in level into four steps, 0 to 3.
				level = WifiManager.calculateSignalLevel(scanResult.level, 4);
			}
		}
    	return level;
    }
    
    private static String getQRCodeWithoutMode(String qrCode) {
    	String qrCodeWithoutMode = qrCode;
    	// The suffix is removed only when it ends the string; elsewhere it is left in place.
    	if (qrCode.endsWith(MODE)) {
    		qrCodeWithoutMode = qrCode.substring(0, qrCode.length() - MODE.length());
    	}
    	return qrCodeWithoutMode;
    }
    
    /**
     * Get SSID from QRCode
     * @param qrcode
     * @return
     */
    public static String getSSIDFromQRCode(String qrcode) {
    	String ret = "";
    	// strip "&mode=1"
    	String qrCodeWithoutMode = getQRCodeWithoutMode(qrcode);
    	// The length of the stripped code picks the format. Lengths 22, 64, 69 and 70 give the
    	// fixed prefix plus the last four characters, lengths 106 and 109 give the last 13
    	// characters, and any other length gives "".
    	if (qrCodeWithoutMode.length() == 22 || qrCodeWithoutMode.length() == 64
    			|| qrCodeWithoutMode.length() == 70 || qrCodeWithoutMode.length() == 69) {
			ret = "midea_ac_" + qrCodeWithoutMode.substring(qrCodeWithoutMode.length() - 4, qrCodeWithoutMode.length());
		} else if (qrCodeWithoutMode.length() == 106 || qrCodeWithoutMode.length() == 109) {
			ret = qrCodeWithoutMode.substring(qrCodeWithoutMode.length() - 13, qrCodeWithoutMode.length());
		}
    	return ret;
    }
    
    public static String getDeviceTypeFromQRCode(String qrcode) {
    	String ret = "";
    	// strip "&mode=1"
    	String qrCodeWithoutMode = getQRCodeWithoutMode(qrcode);
    	if (qrCodeWithoutMode.length() == 22 || qrCodeWithoutMode.length() == 64
    			|| qrCodeWithoutMode.length() == 70 || qrCodeWithoutMode.length() == 69) {
    		ret = "0xac";
    	} else if (qrCodeWithoutMode.length() == 106 || qrCodeWithoutMode.length() == 109) {
    		// Takes the characters at length-7 and length-6. These are positions 6 and 7 of the
    		// 13-character SSID that getSSIDFromQRCode returns, the same pair
    		// getDeviceTypeFromSSID reads.
    		ret = "0x" + qrCodeWithoutMode.substring(qrCodeWithoutMode.length() - 7, qrCodeWithoutMode.length() - 5);
    	}
    	return ret;
    }
    
    public static boolean isMSCDeviceFromQRCode(String qrcode) {
    	boolean isMSCDevice = false;
    	// Tests the raw code, before any stripping.
    	if (qrcode.endsWith(MODE)) {
    		isMSCDevice = true;
    	}
    	return isMSCDevice;
    }
    
    public static String getSSIDFromWifiInfo(WifiInfo wifiInfo) {
    	String ssid = null;
    	if (wifiInfo != null) {
			ssid = wifiInfo.getSSID();
            // From API 17 getSSID returns a UTF-8 name wrapped in double quotes, so the quotes are
            // removed to compare it with plain names.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
		}
    	return ssid;
    }
    
    public static boolean isMideaDevice(String SSID) {
    	boolean ret = false;
    	// The SSID must be exactly 13 characters, start with the MIDEA prefix, have underscores at
    	// indexes 5 and 8, and have a hex digit in either case at indexes 6 and 7.
    	if (SSID != null && SSID.length() == 13 && SSID.charAt(5) == '_' && SSID.charAt(8) == '_'
				&& SSID.startsWith(MIDEA)
				&& ((SSID.charAt(6) >= '0' && SSID.charAt(6) <= '9') || (SSID.charAt(6) >= 'A' && SSID.charAt(6) <= 'F') || (SSID.charAt(6) >= 'a' && SSID.charAt(6) <= 'f'))
				&& ((SSID.charAt(7) >= '0' && SSID.charAt(7) <= '9') || (SSID.charAt(7) >= 'A' && SSID.charAt(7) <= 'F') || (SSID.charAt(7) >= 'a' && SSID.charAt(7) <= 'f'))
				) {
			ret = true;
		}
    	return ret;
    }
    
    public static final String MIDEA = "midea";
    public static final String DEFAULT_MIDEA_PASSWORD = "12345678";
    public static final String DEFAULT_QR_CODE
    		= "http://www.acme.example/midea_XX/index.html?cd=1234567890123456789012345678901234567890&SSID=midea_XX_YYYY";
    
    public static ScanResult getMaxLevel(List<ScanResult> scanResults) {
    	ScanResult ret = null;
    	if (scanResults != null && scanResults.size() != 0) {
    		// Starting from the first entry means a non-empty list always yields a result.
    		ret = scanResults.get(0);
			for (ScanResult scanResult : scanResults) {
				// Keeps the entry with the largest level value; on a tie the earlier entry stays.
				if (scanResult.level > ret.level) {
					ret = scanResult;
				}
			}
		}
    	return ret;
    }
    
    public static boolean ping(String host, int timeout) {
    	HelperLog.d(TAG, "ping host timeout:" + host + timeout);   
		boolean isWanConnect = false;
        Process p = null; 
        int status;   
        long time = System.currentTimeMillis();
        try {
            // -c 1 sends a single echo request, and -w gives ping an overall deadline in seconds.
            p = Runtime.getRuntime().exec(new String[] {"ping", "-c", "1", "-w", String.valueOf(timeout), host});   
            // Blocks until the ping process exits; only exit status 0 counts as reachable.
            status = p.waitFor();
            if (status == 0) {
            	isWanConnect = true;
            } else {
            	isWanConnect = false;
            }
            HelperLog.d(TAG, "ping  host status:" + host + status);   
        } catch (IOException e) {   
            e.printStackTrace();   
        } catch (InterruptedException e) {   
            e.printStackTrace();   
            // Restores the interrupt flag that waitFor cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } catch(Exception e){
        	e.printStackTrace();
        } finally {
            if (p != null) {
                // Destroys the process whether ping succeeded, failed or threw.
                p.destroy();
            }
        }
        time = System.currentTimeMillis()- time;
        // Logs 1 when the elapsed milliseconds reached the timeout converted from seconds,
        // otherwise 0.
        HelperLog.d(TAG, "ping  " + (time >= timeout * 1000 ? 1 : 0) + "  host time:" + host + time );
		return isWanConnect;
    }
    
    public static String byteToHexString(byte src) {
    	StringBuilder stringBuilder = new StringBuilder("");
    	
    	// Masking removes sign extension: (byte)-1 becomes 255 and gives "ff", while 5 is padded
    	// to "05".
    	int v = src & 0xFF;  
        String hv = Integer.toHexString(v);  
        if (hv.length() < 2) {  
            stringBuilder.append(0);  
        }  
        stringBuilder.append(hv);  
	    
	    return stringBuilder.toString();  
    }
    
    /** 
     * Convert a byte array to a lower-case hexadecimal string 
     */  
    public static String bytesToHexString(byte[] src) {  
        StringBuilder stringBuilder = new StringBuilder("");  
        if (src == null || src.length <= 0) {  
            return null;  
        }  
        for (int i = 0; i < src.length; i++) {  
            int v = src[i] & 0xFF;  
            String hv = Integer.toHexString(v);  
            if (hv.length() < 2) {  
                stringBuilder.append(0);  
            }  
            stringBuilder.append(hv);  
        }  
        return stringBuilder.toString();  
    }  

    public static String byteToUcHexString(byte src) {
        // The & 0xf keeps only the nibble even though >> sign-extends a negative byte. For
        // example, (byte)0xA5 gives "A5".
        return new StringBuffer().append("0123456789ABCDEF".charAt(src >> 4 & 0xf))
                .append("0123456789ABCDEF".charAt(src & 0xf)).toString();
    }

    public static String byteToLcHexString(byte src) {
        return new StringBuffer().append("0123456789abcdef".charAt(src >> 4 & 0xf))
                .append("0123456789abcdef".charAt(src & 0xf)).toString();
    }

    public static String bytesToUcHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(src.length * 2);
        for (int i = 0; i < src.length; i++) {
            sb.append(byteToUcHexString(src[i]));
        }
        return sb.toString();
    }

    public static String bytesToLcHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(src.length * 2);
        for (int i = 0; i < src.length; i++) {
            sb.append(byteToLcHexString(src[i]));
        }
        return sb.toString();
    }

    /** 
     * Convert a byte array to a hexadecimal string, each byte followed by the separator 
     */  
    public static String bytesToHexString(byte[] src, String slipStr) {  
        StringBuilder stringBuilder = new StringBuilder("");  
        if (src == null || src.length <= 0) {  
            return null;  
        }  
        for (int i = 0; i < src.length; i++) {  
            int v = src[i] & 0xFF;  
            String hv = Integer.toHexString(v);  
            if (hv.length() < 2) {  
                stringBuilder.append(0);  
            }  
            // The separator follows every byte, including the last: {0x01, 0xAB} with ":" gives
            // "01:ab:".
            stringBuilder.append(hv + slipStr);  
        }  
        return stringBuilder.toString();  
    }  
	  
	/** 
     * Convert a byte array to a hexadecimal string with a space after each byte 
     */  
    public static String bytesToSpaceHexString(byte[] src) {  
        StringBuilder stringBuilder = new StringBuilder("");  
        if (src == null || src.length <= 0) {  
            return null;  
        }  
        for (int i = 0; i < src.length; i++) {  
            int v = src[i] & 0xFF;  
            String hv = Integer.toHexString(v);  
            if (hv.length() < 2) {  
                stringBuilder.append(0);  
            }  
            stringBuilder.append(hv);
            // The result also ends with a space, for example "01 ab ".
            stringBuilder.append(" ");
        }  
        return stringBuilder.toString();  
    }  
    
    public static byte charToByte(char c) {  
        // Only upper-case hex digits map to 0 to 15; any other character gives (byte)-1.
        return (byte) "0123456789ABCDEF".indexOf(c);  
    } 
 
    public static byte getDeviceTypeFromSSID(String ssid) {
    	byte ret = (byte) 0xFF;
    	if (ssid != null && ssid.length() > 7) {
    		// Characters 6 and 7 are parsed as one hex byte, so an SSID whose characters 6 and 7
    		// are "ac" gives (byte)0xAC. A null SSID or one of eight characters or fewer gives
    		// 0xFF.
    		ret = hexStringToBytes(ssid.substring(6, 8))[0];
    	}
    	return ret;
    }
    
    public static String getDeviceType(byte deviceType) {
    	// For example, (byte)0xAC gives "0xac".
    	return "0x" + byteToHexString(deviceType);
    }
    
    /**
     * Returns the same result as getDeviceTypeFromSSID.
     */
    public static byte getDeviceType(String ssid) {
    	byte ret = (byte) 0xFF;
    	if (ssid != null && ssid.length() > 7) {
    		ret = hexStringToBytes(ssid.substring(6, 8))[0];
    	}
    	return ret;
    }
    
    public static String getRandomNumber() {
        Random randomGenerator = new Random();
        int num = randomGenerator.nextInt(0x10000);
        // The value lies in 0 to 0xFFFF and is not padded, so the result has one to four
        // lower-case hex characters.
        return Integer.toHexString(num);
    }
    
    public static String getDeviceId(String SSID, String sn) {
    	StringBuilder deviceId = new StringBuilder("");
    	// Any invalid input gives twelve zeros.
    	if (SSID == null || SSID.length() != 13 || sn == null) {
    		deviceId.append("000000000000");
		} else {
			// The serial's hashCode becomes four little-endian bytes, which is 8 hex characters.
			// Two device-type characters from the SSID and "ff" follow, making 12 characters in
			// the shape that isTemporaryDeviceId checks.
			deviceId.append(bytesToHexString(intToBytes(sn.hashCode())));
			deviceId.append(SSID.substring(6, 8));
			deviceId.append("ff");
		}
    	return deviceId.toString();
    }

    public static boolean isTemporaryDeviceId(String sn) {
        return sn.length() == 12 && sn.substring(10, 12).equals("ff");
    }

    public static boolean isHexWepKey(String wepKey) {
        final int len = wepKey.length();

        // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
        return len == 10 || len == 26 || len == 58;
    }

    public static String getSNFromQRCode(String qrcode) {
    	String sn = getQRCodeWithoutMode(qrcode);
        try {
            // Only codes containing "http:" are parsed; any other code is returned stripped of the
            // suffix.
            if(sn.toLowerCase().contains("http:")) {
                if(sn.contains("cd=")) {
                    // Takes the text after the first "cd=" up to the next "&", so DEFAULT_QR_CODE
                    // yields its 40-digit cd value.
                    String arrCode[] = sn.split("cd=");
                    if(arrCode.length > 1) {
                        String snTemp = arrCode[1];
                        String arrSnTemp[] = snTemp.split("&");
                        if(arrSnTemp.length > 1) {
                            sn = arrSnTemp[0];
                        } else {
                            sn = snTemp;
                        }
                    }

                } else if(sn.contains("id=info")) {
                    // Keeps the last 22 characters. A shorter code throws here, and the catch
                    // returns the stripped code unchanged.
                    sn = sn.substring(sn.length() - 22, sn.length());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sn;
    }
    
    /**
     * convert a byte array to int value
     * @param bytes
     * @return
     */
    public static int bytesToInt(byte[] bytes) {
        int ret = 0;
        if (bytes == null) {
			return ret;
		}
        int[] ints = new int[4];
        // At most four bytes are read, little-endian, and missing bytes count as zero. For
        // example, {0x01, 0x02} gives 0x0201, which is 513.
        for (int i = 0; (i < bytes.length) && (i < ints.length); i++) {
            ints[i] = bytes[i] & 0xFF;
        }
        for (int i = 0; i < ints.length; i++) {
            ret |= (ints[i] << (i * 8));
        }
        return ret;
    }

    /**
     * convert a int type value to a byte array
     * @param number
     * @return
     */
    public static byte[] intToBytes(int number) {
        byte[] b = new byte[4];
        int temp = number;
        for (int i = 0; i < b.length; i++) {
            b[i] = Integer.valueOf(temp & 0xff).byteValue();
            temp = temp >> 8; // right shift 8 bits to ignore the low bits
        }
        return b;
    }

    /**
     * convert a long type value to a little-endian byte array, dropping the high zero bytes
     * @param number
     * @return
     */
    public static byte[] longToBytes(long number) {
        byte[] b = new byte[8];
        long temp = number;
        for (int i = 0; i < b.length; i++) {
        	// Stops at the first zero remainder and trims the array to the bytes written. So 0
        	// gives an empty array and 258 gives {0x02, 0x01}. A negative number never shifts down
        	// to 0, so it keeps all eight bytes.
        	if (temp == 0) {
        		byte[] bTemp = new byte[i];
        		System.arraycopy(b, 0, bTemp, 0, bTemp.length);
        		b = bTemp;
        		bTemp = null;
        		break;
        	}
            b[i] = Long.valueOf(temp & 0xff).byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    public static long bytesToLong(byte[] bytes) {
        long ret = 0;
        if (bytes == null) {
			return ret;
		}
        long[] longs = new long[8];
        for (int i = 0; (i < bytes.length) && (i < longs.length); i++) {
        	longs[i] = bytes[i] & 0xFF;
        }
        // Mirrors bytesToInt over eight bytes; bytes beyond the eighth are ignored.
        for (int i = 0; i < longs.length; i++) {
            ret |= (longs[i] << (i * 8));
        }
        return ret;
    }

    /**
     * Produces the same little-endian bytes as intToBytes.
     */
    public static byte[] intToByte(int number) {
        byte[] b = new byte[4];
        int temp = number;
        for (int i = 0; i < b.length; i++) {
            b[i] = Integer.valueOf(temp & 0xff).byteValue();
            temp = temp >> 8;
        }
        return b;
    }
     public static byte[] shortToByte(short number) {
        
         // Masking to 16 bits keeps the shift from carrying the sign of a negative short into the
         // bytes.
         int temp = number & 0x0000ffff;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = Integer.valueOf(temp & 0xff).byteValue();
            temp = temp >> 8; //right_shift
        }
        return b;
    }

    /**
     * two little-endian bytes to short
     * @param b
     * @return
     */
    public static short byteToShort(byte[] b) {
        short s0 = (short) (b[0] & 0xff);
        short s1 = (short) (b[1] & 0xff);
        // b[0] is the low byte and b[1] the high byte, so {0x02, 0x01} gives 258. Fewer than two
        // bytes throws.
        s1 <<= 8;
        return (short) (s0 | s1);
    }

    /**
     * format minutes as hh:mm.
     * @param time
     * @return
     */
    public static String timeFormat(int time) {
        StringBuilder timeStr = new StringBuilder("");
        // For example, 125 minutes gives "02:05". The sign is dropped, so -65 gives "01:05", and
        // 100 hours or more gives three hour digits.
        String h = String.valueOf((short) Math.abs(time / 60));
        String m = String.valueOf((short) Math.abs(time % 60));
        if (h.length() < 2) {
            timeStr.append("0");
            timeStr.append(h);
        } else {
            timeStr.append(h);
        }
        timeStr.append(":");
        if (m.length() < 2) {
            timeStr.append("0");
            timeStr.append(m);
        } else {
            timeStr.append(m);
        }
        return timeStr.toString();
    }
    
    public static boolean checkChineseLanguage(Context context) {
    	Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		boolean isChinese = false;
		// Any language code not starting with "en" counts as Chinese here.
		if(!language.startsWith("en")){
			isChinese = true;
		}
		
		return isChinese;
    }

    public static byte StringToByte(String data){
        // Parses characters 2 and 3 as hex, so "0xac" from getDeviceTypeFromQRCode gives
        // (byte)0xAC.
        int tempStr = Integer.parseInt(data.substring(2,4),16);
        byte devType = (byte)tempStr;
        return devType;
    }

    public static String hexToDecString(String strHex){
        // The hex bytes are read little-endian: "0201" gives {0x02, 0x01} and then 258.
        byte[] bData = hexStringToBytes(strHex);
        return String.valueOf(bytesToLong(bData));
    }
    public static String decToHexString(String strDec){
        Long nValue = Long.parseLong(strDec);
        // Inverse of hexToDecString: "258" gives "0201". For "0" longToBytes returns an empty
        // array, so the result is null.
        return bytesToHexString(longToBytes(nValue));
    }
    public static byte[] decStringToBytes(String strDec){
        if(strDec ==null)
        return null;

        String[] szDec = strDec.split(",");
        byte[] bytes = new byte[szDec.length];
        for (int nIndex=0; nIndex<szDec.length; nIndex++)
        {
            try {
                // The cast wraps values outside the byte range, so "200" gives -56. An entry that
                // fails to parse is logged and left as 0.
                bytes[nIndex] = (byte) Integer.parseInt(szDec[nIndex]);
            }
            catch(Exception e){
                HelperLog.i("decStringToBytes",e.getMessage());
            }
        }
        return bytes;
    }
    public static String bytesToDecString(byte[] bytes){
        String szBytes="";
        for (int nIndex=0; nIndex<bytes.length; nIndex++){
            // Bytes are written as signed values, so {-56, 5} gives "-56,5", the form
            // decStringToBytes reads back.
            int data  = bytes[nIndex];
            szBytes+=data;
            if(nIndex != bytes.length-1)
                szBytes+=",";
        }
        return szBytes;
    }
    public static byte[] combine(byte[] a, byte[] b) {
        // When only one array is null the other is returned as is, not copied; when both are null
        // the result is null.
        if (a != null && b != null) {
            byte[] r = new byte[a.length + b.length];
            System.arraycopy(a, 0, r, 0, a.length);
            System.arraycopy(b, 0, r, a.length, b.length);
            return r;
        } else if (a != null && b == null) {
            return a;
        } else {
            return b;
        }
    }

}
