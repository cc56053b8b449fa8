/*
 * Collects named rules and then keeps every scan result that satisfies at least one of them. BSSID
 * and SSID rules hold lists of accepted values. MIDEA and ROUTER are flags stored with empty
 * lists, and their value argument is ignored. Output keeps the input order and holds each result
 * once.
 */
package com.branoro.ai.b2b.utilitys;

import com.branoro.ai.b2b.datas.BindScanResult;
import com.branoro.ai.b2b.utility.HelperLog;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanResultFilter {
    private HashMap<String, List<String>> mFilterMap = new HashMap<>();
    private static final String TAG = "ScanResultFilter";

    public static final String FILTER_BSSID = "BSSID";
    public static final String FILTER_SSID = "SSID";
    public static final String FILTER_MIDEA = "MIDEA";
    public static final String FILTER_ROUTER = "ROUTER";
    public static final String NO_VALUE = "";

    public void addRules(String rules, String value){
        // Only the four rule names are accepted; any other name throws InvalidParameterException,
        // and a null name throws NullPointerException. The value itself is not checked.
        if (!(rules.equals(FILTER_BSSID) || rules.equals(FILTER_SSID) || rules.equals(FILTER_MIDEA) || rules.equals(FILTER_ROUTER))){
            HelperLog.e( TAG, "action is invalid");
            throw new InvalidParameterException("addRules failed : rules or value is invalid");
        }
        HelperLog.d(TAG, "put rules : rules = " + rules + "  value = " + value);
        // For a flag rule, only the key's presence matters, so repeated calls change nothing.
        if (rules.equals(FILTER_MIDEA) || rules.equals(FILTER_ROUTER)){
            if(!mFilterMap.containsKey(rules)){
                mFilterMap.put(rules, new ArrayList<String>());
            }
        } else {
            if(mFilterMap.containsKey(rules)){
                // A value already in the list is not added again.
                if(!mFilterMap.get(rules).contains(value)){
                    mFilterMap.get(rules).add(value);
                }
            }else{
                List<String> valueList = new ArrayList<String>();
                valueList.add(value);
                mFilterMap.put(rules, valueList);
            }
        }
    }

    /**
     * Returns the live map, so changes made by a caller affect later filtering.
     */
    public HashMap<String, List<String>> getRules(){
        return mFilterMap;
    }

    /**
     * Returns null for null input, and an empty list when no rules are set. Each result is tested
     * against every rule. The contains checks rely on BindScanResult.equals to avoid duplicates.
     * For example, an SSID rule "home" keeps a result named "HOME".
     */
    public List<BindScanResult> filterResults(List<BindScanResult> scanResults){
        if (scanResults == null){
            return null;
        }
        HelperLog.d(TAG, "start filter");
        List<BindScanResult> filterResults = new ArrayList<>();
        for (BindScanResult bindScanResult : scanResults){
            for (String key : mFilterMap.keySet()){
                if (key.equals(FILTER_BSSID)){
                    for (String value : mFilterMap.get(key)){
                        // BSSID values match exactly, including case, unlike the case-insensitive
                        // SSID test below.
                        if (value.equals(bindScanResult.getBSSID()) && !filterResults.contains(bindScanResult)){
                            HelperLog.d(TAG, "find result equals to " + FILTER_BSSID + "=" + bindScanResult.getBSSID());
                            filterResults.add(bindScanResult);
                        }
                    }
                } else if (key.equals(FILTER_SSID)){
                    for (String value : mFilterMap.get(key)){
                        if (value.equalsIgnoreCase(bindScanResult.getSSID()) && !filterResults.contains(bindScanResult)){
                            HelperLog.d(TAG, "find result equals to " + FILTER_SSID + "=" + bindScanResult.getSSID());
                            filterResults.add(bindScanResult);
                        }
                    }
                } else if (key.equals(FILTER_MIDEA)){
                    if (BindDeviceUtils.isMideaDevice(bindScanResult.getSSID()) && !filterResults.contains(bindScanResult)){
                        HelperLog.d(TAG, "find midea result ");
                        filterResults.add(bindScanResult);
                    }
                } else {
                    if (!BindDeviceUtils.isMideaDevice(bindScanResult.getSSID()) && !filterResults.contains(bindScanResult)){
                        HelperLog.d(TAG, "find router result ");
                        filterResults.add(bindScanResult);
                    }
                }
            }
        }
        return filterResults;
    }

}
