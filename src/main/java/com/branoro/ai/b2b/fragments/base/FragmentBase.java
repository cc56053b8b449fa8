package com.branoro.ai.b2b.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.branoro.ai.b2b.fragments.card.ViewCard;

/**
 * Base of the app's fragments: the main tabs learn here which tab is selected, and a card
 * fragment gets its ViewCard over its view.
 */
public class FragmentBase extends Fragment {

    /** The tab last selected on the main screen, shared by all tabs. */
    private static int sSelectedPosition = 0;

    protected String TAG = getClass().getSimpleName();
    /** The card is shown. */
    protected boolean isShow;
    /** The card view over this fragment's view. */
    protected ViewCard mCardView;

    public FragmentBase() {
    }

    /** Called by the main screen when the tab at position is selected. */
    public void onSelected(int position) {
        sSelectedPosition = position;
    }

    public int getSelectedPosition() {
        return sSelectedPosition;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mCardView == null) {
            mCardView = new ViewCard(getActivity(), view);
        }
    }
}
