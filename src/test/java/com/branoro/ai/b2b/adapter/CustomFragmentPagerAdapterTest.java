/*
 * Checks that a CustomFragmentPagerAdapter subclass replaces the fragment shown at a position once
 * getItem starts returning a different one. A bare host activity holds a ViewPager. The test
 * adapter reads its pages from a list and answers POSITION_NONE for every item, so each
 * notifyDataSetChanged makes the pager drop and re-create its pages.
 */
package com.branoro.ai.b2b.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The card pager's rule: after notifyDataSetChanged a page shows the fragment getItem now gives,
 * not the one shown before at that position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomFragmentPagerAdapterTest {

    /**
     * Minimal activity whose only view is the pager under test.
     */
    public static class Host extends FragmentActivity {
        ViewPager pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in place when the window is created.
            setTheme(android.R.style.Theme_Material_Light);
            super.onCreate(savedInstanceState);
            pager = new ViewPager(this);
            // A fragment pager adapter adds its fragments to the container by the container's id,
            // so the pager needs one.
            pager.setId(0x7f0affff);
            setContentView(pager);
        }
    }

    @Test
    public void aSwappedFragmentReplacesTheShownOne() {
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        final List<Fragment> pages = new ArrayList<Fragment>();
        pages.add(new Fragment());
        CustomFragmentPagerAdapter adapter = new CustomFragmentPagerAdapter(host.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        host.pager.setAdapter(adapter);
        // The fragment transactions the adapter commits run on the main looper, so it is drained
        // before checking that the first page was added.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment placeholder = pages.get(0);
        assertTrue(placeholder.isAdded());

        Fragment card = new Fragment();
        pages.set(0, card);
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(card.isAdded());
        // The old fragment passes if it was removed or only detached; it fails only if it is still
        // added and attached.
        assertFalse(placeholder.isAdded() && !placeholder.isDetached());
    }
}
