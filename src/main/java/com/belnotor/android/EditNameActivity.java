/*
 * Lets the user edit a single text value and returns it to the calling activity as a result. The
 * caller supplies the title and starting value through launchForResult; saving returns the trimmed
 * text under "data" with RESULT_OK, while the back button finishes without setting a result.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

/** 单独修改 */
public class EditNameActivity extends BaseActivity implements OnClickListener {

    EditText etName;

    /**
     * The request code is passed through so the caller's onActivityResult can tell this edit
     * apart.
     */
    public static void launchForResult(Activity activity, int requestCode,
            String title, String value) {
        if (activity != null) {
            Intent i = new Intent(activity, EditNameActivity.class);
            i.putExtra("title", title);
            i.putExtra("value", value);
            activity.startActivityForResult(i, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        ((TextView) findViewById(R.id.tv_center)).setText(getIntent()
                .getStringExtra("title"));
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_clean).setOnClickListener(this);

        etName = (EditText) findViewById(R.id.et_name);
        etName.setText(getIntent().getStringExtra("value"));

        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText(R.string.save);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_left:
            finish();
            break;
        case R.id.iv_clean:
            // Clearing only empties the field; nothing is returned until save is pressed.
            etName.setText("");
            break;
        case R.id.tv_right:
            Intent data = new Intent();
            // Leading and trailing spaces are trimmed, so an input of "  Ann " comes back as
            // "Ann".
            data.putExtra("data", etName.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
            break;
        default:
            break;
        }
    }

}
