/*
 * Runs an activity's grade and sex header as a single shared instance whose activity is kept in a
 * static field. getInstance must be called with the current activity first: a different activity
 * rebinds the header views and the search button and schedules a one-time automatic selection
 * popup. Opening the shared popup records the current grade and sex. When it closes, the header is
 * refreshed and a change event is posted only if the choice differs from that record. Back presses
 * go to an optional listener.
 */
package com.melnodex.child.story.ui.controller;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.games.babysong.ui.view.SexGradePopup;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.GradeEvents;
import com.melnodex.child.story.ui.frg.SearchResultFrgN;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.ThrottleUtils;
import com.melnodex.child.story.ui.util.child.ChildAgeUtil;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import stats.ChildStatsManager;

public class GradeAgeController implements View.OnClickListener {
    private static GradeAgeController instance;
    /**
     * Static, so clearUserData and every popup call use the activity from the most recent
     * getInstance call that passed a different activity.
     */
    private static FragmentActivity activity;
    private BackPressedListener listener;
    /**
     * Holds the grade and sex as they were when the popup opened, or the AppConfig globals before
     * any click; onGradeChanged compares against these.
     */
    private int selectedGrade;
    private int selectedSex;
    private ImageView gradeSexImage;
    private TextView gradeAgeText;
    private ImageView searchButton;

    public interface BackPressedListener {
        public boolean handleBackPressed();
    }

    /**
     * Works without an instance but depends on the static activity already set by getInstance.
     */
    public static void clearUserData() {
        SexGradePopup.getInstance(activity).dismiss();
        NetworkStateUtil.reset();
        ChildStatsManager.getInstance().clear();
        PlayerController2.getInstance(activity).release(true);
        UserManager.getInstance().clearUser();
    }

    public GradeAgeController() {
        selectedSex = AppConfig.global_sex;
        selectedGrade = AppConfig.global_grade;
    }

    public static GradeAgeController getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new GradeAgeController();
        }

        // Passing the same activity again skips initViews, so listeners are not reattached and the
        // first-run popup is not rescheduled.
        if (GradeAgeController.activity != activity) {
            instance.setActivity(activity);
        }
        return instance;
    }

    private void setActivity(FragmentActivity activity) {
        GradeAgeController.activity = activity;
        initViews();
    }

    private void bindViews() {
        gradeSexImage = activity.findViewById(R.id.iv_grade_sex);
        gradeSexImage.setOnClickListener(this);

        gradeAgeText = activity.findViewById(R.id.tv_grade_age);
        gradeAgeText.setOnClickListener(this);

        refreshGradeView();

        // Every dismissal, including the automatic first-run one, goes through onGradeChanged and
        // restores full opacity after the 0.5 dimming applied when showing.
        SexGradePopup.getInstance(activity).setDismissListener(new BasePopupWindow.DismissListener() {
            @Override
            public void onDismiss() {
                onGradeChanged();
                setWindowAlpha(1.0f);
            }
        });
        // The check runs 2000 ms later. The flag is then written as true whether or not the popup
        // was shown, so the automatic popup is tried at most once while that preference persists.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean hasShow = Prefs.getBoolean("is_show_grade_window", false);
                // 年级和性别都未设置时，首次进入弹出选择窗口
                if (!hasShow && (ChildAgeUtil.getGrade() == -1 || ChildAgeUtil.getGrade() == -2)
                        && ChildAgeUtil.getSex() == -1) {
                    SexGradePopup.getInstance(activity).show(activity.getWindow().getDecorView());
                    setWindowAlpha(0.5f);
                }

                Prefs.putBoolean("is_show_grade_window", true);
            }
        }, 2000);
    }

    private void initViews() {
        bindViews();

        activity.findViewById(R.id.iv_search).setOnClickListener(this);
    }

    private void refreshGradeView() {
        // Shows the fixed label only when both values are -1. Grade -2 with sex -1 falls through
        // to the display text.
        if (ChildAgeUtil.getSex() == -1 && ChildAgeUtil.getGrade() == -1) {
            gradeAgeText.setText("全年龄");
        } else {
            gradeAgeText.setText(ChildAgeUtil.getDisplayText());
        }
        // 性别为 0 时显示女孩图标
        gradeSexImage.setImageResource(ChildAgeUtil.getSex() == 0 ? R.drawable.icon_grade_girl : R.drawable.icon_grade_boy);
    }

    /**
     * Dims or restores the whole activity window; does nothing while no activity is set.
     */
    protected void setWindowAlpha(float alpha) {
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    public void onGradeChanged() {
        refreshGradeView();
        //只有在年级和性别都已选择并且有变化时，才发送事件
        if (ChildAgeUtil.getGrade() != -2 && ChildAgeUtil.getSex() != -1
                && (selectedSex != ChildAgeUtil.getSex() || selectedGrade != ChildAgeUtil.getGrade())) {
            EventBus.getDefault().post(new GradeEvents.GradeChangedEvent());
            MobclickAgent.onEvent(activity, "ev_age_click", ChildAgeUtil.getDisplayText());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_grade_age:
            case R.id.iv_grade_sex:
                // Records the values before showing, so the dismiss path can tell whether anything
                // changed.
                selectedSex = ChildAgeUtil.getSex();
                selectedGrade = ChildAgeUtil.getGrade();
                SexGradePopup.getInstance(activity).show(view);
                setWindowAlpha(0.5f);
                break;

            case R.id.iv_search:
                // Adds the search fragment only when the throttle keyed "Search" allows the click.
                if (ThrottleUtils.canClick("Search")) {
                    FragmentNavigator.add(R.id.app_frg_layout, SearchResultFrgN.newInstance());
                }
                break;
        }
    }

    public final boolean isCommonDialogShowing() {
        // Looks up the dialog bound to the common_dialog id for the current activity.
        DialogBuilder dlgBuilder = DialogBuilder.getInstance(activity, R.id.common_dialog);
        return dlgBuilder.isShowing();
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(BackPressedListener listener) {
        this.listener = listener;
    }

    /** Asks the registered listener first; true when it took the back press. */
    public boolean handleBackPressed() {
        return listener != null && listener.handleBackPressed();
    }
}
