/*
 * Checks that the launcher intent resolves to MainActivity under BaseApplication, then drives its
 * title bar, side drawer, four-title tab strip and page pager with Robolectric. Drawer and pager
 * motion only advance when computeScroll is called, so the waits call it on each poll.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherStartsWithTabsAndDrawer() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app() instanceof BaseApplication);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The sliding tab's first child is the strip holding one TextView per tab title, read in
        // order below.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slidingTab)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals("[Flash Deal, Light Luxuries, Crazy Sales, Coming Soon]", titles.toString());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // The left title-bar icon opens the drawer.
        activity.findViewById(R.id.title_bar).findViewById(R.id.iv_left).performClick();
        // Nothing draws frames here, so the test ticks the drawer's slide as a frame would.
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        assertTrue(activity.findViewById(R.id.fg_drawer).isShown());

        // The same icon closes it again.
        activity.findViewById(R.id.title_bar).findViewById(R.id.iv_left).performClick();
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(Gravity.LEFT);
        });

        // A tapped title shows its page; a swipe moves the strip's selection along.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Tapping a title selects that page at once; the scroll toward it only advances as
        // computeScroll is ticked, until scrollX reaches 2 × width.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
        waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() == 2 * pager.getWidth();
        });
        pager.beginFakeDrag();
        // A leftward drag of 0.7 × width, past half a page, moves from page 2 to page 3, and the
        // strip's selection follows.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(strip.getChildAt(3).isSelected());
        assertFalse(strip.getChildAt(2).isSelected());

        // The search icon opens search; the storage permission was asked for.
        activity.findViewById(R.id.title_bar).findViewById(R.id.iv_right).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first permission in the last request must be storage, asked for without any tap in
        // this test.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
