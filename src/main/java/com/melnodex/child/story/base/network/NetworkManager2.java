/*
 * Turns each request into a Call that a four-thread pool runs, or that the caller runs itself with
 * requestSync. A Call first reads and parses the cached body for the request's cache key and
 * delivers it. It then uses the cache mode and the file's age to decide whether to stop. Otherwise
 * it fetches through HttpClient2, parses the answer, stores the raw body under the key and
 * delivers the result. The public request overloads fill in defaults and funnel into one private
 * request. mainHandler and cacheDir are created lazily under the instance lock.
 */
package com.melnodex.child.story.base.network;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.story.App;
import com.melnodex.child.story.base.http.HttpClient2;
import com.melnodex.child.story.base.http.HttpError;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs NetworkRequests on worker threads. With a cache callback and useCache, the answer stored
 * under the request's cache key (files in the app cache dir) is delivered first, then the
 * server's answer, which is stored again. Callbacks come on the main thread; the result type
 * (JSONObject or String) is the type argument of the callback passed.
 */
public class NetworkManager2 {
    private static final NetworkManager2 INSTANCE = new NetworkManager2();

    /**
     * At most four Calls run at once; further ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private Handler mainHandler;
    private File cacheDir;

    public static NetworkManager2 getInstance() {
        return INSTANCE;
    }

    /** Directory of the cached answers; defaults to "http" in the app cache dir. */
    public synchronized File getCacheDir() {
        // The app's cache dir is looked up only on first use, so a setCacheDir before then means
        // it is never consulted.
        if (cacheDir == null) {
            cacheDir = new File(App.getInstance().getCacheDir(), "http");
        }
        return cacheDir;
    }

    public synchronized void setCacheDir(File dir) {
        cacheDir = dir;
    }

    public <T> void request(NetworkRequest req, NetworkCallbacks.RemoteCallback2<T> remote,
                            NetworkCallbacks.ErrorCallback error) {
        // Defaults: no cache callback, go to the server, call back on the main thread, store the
        // answer when the request has a cache key.
        request(req, null, false, remote, error, false, true, true);
    }

    public <T> void request(NetworkRequest req, NetworkCallbacks.CacheCallback<T> cache, boolean useCache,
                            NetworkCallbacks.RemoteCallback2<T> remote, NetworkCallbacks.ErrorCallback error) {
        request(req, cache, useCache, remote, error, false, true, true);
    }

    /** cacheOnly: deliver the cached answer and don't go to the server. */
    public <T> void request(NetworkRequest req, NetworkCallbacks.CacheCallback<T> cache, boolean useCache,
                            NetworkCallbacks.RemoteCallback2<T> remote, NetworkCallbacks.ErrorCallback error,
                            boolean cacheOnly) {
        request(req, cache, useCache, remote, error, cacheOnly, true, true);
    }

    /** mainThread: callbacks on the main thread (else on the worker); storeCache: keep the answer under the cache key. */
    public <T> void request(NetworkRequest req, NetworkCallbacks.CacheCallback<T> cache, boolean useCache,
                            NetworkCallbacks.RemoteCallback2<T> remote, NetworkCallbacks.ErrorCallback error,
                            boolean mainThread, boolean storeCache) {
        request(req, cache, useCache, remote, error, false, mainThread, storeCache);
    }

    /** Runs in the calling thread and calls back there. */
    public <T> void requestSync(NetworkRequest req, NetworkCallbacks.CacheCallback<T> cache, boolean useCache,
                                NetworkCallbacks.RemoteCallback2<T> remote, NetworkCallbacks.ErrorCallback error,
                                boolean storeCache) {
        // The Call is built with mainThread false, so every callback runs inline before
        // requestSync returns.
        new Call<T>(req, cache, useCache, remote, error, false, false, storeCache).run();
    }

    private <T> void request(NetworkRequest req, NetworkCallbacks.CacheCallback<T> cache, boolean useCache,
                             NetworkCallbacks.RemoteCallback2<T> remote, NetworkCallbacks.ErrorCallback error,
                             boolean cacheOnly, boolean mainThread, boolean storeCache) {
        executor.execute(new Call<T>(req, cache, useCache, remote, error, cacheOnly, mainThread, storeCache));
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** The cached answer for a cache key, or null. */
    public String readCache(String cacheKey) {
        File f = cacheFile(cacheKey);
        if (!f.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // The array is sized from the file length. read may return fewer bytes than asked, so
            // the loop keeps reading; if the file shrank, only the bytes actually read are
            // decoded.
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private void writeCache(String cacheKey, String body) {
        File f = cacheFile(cacheKey);
        f.getParentFile().mkdirs();
        // The body goes to a .tmp file and is then renamed over the cache file, so readers don't
        // see a half-written file. On a write error the tmp file is deleted and the old cached
        // body stays.
        File tmp = new File(f.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(body.getBytes("UTF-8"));
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        tmp.renameTo(f);
    }

    private File cacheFile(String cacheKey) {
        return new File(getCacheDir(), md5(cacheKey));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // BigInteger(1, d) reads the digest as positive, and %032x pads to 32 hex digits, so
            // leading zero bytes keep their zeros in the file name.
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the hex of the key's hashCode names the file
            // instead.
            return Integer.toHexString(s.hashCode());
        }
    }

    /** True when a callback is declared for String results. */
    private static boolean wantsString(Object... callbacks) {
        for (Object cb : callbacks) {
            if (cb == null) {
                continue;
            }
            for (Type t : cb.getClass().getGenericInterfaces()) {
                if (t instanceof ParameterizedType) {
                    Type[] args = ((ParameterizedType) t).getActualTypeArguments();
                    if (args.length == 1) {
                        return args[0] == String.class;
                    }
                }
            }
        }
        return false;
    }

    private final class Call<T> implements Runnable {
        final NetworkRequest req;
        final NetworkCallbacks.CacheCallback<T> cache;
        final boolean useCache;
        final NetworkCallbacks.RemoteCallback2<T> remote;
        final NetworkCallbacks.ErrorCallback error;
        final boolean cacheOnly;
        final boolean mainThread;
        final boolean storeCache;
        final boolean asString;

        Call(NetworkRequest req, NetworkCallbacks.CacheCallback<T> cache, boolean useCache,
             NetworkCallbacks.RemoteCallback2<T> remote, NetworkCallbacks.ErrorCallback error,
             boolean cacheOnly, boolean mainThread, boolean storeCache) {
            this.req = req;
            this.cache = cache;
            this.useCache = useCache;
            this.remote = remote;
            this.error = error;
            this.cacheOnly = cacheOnly;
            this.mainThread = mainThread;
            this.storeCache = storeCache;
            // Worked out once per Call, before run, and used by every parse.
            this.asString = wantsString(cache, remote);
        }

        @Override
        public void run() {
            // With a cache key of null the cache is neither read nor written.
            final String key = req.getCacheKey();
            boolean fresh = false;
            if (useCache && cache != null && key != null) {
                File f = cacheFile(key);
                // A cached body that fails to parse, such as non-JSON when a JSONObject is
                // expected, counts as no cache.
                final T cached = parse(readCache(key));
                if (cached != null) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            cache.onCacheResult(cached);
                        }
                    });
                    // Fresh only in PREFER_CACHE mode and only when the file is younger than the
                    // timeout. With a timeout of 60 and a file written 30 s ago, 30000 < 60000, so
                    // the server isn't asked. In REFRESH mode fresh stays false.
                    fresh = req.getCacheMode() == NetworkRequest.CACHE_MODE_PREFER_CACHE
                            && System.currentTimeMillis() - f.lastModified() < req.getCacheTimeout() * 1000L;
                }
            }
            // With cacheOnly and no cache hit, nothing at all is delivered, not even an error.
            if (cacheOnly || fresh) {
                return;
            }
            // Delivered before the fetch. With mainThread, posts run in order on the main looper,
            // so the start notice comes before the result or the error.
            if (remote instanceof NetworkCallbacks.RemoteCallback) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        ((NetworkCallbacks.RemoteCallback<T>) remote).onRemoteStart();
                    }
                });
            }
            String body;
            try {
                if (req.getUrl() == null) {
                    // A missing url becomes an IOException, reported below with code 0.
                    throw new IOException("no url");
                }
                body = HttpClient2.execute(req.getUrl(), req.getFormBody());
            } catch (HttpClient2.HttpException e) {
                fail(e.code, e.getMessage());
                return;
            } catch (Exception e) {
                // Any other failure reports code 0; String.valueOf turns a null message into
                // "null".
                fail(0, String.valueOf(e.getMessage()));
                return;
            }
            final T result = parse(body);
            if (result == null) {
                // An answer that doesn't parse as the wanted type is reported as status 200 and is
                // not stored.
                fail(200, "invalid response");
                return;
            }
            // The body is stored only after it parsed, and before the result is delivered.
            if (storeCache && key != null) {
                writeCache(key, body);
            }
            // With no remote callback the answer is still fetched and stored.
            if (remote != null) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        remote.onRemoteResult(result);
                    }
                });
            }
        }

        /**
         * A String callback gets the raw body. Otherwise the body must be a JSON object: a JSON
         * array or bad text gives null.
         */
        @SuppressWarnings("unchecked")
        private T parse(String body) {
            if (body == null) {
                return null;
            }
            if (asString) {
                return (T) body;
            }
            try {
                return (T) new JSONObject(body);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * With no error callback a failure is dropped silently.
         */
        private void fail(int code, String message) {
            final HttpError e = new HttpError(code, message);
            if (error != null) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        error.onError(e);
                    }
                });
            }
        }

        /**
         * With mainThread set, the runnable is posted to the main looper; otherwise it runs at
         * once on the worker or calling thread.
         */
        private void deliver(Runnable r) {
            if (mainThread) {
                mainHandler().post(r);
            } else {
                r.run();
            }
        }
    }
}
