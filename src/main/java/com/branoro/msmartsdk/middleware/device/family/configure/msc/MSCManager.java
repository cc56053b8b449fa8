/*
 * startSendMulticast checks the router SSID, password and key, cancels any running task and runs a
 * new SendMSCTask on mInternalClient. The task's constructor prepares the password, AES-encrypted
 * when a 16-character key is given, the SSID bytes, a CRC-16 of each and the six octets of the
 * current Wi-Fi BSSID. runRequest calls stateMachine in a loop until cancelled; each call sends
 * one or two datagrams whose data lies in the destination address 226.u.m.l. The multicast lock is
 * taken when the task starts and released on cancel or failure.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.InternalAsyncHandle;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.configure.InternalHandleInterface;
import com.branoro.msmartsdk.common.configure.InternalRequest;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 该类实现发送MSC组播数据包。
 * 本类是接口 IMSCManager的实现类。对接口的API进行实现。
 */
public class MSCManager implements IMSCManager {
	
	private static final String TAG = MSCManager.class.getSimpleName();

	/**
	 * The local port the multicast socket binds to; the packets themselves go to SOCKET_PORT.
	 */
	private static final int MULTICAST_SOCKET_PORT = 1234;
	private static final int SOCKET_PORT = 5500;

	private Context mContext;
	private InternalClient mInternalClient;

	public MSCManager() {
		mContext = MSmartSDK.getInstance().getAppContext();
		initialize();
	}

	private void initialize() {
		mInternalClient = new InternalClient(true);
	}

	/**
	 * 开始发送组播
	 *
	 * @param routerSSID      路由器的ssid
	 * @param routerPassword  路由器的密码
	 * @param encryptKey      加密密钥
	 * @param callBack        回调
	 */
	@Override
	public void startSendMulticast(String routerSSID, String routerPassword,
								   String encryptKey, RequestCallback<Void> callBack) {
		Util.notNull(callBack, "startSendMulticast callBack");

		// An empty password passes. A null key, or a key of any length other than 0 or 16, fails
		// with 4068, reported synchronously through callBack.onError.
		if (TextUtils.isEmpty(routerSSID) || routerPassword == null
				|| !isEncryptKeyValid(encryptKey)) {// ssid为空，密码为空，或加密密钥长度错误
			LogUtils.e(TAG,
					"start send msc failed : "
							+ Code.getCodeMessage(4068));
			callBack.onError(new MSmartError(4068));
			return;
		}
		// 取消所有请求
		stopSendMulticast();
		// 开始发送组播
		SendMSCTask task = new SendMSCTask(routerSSID, routerPassword,
				encryptKey, new InternalAsyncHandle() {
					@Override
					public void onStart() {
						super.onStart();
						// Released again in onCancel and onFailure.
						WifiConnectivityManager.getInstance()
								.requestMulticastLock();

						LogUtils.i(TAG, "send multicast started!");
					}

					@Override
					public void onCancel() {
						super.onCancel();
						WifiConnectivityManager.getInstance()
								.releaseMulticastLock();

						LogUtils.i(TAG, "send multicast has been cancelled!");
					}

					@Override
					public void onSuccess(Bundle result) {

						LogUtils.i(TAG, "send multicast Success!");
					}

					@Override
					public void onFailure(Bundle errorResult) {
						WifiConnectivityManager.getInstance()
								.releaseMulticastLock();
						MSmartError error = (MSmartError) errorResult
								.getSerializable(Code.BUNDLE_KEY_ERROR);
						// The MSmartError from the error bundle is forwarded to the caller;
						// AddMSCDeviceManager ends its run on it.
						Util.callOnFailure(callBack, error);

						LogUtils.e(TAG, "send multicast failed : "
								+ error.toString());
					}
				});
		mInternalClient.execute(mContext,task);
		LogUtils.d(TAG, "start send msc : ssid = " + routerSSID);
	}

	@Override
	public void stopSendMulticast() {

		// Cancelling the requests of mInternalClient is what stops a running SendMSCTask, whose
		// loop checks for cancellation.
		mInternalClient.cancelAllRequests();

		LogUtils.i(TAG, "stop send multicast");
	}

	/**
	 * 用AES加密明文
	 *
	 * @param keyByte 密钥
	 * @param msgByte 明文
	 * @return 密文，失败时为null
	 */
	private byte[] getEncryptKey(byte[] keyByte, byte[] msgByte) {

		byte[] data = null;

		// AES in ECB mode with PKCS5 padding: a 16-byte key gives AES-128, and the output is
		// padded to the next multiple of 16, so an 8-byte password encrypts to 16 bytes and a
		// 16-byte one to 32.
		try {

			// Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

			SecretKeySpec k = new SecretKeySpec(keyByte, "AES");

			cipher.init(Cipher.ENCRYPT_MODE, k);

			// 用密钥加密这个明文,然后输出结果。
			data = cipher.doFinal(msgByte);

		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(TAG, e.toString());
		} catch (NoSuchPaddingException e) {
			LogUtils.e(TAG, e.toString());
		} catch (InvalidKeyException e) {
			LogUtils.e(TAG, e.toString());
		} catch (IllegalBlockSizeException e) {
			LogUtils.e(TAG, e.toString());
		} catch (IllegalStateException e) {
			LogUtils.e(TAG, e.toString());
		} catch (BadPaddingException e) {
			LogUtils.e(TAG, e.toString());
		}

		// Stays null if any of the caught exceptions was thrown.
		return data;

	}

	/**
	 * 判断加密密钥长度是否合法（16位或为空）
	 *
	 * @param encryptKey
	 * @return
	 */
	private boolean isEncryptKeyValid(String encryptKey) {
		// null is rejected; an empty key means the password is sent without encryption.
		return encryptKey != null && (encryptKey.length() == 16 || encryptKey.length() == 0);
	}

	/**
	 * 计算CRC16 CCITT
	 *
	 * @param buf
	 * @param len
	 * @return
	 */
	private int crc16_ccitt(byte[] buf, int len) {

		// CRC-16 with polynomial 0x1021, initial value 0 and no final XOR, most significant bit
		// first. For the single byte 0x01, crc starts at 0x0100, reaches 0x8000 after seven
		// shifts, and the eighth gives 0x10000 ^ 0x1021, which the final mask turns into 0x1021.
		int crc = 0;
		int m, n;
		for (m = 0; m < len; m++) {
			// Bytes are signed, so a negative one sign-extends above bit 15; those bits only shift
			// further up and never reach bit 15 or the masked result.
			crc ^= buf[m] << 8;
			for (n = 0; n < 8; n++) {
				if ((crc & 0x8000) != 0) {
					crc = (crc << 1) ^ 0x1021;
				} else {
					crc = crc << 1;
				}
			}
		}
		return crc & 0xFFFF;
	}

	@Override
	public void reset(RequestCallback<Void> callBack) {

		// The same cancellation as stopSendMulticast, followed by success to the optional
		// callback.
		mInternalClient.cancelAllRequests();

		Util.callOnSuccess(callBack, null);

		LogUtils.i(TAG, "reset success");
	}

	private class SendMSCTask extends InternalRequest {
		/**
		 * state selects the field being sent, 0 to 7; substate indexes within it: a MAC pair, a
		 * byte pair or a CRC half.
		 */
		private int state;
		private int substate;

		private int SSIDCRC;
		private int passCRC;
		private int SSIDlen;
		private int passLen;
		private char[] mac;
		private byte[] passphrase;
		private byte[] mSSIDArray;

		private MulticastSocket mMulticastSocket = null;
		private AtomicBoolean isCancelled = new AtomicBoolean();

		private InetAddress mInetAddress;

		public SendMSCTask(String routerSSID, String routerPassword,
						   String encryptKey, InternalHandleInterface internalHandle) {
			super(internalHandle);

			// 计算密码的crc16
			passCRC = crc16_ccitt(routerPassword.getBytes(), routerPassword.getBytes().length);

			// 计算ssid的crc16
			try {
				// The SSID CRC covers its UTF-8 bytes; the password CRC just above covers the
				// plain password even when passphrase will hold the encrypted form.
				SSIDCRC = crc16_ccitt(routerSSID.getBytes("UTF-8"), routerSSID.getBytes().length);
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(TAG, "create SendMSCTask failed : " + e.toString());
			}

			// startSendMulticast has already limited the key to 0 or 16 characters.
			if (encryptKey.length() != 0)// 加密密钥不为空
			{
				passphrase = getEncryptKey(encryptKey.getBytes(), routerPassword.getBytes());
				// passLen is the ciphertext length, a multiple of 16, and it is what xmitState1
				// announces.
				passLen = passphrase.length;

			} else {
				// 否则直接复制密码到缓冲区
				passphrase = routerPassword.getBytes();
				passLen = passphrase.length;
			}

			// 复制ssid到缓冲区
			if (routerSSID.length() != 0) {

				try {
					mSSIDArray = routerSSID.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					LogUtils.e(TAG, "create SendMSCTask failed : " + e.toString());
				}
				// SSIDlen counts UTF-8 bytes, not characters.
				SSIDlen = mSSIDArray.length;
			} else {
				SSIDlen = 0;
			}

			// 获取ap的mac地址
			mac = new char[6];
			// Parses the BSSID of the network the phone is on as six colon-separated hex octets;
			// an octet "c0", for example, becomes 192.
			String[] macAddr = WifiConnectivityManager.getInstance().getConnectWifiInfo().getBSSID().split(":");
			try {
				for (int i = 0; i < 6; i++) {
					mac[i] = (char) (Integer.parseInt(macAddr[i], 16));
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}

		/**
		 * 关闭socket
		 */
		private void closeSocket() {
			if (mMulticastSocket != null) {
				mMulticastSocket.close();
				mMulticastSocket = null;
			}

			LogUtils.d(TAG, "close multicast socket");
		}

		/**
		 * 发送UDP组播包，数据编码在组播地址226.u.m.l中
		 *
		 * @param u
		 * @param m
		 * @param l
		 */
		private void sendMulticast(int u, int m, int l) {
			byte[] data;
			data = "a".getBytes();
			// Keeps u below 128; the other two octets carry byte values 0 to 255 as they are.
			u = 0x7F & u;
			try {
				// msmart.msc.host: where the packets go instead of 226.u.m.l (a test points it at this machine)
				mInetAddress = InetAddress.getByName(System.getProperty("msmart.msc.host", "226." + u + "." + m
						+ "." + l));

				// Created on first send, bound to MULTICAST_SOCKET_PORT and reused; the two
				// failures below close it so that the next send creates a fresh one.
				if (mMulticastSocket == null) {
					mMulticastSocket = new MulticastSocket(
							MSCManager.MULTICAST_SOCKET_PORT);
				}

				// The payload is always the one byte of "a"; the data travels in the destination
				// address.
				DatagramPacket dp = new DatagramPacket(data, data.length,
						mInetAddress, MSCManager.SOCKET_PORT);
				mMulticastSocket.send(dp);

			} catch (UnknownHostException e) {
				closeSocket();
				LogUtils.e(TAG, "send multicast failed : " + e.toString());
			} catch (SocketException e) {
				closeSocket();
				LogUtils.e(TAG, "send multicast failed : " + e.toString());
			} catch (IOException e) {
				// Other I/O errors leave the socket open for the next send.
				e.printStackTrace();
				LogUtils.e(TAG, "send multicast failed : " + e.toString());
			}
		}

		/**
		 * 发送MSC数据包mac地址
		 *
		 * @param u
		 */
		private void xmitState0(int u) {
			// Sends MAC bytes 2u and 2u+1 under u | 0x08; for example, substate 1 sends mac[2] as
			// l and mac[3] as m to 226.9.m.l.
			int l = mac[u * 2];
			int m = mac[u * 2 + 1];
			u = u | 0x08;
			sendMulticast(u, m, l);
		}

		/**
		 * 发送MSC数据包pwd长度
		 */
		private void xmitState1() {
			int u, l, m;
			u = 0;
			l = passLen;
			m = passLen;
			sendMulticast(u, m, l);
		}

		/**
		 * 发送MSC数据包pwd
		 *
		 * @param u
		 * @param len
		 */
		private void xmitState2(int u, int len) {
			int l, m;
			// Bytes 2u and 2u+1 go under u | 0x20; len 1 sends the last byte of an odd length with
			// m = 0.
			l = 0x00FF & passphrase[u * 2];
			if (len == 2) {
				m = 0x00FF & passphrase[u * 2 + 1];
			} else {
				m = 0;
			}
			u = u | 0x20;

			sendMulticast(u, m, l);
		}

		/**
		 * 发送MSC数据包pwd crc
		 *
		 * @param u
		 */
		private void xmitState3(int u) {
			// Only called with u = 0, so l is the CRC's low byte and m its high byte; passCRC
			// 0x1021 gives 226.96.16.33.
			int l = 0x00FF & (passCRC >> (((u * 2 + 0) * 8)));
			int m = 0x00FF & (passCRC >> (((u * 2 + 1) * 8)));
			u = u | 0x60;
			sendMulticast(u, m, l);
		}

		/**
		 * 发送MSC数据包ssid长度
		 */
		private void xmitState4() {
			int u, l, m;
			// Like the password length, the SSID length goes in both octets, here under 0x10;
			// xmitState4_1 follows with 0x11 and zeros.
			u = 0x10;
			l = SSIDlen;
			m = SSIDlen;
			sendMulticast(u, m, l);
		}

		/**
		 * 发送MSC数据包ssid0
		 */
		private void xmitState4_1() {
			int u, l, m;
			u = 0x10 | 0x01;
			l = 0;
			m = 0;
			sendMulticast(u, m, l);
		}

		/**
		 * 发送MSC数据包ssid
		 *
		 * @param u
		 * @param len
		 */
		private void xmitState5(int u, int len) {
			int l, m;
			// The same pairing as xmitState2, under u | 0x40.
			l = 0x00FF & mSSIDArray[u * 2];
			if (len == 2) {
				m = 0x00FF & mSSIDArray[u * 2 + 1];
			} else {
				m = 0;
			}
			u = u | 0x40;

			sendMulticast(u, m, l);
		}

		/**
		 * 发送MSC数据包ssid crc
		 *
		 */
		private void xmitState6() {
			int u;
			// Reads the substate field, which is 0 whenever this is called, giving
			// 226.112.high.low of the SSID CRC.
			int l = 0x00FF & (SSIDCRC >> (((substate * 2 + 0) * 8)));
			int m = 0x00FF & (SSIDCRC >> (((substate * 2 + 1) * 8)));
			u = substate | 0x70;
			sendMulticast(u, m, l);
		}

		/**
		 * 状态机，不断循环
		 */
		private void stateMachine() {
			// Each call does at most one step of the current field, so the waits in the loop
			// spread the packets out. One full round is the MAC, password length, password,
			// password CRC, MAC again, SSID length, SSID and SSID CRC, and then the MAC again.
			switch (state) {

				/**
				 * MAC地址
				 */
				case 0:
					// Three calls send the three MAC pairs; the fourth call only switches to state
					// 1 without sending.
					if (substate == 3) {
						state = 1;
						substate = 0;
					} else {
						xmitState0(substate);
						substate++;
					}
					break;

				/**
				 * PWD长度
				 */
				case 1:
					xmitState1();

					// An empty password skips straight to the CRC.
					if (passLen != 0) {
						state = 2;
					} else {
						state = 3;
					}
					substate = 0;
					break;

				/**
				 * PWD内容
				 */
				case 2:
					xmitState2(substate, 2);
					substate++;
					// For an odd length the last byte goes out alone: with passLen 5, the first
					// call sends bytes 0 and 1, the second sends bytes 2 and 3, leaving substate 2
					// so that 4 == 5 - 1, and byte 4 is then sent with m = 0.
					if (passLen % 2 == 1) {
						if ((substate * 2) == (passLen - 1)) {
							xmitState2(substate, 1);
							state = 3;
							substate = 0;
						}
					} else {
						if ((substate * 2) == (passLen)) {
							state = 3;
							substate = 0;
						}
					}
					break;

				/**
				 * pwd crc
				 */
				case 3:
					xmitState3(substate);
					substate++;
					// substate reaches 1 after one send, so this state sends a single packet per
					// round.
					if (substate == 1) {
						substate = 0;
						state = 4;
					}
					break;

				/**
				 * 再次发送MAC地址
				 */
				case 4:
					if (substate == 3) {
						state = 5;
						substate = 0;
					} else {
						xmitState0(substate);
						substate++;
					}
					break;

				/**
				 * SSID长度
				 */
				case 5:
					xmitState4();
					xmitState4_1();
					if (SSIDlen != 0) {
						state = 6;
					} else {
						state = 7;
					}
					substate = 0;
					break;

				/**
				 * SSID内容
				 */
				case 6:
					// A one-byte SSID skips the pair send: substate stays 0, 0 == 1 - 1 holds, and
					// the byte is sent alone. With SSIDlen 3, a single call sends bytes 0 and 1
					// and then byte 2.
					if (SSIDlen != 1) {
						xmitState5(substate, 2);
						substate++;
					}
					if (SSIDlen % 2 == 1) {
						if ((substate * 2) == (SSIDlen - 1)) {
							xmitState5(substate, 1);
							state = 7;
							substate = 0;
						}
					} else {
						if ((substate * 2) == (SSIDlen)) {
							state = 7;
							substate = 0;
						}
					}
					break;

				/**
				 * SSID crc内容
				 */
				case 7:
					xmitState6();
					substate++;

					// After the SSID CRC the machine returns to state 0, so the whole sequence
					// repeats until cancelled.
					if (substate == 1) {
						substate = 0;
						state = 0;
					}
					break;

				default:
					break;
			}
		}

		@Override
		protected void runRequest() throws Throwable {
			try {
				// Loops until the request is cancelled, calling waitForNextMove with the
				// AtomicBoolean and 10 between steps.
				while (!isCancelled()) {
					// 在状态机中发送MSC包
					stateMachine();

					waitForNextMove(isCancelled, 10);
				}
			} finally {
				// Closing in finally releases the bound port whether the loop ends by cancellation
				// or by an exception.
				closeSocket();
			}
		}

	}

}
