/*
 * Wraps a SexGradeView in a wrap-content popup that keeps the child's age and sex choices in step
 * with ChildAgeUtil. Showing it fills the view from ChildAgeUtil. Dismissing it, including through
 * the view's close button, writes the selections back and saves the resulting ChildData through
 * the child DAO. getInstance caches one popup per activity.
 */
package com.melnodex.child.games.babysong.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story.App;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.child.ChildAgeUtil;

import model.ChildData;

public class SexGradePopup extends BasePopupWindow{
    public SexGradePopup(Context context, Activity activity) {
        super(context, new SexGradeView(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.init();
        this.activity = activity;
    }

    /**
     * One popup is kept, built with the application context and the activity passed in. Later
     * calls from the same activity return that instance; another activity gets a new one.
     */
    public static SexGradePopup getInstance(FragmentActivity fragmentActivity) {
        if (instance == null || instance.activity != fragmentActivity) {
            instance = new SexGradePopup(App.getInstance(), fragmentActivity);
        }
        return instance;
    }

    /**
     * Assigned only in initView, from the SexGradeView this class passed to the base constructor.
     */
    private SexGradeView sexGradeView;
    private Activity activity;

    @Override
    protected void onDismiss() {
        // Saving runs before the base dismissal logic, so the choices are stored on every path
        // that reaches onDismiss, close button included.
        saveSelection();
        super.onDismiss();
    }

    private void saveSelection() {
        int selectedId = sexGradeView.getSelectedAgeId();
        int sexid = sexGradeView.getSelectedSexId();

        ChildAgeUtil.setAgeId(selectedId);
        ChildAgeUtil.setSexId(sexid);

        // ChildAgeUtil builds the record from the ids just set. A null result skips the database
        // write, leaving only the ChildAgeUtil values updated.
        ChildData childRule = ChildAgeUtil.getChildData();
        if (childRule == null) {
            return;
        }
        DbManager.getInstance().getChildDao().saveChild(childRule);
    }

    @Override
    protected void initView(View view) {
        sexGradeView = (SexGradeView) view;
        sexGradeView.setOnCloseClickListener(new SexGradeView.CloseListener() {
            @Override
            public void onClose() {
                SexGradePopup.this.dismiss();
            }
        });
    }

    private static SexGradePopup instance;

    @Override
    protected void onShow() {
        super.onShow();
        if (sexGradeView != null) {
            sexGradeView.setSelectedAgeId(ChildAgeUtil.getAgeId());
            sexGradeView.setSelectedSexId(ChildAgeUtil.getSexId());
        }
    }
}
