/*
 * Wraps a UDP socket so that each outgoing payload is passed through an SstPacketAnalyze before
 * sending, and each received packet is handed to the same analyzer afterwards. Every constructor
 * creates one analyzer that this socket keeps for all its sends and receives.
 */
package com.branoro.msmartsdk.common.net.secsmarts.sst;

import com.branoro.msmartsdk.common.net.secsmarts.algorithmAES.SstPacketAnalyze;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class SstDatagramSocket extends DatagramSocket {
	private SstPacketAnalyze udpAnalyze;

	public SstDatagramSocket() throws SocketException {
		udpAnalyze = new SstPacketAnalyze();
	}

	public SstDatagramSocket(int aPort) throws SocketException {
		super(aPort);
		udpAnalyze = new SstPacketAnalyze();
	}

	public SstDatagramSocket(int aPort, InetAddress inetAddr) throws SocketException {
		super(aPort, inetAddr);
		udpAnalyze = new SstPacketAnalyze();
	}

	@Override
	public void send(DatagramPacket sendPacket) throws IOException {
		if (null == sendPacket || null == sendPacket.getData()) {
			throw new NullPointerException("Data in packet is null");
		}
		InetAddress packAddr = sendPacket.getAddress();
		if (null != packAddr) {
			// The packet's destination host and port go to the analyzer along with the payload,
			// and the bytes it returns replace the packet data before the superclass send. A
			// packet with no address is sent unchanged.
			byte[] sstByte = udpAnalyze.msg2UdpSst(sendPacket.getData(), packAddr.getHostAddress(), sendPacket.getPort());
			sendPacket.setData(sstByte);
		}

		super.send(sendPacket);
	}

	@Override
	public void receive(DatagramPacket recvPacket) throws IOException {
		if (null == recvPacket) {
			throw new NullPointerException("recvPacket is null");
		}
		super.receive(recvPacket);
		// The analyzer gets the packet only after the blocking superclass receive has filled it.
		udpAnalyze.udpPacketAnalyze(recvPacket);
	}
}
