/*
 * Edits the signed-in user's profile. onCreate fills the form from the "user" Parcelable extra,
 * and picked images are only shown and stored as local paths. On save, uploadAndSave uploads any
 * picked background and head on a worker thread, then posts message 0 to the main-thread handler,
 * which runs saveProfile. saveProfile diffs the form against the passed-in user and sends only
 * changed keys plus uid; on retCode 200, applyChanges writes them into UserManager's current user,
 * saves it to prefs, finishes and posts InfoChangedEvent. The loading dialog opened in
 * uploadAndSave is closed by dismissProgress on success or failure, or by onDestroy.
 */
package com.melnodex.child.story.ui.activity.user;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import callback.ResultCallback;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.Gender;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.util.ImagePicker;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.ui.widgets.LoadingDialog;
import com.melnodex.child.story.util.ImageUploader;
import com.melnodex.core.thread.ThreadManager;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * @ClassName: UserInfoEditActivity
 * @Description: 用户信息编辑界面
 */
public class UserInfoEditActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoEditActivity";

    private EditText nameEdit;
    private EditText introEdit;
    private TextView ddidText;
    private TextView sexText;
    private ImageView headImage;
    private ImageView bkgImage;

    /**
     * Copy of the profile from the Intent; saveProfile compares the form against it to decide what
     * changed.
     */
    private DuoUser user;

    private LoadingDialog progressDialog = null;

    private String savedName;
    /**
     * Local file paths set by the picker callback; a non-empty value means a new image is waiting
     * to be uploaded on save.
     */
    private String headPath;
    private String bkgPath;

    /**
     * firstMode is 0, the same msg.what that uploadAndSave sends, so the handler's case runs
     * saveProfile.
     */
    private final int firstMode = 0;
    private final int secondMode = 1;

    /**
     * Relative URLs from ImageUploader.getUploadedUrl, set only after a successful upload; as
     * fields they keep their values across repeated saves in the same activity.
     */
    private String uploadedHeadUrl;
    private String uploadedBkgUrl;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UmengShareHelper.handleActivityResult(this, requestCode, resultCode, intent);
        // The picked image is shown at once but is only uploaded when Save is pressed.
        ImagePicker.getInstance().handleResult(this, requestCode, resultCode, intent, new ImagePicker.Callback() {
            @Override
            public void onResult(String url) {
                // Pick type 1 is the head image; any other type is treated as the background.
                if (ImagePicker.getInstance().getPickType(requestCode) == 1) {
                    headPath = url;
                    ImageLoader.getInstance().display(headImage, url, ImageLoader.options(R.drawable.default_round_user_avatar, 0));
                } else {
                    bkgPath = url;
                    ImageLoader.getInstance().display(bkgImage, url, ImageLoader.options(R.drawable.user_info_bg, 0));
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_head:
                // Type 1 (head) and type 2 (background) are what getPickType returns in
                // onActivityResult.
                ImagePicker.getInstance().pick(this, 1);
                break;
            case R.id.btn_change_bkg:
                ImagePicker.getInstance().pick(this, 2);
                break;
            case R.id.btn_save:
                uploadAndSave();
                break;
            case R.id.btn_copy_ddid:
                if (user != null) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setText("" + user.getUid());
                    ToastUtil.show("已复制到剪贴板");
                }
                break;
            case R.id.back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_sex:
                showGenderDialog();
                break;
            default:
                break;
        }
    }

    /**
     * A no-argument Handler uses the looper of the thread that runs the field initializer, which
     * is the thread constructing the activity; it carries the end of the background uploads back
     * to that thread so saveProfile can read the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case firstMode:
                    saveProfile();
                    break;
                default:
                    break;
            }
        }
    };

    private void uploadAndSave() {
        showProgress("请稍候...");
        // Uploads run one after another on a pool thread, background first, then head; a failed
        // upload is only logged, and its URL field keeps whatever value it had.
        ThreadManager.execute(ThreadManager.ThreadPriority.IMMEDIATELY, () -> {

                    if (!StringUtils.isEmpty(bkgPath)) {
                        // The file name of the local path serves as the upload id and is also used
                        // to build the resulting URL.
                        String bkgId = new File(bkgPath).getName();
                        if (ImageUploader.upload(bkgPath, bkgId, ImageUploader.UploadType.userBkg)) {
                            uploadedBkgUrl = ImageUploader.getUploadedUrl(bkgId, ImageUploader.UploadType.userBkg);
                            Logger.info(TAG, "上传bkg成功， url:" + uploadedBkgUrl);
                        } else {
                            Logger.info(TAG, "上传bkg失败");
                        }
                    }
                    if (!StringUtils.isEmpty(headPath)) {
                        String headId = new File(headPath).getName();
                        if (ImageUploader.upload(headPath, headId, ImageUploader.UploadType.userHead)) {
                            uploadedHeadUrl = ImageUploader.getUploadedUrl(headId, ImageUploader.UploadType.userHead);
                            Logger.info(TAG, "上传bkg成功， url:" + uploadedHeadUrl);
                        } else {
                            Logger.info(TAG, "上传head失败");
                        }
                    }
                    // The message is sent after both attempts whatever their outcome, so saving
                    // goes on even if an upload failed.
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_edit);

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_change_bkg).setOnClickListener(this);
        findViewById(R.id.btn_change_head).setOnClickListener(this);
        findViewById(R.id.btn_copy_ddid).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_user_name);

        introEdit = (EditText) findViewById(R.id.et_user_intro);
        ddidText = (TextView) findViewById(R.id.tv_ddid);
        sexText = (TextView) findViewById(R.id.tv_sex);
        sexText.setOnClickListener(this);

        bkgImage = (ImageView) findViewById(R.id.iv_bkg);
        headImage = (ImageView) findViewById(R.id.user_head);

        View statusBar = findViewById(R.id.status_layout);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // A reported height of 0 falls back to 66 px so the status spacer is not collapsed.
        int statusBarHeight = ViewUtils.getStatusBarHeight(this);
        if (statusBarHeight == 0) {
            statusBarHeight = 66;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBar.setLayoutParams(layoutParams);
        // The header is scaled to 694/1080 of the screen width; multiplying before dividing keeps
        // integer precision, e.g. WIDTH 720 gives 720*694 = 499680, then /1080 = 462.
        int infoHeight = AppInfo2.WIDTH * 694 / 1080;
        View infoLayout = findViewById(R.id.user_info_layout);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) infoLayout.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = infoHeight;
        infoLayout.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

        Intent intent = getIntent();
        if (intent != null) {
            DuoUser u = (DuoUser) intent.getParcelableExtra("user");
            if (u != null) {
                user = u;
                showUser(user);
            } else {
                // Without the extra, user stays null and the form stays empty.
                Logger.error(TAG, "ringdata is null");
            }
        }

    }

    private void saveProfile() {

        JSONObject userJson = new JSONObject();

        HashMap<String, Object> changes = new HashMap<>();
        String name = nameEdit.getText().toString();
        // The nickname is sent only when it is non-empty and differs from the current name, so
        // clearing the field never sends an empty name.
        if (!StringUtils.isEmpty(name) && !name.equals(user.getName())) {
            changes.put("nickname", name);
        }
        // Images count as changes only when an upload succeeded; a picked image whose upload
        // failed is silently dropped.
        if (!StringUtils.isEmpty(uploadedBkgUrl)) {
            changes.put("bgimg", uploadedBkgUrl);
        }
        if (!StringUtils.isEmpty(uploadedHeadUrl)) {
            changes.put("icon", uploadedHeadUrl);
        }
        Gender gender;
        // Any text other than "男" counts as female, including whatever getGenderText returns for
        // an unset gender.
        if ("男".equals(sexText.getText().toString())) {
            gender = Gender.MALE;
        } else {
            gender = Gender.FEMALE;
        }
        if (user.getGender() != gender) {
            // Encoded as 1 for male and 0 for female; applyChanges decodes the same way.
            changes.put("gender", gender == Gender.FEMALE ? 0 : 1);
        }
        String intro = introEdit.getText().toString();
        if (!StringUtils.isEmpty(intro) && !intro.equals(user.getIntro())) {
            changes.put("intro", intro);
        }
        // With nothing to send, no request is made and the activity finishes with RESULT_CANCELED.
        if (changes.isEmpty()) {
            Logger.info(TAG, "无改变，quit");
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Logger.info(TAG, "有变化，提交修改");
            Logger.info(TAG, "json:" + userJson.toString());

            // uid is added after the emptiness check, so it never counts as a change by itself.
            changes.put("uid", user.getUid());
            NetworkRequest request = ApiUrls.updateUserInfo(changes);
            NetworkManager2.getInstance().request(request,
                    null,
                    false, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
                        @Override
                        public void onRemoteResult(JSONObject json) {
                            // A missing retCode reads as 0 and is treated as failure; only 200 is
                            // success.
                            int retCode = JsonUtils2.getInt(json, "retCode", 0);
                            if (retCode != 200) {
                                onSaveFailed();
                            } else {

                                //如果有新的头像和背景返回成功后，可以显示了，使用服务器给的路径，如果服务器没给用背后路径
                                if (!StringUtils.isEmpty(uploadedBkgUrl)) {
                                    // Uses the server's URL when the response has one, otherwise
                                    // the full URL built from the relative one; it replaces the
                                    // relative value in changes so applyChanges stores a URL that
                                    // can be displayed.
                                    String ico = JsonUtils2.getString(json, "bgimg", ImageUploader.getFullUrl(uploadedBkgUrl, ImageUploader.UploadType.userBkg));
                                    changes.put("bgimg", ico);
                                }
                                if (!StringUtils.isEmpty(uploadedHeadUrl)) {
                                    String ico = JsonUtils2.getString(json, "icon", ImageUploader.getFullUrl(uploadedHeadUrl, ImageUploader.UploadType.userHead));
                                    changes.put("icon", ico);
                                }
                                applyChanges(changes);
                            }
                        }
                    }, new NetworkCallbacks.ErrorCallback() {

                        @Override
                        public void onError(HttpError error) {
                            onSaveFailed();
                        }
                    }, true, true);
        }
    }

    private void showGenderDialog() {
        // Picking a gender only changes the label; it is read and compared in saveProfile when
        // Save is pressed.
        final Dialog dialog = new Dialog(this, R.style.customDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_gender_select, null, false);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        layout.findViewById(R.id.gender_textview_femal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText("女");
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.gender_textview_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText("男");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showUser(DuoUser user) {
        nameEdit.setText(user.getName());
        // An empty icon or background leaves the layout's default image in place.
        if (!StringUtils.isEmpty(user.getIcon())) {
            ImageLoader.getInstance().display(headImage, user.getIcon(), ImageLoader.options(R.drawable.default_round_user_avatar, 0));
        }
        ddidText.setText("" + user.getUid());
        if (!StringUtils.isEmpty(user.getBgImg())) {
            ImageLoader.getInstance().display(bkgImage, user.getBgImg(), ImageLoader.options(R.drawable.user_info_bg, 0));
        }
        if (!StringUtils.isEmpty(user.getIntro())) {
            introEdit.setText(user.getIntro());
        }

        // sexText must hold "男" for male, because saveProfile maps it back by that exact string.
        sexText.setText(user.getGenderText());
    }

    private void onSaveFailed() {
        Logger.info(TAG, "保存失败");
        dismissProgress();
        ToastUtil.show("资料修改失败!");
    }

    private void applyChanges(HashMap<String, Object> changes) {
        dismissProgress();
        // Changes go into UserManager's current user, not the object from the Intent; the "uid"
        // key in changes is ignored here.
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (changes.containsKey("nickname")) {
            user.setName(changes.get("nickname").toString());
        }
        if (changes.containsKey("bgimg")) {
            user.setBgImg(changes.get("bgimg").toString());
        }
        if (changes.containsKey("icon")) {
            user.setIcon(changes.get("icon").toString());
        }
        if (changes.containsKey("gender")) {
            try {
                // A value that fails to parse is swallowed and the gender is left as it was.
                user.setGender(Integer.parseInt(changes.get("gender").toString()) == 1 ? Gender.MALE : Gender.FEMALE);
            } catch (Exception e) {
            }
        }

        if (changes.containsKey("intro")) {
            user.setIntro(changes.get("intro").toString());
        }
        // The profile is saved to prefs before the activity finishes and before listeners hear
        // InfoChangedEvent, so they can read the updated user.
        user.saveToPrefs();
        finish();
        EventBus.getDefault().post(new UserEvents.InfoChangedEvent());
    }

    void dismissProgress() {
        // Set to null after dismissing so the next showProgress builds a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void showProgress(String text) {
        // When a dialog is already showing, the call does nothing and the new text is not shown.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setTip(text);
            progressDialog.setBackCancelable(true);
            progressDialog.setOutsideCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Closes a loading dialog still open if the activity is destroyed during an upload or
        // request.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("UserInfoEditActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("UserInfoEditActivity");
    }

}
