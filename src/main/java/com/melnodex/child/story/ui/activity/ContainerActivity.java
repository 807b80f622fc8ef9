/*
 * Hosts one of several fragments in a single activity. Each static start method puts a PARAM_FRG
 * type code and that screen's extras into an intent. onCreate reads the code, using 1 if it is
 * absent, adjusts the status bar, builds the matching fragment from the extras and places it in
 * v_container. Buy-study screens open only after ParentDialog is confirmed, and openBuyDirect
 * builds a minimal bean for one lesson before taking that route.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.DuoWebViewFrg;
import com.melnodex.child.story.ui.frg.buy.BuyStudyWebFrg;
import com.melnodex.child.story.ui.frg.buy.BuyVipWebFrgN;
import com.melnodex.child.story.ui.frg.down.DownMoreFrg;
import com.melnodex.child.story.ui.frg.user.UserSongRankFrg;
import com.melnodex.child.story.ui.util.ParentDialog;
import com.melnodex.games.earlyedu.R;

/**
 * 复用容器
 */
public class ContainerActivity extends AppCompatActivity {
    /**
     * Selects the hosted fragment; a value matching none of the constants below leaves the
     * container empty.
     */
    public static final String PARAM_FRG = "PARAM_FRG";
    public static final int FRG_AUDIO_BOOK_LIST = 1;
    public static final int FRG_WEB_VIEW = 2;
    public static final int FRG_AUDIO_STORY = 3;
    public static final int FRG_DOWN_MORE = 4;
    public static final int FRG_AUDIO_2_VIDEO = 5;
    public static final int FRG_BUY_STUDY = 15;
    public static final int FRG_BUY_VIP = 16;
    /**
     * Key for a CommonBean bundle; each bean-based screen rebuilds the bean from it in onCreate.
     */
    public static final String PARAM_BEAN = "PARAM_BEAN";

    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_URL = "PARAM_URL";

    public static final String PARAM_BUY_STYDY_FROMTYPE = "PARAM_BUY_STYDY_FROMTYPE";
    public static final String PARAM_CHILD_ID = "PARAM_CHILD_ID";
    public static final String PARAM_PID = "PARAM_PID";

    /**
     * bean must be non-null because its bundle is taken here; child_id is sent as a separate
     * extra.
     */
    public static void startAudioBookList(Activity activity, CommonBean bean, int child_id) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_AUDIO_BOOK_LIST);
        intent.putExtra(PARAM_BEAN, bean.toBundle());
        intent.putExtra(PARAM_CHILD_ID, child_id);
        activity.startActivity(intent);
    }

    public static void startWebView(Activity activity, String title, String mUrl) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_WEB_VIEW);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_URL, mUrl);
        activity.startActivity(intent);
    }

    /**
     * Only the story and download-more screens call this; the other screens leave the header
     * untouched.
     */
    private void setupHeader(String title) {
        findViewById(R.id.v_header).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static void startAudioToVideo(Activity activity, CommonBean common) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_AUDIO_2_VIDEO);
        intent.putExtra(PARAM_BEAN, common.toBundle());
        activity.startActivity(intent);
    }

    public static void startAudioStory(Activity activity, CommonBean common) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_AUDIO_STORY);
        intent.putExtra(PARAM_BEAN, common.toBundle());
        activity.startActivity(intent);
    }


    /**
     * The source string and id are stored under frm and frmrid rather than the PARAM_ keys, and
     * onCreate reads them back under the same names.
     */
    public static void startBuyVip(Activity activity, String from, int id) {
        Log.i("startBuyVip", from + "  " + id);
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_BUY_VIP);
        intent.putExtra("frm", from);
        intent.putExtra("frmrid", id);
        activity.startActivity(intent);
    }

    public static void startDownMore(Activity activity, int pid) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_DOWN_MORE);
        intent.putExtra(PARAM_PID, pid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type falls back to the audio book list.
        int frg_type = getIntent().getIntExtra(PARAM_FRG, 1);
        // From API 23 on, the VIP page is laid out under a transparent status bar; these flags are
        // set before setContentView.
        if (frg_type == FRG_BUY_VIP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_container);
        // From API 23 on, every other screen gets dark status-bar icons.
        if (frg_type != FRG_BUY_VIP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Fragment frg = null;
        if (frg_type == FRG_AUDIO_BOOK_LIST) {
            Bundle bundle = getIntent().getBundleExtra(PARAM_BEAN);
            int child_id = getIntent().getIntExtra(PARAM_CHILD_ID, 0);
            frg = AudioBookListFrg.newInstance(true, CommonBean.fromBundle(bundle), child_id);
            // The raw bean bundle is then set as the fragment's arguments, replacing any arguments
            // set earlier.
            frg.setArguments(bundle);
        } else if (frg_type == FRG_WEB_VIEW) {
            String title = getIntent().getStringExtra(PARAM_TITLE);
            String url = getIntent().getStringExtra(PARAM_URL);
            frg = DuoWebViewFrg.newInstance(title, url);
        } else if (frg_type == FRG_AUDIO_STORY) {
            Bundle bundle = getIntent().getBundleExtra(PARAM_BEAN);
            frg = UserSongRankFrg.newInstance(CommonBean.fromBundle(bundle), true);
            frg.setArguments(bundle);
            setupHeader("故事屋");
        } else if (frg_type == FRG_DOWN_MORE) {
            int pid = getIntent().getIntExtra(PARAM_PID, 27);
            frg = DownMoreFrg.newInstance(pid);
            setupHeader("下载更多");
        } else if (frg_type == FRG_AUDIO_2_VIDEO) {
            Bundle bundle = getIntent().getBundleExtra(PARAM_BEAN);
            frg = AudioHomeToVideoFrgN.newInstance(CommonBean.fromBundle(bundle));
        } else if (frg_type == FRG_BUY_STUDY) {
            Bundle bundle = getIntent().getBundleExtra(PARAM_BEAN);
            // fromType defaults to 3 when the extra is missing, the same value that openBuyDirect
            // passes.
            frg = BuyStudyWebFrg.newInstance(CommonBean.fromBundle(bundle), getIntent().getIntExtra(PARAM_BUY_STYDY_FROMTYPE, 3));
        } else if (frg_type == FRG_BUY_VIP) {
            frg = BuyVipWebFrgN.newInstance(getIntent().getStringExtra("frm"), getIntent().getIntExtra("frmrid", 0));
        }
        // replace swaps out whatever the container holds; commit is asynchronous, so the fragment
        // attaches after onCreate returns.
        if (frg != null) {
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.v_container, frg);
            fragmentTransaction.commit();
        }
    }

    public static void startBuyStudy(final Activity activity, final CommonBean bean, final int fromType) {
        // The intent is built only inside onConfirm, so nothing starts unless the dialog is
        // confirmed.
        ParentDialog.show(activity, new ParentDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(activity, ContainerActivity.class);
                intent.putExtra(PARAM_FRG, FRG_BUY_STUDY);
                intent.putExtra(PARAM_BUY_STYDY_FROMTYPE, fromType);
                intent.putExtra(PARAM_BEAN, bean.toBundle());
                activity.startActivity(intent);
            }
        });

    }

    /** Buy one lesson of the game straight from the game page: the course buy page for that lesson id. */
    public static void openBuyDirect(Activity activity, CommonBean bean, int lessonId) {
        // Only id, type and name are filled in. For example, lessonId 7 with a bean of type 2
        // named X gives id 7, type 2 and name X. A null bean leaves type and name unset.
        CommonBean lesson = new CommonBean();
        lesson.id = lessonId;
        if (bean != null) {
            lesson.type = bean.type;
            lesson.name = bean.name;
        }
        // This goes through startBuyStudy, so the ParentDialog check still applies.
        startBuyStudy(activity, lesson, 3);
    }

}
