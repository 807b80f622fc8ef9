/*
 * Collects free-text feedback and an optional contact, packs them with app, OS and device details
 * into a JSON string, and passes it to Analytics. The submit button, wired in createContentView,
 * is the only click handled, and it triggers the validation and sending.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.analysis.Analytics;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;

import org.json.JSONObject;

public class FeedbackFrg extends BaseTitleFrg implements View.OnClickListener {
    private EditText mInputView = null, mContactView = null;

    /**
     * Stops with a toast when there is no network or the message is empty; the contact field has
     * no check.
     */
    private void submitFeedback() {
        if (!NetworkStateUtil.isNetworkAvailable()) {
            ToastUtil.show("当前网络不可用，请稍后重试。");
            return;
        }
        String content = mInputView.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtil.show("请输入反馈内容");
            return;
        }

        // Message and contact go through JSONObject.quote, which adds the quotes and escapes, so
        // say "hi" becomes "say \"hi\""; version, build and network values are inserted as they
        // are.
        String contract = mContactView.getText().toString();
        // 用户输入需转义后再拼入 JSON
        String report = "{\"AppId\":217,\"SVer\":\"" + AppInfo2.VERSION_NAME + "\",\"Ver\":" + AppInfo2.VERSION + "," +
                "\"OSVer\":\"" + Build.VERSION.RELEASE + "\",\"Brand\":\"" + Build.BRAND + "\","
                + "\"Network\":\"" + NetworkStateUtil.getNetworkType() + "\",\"YYS\":\"" + NetworkStateUtil.getNetworkType() + "\","
                + "\"Msg\":" + JSONObject.quote(content) + ",\"Contact\":" + JSONObject.quote(contract) + ",\"Device\":\"" + Build.MODEL + "\","
                + "\"Uid\":\"" + AppInfo2.ANDROID_ID + "\"}";
        // The report's outcome is not waited for; the success toast and the return to the previous
        // page follow at once.
        Analytics.reportFeedback(report);
        ToastUtil.show("反馈成功");
        FragmentNavigator.goBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn_submit:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getTitle() {
        return "意见反馈";
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View rootView = getInflater().inflate(R.layout.frg_feedback, container, false);
        mInputView = (EditText) rootView.findViewById(R.id.et_fb_content);
        mContactView = (EditText) rootView.findViewById(R.id.et_fb_contact);
        bindInputView(0, mInputView);
        mInputView.requestFocus();

        ViewUtils.setTextAndClick(rootView, R.id.tv_btn_submit, "发送建议", this);

        return rootView;
    }

}
