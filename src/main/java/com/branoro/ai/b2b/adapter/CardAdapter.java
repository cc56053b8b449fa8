/*
 * Fragment pager adapter for device cards. Only the current page, and pages flagged through
 * addUpdatePositions, are backed by each device's real fragment; the other pages get blank
 * placeholder Fragments. getItemPosition and getItem both compare against FragmentDevices' current
 * pager index. fragmentList tracks the fragment handed out for each page, so updateFragments and
 * clearFragments can swap it later. Each removal is committed and then flushed with
 * executePendingTransactions, so the child FragmentManager is up to date before the pager asks for
 * items again.
 */
package com.branoro.ai.b2b.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.branoro.ai.b2b.fragments.FragmentDevices;
import com.branoro.ai.b2b.fragments.card.FragmentCard;
import com.branoro.ai.b2b.fragments.card.FragmentLoadingCard;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.utility.HelperLog;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends CustomFragmentPagerAdapter {
    private FragmentManager parentFm, childFm;
    private List<ExDataDevice> DeviceList;
    private FragmentDevices fragmentDevices;
    private List<Fragment> fragmentList;

    private static final String TAG = "CardAdapter";
    /**
     * Page positions, stored as strings, whose next getItem must return the real device fragment.
     * getItem removes an entry once it has used it.
     */
    private List<String> updatePositions;

    public CardAdapter(FragmentManager parentFm, FragmentManager childFm, List<ExDataDevice> DeviceList, FragmentDevices fragmentDevices) {
        super(childFm);
        this.childFm = childFm;
        this.DeviceList = DeviceList;
        this.parentFm = parentFm;
        this.fragmentDevices = fragmentDevices;
        fragmentList = new ArrayList<>();
        updatePositions = new ArrayList<>();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return DeviceList.size();
    }

    /**
     * Counts getItemPosition calls since the last notifyDataSetChanged. The n-th call is taken to
     * concern page n.
     */
    private int index = 0;

    @Override
    public int getItemPosition(Object object) {
        // Starts as POSITION_NONE, so with no FragmentDevices or no devices every page is reported
        // as changed.
        int i = POSITION_NONE;
        if (fragmentDevices != null && getCount() > 0) {
            int currentPage = fragmentDevices.getCurrentPagerIdx();
            HelperLog.d(TAG, " CardAdapter " + index + " getItemPosition " + currentPage);
            String curIndex = index + "";
            // Pages that are neither current nor flagged stay as they are. The current or a
            // flagged page gets POSITION_NONE, so the pager drops it and calls getItem again. For
            // example, with page 2 current, the third call after a notify returns POSITION_NONE.
            if (index != currentPage && !updatePositions.contains(curIndex)) {
                i = POSITION_UNCHANGED;
            } else {
                i = POSITION_NONE;
            }
            index++;
        }
        return i;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HelperLog.d(TAG, " instantiateItem " + position);
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int aPosition) {

        ExDataDevice DataDevice = DeviceList.get(aPosition);
        HelperLog.d(TAG, " getCurrentPagerIdx " + fragmentDevices.getCurrentPagerIdx() + " isLoading " + DataDevice.isLoading + " aPosition " + aPosition);
        Fragment tmpFragment;
        String curIndex = aPosition + "";
        // A freshly created Fragment is never already in fragmentList, so each placeholder is
        // appended. A real device fragment is added only once.
        if (fragmentDevices.getCurrentPagerIdx() != aPosition && !updatePositions.contains(curIndex)) {
            tmpFragment = new Fragment();
            if (!fragmentList.contains(tmpFragment)) {
                fragmentList.add(tmpFragment);
            }
        } else {
            // Clearing the flag means later rebuilds give this page a placeholder again unless it
            // is the current page.
            updatePositions.remove(curIndex);
            tmpFragment = DeviceList.get(aPosition).fragment;
            if (!fragmentList.contains(tmpFragment)) {
                fragmentList.add(tmpFragment);
            }
        }
        return tmpFragment;
    }

    public void addUpdatePositions(int aPosition) {
        String curIndex = aPosition + "";
        if (!updatePositions.contains(curIndex)) {
            updatePositions.add(curIndex);
        }
    }

    /**
     * Swaps the tracked fragment at aPosition for the device's current fragment. A FragmentCard or
     * FragmentLoadingCard there is replaced only when isUpdateFragmentCard is true; otherwise
     * nothing changes and false is returned. Any other fragment, such as a placeholder, is always
     * replaced and the pager is notified. An out-of-range position does nothing and still returns
     * true.
     */
    public synchronized boolean updateFragments(int aPosition, boolean isUpdateFragmentCard) {
        boolean isUpdate = true;
        HelperLog.d("FragmentDevices", " this.fragmentList " + fragmentList.size());
        FragmentTransaction ft = this.childFm.beginTransaction();

        if (DeviceList != null && fragmentList.size() > aPosition) {
            Fragment fragment = fragmentList.get(aPosition);
            HelperLog.d("FragmentDevices", " FragmentCardFragmentCardFragmentCardFragmentCard " + aPosition);
            if (fragment instanceof FragmentCard || fragment instanceof FragmentLoadingCard) {
                if (isUpdateFragmentCard) {
                    HelperLog.d("FragmentDevices", "   ft.remove(fragment) " + fragment);
                    ft.remove(fragment);
                    ExDataDevice DataDevice = DeviceList.get(aPosition);
                    fragmentList.set(aPosition, DataDevice.fragment);
                    ft.commitAllowingStateLoss();
                    this.childFm.executePendingTransactions();
                } else {
                    isUpdate = false;
                }
            } else {
                HelperLog.d(TAG, " updateFragments " + aPosition);
                ft.remove(fragment);
                ExDataDevice DataDevice = DeviceList.get(aPosition);
                fragmentList.set(aPosition, DataDevice.fragment);
                ft.commitAllowingStateLoss();
                this.childFm.executePendingTransactions();
                notifyDataSetChanged();
            }
        }
        return isUpdate;
    }

    /**
     * Puts a blank Fragment in the slot so fragmentList keeps one entry per page. A position past
     * the end of fragmentList is caught and only logged.
     */
    public void clearFragments(int aPosition) {
        if (DeviceList != null) {
            try {

                FragmentTransaction ft = this.childFm.beginTransaction();
                Fragment fragment = fragmentList.get(aPosition);
                ft.remove(fragment);
                Fragment tmpFragment = new Fragment();
                fragmentList.set(aPosition, tmpFragment);
                ft.commitAllowingStateLoss();
                this.childFm.executePendingTransactions();
                notifyDataSetChanged();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearAllFragments() {
        if (DeviceList != null) {
            HelperLog.d(TAG, "DeviceList " + fragmentList.size());
            // Removes each device's fragment in its own flushed transaction. clearFragmentList
            // then also removes every tracked fragment and empties the update flags.
            for (ExDataDevice DataDevice : DeviceList) {
                FragmentTransaction ft = this.childFm.beginTransaction();
                ft.remove(DataDevice.fragment);
                ft.commitAllowingStateLoss();
                this.childFm.executePendingTransactions();
            }

            clearFragmentList();
        }

    }

    /**
     * Removes every fragment of the old device list in one transaction, then adopts newDeviceList
     * by reference. fragmentList and the update flags are left unchanged.
     */
    public void setFragments(List<ExDataDevice> newDeviceList) {
        if (DeviceList != null) {
            FragmentTransaction ft = this.childFm.beginTransaction();
            int size = DeviceList.size();
            for (int i = 0; i < size; i++) {
                ExDataDevice DataDevice = DeviceList.get(i);
                ft.remove(DataDevice.fragment);
            }
            ft.commitAllowingStateLoss();
            this.childFm.executePendingTransactions();
        }
        DeviceList = newDeviceList;

        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Resetting the counter makes the next getItemPosition call refer to page 0 again.
        index = 0;
        super.notifyDataSetChanged();
    }

    public void clearFragmentList() {
        if (fragmentList != null && updatePositions != null) {
            HelperLog.d(TAG, "fragmentList " + fragmentList.size());
            for (Fragment fragment : fragmentList) {
                FragmentTransaction ft = this.childFm.beginTransaction();
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
                this.childFm.executePendingTransactions();
            }
            fragmentList.clear();
            updatePositions.clear();
        }
    }
}
