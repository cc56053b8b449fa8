/*
 * Encrypts a message body by padding it to whole 16-byte blocks and then running the shared AES
 * singleton with the hex-decoded key.
 */
package com.branoro.msmartsdk.common.net.secsmarts.algorithmAES;

import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstUtil;

/**
 * SST协议的AES加密
 */
public class SstAESEncrption {
	
	 /**
	   * 明文 *** 加密 *** 密文
	   *@param plainBuf    消息报文体
	   *@param key 密钥信息
	   */
	  public static byte[] msgEncrption(byte[] plainBuf, String key) throws SstException {
	    SstAlgorithmAES AT=SstAlgorithmAES.getInstance();
	    // Padding has to come first because the cipher runs without padding, so a 20-byte body is
	    // extended to 32 bytes before encryption.
	    byte[] formBuf = AT.BlockPaddingAES(plainBuf);
	    return AT.encryptAES(formBuf, SstUtil.hexStringToBytes(key));
	  }

}
