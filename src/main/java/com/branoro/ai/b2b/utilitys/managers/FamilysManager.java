/*
 * Keeps one process-wide, observable cache of homes and of two family lists: families created and
 * families entered. It notifies every registered java.util.Observer after each change. Each
 * mutator edits its collection, calls setChanged and then notifyObservers; without setChanged the
 * notify call would do nothing. The getters hand out the live internal collections, so callers see
 * later changes, and edits made through those collections send no notification. getAllFamilys and
 * size combine the two family lists and leave the homes set out.
 */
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

    /**
     * Scratch list that getAllFamilys refills on every call.
     */
    private ArrayList<FamilyInfo> mFamilyInfoList = new ArrayList<FamilyInfo>();

    private FamilysManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static FamilysManager getInstance() {
        if (sInstance == null) {
            sInstance = new FamilysManager();
        }

        return sInstance;
    }

    /**
     * Each call registers a new observer on the home table URI, including descendant URIs. No
     * reference to it is kept, so this class never unregisters it. A null context registers
     * nothing.
     */
    public void registerObserver(Context context) {
        HomeDataObserver beanObserver = new HomeDataObserver();

        if (context != null) {
            context.getContentResolver().registerContentObserver(TableHome.URI_TABLE_HOME, true,
                    beanObserver);
        }
    }

    /**
     * onChange only passes to the superclass, so a change in the home table leaves the cached data
     * untouched. The no-argument Handler binds to the looper of the constructing thread, which
     * must have one.
     */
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

    /**
     * Duplicates collapse as decided by DataHome's equals and hashCode. Observers are notified
     * even if nothing new was added.
     */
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

    /**
     * Observers are notified even when the home was not present.
     */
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

    private ArrayList<FamilyInfo> mCreateFamilyInfoList = new ArrayList<FamilyInfo>();

    /**
     * The comparator returns 0 for every pair, and Collections.sort is stable, so the list keeps
     * insertion order.
     */
    public void addCreateFamilys(FamilyInfo homeInfo) {
        mCreateFamilyInfoList.add(homeInfo);
        Collections.sort(mCreateFamilyInfoList, sortHomeComparator);
        this.setChanged();
        this.notifyObservers();
    }

    public void removeAllCreateFamilys() {
        mCreateFamilyInfoList.clear();
        this.setChanged();
        this.notifyObservers();
    }

    /**
     * Removes only the first equal element, if any, and notifies either way.
     */
    public void removeCreateFamilys(FamilyInfo homeInfo) {
        mCreateFamilyInfoList.remove(homeInfo);
        this.setChanged();
        this.notifyObservers();
    }

    public ArrayList<FamilyInfo> getCreateFamilys() {
        return mCreateFamilyInfoList;
    }

    private ArrayList<FamilyInfo> mEnterFamilyInfoList = new ArrayList<FamilyInfo>();

    public void addEnterFamilys(FamilyInfo homeInfo) {
        mEnterFamilyInfoList.add(homeInfo);
        Collections.sort(mEnterFamilyInfoList, sortHomeComparator);
        this.setChanged();
        this.notifyObservers();
    }

    public void removeEnterFamilys(FamilyInfo homeInfo) {
        mEnterFamilyInfoList.remove(homeInfo);
        this.setChanged();
        this.notifyObservers();
    }

    public void removeAllEnterFamilys() {
        mEnterFamilyInfoList.clear();
        this.setChanged();
        this.notifyObservers();
    }


    public ArrayList<FamilyInfo> getEnterFamilys() {
        return mEnterFamilyInfoList;
    }

    public void clearAll() {
        mHomes.clear();
        mCreateFamilyInfoList.clear();
        mEnterFamilyInfoList.clear();
        this.setChanged();
        this.notifyObservers();
    }

    /**
     * Counts created plus entered families, so 2 created and 3 entered give 5. Homes are not
     * counted.
     */
    public int size() {
        return mCreateFamilyInfoList.size() + mEnterFamilyInfoList.size();
    }

    private SortHomeComparator sortHomeComparator = new SortHomeComparator();

    public class SortHomeComparator implements Comparator<FamilyInfo> {
        @Override
        public int compare(FamilyInfo familyInfo1, FamilyInfo familyInfo2) {
            return 0;
        }
    }

    /**
     * Refills one shared list with created families first and entered ones after. Each call
     * returns the same object, so it overwrites what an earlier caller received.
     */
    public ArrayList<FamilyInfo> getAllFamilys() {
        mFamilyInfoList.clear();
        mFamilyInfoList.addAll(mCreateFamilyInfoList);
        mFamilyInfoList.addAll(mEnterFamilyInfoList);
        return mFamilyInfoList;
    }
}
