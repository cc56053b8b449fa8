/*
 * Runs the key agreement over UDP to a device's IP and port and stores the result with
 * device.setUdpKey. One entry point encrypts a fresh random 32-byte k1 under R3, derived from the
 * SSID, password and MAC. The other sends the device's stored token and uses its stored k1. getKey
 * sends from an ephemeral port and waits on that same socket for the device's reply. It decrypts
 * the reply with k1 and combines both through SstUtil.oR into a hex key.
 */
package com.branoro.msmartsdk.common.net.secsmarts.keyagreement;

import android.util.Log;

import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstWifiInfo;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

/**
 * Udp协议进行密钥协商的类
 *
 */
public class SstUdpKeyAgreement {

    private SstKeyAgreeMsgDealer kaMsgDealer = new SstKeyAgreeMsgDealer();

    public SstUdpKeyAgreement() {

    }

    /**
     * AP+配网 调用此KA协商方法
     * @param wifiInfo
     * @param device
     * @param port
     * @return
     * @throws SstException
     */
    public String doKeyAgree(SstWifiInfo wifiInfo, SstDevice device, int port)
        throws SstException {

        byte[] macBytes = SstUtil.hexStringToBytes(device.getMac());
        String R3 = SstKeyAgreeSstMsgUtil.getR3(wifiInfo.getSsid(),
                wifiInfo.getPassword(), macBytes);
        byte[] k1 = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(k1);

        // setUdpKey is called with whatever getKey returns; errors propagate as SstException
        // before it runs.
        byte[] kaData = kaMsgDealer.kaMsg2Sst(k1, R3);
        String key = getKey(kaData, device, port, k1);
        device.setUdpKey(key);
        return key;
    }

    /**
     * 局域网配网 调用此KA协商方法
     * @param device
     * @param port
     * @return
     * @throws SstException
     */
    public String doKeyAgree(SstDevice device, int port) throws SstException {


        String token = device.getToken();
        String key = null;

        // With no token, the device is left untouched and null is returned.
        if (token == null) {
            LogUtils.e("Token is null");
            return key;
        }

        byte[] k1 = SstUtil.hexStringToBytes(device.getK1());

        byte[] data = kaMsgDealer.kaToken2Sst(SstUtil.hexStringToBytes(token));
        key = getKey(data, device, port, k1);
        device.setUdpKey(key);
        return key;
    }

    /**
     * 通过Udp发送协商报文并获取密钥
     *
     * @param data
     *            协商报文
     * @param device
     *            设备信息
     * @param port
     *            端口号
     * @throws SstException
     */
    private String getKey(byte[] data, SstDevice device, int port, byte[] k1)
        throws SstException {
        // A null frame, which kaToken2Sst yields for a null token, means nothing is sent.
        if (data == null) {
            return null;
        }

        DatagramSocket sendSocket = null;
        int localPort = 0;
        String ip = device.getIp();

        try {
            sendSocket = new DatagramSocket();

            DatagramPacket packet = new DatagramPacket(data, data.length,
                    InetAddress.getByName(ip), port);
            sendSocket.send(packet);
            localPort = sendSocket.getLocalPort();
        } catch (UnknownHostException e) {

            LogUtils.e("KeyAgreement failed in SstUdpKeyAgreement:" + e.getMessage());
            throw new SstException(112);

        } catch (IOException e) {

            LogUtils.e("Udp Send failed in SstUdpKeyAgreement:" + e);
            throw new SstException(111);

        } finally {
            // localPort is set only after a successful send. So the socket is closed only on
            // failure, and otherwise stays open to receive the reply on the same port.
            if (sendSocket != null && localPort == 0) {
                sendSocket.close();
            }
        }

        // 在发送所用的本地端口上接收设备的应答
        DatagramSocket recvSocket;
        try {
            recvSocket = sendSocket;
            recvSocket.setSoTimeout(5000);
        } catch (SocketException e) {

            sendSocket.close();
            throw new SstException(112);

        }

        try {

            recvSocket.setSoTimeout(5000);
            byte[] buf = new byte[128];
            DatagramPacket recvPacket = new DatagramPacket(buf, buf.length);
            // Stray packets from other addresses are skipped until more than 5 seconds have passed
            // since this point. The device's IP must equal getHostAddress textually. Each receive
            // also times out after 5 seconds.
            long beforeRecv = new Date().getTime();

            do {
                recvSocket.receive(recvPacket);
                String des = recvPacket.getAddress().getHostAddress();
                if (!ip.equals(des)) {
                    long now = new Date().getTime();
                    if (now - beforeRecv > 5000) {

                        throw new SstException(113);

                    }
                    continue;
                }
                byte[] sstbuf = Arrays.copyOfRange(recvPacket.getData(), 0,
                        recvPacket.getLength());
                // At least 24 bytes are needed so getUdpPlainText can drop the 8-byte header and
                // the 16-byte tail.
                if (sstbuf.length < 8 + 16) {
                    throw new SstException(110);
                }
                byte[] plainText = SstKeyAgreeSstMsgUtil
                        .getUdpPlainText(sstbuf);
                String str = new String(plainText);
                // A body that decodes to "ERROR" clears the stored UDP key and fails with code
                // 114.
                if ("ERROR".equals(str)) {
                    device.setUdpKey(null);
                    throw new SstException(114);
                }

                // Replies must carry 0x01 in header byte 5, where outgoing headers carry 0x00;
                // full parsing then needs 88 bytes.
                if (sstbuf[5] != 0x01) {
                    throw new SstException(110);
                }
                // The reply is decrypted and hash-checked with k1 as the AES key, in the hex form
                // kaUdpAnalyze takes.
                byte[] recvMsg = kaMsgDealer.kaUdpAnalyze(recvPacket,
                        SstUtil.bytesToHexString(k1));
                final String key = SstUtil.bytesToHexString(SstUtil.oR(k1,
                        recvMsg));
                return key;

            } while (true);
        } catch (SocketException e) {

            // SocketTimeoutException is not a SocketException and falls to the next handler, which
            // maps it to 113; other socket errors become 11.
            Log.i("kagreement", "In SstUdpKeyAgreement:" + e);
            throw new SstException(11);

        } catch (IOException e) {

            Log.i("kagreement", "In SstUdpKeyAgreement:" + e);
            // SstException codes from inside the loop are kept by rethrowing a new exception with
            // the same code.
            if (e instanceof SstException) {
                throw new SstException(((SstException) e).getErrCode());
            } else if (e instanceof SocketTimeoutException) {
                throw new SstException(113);
            } else {
                throw new SstException(111);
            }

        } finally {
            // The socket is closed on every exit from the receive phase, including the successful
            // return.
            if (recvSocket != null)
                recvSocket.close();
        }

    }
}
