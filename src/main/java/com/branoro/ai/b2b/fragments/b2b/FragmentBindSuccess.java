/*
 * Final screen of device network setup: it inflates the success layout, hides the share and score
 * texts, and lets the finish button close the host activity.
 */
package com.branoro.ai.b2b.fragments.b2b;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.base.FragmentMBase;

/**
 * 联网配置成功界面
 */
public class FragmentBindSuccess extends FragmentMBase implements View.OnClickListener {
    private Button mFinshBtn;
    private TextView mScoreTxt;
    private TextView mShowItTxt;

    public static FragmentBindSuccess newInstance() {
        return new FragmentBindSuccess();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_bind_device_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mShowItTxt = (TextView) view.findViewById(R.id.show_it);
        mScoreTxt = (TextView) view.findViewById(R.id.my_score);
        mFinshBtn = (Button) view.findViewById(R.id.complete_button);

        // Both texts are set to GONE after inflation, so they stay hidden here whatever the layout
        // sets.
        mShowItTxt.setVisibility(View.GONE);
        mScoreTxt.setVisibility(View.GONE);
        mFinshBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This ends the whole host activity, not only this fragment, so the user leaves the setup
        // flow.
        getActivity().finish();
    }
}
