/*
 * Holds the state of one device's secure session: its address fields, the token and k1 fetched
 * from the cloud, the UDP key and its ID, a status flag, and a ten-slot ring of recently seen UDP
 * counters. Most setters lock the instance, but the getters and the sn accessors do not. The ring
 * is reset when the object is built and by resetUdpCountArray. checkIsUdpRepeat both judges each
 * new counter against the ring and then records it.
 */
package com.branoro.msmartsdk.common.net.secsmarts.keymanager;

public class SstDevice {
    private String ip;
    private String mac;
    private String sn;

    private boolean isGotR3 = false;
    private String token = null;
    private String updKeyID = null;
    private String k1 = null;

    private String udpKey = null;

    private boolean isLegacy = false;
    private int udpCount;

    private final int UDP_CACHE_CNT_SIZE = 10;
    /**
     * Ring of the last ten counters, where 65535 marks an empty slot and udpCacheCountPos is the
     * next slot to overwrite.
     */
    private Integer[] udpCacheCountArray = new Integer[UDP_CACHE_CNT_SIZE];
    private int udpCacheCountPos = 0;

    private int status = 1;

    public SstDevice() {
        resetUdpCountArray();
    }

    public int getUdpCount() {
        return udpCount;
    }

    synchronized public void setUdpCount(int udpCount) {
        // Java's remainder keeps the sign, so 0xFFFB becomes 1 while the -1 written by clearDevice
        // stays -1.
        this.udpCount = udpCount % 0xFFFA;
    }

    public boolean isLegacy() {
        return isLegacy;
    }

    synchronized public void setLegacy(boolean isLegacy) {
        this.isLegacy = isLegacy;
    }

    public String getMac() {
        return mac;
    }

    synchronized public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    synchronized public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isGotR3() {
        return isGotR3;
    }

    synchronized public void setGotR3(boolean isConnectCloud) {
        this.isGotR3 = isConnectCloud;
    }

    public String getToken() {
        return token;
    }

    synchronized public void setToken(String token) {
        this.token = token;
    }

    public String getUpdKeyID() {
        return updKeyID;
    }

    synchronized public void setUpdKeyID(String updKeyID) {
        this.updKeyID = updKeyID;
    }

    public String getK1() {
        return k1;
    }

    synchronized public void setK1(String k1) {
        this.k1 = k1;
    }

    public String getUdpKey() {
        return udpKey;
    }

    synchronized public void setUdpKey(String udpKey) {
        this.udpKey = udpKey;
    }

    public int getStatus() {
        return status;
    }

    synchronized public void setStatus(int status) {
        this.status = status;
    }

    synchronized public void resetUdpCountArray() {
        for(int i = 0; i < udpCacheCountArray.length; i++){
            udpCacheCountArray[i] = 65535;
        }
        udpCacheCountPos = 0;
    }

    /**
     * Returns false when inCnt equals a cached counter or is not newer than the oldest cached one,
     * and true otherwise, then always writes inCnt into the ring. With slots holding 100 to 109,
     * 105 matches and gives false, 99 gives false, and 110 gives true.
     */
    public boolean checkIsUdpRepeat(int inCnt){
        boolean ret = false;
        int min_cnt = 65535;
        int i = 0;
        int aCachedValue;
        for(i = 0; i < udpCacheCountArray.length; i++){
            aCachedValue = udpCacheCountArray[i];

            if(inCnt == aCachedValue){
                ret = false;
                break;
            }

            // min_cnt tracks the oldest cached value across wraparound: a value more than 0xffdc
            // above the current minimum counts as older, and a smaller value is taken only when
            // close or while min_cnt is still 65535.
            if(aCachedValue > min_cnt){
                if((aCachedValue - min_cnt) > 0xffdc){
                    min_cnt = aCachedValue;
                }
            } else if(aCachedValue < min_cnt){
                 if((min_cnt - aCachedValue < 0xffdc) || min_cnt == 65535){
                     min_cnt = aCachedValue;
                 }
            }
        }

        // Reached only when no slot matched; a counter more than 0xffdc below min_cnt counts as
        // having wrapped, and a min_cnt still at 65535 accepts anything.
        if(i >= udpCacheCountArray.length){
            if((inCnt > min_cnt) || ((min_cnt - inCnt) > 0xffdc) || min_cnt == 65535){
                ret = true;
            } else{
                ret = false;
            }
        }

        udpCacheCountArray[udpCacheCountPos] = inCnt;
        udpCacheCountPos = (++udpCacheCountPos) % (udpCacheCountArray.length);
        return ret;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
