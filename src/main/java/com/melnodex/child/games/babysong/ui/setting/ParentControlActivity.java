/*
 * Parent settings screen. A radio group picks the play time limit, stored as an index from 0 to 3,
 * and each change asks App to reschedule the lock check. The screen also registers on EventBus in
 * onCreate and unregisters in onDestroy, so it can receive a grade config event that hides the
 * log-off row.
 */
package com.melnodex.child.games.babysong.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.messagemgr.events.UserEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParentControlActivity extends ToolbarActivity {
    private RadioGroup timeLimitGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_control);
        setTitleResourceWithBack(R.string.parent_center, true);

        EventBus.getDefault().register(this);

        timeLimitGroup = (RadioGroup) findViewById(R.id.rg_time_limit);
        int time = PreferencesUtils.getTimeLimit();
        // Maps the stored index to a button: 0 is no limit, 1 is twenty, 2 is forty and 3 is sixty
        // minutes, following the button ids. Any other value leaves no button checked.
        switch (time) {
            case 0:
                timeLimitGroup.check(R.id.rb_infinite);
                break;
            case 1:
                timeLimitGroup.check(R.id.rb_twenty_mins);
                break;
            case 2:
                timeLimitGroup.check(R.id.rb_forty_mins);
                break;
            case 3:
                timeLimitGroup.check(R.id.rb_sixty_mins);
                break;
        }
        // The listener is attached only after the initial check, so restoring the saved choice
        // neither saves it again nor reschedules the lock.
        timeLimitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_infinite:
                        PreferencesUtils.saveTimeLimit(0);
                        break;
                    case R.id.rb_twenty_mins:
                        PreferencesUtils.saveTimeLimit(1);
                        break;
                    case R.id.rb_forty_mins:
                        PreferencesUtils.saveTimeLimit(2);
                        break;
                    case R.id.rb_sixty_mins:
                        PreferencesUtils.saveTimeLimit(3);
                        break;
                }
                // This runs after every checked change, so the lock check is rescheduled against
                // the newly saved limit.
                App.getInstance().scheduleLockCheck();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the view can be changed here directly. Once hidden, the row
     * stays hidden for the life of this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgGradeConfig(UserEvents.GradeConfigEvent e) {
        RelativeLayout logOff = findViewById(R.id.menu_log_off);
        logOff.setVisibility(View.GONE);
    }
}
