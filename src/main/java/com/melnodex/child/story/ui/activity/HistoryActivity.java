/*
 * Play history screen built on BaseMgtActivity, with a video tab and an audio tab, each backed by
 * its history fragment; unlike DownloadMgtActivity, it does not override getPageTitle.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.ui.frg.down.AudioHisFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.frg.down.VideoHisFrg;

import java.util.ArrayList;

/** Play history: videos and audio. */
public class HistoryActivity extends BaseMgtActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, HistoryActivity.class));
    }

    @Override
    protected void setupTitles(ArrayList<String> titleList) {
        // Same order as setupFragments: video first, then audio.
        titleList.add("视频");
        titleList.add("音频");
    }

    @Override
    protected void setupFragments(ArrayList<BaseManageFrg> fragments) {
        fragments.add(VideoHisFrg.newInstance());
        fragments.add(AudioHisFrg.newInstance());
    }
}
