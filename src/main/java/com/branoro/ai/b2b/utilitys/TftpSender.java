/*
 * Serves a file to a TFTP client that asked to read it. The file is cut into 512-byte DATA
 * packets, and each is sent to the stored address and port and resent until the matching ACK
 * arrives. A final packet shorter than 512 bytes, possibly empty, ends the transfer. After each
 * acknowledged block, a progress value from 0 to 80 is broadcast whenever it changes. The caller
 * supplies an open socket; send closes only the file stream, and it stops after five unanswered
 * sends of one block or on an ERROR packet.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.content.Intent;

import com.branoro.ai.b2b.utility.HelperLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * TFTP 读请求的应答方（RFC 1350）：把文件按 512 字节一块发给客户端，每块等到对应 ACK 再发下一块，
 * 超时重发。进度（0-80）以广播 TftpServer.SEND_PROGRESS {tftp_info} 发出。
 */
class TftpSender {
    private static final String TAG = "TftpSender";
    private static final int BLOCK_SIZE = 512;
    private static final int TIMEOUT_MS = 5000;
    private static final int MAX_RETRIES = 5;
    private static final int PROGRESS_RANGE = 80;

    private final Context mContext;
    private final InetAddress mAddress;
    private final int mPort;
    private final String mFileName;
    private final DatagramSocket mSocket;

    TftpSender(Context context, InetAddress address, int port, String fileName, DatagramSocket socket) {
        mContext = context;
        mAddress = address;
        mPort = port;
        mFileName = fileName;
        mSocket = socket;
    }

    void send() throws IOException {
        File file = new File(mFileName);
        // Counts the closing short block too: 1024 bytes give 1024/512 + 1 = 3 blocks, the last
        // one empty, and 700 bytes give 2.
        long totalBlocks = file.length() / BLOCK_SIZE + 1;
        FileInputStream in = new FileInputStream(file);
        try {
            mSocket.setSoTimeout(TIMEOUT_MS);
            byte[] ackBuf = new byte[BLOCK_SIZE + 4];
            int block = 1;
            int lastProgress = -1;
            while (true) {
                byte[] data = new byte[BLOCK_SIZE + 4];
                int len = 0;
                int n;
                // A read may return fewer bytes than asked, so the payload is filled until it
                // holds 512 bytes or the file ends.
                while (len < BLOCK_SIZE && (n = in.read(data, 4 + len, BLOCK_SIZE - len)) > 0) {
                    len += n;
                }
                // Byte 0 stays 0 from the new array, so bytes 0-1 form opcode 3 (DATA) and bytes
                // 2-3 hold the block number, high byte first.
                data[1] = 3;
                data[2] = (byte) (block >> 8);
                data[3] = (byte) block;
                DatagramPacket dataPkt = new DatagramPacket(data, len + 4, mAddress, mPort);
                if (!sendAndWaitAck(dataPkt, block, ackBuf)) {
                    HelperLog.e(TAG, "no ack for block " + block);
                    return;
                }
                // Scaled by the block count: with 3 blocks, blocks 1, 2 and 3 give 26, 53 and 80,
                // so the last acknowledged block reports 80.
                int progress = (int) (block * PROGRESS_RANGE / totalBlocks);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    mContext.sendBroadcast(new Intent(TftpServer.SEND_PROGRESS).putExtra("tftp_info", progress));
                }
                if (len < BLOCK_SIZE) {
                    HelperLog.i(TAG, "file sent: " + mFileName);
                    return;
                }
                // Block numbers wrap to 0 after 65535 to fit the 16-bit field.
                block = (block + 1) & 0xFFFF;
            }
        } finally {
            in.close();
        }
    }

    /**
     * Sends the packet up to five times. After each send it reads replies until one is the ACK for
     * this block (true), an ERROR packet arrives (false) or a read times out, which leads to the
     * next send. Each read gets its own 5-second timeout, so a stream of other packets keeps one
     * round waiting.
     */
    private boolean sendAndWaitAck(DatagramPacket dataPkt, int block, byte[] ackBuf) throws IOException {
        for (int retry = 0; retry < MAX_RETRIES; retry++) {
            mSocket.send(dataPkt);
            try {
                while (true) {
                    DatagramPacket ack = new DatagramPacket(ackBuf, ackBuf.length);
                    mSocket.receive(ack);
                    if (ack.getLength() >= 4 && ackBuf[1] == 5) {
                        // For an ERROR packet (opcode 5), only the low byte of the error code is
                        // logged.
                        HelperLog.e(TAG, "client error " + ackBuf[3]);
                        return false;
                    }
                    int ackBlock = ((ackBuf[2] & 0xFF) << 8) | (ackBuf[3] & 0xFF);
                    if (ack.getLength() >= 4 && ackBuf[1] == 4 && ackBlock == block) {
                        return true;
                    }
                    // an ACK of an earlier block: keep waiting for ours
                }
            } catch (SocketTimeoutException e) {
                HelperLog.i(TAG, "ack timeout, resend block " + block);
            }
        }
        return false;
    }
}
