package com.branoro.ai.b2b.utilitys;

import java.util.Comparator;

/**
 * Orders Wi-Fi networks for the router list: suggested ones first (getCompareInfo "0" before
 * "1"), then the stronger signal first.
 */
public class ComparatorScanResultContainer implements Comparator<ScanResultContainer> {

    @Override
    public int compare(ScanResultContainer a, ScanResultContainer b) {
        int byInfo = a.getCompareInfo().compareTo(b.getCompareInfo());
        if (byInfo != 0) {
            return byInfo;
        }
        return Integer.compare(b.getLevel(), a.getLevel());
    }
}
