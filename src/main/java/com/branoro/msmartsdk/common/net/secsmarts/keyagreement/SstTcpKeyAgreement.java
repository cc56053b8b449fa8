/*
 * Runs the key agreement over an already open SstSocket and stores the result in SstKeyManager
 * against that socket. Two entry points build the request. One encrypts a fresh random 32-byte k1
 * under R3, which is derived from the SSID, password and MAC. The other sends the device's stored
 * token and uses its stored k1. Both then call getKey, which writes the request, reads a fixed
 * 72-byte reply and passes it with k1 to SstPacketAnalyze.tcpDataAnalyze, returning the key as
 * hex.
 */
package com.branoro.msmartsdk.common.net.secsmarts.keyagreement;

import com.branoro.msmartsdk.common.net.secsmarts.algorithmAES.SstPacketAnalyze;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstWifiInfo;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstSocket;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Arrays;

public class SstTcpKeyAgreement {

    private SstKeyAgreeMsgDealer kaMsgDealer = new SstKeyAgreeMsgDealer();

    /**
     * 使用AP+配网
     *
     * @param wifiInfo
     * @param device
     * @param tcpSocket
     * @return
     * @throws SstException
     */
    public String doKeyAgree(SstWifiInfo wifiInfo, SstDevice device, SstSocket tcpSocket)
        throws SstException {
        String key = null;
        byte[] macBytes = SstUtil.hexStringToBytes(device.getMac());
        LogUtils.e("sstwzs", "doKeyAgree 1 macBytes:" + Util.bytesToHexString2(macBytes) + " getSsid:" + wifiInfo.getSsid());
        // When the SSID, password or MAC is null, nothing is sent or saved and null is returned.
        if (wifiInfo.getSsid() != null && wifiInfo.getPassword() != null && macBytes != null) {

            String R3 = SstKeyAgreeSstMsgUtil.getR3(wifiInfo.getSsid(), wifiInfo.getPassword(), macBytes);

            // The random k1 is kept locally and passed to getKey, because the reply is analysed
            // against it.
            byte[] k1 = new byte[32];
            SecureRandom random = new SecureRandom();
            random.nextBytes(k1);
            byte[] kaData = kaMsgDealer.kaMsg2Sst(k1, R3);
            key = getKey(kaData, k1, tcpSocket, device);

            //将key保存到SstKeyManager中
            SstKeyManager.INSTANCE.saveTcpKeyBySocket(tcpSocket, key);
        }
        return key;
    }

    /**
     * 使用局域网配网
     * @param device
     * @param tcpSocket
     * @return
     * @throws SstException
     */
    public String doKeyAgree(SstDevice device, SstSocket tcpSocket) throws SstException{

        String key = null;
        if(device == null){
            LogUtils.e("device is null");
            return key;
        }
        String token = device.getToken();
        if(token == null){
            LogUtils.e("Token is null");
            return key;
        }

        // Here k1 comes from the device record instead of being generated.
        byte [] k1 = SstUtil.hexStringToBytes(device.getK1());
        LogUtils.d(" sstwzs", "doKeyAgree  ip:"+ device.getIp()+ " udpid:" + device.getUpdKeyID());

        byte [] kaData = kaMsgDealer.kaToken2Sst(SstUtil.hexStringToBytes(token));
        // kaToken2Sst returns null only for a null token; in that case nothing is sent and null is
        // returned without saving.
        if(kaData != null){
            key = getKey(kaData, k1, tcpSocket,device);

            //将key保存到SstKeyManager中
            SstKeyManager.INSTANCE.saveTcpKeyBySocket(tcpSocket, key);
        }
        return key;
    }

    /**
     * 通过socket传输数据
     *
     * @param data
     * @param k1
     * @param tcpSocket
     * @return
     */
    private String getKey(byte[] data, byte[] k1, SstSocket tcpSocket, SstDevice device) throws SstException {
        try {

            OutputStream os = tcpSocket.getOutputStream();
            os.write(data);

            // The timeout is set after the write, so it bounds each read at 5 seconds; a timeout
            // ends as code 113.
            tcpSocket.setSoTimeout(5000);
            LogUtils.i("getKeyTcp 0 start tcpSocket:" + tcpSocket);
            byte[] recvBuf = new byte[128];
            int len = 0;
            int n;
            // Reads until 72 bytes arrive or the stream ends; 72 matches the 8 + 32 + 32 TCP frame
            // layout used by SstKeyAgreeMsgDealer.
            while (len < 72 && (n = tcpSocket.getInputStream().read(recvBuf, len, 72 - len)) > 0) {
                len += n;
            }
            LogUtils.i("sstwzs", "getKeyTcp 1  len:" +len);
            if (len < 72) {
                throw new SstException(11);
            }

            SstPacketAnalyze packetAnalyze = new SstPacketAnalyze();
            byte[] key = packetAnalyze.tcpDataAnalyze(Arrays.copyOfRange(recvBuf, 0, len), device ,tcpSocket, k1);
            return SstUtil.bytesToHexString(key);
        } catch (SocketException e) {
            this.mySleep();
            LogUtils.e("getKeyTcp KEYAGREEMENT_FAIL" +" tcpSocket:"+tcpSocket);
            throw new SstException(11);
        } catch (IOException e) {
            // SstException extends IOException, so the short-read code 11 and any SstException
            // from tcpDataAnalyze arrive here. They are rethrown with the same code after the
            // 3-second wait.
            if (e instanceof SstException) {
                LogUtils.e("getKeyTcp SstException：" +((SstException) e).getErrCode()+" tcpSocket:"+tcpSocket);
                this.mySleep();
                throw new SstException(((SstException) e).getErrCode());
            } else if (e instanceof SocketTimeoutException) {
                LogUtils.e("getKeyTcp RECVTIMEOUT" + " tcpSocket:" + tcpSocket);
                throw new SstException(113);
            } else {
                LogUtils.e("Write or Read failed in SstTcpKeyAgreement"+e);
                throw new SstException(111);
            }

        }
    }

    /**
     * Blocks the calling thread for 3 seconds; an interrupt ends the wait early and is only
     * printed.
     */
    private void mySleep() {
        LogUtils.i("sstwzs", "mySleep 3000");
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
