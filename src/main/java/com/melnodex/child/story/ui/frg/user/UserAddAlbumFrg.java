/*
 * Lets the user create a custom album from a title and a cover image, then reports the created
 * album to the caller's AlbumCreateListener. The cover is chosen through ImagePicker and comes
 * back as an EventBus GetPicEvent, so the fragment stays registered on the bus from onCreate to
 * onDestroy. submitAlbum validates the title and cover and waits for checkLogin. It then runs a
 * Runnable through ThreadManager that uploads the cover, builds the create request from the title
 * and uploaded URL, and sends it through NetworkManager2. One LoadingDialog, shared by
 * showProgress and dismissProgress, covers the screen until the upload or request finishes or
 * fails.
 */
package com.melnodex.child.story.ui.frg.user;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.MessageEvents;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.ImagePicker;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.ui.widgets.LoadingDialog;
import com.melnodex.child.story.util.ImageUploader;
import com.melnodex.core.thread.ThreadManager;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import callback.Callback2;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 创建自定义专辑
 */

public class UserAddAlbumFrg extends BaseTitleFrg implements View.OnClickListener{
    private static final String LOG_TAG = "UserAddAlbumFrg";

    /**
     * Set only through newInstance and may be null; in that case a created album is not reported
     * to anyone.
     */
    private AlbumCreateListener albumCreateListener;

    private ImageView coverView;
    /**
     * Local file path of the chosen cover, set only by Msg_OnGetPic; submitAlbum stops with a
     * toast while it is empty.
     */
    private String coverPath;
    private EditText titleEdit;
    /**
     * Non-null only while a dialog is showing; dismissProgress resets it so that the next
     * showProgress builds a fresh dialog.
     */
    private LoadingDialog progressDialog = null;

    public static UserAddAlbumFrg newInstance(AlbumCreateListener listener){
        UserAddAlbumFrg frg = new UserAddAlbumFrg();
        frg.albumCreateListener = listener;
        return frg;
    }

    /**
     * Does nothing when no dialog exists, so each failure path can call it without checking first.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds and shows a dialog only when none exists; while one is showing, a second call is
     * ignored and its info text is never applied. Cancelling is disabled, so the dialog stays
     * until dismissProgress.
     */
    void showProgress(String info) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getHostActivity());
            progressDialog.setTip(info);
            progressDialog.setSpinning(true);
            progressDialog.setCancelAllowed(false);
            progressDialog.show();
        }
    }

    /**
     * Runs on the main thread, where updating coverView is allowed; events carrying other request
     * codes belong to other pickers and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Msg_OnGetPic(MessageEvents.GetPicEvent event) {
        // 8 is the request code passed to the image picker for the album cover
        if (event.requestCode != 8) {
            return;
        }
        // Storing the path is what lets submitAlbum proceed; here the image is only displayed, and
        // the upload happens at submit time.
        this.coverPath = event.path;
        ImageLoader.getInstance().display(coverView, event.path, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_change_cover) {
            // This request code must match the one Msg_OnGetPic filters on, or the picked image is
            // never applied.
            ImagePicker.getInstance().pickImage(getHostActivity(), 8);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without this registration the picked-image
        // event would never reach Msg_OnGetPic.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public String getPageTitle() {
        return "创建新专辑";
    }

    @Override
    protected void setupTitleBar() {
        rightBtn.setPadding(0, 0, 0, 0);
        rightBtn.setStatusImage("btn_save");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    protected View createView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.frg_add_new_album, container, false);
        coverView = (ImageView) view.findViewById(R.id.iv_change_cover);
        coverView.setOnClickListener(this);
        titleEdit = (EditText) view.findViewById(R.id.tv_item_title);
        return view;
    }

    /**
     * Checks run in order: title first, then cover, each stopping with its own toast. For example,
     * a title of only spaces trims to empty and is rejected before the cover is looked at.
     */
    @Override
    protected void submitAlbum() {
        Editable editable = titleEdit.getText();
        if (editable == null){
            ToastUtil.show("还没有填写专辑名字");
            return;
        }
        final String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title) ){
            ToastUtil.show("给专辑起一个好听的名字吧");
            return;
        }

        if (StringUtils.isEmpty(coverPath)){
            ToastUtil.show("给专辑选一个好看的封面吧");
            return;
        }
        // Network work starts only inside the checkLogin callback; the DuoUser it supplies is not
        // used further.
        UserManager.getInstance().checkLogin(getHostActivity(), new Callback2<DuoUser>() {
            @Override
            public DuoUser onResult(DuoUser user, Object param) {
                showProgress("正在创建新专辑 ...");
                // Upload and request both happen inside this Runnable. title is captured as a
                // final local, while coverPath is read from the field when the Runnable runs.
                ThreadManager.execute(ThreadManager.ThreadPriority.IMMEDIATELY, new Runnable() {
                    @Override
                    public void run() {
                        String imgUrl = null;
                        // If coverPath is empty at this point, imgUrl stays null and the request
                        // is built without an uploaded cover.
                        if (!StringUtils.isEmpty(coverPath)) {
                            String fileName = new File(coverPath).getName();
                            if (!ImageUploader.upload(coverPath, fileName, ImageUploader.UploadType.albumCover)) {
                                Logger.info(LOG_TAG, "上传封面失败");
                                ToastUtil.show("上传封面失败");
                                dismissProgress();
                                return;
                            }
                            // The full URL is derived in two steps from the bare file name and the
                            // upload type, not from the local path: getUploadedUrl first, then
                            // getFullUrl.
                            imgUrl = ImageUploader.getFullUrl(ImageUploader.getUploadedUrl(fileName, ImageUploader.UploadType.albumCover), ImageUploader.UploadType.albumCover);
                            Logger.info(LOG_TAG, "上传封面成功， url:" + imgUrl);
                        }

                        // A null request from ApiUrls ends the attempt with a toast and closes the
                        // dialog.
                        NetworkRequest request = ApiUrls.createAlbum(title, imgUrl);
                        if (request == null) {
                            ToastUtil.show("信息不全，创建失败");
                            dismissProgress();
                            return;
                        }

                        NetworkManager2.getInstance().request(request, null, false, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
                            @Override
                            public void onRemoteResult(JSONObject response) {
                                // The dialog is closed before parsing. If parsing then fails, the
                                // user stays on this page with a failure toast.
                                dismissProgress();
                                Logger.debug(LOG_TAG, "response ::" + response.toString());
                                try {
                                    CommonBean album = ParserFactory.getInstance().parse(response);
                                    // The listener receives the parsed album before navigating
                                    // back, so the previous screen can insert it first.
                                    if (albumCreateListener != null) {
                                        albumCreateListener.onAlbumResult(album);
                                    }
                                    ToastUtil.show("专辑创建成功");
                                    FragmentNavigator.goBack(getHostActivity());
                                } catch (Exception e) {
                                    Logger.info(LOG_TAG, "解析专辑结果失败: " + e);
                                    ToastUtil.show("创建专辑失败");

                                }
                            }
                        }, new NetworkCallbacks.ErrorCallback() {
                            @Override
                            public void onError(HttpError error) {
                                // Network errors only toast and close the dialog; the page stays
                                // open so the user can submit again.
                                ToastUtil.show("创建专辑失败，请检查网络状态");
                                dismissProgress();
                            }
                        }, true, true);
                    }
                });
                return null;
            }
        });
    }

    /**
     * Used both for a newly created album and, by UserAlbumSelectFrg, to report a picked album.
     */
    public interface AlbumCreateListener {
        void onAlbumResult(CommonBean album);
    }
}
