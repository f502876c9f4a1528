/*
 * Side menu showing the user's name, avatar and a notification badge, with rows that each launch
 * another screen. initView runs after the view is created and again on every resume. It fills the
 * name and avatar from UserManager. Then, when the "NOTIFICATION_STATUS" flag in the "user"
 * preferences is on (true by default), it asks the server how many notifications are newer than
 * the stored "LATEST_NOTIFICATION" id. Clicks from the name and all six rows go to the one onClick
 * switch.
 */
package com.belnotor.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.CustomerSupportActivity;
import com.belnotor.android.LoginRegisterActivity;
import com.belnotor.android.MyAccountActivity;
import com.belnotor.android.NotificationActivity;
import com.belnotor.android.OrderListActivity;
import com.belnotor.android.PasswordActivity;
import com.belnotor.android.ProfileActivity;
import com.belnotor.android.R;
import com.belnotor.android.ShopCartActivity;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.entity.UserBean;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.CircleImageView;

public class SideMenuFragment extends Fragment implements View.OnClickListener {

    private TextView tvName;
    private CircleImageView civAvatar;
    private long lastSyncTime = 0;
    private TextView tvNotificationCount;
    DisplayImageOptions mDisplayImageOptions;

    public static SideMenuFragment newInstance() {
        return new SideMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment. Avatars are cached in memory and on disk, and the default
        // avatar shows while an image loads and when loading fails.
        mDisplayImageOptions =
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(R.drawable.sidebar_default_avatar)
                        .showImageOnFail(R.drawable.sidebar_default_avatar)
                        .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_side_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setOnClickListener(this);
        civAvatar = (CircleImageView) view.findViewById(R.id.civ_avatar);
        tvNotificationCount = (TextView) view.findViewById(R.id.tv_notification_count);

        view.findViewById(R.id.rl_my_account).setOnClickListener(this);
        view.findViewById(R.id.rl_my_orders).setOnClickListener(this);
        view.findViewById(R.id.rl_shop_cart).setOnClickListener(this);
        view.findViewById(R.id.rl_password).setOnClickListener(this);
        view.findViewById(R.id.rl_notification).setOnClickListener(this);
        view.findViewById(R.id.rl_customer_support).setOnClickListener(this);

        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name:
                // Tapping the name opens the profile for a logged-in user and the login screen
                // otherwise.
                if (UserManager.isUserLogin(getActivity())) {
                    ProfileActivity.launch(getActivity());
                } else {
                    LoginRegisterActivity.launch(getActivity());
                }
                break;
            case R.id.rl_my_account:
                MyAccountActivity.launch(getActivity());
                break;
            case R.id.rl_my_orders:
                OrderListActivity.launch(getActivity());
                break;
            case R.id.rl_shop_cart:
                ShopCartActivity.launch(getActivity());
                break;
            case R.id.rl_password:
                PasswordActivity.launch(getActivity());
                break;
            case R.id.rl_notification:
                // Resets lastSyncTime to 0 before the notification screen opens.
                lastSyncTime = 0;
                NotificationActivity.launch(getActivity());
                break;
            case R.id.rl_customer_support:
                CustomerSupportActivity.launch(getActivity());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeated on resume, so changes made in the launched screens (name, avatar,
        // notifications) appear when the menu is shown again.
        initView();
    }

    public void initView() {
        if (UserManager.isUserLogin(getActivity())) {
            UserBean userBean = UserManager.getCustomerInfo(getActivity());
            // The stored bean may be null even when logged in; name is then null as well.
            String name = userBean != null ? userBean.name : null;
            // The "click to update" text appears only when a bean exists with an empty name. A
            // null bean sets a null text, which a TextView shows as empty.
            if (userBean != null && TextUtils.isEmpty(name)) {
                tvName.setText(R.string.click_to_update);
            } else {
                tvName.setText(name);
            }
            // A null bean passes a null URL, leaving the image to the loader's options.
            ImageLoader.getInstance().displayImage(userBean != null ? userBean.photo_url : null, civAvatar, mDisplayImageOptions);
        } else {
            tvName.setText(R.string.click_to_login);
            civAvatar.setImageResource(R.drawable.sidebar_default_avatar);
            tvNotificationCount.setVisibility(View.GONE);
        }

        // A missing preference counts as enabled. When it is off, the badge is hidden; when it is
        // on, the count request runs whether or not the user is logged in.
        boolean flag = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("NOTIFICATION_STATUS", true);
        if (!flag) {
            tvNotificationCount.setVisibility(View.GONE);
        } else {
            updateNotification();
        }
    }

    private void updateNotification() {
        SharedPreferences mPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // "0" is sent when no latest id has been stored.
        String id = mPreferences.getString("LATEST_NOTIFICATION", "0");
        // The stored id is placed into the query string unencoded.
        String url = String.format("https://shop.example/appapi/Index/getNewNotificationCount?id=%s", id);
        JsonGet jsonGet = new JsonGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any failure is ignored, including a non-numeric count from parseInt, and the
                // badge keeps its current state.
                try {
                    StringEntity entity = new Gson().fromJson(response, StringEntity.class);
                    if (entity.isSuccess(getActivity())) {
                        int count = Integer.parseInt(entity.data);
                        if (count > 0) {
                            tvNotificationCount.setVisibility(View.VISIBLE);
                            // Counts above 9 show as "9+"; for example, 12 shows "9+", and 3 shows
                            // the server's "3".
                            if (count > 9) {
                                tvNotificationCount.setText("9" + "+");
                            } else {
                                tvNotificationCount.setText(entity.data);
                            }
                        } else {
                            tvNotificationCount.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        jsonGet.request();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
