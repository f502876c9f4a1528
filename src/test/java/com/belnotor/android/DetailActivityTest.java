/*
 * Checks the product detail screen loaded by id or by key from the server, and what happens when a
 * load fails. open builds the screen from the given extras and waits until the scroll view shows,
 * which marks a loaded product. assertPrices reads the struck-through original price and the
 * discount price. Checking a variant box changes those prices, while a product the server lacks
 * leaves the retry view up with a toast.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Product detail by id and by key. */
public class DetailActivityTest extends AppTestBase {

    @Test
    public void detailByIdShowsTheProductAndItsVariants() throws Exception {
        // id is passed as a long extra; 101 is the leather tote in the server data.
        DetailActivity detail = open(new Intent().putExtra("id", 101L));
        View screen = detail.getWindow().getDecorView();
        assertEquals("Leather Tote Bag", text(screen, R.id.tv_name));
        assertPrices(screen, "SGD 189.00", "129.00");
        // Description lines take the form "name : value" and are joined by newlines.
        assertEquals("Material : Full-grain leather\nSize : 38 x 30 x 14 cm", text(screen, R.id.tv_product_desc));
        assertTrue(screen.findViewById(R.id.tv_shipping_policy).isShown());

        // One dot per image; the highlighted dot follows the page.
        ViewGroup dots = (ViewGroup) detail.findViewById(R.id.ll_indicator);
        // Two product images give two dots and two pager pages.
        assertEquals(2, dots.getChildCount());
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
        // After moving to page 1, dot 0 has the white drawable and dot 1 the orange one.
        assertEquals(R.drawable.tab_top_point_white, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.tab_top_point_orange, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        // Black, Brown (none left) and Tan: nothing pre-checked, one choice at a time.
        ViewGroup boxes = (ViewGroup) detail.findViewById(R.id.fl_layout);
        // The boxes follow the variant order Black, Brown, Tan.
        CheckBox black = (CheckBox) boxes.getChildAt(0), brown = (CheckBox) boxes.getChildAt(1), tan = (CheckBox) boxes.getChildAt(2);
        assertEquals("Tan", tan.getText().toString());
        // Brown is disabled with none left; with more than one variant, no box starts checked.
        assertTrue(black.isEnabled() && !brown.isEnabled() && !black.isChecked() && !tan.isChecked());
        // Tan's prices are higher, at 199.00 and 139.00.
        tan.performClick();
        assertPrices(screen, "SGD 199.00", "139.00");
        // Checking Black unchecks Tan and brings back the first prices, so only one box is checked
        // at a time.
        black.performClick();
        assertTrue(black.isChecked() && !tan.isChecked());
        assertPrices(screen, "SGD 189.00", "129.00");

        detail.findViewById(R.id.rl_product_show).performClick();
        Intent show = shadowOf(detail).getNextStartedActivity();
        ProductShowActivity page = Robolectric.buildActivity(ProductShowActivity.class, show).setup().get();
        assertEquals("Product Details", text(page.getWindow().getDecorView(), R.id.tv_center));
        // The details come as HTML through loadDataWithBaseURL rather than as a loaded URL.
        String html = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Product details for the leather tote bag."));

        detail.findViewById(R.id.iv_share).performClick();
        // The share result appears as a toast.
        waitForToast("Share completed");
        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailByKeyPreChecksALoneVariantAndHidesAnEmptyShippingPolicy() throws Exception {
        // key is passed as a string extra instead of an id.
        DetailActivity detail = open(new Intent().putExtra("key", "silk-scarf"));
        View screen = detail.getWindow().getDecorView();
        assertEquals("Silk Scarf", text(screen, R.id.tv_name));
        CheckBox only = (CheckBox) ((ViewGroup) detail.findViewById(R.id.fl_layout)).getChildAt(0);
        // A product with a single variant has it checked from the start.
        assertTrue(only.isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_shipping_policy).getVisibility());
    }

    @Test
    public void aFailedLoadShowsRetryAndRetryLoadsAgain() throws Exception {
        // The server data has no product 999, so the load fails.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app(), DetailActivity.class).putExtra("id", 999L)).setup().get();
        View retry = detail.findViewById(R.id.empty_retry);
        waitFor(() -> retry.isShown());
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());
        // Nothing to share yet.
        detail.findViewById(R.id.iv_share).performClick();
        // Counted after the share tap, so the wait below sees only the toast from the retry.
        int toasts = ShadowToast.shownToastCount();
        retry.performClick();
        // Right after the tap, the progress view takes the place of retry while the request runs.
        assertTrue(detail.findViewById(R.id.empty_progress).isShown());
        // The retry fails again, which brings back the retry view and one more toast.
        waitFor(() -> retry.isShown() && ShadowToast.shownToastCount() == toasts + 1);
    }

    private static DetailActivity open(Intent extras) throws Exception {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app(), DetailActivity.class).putExtras(extras)).setup().get();
        // The scroll view shows only once a product has loaded.
        waitFor(() -> detail.findViewById(R.id.scroll).isShown());
        return detail;
    }

    private static void assertPrices(View screen, String original, String discount) {
        TextView struck = (TextView) screen.findViewById(R.id.tv_original_price);
        assertEquals(original, struck.getText().toString());
        // Exactly one StrikethroughSpan must cover the original price text.
        assertEquals(1, ((Spanned) struck.getText()).getSpans(0, original.length(), StrikethroughSpan.class).length);
        assertEquals(discount, text(screen, R.id.tv_discount_price));
    }
}
