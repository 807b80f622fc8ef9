package com.melnodex.child.story.ui.util;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.events.UserEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lives as long as the main screen: follows sign-in and sign-out so statistics can tell signed-in
 * from guest actions, and lets go of its registrations when the app exits.
 */
public class BackExitHelper {
    private static volatile boolean signedIn;

    public BackExitHelper() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgLogout(UserEvents.LoginoutEvent event) {
        signedIn = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMsgLogin(UserEvents.InfoChangedEvent event) {
        signedIn = true;
    }

    /** Called when the user leaves the app. */
    public void onExit() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Suffix of a statistics event id: "_login" for a signed-in user, "_guest" otherwise. */
    public static String eventSuffix(CommonBean bean) {
        return signedIn ? "_login" : "_guest";
    }
}
