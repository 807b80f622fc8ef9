/*
 * Opens one user's content page. launch packs the user's uid, name, root id and a column type
 * taken from CommonBean.type into the Intent, and onCreate reads them back and places a single
 * fragment in list_frag_layout. paramType decides which fragment class is built and which flag
 * getFrgFlag hands to it. The static Instance points at the created activity until onDestroy, and
 * Umeng page tracking runs between resume and pause.
 */
package com.melnodex.child.story.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.DdFragmentActivity;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.frg.user.UserHomeFrgN;
import com.melnodex.child.story.ui.frg.user.UserSongsFrgV2;
import com.melnodex.games.earlyedu.R;
import com.umeng.analytics.MobclickAgent;

public class UserHomeActivityV2 extends DdFragmentActivity {
    /**
     * Holds the most recently created instance; any onDestroy sets it to null, even if another
     * instance is still alive.
     */
    public static UserHomeActivityV2 Instance;

    public static final String PARAM_TYPE = "PARAM_TYPE";
    //type  混合栏目
    public static final int TYPE_MIX_AUDIO = 2001;
    public static final int TYPE_MIX_VIDEO = 2002;
    /**
     * Stays 1001 only when the Intent has no extras or no PARAM_TYPE; launch always sends 2001 or
     * 2002.
     */
    private int paramType = 1001;

    @Override
    protected int getPageTag() {
        return 23;
    }

    public static void launch(Context context, CommonBean data, int rootId) {
        Intent intent = new Intent(context, UserHomeActivityV2.class);
        intent.putExtra("uid", data.uid);
        intent.putExtra("name", data.name);
        intent.putExtra("rootid", rootId);
        // Type 1001 maps to TYPE_MIX_AUDIO (2001) and any other type to TYPE_MIX_VIDEO (2002).
        intent.putExtra(PARAM_TYPE, data.type == 1001 ? TYPE_MIX_AUDIO : TYPE_MIX_VIDEO);
        context.startActivity(intent);
    }

    @Override
    public int getFrgFlag() {
        // The parent's flag is kept only for type 1001; the mix types get 0, so a page opened
        // through launch always passes flag 0.
        return paramType == 1001 ? super.getFrgFlag() : 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UmengShareHelper.handleActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_v2);
        Instance = UserHomeActivityV2.this;

        long uid = 0;
        // These defaults apply only when the Intent carries no extras; if there are extras but no
        // "name", getString gives null instead.
        String name = "小熊用户";
        int rootId = 0;
        Intent intent = getIntent();
        if (intent != null && null != intent.getExtras()) {
            Bundle bundle = intent.getExtras();
            uid = bundle.getLong("uid", 0);
            name = bundle.getString("name");
            rootId = bundle.getInt("rootid", 0);
            paramType = bundle.getInt(PARAM_TYPE, 1001);
        }
        addUserFragment(rootId, uid, name);
    }

    private void addUserFragment(int rootId, long uid, String name) {
        LoadableFrg frg;
        // 1001 builds the songs fragment, which uses rootId; the mix types build UserHomeFrgN with
        // paramType as its tab, and rootId is not passed.
        if (paramType == 1001) {
            frg = UserSongsFrgV2.newInstance(rootId, uid, name, getFrgFlag());
        } else {
            frg = UserHomeFrgN.createWithTab(uid, name, getFrgFlag(), paramType);

        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.list_frag_layout, frg);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(UserHomeActivityV2.this);
        MobclickAgent.onPageEnd("UserHomeActivityV2");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(UserHomeActivityV2.this);
        MobclickAgent.onPageStart("UserHomeActivityV2");
    }

}
