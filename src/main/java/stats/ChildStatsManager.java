package stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.child.story.App;
import com.melnodex.child.story.base.network.NetworkManager2;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Per-child stored data: counters in the "child_stats" preferences, and the HTTP answers cached by
 * NetworkManager2 (group HTTP_CACHE, one file per md5 of the cache key).
 */
public class ChildStatsManager {
    public static final String HTTP_CACHE = "HTTP_CACHE";
    private static final ChildStatsManager INSTANCE = new ChildStatsManager();

    private ChildStatsManager() {
    }

    public static ChildStatsManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("child_stats", Context.MODE_PRIVATE);
    }

    /** Removes one entry of a group; for HTTP_CACHE, the cached answer of that cache key. */
    public void remove(String group, String key) {
        if (HTTP_CACHE.equals(group)) {
            new File(NetworkManager2.getInstance().getCacheDir(), md5(key)).delete();
        } else {
            prefs().edit().remove(group + "/" + key).apply();
        }
    }

    /** Forgets everything kept for the current child: counters and cached answers. */
    public void clear() {
        prefs().edit().clear().apply();
        File[] files = NetworkManager2.getInstance().getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Writes pending changes to disk now (before the process ends). */
    public void flush() {
        prefs().edit().commit();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
