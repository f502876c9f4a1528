/*
 * Checks the main screen's browsing tabs, the deal list and several screens started on their own,
 * all fed by the ShopApiServer from the base class and the counts and names in its shop data. A
 * tab is opened by clicking the main screen's sliding tab strip and waiting until the matching
 * fragment has a view. Lists are read through their adapters with rowViews, which leaves out
 * headers and the footer, so rows need not be on screen. Whether more pages can load is read from
 * the footer content's visibility. Each started screen is built from the intent captured by its
 * shadow.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnotor.android.entity.FlashDealResponseEntity;
import com.belnotor.android.fragment.ComingSoonFragment;
import com.belnotor.android.fragment.CosmeticsFragment;
import com.belnotor.android.fragment.LightLuxuriesFragment;
import com.belnotor.android.fragment.StarReviewFragment;
import com.belnotor.android.fragment.TabFragment;
import com.belnotor.android.util.BrandListAdapter;
import com.belnotor.android.view.BrandDealWidget;
import com.belnotor.android.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Light luxuries, crazy sales, star review (tabs of the main screen), deal list, unopened screens. */
public class BrowseTest extends AppTestBase {

    @Test
    public void lightLuxuriesShowsMustBuyPairsAndPagesHotDeals() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Strip index 1 is light luxuries; openTab returns only once the fragment has a view.
        XListView list = list(openTab(main, 1, LightLuxuriesFragment.class));
        // Rows appear only after the server's answers have been handled on the main looper.
        waitFor(() -> rowViews(list).size() > 0);
        // Title, two full pairs of the four must-buy items, title, a first page of 20 hot deals.
        List<View> rows = rowViews(list);
        // The indexes follow that layout: 0 is a title, 1 and 2 are pairs, 3 is a title and 4 is
        // the first hot deal.
        assertEquals(24, rows.size());
        // Both pairs are full, so each second tile is visible.
        for (View pair : rows.subList(1, 3)) {
            assertEquals(View.VISIBLE, pair.findViewById(R.id.must_buy_2).getVisibility());
        }
        assertEquals("Leather Tote Deal 1", text(rows.get(4), R.id.tv_single_name));
        // A full first page of 20 leaves load-more on.
        assertTrue(loadMoreOn(list));

        // Clicking the footer asks for the next page; two more hot deals arrive, making 26 rows.
        footer(list).performClick();
        waitFor(() -> rowViews(list).size() == 26);
        assertEquals("Face Cream Deal 4", text(rowViews(list).get(25), R.id.tv_single_name));
        // The short second page turns load-more off.
        assertFalse(loadMoreOn(list));

        // A product tile opens the detail by key, a category tile the deal list with its name.
        rows.get(1).findViewById(R.id.must_buy_1).performClick();
        assertEquals("leather-tote", shadowOf(main).getNextStartedActivity().getStringExtra("key"));
        // The first tile of the second pair is a category, so it starts DealListActivity with the
        // category's key and display name.
        rows.get(2).findViewById(R.id.must_buy_1).performClick();
        Intent deals = shadowOf(main).getNextStartedActivity();
        assertEquals(DealListActivity.class.getName(), deals.getComponent().getClassName());
        assertEquals("watches", deals.getStringExtra("key"));
        assertEquals("Watches", deals.getStringExtra("title"));
    }

    @Test
    public void crazySalesLeavesTheSecondSlotOfAnOddLastPairHidden() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Strip index 2 holds CosmeticsFragment.
        XListView list = list(openTab(main, 2, CosmeticsFragment.class));
        waitFor(() -> rowViews(list).size() > 0);
        // Three must-buy items: one full pair and one lone tile; six hot deals, a short page.
        List<View> rows = rowViews(list);
        // Indexes: 0 is a title, 1 and 2 are the pair rows, 3 is a title and 4 to 9 are the hot
        // deals.
        assertEquals(1 + 2 + 1 + 6, rows.size());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.must_buy_2).getVisibility());
        // The lone third item leaves the second slot INVISIBLE rather than GONE, so the slot still
        // takes its space.
        assertEquals(View.INVISIBLE, rows.get(2).findViewById(R.id.must_buy_2).getVisibility());
        assertEquals("Rose Lipstick Deal 1", text(rows.get(4), R.id.tv_single_name));
        // Six is fewer than the 20 of a full page, so load-more stays off.
        assertFalse(loadMoreOn(list));

        // The lone tile is a category and opens the deal list.
        rows.get(2).findViewById(R.id.must_buy_1).performClick();
        Intent deals = shadowOf(main).getNextStartedActivity();
        assertEquals("lipstick", deals.getStringExtra("key"));
        assertEquals("Lipstick picks", deals.getStringExtra("title"));
    }

    @Test
    public void starReviewTabsShowBeautyWallAndProductReviews() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Strip index 3 is star review, whose child fragments are found by the tags beauty and
        // product.
        StarReviewFragment star = (StarReviewFragment) openTab(main, 3, StarReviewFragment.class);
        View tabs = star.getView();
        Fragment wall = star.getChildFragmentManager().findFragmentByTag("beauty");
        Fragment reviews = star.getChildFragmentManager().findFragmentByTag("product");
        XListView wallList = (XListView) wall.getView().findViewById(R.id.list);
        XListView reviewList = (XListView) reviews.getView().findViewById(R.id.list);
        // The beauty wall shows first; tab_1 and tab_2 mark which tab is active.
        assertTrue(wall.isVisible() && !reviews.isVisible());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_1).getVisibility());
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.tab_2).getVisibility());

        // Beauty wall: the header image from the first page, its three entries, a short page.
        ImageView header = (ImageView) wallList.getAdapter().getView(1, null, wallList);
        // The header view is taken once at adapter position 1 and waited on until its image is a
        // BitmapDrawable and the three entries are in.
        waitFor(() -> rowViews(wallList).size() == 3 && header.getDrawable() instanceof BitmapDrawable);
        // Index 1 is the second entry, the care guide that the blog page below shows.
        assertEquals("Care guide", text(rowViews(wallList).get(1), R.id.title));
        assertFalse(loadMoreOn(wallList));
        rowViews(wallList).get(1).performClick();
        // The blog screen loads page id 2 from the server.
        assertBlogPage(shadowOf(main).getNextStartedActivity(), "getBlogContent?id=2", "Care guide");

        // Switching tabs shows the reviews, hides the wall and swaps the marks.
        tabs.findViewById(R.id.tab_product_review).performClick();
        waitFor(() -> reviews.isVisible() && !wall.isVisible() && rowViews(reviewList).size() == 3);
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.tab_1).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_2).getVisibility());
        assertEquals("Leo", text(rowViews(reviewList).get(1), R.id.name));
        rowViews(reviewList).get(1).performClick();
        // A review row opens the reviewed product by its long id, 101.
        assertEquals(101L, shadowOf(main).getNextStartedActivity().getLongExtra("id", 0));

        // Switching back brings the wall and its mark back.
        tabs.findViewById(R.id.tab_beauty_wall).performClick();
        waitFor(() -> wall.isVisible() && !reviews.isVisible());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_1).getVisibility());
    }

    @Test
    public void dealListShowsTheKeysDealsTwoPerRow() throws Exception {
        // DealListActivity takes its category key and screen title from the extras.
        Intent intent = new Intent(app(), DealListActivity.class).putExtra("key", "watches").putExtra("title", "Watches");
        DealListActivity activity = Robolectric.buildActivity(DealListActivity.class, intent).setup().get();
        assertEquals("Watches", text(activity.getWindow().getDecorView(), R.id.tv_center));
        XListView list = (XListView) activity.findViewById(R.id.list);
        // The watch and its four deals: two full rows and one lone tile.
        waitFor(() -> rowViews(list).size() == 3);
        // In row 0 the watch fills the first slot and its first deal the second; five items give
        // rows of 2, 2 and 1.
        View first = rowViews(list).get(0);
        assertEquals("Steel Wrist Watch", text(first.findViewById(R.id.dw_1), R.id.tv_deal_name));
        assertEquals("Wrist Watch Deal 1", text(first.findViewById(R.id.dw_2), R.id.tv_deal_name));
        // The last row holds one tile, so its second slot is invisible.
        assertEquals(View.INVISIBLE, rowViews(list).get(2).findViewById(R.id.dw_2).getVisibility());
        first.findViewById(R.id.dw_2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The second tile is Wrist Watch Deal 1, whose id 105 is passed to DetailActivity.
        assertEquals(105L, detail.getLongExtra("id", 0));
    }

    @Test
    public void recreatedScreensKeepOneListAndTheirTabs() throws Exception {
        // Deal list: the restored list is the only one in the container.
        Intent intent = new Intent(app(), DealListActivity.class).putExtra("key", "watches").putExtra("title", "Watches");
        // setup runs the lifecycle up to resume; recreate then tears the activity down and
        // rebuilds it from saved state.
        ActivityController<DealListActivity> deals = Robolectric.buildActivity(DealListActivity.class, intent).setup();
        deals.recreate();
        // Counts ll_container's children after the rebuild; two would mean a list was added on top
        // of the restored one.
        assertEquals(1, ((ViewGroup) deals.get().findViewById(R.id.ll_container)).getChildCount());

        // Star review: the restored children still switch.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The tab is opened before recreate, so StarReviewFragment and its children go into the
        // saved state.
        openTab(main.get(), 3, StarReviewFragment.class);
        main.recreate();
        // main.get() now gives the rebuilt activity, so the fragment and its children are looked
        // up again.
        StarReviewFragment star = (StarReviewFragment) openTab(main.get(), 3, StarReviewFragment.class);
        Fragment wall = star.getChildFragmentManager().findFragmentByTag("beauty");
        Fragment reviews = star.getChildFragmentManager().findFragmentByTag("product");
        star.getView().findViewById(R.id.tab_product_review).performClick();
        // The restored children must still answer the tab click.
        waitFor(() -> reviews.isVisible() && !wall.isVisible());
    }

    @Test
    public void unopenedScreensWorkWhenStarted() throws Exception {
        // Coming soon: its images; a row opens its blog page.
        FragmentActivity host = host(ComingSoonFragment.newInstance());
        // host puts the fragment into a plain FragmentActivity, so it runs outside MainActivity.
        XListView soon = (XListView) host.findViewById(R.id.list);
        // Coming soon gives two rows of images.
        waitFor(() -> rowViews(soon).size() == 2);
        // The second row opens blog page id 4.
        rowViews(soon).get(1).performClick();
        assertBlogPage(shadowOf(host).getNextStartedActivity(), "getBlogContent?id=4", "New lipstick shades");

        // A category's deals, two per row; ten of them are a short page.
        XListView tab = (XListView) host(TabFragment.newInstance("cosmetics")).findViewById(R.id.list);
        // Ten deals at two per row give five rows.
        waitFor(() -> rowViews(tab).size() == 5);
        // Slot dw_2 of the first row holds the second deal.
        assertEquals("Hydrating Face Cream", text(rowViews(tab).get(0).findViewById(R.id.dw_2), R.id.tv_deal_name));
        // Ten deals are fewer than a full page, so load-more is off.
        assertFalse(loadMoreOn(tab));

        // Brand deals: rows of brand tiles; a tile opens that brand's list, titled with its name.
        BrandDealActivity brands = Robolectric.buildActivity(BrandDealActivity.class).setup().get();
        // A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter, so the
        // brand adapter is reached through getWrappedAdapter.
        ListAdapter adapter = ((XListView) brands.findViewById(R.id.list)).getAdapter();
        assertTrue(((HeaderViewListAdapter) adapter).getWrappedAdapter() instanceof BrandListAdapter);
        // A BrandDeal built by hand, so the tile's binding and click can be checked without a
        // load.
        FlashDealResponseEntity.BrandDeal deal = new FlashDealResponseEntity.BrandDeal();
        deal.brand_id = 7;
        deal.brand_name = "Acme";
        BrandDealWidget tile = new BrandDealWidget(brands);
        tile.setData(deal);
        assertEquals("Acme", text(tile, R.id.tv_brand_deal_name));
        // The tile was made with the brand screen as its context, so the intent it starts is read
        // from that screen's shadow.
        tile.performClick();
        Intent brandList = shadowOf(brands).getNextStartedActivity();
        BrandDealListActivity list = Robolectric.buildActivity(BrandDealListActivity.class, brandList).setup().get();
        // The brand list's title is the brand name carried in the intent.
        assertEquals("Acme", text(list.getWindow().getDecorView(), R.id.tv_center));
    }

    /** The blog screen the intent starts: its title and the stand-in's page in its WebView. */
    private static void assertBlogPage(Intent intent, String page, String title) {
        // The expected URL is the server's base URL followed by the page path, as last loaded into
        // the WebView.
        BlogWebActivity blog = Robolectric.buildActivity(BlogWebActivity.class, intent).setup().get();
        assertEquals(title, text(blog.getWindow().getDecorView(), R.id.tv_center));
        assertEquals(server.getBaseUrl() + page, shadowOf((WebView) blog.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static FragmentActivity host(Fragment fragment) {
        // A plain activity that only hosts the fragment under android.R.id.content.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the add at once, so the fragment's view exists when host returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    private static Fragment openTab(MainActivity main, int index, Class<? extends Fragment> type) throws Exception {
        // The sliding tab widget's first child holds one view per tab, so clicking child n selects
        // tab n.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.slidingTab)).getChildAt(0);
        strip.getChildAt(index).performClick();
        final Fragment[] found = new Fragment[1];
        // Keeps a matching fragment only once it has a view, because callers look up views in it
        // straight away.
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static XListView list(Fragment f) {
        return (XListView) f.getView().findViewById(R.id.list);
    }

    /** The rows the list's adapter gives, headers and footer left out. */
    private static List<View> rowViews(ListView list) {
        List<View> out = new ArrayList<>();
        // i counts from the first row; rowView adds the header count to reach the adapter
        // position.
        for (int i = 0; i < rows(list); i++) {
            out.add(rowView(list, i));
        }
        return out;
    }

    private static boolean loadMoreOn(ListView list) {
        // The footer is the adapter's last view; its content is VISIBLE while more pages can load.
        return footer(list).findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
    }
}
