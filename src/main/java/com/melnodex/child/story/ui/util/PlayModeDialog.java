/*
 * Shows a popup of five play-mode buttons (loop, single, and stop counts 2, 5 and 10) as a
 * singleton built on the application context. A static detail-mode flag, set through getInstance,
 * chooses layout, size, placement, highlight colors and icons, and a change of it forces a
 * rebuild. Each click runs through modeClickListener to onModeSelected, which maps the id to a
 * stop count and PlayMode, calls applyMode and dismisses. The base applyMode hands the choice to
 * PlayerController2 and redraws highlights; subclasses override applyMode and getCurrentStopCount
 * to use other controllers.
 */
package com.melnodex.child.story.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.App;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.ui.controller.PlayerController2;
import com.melnodex.child.story.ui.controller.PlaybackController;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.games.earlyedu.R;

public class PlayModeDialog extends BasePopupWindow implements OnClickListener {
	/**
	 * 是否为详情页模式
	 */
	private static boolean isDetailMode;
	/**
	 * Host whose window is dimmed; replaced on every getInstance call, cleared by dismiss, and
	 * shared with subclasses because it is static.
	 */
	private static Activity	currentActivity;

	protected RadioGroup	modeGroup;


	private RadioButton stop2Button;
	private RadioButton stop5Button;
	private RadioButton stop10Button;
	private RadioButton circleButton;
	private RadioButton singleButton;

	/**
	 * Shared by every mode button, so subclasses that override applyMode reuse the id mapping in
	 * onModeSelected.
	 */
	protected OnClickListener modeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onModeSelected(v.getId());
		}
	};

	@Override
	public void onClick(View v) {

	}

	private int normalColor;
	private int selectedColor;
	private int audioSelectedColor;

	@SuppressLint("InflateParams")
	protected PlayModeDialog(Context context) {
		// Reads the static isDetailMode before the instance exists, so the flag must be set first,
		// as getInstance does; detail mode fills the width with wrapped height, otherwise the
		// popup is a fixed 150 by 180 dp.
		super(context,
				LayoutInflater.from(context).inflate(
						isDetailMode ? R.layout.popwindow_playmode_detail : R.layout.popwindow_playmode, null),
				isDetailMode ? LayoutParams.MATCH_PARENT : DensityUtils.dip2px(context, 150),
				isDetailMode ? LayoutParams.WRAP_CONTENT : DensityUtils.dip2px(context, 180));

		normalColor = Color.parseColor("#3b424c");
		selectedColor = Color.parseColor("#00d3de");
		audioSelectedColor = Color.parseColor("#ff727f");

		super.init();
	}

	/**
	 * Changes the alpha of the whole host window; with no host, or when the host is a
	 * MainActivity, it returns without dimming.
	 */
	private void setWindowAlpha(Float f) {
		if (currentActivity == null || currentActivity instanceof MainActivity) {
			return;
		}

		WindowManager.LayoutParams lp = currentActivity.getWindow().getAttributes();
		lp.alpha = f;
		currentActivity.getWindow().setAttributes(lp);
	}

	@Override
	protected void checkCurrentMode() {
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
				// Mode 0 means loop, matching applyMode, which sends 0 for CIRCLE and 1 otherwise.
				if (PlayerState.mPlayMode == 0) {
					modeGroup.check(R.id.play_mode_circle_btn);
				} else {
					modeGroup.check(R.id.play_mode_single_btn);
				}
				break;
		}
	}

		private static PlayModeDialog sInstance;

        public static PlayModeDialog getInstance(Activity ac) {
            return getInstance(ac, false);
        }

        public static PlayModeDialog getInstance(Activity ac, boolean isDetail) {

            // Reuses the instance unless none exists or the requested flag differs; calling with
            // true after false rebuilds with the detail layout.
            if (sInstance == null || isDetail != isDetailMode) {
                isDetailMode = isDetail;
                sInstance = new PlayModeDialog(App.getInstance());
            }

            // Set even when the instance is reused, so the latest caller's window is the one
            // dimmed.
            currentActivity = ac;
            return sInstance;
        }


        @Override
        protected void restoreAlpha() {
            super.restoreAlpha();
            // Has an effect only while currentActivity is still set, since dismiss clears it.
            setWindowAlpha(1.0f);
        }

        @Override
        public void dismiss() {
            super.dismiss();

            currentActivity = null;
        }

        @Override
        protected void bindViews(View contentView) {
            // The buttons must be bound before updateButtons, which uses all five.
            circleButton = contentView.findViewById(R.id.play_mode_circle_btn);
            singleButton = contentView.findViewById(R.id.play_mode_single_btn);
            stop2Button = contentView.findViewById(R.id.play_mode_stop_2_btn);
            stop5Button = contentView.findViewById(R.id.play_mode_stop_5_btn);
            stop10Button = contentView.findViewById(R.id.play_mode_stop_10_btn);

            circleButton.setOnClickListener(modeClickListener);
            singleButton.setOnClickListener(modeClickListener);
            stop2Button.setOnClickListener(modeClickListener);
            stop5Button.setOnClickListener(modeClickListener);
            stop10Button.setOnClickListener(modeClickListener);

            modeGroup = (RadioGroup) contentView.findViewById(R.id.content_group);

            // Highlights start from the main PlaybackController's stop count.
            updateButtons(PlaybackController.getInstance().getStopCount());
        }

        @Override
        protected void showAt(View v) {
            // Detail mode anchors at the bottom of the window and dims the host to 0.8; otherwise
            // it drops down under the anchor, shifted 48 dp left, without dimming.
            if (isDetailMode) {
                this.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                setWindowAlpha(0.8f);
            } else {
                this.showAsDropDown(v, DensityUtils.dip2px(-48f), DensityUtils.dip2px(0));
            }
        }

        protected final void reserved() {
            // 空实现
        }

        protected int getCurrentStopCount() {
            return PlaybackController.getInstance().getStopCount();
        }


        protected void applyMode(int stopCount, PlayMode mode) {
            // Loop maps to 0 and single to 1; updateButtons then reads PlayerState.mPlayMode as it
            // stands after this call to pick the loop or single highlight.
            PlayerController2.getInstance().setPlayMode(stopCount, mode == PlayMode.CIRCLE ? 0 : 1);
            updateButtons(stopCount);
        }


        /**
         * Every stop-count button also sends CIRCLE, so stop 5 calls applyMode(5, CIRCLE).
         */
        protected void onModeSelected(int id) {
            switch (id) {
                case R.id.play_mode_stop_2_btn:
                    applyMode(2, PlayMode.CIRCLE);
                    break;
                case R.id.play_mode_stop_5_btn:
                    applyMode(5, PlayMode.CIRCLE);
                    break;
                case R.id.play_mode_stop_10_btn:
                    applyMode(10, PlayMode.CIRCLE);
                    break;
                case R.id.play_mode_circle_btn:
                    applyMode(0, PlayMode.CIRCLE);
                    break;
                case R.id.play_mode_single_btn:
                    applyMode(0, PlayMode.SINGLE);
                    break;
                default:
                    break;
            }
            // Runs after any click, an unknown id included, which changes no mode.
            dismiss();
        }

        /**
         * Highlights at most one button: a stop button when stopCount equals its number, and loop
         * or single only when stopCount is 0 and mPlayMode is 0 or 1. For stopCount 5 only the 5
         * button is lit, for 0 with mode 1 only single, and for a value such as 3 none at all.
         */
        public void updateButtons(int stopCount) {
            if (isDetailMode) {
                updateAudioButtons(stopCount);
                return;
            }
            Resources resources = App.getInstance().getResources();

            boolean stop2 = (stopCount == 2);
            stop2Button.setTextColor(stop2 ? selectedColor : normalColor);
            stop2Button
                    .setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(stop2 ? R.drawable.icon_playmode_2_pressed
                            : R.drawable.icon_playmode_2_normal), null, null, null);

            boolean stop5 = (stopCount == 5);
            stop5Button.setTextColor(stop5 ? selectedColor : normalColor);
            stop5Button
                    .setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(stop5 ? R.drawable.icon_playmode_5_pressed
                            : R.drawable.icon_playmode_5_normal), null, null, null);

            boolean stop10 = (stopCount == 10);
            stop10Button.setTextColor(stop10 ? selectedColor : normalColor);
            stop10Button
                    .setCompoundDrawablesWithIntrinsicBounds(
                            resources.getDrawable(stop10 ? R.drawable.icon_playmode_10_pressed : R.drawable.icon_playmode_10_normal),
                            null, null, null);

            int playall = PlayerState.mPlayMode;

            boolean all = (stopCount == 0 && playall == 0);
            circleButton.setTextColor(all ? selectedColor : normalColor);
            circleButton.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(all ? R.drawable.icon_playmode_circle_pressed
                    : R.drawable.icon_playmode_circle_normal), null, null, null);

            boolean single = (stopCount == 0 && playall == 1);
            singleButton.setTextColor(single ? selectedColor : normalColor);
            singleButton.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(single ? R.drawable.icon_playmode_single_pressed
                    : R.drawable.icon_playmode_single_normal), null, null, null);
        }

        /**
         * Applies the same rules as updateButtons, but with the audio icon set and
         * audioSelectedColor for the lit button.
         */
        public void updateAudioButtons(int stopCount) {
            Resources resources = App.getInstance().getResources();

            boolean stop2 = (stopCount == 2);
            stop2Button.setTextColor(stop2 ? audioSelectedColor : normalColor);
            stop2Button
                    .setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(stop2 ? R.drawable.icon_playmode_2_pressed_audio
                            : R.drawable.icon_playmode_2_normal_audio), null, null, null);

            boolean stop5 = (stopCount == 5);
            stop5Button.setTextColor(stop5 ? audioSelectedColor : normalColor);
            stop5Button
                    .setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(stop5 ? R.drawable.icon_playmode_5_pressed_audio
                            : R.drawable.icon_playmode_5_normal_audio), null, null, null);

            boolean stop10 = (stopCount == 10);
            stop10Button.setTextColor(stop10 ? audioSelectedColor : normalColor);
            stop10Button
                    .setCompoundDrawablesWithIntrinsicBounds(
                            resources.getDrawable(stop10 ? R.drawable.icon_playmode_10_pressed_audio : R.drawable.icon_playmode_10_normal_audio),
                            null, null, null);

            int playall = PlayerState.mPlayMode;

            boolean all = (stopCount == 0 && playall == 0);
            circleButton.setTextColor(all ? audioSelectedColor : normalColor);
            circleButton.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(all ? R.drawable.icon_playmode_circle_pressed_audio
                    : R.drawable.icon_playmode_circle_normal_audio), null, null, null);

            boolean single = (stopCount == 0 && playall == 1);
            singleButton.setTextColor(single ? audioSelectedColor : normalColor);
            singleButton.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(single ? R.drawable.icon_playmode_single_pressed_audio
                    : R.drawable.icon_playmode_single_normal_audio), null, null, null);
        }

}
