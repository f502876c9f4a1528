/*
 * Shows and edits the signed-in customer's profile: name, gender, birthday, the ad-email checkbox
 * and the avatar. onCreate first fills the views from the locally cached UserBean, then asks the
 * server for fresh data; when that data arrives it overwrites both the cache and the views. Edits
 * made through the action dialogs, the date picker and the name editor only change the on-screen
 * text, and nothing is sent until Save. Save reads the views back into a form post and, on
 * success, copies those values into mUserBean and the cache. Avatar changes go their own way: a
 * picked or captured image is scaled, re-encoded and uploaded in a background task, and the
 * returned URL is stored at once.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.entity.BaseEntity;
import com.belnotor.android.entity.CustomerInfoEntity;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.entity.UserBean;
import com.belnotor.android.fragment.ActionFragmentDialog;
import com.belnotor.android.fragment.DatePickFragment;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.FileUtil;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ProfileActivity extends BaseFragmentActivity implements View.OnClickListener,
        ActionFragmentDialog.ActionListener, DatePickFragment.OnDateSelectedListener {

    /**
     * Request codes for startActivityForResult (1, 2 and 5) and dialog ids for
     * ActionFragmentDialog (3 and 4). onActivityResult and onActionSelect tell their sources apart
     * only by these values, so they must stay distinct within each group.
     */
    private final int GET_LOCAL_IMAGE_REQUEST = 1;
    private final int TAKE_PHOTO = 2;
    private final int ACTION_PHOTO = 3;
    private final int ACTION_GENDER = 4;
    private final int EDIT_NAME = 5;

    private TextView tvName;
    private TextView tvGender;
    private TextView tvBirthday;
    private CheckBox cbReceiveAd;
    private ImageView ivAvatar;

    /**
     * Current profile. It starts as the cached copy from UserManager and may be null.
     * requestUserInfo replaces it with the server copy, and a successful save or avatar upload
     * updates it.
     */
    UserBean mUserBean;
    DisplayImageOptions mDisplayImageOptions;

    /**
     * Created lazily on the first save and reused for every later save.
     */
    ProgressDialog mProgressDialog;

    /**
     * Fixed target file for camera captures. takePhoto clears it before each capture, and
     * onActivityResult reads the photo back from this same path.
     */
    String mPhotoPath = BaseApplication.getAppExternalStorage() + "/temp/avatar.jpg";

    /**
     * Starts the screen for a result with request code 1, and the caller gets RESULT_OK back when
     * the user leaves by the back icon or by logging out. Nothing happens for a null activity.
     */
    public static void launch(Activity ctx) {
        if (ctx != null) {
            Intent intent = new Intent(ctx, ProfileActivity.class);
            ctx.startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ((TextView) findViewById(R.id.tv_center)).setText(getString(R.string.title_activity_profile));
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.ll_update_photo).setOnClickListener(this);
        findViewById(R.id.ll_gender).setOnClickListener(this);
        findViewById(R.id.ll_birthday).setOnClickListener(this);
        findViewById(R.id.ll_name).setOnClickListener(this);

        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText(R.string.save);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        cbReceiveAd = (CheckBox) findViewById(R.id.cb_receive_ad);
        ivAvatar = (ImageView) findViewById(R.id.civ_avatar);

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.sidebar_default_avatar)
                .showImageOnFail(R.drawable.sidebar_default_avatar)
                .build();

        mUserBean = UserManager.getCustomerInfo(this);

        // The cached profile is still drawn first by setCustomerInfo. The request runs
        // asynchronously and its callback calls setCustomerInfo again with server data, so the
        // views can be filled twice.
        requestUserInfo();
        setCustomerInfo();
    }

    /**
     * Copies mUserBean into the views. With no profile it does nothing and the layout defaults
     * stay. Any sex value other than Constant.MALE is shown as female, and the checkbox is ticked
     * only for the exact string "1".
     */
    private void setCustomerInfo() {
        if (mUserBean != null) {
            tvName.setText(mUserBean.name);
            tvGender.setText(Constant.MALE.equals(mUserBean.sex) ? R.string.male : R.string.female);
            tvBirthday.setText(mUserBean.birthday);
            cbReceiveAd.setChecked("1".equals(mUserBean.isemail));

            // Both loading and failure show the default avatar drawable, and images are cached in
            // memory and on disk as set in onCreate.
            ImageLoader.getInstance().displayImage(mUserBean.photo_url, ivAvatar, mDisplayImageOptions);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // The back icon returns RESULT_OK without saving, so any unsaved edits in the
                // views are dropped.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ll_update_photo:
                // The option order matters here: onActionSelect treats index 0 as taking a new
                // photo and any other index as choosing an existing one.
                ActionFragmentDialog.newInstance(
                        ACTION_PHOTO,
                        new String[]{getString(R.string.take_new_photo), getString(R.string.choose_existing_photo)}
                ).show(getSupportFragmentManager(), "photo");
                break;
            case R.id.ll_name:
                // The cached name is passed as the initial text, or null when there is no profile.
                // The edited name comes back through onActivityResult under EDIT_NAME.
                EditNameActivity.launchForResult(this, EDIT_NAME, getString(R.string.name), mUserBean == null ? null : mUserBean.name);
                break;
            case R.id.ll_gender:
                ActionFragmentDialog.newInstance(
                        ACTION_GENDER,
                        new String[]{getString(R.string.male), getString(R.string.female)}
                ).show(getSupportFragmentManager(), "gender");
                break;
            case R.id.ll_birthday:
                // Seeds the picker with the birthday text currently shown, which may be an unsaved
                // choice.
                DatePickFragment.newInstance(tvBirthday.getText().toString().trim()).show(getSupportFragmentManager(), "birthday");
                break;
            case R.id.btn_logout:
                // Clears the stored session through UserManager before closing, and returns
                // RESULT_OK just as the back icon does.
                UserManager.logout(this);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_right:
                saveProfile();
                break;
            default:
                break;
        }
    }


    /**
     * Lets any app that can pick an image answer. The chosen content Uri comes back in
     * onActivityResult under GET_LOCAL_IMAGE_REQUEST.
     */
    private void selectPhoto() {
        Intent mIntent = new Intent(Intent.ACTION_PICK);
        mIntent.setType("image/*");
        startActivityForResult(mIntent, GET_LOCAL_IMAGE_REQUEST);
    }

    /**
     * Launches the camera with mPhotoPath as EXTRA_OUTPUT, so the image is written to that file
     * rather than returned in the result Intent.
     */
    private void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File myCaptureFile = new File(mPhotoPath);
            // Deleting an earlier capture means the file found after the camera returns comes from
            // this capture. When no file exists, the parent folder is created instead so the
            // camera can write there.
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            } else {
                myCaptureFile.getParentFile().mkdirs();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myCaptureFile));
            startActivityForResult(intent, TAKE_PHOTO);
        } catch (Exception e) {
            // Any exception, for example when no app can handle the capture intent, is only logged
            // and no camera starts.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a gallery pick the content Uri is uploaded with newPhoto false, so the task decodes
        // it through the Uri overload.
        if (requestCode == GET_LOCAL_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    new UploadPhotoTask(this, false).execute(uri);
                }
            }
        } else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            try {
                // For a camera capture the file path is wrapped in a Uri only to pass it through
                // execute. The task calls getPath() on it, which gives the plain file path back.
                Uri uri = Uri.parse(mPhotoPath);
                new UploadPhotoTask(this, true).execute(uri);
            } catch (Exception e) {

            }
        } else if (requestCode == EDIT_NAME && resultCode == RESULT_OK) {
            if (data != null) {
                String name = data.getStringExtra("data");
                tvName.setText(name);
            }
        }
    }

    @Override
    public void onActionSelect(int id, int which) {
        if (id == ACTION_PHOTO) {
            if (which == 0) {
                takePhoto();
            } else {
                selectPhoto();
            }

        } else if (id == ACTION_GENDER) {
            // Choosing a gender only changes the label; saveProfile later maps the label back to
            // Constant.MALE or Constant.FEMALE.
            if (which == 0) {
                tvGender.setText(R.string.male);
            } else {
                tvGender.setText(R.string.female);
            }
        }
    }

    @Override
    public void onDateSelected(String date) {
        // The picked date string is shown as is and sent unchanged as birthday on save.
        tvBirthday.setText(date);
    }

    /**
     * Builds the update from what the views show, not from mUserBean, so unsaved edits from the
     * dialogs and the name screen are what get sent. The map is final because the success callback
     * copies its values into mUserBean, which keeps the cache equal to what was posted.
     */
    private void saveProfile() {
        if (mProgressDialog == null)
            mProgressDialog = ProgressDialog.createDialog(this);
        mProgressDialog.show();
        final HashMap<String, String> map = new HashMap<String, String>();

        map.put("name", tvName.getText().toString().trim());
        map.put("birthday", tvBirthday.getText().toString().trim());
        // The label is compared case-insensitively with the localized male text. A label equal to
        // that text gives Constant.MALE; any other text, including an empty label, gives
        // Constant.FEMALE.
        map.put("sex", getString(R.string.male).equalsIgnoreCase(tvGender.getText().toString().trim()) ? Constant.MALE : Constant.FEMALE);
        map.put("isemail", cbReceiveAd.isChecked() ? "1" : "0");

        new FormPost(
                "https://app.example/appapi/Index/updateCustomer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed on every path: success, a failed parse, and
                            // a network error.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            BaseEntity entity = (new Gson()).fromJson(response, BaseEntity.class);
                            // When isSuccess is false, the server's message is shown and the local
                            // profile stays unchanged.
                            if (entity.isSuccess(ProfileActivity.this)) {
                                // When no profile was cached, a new UserBean is created that holds
                                // only the four saved fields.
                                if (mUserBean == null) {
                                    mUserBean = new UserBean();
                                }
                                mUserBean.name = map.get("name");
                                mUserBean.birthday = map.get("birthday");
                                mUserBean.sex = map.get("sex");
                                mUserBean.isemail = map.get("isemail");
                                UserManager.setCustomerInfo(ProfileActivity.this, mUserBean);
                            } else {
                                ToastUtil.showToast(ProfileActivity.this, entity.message);
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed into this shape ends up here and is
                            // reported as a connection failure.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            ToastUtil.showToast(ProfileActivity.this, R.string.connection_fail);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        ToastUtil.showToast(ProfileActivity.this, R.string.connection_fail);
                    }
                },
                map
        ).request();
    }

    /**
     * Fetches the server profile. On success it replaces both the cache and mUserBean and redraws
     * the views. Parse errors, unsuccessful replies and network errors are all ignored, so the
     * cached profile stays on screen.
     */
    private void requestUserInfo() {
        new JsonGet(
                "https://app.example/appapi/Index/getCustomerInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            CustomerInfoEntity customer = (new Gson()).fromJson(response, CustomerInfoEntity.class);
                            if (customer.isSuccess(ProfileActivity.this)) {
                                UserManager.setCustomerInfo(ProfileActivity.this, customer.data);
                                mUserBean = customer.data;
                                setCustomerInfo();
                            }
                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ).request();
    }


    /**
     * Scales the image, re-encodes it as JPEG into the cache directory and uploads it off the main
     * thread. onPostExecute then parses the server reply and stores the returned photo URL. Each
     * run makes its own progress dialog, shown before the background work and dismissed after it.
     */
    private class UploadPhotoTask extends AsyncTask<Uri, String, String> {
        Context context;
        boolean newPhoto;
        ProgressDialog mProgress;

        UploadPhotoTask(Context ctx, boolean newPhoto) {
            mProgress = ProgressDialog.createDialog(ctx);
            context = ctx;
            this.newPhoto = newPhoto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }

        @Override
        protected String doInBackground(Uri... params) {
            String result = "";
            try {

                Bitmap bitmap = null;
                // A camera capture is read by its file path and a gallery pick through its content
                // Uri; both go through FileUtil.decodeFile with the same argument, 60.
                if (newPhoto) {
                    bitmap = FileUtil.decodeFile(ProfileActivity.this, params[0].getPath(), 60);
                } else {
                    bitmap = FileUtil.decodeFile(ProfileActivity.this, params[0], 60);
                }
                // An image that cannot be decoded leaves the result empty. Gson gives no entity
                // for an empty string, so onPostExecute falls into its catch and shows the
                // connection error.
                if (bitmap == null) {
                    result = "";
                } else {
                    // The same cache file is reused for every upload, and any previous copy is
                    // deleted first.
                    String tempFile = context.getCacheDir().getAbsolutePath() + "/avatar.jpg";
                    File temp = new File(tempFile);
                    if (temp.exists()) {
                        temp.delete();
                    }
                    FileOutputStream out = new FileOutputStream(tempFile);
                    // The image is re-encoded as JPEG at quality 80 before upload, whatever the
                    // source format.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                    result = FileUtil.uploadFile(ProfileActivity.this, "https://app.example/appapi/Index/uploadPhoto", tempFile);

                }
            } catch (Exception e) {
                // Any read, write or upload exception is only logged, and the result stays empty.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mProgress.dismiss();
            try {
                // On success entity.data holds the new photo URL. It is shown at once and written
                // to the cache without waiting for Save.
                StringEntity entity = (new Gson()).fromJson(s, StringEntity.class);
                if (entity.isSuccess(ProfileActivity.this)) {
                    mUserBean.photo_url = entity.data;
                    setCustomerInfo();
                    UserManager.setCustomerInfo(ProfileActivity.this, mUserBean);
                } else {
                    ToastUtil.showToast(ProfileActivity.this, entity.message);
                }
            } catch (Exception e) {
                ToastUtil.showToast(ProfileActivity.this, getString(R.string.connection_error));
            }
        }
    }

}
