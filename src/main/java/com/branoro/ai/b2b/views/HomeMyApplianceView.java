/*
 * Inflates the my-appliance layout into itself and does nothing more. Every constructor runs the
 * same inflation, and loadData2View has an empty body, so what appears comes only from the layout.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.branoro.ai.b2b.R;

public class HomeMyApplianceView extends LinearLayout {

    private Context mContext;

    public HomeMyApplianceView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * The string argument is ignored.
     */
    public HomeMyApplianceView(Context context, String value) {
        super(context);
        mContext = context;
        initView();
    }

    public HomeMyApplianceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.view_home_my_appliance,
                this);
    }

    public void loadData2View() {

    }

}
