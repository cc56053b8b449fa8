/*
 * Provides the recording control bar of the record screen: it inflates a layout holding speak,
 * help and settings buttons plus a Wave animation, and switches between an idle state and a
 * recording state. Tapping speak calls record(), which starts the speech recognizer with the
 * current device list and shows the animated wave. Tapping the wave calls stopRecord(), which
 * stops the recognizer and returns to idle through clearUi(). The hosting Context must be an
 * ActivityRecord, because timeouts, tip sounds and dialogs are handed to it by casting
 * getContext().
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityRecord;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.msmartssk.openapi.voice.SpeechRecognizerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordRelativeLayout extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = RecordRelativeLayout.class.getSimpleName();
    private View mSpeak, mHelp, mSetting;
    private Wave mWave;

    /**
     * Device list passed to the speech recognizer on each start. setDeviceListMap replaces it
     * wholesale, and record() re-creates it empty if it was set to null.
     */
    private List<Map<String, Object>> mDeviceListMap = new ArrayList<>();

    public RecordRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Skips inflation in the layout editor preview, so the child fields stay null there. Every
        // other method assumes they were found here.
        if (!isInEditMode()) {
            // attachToRoot is true, so this layout becomes the parent of the inflated children and
            // the findViewById calls below find them directly.
            LayoutInflater.from(getContext()).inflate(R.layout.record_speak_wave, this, true);
            mSpeak = findViewById(R.id.record_speak);
            mHelp = findViewById(R.id.record_help);
            mSetting = findViewById(R.id.record_setting);
            mWave = (Wave) findViewById(R.id.wave);
            mWave.setOnClickListener(this);
            mHelp.setOnClickListener(this);
            mSetting.setOnClickListener(this);
            mSpeak.setOnClickListener(this);
        }
    }

    /**
     * Returns to the idle state: hides the wave, shows the three buttons and stops the wave's
     * redraw loop so it no longer posts frames while hidden.
     */
    public void clearUi() {
        mWave.setVisibility(GONE);
        mSpeak.setVisibility(VISIBLE);
        mHelp.setVisibility(VISIBLE);
        mSetting.setVisibility(VISIBLE);
        mWave.postWave(false);
        ((ActivityRecord) getContext()).checkFirstEnter();
    }

    /**
     * Order matters here: any ongoing speech output is stopped before the recognizer starts, and
     * the timeout is armed right after the start.
     */
    public void record() {
        ((ActivityRecord) getContext()).stopSpeeking();
        // setDeviceListMap can store null, so this check makes the recognizer get an empty list
        // instead.
        if (mDeviceListMap == null) {
            mDeviceListMap = new ArrayList<>();
        }
        HelperLog.i(TAG,"开始录音 startRecorde---"+mDeviceListMap);
        SpeechRecognizerManager.getInstance().start(mDeviceListMap);
        ((ActivityRecord) getContext()).startSpeekTimeout();
        ((ActivityRecord) getContext()).playTip();
        ((ActivityRecord) getContext()).resetSay();
        mWave.setVisibility(VISIBLE);
        mSpeak.setVisibility(GONE);
        mHelp.setVisibility(GONE);
        mSetting.setVisibility(GONE);
        // postWave(true) begins the per-frame path recomputation. It is paired with
        // postWave(false) in clearUi.
        mWave.postWave(true);
        mWave.toggleSpeakTip(true);
    }

    /**
     * Forwards a level to the wave. Wave.setAValue clamps it to its 1 to 25 dp range.
     */
    public void setWaveValue(int value) {
        mWave.setAValue(value);
    }

    public void setTip(boolean b) {
        mWave.toggleSpeakTip(b);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // While recording, the wave itself acts as the stop button.
            case R.id.wave:
                stopRecord();
                break;
            case R.id.record_help:
                ((ActivityRecord) getContext()).showDeviceTip();
                break;
            case R.id.record_speak:
                record();
                break;
            case R.id.record_setting:
                ((ActivityRecord) getContext()).showRecordSetting();
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of record(): the tip sound and timeout are handled before the recognizer stops, then
     * clearUi resets the views.
     */
    private void stopRecord() {
        ((ActivityRecord) getContext()).playTip();
        ((ActivityRecord) getContext()).resetSay();
        ((ActivityRecord) getContext()).clearSpeekTimeout();
        SpeechRecognizerManager.getInstance().stop();
        clearUi();
    }

    public void setDeviceListMap(List<Map<String, Object>> listMap) {
        mDeviceListMap = listMap;
    }
}
