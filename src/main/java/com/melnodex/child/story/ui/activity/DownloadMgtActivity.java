/*
 * Download manager screen built on BaseMgtActivity; it supplies the page title and two tabs, video
 * then audio, each backed by its collection fragment.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.ui.frg.down.AudioDownCollFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.frg.down.VideoDownCollFrg;

import java.util.ArrayList;

/** "My downloads": the video and audio download collections. */
public class DownloadMgtActivity extends BaseMgtActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, DownloadMgtActivity.class));
    }

    @Override
    protected String getPageTitle() {
        return "我的下载";
    }

    @Override
    protected void setupTitles(ArrayList<String> titleList) {
        // These titles line up by position with the fragments added in setupFragments: video
        // first, then audio.
        titleList.add("视频");
        titleList.add("音频");
    }

    @Override
    protected void setupFragments(ArrayList<BaseManageFrg> fragments) {
        fragments.add(VideoDownCollFrg.newInstance());
        fragments.add(AudioDownCollFrg.newInstance());
    }
}
