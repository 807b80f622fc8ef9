/*
 * Screen for one editable download list, chosen by a mode extra that the three static starters
 * set. open packs the mode and, when one is given, the collection bean as a bundle. initExtra
 * reads them back, and getPageTitle, setupTitles and setupFragments each branch on the mode. The
 * collection bundle goes unchanged to the chosen fragment as its arguments.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.down.AudioDownFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.frg.down.VideoDowningFrg;
import com.melnodex.child.story.ui.frg.down.VideoDownFrg;

import java.util.ArrayList;

/** One editable download list: an audio or video collection, or the running downloads. */
public class MgtContainerActivity extends BaseMgtActivity {
    private static final String EXTRA_MODE = "mgt_mode";
    private static final String EXTRA_BEAN = "mgt_bean";
    private static final int MODE_AUDIO = 1;
    private static final int MODE_VIDEO = 2;
    private static final int MODE_DOWNLOADING = 3;

    private int mode;
    private Bundle beanArgs;

    /** An audio collection's downloaded items. */
    public static void start(Activity activity, CommonBean collection) {
        open(activity, MODE_AUDIO, collection);
    }

    /** A video collection's downloaded items. */
    public static void startCollectionDetail(Activity activity, CommonBean collection) {
        open(activity, MODE_VIDEO, collection);
    }

    /** The items still downloading. */
    public static void startDownloadList(Activity activity) {
        // No bean is passed, so the downloading list gets no arguments.
        open(activity, MODE_DOWNLOADING, null);
    }

    private static void open(Activity activity, int mode, CommonBean bean) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MgtContainerActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        if (bean != null) {
            intent.putExtra(EXTRA_BEAN, bean.toBundle());
        }
        activity.startActivity(intent);
    }

    @Override
    protected void initExtra() {
        // A missing mode falls back to the downloading list.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_DOWNLOADING);
        beanArgs = getIntent().getBundleExtra(EXTRA_BEAN);
    }

    @Override
    protected String getPageTitle() {
        // Without a bean, the audio and video modes also show the downloading title.
        if (mode == MODE_DOWNLOADING || beanArgs == null) {
            return "正在下载";
        }
        CommonBean bean = CommonBean.fromBundle(beanArgs);
        // A bundle that yields no bean, or a bean with no name, falls back to the generic
        // downloads title.
        return bean != null && bean.name != null ? bean.name : "我的下载";
    }

    @Override
    protected void setupTitles(ArrayList<String> titleList) {
        // Exactly one tab, matching the single fragment added in setupFragments.
        titleList.add(mode == MODE_DOWNLOADING ? "下载中" : mode == MODE_AUDIO ? "音频" : "视频");
    }

    @Override
    protected void setupFragments(ArrayList<BaseManageFrg> fragments) {
        BaseManageFrg frg;
        if (mode == MODE_AUDIO) {
            frg = AudioDownFrg.newInstance();
        } else if (mode == MODE_VIDEO) {
            frg = VideoDownFrg.newInstance();
        } else {
            frg = VideoDowningFrg.newInstance();
        }
        // Set only when a bean came in, so the fragment receives the collection's fields as its
        // arguments.
        if (beanArgs != null) {
            frg.setArguments(beanArgs);
        }
        fragments.add(frg);
    }
}
