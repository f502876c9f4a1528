/*
 * Opens a screen that lists deals for one key, with the item name shown as its title. The key and
 * title travel as intent extras. onCreate reads them back, and only the key is passed to the
 * fragment that holds the list.
 */
package com.belnotor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnotor.android.fragment.DealListFragment;

public class DealListActivity extends BaseFragmentActivity {

    private String key;

    /**
     * The extra names "key" and "title" must match the names read back in onCreate.
     */
    public static void launch(Context ctx, String key, String itemName) {
        if (ctx != null) {
            Intent intent = new Intent(ctx, DealListActivity.class);
            intent.putExtra("key", key);
            intent.putExtra("title", itemName);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_list);
        // The key is null if the activity was started without the "key" extra. It is passed to the
        // fragment as it is.
        key = getIntent().getStringExtra("key");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_center)).setText(title);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list itself lives in DealListFragment, which receives the key. This activity only
        // supplies the title bar. A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ll_container, DealListFragment.newInstance(key)).commit();
        }
    }
}
