/*
 * Exchanges datagrams with the host and port stored by init, which opens no socket itself. receive
 * binds a listening socket on that port and hands each datagram to the receiver until stopRunning
 * or an error. send opens a short-lived socket, sends one datagram and waits up to 5 s for one
 * reply. Both use the shared msg array, and both report failure by passing null to the receiver.
 */
package com.branoro.msmartsdk.common.net.socket;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class ChannelUdp extends ChannelBio {
    private static final String TAG = "ChannelUdp";
    private static final int TIMEOUT_CONNECT = 5000;
    private static final String HOST_MAC = "HOPE-UDP-RS485";

    private String mHost;
    private int mPort;
    private DatagramSocket mServerSocket = null;
    private DatagramSocket mClientSocket = null;
    private boolean mRun = true;
    /**
     * Receive buffer for both methods. Each delivered array is a copy trimmed to the datagram
     * length, so later overwrites do not affect data already handed over.
     */
    private byte[] msg = new byte[1024];

    @Override
    public int init(String host, int port) {
        mHost = host;
        mPort = port;
        return 0;
    }

    @Override
    public int receive(int timeoutMillis) {
        // Blocks until stopRunning closes the socket or a read waits longer than timeoutMillis.
        // Either case ends the loop through an exception: the receiver gets null and 0 is still
        // returned.
        DatagramPacket dPacket = new DatagramPacket(msg, msg.length);
        try {
            mRun = true;
            mServerSocket = new DatagramSocket(mPort);
            mServerSocket.setSoTimeout(timeoutMillis);
            while (mRun) {
                mServerSocket.receive(dPacket);
                String msgRcv = new String(dPacket.getData(), 0, dPacket.getLength());
                if (mReceiver != null) {
                    mReceiver.onReceive(Arrays.copyOf(dPacket.getData(), dPacket.getLength()));
                }
                LogUtils.i("msg sever received", msgRcv);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            LogUtils.i("msg sever received", "error " + e.toString());
            stopRunning();
            if (mReceiver != null) {
                mReceiver.onReceive(null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            stopRunning();
            LogUtils.i("msg sever received", "error " + e.toString());
            if (mReceiver != null) {
                mReceiver.onReceive(null);
            }
        }
        return 0;
    }

    @Override
    public int send(byte[] bytes) {
        String msgStr = new String(bytes);
        int ret = 0;
        try {
            InetAddress serverAddr = InetAddress.getByName(mHost);
            mClientSocket = new DatagramSocket();
            mClientSocket.setSoTimeout(TIMEOUT_CONNECT);
            // the datagram carries every byte of the text, not one per character
            DatagramPacket dPacket = new DatagramPacket(bytes, bytes.length, serverAddr, mPort);
            mClientSocket.send(dPacket);

            // Only one reply is awaited; 5 s of silence throws, so the receiver gets null and -1
            // is returned.
            DatagramPacket dPacketServer = new DatagramPacket(msg, msg.length);
            mClientSocket.receive(dPacketServer);

            if (mReceiver != null) {
                mReceiver.onReceive(Arrays.copyOf(dPacketServer.getData(), dPacketServer.getLength()));
            }

            mClientSocket.close();
        } catch (UnknownHostException e) {
            ret = -1;
            if (mReceiver != null) {
                mReceiver.onReceive(null);
            }
            e.printStackTrace();
        } catch (SocketException e) {
            ret = -1;
            if (mReceiver != null) {
                mReceiver.onReceive(null);
            }
            e.printStackTrace();
        } catch (IOException e) {
            ret = -1;
            if (mReceiver != null) {
                mReceiver.onReceive(null);
            }
            e.printStackTrace();
        } finally {
            if (mClientSocket != null) {
                mClientSocket.close();
            }
        }
        return ret;
    }

    @Override
    public boolean isOk() {
        // Always false, whatever the state of either socket.
        return false;
    }

    /**
     * Clears the loop flag and closes the listening socket, which also makes a blocked receive
     * throw and return.
     */
    public void stopRunning() {
        mRun = false;
        if (mServerSocket != null && !mServerSocket.isClosed()) {
            mServerSocket.close();
        }
    }
}
