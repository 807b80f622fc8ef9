/*
 * Callback interfaces for NetworkManager2: one for cached answers, one for server answers
 * (optionally with a start notice), and one for errors.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.child.story.base.http.HttpError;

/** Callbacks of NetworkManager2; T is JSONObject or String. */
public class NetworkCallbacks {

    public interface CacheCallback<T> {
        void onCacheResult(T result);
    }

    public interface RemoteCallback2<T> {
        void onRemoteResult(T result);
    }

    public interface RemoteCallback<T> extends RemoteCallback2<T> {
        void onRemoteStart();
    }

    public interface ErrorCallback {
        void onError(HttpError error);
    }
}
