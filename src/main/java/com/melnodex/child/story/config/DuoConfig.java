/*
 * Loads app-wide configuration into static holders for server, time limit, ad, game banner and bot
 * settings. It first applies the JSON saved in Prefs, then requests fresh config over the network
 * and saves any accepted response. A remote result that fails to parse, or a request error, falls
 * back to fetching from three fixed server addresses on a worker thread. Every path funnels into
 * parse, which updates only the sections present in the JSON.
 */
package com.melnodex.child.story.config;

import android.text.TextUtils;
import android.util.Log;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.http.HttpClient2;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.core.thread.ThreadManager;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

import org.json.JSONObject;

public class DuoConfig {
    private static final String KEY_SP_CONFIG = "DUO_CONFIG_JSON";

    public static ServerConfig SERVER_CONF = new ServerConfig();
    public static TimeLimitConf TIME_LIMIT_CONF = new TimeLimitConf();
    public static ADConf AD_CONF = new ADConf();
    public static GameBannerConf GAME_BANNER_CONF = new GameBannerConf();
    public static BotConfig BOT_CONF = new BotConfig();

    /**
     * The cached copy is applied before the request starts, so the static settings are populated
     * before any network reply arrives.
     */
    public static void init() {
        final String cfgJson = Prefs.getString(KEY_SP_CONFIG);
        if (!StringUtils.isEmpty(cfgJson)) {
            parse(cfgJson, true);
        }

        final NetworkRequest request = ApiUrls.getEduConfDefault();
        Log.i("url", request.getUrl());
        NetworkManager2.getInstance().request(request, new NetworkCallbacks.CacheCallback<JSONObject>() {

            @Override
            public void onCacheResult(JSONObject json) {
                // The network cache result is stored back under the same Prefs key as well as
                // applied, so the next init starts from it.
                if (json != null) {
                    Prefs.putString(KEY_SP_CONFIG, json.toString());
                    parse(json, true);
                }
            }
        }, false, new NetworkCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject json) {
                // The JSONObject form of parse returns false only for null, so the fallback runs
                // here only when the remote result is null.
                final boolean isOk = parse(json, false);
                if (isOk)
                    Prefs.putString(KEY_SP_CONFIG, json.toString());
                else
                    tryIp();
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                tryIp();
            }
        });
    }

    /**
     * Returns false for an empty string or text that the JSONObject constructor rejects, which is
     * what lets tryIp move on to the next address.
     */
    private static boolean parse(String json, boolean isCache) {
        if (StringUtils.isEmpty(json))
            return false;

        try {
            JSONObject cfgJson = new JSONObject(json);
            return parse(cfgJson, isCache);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Each section is applied only when its key exists, so absent sections keep their current
     * values. An exception is printed and swallowed, but the method still returns true.
     */
    private static boolean parse(final JSONObject json, boolean isCache) {
        if (json == null)
            return false;

        try {
            JSONObject svrJson = JsonUtils2.getJSONObject(json, "server");
            if (svrJson != null) {
                SERVER_CONF.init(svrJson);
            }

            JSONObject limitJson = JsonUtils2.getJSONObject(json, "timelimit");
            if (limitJson != null) {
                TIME_LIMIT_CONF.init(limitJson);
            }

            final String adCfgJson = JsonUtils2.getString(json, "ad");
            if (!TextUtils.isEmpty(adCfgJson)) {
                // Unlike the other sections, the ad settings are replaced with a new object rather
                // than updated in place, so code holding the previous ADConf reference keeps the
                // old values.
                AD_CONF = JsonUtils.getObject(adCfgJson, ADConf.class);
            }

            JSONObject botJson = JsonUtils2.getJSONObject(json, "bot");
            if (botJson != null) {
                BOT_CONF.init(botJson);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs the three fetches in order on a worker thread and stops at the first response that
     * parses. That response is saved as the raw string.
     */
    private static void tryIp() {
        ThreadManager.execute(ThreadManager.ThreadPriority.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                String[] ips = new String[]{ServerConfig.DEF_IP_1, ServerConfig.DEF_IP_2, ServerConfig.DEF_IP_3};
                for(int i = 0; i < 3; ++i) {
                    final NetworkRequest request = ApiUrls.getEduConf(ips[i]);
                    // The fetch runs synchronously on this worker thread. A result that is empty
                    // or not valid JSON fails parse and moves the loop to the next address.
                    String cfg = HttpClient2.fetch(request.getUrl());
                    if(parse(cfg, false)) {
                        Prefs.putString(KEY_SP_CONFIG, cfg);
                        break;
                    }
                }
            }
        });


    }
}
