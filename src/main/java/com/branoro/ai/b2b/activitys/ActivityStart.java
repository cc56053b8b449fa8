/*
 * Shows a three-page welcome guide in a ViewPager and records the welcome page version as soon as
 * it opens. A button on the third page opens ActivityMain and closes the guide.
 */
package com.branoro.ai.b2b.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.utilitys.MideaPreferences;

import java.util.ArrayList;

/**
 * 引导页
 */

public class ActivityStart extends Activity {

    private static final String TAG = "ActivityStart";
    /**
     * Stored through MideaPreferences when the guide opens.
     */
    public static final int WELCOME_VERSION = 2;

    private LayoutInflater mInflater;
    private ArrayList<View> mViewList;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initView();
        // The version is saved on creation, not when the button is pressed, so leaving the guide
        // early still marks it as seen.
        saveFirstLauncherDone();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewList = new ArrayList<>();
        View view;
        view = mInflater.inflate(R.layout.activity_start_page_one, null, false);
        mViewList.add(view);
        view = mInflater.inflate(R.layout.activity_start_page_two, null, false);
        mViewList.add(view);
        view = mInflater.inflate(R.layout.activity_start_page_three, null, false);
        // Only the third page has the button that leaves the guide.
        Button button = (Button) view.findViewById(R.id.experience_immediately);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityToMain();
            }
        });
        mViewList.add(view);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new StartPagerAdapter());
    }

    /**
     * 保存第一次启动标记
     */
    private void saveFirstLauncherDone() {
        MideaPreferences.getInstance(this).setWelcomPageVersion(WELCOME_VERSION);
        MideaPreferences.getInstance(this).save();
    }

    /**
     * 开启主界面
     */
    private void startActivityToMain() {
        Intent intent = new Intent(this, ActivityMain.class);
        startActivity(intent);
        finish();
    }

    /**
     * Serves the three views built in initView. Each view is its own page key, so isViewFromObject
     * compares by identity, and instantiateItem and destroyItem add and remove that same view in
     * the pager.
     */
    public class StartPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = mViewList.get(position);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so nothing is restored either.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

}
