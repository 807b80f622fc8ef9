/*
 * Sends a delete request for one song or album and turns the server's answer into exactly one
 * success or fail call on the given ResultCallback. The lazily created singleton keeps no state
 * between calls. delete chooses the album or story request from bean.isAlbum and hands it to
 * NetworkManager2 with a result callback and an error callback. A retCode of 200 maps to success;
 * any other code, or a missing request, answer or error, maps to fail.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;

import org.json.JSONObject;

import callback.ResultCallback;

/** Deletes the signed-in user's own song or album on the user server (action=delworks). */
public class SongDeleteManager {
    private static SongDeleteManager instance;

    public static synchronized SongDeleteManager getInstance() {
        if (instance == null) {
            instance = new SongDeleteManager();
        }
        return instance;
    }

    /** success() once the server removed it, else fail(retCode, or -1 without a request or answer). */
    public void delete(final CommonBean bean, final ResultCallback callback) {
        // A null bean leaves request null, and so does a null request from either ApiUrls builder;
        // both end in fail(-1) below without any network call.
        NetworkRequest request = bean == null ? null
                : bean.isAlbum ? ApiUrls.deleteAlbumWork(bean.id) : ApiUrls.deleteStoryWork(bean.id);
        if (request == null) {
            callback.fail(-1);
            return;
        }
        NetworkManager2.getInstance().request(request, null, false, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                // A null answer, or one without retCode, gives -1, so {"retCode":404} fails with
                // 404 and {} fails with -1.
                int code = result == null ? -1 : result.optInt("retCode", -1);
                if (code == 200) {
                    callback.success();
                } else {
                    callback.fail(code);
                }
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                // A transport error passes its own code on; a null error maps to -1, the same as a
                // missing answer.
                callback.fail(error == null ? -1 : error.code);
            }
        }, true, false);
    }
}
