/*
 * Decrypts a message body with the shared AES singleton, after converting the hex-string key into
 * raw key bytes.
 */
package com.branoro.msmartsdk.common.net.secsmarts.algorithmAES;

import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstUtil;

/**
 * SST协议的AES解密
 */
public class SstAESDecryption {

	
	  /**
	   * 密文 *** 解密 *** 明文
	   *@param cipherBuf    消息报文体
	   *@param key 密钥信息
	   */
	  public static byte[] msgDecryption(byte[] cipherBuf,String key) throws SstException {
	    SstAlgorithmAES AT=SstAlgorithmAES.getInstance();

		// The ciphertext length must be a multiple of 16, and the result still carries any filler
		// bytes the sender appended.
		byte[] plainBuf = AT.decryptAES(cipherBuf,  SstUtil.hexStringToBytes(key));
	    return plainBuf;
	  }

}
