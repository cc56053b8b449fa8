/*
 * Shows a fixed card with a title, an info line, a centre icon and three bottom buttons: timer,
 * power off and more. The view ids come from consecutive constants above ID_BASE and are used to
 * route clicks back to this fragment. Only the "more" button reacts, by opening a CardMoreDialog.
 */
package com.branoro.ai.b2b.fragments.card;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.base.FragmentBase;
import com.branoro.ai.b2b.views.CardMoreDialog;

public class FragmentLocalCard extends FragmentBase implements View.OnClickListener {

    /**
     * The ids are consecutive from 0x111; for example, ID_MORE is 0x111 + 3 = 0x114.
     */
    public static final int ID_BASE = 0x111;
    public static final int ID_TIMER = ID_BASE + 1;
    public static final int ID_POWER = ID_BASE + 2;
    public static final int ID_MORE = ID_BASE + 3;
    public static final int ID_CENTER = ID_BASE + 4;

    private Resources mResources;

    public static FragmentLocalCard newInstance() {
        return new FragmentLocalCard();
    }
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_local_card, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This requires an attached activity, since resources and strings come from it.
        mResources = getActivity().getResources();
        isShow = true;
        mCardView.setTitle(mResources.getString(R.string.card_title));
        mCardView.setTitleInfo(mResources.getString(R.string.card_title_info));
        // The centre icon has an empty label and reports clicks with ID_CENTER.
        mCardView.addCenteIconContainer("", mResources.getDrawable(R.drawable.card_icon), ID_CENTER, this);
        mCardView.addDrawableBottomContainerWithDrawable(getActivity().getString(R.string.card_btn_timer), mResources.getDrawable(R.drawable.card_timer_selector), ID_TIMER, this);
        mCardView.addDrawableBottomContainerWithDrawable(getActivity().getString(R.string.card_btn_poweroff), mResources.getDrawable(R.drawable.card_power_selector), ID_POWER, this);
        mCardView.addDrawableBottomContainerWithDrawable(getActivity().getString(R.string.card_btn_more), mResources.getDrawable(R.drawable.card_more_selector), ID_MORE, this);
    }

    @Override
    public void onClick(View view) {
        // The timer, power and centre ids reach default and do nothing.
        switch (view.getId()) {

            case ID_MORE: {
                new CardMoreDialog(getActivity(), "", null).show();
                break;
            }
            default: {
                break;
            }
        }
    }
}
