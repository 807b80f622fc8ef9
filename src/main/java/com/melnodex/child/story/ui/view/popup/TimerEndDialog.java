/*
 * A full-screen, non-cancelable dialog shown when a timer ends. It can be closed only through a
 * parent check. show builds a fresh instance each time, sets right gravity and match-parent size
 * on its window, hides the status bar, then displays it. Both buttons open ParentDialog.verify,
 * and only a successful check dismisses the dialog.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melnodex.child.story.ui.util.ParentDialog;
import com.melnodex.child.story.ui.util.WindowUtils;
import com.melnodex.games.earlyedu.R;

public class TimerEndDialog extends Dialog implements View.OnClickListener {


    private Activity activity;

    public TimerEndDialog(Activity activity) {
        super(activity, R.style.DialogRight);
        this.activity = activity;
        // With both flags off, neither an outside tap nor the back key can close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View contentView = layoutInflater.inflate(R.layout.dialog_timer_end, null);
        setContentView(contentView);
    }

    private void bindButtons() {
        findViewById(R.id.v_play).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    public static void show(Activity activity) {
        // A new instance per call, so repeated calls can stack dialogs.
        Dialog dialog = new TimerEndDialog(activity);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.RIGHT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        WindowUtils.hideStatusBar(window);
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            // Both buttons lead to the same parent check; a failed or abandoned check leaves the
            // dialog open.
            case R.id.v_play:
                ParentDialog.verify(activity, new ParentDialog.Callback() {
                    @Override
                    public void onSuccess() {
                        dismiss();
                    }
                });

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are bound here, which Dialog runs on the first show.
        bindButtons();
    }
}
