/*
 * Full-screen coupon prompt: it reads a token from the launching intent, and its button opens
 * ActivityWebView with type 15 and that token, then hides the layout and closes itself.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;

public class ActivityGetCoupon extends ActivityMBase
{
    private String token;

    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras, since getExtras() returns null when there are
        // none and this line would throw.
        token = getIntent().getExtras().getString("token");
        setContentView(R.layout.activity_coupon_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        findViewById( R.id.coupon_layout ).setVisibility( View.VISIBLE );
        findViewById( R.id.coupon_button ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent( ActivityGetCoupon.this,ActivityWebView.class);
                intent.putExtra("type",15);
                intent.putExtra("token",token);
                startActivity(intent);
                // The layout is hidden just before finish, so it does not stay visible while this
                // screen closes.
                findViewById( R.id.coupon_layout ).setVisibility( View.GONE );
                finish();
            }
        });
    }

}
