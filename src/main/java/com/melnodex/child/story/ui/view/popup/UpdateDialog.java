/*
 * An update prompt that shows the release notes and, on confirm, installs a matching APK already
 * on disk or queues a Wi-Fi-only download through DownloadManager. The file name in the update
 * directory is built from the version, so one version always maps to one file. Outside the "hht"
 * channel with a URL, a permission request comes first and the download starts in its callback.
 * Ignore and cancel both just close the popup.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.base.io.PathUtils;
import com.melnodex.base.utils.ApkInstaller;
import com.melnodex.base.utils.PermissionUtils;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.data.mgr.StoragePaths;
import com.melnodex.child.story.ui.controller.GradeAgeController;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;

import java.io.File;

import callback.Callback2;

public class UpdateDialog extends BasePopupWindow implements View.OnClickListener {

    private String downloadUrl;

    private String version;
    /**
     * Expected APK size in bytes; zero or less turns off the reuse check.
     */
    private long fileSize;
    private String content;
    private Context context;

    private GradeAgeController.BackPressedListener ignoreChecker = new GradeAgeController.BackPressedListener() {
        @Override
        public boolean handleBackPressed() {
            return true;
        }
    };


    public UpdateDialog(Context context, String content, String downloadUrl, String version, long fileSize) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_update, null), -1, -1);

        this.context = context;
        this.content = content;
        this.downloadUrl = downloadUrl;
        this.version = version;
        this.fileSize = fileSize;
        super.initWindow();

    }

    @Override
    protected void onCreate() {
        super.onCreate();
        MainActivity mainActivity = MainActivity.Instance;
    }

    @Override
    protected void initViews(View parentView) {

        parentView.findViewById(R.id.dialog_btn_sure).setOnClickListener(this);
        parentView.findViewById(R.id.dialog_btn_ignore).setOnClickListener(this);
        parentView.findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);

        ViewUtils.setText(parentView, R.id.update_content, content);
    }

    private void startDownload() {
        // Example: version "2.1" gives leletongyao_2.1.apk in the DIR_UPDATE directory, the same
        // file the download below writes to.
        String downloadPath = StoragePaths.getDir(StoragePaths.DIR_UPDATE) + "leletongyao_" + version + ".apk";
        // an already downloaded apk of the expected size is installed directly
        if (fileSize > 0) {
            File apk = new File(downloadPath);
            if (apk.exists()) {
                long apkFileSize = apk.length();
                if (apkFileSize == fileSize) {
                    ApkInstaller.install(apk);
                    return;
                }
                // A partial or different file of the same name is deleted so DownloadManager can
                // write a fresh copy.
                apk.delete();
            }
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("乐乐童谣");
        // Downloads only on Wi-Fi, so on mobile data the request waits in the queue.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setShowRunningNotification(true);
        // The notification stays after completion, so the user can tap it to open the APK.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(Uri.fromFile(new File(PathUtils.join(StoragePaths.getDir(StoragePaths.DIR_UPDATE), "leletongyao_" + version + ".apk"))));
        downloadManager.enqueue(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_sure:
                // The "hht" channel downloads directly when a URL is present; every other case
                // goes through the permission request.
                if ("hht".equals(AppInfo2.UMENG_CHANNEL) && !StringUtils.isEmpty(downloadUrl)) {
                    startDownload();
                } else {
                    PermissionUtils.requestPermission("com.melnodex.child.story", new Callback2<Object>() {
                        @Override
                        public Object onResult(Object o, Object o2) {
                            // The callback ignores both arguments and starts the download whatever
                            // they contain.
                            startDownload();
                            return null;
                        }
                    });
                }
                break;
            case R.id.dialog_btn_ignore:
            case R.id.dialog_btn_cancel:
                dismiss();
                break;
        }
    }
}
