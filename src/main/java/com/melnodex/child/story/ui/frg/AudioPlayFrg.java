/*
 * Builds the audio page's views in code and keeps them in step with playback through the
 * MediaEvents callbacks it gets once it registers with PlayerController2 in onCreateView. When
 * created with a "progress" argument, onCreate restarts the current MediaManager play entry as
 * audio and, after a delay, broadcasts a seek to that position. A track change resets the title,
 * lyric line and stored times and asks LyricsMgrImpl to load lyrics; progress callbacks move the
 * seek bar, time text and lyric line unless the user is dragging. Seeks from the bar and the
 * switch to video both use positions in ms.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.lyric.Lyrics;
import com.melnodex.child.story.lyric.LyricsDefs;
import com.melnodex.child.story.lyric.LyricsMgrImpl;
import com.melnodex.child.story.media.MediaEvents;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.PlayerController2;

/** The audio player page of PlayActivity: title, lyric line, progress, previous/play/next and the switch to video. */
public class AudioPlayFrg extends BaseFragment implements MediaEvents.MediaEventListener {
    private TextView titleView;
    private TextView lyricView;
    private TextView timeView;
    private SeekBar seekBar;
    private Button playButton;
    /**
     * Length of the current track in ms as last reported by onDuration; shown in the time text.
     */
    private long duration;
    /**
     * Last reported play position in ms; it is stored even while dragging, and the video switch
     * passes it on.
     */
    private long position;
    /**
     * true while the user drags the seek bar; onProgress then leaves the bar and texts alone so
     * they don't jump under the finger.
     */
    private boolean seeking;

    /** Opened by switching from video: the video list goes on as audio from progress (ms). */
    public static AudioPlayFrg newInstance(int progress) {
        AudioPlayFrg frg = new AudioPlayFrg();
        Bundle args = new Bundle();
        // onCreate checks only that this key exists, so a progress of 0 still replays the entry,
        // just without a seek.
        args.putInt("progress", progress);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("progress")) {
            PlayEntry entry = MediaManager.getInstance().getPlayEntry();
            // fromWhich is always 0 here and the parent book comes from the entry itself; a null
            // entry reaches resumePlay and returns there.
            resumePlay(entry, entry == null ? null : entry.mParentBook, 0, getArguments().getInt("progress"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getHostActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(32, 48, 32, 48);
        titleView = new TextView(getHostActivity());
        titleView.setTextSize(20);
        lyricView = new TextView(getHostActivity());
        lyricView.setPadding(0, 48, 0, 48);
        seekBar = new SeekBar(getHostActivity());
        timeView = new TextView(getHostActivity());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                seeking = false;
                // The seek goes out as a broadcast with the bar's progress as "pos"; that value is
                // in ms because onDuration sets the bar's max to the duration.
                Intent intent = new Intent("melnodex.child.story.seek");
                intent.putExtra("pos", s.getProgress());
                getHostActivity().sendBroadcast(intent);
            }
        });
        LinearLayout buttons = new LinearLayout(getHostActivity());
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(button("上一首", v -> PlayerController2.getInstance(getHostActivity()).playPrevious()));
        playButton = button("播放", v -> PlayerController2.getInstance(getHostActivity()).togglePlay());
        buttons.addView(playButton);
        buttons.addView(button("下一首", v -> PlayerController2.getInstance(getHostActivity()).playNext()));
        buttons.addView(button("看视频", v -> {
            // Only a PlayActivity host can switch; the position is cast to int, as the progress
            // argument is.
            if (getHostActivity() instanceof PlayActivity) {
                ((PlayActivity) getHostActivity()).switchAudioOrVideo(false, 0, (int) position);
            }
        }));
        root.addView(titleView);
        root.addView(lyricView);
        root.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(timeView);
        root.addView(buttons);
        // The listener is added here and removed in onDestroyView, tying callbacks to the view's
        // lifetime; the title is then filled at once from PlayerState's current bean.
        PlayerController2.getInstance(getHostActivity()).addListener(this);
        PlayerController2.getInstance(getHostActivity()).init();
        onTrackChanged(false, PlayerState.getCurBean());
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayerController2.getInstance(getHostActivity()).removeListener(this);
    }

    /** Plays entry as audio from its current item at progress (ms); a null entry keeps what is playing. */
    public void resumePlay(PlayEntry entry, CommonBean parentBook, int fromWhich, int progress) {
        // Nothing is played for an empty entry, nor when its current item is the one PlayerState
        // reports as playing, so returning from video does not restart the track; no seek is sent
        // in either case.
        if (entry == null || entry.isEmpty()) {
            return;
        }
        CommonBean cur = entry.getCurBean();
        if (cur != null && cur.id == PlayerState.mRid && PlayerState.mPlaying) {
            return;
        }
        // Plays the entry wrapped in a new PagedList from its current index, with parentBook when
        // given and the entry's own book otherwise.
        MediaPlayerManager.getInstance(getHostActivity()).play(new PagedList<>(entry),
                parentBook == null ? entry.mParentBook : parentBook, entry.getCurIndex());
        if (progress > 0) {
            Intent intent = new Intent("melnodex.child.story.seek");
            intent.putExtra("pos", progress);
            seekLater(intent);
        }
    }

    private void seekLater(final Intent intent) {
        final Context context = getHostActivity();
        if (context != null) {
            // The seek is broadcast 1500 ms after the play call on the main thread; the context is
            // taken now, so the broadcast still goes out if the fragment has left by then.
            new Handler(Looper.getMainLooper()).postDelayed(() -> context.sendBroadcast(intent), 1500);
        }
    }

    private Button button(String text, View.OnClickListener l) {
        Button b = new Button(getHostActivity());
        b.setText(text);
        b.setOnClickListener(l);
        return b;
    }

    @Override
    public void onTrackChanged(boolean isPlayList, CommonBean bean) {
        // Does nothing before the views exist or without a bean; the title falls back to name when
        // title is null.
        if (titleView == null || bean == null) {
            return;
        }
        titleView.setText(bean.title != null ? bean.title : bean.name);
        lyricView.setText("");
        // Resets both stored times so the old duration is not shown and the video switch does not
        // pass the old position before new callbacks arrive.
        duration = position = 0;
        LyricsMgrImpl.getInstance().loadLyric(bean);
    }

    @Override
    public void onPauseChanged(boolean isPause) {
        if (playButton != null) {
            playButton.setText(isPause ? "播放" : "暂停");
        }
    }

    @Override
    public void onDuration(boolean isPlayList, long d) {
        duration = d;
        if (seekBar != null) {
            // The bar's max is the duration in ms; the int cast limits it to about 24.8 days.
            seekBar.setMax((int) d);
        }
    }

    @Override
    public void onProgress(boolean isPlayList, long pos) {
        position = pos;
        if (seekBar == null || seeking) {
            return;
        }
        seekBar.setProgress((int) pos);
        timeView.setText(format(pos) + " / " + format(duration));
        Lyrics lyrics = LyricsMgrImpl.getInstance().getLyrics();
        CommonBean cur = PlayerState.getCurBean();
        // The lyric line changes only once lyrics loaded successfully and a current bean exists;
        // otherwise the text cleared in onTrackChanged stays.
        if (lyrics != null && LyricsMgrImpl.getInstance().getState() == LyricsDefs.LoadState.SUCCESS && cur != null) {
            lyricView.setText(lyrics.getText(pos));
        }
    }

    private static String format(long ms) {
        // Whole seconds, truncated, as mm:ss; minutes are not capped at 59, so 3,725,000 ms gives
        // "62:05".
        long s = ms / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
