package com.melnodex.child.story.data.mgr;

import com.melnodex.base.utils.Prefs;

import org.json.JSONObject;

/** The telecom data-plan ("flow package") subscription, as the server last reported it. */
public class DataManager2 {
    /** Whether the plan is offered to users who have not subscribed. */
    public static boolean IsOpenToUser = false;
    static final String KEY_FLOW_PKG = "key_flow_pkg";

    private static DataManager2 instance;
    private JSONObject flowPkg;

    public static synchronized DataManager2 getInstance() {
        if (instance == null) {
            instance = new DataManager2();
        }
        return instance;
    }

    private DataManager2() {
        try {
            flowPkg = new JSONObject(Prefs.getString(KEY_FLOW_PKG, "{}"));
        } catch (Exception e) {
            flowPkg = new JSONObject();
        }
    }

    /** Keeps the server's package state ({status, phone, type, overflow}). */
    public synchronized void saveFlowPkg(JSONObject pkg, boolean onlyMemory) {
        flowPkg = pkg == null ? new JSONObject() : pkg;
        if (!onlyMemory) {
            Prefs.putString(KEY_FLOW_PKG, flowPkg.toString());
        }
    }

    public synchronized boolean isSubscribed() {
        return flowPkg.optInt("status", 0) == 200;
    }

    public synchronized int getPackageType() {
        return flowPkg.optInt("type", 0);
    }

    public synchronized boolean isFlowOverflow() {
        return flowPkg.optInt("overflow", 0) == 1;
    }

    /** The subscribed phone number, which the flow-package requests carry. */
    public synchronized String getPhone() {
        return flowPkg.optString("phone", "");
    }
}
