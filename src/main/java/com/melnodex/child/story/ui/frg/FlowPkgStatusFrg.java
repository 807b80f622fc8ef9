/*
 * Shows the phone number's data use today and this month under a monthly data package, and lets a
 * subscribed user cancel it. LoadableFrg drives the loading: createRequest builds a usage query
 * for the phone stored in DataManager2, and parseResult fills the two usage labels from the JSON
 * reply. createContentView decides once, from DataManager2, whether the cancel label is clickable.
 * A click on it opens a confirm dialog whose OK button calls requestUnsubscribe.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.mgr.DataManager2;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;
import format.PlayCountFormatter;

import java.util.Locale;

import org.json.JSONObject;

public class FlowPkgStatusFrg extends LoadableFrg implements View.OnClickListener {
    /**
     * LoadableFrg builds the content view before any load can start, so these labels are set by
     * the time parseResult runs.
     */
    private TextView dayUsageText = null;
    private TextView monthUsageText = null;
    private TextView unsubscribeText = null;

    @Override
    protected View createContentView(ViewGroup container) {
        final View flowPkgView = getInflater().inflate(R.layout.frg_flow_pkg_status, container, false);
        dayUsageText = flowPkgView.findViewById(R.id.flow_package_day);
        monthUsageText = flowPkgView.findViewById(R.id.flow_package_month);
        unsubscribeText = flowPkgView.findViewById(R.id.unsubscribe_flow_package_tv);

        // The label is clickable only for a subscriber whose package type is not 199; otherwise it
        // reads as already cancelled, effective next month.
        int flowType = DataManager2.getInstance().getPackageType();
        if (DataManager2.getInstance().isSubscribed() && flowType != 199) {
            //可以退定
            unsubscribeText.setOnClickListener(this);
        } else {
            unsubscribeText.setText("已退订（次月生效）");
        }

        if (DataManager2.getInstance().isFlowOverflow()) {
            ((TextView)flowPkgView.findViewById(R.id.tips_flow_pkg_open)).setText("已达流量上限，流量包不可用");
            ((ImageView)flowPkgView.findViewById(R.id.mark_flow_pkg_open)).setImageResource(R.drawable.mark_flow_pkg_overflow);
        }
        return flowPkgView;
    }

    @Override
    protected int parseResult(JSONObject resultJson, boolean isFromCache) {
        // A missing code reads as -1 and fails like any other non-zero code. Returning
        // STATE_FAILED also makes LoadableFrg drop the cached reply.
        int code = JsonUtils2.getInt(resultJson, "code", -1);
        if (code != 0) {
            ToastUtil.show("服务异常,错误码:" + code);
            return LoadableFrg.STATE_FAILED;
        }
        // Missing usage fields count as 0.
        int dayUsage = JsonUtils2.getInt(resultJson, "day", 0);
        int monthUsage = JsonUtils2.getInt(resultJson, "month", 0);

        dayUsageText.setText(String.format(Locale.getDefault(), "今日使用流量： %s", PlayCountFormatter.format(dayUsage)));
        monthUsageText.setText(String.format(Locale.getDefault(), "本月使用流量（上限为6G）： %s", PlayCountFormatter.format(monthUsage)));
        return LoadableFrg.STATE_CONTENT;
    }

    @Override
    protected NetworkRequest createRequest(boolean isRemote) {
        // The flag is ignored, so cached, first and retry loads all send the same query.
        return ApiUrls.queryFlow(DataManager2.getInstance().getPhone());
    }

    @Override
    protected String getTitle() {
        return "电信包月";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unsubscribe_flow_package_tv:
                // Nothing is sent until the user presses OK; the other button carries no action.
                DialogBuilder.create(getHostActivity(), R.id.common_dialog).show("提示",
                        "退订服务当月申请、次月失效，退订当月本服务仍然生效。您确定要退订电信流量包月服务么？",
                        new DialogButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestUnsubscribe();
                            }
                        }), new DialogButton("取消", null));
                break;

        }
    }

    private void requestUnsubscribe() {
        // Sent straight through NetworkManager2, so it leaves the page's view state and
        // isRequesting untouched.
        final NetworkRequest request = ApiUrls.unsubscribe(DataManager2.getInstance().getPhone());
        NetworkManager2.getInstance().request(request,
                new NetworkCallbacks.RemoteCallback2<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject resultJson) {
                        int code = JsonUtils2.getInt(resultJson, "code", -1);
                        // On code 0 the label shows the cancelled text and loses its listener, so
                        // the dialog cannot be reopened. Any other code, including a missing one
                        // read as -1, only shows a toast.
                        if (code == 0) {
                            ToastUtil.show("您已成功退订电信流量包月服务");
                            unsubscribeText.setText("已退订（次月生效）");
                            unsubscribeText.setOnClickListener(null);
                        } else {
                            ToastUtil.show("退订操作失败，错误吗：" + code);
                        }
                    }
                },
                new NetworkCallbacks.ErrorCallback() {

                    @Override
                    public void onError(HttpError error) {
                        // A connection failure leaves the label clickable, so the user can try
                        // again.
                        ToastUtil.show("服务器连接失败，请检查网络设置或稍后重试");
                    }
                });
    }
}
