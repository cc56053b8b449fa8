/*
 * Keeps two JSON lists of card entries in shared preferences, "local_card_data" for installed card
 * versions and "update_card_data" for cards awaiting update, and works out which cards need
 * updating. CompareToCard joins the given per-type beans with the device list, then checks the
 * stored version and the card file on disk. It either drops a type from the update list or queues
 * it in urlArr, which then replaces the stored update list. The insert, update and remove methods
 * each read one preference key, change the parsed list and write it back through saveJson.
 * getUpdateList and mustShowTipInMainActivity read the update list back, adding the application's
 * own update bean when its type is missing.
 */
package com.branoro.ai.b2b.fragments.card.dao;

import android.content.Context;

import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class CardManagerDao {

    /**
     * Created lazily by getInstance; all callers share this one instance and its urlArr.
     */
    public static CardManagerDao sInstance;
    public List<UpdateResultBean> mLocalList;


    public static CardManagerDao getInstance() {
        if (sInstance == null) {
            sInstance = new CardManagerDao();
        }
        return sInstance;
    }

    /**
     * Working array used by CompareToCard, updateToLocalJson and updateToUpdateJson. Each of them
     * replaces it with a new JSONArray before filling it, so its contents only reflect the last of
     * those calls.
     */
    private JSONArray urlArr;
    /**
     * Indexes devices by the string form of their "deviceType" value so CompareToCard can look up
     * a type directly. Every map must hold a non-null "deviceType", and when two maps share a type
     * the later one wins. Null or empty input gives an empty map.
     */
    private HashMap<String, Map<String, Object>> deviceList2typeMap(List<Map<String, Object>> allDeviceMap) {
        HashMap<String, Map<String, Object>> typeMap = new HashMap<String, Map<String, Object>>();
        if (allDeviceMap == null || allDeviceMap.size() == 0) {
            return typeMap;
        }
        for (Map<String, Object> itemMap : allDeviceMap) {
            typeMap.put(itemMap.get("deviceType").toString(), itemMap);
        }
        return typeMap;
    }

    /**
     * A null or empty type is never treated as owned, whatever the map holds.
     */
    private boolean typeInMyDeviceList(String deviceType, HashMap<String, Map<String, Object>> localDevices) {
        if (deviceType == null || deviceType.length() == 0) {
            return false;
        }
        return localDevices.containsKey(deviceType);
    }
    
    /**
     * Returns true only when at least one owned type needs a download or a newer version; the
     * stored update list is then replaced by exactly those entries. Example: type "5" with stored
     * versionCode "3", bean versionCode "4" and its file present is queued with isNotDownload
     * false. With "4" stored and the file present, it is removed from the update list instead.
     */
    public boolean CompareToCard( Context mActivity,
          HashMap<String, UpdateResultBean> LocalData,List<Map<String, Object>> allDeviceMap ) throws JSONException {

        // LocalData and allDeviceMap must be non-null, since their sizes are read here before any
        // check.
        HelperLog.d("CompareToCard","updateMap "+LocalData.size()+" allDeviceMap "+allDeviceMap.size());
        HashMap<String, Map<String, Object>> localDeviceMap = deviceList2typeMap(allDeviceMap);
        Set<Map.Entry<String, UpdateResultBean>> entries = LocalData.entrySet();
        Iterator<Map.Entry<String, UpdateResultBean>> iterator = entries.iterator();
        Map.Entry<String, UpdateResultBean> entry;

        // Reset first so entries from an earlier call are not carried into this comparison.
        urlArr = new JSONArray();

        // The stored installed-versions JSON is read once and searched for each type below.
        String local_data=(String) SharedPreferencesUtils.getParam(mActivity,
             "local_card_data", "");

        while (iterator.hasNext()) {
            entry = iterator.next();
            String type = entry.getKey();
            HelperLog.d("CompareToCard","type="+type);
            if (typeInMyDeviceList(type, localDeviceMap)) {
                HelperLog.d("CompareToCard","type="+type+" in Mydevice");
              // The card file for a type lives under FileUtils.CUSPATH with a "T" prefix, so type
              // "5" maps to CUSPATH + "T5".
              String path = FileUtils.CUSPATH +   "T" + type;
                boolean fileExists = FileUtils.isExistFile(path);
                HelperLog.d("CompareToCard","type="+type+" fileExists?"+fileExists);
                String localVersion = JSONHelper.getValueByKey(type, "versionCode", local_data);
                HelperLog.d("CompareToCard32","localVersion="+localVersion);
                HelperLog.d("CompareToCard32","path="+path);
                HelperLog.d("CompareToCard32","getVersionCode="+entry.getValue().getVersionCode()
                        +" localVersion "+ localVersion+" fileExists "+fileExists);
                // Both conditions are needed: a matching version whose file is missing still has
                // to be downloaded again. Versions are compared as strings, so "4" and "04" count
                // as different.
                if (localVersion.equals(entry.getValue().getVersionCode())
                       && fileExists ) {

                        // The card is current, so any pending update for this type is dropped from
                        // the stored update list.
                        removeToUpdateJson(mActivity, entry.getValue());
                }
                else {
                    // The isNotDownload argument receives the negation of fileExists.
                    insertToJson(urlArr, type, entry.getValue().getVersionCode(),!fileExists,entry.getValue().getUrl());
                }
            }
        }

        HelperLog.d("CompareToCard","urlArr="+urlArr);

        // Writing happens only when something was queued, overwriting any earlier list under
        // "update_card_data"; otherwise only the per-type removals above have changed it.
        if (urlArr != null && urlArr.length() > 0) {
            saveJson(mActivity, urlArr.toString(),"update_card_data");
            return true;
        }
        
        return  false;
    }

    /**
     * Appends the bean to the installed-card list without checking whether its type is already
     * there, so repeated calls for one type leave several entries. updateToLocalJson is the
     * variant that replaces an existing entry.
     */
    public void insertToLocalJson(Context mActivity, UpdateResultBean bean)
            throws JSONException {
        HelperLog.d("FragmentCardUpdateInfo", "bean   " + bean);
        List<UpdateResultBean> mLocalBean;
        String data = (String) SharedPreferencesUtils.getParam(mActivity,
                "local_card_data", "");
        HelperLog.i("FragmentLoadingCard",
                "SharedPreferencesUtils " + data);
        String json;
        // Missing data and an empty array are treated alike: a one-element array is built by hand
        // with appType, versionCode and url.
        if (StringUtil.isEmpty(data) ||  StringUtil.equals(data, "[]")) {
            JSONArray jsonArr = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appType", bean.appType);
            jsonObject.put("versionCode", bean.versionCode);
            jsonObject.put("url", bean.url);
            jsonArr.put(jsonObject);
            json = jsonArr.toString();
        } else {
            // Otherwise the stored list is parsed into beans, extended and serialized back through
            // JSONHelper.
            mLocalBean = JSONHelper.getList(data, UpdateResultBean.class);
            mLocalBean.add(bean);
            json = JSONHelper.toJson(mLocalBean);
        }

        saveJson(mActivity, json, "local_card_data");
    }

    /**
     * Writes the bean into the installed-card list, replacing the first entry with the same
     * appType or appending it when none exists.
     */
    public void updateToLocalJson(Context mActivity, UpdateResultBean bean)
            throws JSONException {
        List<UpdateResultBean> mLocalBean;
        String data = (String) SharedPreferencesUtils.getParam(mActivity,
                "local_card_data", "");
        HelperLog.i("FragmentLoadingCard2",
                "SharedPreferencesUtils " + data);
        UpdateResultBean ResultBean;
        String json;
        String type = bean.appType;
        if (StringUtil.isEmpty(data) ||  StringUtil.equals(data, "[]")) {
            urlArr = new JSONArray();
            // On an empty store the three-argument insertToJson is used, so this first entry
            // carries only appType and versionCode, not url.
            insertToJson(urlArr, bean.appType, bean.versionCode);
            json = urlArr.toString();

        } else {
            mLocalBean = JSONHelper.getList(data, UpdateResultBean.class);
            // A substring test on the raw JSON chooses between replace and append. If the type
            // text appears only inside some other value, the loop finds no match, and nothing is
            // replaced or added.
            if (data.contains(type)) {
                int size = mLocalBean.size();
                for (int i = 0; i < size; i++) {
                    ResultBean = mLocalBean.get(i);
                    if (StringUtil.equals(ResultBean.appType, type)) {
                        // Only the first match is replaced; break stops there, so later entries
                        // with the same type remain.
                        mLocalBean.set(i, bean);
                        break;
                    }
                }
            } else {
                mLocalBean.add(bean);
            }
            json = JSONHelper.toJson(mLocalBean);

        }

        HelperLog.i("FragmentLoadingCard2", "json " + json);
        saveJson(mActivity, json, "local_card_data");
    }

    /**
     * Same replace-or-append logic as updateToLocalJson, applied to "update_card_data". On an
     * empty store the five-argument insertToJson keeps isNotDownload and url.
     */
    public void updateToUpdateJson(Context mActivity, UpdateResultBean bean)
            throws JSONException {
        List<UpdateResultBean> mLocalBean;
        String data = (String) SharedPreferencesUtils.getParam(mActivity,
                "update_card_data", "");
        HelperLog.i("FragmentLoadingCard2",
                "SharedPreferencesUtils " + data);
        UpdateResultBean ResultBean;
        final String json;
        String type = bean.appType;
        if (StringUtil.isEmpty(data) || StringUtil.equals(data, "[]")) {
            urlArr = new JSONArray();
            insertToJson(urlArr, bean.appType, bean.versionCode, bean.isNotDownload, bean.url);
            json = urlArr.toString();

        } else {
            mLocalBean = JSONHelper.getList(data, UpdateResultBean.class);
            if (data.contains(type)) {
                int size = mLocalBean.size();
                for (int i = 0; i < size; i++) {
                    ResultBean = mLocalBean.get(i);
                    if (StringUtil.equals(ResultBean.appType, type)) {
                        mLocalBean.set(i, bean);
                        break;
                    }
                }
            } else {
                mLocalBean.add(bean);
            }
            json = JSONHelper.toJson(mLocalBean);

        }

        HelperLog.i("FragmentLoadingCard2", "json " + json);
        saveJson(mActivity, json, "update_card_data");
    }

    /**
     * Deletes every entry whose appType equals the bean's type from the update list. The list is
     * written back even when nothing matched.
     */
    public void removeToUpdateJson(Context mActivity, UpdateResultBean bean)
            throws  JSONException, NullPointerException {
        List<UpdateResultBean> mLocalBean;
        String data = (String) SharedPreferencesUtils.getParam(mActivity,
                "update_card_data", "");
        HelperLog.i("FragmentLoadingCard",
                "SharedPreferencesUtils start===" + data);

        String type = bean.appType;
        // A missing or empty list has nothing to remove, and a null type cannot be matched, so the
        // stored value is left as is.
        if (StringUtil.isEmpty(data) ||  StringUtil.equals(data, "[]") || type == null) {
            return ;
        }
        mLocalBean = JSONHelper.getList(data, UpdateResultBean.class);
        // The iterator's remove lets entries be dropped while walking the list, so all matches go,
        // not only the first.
        if (data.contains(type)) {
            Iterator<UpdateResultBean> it = mLocalBean.iterator();
            while (it.hasNext()) {
                UpdateResultBean user = it.next();
                if (StringUtil.equals(type, user.appType)) {
                    it.remove();
                }
            }
        }
        String json = JSONHelper.toJson(mLocalBean);
        HelperLog.i("FragmentLoadingCard",
                "SharedPreferencesUtils update end =====" + json);
        saveJson(mActivity, json, "update_card_data");
    }

    /**
     * @param json
     *            jsonArray数据
     * @param appType
     *            想要插入的类型
     * @param versionCode
     *            版本号
     * @throws JSONException
     */
    public void insertToJson(JSONArray json, String appType, String versionCode)
            throws JSONException {
        // 不重复插入
        if (!json.toString().contains("\"" + appType + "\"")) {
            // The duplicate test searches the whole serialized array for the quoted appType. The
            // insert is therefore also skipped when that text appears as any other quoted value,
            // such as a versionCode or url equal to the type.
            JSONObject obj = new JSONObject();
            obj.put("appType", appType);
            obj.put("versionCode", versionCode);
            json.put(obj);
        }
    }

    /**
     * @param json
     *            jsonArray数据
     * @param appType
     *            想要插入的类型
     * @param versionCode
     *            版本号
     *
     * @throws JSONException
     */
    public void insertToJson(JSONArray json, String appType, String versionCode, boolean isNotDownload,String url)
            throws JSONException {
        // 不重复插入
        if (!json.toString().contains("\"" + appType + "\"")) {
            JSONObject obj = new JSONObject();
            obj.put("appType", appType);
            obj.put("versionCode", versionCode);
            // Stored as a JSON boolean; CompareToCard sets it true when the card file is absent.
            obj.put("isNotDownload", isNotDownload);
            obj.put("url", url);
            json.put(obj);
        }
    }

    /**
     * 
     * @param mActivity
     * @param json
     * @param tag
     *            存储的 key
     * @throws JSONException
     */
    public void saveJson(Context mActivity, String json,String tag)
            throws JSONException {
        // An empty json string is not written, so the earlier value under that key stays in place.
        if (StringUtil.isNotEmpty(json)) {
            SharedPreferencesUtils.setParam( mActivity, tag,
                    json);
        }
    }
    
    /**
     * 获取小卡升级
     * @param mActivity
     * @return
     */
    public List<UpdateResultBean> getUpdateList(Context mActivity ) {
        // Reads the pending update list; an empty string yields a new empty list.
        String data = (String)SharedPreferencesUtils.getParam( mActivity,"update_card_data", "");
        HelperLog.d("CardManagerDao","!!!UPDATE_CARD_DATA "+data);
        List<UpdateResultBean> UpdateList;

        if (StringUtil.isNotEmpty(data)) {
            UpdateList = JSONHelper.getList(data, UpdateResultBean.class);
        } else {
            UpdateList = new ArrayList<UpdateResultBean>();
        }

        // The application's own update bean, when present, is appended at the end unless an entry
        // of the same appType is already listed.
        UpdateResultBean updateAppBean = MainApplication.getUpdateAppBean();

        // 如果存在app升级且列表中没有同类型，就加入
        if (updateAppBean != null) {
            boolean isFoundIt = false;
            for (UpdateResultBean updateResultBean : UpdateList) {
                // Every listed bean needs a non-null appType, as equals is called on it.
                if (updateResultBean.appType.equals(updateAppBean.appType)) {
                    isFoundIt = true;
                    break;
                }
            }

            if (!isFoundIt) {
                HelperLog.d("CardManagerDao198", "!!! " + updateAppBean.appType
                        + "  time " + updateAppBean.uploadTime);
                UpdateList.add(updateAppBean);
            }
        }
        
        return UpdateList;
    }


    /**
     *
     * 是否需要在main activity显示 提示条
     * @param activity
     * @return
     */
    public static boolean mustShowTipInMainActivity( Context activity){
        CardManagerDao dao=CardManagerDao.getInstance();
        if(dao!=null){
            List<UpdateResultBean> mustUpdate=
                    dao.getUpdateList(activity);
            // Returns true at the first entry whose type is not "0x01". For example, a list with
            // types "0x01" and "5" gives true, while a list holding only "0x01" gives false.
            if( mustUpdate!=null && mustUpdate.size()!=0){
                for( UpdateResultBean bean:mustUpdate){
                    //排除 0x01 类型的升级
                    if("0x01".equals(bean.appType)){
                        continue;
                    }
                    return true;
                }

            }
        }

        // Reached for an empty list, or one whose entries all have type "0x01".
        return false;
    }
 
}
