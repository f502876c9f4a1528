/*
 * Checks the customer support screen opened from the main screen. Each of its four info rows opens
 * BlogWebActivity on a bundled asset page with its own title. The rate row starts a view intent
 * for the app's store page, and the back icon finishes the screen.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Customer support. */
public class CustomerSupportTest extends AppTestBase {

    @Test
    public void pagesOpenFromAssetsAndRateOpensTheStore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_customer_support).performClick();
        Activity cs = Robolectric.buildActivity(CustomerSupportActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Collects "title url|" for each page, so all four are checked in one assertion.
        StringBuilder shown = new StringBuilder();
        for (int row : new int[] {R.id.ll_faq, R.id.ll_return_refund, R.id.ll_contact_us, R.id.ll_terms}) {
            cs.findViewById(row).performClick();
            Activity page = Robolectric.buildActivity(BlogWebActivity.class, shadowOf(cs).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
            shown.append(text(page.getWindow().getDecorView(), R.id.tv_center)).append(' ').append(url).append('|');
            // AssetManager.open throws if the file is missing, so this checks that each loaded
            // page really ships in the assets.
            app().getAssets().open(url.replace("file:///android_asset/", "")).close();
        }
        assertEquals("FAQ file:///android_asset/faq.html|Return & Refund file:///android_asset/return.html|"
                + "Contact Us file:///android_asset/contact.html|Terms & Conditions file:///android_asset/term.html|",
                shown.toString());

        cs.findViewById(R.id.ll_rate).performClick();
        Intent store = shadowOf(cs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The link itself is the failure message, so a mismatch shows the whole URL.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=com.belnotor.android"));
        cs.findViewById(R.id.iv_left).performClick();
        // The left icon finishes the screen.
        assertTrue(cs.isFinishing());
    }
}
