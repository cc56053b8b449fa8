/*
 * Holds the set of unread DataPushInfo items in memory and notifies Observable observers after
 * each change. addUnReadInfos replaces the whole set rather than appending to it, and ignores a
 * null list without notifying. Items are removed either by equality or by id. changedAndNotify
 * lets callers alert observers after they change an item in place.
 */
package com.branoro.ai.b2b.datas.manager;

import com.branoro.ai.b2b.datas.DataPushInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Observable;

public class InformationManager extends Observable {

    private static InformationManager sInstance = null;
    private HashSet<DataPushInfo> unReadInfos = new HashSet<>();

    private InformationManager() {

    }

    public static InformationManager getInstance() {
        if (sInstance == null) {
            sInstance = new InformationManager();
        }
        return sInstance;
    }

    public void addUnReadInfos(ArrayList<DataPushInfo> dataPushInfos) {
        if (dataPushInfos != null) {
            unReadInfos.clear();
            unReadInfos.addAll(dataPushInfos);
            setChanged();
            notifyObservers();
        }
    }

    public void addUnReadInfo(DataPushInfo dataPushInfo) {
        unReadInfos.add(dataPushInfo);
        setChanged();
        notifyObservers();
    }

    public void removeUnReadInfo(DataPushInfo dataPushInfo) {
        unReadInfos.remove(dataPushInfo);
        setChanged();
        notifyObservers();
    }

    /**
     * Stops at the first item whose getId matches; HashSet iteration order is unspecified, so with
     * duplicate ids the one removed is not fixed. Observers are notified even when no id matched.
     */
    public void removeUnReadInfo(String id) {
        DataPushInfo reInfo = null;
        for (DataPushInfo info : unReadInfos) {
            if (info.getId().equals(id)) {
                reInfo = info;
                break;
            }
        }
        if (reInfo != null) {
            unReadInfos.remove(reInfo);
        }
        setChanged();
        notifyObservers();
    }

    public void removeAllUnReadInfos() {
        unReadInfos.clear();
        setChanged();
        notifyObservers();
    }

    public int getUnReadInfosCount() {
        return unReadInfos.size();
    }

    public HashSet<DataPushInfo> getUnReadInfos() {
        return unReadInfos;
    }

    public void changedAndNotify() {
        setChanged();
        notifyObservers();
    }
}
