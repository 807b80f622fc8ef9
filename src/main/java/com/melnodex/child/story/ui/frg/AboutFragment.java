/*
 * Builds the content of an about screen under a titled base fragment. It inflates the layout,
 * fills an app-name line with the name, version and channel, and sets two fixed text blocks, one
 * from a literal and one from a string resource.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.games.earlyedu.R;

public class AboutFragment extends BaseTitleFrg{
    private static final String TAG = "AboutFragment";

    @Override
    protected View createContentView(ViewGroup container) {
        Logger.log(TAG, "onCreateView");
        View root = getInflater().inflate(R.layout.fragment_about, container, false);
        TextView appName = root.findViewById(R.id.about_app_name);
        // The name line is set only if the view exists; the format puts version and channel in
        // parentheses joined by an underscore.
        if (appName != null)
            appName.setText(String.format("%s(%s_%s)", AppInfo2.getStringRes(com.qq.e.R.string.app_name), AppInfo2.VERSION_NAME, AppInfo2.UMENG_CHANNEL));

        TextView tvCustom = root.findViewById(R.id.custom_about);
        String strCustomAbout = "星星乐园属于网络服务商平台，除已获得的正式授权作品、自行制作作品外，星星乐园平台仅提供链接服务，平台不对链接内容进行知识产权的审查。\n" +
                "如权利人发现平台有关资源涉及侵犯知识产权或者投诉、建议，可通过以下联系方式通知星星乐园平台。\n" +
                "权利人投诉或建议，应提供证明权属的资料，包括但不限于：版权文件、作品名称或网址、身份材料等。";
        tvCustom.setText(strCustomAbout);
        ((TextView) root.findViewById(R.id.tv_content)).setText(R.string.about_content);
        return root;
    }

    @Override
    protected String getTitle() {
        return "关于";
    }

}
