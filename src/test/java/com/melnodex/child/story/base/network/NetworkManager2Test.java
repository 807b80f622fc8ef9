/*
 * Runs NetworkManager2 requests end to end. List requests built by ApiUrls are parsed by
 * ListParser into paged lists; then the cache order is checked, and last an unreachable host. The
 * run helper registers cache, remote and error callbacks and then polls. Each round sleeps 50 ms
 * so background threads can work, then advances the paused main looper by 50 ms so that posted
 * callbacks are delivered. Results are appended to the caller's list in delivery order, so index 0
 * is always the first answer.
 */
package com.melnodex.child.story.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Requests built by ApiUrls, run by NetworkManager2 against the content server stand-in, read by ListParser. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NetworkManager2Test {

    /** Runs one request; returns the callbacks in the order they came ("cache", "remote", "error"). */
    private static List<String> run(NetworkRequest req, final List<JSONObject> results) {
        // The order of events matters because the tests compare its toString, for example "[cache,
        // remote]".
        final List<String> events = new ArrayList<>();
        NetworkManager2.getInstance().request(req,
                new NetworkCallbacks.CacheCallback<JSONObject>() {
                    @Override
                    public void onCacheResult(JSONObject result) {
                        events.add("cache");
                        results.add(result);
                    }
                }, true,
                new NetworkCallbacks.RemoteCallback2<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject result) {
                        events.add("remote");
                        results.add(result);
                    }
                },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        events.add("error");
                    }
                });
        // The loop stops early on a remote or error event. A cache event alone does not stop it,
        // because a remote answer may still follow. The cap is 200 rounds, about 10 s of sleep.
        for (int i = 0; i < 200 && !events.contains("remote") && !events.contains("error"); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // In PAUSED looper mode the main looper runs nothing until it is idled, so callbacks
            // posted from worker threads are delivered only here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The final idle drains anything posted during the last round, so no callback is left
        // queued when the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void listPagesCarryPagingHasMoreAndTheCdnHost() {
        List<JSONObject> results = new ArrayList<>();
        // This is the first request under this key, so only a remote answer arrives.
        assertEquals("[remote]", run(ApiUrls.getList(501, 0, 2), results).toString());
        // "list" names the JSON array to read. Page 0 with page size 2 returns two items, HasMore
        // is true and the current page is 0.
        PagedList<CommonBean> first = new ListParser<CommonBean>().parse(results.get(0), "list", ParserFactory.create(), null, null);
        assertEquals(2, first.size());
        assertTrue(first.HasMore());
        assertEquals(0, first.getCurPage());
        for (CommonBean b : first) {
            // Each item's picture is an absolute URL under the CDN image path, and the failure
            // message shows the offending URL.
            assertTrue(b.pic, b.pic.startsWith("https://bb.tinytunes.example/cdn/img/"));
        }

        results.clear();
        // Page 1 of size 2 holds one item, so the list has 2 + 1 = 3 items and HasMore is false.
        // The last delivered result is read, in case a cached answer came first.
        run(ApiUrls.getList(501, 1, 2), results);
        // results.size() - 1 is the last delivered answer, which is the remote one whenever a
        // cache answer came before it.
        PagedList<CommonBean> last = new ListParser<CommonBean>().parse(results.get(results.size() - 1), "list", ParserFactory.create(), null, null);
        assertEquals(1, last.size());
        assertFalse(last.HasMore());
        assertEquals(1, last.getCurPage());
    }

    @Test
    public void cachedAnswerComesBeforeTheServersAndFreshCacheSkipsTheServer() {
        List<JSONObject> results = new ArrayList<>();
        // The first call under key 1996 gets only a remote answer. The same request again gets the
        // cached copy first and then the server's answer.
        assertEquals("[remote]", run(ApiUrls.getList(1996, 0, 2), results).toString());
        results.clear();
        assertEquals("[cache, remote]", run(ApiUrls.getList(1996, 0, 2), results).toString());
        // Index 0 is the cache answer and index 1 is the remote answer; their JSON text matches.
        assertEquals(results.get(1).toString(), results.get(0).toString());

        // getNavCached keeps its answer for a year in prefer-cache mode: the second call stays local
        assertEquals("[remote]", run(ApiUrls.getNavCached(1996), results).toString());
        List<String> again = new ArrayList<>();
        // This call does not go through run, because run would keep polling for up to 200 rounds
        // waiting for a remote event that should never come. Here a fixed 40 rounds (about 2 s)
        // gives a server answer time to arrive if one were sent. The error callback is null.
        NetworkManager2.getInstance().request(ApiUrls.getNavCached(1996),
                new NetworkCallbacks.CacheCallback<JSONObject>() {
                    @Override
                    public void onCacheResult(JSONObject result) {
                        again.add("cache");
                    }
                }, true,
                new NetworkCallbacks.RemoteCallback2<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject result) {
                        again.add("remote");
                    }
                }, null);
        for (int i = 0; i < 40; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Only the local copy was delivered; no remote callback ran within the wait.
        assertEquals("[cache]", again.toString());
    }

    @Test
    public void unreachableServerEndsInTheErrorCallback() {
        // Port 1 on the loopback address is used, so the connection fails. Nothing is cached under
        // this key, so no cache callback comes before the error.
        NetworkRequest req = new NetworkRequest();
        req.setUrl("http://127.0.0.1:1/baby/bb.php?type=list");
        req.setCacheKey("unreachable");
        List<JSONObject> results = new ArrayList<>();
        assertEquals("[error]", run(req, results).toString());
    }
}
