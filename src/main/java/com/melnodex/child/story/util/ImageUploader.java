/*
 * Sends a local file as a one-part multipart POST. The query names the upload type, the current
 * user's uid (0 when no user is signed in) and the id. The URL the server returns is then kept in
 * a map keyed "type/id". getUploadedUrl reads that map, and getFullUrl turns a relative name into
 * an absolute address under the image path on the base host. upload blocks on network I/O, so
 * callers must run it off the main thread.
 */
package com.melnodex.child.story.util;

import android.text.TextUtils;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Uploads a picture to the user server (multipart POST, blocking) and names its URL. */
public class ImageUploader {
    private static final String TAG = "ImageUploader";
    /**
     * Both upload and getUploadedUrl use this map and may run on different threads, so each access
     * locks it.
     */
    private static final Map<String, String> uploaded = new HashMap<>();

    public enum UploadType {
        userHead, userBkg, albumCover
    }

    /** Blocking; true when the server took the file. */
    public static boolean upload(String path, String id, UploadType type) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        DuoUser user = UserManager.getInstance().getCurrentUser();
        String url = ApiUrls.BASE_USER_SERVER + "?action=upimg&type=" + type.name()
                + "&uid=" + (user == null ? 0 : user.getUid()) + "&name=" + id;
        String boundary = "----img" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // Writes the part header, then the raw file bytes, then the closing boundary. The file
            // name sent is the id, not the local file name.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + id
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Any non-2xx status fails without reading the body; a 404, for instance, gives 404 /
            // 100 = 4.
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            InputStream rin = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while ((n = rin.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            rin.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // A reply without retCode counts as success, and both 200 and 0 are accepted.
            int ret = json.optInt("retCode", 200);
            if (ret != 200 && ret != 0) {
                return false;
            }
            String got = json.optString("url", "");
            synchronized (uploaded) {
                // When the reply has no url, the key itself is stored, e.g. "userHead/42".
                uploaded.put(type.name() + "/" + id, TextUtils.isEmpty(got) ? type.name() + "/" + id : got);
            }
            return true;
        } catch (Exception e) {
            Logger.d(TAG, "upload failed " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The URL the server gave the uploaded file (relative until getFullUrl). */
    public static String getUploadedUrl(String id, UploadType type) {
        synchronized (uploaded) {
            String url = uploaded.get(type.name() + "/" + id);
            // Before any upload for this pair, returns the same relative "type/id" form.
            return url != null ? url : type.name() + "/" + id;
        }
    }

    public static String getFullUrl(String url, UploadType type) {
        if (TextUtils.isEmpty(url) || url.startsWith("http")) {
            return url;
        }
        // A relative name is put under the type folder unless it already starts with the type
        // name. So for userHead, "42" and "userHead/42" give the same URL.
        return ApiUrls.BASE_HOST + "/baby/usr/img/" + (url.startsWith(type.name()) ? url : type.name() + "/" + url);
    }
}
