/*
 * Shows a side panel pinned to the right edge of the screen, with a three-column grid of items the
 * user can queue for download one at a time or all together. The constructor sizes the window,
 * hides the navigation bar and stores the list, the parent item and the host activity. The adapter
 * only exists after onCreate has run initViews, so both add methods depend on the dialog having
 * been shown. A tap on a VIP-only item by a non-VIP user leads to a verification popup and then a
 * possible purchase screen. Every queued item is handed to DataManager together with the parent
 * item.
 */
package com.melnodex.child.story.download.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.ui.view.VerifyPopup;
import com.melnodex.child.games.babysong.ui.view.VerifyView;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.MessageEvent;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.games.earlyedu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import callback.Callback2;

public class DownloadDialog extends Dialog implements View.OnClickListener {
    private DownloadDialogAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The initial empty list is overwritten in the constructor, possibly with null; getList
     * recreates it when needed.
     */
    private PagedList<CommonBean> list=new PagedList<>();
    /**
     * Parent item: passed as the second argument of every download request, and its rid is sent to
     * the purchase screen.
     */
    private CommonBean bean;
    private Activity activity;

    public DownloadDialog(Activity activity,  PagedList<CommonBean> list,CommonBean bean) {
        super(activity, R.style.DialogRight);
        setCanceledOnTouchOutside(true);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_video, null));
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.RIGHT;
        // getDimension returns pixels as a float, and the cast truncates the fraction.
        layoutParams.width = (int) activity.getResources().getDimension(R.dimen.download_dialog_width);
        layoutParams.height =WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Whenever the system bars change visibility, for example when the user swipes the
        // navigation bar in, the listener reapplies the immersive sticky flags so that the bars
        // hide again.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });

       // The list may be null here; getList handles that case.
       this.list=list;
        this.bean=bean;
        this.activity=activity;
        // 101: dialog shown
        EventBus.getDefault().post(new MessageEvent(101));

    }
    //添加全部到下载队列
    private void addAllToDownload(){
        // Skips items that already have a download state (>= 0) and items that are not Melnodex
        // type. The loop variable shadows the field, so the field is reached as this.bean below.
        List<CommonBean> addList=new ArrayList<>();
        // Reads from the adapter, not the field, so this needs initViews to have run.
        List<CommonBean> typeList= adapter.getDataList();
        for (int i=0;i<typeList.size();i++){
            CommonBean bean=typeList.get(i);
            // One database lookup per item, made on the calling thread.
            if(DbManager.getInstance().getDownDao().getDownState(bean.rid)>=0){
                continue;
            }
            if(bean.resType!=ResType.Melnodex) continue;
            addList.add(bean);
        }
        // The hard-coded toast covers both cases: everything is already queued, or nothing in the
        // list is of the Melnodex type.
        if (addList.size() == 0) {
            ToastUtil.show("都已在下载队列");
        }else{
            // All new items go in one batch call with this.bean as parent. For example, with 5
            // items of which 2 are queued and 1 is another type, 2 are sent.
            DataManager.getInstance().addDownloadList(activity,addList,this.bean);
            ToastUtil.show(activity.getResources().getString(R.string.tip_add_download_success));
            // A full refresh, because any number of cells may now show a new state icon.
            adapter.notifyDataSetChanged();
            MobclickAgent.onEvent(activity,"ev_download");
        }


    }


    //添加单个到下载
    private void addToDownload(CommonBean bean,int position){
        // A null bean returns silently. An item that is already queued only gets a toast, and
        // nothing is enqueued again.
        if(bean!=null){
            if(DbManager.getInstance().getDownDao().getDownState(bean.rid)>=0){
                ToastUtil.show(activity.getResources().getString(R.string.tip_cartoon_is_downloading));
                return;
            }
        }else{
            return;
        }

        // Non-Melnodex items are dropped silently, with no toast.
        if (bean.resType == ResType.Melnodex) {
            DataManager.getInstance().download(activity,bean,this.bean);
            // Only the tapped cell is rebound, which makes it reread its state from the database.
            adapter.notifyItemChanged(position);
            ToastUtil.show(activity.getResources().getString(R.string.tip_add_download_success));
        }
    }
    private void initViews(){
        findViewById(R.id.tv_all).setOnClickListener(this);
        findViewById(R.id.tv_go_download).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        recyclerView=(RecyclerView)findViewById(R.id.rv);

        // Three columns, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3, LinearLayoutManager.VERTICAL,false));
        adapter=new DownloadDialogAdapter(activity);
        adapter.setDataList(getList());
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Logged on every tap before the VIP check, so gated taps are counted too.
                // addAllToDownload logs the same event only on success.
                MobclickAgent.onEvent(activity,"ev_download");
                if(adapter.getItem(position).vip&&!UserManager.getInstance().isVip()){//需要购买
                    // The tapped item is not queued on this path, not even after a successful
                    // purchase.
                    showVerify();
                    return;
                }
                addToDownload(adapter.getItem(position),position);
            }
        });


    }

    private void showVerify() {
        // Dismissing first also posts the dismissed event.
        dismiss();
        VerifyPopup verifyPopup = new VerifyPopup(activity);
        verifyPopup.setOnOptionClickListener(new VerifyView.OptionListener() {
            @Override
            public void onAnswer(boolean right) {
                if (right) {
                    verifyPopup.dismiss();
                    // The user is refreshed only after a right answer, and VIP status is checked
                    // again inside the callback. A user who turns out to be VIP gets no further
                    // action.
                    UserManager.getInstance().refreshUser(activity, new Callback2<DuoUser>() {
                        @Override
                        public DuoUser onResult(DuoUser user, Object extra) {
                            if (!UserManager.getInstance().isVip()) {//开通会员
                                // Uses the parent item's rid, not the tapped item's.
                                ContainerActivity.startBuyVip(activity,"video_play",bean.rid);
                            }
                            return null;
                        }
                    }) ;
                }
            }
        });
        // The popup is anchored to the activity's decor view because this dialog is already gone.
        verifyPopup.show(activity.getWindow().getDecorView());
    }

    @Override
    public void dismiss() {
        // Every path that closes the dialog posts the event, including the outside-touch cancel,
        // since Dialog.cancel goes through dismiss.
        super.dismiss();
        // 102: dialog dismissed
        EventBus.getDefault().post(new MessageEvent(102));
    }

    /**
     * Never returns null; the first call after a null assignment stores a new empty list.
     */
    public PagedList<CommonBean> getList(){
        if(this.list==null){
            this.list=new PagedList<>();
        }
        return  this.list;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_all:
                addAllToDownload();
                break;
            case R.id.tv_go_download://跳转到下载页
                // The download screen is started before the activity finishes.
                DownloadMgtActivity.start(activity);
                // The dialog is dismissed, then the host activity is finished right after the
                // download manager screen is started.
                dismiss();
                activity.finish();
                break;
                default:
                    break;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before the views are built.
        setFullScreen();
        initViews();
    }
    //去掉状态栏
    private void setFullScreen(){
        // Hides the status bar; the constructor handles the navigation bar separately.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }
}
