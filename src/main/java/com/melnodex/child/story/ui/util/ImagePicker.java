package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melnodex.child.story.messagemgr.events.MessageEvents;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
/**
 * Picks an image from the gallery. The pick type is carried in the request code; the picked image
 * is copied to a cache file whose path is given to the callback and posted as GetPicEvent.
 */
public class ImagePicker {
    private static final int REQUEST_BASE = 0x5100;
    private static final ImagePicker INSTANCE = new ImagePicker();

    /** Result of a pick: the path of the copied image, or an error message. */
    public interface Callback {
        void onResult(String path);

        void onError(String msg);
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    /** Opens the gallery; type comes back from getPickType with the result. */
    public void pick(Activity activity, int type) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_BASE + type);
    }

    public void pickImage(Activity activity, int type) {
        pick(activity, type);
    }

    public int getPickType(int requestCode) {
        return requestCode - REQUEST_BASE;
    }

    public boolean isPickRequest(int requestCode) {
        return requestCode >= REQUEST_BASE && requestCode < REQUEST_BASE + 0x100;
    }

    /** Handles onActivityResult; returns false for a request that is not a pick. */
    public boolean handleResult(Activity activity, int requestCode, int resultCode, Intent data, Callback callback) {
        if (!isPickRequest(requestCode)) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            if (callback != null) {
                callback.onError("cancelled");
            }
            return true;
        }
        String path = copyToCache(activity, data.getData(), getPickType(requestCode));
        if (path == null) {
            if (callback != null) {
                callback.onError("read failed");
            }
            return true;
        }
        if (callback != null) {
            callback.onResult(path);
        }
        EventBus.getDefault().post(new MessageEvents.GetPicEvent(getPickType(requestCode), path));
        return true;
    }

    private String copyToCache(Activity activity, Uri uri, int type) {
        File out = new File(activity.getCacheDir(), "pick_" + type + "_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
