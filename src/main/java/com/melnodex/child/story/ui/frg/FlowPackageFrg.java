/*
 * Shows the monthly data package offer page with a styled tip, price and two links. Both links
 * lead to FlowPkgOrderFrg through openOrder, passing act 0 or 1 and clearing the back stack first.
 * When the type argument read in onCreate is 1, createContentView hides all these views.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;

public class FlowPackageFrg extends BaseTitleFrg implements View.OnClickListener {

    private static final String TAG = "FlowPackageFrg";

    /**
     * Only the value 1 changes anything: it hides the offer views in createContentView.
     */
    private int type = 0;
    // 从哪个页面进入
    private String from = "unknown";

    @Override
    protected String getTitle() {
        return "流量包月";
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.order_flow_package_tv:
                openOrder(0);
                break;
            case R.id.activate_flow_package:
                openOrder(1);
                break;
        }
    }

    /**
     * actType becomes the act argument that FlowPkgOrderFrg reads in its onCreate;
     * order_flow_package_tv passes 0 and activate_flow_package passes 1.
     */
    private void openOrder(int actType) {
        Bundle bundle = new Bundle();
        bundle.putInt("act", actType);
        FragmentNavigator.clearStack(getActivity());
        FragmentNavigator.navigateTo(Fragment.instantiate(App.getInstance(), FlowPkgOrderFrg.class.getName(), bundle), "FlowPkgOrderFrg");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing type reads as 0, so the full offer is shown.
            type = args.getInt("type");
            from = args.getString("frm");
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        Logger.info(TAG, "onCreateView");
        View contentView = getInflater().inflate(R.layout.frg_flow_package, container, false);
        TextView tv = ViewUtils.setText(contentView, R.id.flow_package_title, "电信包月");

        TextView tipsTv = ViewUtils.findTextView(contentView, R.id.flow_package_tips);
        SpannableString ss = new SpannableString("现在订购，即可享受播放或下载儿歌、故事等内容，流量费全免！");
        // Indices 23 to 29 cover the last six characters, 流量费全免！, shown in orange.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa500")), 23, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsTv.setText(ss);

        TextView price = ViewUtils.findTextView(contentView, R.id.flow_package_price);
        SpannableString ss2 = new SpannableString("\u00a5 10/月");
        // In "¥ 10/月", indices 0 to 4 colour "¥ 10" red and 2 to 4 enlarge just "10" by 1.73
        // times.
        ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#e43f38")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(new RelativeSizeSpan(1.73f), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        price.setText(ss2);

        TextView orderTv = ViewUtils.findTextView(contentView, R.id.activate_flow_package);
        SpannableString ss3 = new SpannableString("如果您已开通畅听包，请立即激活状态 >>");
        // Indices 11 to 20 colour 立即激活状态 >>, the tail of this link text.
        ss3.setSpan(new ForegroundColorSpan(Color.parseColor("#2bc6c8")), 11, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderTv.setText(ss3);
        orderTv.setOnClickListener(this);

        TextView activateTv = ViewUtils.setTextAndClick(contentView, R.id.order_flow_package_tv, "", this);

        // type 1 hides the title, tip, price and both links.
        if (type == 1) {
            tv.setVisibility(View.GONE);
            tipsTv.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            orderTv.setVisibility(View.GONE);
            activateTv.setVisibility(View.GONE);
        }
        return contentView;
    }
}
