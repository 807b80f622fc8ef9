/*
 * Lazily loads a list of app ads and keeps the first entry whose package is not installed on this
 * device. getInstance creates the singleton and starts one request; its cached result and its
 * network result both go through pick, and each overwrites adInfo, so whichever arrives last is
 * kept. Until one arrives getAdInfo returns null.
 */
package com.melnodex.child.story.data.mgr;

import android.content.pm.PackageManager;

import com.melnodex.child.story.App;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The house ad of the quit dialogs: another app of ours, from the content server's "quitad" list
 * ({"list":[{"pic","packagename"}]}). Apps already installed are skipped.
 */
public class AdManager {
    private static AdManager instance;
    /**
     * volatile so a value written by a request callback is seen by whatever thread later reads it
     * through getAdInfo.
     */
    private volatile AdInfo adInfo;

    public static class AdInfo {
        public String imageUrl;
        public String packageName;
    }

    /** The first call starts loading the list (the cached one first). */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
            instance.load();
        }
        return instance;
    }

    /** The ad to show, or null when there is none (yet). */
    public AdInfo getAdInfo() {
        return adInfo;
    }

    private void load() {
        NetworkCallbacks.RemoteCallback2<JSONObject> parse = new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                adInfo = pick(result);
            }
        };
        NetworkManager2.getInstance().request(ApiUrls.getQuitAd(), new NetworkCallbacks.CacheCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject result) {
                adInfo = pick(result);
            }
        }, true, parse, null);
    }

    private static AdInfo pick(JSONObject result) {
        JSONArray list = JsonUtils2.getJSONArray(result, "list");
        PackageManager pm = App.getInstance().getPackageManager();
        // A missing list leaves the loop at once and gives null.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            AdInfo info = new AdInfo();
            info.imageUrl = JsonUtils2.getString(item, "pic");
            info.packageName = JsonUtils2.getString(item, "packagename");
            // Entries lacking a picture or a package name are skipped, never returned.
            if (StringUtils.isEmpty(info.imageUrl) || StringUtils.isEmpty(info.packageName)) {
                continue;
            }
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // and that entry is returned; e.g. with [installed A, missing B] the result is B,
                // and when every entry is installed it is null.
                pm.getPackageInfo(info.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return info;
            }
        }
        return null;
    }
}
