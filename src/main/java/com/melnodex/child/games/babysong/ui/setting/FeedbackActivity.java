/*
 * Collects feedback text and optional contact details and packs them with device and app fields
 * into a hand-built JSON string. That string is handed to Analytics.reportFeedback. The submit
 * button calls submitFeedback, which checks the network and then the content before sending, and
 * closes the screen after reporting.
 */
package com.melnodex.child.games.babysong.ui.setting;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.analysis.Analytics;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.utils.StringUtils;

import org.json.JSONObject;

public class FeedbackActivity extends ToolbarActivity {

    private EditText contentInput = null;
    private EditText contactInput = null;

    // Escapes user text for embedding inside a JSON string literal
    private static String escapeJson(String text) {
        // quote returns the escaped text wrapped in double quotes, and substring drops those two
        // quotes so the result fits between the quotes already in the template. For example, say
        // "hi" comes back as say \"hi\", and empty input gives an empty string.
        String quoted = JSONObject.quote(text);
        return quoted.substring(1, quoted.length() - 1);
    }

    private void submitFeedback() {
        // The network is checked before the content, so an offline user sees the network message
        // even when the form is empty.
        if (!NetworkStateUtil.isNetworkAvailable()) {
            ToastUtil.show("当前网络不可用，请稍后重试。");
            return;
        }
        String content = contentInput.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtil.show("请输入反馈内容");
            return;
        }

        // Contact is optional and is sent as an empty string when left blank. Only Msg and Contact
        // go through escapeJson, and Ver is written without quotes so it stays a JSON number.
        String contact = contactInput.getText().toString();
        String fbStr = "{\"AppId\":224,\"SVer\":\"" + AppInfo2.VERSION_NAME
                + "\",\"Ver\":" + AppInfo2.VERSION +
                ",\"OSVer\":\"" + Build.VERSION.RELEASE + "\",\"Brand\":\"" + Build.BRAND
                + "\",\"Network\":\"" + NetworkStateUtil.getNetworkType()
                + "\",\"YYS\":\"" + NetworkStateUtil.getNetworkType()
                + "\",\"Msg\":\"" + escapeJson(content)
                + "\",\"Contact\":\"" + escapeJson(contact)
                + "\",\"Device\":\"" + Build.MODEL
                + "\",\"Uid\":\"" + AppInfo2.ANDROID_ID + "\"}";
        Analytics.reportFeedback(fbStr);
        ToastUtil.show("反馈成功");
        // The toast and the close happen straight after reportFeedback returns, without checking
        // any result from it.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frg_feedback);
        setTitleResourceWithBack(R.string.user_feedback, true);
        contentInput = (EditText) findViewById(R.id.et_fb_content);
        contactInput = (EditText) findViewById(R.id.et_fb_contact);
        contentInput.requestFocus();
        findViewById(R.id.tv_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });

    }

    @Override
    protected boolean shouldHideKeyboard() {
        return true;
    }
}
