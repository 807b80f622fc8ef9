/*
 * Privacy settings screen. Two rows open the system permission page for storage or microphone
 * through XXPermissions, and a switch saves a recording preference and broadcasts it. Text size on
 * this screen is pinned by forcing the font scale to 1 before the activity's resources are built.
 */
package com.melnodex.child.games.babysong.ui.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.games.babysong.utils.ToastUtils;
import com.melnodex.child.story.messagemgr.events.GradeEvents;
import com.hjq.permissions.XXPermissions;

import org.greenrobot.eventbus.EventBus;

public class PrivacySettingActivity extends ToolbarActivity {
    private Switch recordSwitch;

    /**
     * applyOverrideConfiguration has to run before the activity first uses its resources, which is
     * why this happens here and not in onCreate. With a font scale of 1, the system font size
     * setting no longer enlarges this screen's text.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if (newBase == null) {
            return;
        }
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.fontScale = 1;
        applyOverrideConfiguration(configuration);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        setTitleResourceWithBack(R.string.privacy_setting, true);
        recordSwitch = (Switch) findViewById(R.id.switch_rec);
        findViewById(R.id.cl_storage_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.startPermissionActivity(PrivacySettingActivity.this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        });
        findViewById(R.id.cl_storage_microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.startPermissionActivity(PrivacySettingActivity.this,
                        new String[]{"android.permission.RECORD_AUDIO"});
            }
        });

        // The saved value is applied before the listener is attached, so loading it does not save,
        // show a toast or post an event.
        recordSwitch.setChecked(PreferencesUtils.getSwitchPerRec());
        recordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saves the new state first, then shows the on or off toast, then posts
                // PersonalSettingChangedEvent carrying the same boolean for any subscribers.
                PreferencesUtils.setSwitchPerRec(b);
                ToastUtils.showShortToast(b ? "已打开" : "已关闭");
                EventBus.getDefault().post(new GradeEvents.PersonalSettingChangedEvent(b));
            }
        });
    }
}
