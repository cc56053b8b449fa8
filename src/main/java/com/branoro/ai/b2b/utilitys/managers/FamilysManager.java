package com.branoro.ai.b2b.utilitys.managers;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.branoro.ai.b2b.content.TableHome;
import com.branoro.ai.b2b.datas.DataHome;
import com.branoro.ai.b2b.datas.FamilyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Observable;

public class FamilysManager extends Observable {

    private static FamilysManager sInstance = null;

    private ArrayList<FamilyInfo> mFamilyInfoList = new ArrayList<FamilyInfo>();

    private FamilysManager() {
    }

    public static FamilysManager getInstance() {
        if (sInstance == null) {
            sInstance = new FamilysManager();
        }

        return sInstance;
    }

    public void registerObserver(Context context) {
        HomeDataObserver beanObserver = new HomeDataObserver();

        if (context != null) {
            context.getContentResolver().registerContentObserver(TableHome.URI_TABLE_HOME, true,
                    beanObserver);
        }
    }

    class HomeDataObserver extends ContentObserver {
        HomeDataObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }
    }

    private HashSet<DataHome> mHomes = new HashSet<DataHome>();

    public void addHomes(ArrayList<DataHome> newHomes) {
        mHomes.addAll(newHomes);

        this.setChanged();
        this.notifyObservers();
    }

    public void addHome(DataHome newHome) {
        mHomes.add(newHome);

        this.setChanged();
        this.notifyObservers();
    }

    public void removeHome(DataHome newHome) {
        mHomes.remove(newHome);

        this.setChanged();
        this.notifyObservers();
    }

    public void clearHomes() {
        mHomes.clear();

        this.setChanged();
        this.notifyObservers();
    }

    public HashSet<DataHome> getAllHomes() {
        return mHomes;
    }

    private ArrayList<FamilyInfo> mFamilyInfoList1 = new ArrayList<FamilyInfo>();

    public void addCreateFamilys(FamilyInfo homeInfo) {
        mFamilyInfoList1.add(homeInfo);
        Collections.sort(mFamilyInfoList1, sortHomeComparator);
        this.setChanged();
        this.notifyObservers();
    }

    public void removeAllCreateFamilys() {
        mFamilyInfoList1.clear();
        this.setChanged();
        this.notifyObservers();
    }

    public void removeCreateFamilys(FamilyInfo homeInfo) {
        mFamilyInfoList1.remove(homeInfo);
        this.setChanged();
        this.notifyObservers();
    }

    public ArrayList<FamilyInfo> getCreateFamilys() {
        return mFamilyInfoList1;
    }

    private ArrayList<FamilyInfo> mFamilyInfoList2 = new ArrayList<FamilyInfo>();

    public void addEnterFamilys(FamilyInfo homeInfo) {
        mFamilyInfoList2.add(homeInfo);
        Collections.sort(mFamilyInfoList2, sortHomeComparator);
        this.setChanged();
        this.notifyObservers();
    }

    public void removeEnterFamilys(FamilyInfo homeInfo) {
        mFamilyInfoList2.remove(homeInfo);
        this.setChanged();
        this.notifyObservers();
    }

    public void removeAllEnterFamilys() {
        mFamilyInfoList2.clear();
        this.setChanged();
        this.notifyObservers();
    }


    public ArrayList<FamilyInfo> getEnterFamilys() {
        return mFamilyInfoList2;
    }

    public void clearAll() {
        mHomes.clear();
        mFamilyInfoList1.clear();
        mFamilyInfoList2.clear();
        this.setChanged();
        this.notifyObservers();
    }

    public int size() {
        return mFamilyInfoList1.size() + mFamilyInfoList2.size();
    }

    private SortHomeComparator sortHomeComparator = new SortHomeComparator();

    public class SortHomeComparator implements Comparator<FamilyInfo> {
        @Override
        public int compare(FamilyInfo familyInfo1, FamilyInfo familyInfo2) {
            return 0;
        }
    }

    public ArrayList<FamilyInfo> getAllFamilys() {
        mFamilyInfoList.clear();
        mFamilyInfoList.addAll(mFamilyInfoList1);
        mFamilyInfoList.addAll(mFamilyInfoList2);
        return mFamilyInfoList;
    }
}
