package com.melnodex.child.games.babysong.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.story.AppInfo2;

public class AboutActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about);
        setTitleResourceWithBack(R.string.about, true);
        TextView aboutAppName = (TextView) findViewById(R.id.about_app_name);
        if (aboutAppName != null) {
            // Formats as name(version). For example, a name "Songs" and version "3.2.0" give
            // "Songs(3.2.0)".
            aboutAppName.
                    setText(String.format("%s(%s)", AppInfo2.getStringRes(R.string.app_name),
                            AppInfo2.VERSION_NAME));
        }

        //======================双网备案信息===============================
        TextView mTvIcp = findViewById(R.id.tv_icp);
        SpannableString spanString = new SpannableString(getString(R.string.app_icp));
        ForegroundColorSpan foregroundColorSpanBlue = new ForegroundColorSpan(getResources().getColor(R.color.book_tab_selected));
        // The span covers the first occurrence of the icp text inside app_icp. If it starts at
        // index 5 and is 10 characters long, the range is [5,15). The app_icp text has to contain
        // the icp text, because indexOf returns -1 when it does not.
        int startIndex = getString(R.string.app_icp).indexOf(getString(R.string.icp));
        int endIndex = startIndex + getString(R.string.icp).length();
        // The click span below reuses the same start and end, so the coloured part and the
        // tappable part always match.
        spanString.setSpan(foregroundColorSpanBlue, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ClickableSpan() { // 富文本
            @Override
            public void onClick(@NonNull View view) {
                Uri content_url = Uri.parse("https://beian.miit.gov.cn/");
                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                // NEW_TASK together with CLEAR_TASK starts the viewer in a task that is cleared
                // before the viewer is launched.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvIcp.setText(spanString);
        // Without LinkMovementMethod on this TextView, taps never reach the ClickableSpan.
        mTvIcp.setMovementMethod(LinkMovementMethod.getInstance());
        // 版权声明
        TextView tvCustomAbout = findViewById(R.id.custom_about);
        tvCustomAbout.setText(
                "\n\n申明：\n" +
                        "儿歌多多小朋友版属于网络服务商平台，除已获得的正式授权作品、自行制作作品外，儿歌多多小朋友版平台仅提供链接服务，平台不对链接内容进行知识产权的审查。\n" +
                        "如权利人发现平台有关资源涉及侵犯知识产权或者投诉、建议，可通过以下联系方式通知儿歌多多小朋友版平台。\n" +
                        "权利人投诉或建议，应提供证明权属的资料，包括但不限于：版权文件、作品名称或网址、身份材料等。"
        );
        //======================双网备案信息===============================
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(R.string.about_content);

    }
}
