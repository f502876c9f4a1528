/*
 * Hosts a search box above a single container that holds either the search history list or a
 * result list. Submitting a non-empty query from the keyboard, or tapping a history entry, swaps
 * the history out for a new SearchFragment tagged "search". It also hides the keyboard and records
 * the keyword in the history table, removing any earlier copy. The clear icon is shown only while
 * the box has text; tapping it empties the box and, if results are showing, puts the history list
 * back.
 */
package com.belnotor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.belnotor.android.db.DataBaseHelper;
import com.belnotor.android.db.SearchHistoryEntity;
import com.belnotor.android.fragment.SearchFragment;

import java.sql.SQLException;

public class SearchActivity extends BaseFragmentActivity implements SearchHistoryFragment.HistoryInteractionInterface {

    private EditText etSearch;
    private ImageView ivSearchClean;
    private ImageView ivBack;
    private SearchHistoryFragment historyFragment;
    private SearchFragment resultFragment;

    private String mKey;

    public static void launch(Context ctx) {
        if (ctx != null) {
            Intent intent = new Intent(ctx, SearchActivity.class);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        etSearch = (EditText) findViewById(R.id.et_search);
        ivSearchClean = (ImageView) findViewById(R.id.iv_search_clean);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. A blank or whitespace-only query
                // is consumed without searching, and otherwise the untrimmed text is what gets
                // searched and stored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = etSearch.getText().toString();
                    if (!TextUtils.isEmpty(key.trim())) {
                        startSearch(key);
                    }
                    return true;
                }
                return false;
            }
        });

        // History is what the container shows at first. It is added without a tag, so it is
        // reached only through historyFragment.
        historyFragment = SearchHistoryFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.ll_container, historyFragment).commit();

        etSearch.addTextChangedListener(new MyTextWatcher());

        ivSearchClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                // Results are swapped back for history only while they are visible; when history
                // is already shown, nothing changes.
                if(resultFragment != null && resultFragment.isVisible()) {
                    getSupportFragmentManager().beginTransaction().remove(resultFragment).add(R.id.ll_container, historyFragment).commit();
                }
            }
        });
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon is visible whenever there is text and hidden when the box is empty.
            if (ivSearchClean != null) {
                if (s == null || s.length() != 0)
                    ivSearchClean.setVisibility(View.VISIBLE);
                else {
                    ivSearchClean.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Replaces whatever the container holds with results for key. An earlier result fragment is
     * found by its "search" tag and removed first. The history is then removed and the new
     * fragment added under the same tag, so at most one result fragment is attached.
     */
    private void startSearch(String key) {

        Fragment f = getSupportFragmentManager().findFragmentByTag("search");
        if(f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commit();
        }
        resultFragment = SearchFragment.newInstance(key);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        getSupportFragmentManager().beginTransaction().remove(historyFragment).add(R.id.ll_container, resultFragment, "search").commit();
        // A new helper is opened for each search and closed in finally, also after an
        // SQLException, which is only logged.
        DataBaseHelper helper = new DataBaseHelper(this, null);
        try {
            // Remove any earlier entry for this keyword so it is stored only once
            Dao<SearchHistoryEntity, Long> dao = helper.getDao(SearchHistoryEntity.class);
            SearchHistoryEntity en = new SearchHistoryEntity();
            en.key_word = key;
            DeleteBuilder<SearchHistoryEntity, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("key_word", en.key_word);
            deleteBuilder.delete();
            dao.createOrUpdate(en);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    @Override
    public void onHistoryItemClick(String keyWord) {
        etSearch.setText(keyWord);
        etSearch.setSelection(keyWord.length());
        startSearch(keyWord);
    }
}
