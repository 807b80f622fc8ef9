/*
 * Shows the audio play-mode popup, with loop, single and stop counts of 2, 5 and 10, by reusing
 * the click-to-applyMode flow of PlayModeDialog. Five radio buttons are styled from parallel id
 * and icon tables. The current choice is read from the video PlaybackController and MediaManager,
 * and each selection is written back there before OBSERVER_PLAY listeners are notified.
 */
package com.melnodex.child.story.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.child.story.App;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.MessageKeys;
import com.melnodex.child.story.ui.controller.PlaybackController;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ButtonDrawables;
import observer.PlayerStateListener;

public class AudioPlayModeDialog extends PlayModeDialog implements OnClickListener {

	private static AudioPlayModeDialog sInstance2;

	/**
	 * Creates the instance lazily on the application context, separate from the base singleton;
	 * the base constructor reads the static detail-mode flag at that moment, so the layout chosen
	 * then stays for this instance.
	 */
	public static AudioPlayModeDialog getInstance() {
		if (sInstance2 == null) {
			sInstance2 = new AudioPlayModeDialog(App.getInstance());
		}
		return sInstance2;
	}

	private ColorStateList textColors;

	/**
	 * buttonIds and iconNames are parallel, so entry i of one styles entry i of the other; both
	 * need the same length and order, and index 0 is the button resetChecked leaves checked.
	 */
	private static int [] buttonIds = {
			R.id.play_mode_circle_btn, R.id.play_mode_single_btn, R.id.play_mode_stop_2_btn, R.id.play_mode_stop_5_btn,
			R.id.play_mode_stop_10_btn
	};

	private static String[] iconNames = {
		"icon_video_play_mode_circle", "icon_video_play_mode_single", "icon_video_stop_2", "icon_video_stop_5",
			"icon_video_stop_10"
	};

	/**
	 * Stop counts 2, 5 and 10 take priority over the play mode; any other value, such as 0, falls
	 * back to it, so count 0 with CIRCLE checks the circle button.
	 */
	@Override
	protected final void checkCurrentMode() {
		int stopCount = getCurrentStopCount();
		switch (stopCount) {
			case 2:
				modeGroup.check(R.id.play_mode_stop_2_btn);
				break;
			case 5:
				modeGroup.check(R.id.play_mode_stop_5_btn);
				break;
			case 10:
				modeGroup.check(R.id.play_mode_stop_10_btn);
				break;
			default:
				if (MediaManager.getInstance().getPlayMode() == PlayMode.CIRCLE) {
					modeGroup.check(R.id.play_mode_circle_btn);
				} else {
					modeGroup.check(R.id.play_mode_single_btn);
				}
				break;
		}
	}

	@SuppressLint("InflateParams")
	public AudioPlayModeDialog(Context context) {
		super(context);
	}

	@Override
	protected void bindViews(View contentView) {

		int activeColor = Color.parseColor("#4ac7c3");
		int defaultColor = Color.parseColor("#ffffff");
		// ColorStateList uses the first state set that matches, so the empty set must come last to
		// act as the default.
		int[] colors = new int[] { activeColor, activeColor, activeColor, defaultColor };
		int[][] states = new int[4][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] { android.R.attr.state_checked };
		states[2] = new int[] { android.R.attr.state_focused };
		states[3] = new int[] {};
		textColors = new ColorStateList(states, colors);

		for (int i = 0; i < buttonIds.length; i++) {
			styleButton(contentView, buttonIds[i], iconNames[i]);
		}

		modeGroup = (RadioGroup) contentView.findViewById(R.id.content_group);
		modeGroup.setBackgroundResource(R.drawable.video_play_mode_bg);
	}

	@Override
	protected void applyMode(int stopCount, PlayMode mode) {
		// A positive count turns the stop counter on; the circle and single buttons send 0, which
		// clears it.
		if (stopCount > 0) {
			PlaybackController.getVideoInstance().setStopCount(true, stopCount);
		} else {
			PlaybackController.getVideoInstance().clearStopCount();
		}

		MediaManager.getInstance().setPlayMode(mode);

		// Every selection reports an active play state, whatever mode was picked.
		MessageCenter.getInstance().notifyObservers(MessageKeys.OBSERVER_PLAY, new MessageCenter.MessageObserver<PlayerStateListener>() {
			@Override
			public void call() {
                observer.onPlayStateChanged(true);
            }

        });
	}

	/**
	 * Clicks go through modeClickListener, so the base onModeSelected maps the id, calls this
	 * class's applyMode and then dismisses.
	 */
	protected void styleButton(View parent, int id, String iconName) {
		RadioButton btn = (RadioButton) parent.findViewById(id);
		btn.setCompoundDrawablesWithIntrinsicBounds(ButtonDrawables.getDrawable(App.getInstance(), iconName), null, null, null);
		btn.setBackgroundColor(0x00000000);
		btn.setTextColor(textColors);
		btn.setOnClickListener(modeClickListener);
	}

	/**
	 * Reads the same video controller that applyMode writes.
	 */
	@Override
	protected int getCurrentStopCount() {
		return PlaybackController.getVideoInstance().getStopCount();
	}

	/**
	 * modeGroup must already be bound by bindViews.
	 */
	public void resetChecked() {
		for (int i = 0; i < buttonIds.length; i++) {
			RadioButton btn = modeGroup.findViewById(buttonIds[i]);
			btn.setChecked(i == 0);
		}
	}
}
