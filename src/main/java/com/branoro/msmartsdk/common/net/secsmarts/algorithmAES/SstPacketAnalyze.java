/*
 * Converts between application messages and the framed packets of a secured transport over UDP and
 * TCP. Incoming datagrams go through udpPacketAnalyze, which registers the sender's IP in the
 * shared SstDeviceManager and then passes legacy data through, unwraps a plaintext frame, or
 * decrypts a ciphertext frame and checks its hash and counter, replacing the datagram's data with
 * the payload. TCP frames go through tcpDataAnalyze, which dispatches on the low nibble of byte 5
 * to plaintext extraction, key-agreement decoding or data decryption. Outbound, msg2UdpSst and
 * msg2TcpSst prefix a counter, pad, hash the head plus padded body, encrypt, and concatenate head,
 * ciphertext and hash. Counters are kept on SstDevice for UDP and on SstSocket for TCP, so send
 * and receive calls change shared per-device and per-socket state.
 */
package com.branoro.msmartsdk.common.net.secsmarts.algorithmAES;

import android.annotation.SuppressLint;
import android.util.Log;

import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.keyagreement.SstKeyAgreeMsgDealer;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstSocket;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstSetting;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.net.DatagramPacket;
import java.util.Arrays;

public class SstPacketAnalyze {

    /**
     * True when the low nibble of the first byte is 0x0F; for example 0x3F gives true and 0x31
     * gives false. An empty array throws ArrayIndexOutOfBoundsException.
     */
    private boolean isPlainTrans(byte[] cmd) {
        byte isPlainTrans = (byte) (cmd[0] & 0x0F);
        return isPlainTrans == 15;
    }

    /**
     * 是否SST的数据包
     *
     * [@param][leaderBuff]
     * [@return]
     */
    public boolean isSstPackage(byte[] leaderBuff) {
        // Null or one-byte input returns false without calling compareBytes.
        if (leaderBuff != null && leaderBuff.length >= 2) {
            return SstUtil.compareBytes(SstMsg2SST.mark, leaderBuff);
        }
        return false;
    }

    /**
     * Udp 数据包解析
     *
     * [@param][recvPacket] 设备返回的数据包
     * [@return]
     */
    @SuppressLint("NewApi")
    public boolean udpPacketAnalyze(DatagramPacket recvPacket) throws SstException {

        // getData returns the whole backing buffer, which can be longer than what was received, so
        // only the first getLength bytes are kept. copyOfRange pads with zeros, so a one-byte
        // datagram yields a two-byte secBuf ending in 0.
        byte[] sstBuf = Arrays.copyOfRange(recvPacket.getData(), 0, recvPacket.getLength());
        byte[] secBuf = Arrays.copyOfRange(sstBuf, 0, 2);
        String Ip = recvPacket.getAddress().getHostAddress();
        boolean result = true;

        /************* 添加到设备管理列表 *************/
        SstDevice device = SstDeviceManager.INSTANCE.getDeviceByIp(Ip);
        // The sender is registered before any format check, so even a rejected datagram leaves a
        // device entry behind.
        if (device == null) {
            device = SstDeviceManager.INSTANCE.addDeviceByIp(Ip);
        }

        /**
         * 判等8370 判断是否加密通道 且是加密包
         */
        if (!Arrays.equals(secBuf, SstUtil.hexStringToBytes("8370"))) {
            // A header other than 8370 marks the device legacy. The trimmed copy is put back into
            // the packet so readers see exactly the received bytes. Without legacy support the
            // method returns false, but the device entry remains.
            if (SstSetting.SUPPORT_LEGACY) {
                device.setLegacy(true);
                recvPacket.setData(sstBuf);
                result = true;
            } else {
                result = false;
            }
        } else {
            // Each secure packet clears the legacy flag, and msg2UdpSst branches on that flag when
            // sending to this IP.
            device.setLegacy(false);
            SstAnalyze udpAnanlyzer = new SstAnalyze("udp");
            byte[] sstHead = udpAnanlyzer.getHead(sstBuf);
            byte[] sstCommand = udpAnanlyzer.getCmd(sstHead);
            byte[] udpID = udpAnanlyzer.getUdpID(sstBuf);
            byte[] plainBuf;
            /********* Return Msg *********/
            if (sstBuf.length > 8 && isSstPackage(sstBuf)) {
                /*** PLAINTTEXT ***/
                if (isPlainTrans(sstCommand)) {
                    // A plaintext frame needs no key. A payload equal to "ERROR", decoded with the
                    // default charset, clears the device and throws 114. Otherwise the UDP ID from
                    // the frame is stored through the manager, which msg2UdpSst needs as a
                    // non-null key ID before it will frame for a non-legacy device.
                    plainBuf = udpAnanlyzer.getPlainText(sstBuf);
                    if ("ERROR".equals(new String(plainBuf))) {
                        SstDeviceManager.INSTANCE.clearDevice(device);
                        throw new SstException(114);
                    }
                    /* UDP ID*/
                    SstDeviceManager.INSTANCE.setDeviceUdpKeyId(device, udpID);
                    recvPacket.setData(plainBuf);
                }
                /*** 加密传输 ***/
                else {

                    // The key is fetched through a fresh lookup by IP, and a missing key throws
                    // 213 before any decryption.
                    String key = SstDeviceManager.INSTANCE.getDeviceByIp(Ip).getUdpKey();
                    if (key == null) {
                        throw new SstException(213);
                    } else {

                        /*UDP 解密*/
                        byte[] encryBuf = udpAnanlyzer.getCiphertext(sstBuf);
                        byte[] decryBuf = SstAESDecryption.msgDecryption(encryBuf, key);
                        // The counter is read from the decrypted buffer and stored on the device
                        // before the hash and repeat checks, so it is updated even when those
                        // checks later throw.
                        int recvCount = udpAnanlyzer.getCount(decryBuf);
                        device.setUdpCount(recvCount);

                        /*UDP Check Hash*/
                        byte[] sstHash = udpAnanlyzer.getHash(sstBuf);
                        // The buffer is laid out as head, decrypted body, then received hash. This
                        // matches the head plus padded body that msg2UdpSst hashes, followed by
                        // the hash it appended.
                        byte[] hashCheck = new byte[sstHead.length + decryBuf.length + sstHash.length];
                        System.arraycopy(sstHead, 0, hashCheck, 0, sstHead.length);
                        System.arraycopy(decryBuf, 0, hashCheck, sstHead.length, decryBuf.length);
                        System.arraycopy(sstHash, 0, hashCheck, (sstHead.length + decryBuf.length), sstHash.length);

                        /*UDP 数据去掉头和计数,返回的是有效数据！*/
                        int addNum = udpAnanlyzer.getAddNum(sstBuf);
                        // Drops the two counter bytes at the front and addNum padding bytes at the
                        // end. For example, 32 decrypted bytes with addNum 14 keep indices 2 to
                        // 17, which is 16 payload bytes.
                        byte[] plainText = Arrays.copyOfRange(decryBuf, 2, (decryBuf.length - addNum));
                        LogUtils.d("sstwzs", "udpPacketAnalyze Ip " + Ip + " plainText:"
                                + Util.bytesToHexString2(plainText));
                        recvPacket.setData(plainText);
                        udpAnanlyzer.setLength(hashCheck);
                        if (!SstAlgorithmHash.checkHash(hashCheck)) {
                            LogUtils.e("Attention：UdpData is modified!!!");
                            throw new SstException(331);
                        }

                        // A counter rejected by the device's repeat check clears the device and
                        // throws 35.
                        if (!device.checkIsUdpRepeat(recvCount)) {
                            SstDeviceManager.INSTANCE.clearDevice(device);
                            LogUtils.e("Attention：UdpData's count is wrong!!!");
                            throw new SstException(35);
                        }
                    }
                }
            } else {
                // A frame of 8 bytes or fewer, or one without the mark, is dumped to the log and
                // throws 214.
                SstUtil.printBytes("sstBuf", sstBuf);
                throw new SstException(214);
            }
        }
        return result;
    }

    /**
     * TCP数据包解析
     *
     * [@param][sstBuf] 设备返回的TCP数据包
     * [@return]
     */

    @SuppressLint("NewApi")
    public byte[] tcpDataAnalyze(byte[] sstBuf, SstDevice device, SstSocket socket, byte[] k1) throws SstException {

        byte[] plainBuff = sstBuf;
        // =============== device is legacy, do not support security =============//
        if (device.isLegacy()) {
            // Legacy devices get no framing check: raw bytes are returned with legacy support on,
            // and null with it off.
            LogUtils.d("socket = " + socket.hashCode() + "device: " + device.getIp() + "is legacy");
            /********* Return Msg without Security *********/
            if (SstSetting.SUPPORT_LEGACY) {
                return sstBuf;
            } else {
                return null;
            }
        }

        // =================设备状态为AP==================== //
        if (device.getStatus() == 0) {
            // Devices in status 0 return the raw bytes before the mark check, so unframed data
            // passes through.
            LogUtils.d("socket = " + socket.hashCode() + "device: " + device.getIp() + "is DEVICE_STATUS_AP");
            // 设备状态为AP,不用进行下面的协商
            return sstBuf;
        }

        // At least six bytes are required because byte index 5 is read next for the mode.
        if (!isSstPackage(sstBuf) || sstBuf.length < 6) {
            throw new SstException(214);
        }
        SstUtil.printBytes("分析数据包 socket: " + socket.hashCode(), sstBuf);
        /*************获取mode,判断是否是PLAINTEXT通道************/
        byte mode = (byte) (sstBuf[5] & 0x0f);
        // =========================== 处理PLAINTEXT帧 ===================== //
        if (mode == 15) {

            /*PLAINTEXT模式,只要验证包完整性即可*/
            SstAnalyze tcpAnanlyzer = new SstAnalyze("tcp");
            // Mode 15 carries plaintext, so there is no decryption, hash or counter check. An
            // "ERROR" payload clears both the device and this socket, then throws 114.
            plainBuff = tcpAnanlyzer.getPlainText(sstBuf);
            if ("ERROR".equals(new String(plainBuff))) {
                LogUtils.e("socket: " + socket.hashCode() + " ERROR");
                SstDeviceManager.INSTANCE.clearDevice(device, socket);
                throw new SstException(114);
            }
        }
        // ======================= 处理非 PLAINTEXT 帧 ======================== //
        else {
            /*tcp数据包长度判断*/
            if (sstBuf.length <= 8) {
                // Encrypted modes need more than 8 bytes, otherwise 500 is thrown.
                LogUtils.e("socket: " + socket.hashCode() + " 数据包长度问题, sstBuf.length=" + sstBuf.length);
                throw new SstException(500);
            }

            /**
             * 根据状态接收数据包
             * 0x01 RESPONSE_CMD
             * 0x03 TCP_DATA_CMD
             * 其他类型返回null
             */
            plainBuff = null;
            // Only modes 1 and 3 produce output. Any other mode leaves plainBuff null, which is
            // logged and returned to the caller.
            switch (mode) {
                case 1:
                    LogUtils.e("socket: " + socket.hashCode() + " SstSetting.RESPONSE_CMD");
                    // For mode 1 the result is derived key material, not message payload.
                    plainBuff = decodeTcpKeyAgreementPackage(sstBuf, device, socket, k1);
                    break;
                case 3:
                    LogUtils.e("socket: " + socket.hashCode() + " SstSetting.TCP_DATA_CMD");
                    // Receiving looks up the socket key with argument 2, while msg2TcpSst uses 0.
                    String key = SstKeyManager.INSTANCE.getKeyByTcpSocket(socket, 2);
                    plainBuff = decodeTcpDataPackage(sstBuf, device, socket, key);
                    break;
                default:
                    break;
            }

            LogUtils.i("socket: " + socket.hashCode() + " tcpDataAnalyze plainText:"
                    + Util.bytesToHexString2(plainBuff));
        }
        return plainBuff;
    }

    /**
     * [@param][sstBuf] 加密TCP数据包
     * [@param][device] 设备
     */
    private byte[] decodeTcpKeyAgreementPackage(byte[] sstBuf, SstDevice device, SstSocket socket, byte[] k1) throws SstException {
        // A null k1 makes the method return null without reading the frame.
        byte[] key = null;
        if (k1 == null) {
            LogUtils.i("k1 is null, ip: " + device.getIp() + "socket hashCode: = " + socket.hashCode());
        } else {
            /*收到密钥协商响应数据包*/
            SstUtil.printBytes("socket:" + socket.hashCode() + "收到秘钥协商数据", sstBuf);
            SstKeyAgreeMsgDealer kaMsgDealer = new SstKeyAgreeMsgDealer();

            // k1 is passed as a hex string, and the parsed response is combined with k1 through
            // SstUtil.oR to give the returned key.
            byte[] recvMsg = kaMsgDealer.kaTcpAnalyze(sstBuf, SstUtil.bytesToHexString(k1));

            key = SstUtil.oR(k1, recvMsg);
        }
        return key;
    }

    /**
     * 解密数据包
     * [@param][sstBuf] 加密TCP数据包
     * [@param][device] 设备
     */
    private byte[] decodeTcpDataPackage(byte[] sstBuf, SstDevice device, SstSocket socket, String key) throws SstException {
        // A null key returns null rather than throwing, so tcpDataAnalyze returns null as well.
        byte[] plainText = null;
        if (key == null) {
            LogUtils.i("key is null, ip: " + device.getIp() + "socket hashCode: = " + socket.hashCode());
        } else {
            /*TCP 解密*/
            SstAnalyze tcpAnanlyzer = new SstAnalyze("tcp");
            byte[] encryBuf = tcpAnanlyzer.getCiphertext(sstBuf);
            SstUtil.bytesToHexString(encryBuf);
            byte[] decryBuf = SstAESDecryption.msgDecryption(encryBuf, key);
            /*TCP Check Hash*/
            byte[] sstHead = tcpAnanlyzer.getHead(sstBuf);
            byte[] sstHash = tcpAnanlyzer.getHash(sstBuf);
            // Same layout as the UDP check: head, decrypted body, then received hash.
            byte[] hashCheck = new byte[sstHead.length + decryBuf.length + sstHash.length];
            System.arraycopy(sstHead, 0, hashCheck, 0, sstHead.length);
            System.arraycopy(decryBuf, 0, hashCheck, sstHead.length, decryBuf.length);
            System.arraycopy(sstHash, 0, hashCheck, (sstHead.length + decryBuf.length), sstHash.length);
            int recvCount = tcpAnanlyzer.getCount(decryBuf);

            // A hash mismatch clears the device and this socket, then throws 332.
            if (!SstAlgorithmHash.checkHash(hashCheck)) {
                LogUtils.e("socket: " + socket.hashCode() +"Attention:TcpData is modified!!!");
                SstDeviceManager.INSTANCE.clearDevice(device, socket);
                throw new SstException(332);
            }

            // The expected count is the stored count plus one. A packet passes when its count is
            // at least that value, or when the expected value is 65534 and the packet's count is
            // 0. For example, a stored count of 10 gives 11, so counts 11 and 15 pass and 10
            // fails.
            socket.setRecvCount(socket.getRecvCount() + 1);
            //防止重放攻击：计数异常
            boolean flag = false;  //判断计数正常的标志位
            if ((socket.getRecvCount() == 65534 && recvCount == 0) || recvCount >= socket.getRecvCount()) {
                flag = false;   //计数正常
            } else {
                flag = true;   //计数异常
            }
            LogUtils.d("socket: " + socket.hashCode() + " recvCount = " + recvCount + " vs socket.getRecvCount() = " + socket.getRecvCount());
            if (flag) { // 计数异常
                // A failed count clears the device and socket, then throws 34.
                SstDeviceManager.INSTANCE.clearDevice(device, socket);
                LogUtils.e("Attention:TcpData occur replay attack!!!, recvCount = " + recvCount + " socket.getRecvCount() = " + socket.getRecvCount());
                throw new SstException(34);

            } else {  //计数正常
                //更新计数
                socket.setRecvCount(recvCount);
                //去掉自加引入的两个字节和尾部填充
                int addNum = tcpAnanlyzer.getAddNum(sstBuf);
                // The stored count jumps to the received value, so forward gaps are allowed but
                // earlier counts are refused afterwards. The payload is trimmed the same way as in
                // UDP.
                plainText = Arrays.copyOfRange(decryBuf, 2, (decryBuf.length - addNum)); //去掉自加计数,去掉sst的尾
            }
        }
        return plainText;
    }

    /**
     * UDP数据包构造
     * [@param][sendMsg] 原始数据包指令   ip
     * [@return]
     */
    public byte[] msg2UdpSst(byte[] sendMsg, String ip, int port) throws SstException {

        byte[] msgBuf;
        /*无线连接的广播方式时*/
        if (System.getProperty("msmart.broadcast.ip", "255.255.255.255").equals(ip))
            return sendMsg;

        // 判断此设备是否支持安全协议
        SstDevice device = SstDeviceManager.INSTANCE.getDeviceByIp(ip);
        // An unknown IP, or a non-legacy device that has no UDP key ID yet, throws 22224. A
        // plaintext UDP frame must be received from it first.
        if (device == null || (!device.isLegacy() && device.getUpdKeyID() == null)) {
            throw new SstException(22224);
        }

        // 构造数据包
        int msgLen = sendMsg.length;
        msgBuf = new byte[msgLen + 2];
        // The device counter is incremented before the legacy check and the key lookup, so legacy
        // sends and failed key lookups still advance it.
        device.setUdpCount(device.getUdpCount() + 1);
        byte[] Sstcount = SstMsg2SST.int2bytes(device.getUdpCount());
        LogUtils.d("Sstcount", device.getUdpCount() + "");
        System.arraycopy(Sstcount, 0, msgBuf, 0, Sstcount.length);
        System.arraycopy(sendMsg, 0, msgBuf, Sstcount.length, msgLen);

        //得到头
        byte[] sendHead = SstMsg2SST.getHead(sendMsg);
        // Legacy devices get the original message, not msgBuf, or null when legacy support is off.
        if (device.isLegacy()) {
            if (SstSetting.SUPPORT_LEGACY) {
                return sendMsg;
            } else {
                return null;
            }
        } // 需要安全连接
        else {
            /**
             * 获取秘钥
             */
            String key = SstKeyManager.INSTANCE.getKeyByUdpIpAndPort(ip, port);
            // The key is looked up by IP and port, and a missing key throws 11.
            if (key == null) {
                throw new SstException(11);
            }
            //得到尾
            SstAlgorithmAES aesInstance = SstAlgorithmAES.getInstance();
            // The hash covers the head plus padded plaintext, not the ciphertext, so the receiver
            // must decrypt before it can verify.
            byte[] paddingBuf = aesInstance.BlockPaddingAES(msgBuf);
            byte[] checkBuf = new byte[sendHead.length + paddingBuf.length];
            System.arraycopy(sendHead, 0, checkBuf, 0, sendHead.length);
            System.arraycopy(paddingBuf, 0, checkBuf, sendHead.length, paddingBuf.length);
            byte[] sendHash = SstAlgorithmHash.computeHash(checkBuf);
            //AES加密
            byte[] encryBuf = aesInstance.encryptAES(paddingBuf, SstUtil.hexStringToBytes(key));
            //装入新申请空间，计算得到的Hash值想装，防止修改。
            int sstBufLen = sendHead.length + encryBuf.length + sendHash.length;
            // The wire layout is head, ciphertext, then hash, which the receive path splits with
            // getHead, getCiphertext and getHash.
            byte[] sstBuf = new byte[sstBufLen];
            System.arraycopy(sendHead, 0, sstBuf, 0, sendHead.length);
            System.arraycopy(encryBuf, 0, sstBuf, sendHead.length, encryBuf.length);
            System.arraycopy(sendHash, 0, sstBuf, (sendHead.length + encryBuf.length), sendHash.length);
            return sstBuf;
        }
    }

    /**
     * TCP数据包构造
     * [@param][sendMsg] 原始数据包指令
     * [@return]
     */
    public byte[] msg2TcpSst(SstSocket sstSocket, byte[] sendMsg, SstDevice device) throws SstException {
        byte[] msgBuf;
        byte[] sstBuf;

        // Return Without Encryption
        if (device.isLegacy()) {
            // Legacy devices get the message as-is, or null when legacy support is off.
            if (SstSetting.SUPPORT_LEGACY) {
                return sendMsg;
            } else {
                return null;
            }

        }
        /****需要安全连接*****/
        else {
            // Status 0 sends raw bytes, matching tcpDataAnalyze, which accepts raw bytes in that
            // status.
            if (device.getStatus() == 0) {
                /*DEVICE_STATUS_AP*/
                return sendMsg;
            } else {
                /*其他*/
                /*********数据包构造**********/
                int msgLen = sendMsg.length;
                msgBuf = new byte[msgLen + 2];
                // The socket's send count advances before the key lookup, so a missing key still
                // consumes a count.
                sstSocket.setSendCount(sstSocket.getSendCount() + 1);
                int count = sstSocket.getSendCount();
                Log.d("sstSocket send count = " + Integer.toString(count), "socket = " + sstSocket.hashCode());
                byte[] tcpCnt = SstMsg2SST.int2bytes(count);
                System.arraycopy(tcpCnt, 0, msgBuf, 0, tcpCnt.length);
                System.arraycopy(sendMsg, 0, msgBuf, tcpCnt.length, msgLen);

                //得到头
                byte[] sendHead = SstMsg2SST.getHead(sendMsg);
                //得到尾
                SstAlgorithmAES aesInstance = SstAlgorithmAES.getInstance();
                byte[] paddingBuf = aesInstance.BlockPaddingAES(msgBuf);
                byte[] checkBuf = new byte[sendHead.length + paddingBuf.length];
                System.arraycopy(sendHead, 0, checkBuf, 0, sendHead.length);
                System.arraycopy(paddingBuf, 0, checkBuf, sendHead.length, paddingBuf.length);
                byte[] sendHash = SstAlgorithmHash.computeHash(checkBuf);
                // AES加密
                String key = SstKeyManager.INSTANCE.getKeyByTcpSocket(sstSocket, 0);
                // A missing key returns null instead of throwing, so callers must handle a null
                // frame.
                if (key == null) {
                    LogUtils.e("key is null, 无法进行秘钥协商");
                    return null;
                } else {
                    byte[] encryBuf = aesInstance.encryptAES(paddingBuf, SstUtil.hexStringToBytes(key));
                    //装入新申请空间，计算得到的Hash值想装，防止修改。
                    int sstBufLen = sendHead.length + encryBuf.length + sendHash.length;
                    sstBuf = new byte[sstBufLen];
                    System.arraycopy(sendHead, 0, sstBuf, 0, sendHead.length);
                    System.arraycopy(encryBuf, 0, sstBuf, sendHead.length, encryBuf.length);
                    System.arraycopy(sendHash, 0, sstBuf, (sendHead.length + encryBuf.length), sendHash.length);
                    return sstBuf;
                }
            }
        }
    }


}
