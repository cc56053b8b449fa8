/*
 * Holds app-wide counters for homes, devices, messages, versions and a main total, and notifies
 * Observable observers after every change. One lazily created instance is shared through
 * getInstanse. The message and version setters and adders keep mainSize equal to messageSize plus
 * versionSize, but setMainSize can overwrite it directly. The add methods clamp their counter at
 * zero, so a negative delta works as a decrement.
 */
package com.branoro.ai.b2b.datas.manager;

import java.util.Observable;

public class AppDataSize  extends Observable {

    private  int homeSize = 0,deviceSize =0,messageSize = 0,versionSize = 0,mainSize = 0;
    //第一次获取
    private boolean getUserInfo = false;

    private static   AppDataSize  instanse ;

    private AppDataSize() {

    }
/**
 * Creates the instance on the first call; later calls return the same object.
 */
public static AppDataSize getInstanse(){
    if (instanse == null) {
         instanse = new AppDataSize();
    }
    return instanse;
}
    public boolean isGetUserInfo() {
        return getUserInfo;
    }

    /**
     * Observers are notified even when the value is unchanged, because setChanged is called
     * unconditionally.
     */
    public void setGetUserInfo(boolean getUserInfo) {
        this.getUserInfo = getUserInfo;
        setChanged();
        notifyObservers();
    }

    public void setMainSize(int mainSize) {
        this.mainSize = mainSize;
        setChanged();
        notifyObservers();
    }
    public void setHomeSize(int homeSize) {
        this.homeSize = homeSize;
        setChanged();
        notifyObservers();
    }

    public void setVersionSize(int versionSize) {
        this.versionSize = versionSize;
        // Recomputes the total from the new version count and the current message count, e.g.
        // messageSize 3 and versionSize 2 give mainSize 5.
        mainSize =  messageSize+versionSize;
        setChanged();
        notifyObservers();
    }

    public void setMessageSize(int messageSize) {
        this.messageSize = messageSize;
        mainSize =  messageSize+versionSize;
        setChanged();
        notifyObservers();
    }

    /**
     * Adds a delta that may be negative; a result below zero is clamped, e.g. homeSize 1 plus -3
     * gives 0 rather than -2.
     */
    public void addHomeSize(int homeSize) {
        this.homeSize += homeSize;
        if(this.homeSize<0) {
            this.homeSize = 0;
        }
        setChanged();
        notifyObservers();
    }
    public void setDeviceSize(int deviceSize) {
        this.deviceSize = deviceSize;
        setChanged();
        notifyObservers();
    }
    public void addDeviceSize(int deviceSize) {
        this.deviceSize += deviceSize;
        if(this.deviceSize<0){
            this.deviceSize = 0;
        }
        setChanged();
        notifyObservers();
    }

    public void addMessageSize(int messageSize) {
        this.messageSize += messageSize;
        if(this.messageSize<0) {
            this.messageSize = 0;
        }
        // Uses the clamped field rather than the parameter, because the parameter shadows the
        // field and holds only the delta.
        mainSize =  this.messageSize+versionSize;
        setChanged();
        notifyObservers();
    }
    public void addVersionSize(int versionSize) {
        this.versionSize += versionSize;
        if(this.versionSize<0) {
            this.versionSize = 0;
        }
        mainSize =  messageSize+this.versionSize;
        setChanged();
        notifyObservers();
    }

    public int getHomeSize() {
        return homeSize;
    }

    public int getDeviceSize() {
        return deviceSize;
    }

    public int getMessageSize() {
        return messageSize;
    }

    public int getVersionSize() {
        return versionSize;
    }

    public int getMainSize() {
        return mainSize;
    }
    /**
     * Resets every counter to zero and notifies once; getUserInfo keeps its value.
     */
    public void init() {
        mainSize = 0;
        homeSize = 0;
        deviceSize =0;
        messageSize =0;
        versionSize =0;
        setChanged();
        notifyObservers();
    }

    @Override
    public String toString() {
        return "mainSize:"+mainSize+" homeSize:"+homeSize+
                " deviceSize:"+deviceSize+" messageSize:"+messageSize+
                " versionSize:"+versionSize + " "+super.toString();
    }
}
