/*
 * Shows an add card whose inner layout gets a fixed height from the dimension resources once its
 * view exists.
 */
package com.branoro.ai.b2b.fragments.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.utilitys.DisplayUtil;

public class FragmentAdd extends Fragment {

    private View mView;
    private LinearLayout mAddLinely;

    /**
     * Takes no arguments, so every instance is set up the same way.
     */
    public static FragmentAdd newInstance() {
        return new FragmentAdd();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_add, container, false);
        // Kept so onViewCreated can resize this layout.
        mAddLinely = (LinearLayout) mView.findViewById(R.id.add_lin);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Width fills the parent. Height comes from card_add_height in pixels.
        // This is set here because mAddLinely exists only after onCreateView.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.card_add_height));
        mAddLinely.setLayoutParams(params);

    }

}
