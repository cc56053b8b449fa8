/*
 * Collects devices found during one scan round and hands them to observers. updateSingleData
 * parses each reply, keeps the first one per serial number in mCacheList, records its mapping for
 * SstInitFactory and tells single observers at once. stopCollect passes a snapshot list to period
 * observers, sends null to single observers as an end marker, and then clears the cache.
 * startCollect must run before a round so that serial numbers from the last round do not hide
 * devices. The observer set is a CopyOnWriteArraySet, so adds and removes can happen while it is
 * being iterated.
 */
package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 广播接收者数据管理类，广播接收者调用updateSingleData不断往其中加入新设备数据，
 * 使用监听者模式通知观察者已经有新数据了
 * 1、新数据没有存在的直接加入列表，否则丢弃
 * 2、一轮收集完成后将数据列表通知给观察者，并清空缓存
 */
public class BroadcastObserverManager {
    private static final String TAG = "BroadcastObserverManager";
    /**
     * 数据缓存列表，将新获取的数据缓存在该类中，使用ConcurrentHashMap以线程安全的方式处理，这里采用SN作为Key
     */
    private ConcurrentHashMap<String, DataDevice> mCacheList;
    /**
     * 观察者列表，使用CopyOnWriteArraySet保证线程安全（网络回调通知是在非UI线程）
     */
    private CopyOnWriteArraySet<IObserve> mObserverList;

    public BroadcastObserverManager() {
        mCacheList = new ConcurrentHashMap<>();
        mObserverList = new CopyOnWriteArraySet<>();
    }

    /**
     * 添加观察者，相同的观察者不会重复加入
     *
     * @param observer 观察者
     * @see IObserve
     */
    public void addObserver(IObserve observer) {
        // 观察者不能为null
        if (observer == null) {
            // Fails fast so that a null observer never enters the set, where the iteration loops
            // would later call methods on it.
            throw new NullPointerException("observer == null");
        }
        // 不能加入相同的观察者
        if (!mObserverList.contains(observer)) {
            mObserverList.add(observer);
        }
    }

    public int getObserversSize() {
        return mObserverList.size();
    }

    /**
     * 删除单个观察者
     *
     * @param observer 观察者接口
     * @see IObserve
     * @see BaseBroadcastObserver
     */
    public void deleteObserver(IObserve observer) {
        mObserverList.remove(observer);
    }

    /**
     * 反注册
     *
     * @param callBack 回调
     */
    public void deleteObserver(RequestCallback callBack) {
        // Iteration uses a snapshot of the copy-on-write set, so removing inside the loop is
        // allowed. The break stops after the first observer whose callback matches, even if there
        // are more.
        for (IObserve observe : mObserverList) {
            if (observe.getCallBack().equals(callBack)) {
                mObserverList.remove(observe);
                break;
            }
        }
    }

    /**
     * 清除所有观察者
     */
    public void deleteObservers() {
        mObserverList.clear();
    }

    /**
     * 开始搜集数据，先清理数据缓存
     */
    public void startCollect() {
        // 每次开始搜集数据的时候都清理缓存
        clearGarbage();
    }

    /**
     * 发生数据更新的时候由广播接收线程调用，发生数据更新时需要检查观察者类型，根据不同类型的观察
     * 者处理不同的数据更新情况
     * 加入一个新的数据时：
     * 1、如果是SingleBroadcastObserver则立即通知观察者；
     * 2、如果是其他则不予处理
     */
    public void updateSingleData(byte[] bytes) {
        // 解析成Broadcast 响应数据类
        DataMessageAppliances dataResponse = Util.parse(bytes);
        // Replies that do not parse, or whose body is not a broadcast response, are logged and
        // skipped.
        if (dataResponse == null || !(dataResponse.mDataBody instanceof DataBodyNetLanBroadcastResponse)) {
            LogUtils.w(TAG, "ignore unrecognized broadcast data");
            return;
        }
        DataBodyNetLanBroadcastResponse response = (DataBodyNetLanBroadcastResponse) dataResponse.mDataBody;
        // The serial number is the cache key, so a reply without one cannot be stored and is
        // dropped.
        if (response.getDeviceSN() == null) {
            LogUtils.w(TAG, "ignore broadcast data without device sn");
            return;
        }
        // Only the first reply per serial number counts in a round. A device answering all four
        // sends yields one device here, built from its earliest reply.
        if (mCacheList.containsKey(response.getDeviceSN())) {
            return;
        }
        LogUtils.d(TAG, "find broadcast device : " + response.toString());
        DataDevice device = new DataDevice();
        device.setSSID(response.getSSID());
        device.setDeviceId(dataResponse.mDeviceID);
        device.setType(Util.getDeviceTypeFromSSID(response.getSSID()));
        device.setSubType(dataResponse.mDeviceSubType);
        device.setProtocolVersion(dataResponse.mDeviceProtocol);
        device.setIP(response.getDeviceIP());
        device.setSN(response.getDeviceSN());
        device.setPort(response.getDevicePort());
        device.setName(MSmartSDK.getInstance().getDeviceManager().getDeviceNameBySSID(response.getSSID()));
        // V2新增字段
        device.setIdentificationTimeOut(response.getIdentificationTimeOut());
        device.setIdentificationType(response.getIdentificationType());
        device.setMAC(response.getMAC());
        device.setConfigureType(response.getUdpVersion());
        device.setRandomCode(response.getRandomCode());
        // The device is cached before the mapping and notification steps, so a failure in either
        // still leaves it in the list that stopCollect delivers.
        mCacheList.put(response.getDeviceSN(), device);
        // 加入SLK映射关系
        try {
            // The mapping is recorded only when the reply carries a MAC. An SstException is logged
            // and does not stop single observers from being notified.
            if (response.getMAC() != null) {
                SstInitFactory.INSTANCE.setDeviceIdMacIpSn(dataResponse.mDeviceID, Util.bytesToHexString(response.getMAC()), device.getIP(), device.getSN());
            }
        } catch (SstException e) {
            LogUtils.e(TAG, "sst exception : " + e.getMessage());
        }
        for (IObserve observe : mObserverList) {
            // Period observers are left out here; they get only the full list in stopCollect.
            if (observe instanceof SingleBroadcastObserver) {
                observe.update(this, device);
            }
        }
    }

    /**
     * 一轮数据收集完成后，将缓存的设备列表提供给监听者，然后清空缓存
     */
    public void stopCollect() {
        // 封装缓存列表
        ArrayList<DataDevice> resultList = new ArrayList<>();
        // A new list is built so that observers keep their data after clearGarbage empties the
        // cache.
        for (DataDevice data : mCacheList.values()) {
            resultList.add(data);
        }
        for (IObserve observe : mObserverList) {
            if (observe instanceof PeriodBroadcastObserver) {
                observe.update(this, resultList);
            }
            // 回调单次收集结果
            if (observe instanceof SingleBroadcastObserver) {
                // A null update marks the end of the round for single observers, after any
                // per-device updates they got during it.
                observe.update(this, null);
            }
        }
        clearGarbage();
    }

    /**
     * 清空数据缓存列表
     */
    public void clearGarbage() {
        mCacheList.clear();
    }

    /**
     * 观察者类型
     */
    public enum ObserverType {
        PERIOD,
        TIMING,
        SINGLE
    }
}
