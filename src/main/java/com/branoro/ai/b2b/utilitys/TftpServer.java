/*
 * Handles one TFTP request packet: run() reads the file name and mode from it, replies from a new
 * socket on a local port the system picks, and hands read requests to TftpSender and write
 * requests to TftpReceiver. When a server directory is set, the name is resolved under it and
 * refused if its canonical path falls outside. Each refused request gets an ERROR packet from
 * makeErrorData, and the finally block closes the socket once the transfer helper returns.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.util.Log;

import com.branoro.ai.b2b.utility.HelperLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class TftpServer {
	private static final String TAG = "TftpServer";
	String mServerDir = null;
	Context mContext = null;
	public static final String SEND_PROGRESS = "tftp.send.progress";

	/**
	 * Only stores the request; its bytes are first read when run() is called.
	 */
	public TftpServer(DatagramPacket pkt, String serverDir, Context context) {
		this.pkt = pkt;
		this.mServerDir = serverDir;
		this.mContext = context;
	}

	private void runEntity() {

	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links before the prefix test. The separator
	 * added to the base keeps a sibling such as "files2" from passing as inside "files". The
	 * directory itself, which has no trailing separator, does not match.
	 */
	private boolean isInServerDir(String path) throws IOException {
		String basePath = new File(mServerDir).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		String targetPath = new File(path).getCanonicalPath();
		return targetPath.startsWith(basePath);
	}

	public void run() {
		HelperLog.e(TAG, "固件升级过程中:...");
		// Replies go back to the address and port the request came from.
		int port = pkt.getPort();
		InetAddress address = pkt.getAddress();
		DatagramSocket sss = null;
		try {
			// The no-argument constructor binds any free local port, so the exchange runs on a
			// port apart from the one that received the request.
			sss = new DatagramSocket();
			byte data[] = pkt.getData();
			String fileName = getFileName(data);
			// With a null or empty server directory the name is used exactly as the client sent
			// it.
			if (mServerDir != null && !mServerDir.isEmpty()) {
				fileName = mServerDir + "/" + fileName;
				if (!isInServerDir(fileName)) {
					byte[] errData = makeErrorData(2, "Access violation.");
					DatagramPacket errPacket = new DatagramPacket(errData, errData.length, address, port);
					sss.send(errPacket);
					HelperLog.e(TAG, "Access violation for " + fileName);
					return;
				}
			}
			HelperLog.i(TAG, "receive tftp client request: " + fileName);
			// Compared case-sensitively, so only lowercase "octet" passes. This runs before the
			// opcode is checked.
			String mode = getMode(data);
			if (!mode.equals("octet")) {
				byte[] errData;
				errData = makeErrorData(0, "Mode other than octet.");
				DatagramPacket errPacket = new DatagramPacket(errData, errData.length, address, port);
				sss.send(errPacket);
				HelperLog.e(TAG, "wrong mode,must be octet mode");
				return;
			}
			// Opcode 1 in the first two bytes is a read request.
			if (data[0] == 0 && data[1] == 1) {
				HelperLog.e(TAG, "receive a read requeset");
				try {
					File rrqFile = new File(fileName);
					if (!rrqFile.exists()) {
						byte[] errData;
						errData = makeErrorData(1, "File not found.");
						DatagramPacket errPacket = new DatagramPacket(errData, errData.length, address, port);
						sss.send(errPacket);
						HelperLog.e(TAG, "File not found for " + fileName);
						return;
					}
					HelperLog.e(TAG, "固件升级过程中:TftpSender... ip&port:" + address + ":" + port + " " + fileName);
					new TftpSender(mContext, address, port,  fileName, sss).send();
				} catch (Exception e) {
					HelperLog.e(TAG, Log.getStackTraceString(e));
				}
				return;
			}
			// Same as data[0] == 0 && data[1] == 2, the write-request opcode.
			if (!(data[0] != 0 || data[1] != 2)) {
				File wrqFile = new File(fileName);
				if (wrqFile.exists()) {
					byte[] errData = makeErrorData(6, "File already exists.");
					DatagramPacket errPacket = new DatagramPacket(errData, errData.length, pkt.getAddress(), pkt.getPort());
					sss.send(errPacket);
					HelperLog.e(TAG, "File alread exists :  " + fileName);
					return;
				}
				// The file is created before block 0 is acknowledged, and the stream is passed to
				// TftpReceiver.
				DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(fileName));
				// ACK for block 0
				byte[] ackBlock = new byte[]{(byte) 0, (byte) 4, (byte) 0, (byte) 0};
				HelperLog.e(TAG, "固件升级过程中:TftpReceiver..." + ackBlock.length + " ip&port:" + address + ":" + port);
				this.ackPkt = new DatagramPacket(ackBlock, ackBlock.length, address, port);
				sss.send(this.ackPkt);
				// 1 is the number of the first DATA block that follows ACK 0 in TFTP.
				new TftpReceiver(address, port, dataOutputStream, sss, 1).receive();
				return;
			}
			// Reached for any opcode other than 1 or 2.
			byte[] errData = makeErrorData(0, "First packet must be RRQ or WRQ.");
			DatagramPacket errPacket = new DatagramPacket(errData, errData.length, address, port);
			sss.send(errPacket);
			HelperLog.e(TAG, "First packet must be RRQ or WRQ.");
		} catch (Exception e1) {
			HelperLog.e(TAG, Log.getStackTraceString(e1));
		} finally {
			// send() and receive() return when the transfer ends, so the socket is closed here on
			// every path.
			if (sss != null) {
				sss.close();
			}
		}
	}

	/**
	 * Builds opcode 5, a two-byte error code with only its low byte set, the message at one byte
	 * per char, then a zero. The whole 516-byte array is returned, so trailing zeros go out too.
	 * For example, "File not found." fills bytes 4 to 18 and the terminator sits at 19. The buffer
	 * fits messages of up to 511 characters.
	 */
	public byte[] makeErrorData(int erroCode, String errMsg) {
		byte[] errorBytes = new byte[516];
		errorBytes[0] = (byte) 0;
		errorBytes[1] = (byte) 5;
		errorBytes[2] = (byte) 0;
		errorBytes[3] = (byte) erroCode;
		int i = 0;
		while (i < errMsg.length()) {
			errorBytes[i + 4] = (byte) errMsg.charAt(i);
			i++;
		}
		errorBytes[i + 4] = (byte) 0;
		return errorBytes;
	}

	/**
	 * Reads from index 2, just past the opcode, up to the first zero byte. Each byte becomes one
	 * char.
	 */
	public String getFileName(byte[] data) {
		String filename = "";
		int i = 2;
		while (data[i] != (byte) 0) {
			filename = filename + (char) data[i];
			i++;
		}
		return filename;
	}

	/**
	 * The mode is the second zero-terminated string. For example, "a.bin\0octet\0" after the
	 * opcode gives "octet". It is decoded with the platform default charset.
	 */
	public String getMode(byte[] data) {
		// skip the zero-terminated file name
		int i = 2;
		while (data[i] != (byte) 0) {
			i++;
		}
		int offset = i + 1;
		int length = 0;
		while (data[offset + length] != (byte) 0) {
			length++;
		}
		return new String(data, offset, length);
	}

	DatagramPacket pkt;
	/**
	 * Holds the block-0 ACK sent for a write request.
	 */
	DatagramPacket ackPkt;
}
