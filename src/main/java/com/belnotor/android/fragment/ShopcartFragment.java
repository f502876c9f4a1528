/*
 * Shows a cart button that opens the shopping cart screen, with a badge holding the cart count
 * fetched from the server. On every resume the badge is shown and refreshed for a logged-in user
 * and hidden otherwise. The server's text is placed in the badge as it arrives.
 */
package com.belnotor.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belnotor.android.R;
import com.belnotor.android.ShopCartActivity;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.JsonGet;

public class ShopcartFragment extends Fragment {
    /**
     * Badge view found in onViewCreated. onResume uses it, which relies on the view being created
     * before the fragment resumes.
     */
    TextView count;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopcart, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        count = (TextView) view.findViewById(R.id.tv_count);
        view.findViewById(R.id.iv_shop_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopCartActivity.launch(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login is checked on each resume, so logging in or out on another screen shows up when
        // the user returns.
        if (UserManager.isUserLogin(getContext())) {
            count.setVisibility(View.VISIBLE);
            request();
        } else {
            count.setVisibility(View.GONE);
        }
    }

    private void request() {
        JsonGet jsonRequest = new JsonGet("https://shop.example/appapi/Index/getCartNum", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Drops the response if the fragment is no longer attached, because getActivity()
                // and count would then be unusable.
                if (!isAdded())
                    return;
                try {
                    // Parse failures are ignored, and the error listener does nothing, so the
                    // badge keeps its previous text on any failure.
                    StringEntity entity = new Gson().fromJson(response, StringEntity.class);
                    if (entity.isSuccess(getActivity())) {
                        // The data string is shown unchanged, so the server decides its format.
                        count.setText(entity.data);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonRequest.request();
    }
}
