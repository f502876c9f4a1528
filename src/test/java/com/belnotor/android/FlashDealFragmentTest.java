/*
 * Drives the flash-deal feed on tab 0 of MainActivity through Robolectric. Each test starts the
 * activity and waits until the feed fragment's list has rows. It then taps rows, slider pages and
 * the list footer, and reads back what the screen shows or which activity was started. The helpers
 * find the fragment view again on every call through the pager's fragment tag, so they keep
 * working after a tab switch or a new start. Toggling backendDown and backendUp between steps
 * covers cached pages, failed loads and retries. opened() takes each started intent off
 * Robolectric's queue, so each assertion sees only what the latest tap started.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

/** The flash deals feed, tab 0 of the main screen. */
public class FlashDealFragmentTest extends AppTestBase {

    /**
     * Set by startFeed or built directly in a test; every view helper below reads through it, so a
     * new start replaces the screen they look at.
     */
    private MainActivity activity;

    @Before
    public void grantStorage() {
        // Granted, so no permission request sits among the started activities.
        grantStoragePermission();
    }

    private View feed() {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so this finds tab 0's fragment; it is null until the pager has added it.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        return f == null ? null : f.getView();
    }

    private ListView list() {
        return (ListView) feed().findViewById(R.id.list);
    }

    private View row(int i) {
        return rowView(list(), i);
    }

    private String loadMore() {
        View content = list().findViewById(R.id.xlistview_footer_content);
        // Returns the footer's hint while its content is visible and "off" otherwise, so one
        // string tells "offers more" apart from "paging ended".
        return content.getVisibility() == View.VISIBLE ? text(list(), R.id.xlistview_footer_hint) : "off";
    }

    private void startFeed() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // feed() is checked first because the fragment may not exist yet, and list() would fail on
        // its missing view.
        waitFor(() -> feed() != null && rows(list()) > 0);
    }

    /** The screen the last tap opened: class (or action), its extras and its data. */
    private static String opened() {
        // getNextStartedActivity removes the intent from the queue, so a second call sees only
        // what was started after the first; null means nothing new.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null) {
            return null;
        }
        // The regex drops everything up to the last dot, e.g. com.belnotor.android.DetailActivity
        // gives DetailActivity; an intent with no component shows its action instead.
        StringBuilder sb = new StringBuilder(i.getComponent() != null
                ? i.getComponent().getClassName().replaceAll(".*\\.", "") : i.getAction());
        if (i.getExtras() != null) {
            // Extras go in sorted key order so the string is stable, e.g. key then title gives
            // "DealListActivity key=deal title=Deals".
            for (String k : new TreeSet<>(i.getExtras().keySet())) {
                sb.append(' ').append(k).append('=').append(i.getExtras().get(k));
            }
        }
        // The data URI, if any, comes last after a space, so a view intent reads as "<action>
        // <url>".
        return i.getData() == null ? sb.toString() : sb.append(' ').append(i.getDataString()).toString();
    }

    private void tapSlide(int index) {
        ViewPager slider = (ViewPager) feed().findViewById(R.id.pager);
        // Jumps without animation, then idles the main looper so the pager lays out and scrolls to
        // the page before its children are inspected.
        slider.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < slider.getChildCount(); c++) {
            // ViewPager children are not kept in page order, so the visible page is found by
            // position: the child whose left edge equals the pager's scroll, e.g. 2 × width for
            // index 2.
            if (slider.getChildAt(c).getLeft() == slider.getScrollX()) {
                slider.getChildAt(c).performClick();
                return;
            }
        }
        fail("slide " + index + " is not on screen");
    }

    private String highlightedDots() {
        ViewGroup dots = (ViewGroup) feed().findViewById(R.id.ll_indicator);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Robolectric's drawable shadow reports which resource each dot's background came
            // from; the orange point marks the current slide, so "o.........." means slide 0 of
            // 11.
            int res = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
            sb.append(res == R.drawable.tab_top_point_orange ? 'o' : '.');
        }
        return sb.toString();
    }

    private void pullDown() {
        ListView l = list();
        long t = SystemClock.uptimeMillis();
        // Down at y 100, a short move to 130, a long move to 400 and the release there: a
        // 300-pixel downward pull at a fixed x of 50.
        float[] ys = {100, 130, 400};
        // Events are 10 ms apart and all share the DOWN time t as their gesture start.
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, ys[2], 0));
    }

    @Test
    public void feedShowsSectionsPagesRefreshesAndIsCached() throws Exception {
        startFeed();
        // Hot deals (4), must-buy (3) and the first full page of brand deals (10), each under a header.
        assertEquals(20, rows(list()));
        // Row 0 is the hot header, rows 1–4 the hot deals, row 5 the must-buy header, rows 6–8
        // must-buy, row 9 the brand header and rows 10–19 brand deals; the taps below rely on
        // these positions.
        assertEquals("Hot Deals", ((TextView) row(0)).getText().toString());
        View hot = row(1);
        assertEquals("Leather Tote Deal 1", text(hot, R.id.tv_single_name));
        assertEquals("129.00", text(hot, R.id.tv_single_price));
        assertEquals("189.00", text(hot, R.id.tv_single_original_price));
        // The original price must be drawn struck through, checked as a bit of the paint flags.
        assertTrue((((TextView) hot.findViewById(R.id.tv_single_original_price)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Stock and countdown change with time, so only their shape is checked.
        assertTrue(text(hot, R.id.tv_single_left).matches("\\d+ left"));
        assertTrue(text(hot, R.id.tv_single_count_down).matches("Ends in \\d+d \\d+h \\d+m"));
        // A hot deal opens its detail by numeric id.
        hot.performClick();
        assertEquals("DetailActivity id=101", opened());
        // The three must-buy rows 6–8 open differently: a detail by key, or a deal list with key
        // and title.
        row(6).performClick();
        assertEquals("DetailActivity key=wrist-watch", opened());
        row(7).performClick();
        assertEquals("DealListActivity key=deal title=Deals", opened());
        row(8).performClick();
        assertEquals("DealListActivity key=bags title=Bags", opened());
        assertEquals("Wrist Watch Deal 1", text(row(10), R.id.tv_single_name));

        // One dot per slide; the highlight follows the slider.
        assertEquals("o..........", highlightedDots());
        ((ViewPager) feed().findViewById(R.id.pager)).setCurrentItem(4, false);
        // Selecting slide 4 without animation moves the orange dot to the fifth position.
        assertEquals("....o......", highlightedDots());

        // A full page of 10 brand deals offers more, also once the feed comes back from a far tab;
        // the short second page (2) ends paging.
        assertEquals("Load more", loadMore());
        // Found from the activity root, this is the main tab pager, not the feed's slider that
        // shares the id inside the fragment view.
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.pager);
        tabs.setCurrentItem(3, false);
        // Idling after each switch lets the pager add or drop page fragments before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Load more", loadMore());
        // The footer tap asks for page 2; its two rows become rows 20 and 21, for 22 in all.
        list().findViewById(R.id.xlistview_footer).performClick();
        waitFor(() -> rows(list()) == 22);
        assertEquals("Face Cream Deal 3", text(row(21), R.id.tv_single_name));
        // Two is short of a full page of 10, so the footer goes off.
        assertEquals("off", loadMore());

        // Next start: the cached first page (not the appended list) shows at once, and stays when
        // the network fails.
        backendDown();
        startFeed();
        // 20 rows, not 22: only page 1 was kept, and row 10 is still the first brand deal.
        assertEquals(20, rows(list()));
        assertEquals("Wrist Watch Deal 1", text(row(10), R.id.tv_single_name));
        waitForToast("No internet connection");
        // Runs whatever the failure posted before the list's visibility and footer are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list().isShown());
        assertEquals("off", loadMore());

        // Pull to refresh reloads the first page, which offers more again.
        backendUp();
        pullDown();
        // The wait ends when "Load more" is back, the sign that a fresh page 1 replaced the list,
        // which again has 20 rows.
        waitFor(() -> "Load more".equals(loadMore()));
        assertEquals(20, rows(list()));
    }

    @Test
    public void slideTapsActByType() throws Exception {
        startFeed();
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.pager);
        // One entry per slide 0–5, compared with opened() after each tap; slide 5 starts a plain
        // view intent on the backend's URL.
        String[] expected = {
                "DetailActivity key=leather-tote",
                "DealListActivity key=scarf title=Scarf picks",
                "DealListActivity key=cosmetics title=Cosmetics",
                "LoginRegisterActivity",
                "BlogWebActivity title=Style notes url=https://deals.example/appapi/Index/getBlogContent?id=1",
                Intent.ACTION_VIEW + " " + server.getBaseUrl() + "getBlogContent?id=2"};
        for (int i = 0; i < expected.length; i++) {
            tapSlide(i);
            assertEquals(expected[i], opened());
        }
        // luxuries, crazy_sale, coming_soon, cosmetics, review switch tabs.
        int[] tab = {1, 2, 3, 2, 3};
        // Slides 6–10 change the main tab instead of starting a screen; the pager returns to tab 0
        // after each so the next slide is on the feed again.
        for (int i = 0; i < tab.length; i++) {
            tapSlide(6 + i);
            assertEquals(tab[i], tabs.getCurrentItem());
            tabs.setCurrentItem(0, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // opened() drains the queue, so null shows that none of the tab slides started an
        // activity.
        assertNull(opened());

        // Signed in, the "create" slide has nothing to offer.
        signIn();
        // Slide 3 opened LoginRegisterActivity while signed out.
        tapSlide(3);
        assertNull(opened());
    }

    @Test
    public void aPageThatArrivesAfterAPullIsDropped() throws Exception {
        startFeed();
        // Page 2 is answered but not yet on screen when a pull, which fails, starts again at page 1.
        list().findViewById(R.id.xlistview_footer).performClick();
        // With Robolectric's paused main looper, posted work waits until the test idles the
        // looper; this polls for up to 15 s of real time until page 2's work is queued, leaving it
        // unrun.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // The pull starts after page 2's work is queued but before it runs, and with the backend
        // down the pull fails.
        backendDown();
        pullDown();
        // Waiting runs the queued page and the failed pull; the feed must end on the retry view.
        waitFor(() -> feed().findViewById(R.id.empty_retry).isShown());
        // The first page stays cached for the next start.
        startFeed();
        // 20 rows: the failed pull left page 1 stored, and page 2 was not added to it.
        assertEquals(20, rows(list()));
    }

    @Test
    public void failedLoadsCanBeTriedAgain() throws Exception {
        // Nothing cached and no network: the loading view gives way to retry.
        backendDown();
        // Built directly rather than with startFeed, which would wait for rows that never come.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The null check covers the moment before the pager has added the fragment.
        waitFor(() -> feed() != null && feed().findViewById(R.id.empty_retry).isShown());
        assertTrue(!feed().findViewById(R.id.empty_progress).isShown());

        backendUp();
        feed().findViewById(R.id.empty_retry).performClick();
        // Waits both for page 1's 20 rows and for the list to replace the empty view.
        waitFor(() -> rows(list()) == 20 && list().isShown());

        // A later page that fails can be asked for again.
        backendDown();
        list().findViewById(R.id.xlistview_footer).performClick();
        // After the failed page the footer reads "Load more" again, so the same page can be asked
        // for.
        waitFor(() -> "Load more".equals(loadMore()));
        backendUp();
        list().findViewById(R.id.xlistview_footer).performClick();
        // The retried page 2 adds its two rows: 20 + 2 = 22.
        waitFor(() -> rows(list()) == 22);
    }
}
