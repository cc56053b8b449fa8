/*
 * Keeps home and family data in memory and notifies Observable observers after each mutation.
 * Homes sit in a HashSet, so membership follows HomeInfo equals and hashCode. Families are split
 * into a created list and an entered list, and each list is sorted by family id after every
 * insertion. getAllFamilys joins the two into a reused scratch list, with created families first.
 * The getters return the live collections, so callers see later changes, and any change a caller
 * makes also reaches the manager.
 */
package com.branoro.ai.b2b.datas.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.branoro.ai.b2b.content.TableHome;
import com.branoro.ai.b2b.datas.FamilyInfo;
import com.branoro.ai.b2b.datas.HomeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/*
 * 家庭管理
 */
public class HomesManager extends Observable {

    private static HomesManager sInstance = null;
    /**
     * Scratch list rebuilt by getAllFamilys; mCreateFamilyInfoList holds created families
     * and mEnterFamilyInfoList holds entered ones.
     */
    private ArrayList<FamilyInfo> mFamilyInfoList=new ArrayList<>();
    private ArrayList<FamilyInfo> mCreateFamilyInfoList=new ArrayList<>();
    private ArrayList<FamilyInfo> mEnterFamilyInfoList=new ArrayList<>();
    /**
     * Orders FamilyInfo by getmFamilyId using compareTo; it is applied after each add so that both
     * family lists stay sorted.
     */
    private SortHomeComparator sortHomeComparator = new SortHomeComparator();
    private HashSet<HomeInfo> mHomes = new HashSet<>();

    private HomesManager() {

    }

    public static HomesManager getInstance() {
        if (sInstance == null) {
            sInstance = new HomesManager();
        }
        return sInstance;
    }

    /**
     * Registers a new observer for TableHome.URI_TABLE_HOME and its descendant URIs; a null
     * context skips registration without error.
     */
    public void registerObserver(Context context) {
        HomeDataObserver mHomeDataObserver = new HomeDataObserver();
        if (context != null) {
            context.getContentResolver().registerContentObserver(TableHome.URI_TABLE_HOME, true, mHomeDataObserver);
        }
    }

    /**
     * Precondition: homes must be non-null; the set is emptied before addAll runs.
     */
    public void setHomes(List<HomeInfo> homes) {
        mHomes.clear();
        mHomes.addAll(homes);
        setChanged();
        notifyObservers();
    }

    public void addHomes(List<HomeInfo> homes) {
        mHomes.addAll(homes);
        setChanged();
        notifyObservers();
    }

    public void addHome(HomeInfo home) {
        mHomes.add(home);
        setChanged();
        notifyObservers();
    }

    public void removeHome(HomeInfo home) {
        mHomes.remove(home);
        setChanged();
        notifyObservers();
    }

    /**
     * Removes every home whose id matches ignoring case, using the iterator so removal during the
     * walk is allowed; observers are notified even when nothing matched.
     */
    public void removeHome(String homeid) {
        for (Iterator<HomeInfo> iterator = mHomes.iterator(); iterator.hasNext(); ) {
            HomeInfo value = iterator.next();
            if (value.id.equalsIgnoreCase(homeid)) iterator.remove();
        }
        setChanged();
        notifyObservers();
    }

    public void clearHomes() {
        mHomes.clear();
        setChanged();
        notifyObservers();
    }

    public HashSet<HomeInfo> getAllHomes() {
        return mHomes;
    }


    public class SortHomeComparator implements Comparator<FamilyInfo> {
        public int compare(FamilyInfo a, FamilyInfo b) {
            return a.getmFamilyId().compareTo(b.getmFamilyId());
        }
    }
    /**
     * Sorts the whole list again after each add, so insertion order is not kept; families with
     * equal ids keep their relative order because Collections.sort is stable.
     */
    public void addCreateFamilys(FamilyInfo familyInfo) {
        mCreateFamilyInfoList.add(familyInfo);
        Collections.sort(mCreateFamilyInfoList, sortHomeComparator);
        setChanged();
        notifyObservers();
    }

    public void removeAllCreateFamilys() {
        mCreateFamilyInfoList.clear();
        setChanged();
        notifyObservers();
    }

    /**
     * Removes the first element equal to familyInfo; no new sort is needed because removal keeps
     * the order.
     */
    public void removeCreateFamilys(FamilyInfo familyInfo) {
        mCreateFamilyInfoList.remove(familyInfo);
        setChanged();
        notifyObservers();
    }
    public ArrayList<FamilyInfo> getCreateFamilys() {
        return mCreateFamilyInfoList;
    }

    public void addEnterFamilys(FamilyInfo familyInfo) {
        mEnterFamilyInfoList.add(familyInfo);
        Collections.sort(mEnterFamilyInfoList, sortHomeComparator);
        setChanged();
        notifyObservers();
    }
    public void removeEnterFamilys(FamilyInfo familyInfo) {
        mEnterFamilyInfoList.remove(familyInfo);
        setChanged();
        notifyObservers();
    }
    public void removeAllEnterFamilys() {
        mEnterFamilyInfoList.clear();
        setChanged();
        notifyObservers();
    }
    public ArrayList<FamilyInfo> getEnterFamilys() {
        return mEnterFamilyInfoList;
    }

    /**
     * Clears both family lists but leaves mHomes untouched.
     */
    public void clearAll() {
        mCreateFamilyInfoList.clear();
        mEnterFamilyInfoList.clear();
        setChanged();
        notifyObservers();
    }

    /**
     * Counts both lists, so a family present in both lists is counted twice.
     */
    public int size() {
        return mCreateFamilyInfoList.size() + mEnterFamilyInfoList.size();
    }

    /**
     * Rebuilds the shared scratch list on each call, so a list returned earlier changes under its
     * holder on the next call; e.g. 2 created and 1 entered family give a 3-element list with the
     * created ones first.
     */
    public ArrayList<FamilyInfo> getAllFamilys() {

        mFamilyInfoList.clear();
        mFamilyInfoList.addAll(mCreateFamilyInfoList);
        mFamilyInfoList.addAll(mEnterFamilyInfoList);
        return mFamilyInfoList;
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

}
