package channel;

import android.app.Activity;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.util.DownloadChecker;

/** Access rules for content: VIP items for VIP users only, download bans, and channel lists from the server config. */
public class ChannelFilter {
    private ChannelFilter() {
    }

    /** True when the item may be played or downloaded by the current user. */
    public static boolean isAvailable(CommonBean bean) {
        return bean != null && (!bean.vip || UserManager.getInstance().isVip());
    }

    /**
     * Like isAvailable, and for download tags also the server's download ban; when refused, tells
     * the user and, for VIP items, opens the VIP purchase page with tag as its source.
     */
    public static boolean checkAccess(CommonBean bean, Activity activity, String tag) {
        if (tag != null && tag.contains("download") && DownloadChecker.isDownloadBlocked(bean, null)) {
            ToastUtil.show("该资源暂不支持下载");
            return false;
        }
        if (isAvailable(bean)) {
            return true;
        }
        ToastUtil.show("该内容为VIP专享，开通VIP后可用");
        if (bean != null && activity != null && !activity.isFinishing()) {
            ContainerActivity.startBuyVip(activity, tag, bean.rid);
        }
        return false;
    }

    /** True when channel is one of the entries of list (separated by commas, semicolons, bars or spaces). */
    public static boolean containsChannel(String channel, String list) {
        if (channel == null || list == null) {
            return false;
        }
        for (String c : list.split("[,;|\\s]+")) {
            if (c.trim().equals(channel)) {
                return true;
            }
        }
        return false;
    }
}
