/*
 * Maintains one TCP connection to a device and turns its byte stream into whole messages for the
 * receiver inherited from ChannelBio. BuildConfig.SST_ENABLE chooses, in each public method,
 * between a plain Socket and an SstSocket. Both paths share the reassembly buffer, the timeout and
 * heartbeat counters and the connection listener. The expected order is init, then repeated send
 * and receive calls, then uninit. An I/O failure, end of stream, three read timeouts without data
 * between them, or a silent peer during heartbeats makes the channel call uninit itself, which
 * reports onDisconnected.
 */
package com.branoro.msmartsdk.common.net.socket;

import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstSocket;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.MessageManager;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class ChannelTcp extends ChannelBio {
    private static final String TAG = "ChannelTcp";
    /**
     * Connect timeout in milliseconds for connect and sstConnect. TIMEOUT_SO is the read timeout
     * set after connecting, so each blocking read waits at most 15 s.
     */
    private static final int TIMEOUT_CONNECT = 3000;
    private static final int TIMEOUT_SO = 15000;
    private static final int TIMEOUT_CHECK_IP = 1;
    /**
     * Plain socket, used only when SST is disabled; it is null before init and after uninit.
     */
    Socket mSocket;
    /**
     * Device serial passed to every listener callback and log line. The no-argument constructor
     * leaves it empty and sets no listener.
     */
    private final String mSN;
    private OnChannelTcpListener mConnectionListener;
    /**
     * Read timeouts since data last arrived; the third one closes the connection.
     */
    int mSoTimeoutCount;
    /**
     * Holds the bytes of a message that spans more than one read. It is 512 bytes when created and
     * null when nothing is pending, and mOffset counts the valid bytes at its start.
     */
    byte[] mBuffer;
    int mOffset;
    /**
     * mSendCount counts sends since data was last received, and mSendTime holds the time of the
     * first of them. Together they drive the silent-peer check in send and sendSST, and a
     * successful receive resets both.
     */
    int mSendCount = 0;
    long mSendTime = 0;

    /**
     * Secure socket, used only when SST is enabled; isOk also requires its handshake to be over.
     */
    private SstSocket mSstSocket = null;

    public ChannelTcp() {
        mSN = "";
    }

    /**
     * The listener may be null; every callback is guarded.
     */
    public ChannelTcp(String sn, OnChannelTcpListener connectionListener) {
        mSN = sn;
        mConnectionListener = connectionListener;
    }

    public String toString() {
        return new StringBuffer().append("ChannelTcp<").append("mSocket:").append(mSocket).append(super.toString()).append(">").toString();
    }

    /**
     * Returns -1 for an empty host without touching any state. In plain mode it tries to connect
     * up to five times and stops at the first success; each attempt first clears the reassembly
     * and heartbeat state. Only the last attempt's outcome counts. On success the listener gets
     * onConnected and 0 is returned. On failure uninit runs, so the listener gets onDisconnected,
     * and the code of the last exception is returned: 3 for an unknown host, 91 for other I/O
     * errors and 90 for anything else.
     */
    public int init(String ip, int port) {
        int ret = -1;
        boolean isException = false;
        if (TextUtils.isEmpty(ip)) {
            LogUtils.e(TAG, "host:" + ip + " port:" + port + "," + "error,return");
            return ret;
        }
        super.init(ip, port);
        if (BuildConfig.SST_ENABLE) {
             ret = initSST(ip, port);
        } else {
            LogUtils.d(TAG, "init ip:" + ip + " | sn = " + mSN);
            //重发5次
            for (int i = 0; i < 5; i++) {
                try {
                    //将当前缓冲区设置为null
                    mBuffer = null;
                    mOffset = 0;
                    mSoTimeoutCount = 0;
                    mSendCount = 0;
                    mSendTime = 0;
                    // Reset on each attempt so that an earlier failed attempt does not force
                    // uninit after a later one succeeds.
                    isException = false;
                    mSocket = new Socket();
                    if (mSocket != null) {
                        SocketAddress remoteAddr = new InetSocketAddress(ip, port);
                        mSocket.connect(remoteAddr, TIMEOUT_CONNECT);
                    } else {
                        if (!Util.ping(ip, TIMEOUT_CHECK_IP)) {
                            throw new Exception("check host fail " + ip);
                        }
                        mSocket = new Socket(ip, port);
                    }
                    // Keep-alive and the 15 s read timeout apply to each successful connection.
                    // The read timeout is what lets receive count SocketTimeoutExceptions.
                    mSocket.setKeepAlive(true);
                    mSocket.setSoTimeout(TIMEOUT_SO);
                    ret = 0;
                    break;
                } catch (UnknownHostException e) {
                    isException = true;
                    e.printStackTrace();
                    ret = 3;
                    LogUtils.e(TAG, "init exception :" + e);
                } catch (IOException e) {
                    isException = true;
                    e.printStackTrace();
                    ret = 91;
                    LogUtils.e(TAG, "init exception :" + e);
                } catch (Exception e) {
                    isException = true;
                    e.printStackTrace();
                    ret = 90;
                    LogUtils.e(TAG, "init exception :" + e);
                }
            }
            //如果异常的话，断开连接。
            if (isException) {
                uninit();
            } else {
                if (mConnectionListener != null) {
                    mConnectionListener.onConnected(mSN, mHost, mPort);
                }
            }
        }

        return ret;
    }

    /**
     * Clears the reassembly and heartbeat state, closes the active socket and always calls
     * onDisconnected, even when nothing was open or close failed. It returns 0, or 91/90 when
     * close throws; in that case the socket reference is still dropped, so isOk reports false
     * afterwards. Because init, send and receive also call it on failure, a listener may see
     * onDisconnected without an earlier onConnected.
     */
    public int uninit() {
        super.uninit();
        int ret = -1;
        if (BuildConfig.SST_ENABLE) {
            ret = uninitSST();
        } else {
            boolean isException = false;
            LogUtils.d(TAG, "uninit ip = " + mHost + " | sn = " + mSN);
            try {
                mBuffer = null;
                mOffset = 0;
                mSoTimeoutCount = 0;
                mSendCount = 0;
                mSendTime = 0;
                if (mSocket != null) {
                    mSocket.close();
                    mSocket = null;
                }
                ret = 0;
            } catch (IOException e) {
                isException = true;
                ret = 91;
                e.printStackTrace();
                LogUtils.e(TAG, "uninit exception :" + e);
            } catch (Exception e) {
                isException = true;
                ret = 90;
                e.printStackTrace();
                LogUtils.e(TAG, "uninit exception :" + e);
            }

            if (isException) {
                mSocket = null;
            }
            /**
             *  TCP disconnect
             */
            if (mConnectionListener != null) {
                mConnectionListener.onDisconnected(mSN, mHost, mPort);
            }
        }
        return ret;
    }

    /**
     * Writes the whole array and flushes. It returns 0 after a write and 90 when the socket is not
     * connected, leaving the socket open. It returns 91 on an I/O error and 56 on any other
     * exception, and both of those close the connection.
     */
    public int send(byte[] bytes) {
        int ret = -1;
        if (BuildConfig.SST_ENABLE) {
            ret = sendSST(bytes);
        } else {
            boolean isException = false;
            try {
                if (isOk()) {
                    OutputStream outputStream = mSocket.getOutputStream();
                    outputStream.write(bytes);
                    outputStream.flush();
                    //当第一次发送心跳的时候，设置发信时间
                    if (mSendTime == 0) {
                        mSendTime = System.currentTimeMillis();
                    }
                    //与第一次发送心跳进行时间差计算
                    long timeInterval = System.currentTimeMillis() - mSendTime;
                    // The test uses the count before incrementing. With sends at 0, 10, 20, 30 and
                    // 40 s and no data received meanwhile, the fifth send (count 4, span 40000 ms)
                    // calls uninit. The method still returns 0 because the write itself succeeded.
                    if (mSendCount++ > 3 && timeInterval > 1000 * 30) {//心跳超过3次，并且超过30秒以上
                        LogUtils.d(TAG, "send beat timeout uninit :" + this);
                        uninit();
                    } else {
                        LogUtils.d(TAG, "send beat timing mSendCount:" + mSendCount + ",span:" + timeInterval + this);
                    }
                    ret = 0;
                } else {
                    LogUtils.d(TAG, "send not ok mSocket:" + mSocket + this);
                    ret = 90;
                }
            } catch (IOException e) {
                isException = true;
                ret = 91;
                e.printStackTrace();
                LogUtils.e(TAG, "send exception :" + e);
            } catch (Exception e) {
                isException = true;
                ret = 56;
                e.printStackTrace();
                LogUtils.e(TAG, "send exception :" + e);
            }
            /**
             * 如何发送异常/数据，直接断掉该连接。
             */
            if (isException) {
                uninit();
            }
        }
        return ret;
    }

    /**
     * Reads at most 256 bytes per call, blocking up to the read timeout set in init. It returns 0
     * once data was read or the stream ended, 90 when not connected, 91 on a timeout or I/O error,
     * and 90 on any other exception. End of stream, any I/O error, an invalid header length and
     * the third timeout in a row all close the connection.
     */
    public int receive(int timeoutMillis) {
        int ret = -1;
        if (BuildConfig.SST_ENABLE) {
             ret = receiveSST(timeoutMillis);
        } else {
            boolean isException = false;
            try {
                if (isOk()) {
                    InputStream inputStream = mSocket.getInputStream();
                    // A fresh 256-byte array per call. Bytes not yet consumed are shifted to its
                    // front and the tail is zeroed, so GetMessageHeader and GetMessageLength
                    // always look at the array from index 0.
                    byte[] newResult = new byte[256];
                    int resultLength = inputStream.read(newResult);
                    if (resultLength > 0) {
                        // Runs while unconsumed bytes remain: resultLength shrinks as messages are
                        // split off, and once it reaches 0 the condition fails because start is
                        // then at least 1. Every other exit is a break, taken when the rest must
                        // wait for the next read; start is only a counter.
                        for (int start = 0; start < resultLength || resultLength > 0; start++) {
                            // Where GetMessageHeader finds a header in the unconsumed bytes: 0 at
                            // the front, negative when none is found, positive when bytes come
                            // before it.
                            int index = MessageManager.GetMessageHeader(newResult);
                            if (index == 0) {//packet begins with a header
                                int packetLength = checkMessageLength(MessageManager.GetMessageLength(newResult));
                                if (packetLength == resultLength) {
                                    //pack is end
                                    byte[] vaildResult = new byte[resultLength];
                                    System.arraycopy(newResult, 0, vaildResult, 0, resultLength);
                                    onReceive(vaildResult);
                                    mOffset = 0;
                                    mBuffer = null;
                                    break;
                                } else if (packetLength >= resultLength) {
                                    //pack not end
                                    LogUtils.w(TAG, "TCP receive not end:" + Util.bytesToHexString(mBuffer) + ",mOffset" + mOffset + ",length" + newResult.length + Util.bytesToHexString(newResult));
                                    if (mBuffer == null) {
                                        mBuffer = new byte[512];
                                    }
                                    System.arraycopy(newResult, 0, mBuffer, 0, resultLength);
                                    mOffset = resultLength;
                                    break;
                                } else {
                                    //pack is end + begin of next pack
                                    byte[] vaildResult = new byte[packetLength];
                                    System.arraycopy(newResult, 0, vaildResult, 0, packetLength);
                                    onReceive(vaildResult);
                                    resultLength -= packetLength;
                                    System.arraycopy(newResult, packetLength, newResult, 0, resultLength);
                                    Arrays.fill(newResult, resultLength, newResult.length, (byte) 0);
                                    mOffset = 0;
                                    mBuffer = null;
                                }
                            } else {//packet does not begin with a header
                                LogUtils.w(TAG, "TCP receive not begin:" + Util.bytesToHexString(mBuffer) + ",mOffset" + mOffset + ",length" + newResult.length + Util.bytesToHexString(newResult));
                                // These bytes continue the message already pending in mBuffer.
                                if (mBuffer != null) {//buffer not null
                                    int messageLength = 0;
                                    int cpoyLength = 0;
                                    // No header in the read, so all of it is appended to the
                                    // pending message. A total beyond 512 bytes makes arraycopy
                                    // throw, which ends in code 90 and a disconnect.
                                    if (index < 0) {//no head
                                        //copy all
                                        System.arraycopy(newResult, 0, mBuffer, mOffset, resultLength);
                                        mOffset += resultLength;
                                        resultLength = 0;
                                    } else {//copy to index, or on to the end of the buffered message
                                        // A header appears later in the read. The copy goes up to
                                        // that header, or further if the pending message needs
                                        // more bytes, but never past what was read. For example,
                                        // with pending length 50, mOffset 20 and 40 bytes read
                                        // with a header at 35, min(40, max(35, 30)) = 35 bytes are
                                        // appended; mOffset becomes 55 and the 5 remaining bytes
                                        // move to the front of newResult.
                                        cpoyLength = Math.min(resultLength, Math.max(index, checkMessageLength(MessageManager.GetMessageLength(mBuffer)) - mOffset));
                                        System.arraycopy(newResult, 0, mBuffer, mOffset, cpoyLength);
                                        mOffset += cpoyLength;
                                        resultLength -= cpoyLength;
                                        System.arraycopy(newResult, cpoyLength, newResult, 0, resultLength);
                                        Arrays.fill(newResult, resultLength, newResult.length, (byte) 0);
                                    }
                                    // The pending message's length comes from mBuffer's own
                                    // header. If more bytes are still needed, the loop stops and
                                    // waits for the next read.
                                    messageLength = checkMessageLength(MessageManager.GetMessageLength(mBuffer));
                                    if (messageLength > mOffset) {
                                        break;
                                    } else {
                                        byte[] vaildResult = new byte[messageLength];
                                        System.arraycopy(mBuffer, 0, vaildResult, 0, messageLength);
                                        onReceive(vaildResult);
                                        LogUtils.i(TAG, "receive data:" + Util.bytesToHexString(vaildResult));
                                        // Continuing the example above, 50 bytes are delivered,
                                        // the remaining 5 shift to the start of mBuffer and
                                        // mOffset drops to 5. The buffer is released only when
                                        // mOffset reaches exactly 0.
                                        System.arraycopy(mBuffer, messageLength, mBuffer, 0, (mBuffer.length - messageLength));
                                        mOffset -= messageLength;
                                        if (mOffset == 0) {
                                            mBuffer = null;
                                        }
                                    }
                                } else {//mBuffer null
                                    // Nothing is pending, and index 0 was handled above, so here
                                    // no header was found at all. A read of fewer than 2 bytes is
                                    // kept in a new buffer as a pending message; longer reads are
                                    // dropped.
                                    if (index <= 0) {
                                        //no head
                                        if (resultLength < 2) {
                                            //copy to mBuffer
                                            mBuffer = new byte[512];
                                            mOffset = resultLength;
                                            System.arraycopy(newResult, 0, mBuffer, 0, resultLength);
                                        }
                                        break;
                                    } else {
                                        //copy to length
                                        resultLength -= index;
                                        // A header appears after some leading bytes while nothing
                                        // is pending, and those leading bytes are dropped. For
                                        // example, a header at 6 in a 20-byte read leaves 14
                                        // bytes, starting at the header, for the next pass.
                                        System.arraycopy(newResult, index, newResult, 0, resultLength);
                                        Arrays.fill(newResult, resultLength, newResult.length, (byte) 0);
                                    }
                                }
                            }
                        }
                        // Any data received shows the peer is alive, so the timeout and heartbeat
                        // counters restart.
                        mSoTimeoutCount = 0;
                        mSendCount = 0;
                        mSendTime = 0;
                    } else {
                        LogUtils.e(TAG, "receive <= 0 Length:" + resultLength + mSocket + this);
                        // The read reported no bytes, which for a socket stream means end of
                        // stream. This closes the connection, though 0 is still returned.
                        isException = true;
                    }
                    ret = 0;
                } else {
                    ret = 90;
                }
            } catch (SocketTimeoutException ste) {
                // A single read timeout keeps the connection. The third timeout without data in
                // between closes it, about 45 s of silence with the 15 s read timeout.
                ret = 91;
                LogUtils.e(TAG, "receive SocketTimeoutException | mSoTimeoutCount =" + mSoTimeoutCount + " | ip = " + mHost + " | sn = " + mSN);
                mSoTimeoutCount++;
                if (mSoTimeoutCount > 2) {
                    mSoTimeoutCount = 0;
                    isException = true;
                }
            } catch (IOException e) {
                isException = true;
                ret = 91;
                e.printStackTrace();
                LogUtils.e(TAG, "receive exception :" + e + " ip = " + mHost + " | sn = " + mSN);
            } catch (Exception e) {
                isException = true;
                ret = 90;
                e.printStackTrace();
                LogUtils.e(TAG, "receive exception :" + e + " ip = " + mHost + " | sn = " + mSN);
            }
            if (isException) {
                uninit();
            }
        }
        return ret;
    }

    @Override
    public boolean isOk() {
        // True only when the active mode's socket exists, is open, bound and connected, and for
        // SST has also finished its handshake. send and receive check it before any I/O.
        boolean ok = true;
        if (BuildConfig.SST_ENABLE) {
            if (mSstSocket == null || mSstSocket.isClosed() || !mSstSocket.isBound() || !mSstSocket.isConnected() || !mSstSocket.isHandShakeOver()) {
                ok = false;
            }
        } else {
            if (mSocket == null || mSocket.isClosed() || !mSocket.isBound() || !mSocket.isConnected()) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * 接收数据
     */
    //如果接收不为空，通知接收器。
    private int onReceive(byte[] bytes) {
        // Returns the receiver's result, -1 when no receiver is set and 1 when it throws, so a
        // failing receiver never breaks the read loop. The loops here discard the value.
        int ret = -1;
        try {
            if (mReceiver != null) {
                ret = mReceiver.onReceive(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = 1;
            LogUtils.e(TAG, "onReceive exception :" + e);
        }
        return ret;
    }

    /**
     * Used for every length taken from a header in both receive paths. A zero length would reach
     * the split branch, where resultLength never shrinks, so it is turned into an IOException that
     * ends in code 91 and a disconnect.
     */
    private static int checkMessageLength(int length) throws IOException {
        if (length <= 0) {
            throw new IOException("invalid message length:" + length);
        }
        return length;
    }

    /**
     * SST counterpart of the plain connect, but it loops only on exceptions. A successful connect
     * ends the loop, and so does sstConnect returning false, which leaves the code at -1 and
     * closes the connection. On success the listener gets onConnected; otherwise uninit runs and
     * reports onDisconnected.
     */
    private int initSST(String ip, int port) {
        int ret = -1;
        boolean isException = false;
        LogUtils.d(TAG, "initSSTTCP init ip:" + ip + " | sn = " + mSN + " port:" + port+" thread:"+Thread.currentThread());
        //重发5次
        for (int i = 0; i < 5; i++) {
            try {
                mBuffer = null;
                mOffset = 0;
                mSoTimeoutCount = 0;
                mSendCount = 0;
                mSendTime = 0;
                isException = false;

                mSstSocket = new SstSocket();
                if (mSstSocket != null) {
                    SocketAddress remoteAddr = new InetSocketAddress(ip, port);
                    boolean isConnect = mSstSocket.sstConnect(remoteAddr, TIMEOUT_CONNECT);
                    if(!isConnect) {
                        isException = true;
                        LogUtils.e(TAG, "initSSTsstConnect error isConnect:" + isConnect);
                        break;
                    }
                    mSstSocket.setKeepAlive(true);
                    mSstSocket.setSoTimeout(TIMEOUT_SO);
                    ret = 0;
                }
                break;
            } catch (UnknownHostException e) {
                isException = true;
                e.printStackTrace();
                ret = 3;
                LogUtils.e(TAG, "init exception :" + e);
            } catch (IOException e) {
                isException = true;
                e.printStackTrace();
                ret = 91;
                LogUtils.e(TAG, "init exception :" + e);
            } catch (Exception e) {
                isException = true;
                e.printStackTrace();
                ret = 90;
                LogUtils.e(TAG, "init exception :" + e);
            }
        }
        //如果异常的话，断开连接。
        if (isException) {
            uninit();
        } else {
            if (mConnectionListener != null) {
                mConnectionListener.onConnected(mSN, mHost, mPort);
            }
        }

        return ret;
    }


    /**
     * Mirrors the plain path of uninit for the SstSocket: it resets the shared state, closes and
     * drops the socket, and always calls onDisconnected.
     */
    private int uninitSST() {
        boolean isException = false;
        int ret = -1;
        LogUtils.d(TAG, "uninit ip = " + mHost + " | sn = " + mSN+" thread:"+Thread.currentThread());
        try {
            mBuffer = null;
            mOffset = 0;
            mSoTimeoutCount = 0;
            mSendCount = 0;
            mSendTime = 0;
            if (mSstSocket != null) {
                mSstSocket.close();
                mSstSocket = null;
            }
            ret = 0;
        } catch (IOException e) {
            isException = true;
            ret = 91;
            e.printStackTrace();
            LogUtils.e(TAG, "uninit exception :" + e);
        } catch (Exception e) {
            isException = true;
            ret = 90;
            e.printStackTrace();
            LogUtils.e(TAG, "uninit exception :" + e);
        }

        if (isException) {
            mSstSocket = null;
        }
        /**
         *  TCP disconnect
         */
        if (mConnectionListener != null) {
            mConnectionListener.onDisconnected(mSN, mHost, mPort);
        }
        return ret;
    }

    /**
     * Same heartbeat check and return codes as the plain send path, with SstSocket.send doing the
     * write.
     */
    private int sendSST(byte[] bytes) {
        int ret = -1;
        boolean isException = false;
        try {
            if (isOk()) {
                mSstSocket.send(bytes);
                //当第一次发送心跳的时候，设置发信时间
                if (mSendTime == 0) {
                    mSendTime = System.currentTimeMillis();
                }
                //与第一次发送心跳进行时间差计算
                long timeInterval = System.currentTimeMillis() - mSendTime;
                if (mSendCount++ > 3 && timeInterval > 1000 * 30) {//心跳超过3次，并且超过30秒以上
                    LogUtils.d(TAG, "send beat timeout uninit :" + this);
                    uninit();
                } else {
                    LogUtils.d(TAG, "send beat timing mSendCount:" + mSendCount + ",span:" + timeInterval + this);
                }
                ret = 0;
            } else {
                LogUtils.d(TAG, "send not ok mSocket:" + mSocket + this);
                ret = 90;
            }
        } catch (IOException e) {
            isException = true;
            ret = 91;
            e.printStackTrace();
            LogUtils.e(TAG, "send exception :" + e);
        } catch (Exception e) {
            isException = true;
            ret = 56;
            e.printStackTrace();
            LogUtils.e(TAG, "send exception :" + e);
        }
        /**
         * 如何发送异常/数据，直接断掉该连接。
         */
        if (isException) {
            uninit();
        }
        return ret;
    }

    /**
     * Takes one whole array from SstSocket.receive per call instead of a 256-byte read, then runs
     * the same reassembly as the plain path. A null or empty result counts as end of stream and
     * closes the connection.
     */
    private int receiveSST(int timeoutMillis) {
        int ret = -1;
        boolean isException = false;
        try {
            if (isOk()) {
                byte[] newResult = mSstSocket.receive();
                int resultLength = newResult == null ? 0 : newResult.length;
                LogUtils.d("CTcp", "receiveSST ip = " + mHost + " | newResult : " + newResult + " resultLength:" + resultLength);
                if (resultLength > 0) {
                    for (int start = 0; start < resultLength || resultLength > 0; start++) {
                        int index = MessageManager.GetMessageHeader(newResult);
                        if (index == 0) {//packet begins with a header
                            int packetLength = checkMessageLength(MessageManager.GetMessageLength(newResult));
                            if (packetLength == resultLength) {
                                //pack is end
                                byte[] vaildResult = new byte[resultLength];
                                System.arraycopy(newResult, 0, vaildResult, 0, resultLength);
                                onReceive(vaildResult);
                                mOffset = 0;
                                mBuffer = null;
                                break;
                            } else if (packetLength >= resultLength) {
                                //pack not end
                                LogUtils.w(TAG, "TCP receive not end:" + Util.bytesToHexString(mBuffer) + ",mOffset" + mOffset + ",length" + newResult.length + Util.bytesToHexString(newResult));
                                if (mBuffer == null) {
                                    mBuffer = new byte[512];
                                }
                                System.arraycopy(newResult, 0, mBuffer, 0, resultLength);
                                mOffset = resultLength;
                                break;
                            } else {
                                //pack is end + begin of next pack
                                byte[] vaildResult = new byte[packetLength];
                                System.arraycopy(newResult, 0, vaildResult, 0, packetLength);
                                onReceive(vaildResult);
                                resultLength -= packetLength;
                                System.arraycopy(newResult, packetLength, newResult, 0, resultLength);
                                Arrays.fill(newResult, resultLength, newResult.length, (byte) 0);
                                mOffset = 0;
                                mBuffer = null;
                            }
                        } else {//packet does not begin with a header
                            LogUtils.w(TAG, "TCP receive not begin:" + Util.bytesToHexString(mBuffer) + ",mOffset" + mOffset + ",length" + newResult.length + Util.bytesToHexString(newResult));
                            if (mBuffer != null) {//buffer not null
                                int messageLength = 0;
                                int cpoyLength = 0;
                                if (index < 0) {//no head
                                    //copy all
                                    System.arraycopy(newResult, 0, mBuffer, mOffset, resultLength);
                                    mOffset += resultLength;
                                    resultLength = 0;
                                } else {//copy to index, or on to the end of the buffered message
                                    cpoyLength = Math.min(resultLength, Math.max(index, checkMessageLength(MessageManager.GetMessageLength(mBuffer)) - mOffset));
                                    System.arraycopy(newResult, 0, mBuffer, mOffset, cpoyLength);
                                    mOffset += cpoyLength;
                                    resultLength -= cpoyLength;
                                    System.arraycopy(newResult, cpoyLength, newResult, 0, resultLength);
                                    Arrays.fill(newResult, resultLength, newResult.length, (byte) 0);
                                }
                                messageLength = checkMessageLength(MessageManager.GetMessageLength(mBuffer));
                                if (messageLength > mOffset) {
                                    break;
                                } else {
                                    byte[] vaildResult = new byte[messageLength];
                                    System.arraycopy(mBuffer, 0, vaildResult, 0, messageLength);
                                    onReceive(vaildResult);
                                    LogUtils.i(TAG, "receive data:" + Util.bytesToHexString(vaildResult));
                                    System.arraycopy(mBuffer, messageLength, mBuffer, 0, (mBuffer.length - messageLength));
                                    mOffset -= messageLength;
                                    if (mOffset == 0) {
                                        mBuffer = null;
                                    }
                                }
                            } else {//mBuffer null
                                if (index <= 0) {
                                    //no head
                                    if (resultLength < 2) {
                                        //copy to mBuffer
                                        mBuffer = new byte[512];
                                        mOffset = resultLength;
                                        System.arraycopy(newResult, 0, mBuffer, 0, resultLength);
                                    }
                                    break;
                                } else {
                                    //copy to length
                                    resultLength -= index;
                                    System.arraycopy(newResult, index, newResult, 0, resultLength);
                                    Arrays.fill(newResult, resultLength, newResult.length, (byte) 0);
                                }
                            }
                        }
                    }
                    mSoTimeoutCount = 0;
                    mSendCount = 0;
                    mSendTime = 0;
                } else {
                    LogUtils.e(TAG, "receive <= 0 Length:" + resultLength + mSocket + this);
                    isException = true;
                }
                ret = 0;
            } else {
                ret = 90;
            }
        } catch (SocketTimeoutException ste) {
            ret = 91;
            LogUtils.e(TAG, "receive SocketTimeoutException | mSoTimeoutCount =" + mSoTimeoutCount + " | ip = " + mHost + " | sn = " + mSN);
            mSoTimeoutCount++;
            if (mSoTimeoutCount > 2) {
                mSoTimeoutCount = 0;
                isException = true;
            }
        } catch (IOException e) {
            // Each SstException, like any other I/O error, ends with code 91 and a disconnect; its
            // error code is only logged.
            if (e instanceof SstException) {
                LogUtils.e(TAG, "receiveSST SstException :" + ((SstException)e).getErrCode());
                if (((SstException)e).getErrCode() == 213) {

                }
                isException = true;
                ret = 91;
            } else {
                isException = true;
                ret = 91;
                e.printStackTrace();
                LogUtils.e(TAG, "receive exception :" + e + " ip = " + mHost + " | sn = " + mSN);
            }
        } catch (Exception e) {
            isException = true;
            ret = 90;
            e.printStackTrace();
            LogUtils.e(TAG, "receive exception :" + e + " ip = " + mHost + " | sn = " + mSN);
        }
        if (isException) {
            uninit();
        }
        return ret;
    }
}
