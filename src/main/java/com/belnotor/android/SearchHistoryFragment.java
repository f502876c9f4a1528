package com.belnotor.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnotor.android.db.DataBaseHelper;
import com.belnotor.android.db.SearchHistoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history from the local database (the rows SearchActivity stores), newest first. A row
 * tap hands its key word to the host activity, which must implement HistoryInteractionInterface.
 * The list is read again each time the fragment is (re)shown.
 */
public class SearchHistoryFragment extends Fragment {

    public interface HistoryInteractionInterface {
        void onHistoryItemClick(String keyWord);
    }

    private final List<String> keys = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    public static SearchHistoryFragment newInstance() {
        return new SearchHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_history, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_history);
        listView.setEmptyView(view.findViewById(R.id.tv_history_empty));
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.fragment_search_history_item, R.id.tv_key_word, keys);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof HistoryInteractionInterface) {
                    ((HistoryInteractionInterface) getActivity()).onHistoryItemClick(keys.get(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    private void loadHistory() {
        keys.clear();
        DataBaseHelper helper = new DataBaseHelper(getActivity(), null);
        try {
            // Ids are generated in insertion order, and a repeated key is deleted and stored
            // anew, so the highest id is the newest search.
            for (SearchHistoryEntity en : helper.getDao(SearchHistoryEntity.class).queryBuilder().orderBy("id", false).query()) {
                keys.add(en.key_word);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        mAdapter.notifyDataSetChanged();
    }
}
