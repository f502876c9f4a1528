/*
 * Tests the search screen. A keyboard search action replaces the history list with a paged result
 * list whose rows hold two deal tiles. The clear icon empties the field and brings the history
 * back, and each key is stored once, newest first. The search helper types a key, fires the action
 * and waits until the history is gone and the progress view hidden. row, results and history read
 * the shown lists back as strings.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search: keyboard action, results two per row and paged, history in the local database. */
public class SearchActivityTest extends AppTestBase {

    /**
     * The history starts empty, so its empty view shows before the first search.
     */
    @Test
    public void searchShowsPagedResultsAndTheClearButtonBringsHistoryBack() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> search.findViewById(R.id.tv_history_empty).isShown());
        search(search, "deal");
        // 26 deals: a full first page of 20 in ten rows of two, then the last six.
        ListView results = results(search);
        // Each row pairs the two listings with the same deal number, so row 0 holds both "Deal 1"
        // names.
        assertEquals("Leather Tote Deal 1 | Silk Scarf Deal 1", row(results, 0));
        assertEquals(10, rows(results));
        View more = footer(results).findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, more.getVisibility());
        footer(results).performClick();
        // The six remaining deals fill three more rows, 10 + 3 = 13, and the footer content hides
        // because no page is left.
        waitFor(() -> rows(results) == 13);
        assertEquals("Leather Tote Deal 5 | Silk Scarf Deal 5", row(results, 12));
        assertEquals(View.GONE, more.getVisibility());

        View clear = search.findViewById(R.id.iv_search_clean);
        clear.performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        assertFalse(clear.isShown());
        waitFor(() -> history(search).equals(Arrays.asList("deal")));
        ListView lv = (ListView) search.findViewById(R.id.lv_history);
        // Clicking a history entry fills the field with its key and searches again, bringing back
        // the first page of 10 rows.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals("deal", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        waitFor(() -> search.findViewById(R.id.lv_history) == null && rows(results(search)) == 10);
    }

    @Test
    public void blankKeysAreIgnoredKeysAreStoredOnceNewestFirstAndTwoWordKeysReachTheServerWhole() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = (EditText) search.findViewById(R.id.et_search);
        // A key of only spaces must neither search nor enter the history: the empty history view
        // stays and no result list exists.
        field.setText("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(R.id.tv_history_empty).isShown());
        assertEquals(null, results(search));

        search(search, "deal 5");
        // Only the two "... Deal 5" listings match the whole key; "deal" alone matches 26.
        assertEquals("Leather Tote Deal 5 | Silk Scarf Deal 5", row(results(search), 0));
        assertEquals(1, rows(results(search)));
        // Searching "deal 5" again after "deal" must not add a second entry but move it back to
        // the front.
        search(search, "deal");
        search(search, "deal 5");
        search.findViewById(R.id.iv_search_clean).performClick();
        waitFor(() -> history(search).equals(Arrays.asList("deal 5", "deal")));
    }

    private static void search(Activity search, String key) throws Exception {
        EditText field = (EditText) search.findViewById(R.id.et_search);
        field.setText(key);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The history list must be gone, the result list present and the progress view hidden, so
        // the results have arrived and the screen has not merely switched.
        waitFor(() -> search.findViewById(R.id.lv_history) == null && results(search) != null
                && !search.findViewById(R.id.empty_progress).isShown());
    }

    private static ListView results(Activity search) {
        return (ListView) search.findViewById(R.id.list);
    }

    /** The two tiles' names of a result row. */
    private static String row(ListView list, int index) {
        View row = rowView(list, index);
        // The second tile is read only when visible, so a row holding a single item yields one
        // name.
        String second = row.findViewById(R.id.dw_2).getVisibility() == View.VISIBLE
                ? " | " + text(row.findViewById(R.id.dw_2), R.id.tv_deal_name) : "";
        return text(row.findViewById(R.id.dw_1), R.id.tv_deal_name) + second;
    }

    private static List<String> history(Activity search) {
        ListView lv = (ListView) search.findViewById(R.id.lv_history);
        List<String> keys = new ArrayList<>();
        // A missing history list, as while results are shown, gives an empty list instead of
        // failing.
        for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
            keys.add((String) lv.getAdapter().getItem(i));
        }
        return keys;
    }
}
