/*
 * Rest lock screen. A VerifyView poses a question, and a right answer closes the screen and asks
 * App to schedule the next lock check. Back does not close the screen; it opens a confirm dialog
 * whose positive button kills the app through AppExitHelper.
 */
package com.melnodex.child.games.babysong.ui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.view.VerifyView;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppExitHelper;
import com.melnodex.ui.widget.duodialog.DuoDialog;

public class LockActivity extends Activity implements VerifyView.OptionListener {

    VerifyView verifyView = null;
    private PopupWindow popupWindow;
    private boolean unlockRequested;


    @Override
    public void onAnswer(boolean right) {
        // A wrong answer does nothing, so the lock stays up. A right answer finishes the screen
        // and restarts the lock timing through scheduleLockCheck.
        if (right) {
            finish();
            unlockRequested = true;
            App.getInstance().scheduleLockCheck();
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel button has no listener, so dismissing the dialog leaves the lock screen in
        // place.
        new DuoDialog.DuoDialogBuilder(LockActivity.this)
                .setTitle("提示")
                .setMessage("是否要退出儿歌多多小朋友版")
                .setPositiveButton("是的",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unlockRequested = true;
                                AppExitHelper.getInstance(LockActivity.this).killApp(true);
                            }
                        })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores false as the lock flag as soon as this screen is created.
        PreferencesUtils.saveLock(false);
        setContentView(R.layout.activity_lock);
        verifyView = (VerifyView) findViewById(R.id.verifyView);
        verifyView.setOnOptionClickedListener(this);
        verifyView.setTitle(R.string.have_rest);
        Log.i("LockActivity", "onCreate");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
