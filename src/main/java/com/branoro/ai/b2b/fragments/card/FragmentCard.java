/*
 * Wraps another fragment in a card layout. The child comes from newInstance or setValue and is
 * placed into R.id.fragment through the child fragment manager when the card's view is created.
 * showLoadingProgress passes a stop flag to the child when it is a FragmentLoadingCard.
 */
package com.branoro.ai.b2b.fragments.card;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branoro.ai.b2b.R;

public class FragmentCard extends Fragment {
    private Fragment mFragment;
    private LinearLayout mLayout;
    private View mView;
    private FragmentTransaction mFragmentTransaction;
    private Resources mResources;

    public FragmentCard() {
    }

    /**
     * Instance method whose receiver is not used; the child is held only in a field, not in
     * fragment arguments.
     */
    public FragmentCard newInstance(Fragment childFragment) {
        FragmentCard fragment = new FragmentCard();
        fragment.setValue(childFragment);
        return fragment;
    }

    public void setValue (Fragment childFragment) {
        this.mFragment = childFragment;
    }

    public Fragment getChildFragment(){
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_card, container, false);

        mLayout = (LinearLayout)mView.findViewById(R.id.card_layout);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mResources= this.getActivity().getResources();


        //获得fragment
        try {
            mFragmentTransaction = getChildFragmentManager().beginTransaction();
            // replace removes any child already in the container before adding mFragment.
            // commitAllowingStateLoss does not throw after state was saved, but then the change is
            // missing from that saved state.
            mFragmentTransaction.replace(R.id.fragment, mFragment);
            mFragmentTransaction.commitAllowingStateLoss();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when no child was set or the child is of another type.
     */
    public void showLoadingProgress(boolean isStop) {
        if(mFragment != null){
            if(mFragment instanceof FragmentLoadingCard){
                FragmentLoadingCard f = (FragmentLoadingCard) mFragment;
                f.isStopShowProgress(isStop);
            }
        }
    }

}
