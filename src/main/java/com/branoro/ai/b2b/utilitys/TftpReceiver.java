/*
 * Receives a file over TFTP as the side that answers a write request. DATA packets arrive on the
 * given socket, and each expected block is appended to the stream and acknowledged to the stored
 * address and port. The loop ends on a short block, after too many timeouts or on an I/O error.
 * The caller opens the socket and the stream and picks the first expected block number. receive
 * closes the stream on every exit, but does not close the socket.
 */
package com.branoro.ai.b2b.utilitys;

import com.branoro.ai.b2b.utility.HelperLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * TFTP 写请求的接收方（RFC 1350）：从 firstBlock 起逐块收 DATA、写入文件并 ACK，收到不足 512 字节的块即结束。
 */
class TftpReceiver {
    private static final String TAG = "TftpReceiver";
    private static final int BLOCK_SIZE = 512;
    private static final int TIMEOUT_MS = 5000;
    private static final int MAX_RETRIES = 5;

    private final InetAddress mAddress;
    private final int mPort;
    private final DataOutputStream mOut;
    private final DatagramSocket mSocket;
    /**
     * Next block number expected; it wraps to 0 after 65535, like the 16-bit field on the wire.
     */
    private int mBlock;

    TftpReceiver(InetAddress address, int port, DataOutputStream out, DatagramSocket socket, int firstBlock) {
        mAddress = address;
        mPort = port;
        mOut = out;
        mSocket = socket;
        mBlock = firstBlock;
    }

    void receive() throws IOException {
        // Room for the 4-byte header (opcode and block number) plus a full 512-byte payload.
        byte[] buf = new byte[BLOCK_SIZE + 4];
        int retries = 0;
        try {
            mSocket.setSoTimeout(TIMEOUT_MS);
            while (true) {
                DatagramPacket pkt = new DatagramPacket(buf, buf.length);
                try {
                    mSocket.receive(pkt);
                } catch (SocketTimeoutException e) {
                    if (++retries >= MAX_RETRIES) {
                        HelperLog.e(TAG, "timeout waiting for block " + mBlock);
                        return;
                    }
                    // On a timeout the last ACK is sent again to prompt the sender; with
                    // firstBlock 1 this is ACK 0, the reply that opens a write transfer.
                    sendAck((mBlock - 1) & 0xFFFF);
                    continue;
                }
                // The block number is the big-endian 16-bit value in bytes 2 and 3, so 0x01 0x02
                // gives 258.
                int block = ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF);
                // Only DATA packets (opcode byte 3) with a full header are handled; anything else
                // is dropped without resetting the retry count.
                if (pkt.getLength() < 4 || buf[1] != 3) {
                    continue;
                }
                if (block == mBlock) {
                    retries = 0;
                    mOut.write(buf, 4, pkt.getLength() - 4);
                    sendAck(block);
                    mBlock = (mBlock + 1) & 0xFFFF;
                    // A payload under 512 bytes, including an empty one, marks the last block.
                    if (pkt.getLength() - 4 < BLOCK_SIZE) {
                        HelperLog.i(TAG, "file received");
                        return;
                    }
                } else {
                    // a repeated block: our ACK was lost
                    sendAck(block);
                }
            }
        } finally {
            mOut.close();
        }
    }

    /**
     * An ACK packet is opcode 4 followed by the block number, high byte first.
     */
    private void sendAck(int block) throws IOException {
        byte[] ack = new byte[]{0, 4, (byte) (block >> 8), (byte) block};
        mSocket.send(new DatagramPacket(ack, ack.length, mAddress, mPort));
    }
}
