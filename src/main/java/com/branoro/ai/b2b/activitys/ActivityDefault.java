/*
 * Lets the user pick the default home tab from the names passed in the "tabs" extra, with the
 * saved choice preselected. On selection it broadcasts the index to the main fragment, and also to
 * the send-card receiver when the devices tab is chosen. It saves the index, and the name under a
 * key tied to the app version name, then returns result code 88 with the name and finishes.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.adapter.RecoverListAdapter;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UpdateUtil;

public class ActivityDefault extends ActivityMBase implements RecoverListAdapter.onCallBack {
    private ListView radioButtonList;
    private Context mContext;
    private String[] mTabs;
    private RecoverListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        mContext = this;
        mTabs = getIntent().getStringArrayExtra("tabs");
        // Falls back to 0, the first tab, when nothing was saved.
        int selectId = (Integer) SharedPreferencesUtils.getParam(mContext, "home_tab_select_id", 0);
        // Without a "tabs" extra the list gets no adapter and no callback, so nothing can be
        // selected.
        if (mTabs != null) {
            radioButtonList = (ListView) findViewById(R.id.listview);
            adapter = new RecoverListAdapter(this, mTabs);
            radioButtonList.setAdapter(adapter);
            adapter.setTemp(selectId);
            adapter.setOnCallBack(this);
        }

    }

    @Override
    public void onSelectCallBack(int selectId) {
        // An index beyond the array is ignored and the screen stays open. For example, with 3 tabs
        // a selectId of 3 does nothing.
        if (mTabs.length > selectId) {
            Intent intent = new Intent("com.branoro.ai.b2b.fragments.main");
            intent.putExtra("type", 22);
            intent.putExtra("data_index", selectId);
            mContext.sendBroadcast(intent);

            String tab_name = mTabs[selectId];
            // The match is against the localized devices title, so it follows the current
            // language's string.
            if (StringUtil.equals(tab_name, mContext.getString(R.string.main_title_devices))) {
                Intent intentSendCard = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                intentSendCard.putExtra("type", 28);
                mContext.sendBroadcast(intentSendCard);
            }
            String versionName = UpdateUtil.getVersionName(mContext);
            SharedPreferencesUtils.setParam(mContext, "home_tab_select_id", selectId);
            // The key ends with the version name, so each app version reads and writes its own
            // saved tab name.
            SharedPreferencesUtils.setParam(mContext, "home_tab_select_name" + versionName, tab_name);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("default_name", tab_name);
            // The caller must test for result code 88 rather than RESULT_OK to get "default_name".
            setResult(88, resultIntent);
            finish();
        }
    }
}
