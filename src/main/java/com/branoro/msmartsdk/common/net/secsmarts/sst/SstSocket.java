/*
 * Extends a TCP socket with a connect step that looks up the peer device by IP. Depending on that
 * device's legacy flag and status, the step either skips key setup or asks SstKeyManager to run a
 * key exchange over this socket. send and receive both pass the device found there to a per-socket
 * SstPacketAnalyze, so sstConnect has to run first. send hands each message to the analyzer and
 * writes the result. receive reads an 8-byte header, works out the body length, and gives the
 * joined bytes to the analyzer. The handshake flag, the safe flag and the send and receive
 * counters are per-socket state exposed through accessors, and close clears this socket's TCP key
 * before closing.
 */
package com.branoro.msmartsdk.common.net.secsmarts.sst;

import android.annotation.SuppressLint;

import com.branoro.msmartsdk.common.net.secsmarts.algorithmAES.SstAnalyze;
import com.branoro.msmartsdk.common.net.secsmarts.algorithmAES.SstPacketAnalyze;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstSetting;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 加密版tcp包装
 * 
 * 
 */

public class SstSocket extends Socket
{
	/**
	 * Volatile so that a value set through the synchronized setter is seen by readers on other
	 * threads. It stays false until sstConnect completes and is reset by close.
	 */
	private volatile boolean handShakeOver = false;
	private SstPacketAnalyze tcpAnalyze;
	private SstKeyManager sstKeyManager = SstKeyManager.INSTANCE;
	private SstDeviceManager sstDeviceManager = SstDeviceManager.INSTANCE;
	/**
	 * Set by sstConnect from the IP lookup and null before that.
	 */
	private SstDevice device;
	private int sendCount, recvCount;
	/**
	 * True only when the device status is 1 and the key exchange path was taken.
	 */
	public boolean isSafe = false;

	public SstSocket()
	{
		super();
		tcpAnalyze = new SstPacketAnalyze();
	}

	public boolean sstConnect(SocketAddress remoteAddr) throws IOException {

		setHandShakeDone(false);
		// A timeout of 0 makes Socket.connect wait without limit.
		return sstConnect(remoteAddr, 0);
	}

	/**
	 * get the key for the device, and finish the hand shake process
	 * @param remoteAddr
	 * @param timeOut
	 * @return
	 * @throws IOException
	 */
	public boolean sstConnect(SocketAddress remoteAddr, int timeOut) throws IOException
	{
		boolean ret = false;

		setHandShakeDone(false);

		super.connect(remoteAddr, timeOut);

		if (!isConnected()) {
			LogUtils.d("连接失败");
		} else {
			String deviceIp = ((InetSocketAddress) remoteAddr).getAddress().getHostAddress();
			device = this.sstDeviceManager.getDeviceByIp(deviceIp);

			LogUtils.d("sstwzs", "sstConnect deviceIp:" + deviceIp + " device:" + device);
			// A connection to an IP that SstDeviceManager does not know ends with
			// SstException(115), and the handshake flag stays false.
			if (null == device) {
				throw new SstException(115);
			}
			LogUtils.d("sstwzs", "sstConnect isLegacy:" + device.isLegacy() + " status:" + device.getStatus());
			// Legacy devices skip the key exchange entirely, and they are accepted only when
			// SstSetting.SUPPORT_LEGACY is set.
			if (device.isLegacy()) {
				if (!SstSetting.SUPPORT_LEGACY) {
					throw new SstException(401);
				} else {
					setHandShakeDone(true);
					ret = isConnected();
				}
			} else {
				// Status 0 connects without a key exchange, and status 1 runs getKeyByTcpSocket on
				// this socket. Any other status throws SstException(400) before the handshake flag
				// is set.
				switch (device.getStatus()) {
					case 0:
						isSafe = false;
						break;
					case 1:
						isSafe = true;
						LogUtils.d("Before sstKeyManager.getKeyByTcpSocket, socket = " + this.hashCode());
						sstKeyManager.getKeyByTcpSocket(this, 3);
						LogUtils.d("End sstKeyManager.getKeyByTcpSocket, socket = " + this.hashCode());
						break;
					default:
						throw new SstException(400);
				}
				setHandShakeDone(true);
				ret = isConnected();
			}
		}

		return ret;
	}

	/**
	 * send message with SST (AES encrypted)
	 * @param sendMSG
	 * @throws java.io.IOException
	 */
	public void send(byte[] sendMSG) throws IOException
	{
		LogUtils.d("sstwzs", "SstSocketwzs sendMSG:" + Util.bytesToHexString2(sendMSG));
		LogUtils.d("sstwzs", "SstSocketwzs send this:" + this.hashCode() + ",thread:" +Thread.currentThread());
		if (null == sendMSG) {
			throw new IllegalArgumentException("Send message is null");
		}

		// If the analyzer returns null, nothing is written and no exception is raised; the failure
		// is only logged.
		byte[] sendBuf = tcpAnalyze.msg2TcpSst(this, sendMSG, device);
		if (null != sendBuf) {
			LogUtils.d("sstwzs", "SstSocketwzs send 11 sendBuf:" + Util.bytesToHexString2(sendBuf));
			OutputStream os = this.getOutputStream();
			os.write(sendBuf);
		} else{
			LogUtils.e("sstwzs", "sendBuf is null");
		}
	}

	/**
	 * receive message with SST (decrypt with AES)
	 * @return
	 * @throws java.io.IOException
	 */
	@SuppressLint("NewApi")
	public byte[] receive() throws IOException
	{
		SstAnalyze tcpAnanlyzer = null;

		LogUtils.d("receive 000");
		byte[] recvBuf = null;
		byte[] recvHead = new byte[8];
		byte[] restBuf = null;

		InputStream is = this.getInputStream();
		int len = is.read(recvHead, 0, 8);
		// A single read may return fewer than 8 bytes, so reading continues until the header is
		// full or the stream ends. For example, a first read of 5 is followed by a read for the
		// remaining 3.
		while (len > 0 && len < 8)
		{
			int n = is.read(recvHead, len, 8 - len);
			if (n < 0)
			{
				break;
			}
			len += n;
		}

		int restLen;
		// A peer that closes before a full header arrives makes this method return null.
		if (len < 8)
		{
			LogUtils.d("receive len <= SstSetting.HEAD_LENGTH, socket = " + this + " len = " + len);
			return null;
		}
		else
		{
			// buffer size used when the header is not an SST header
			final int maxRestLen = 10232;
			restLen = maxRestLen;
			// For an SST header the body length comes from the header. Otherwise up to 10232 bytes
			// are read.
			if(tcpAnalyze.isSstPackage(recvHead)){
				tcpAnanlyzer = new SstAnalyze("tcp");
				restLen = tcpAnanlyzer.getLength(recvHead);
			}

			// An announced length of 0, a negative length, or more than 10232 (for example 20000)
			// returns null without reading the body.
			if (restLen <= 0 || restLen > maxRestLen)
			{
				LogUtils.d("receive invalid rest length, socket = " + this.hashCode() + " restLen = " + restLen);
				return null;
			}

			LogUtils.d("socket = " + this.hashCode() + " 读取剩余包长度: " + restLen + " this:" +this);
			restBuf = new byte[restLen];
			// For non-SST headers read may return fewer bytes than restLen; recvBuf is sized by the
			// count actually read. SST packets are read until their announced length is complete.
			len = is.read(restBuf, 0, restLen);
			// Only SST packets are read until their full announced length has arrived.
			while (tcpAnanlyzer != null && len > 0 && len < restLen)
			{
				int n = is.read(restBuf, len, restLen - len);
				if (n < 0)
				{
					LogUtils.d("receive stream ended inside packet, socket = " + this.hashCode());
					return null;
				}
				len += n;
			}

			if (len <= 0)
			{
				LogUtils.d("receive len <= 0, socket = " + this.hashCode());
				return null;
			}

			// For example, an 8-byte header plus a 40-byte body gives a 48-byte buffer.
			recvBuf = new byte[recvHead.length + len];

			//数据合并
			System.arraycopy(recvHead, 0, recvBuf, 0, recvHead.length);
			System.arraycopy(restBuf, 0, recvBuf, recvHead.length, len);
		}

		// The analyzer's return value is this method's result.
		return tcpAnalyze.tcpDataAnalyze(recvBuf, device, this, null);
	}

	// clears the TCP key of this socket before closing it
	@Override
	public void close() throws IOException
	{
		// Clears the key while the socket is still open, before the superclass close.
		sstKeyManager.clearTcpKeyBySocket(this);
		handShakeOver = false;
		super.close();
	}

	public boolean isHandShakeOver()
	{
		return handShakeOver;
	}

	public boolean getIsSafe()
	{
		return isSafe;
	}

	public int getSendCount() {
		return sendCount;
	}

	public synchronized void setSendCount(int newSendCount) {
		LogUtils.d("socket = " + this.hashCode() +". setSendCount = " + newSendCount);
		// Keeps the counter below 65535. For example, 65535 becomes 0 and 65536 becomes 1.
		this.sendCount = newSendCount % 0xffff;
	}

	public synchronized void setHandShakeDone(boolean handShakeDone) {
		this.handShakeOver = handShakeDone;
	}

	public int getRecvCount() {
		return recvCount;
	}

	public synchronized void setRecvCount(int newRecvCount) {
		// Uses the same wrap as the send counter, so 65540 becomes 5.
		this.recvCount = newRecvCount % 0xffff;
	}
}
