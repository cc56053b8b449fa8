/*
 * Runs a UDP channel that sends datagrams to the host and port given to init and hands validated
 * incoming datagrams to the inherited receiver. BuildConfig.SST_ENABLE picks the backend: an
 * SstDatagramSocket or a plain DatagramSocket. Each public method delegates to a matching private
 * SST method when the flag is set. Call init before send or receive, since both return 1 until
 * isOk sees an open socket. uninit closes and nulls the socket so a later init can build a new
 * one.
 */
package com.branoro.msmartsdk.common.net.socket;

import android.util.Log;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstDatagramSocket;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.MessageManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class ChannelBroadCast extends ChannelBio {
	
	private final String TAG = "ChannelBroadCast";
	private DatagramSocket mDatagramSocket;
	/**
	 * Stays null unless the int constructor is used, in which case the socket is created without a
	 * local port argument.
	 */
	private Integer mLocalPort = null;
	private SstDatagramSocket mSstDatagramSocket = null;
	private DatagramPacket mDatagramPacketReceive;

	public ChannelBroadCast(){

	}

	public ChannelBroadCast(int localPort){
		mLocalPort = new Integer(localPort);
	}

	@Override
	public int init(String hostName, int port) {
		super.init(hostName, port);
		int nResult = 1;
		
		// The flag is checked again in every public method and in isOk, so one object only ever
		// uses the socket of one backend.
		if (BuildConfig.SST_ENABLE) {
			nResult = initSST(hostName, port);
			return  nResult;
		}

		try {
			// A repeated init on an existing socket returns 0 without recreating it, so a
			// different local port takes effect only after uninit.
			if (mDatagramSocket == null) {
				if (mLocalPort != null){
					mDatagramSocket = new DatagramSocket(mLocalPort);
				} else {
					mDatagramSocket = new DatagramSocket();
				}
				mDatagramSocket.setReuseAddress(true);
				nResult = 0;
			} else {
				nResult = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return nResult;
	}

	@Override
	public int uninit() {
		super.uninit();

		int nResult = 1;
		if (BuildConfig.SST_ENABLE) {
			nResult = uninitSST();
			return  nResult;
		}

		// Nulling the field after close makes isOk return false and lets the next init create a
		// fresh socket.
		if (mDatagramSocket != null) {
			try {
				if (mDatagramSocket.isConnected()) {
					mDatagramSocket.disconnect();
				}
				mDatagramSocket.close();
				mDatagramSocket = null;
				nResult = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nResult;
	}

	@Override
	public int send(byte[] data) {
		int nResult = 1; // 1:failed 0:successfully
		if (BuildConfig.SST_ENABLE) {
			nResult = sendSST(data);
			return  nResult;
		}

		if (data != null) {
			try {
				// When no open socket exists the packet is not sent and 1 is returned.
				if (isOk()) {
					// mHost and mPort are base-class fields. InetAddress.getByName runs on each
					// send, so a host name may be looked up every time, while a literal address is
					// parsed directly.
					DatagramPacket datagramPacket = new DatagramPacket(data, data.length, InetAddress.getByName(mHost), mPort);
					mDatagramSocket.send(datagramPacket);
					nResult = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nResult;
	}

	@Override
	public int receive(int timeout) {
		int nResult = 1;

		if (BuildConfig.SST_ENABLE) {
			nResult = receiveSST(timeout);
			return nResult;
		}

		try {
			if (isOk()) {
				// A datagram longer than 1024 bytes is cut to 1024. Its declared length then
				// cannot match, so for example a 1500-byte datagram yields 1024 bytes and is
				// dropped by the check below.
				byte[] pData = new byte[1024];
				DatagramPacket datagramPacket = new DatagramPacket(pData, pData.length);
				// The timeout is in milliseconds, and 0 blocks until a datagram arrives.
				mDatagramSocket.setSoTimeout(timeout);
				mDatagramSocket.receive(datagramPacket);
				mDatagramPacketReceive = datagramPacket;

				// For a 40-byte datagram getLength is 40, so newData holds exactly those 40 bytes.
				int nRealSize = datagramPacket.getLength();
				byte[] newData = new byte[nRealSize];
				System.arraycopy(pData, 0, newData, 0, newData.length);

				// only deliver complete messages with a valid header
				if (mReceiver != null && newData != null && newData.length > 0
						&& MessageManager.GetMessageHeader(newData) == 0
						&& MessageManager.GetMessageLength(newData) == newData.length) {
						// Only a delivered message yields 0. A timeout or a datagram that fails
						// the header or length check both return 1.
						mReceiver.onReceive(newData);
						nResult = 0;
				}
			}
		} catch (SocketTimeoutException e) {
			// no data within the timeout
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage());
		}
		
		return nResult;
	}

	@Override
	public boolean isOk() {
		boolean bOK = true;
		if (BuildConfig.SST_ENABLE) {
			if (mSstDatagramSocket == null || mSstDatagramSocket.isClosed()) {
				bOK = false;
			}
		} else {
			if (mDatagramSocket == null || mDatagramSocket.isClosed()) {
				bOK = false;
			}
		}
		return bOK;
	}
	
	private int initSST(String hostName, int port) {

		int nResult = 1;

		try {
			if (mSstDatagramSocket == null) {
				if (mLocalPort != null){
					mSstDatagramSocket = new SstDatagramSocket(mLocalPort);
				} else {
					mSstDatagramSocket = new SstDatagramSocket();
				}
				// An existing SST socket is reused, matching the plain path.
				mSstDatagramSocket.setReuseAddress(true);
				nResult = 0;
			} else {
				nResult = 0;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage());
		}

		return nResult;
	}

	private int uninitSST() {
		int nResult = 1;
		if (mSstDatagramSocket != null) {
			try {
				if (mSstDatagramSocket.isConnected()) {
					mSstDatagramSocket.disconnect();
				}
				mSstDatagramSocket.close();
				mSstDatagramSocket = null;
				nResult = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nResult;
	}

	private int sendSST(byte[] data) {
		int nResult = 1; // 1:failed 0:successfully
		if (data != null) {
			try {
				if (isOk()) {
					DatagramPacket datagramPacket = new DatagramPacket(data, data.length, InetAddress.getByName(mHost), mPort);
					mSstDatagramSocket.send(datagramPacket);
					nResult = 0;
				}
			} catch (Exception e) {
				// Failures are logged and the method returns 1.
				Log.e(TAG, "Send broadcast exception :" + e.getMessage());
			}
		}
		return nResult;
	}

	private int receiveSST(int timeout) {
		int nResult = 1;

		try {
			if (isOk()) {
				byte[] pData = new byte[1024];
				DatagramPacket datagramPacket = new DatagramPacket(pData, pData.length);
				mSstDatagramSocket.setSoTimeout(timeout);
				mSstDatagramSocket.receive(datagramPacket);
				mDatagramPacketReceive = datagramPacket;

				// This copies the received bytes just as the plain path does with
				// System.arraycopy, trimming the 1024-byte buffer to the datagram's length.
				byte[] newData = Arrays.copyOfRange(datagramPacket.getData(),
						0, datagramPacket.getLength());

				// only deliver complete messages with a valid header
				if (mReceiver != null && newData != null && newData.length > 0
						&& MessageManager.GetMessageHeader(newData) == 0
						&& MessageManager.GetMessageLength(newData) == newData.length) {
					mReceiver.onReceive(newData);
					nResult = 0;
				}
			}
		} catch (SocketTimeoutException e) {
			// no data within the timeout
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nResult;
	}

}
