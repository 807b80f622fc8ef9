/*
 * Keeps one current lyrics result for the player, loading it first from the lyrics cache directory
 * and otherwise from the server. loadLyric decides whether any work is needed. loadLocalLyric
 * reads and parses a cached .lrc or .lrcx file. fetchLyricOnline runs on a new thread: it asks the
 * server for a download link, fetches that text, parses it and caches it on success. Both load
 * paths set lyrics and currentLyricId while holding the instance lock, and callers read the result
 * through getLyrics and getState.
 */
package com.melnodex.child.story.lyric;

import android.net.ParseException;
import android.text.TextUtils;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StoragePaths;
import com.melnodex.child.story.lyric.LyricsDefs.Listener;
import com.melnodex.child.story.lyric.LyricsDefs.LoadState;
import com.melnodex.child.story.media.PlayerState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class LyricsMgrImpl implements LyricsManager {

	private static final String TAG = "LyricsMgrImpl";
	/**
	 * These fields are written by the caller's thread and by the download thread, so they are
	 * volatile and getLyrics and getState see the latest values without locking.
	 */
	private volatile Lyrics lyrics = null;
	private volatile LoadState state = LoadState.INITIALIZATION;
	private volatile int currentLyricId;
	private LyricParser lrcParser;
	private LyricParser lrcxParser;
	/**
	 * Created when the class loads, and the private constructor builds both parsers, so
	 * getInstance returns a manager that is ready to parse.
	 */
	private static LyricsMgrImpl INSTANCE = new LyricsMgrImpl();

	/**
	 * Writes the text to <id><postfix> in the lyrics directory and replaces any earlier copy;
	 * getBytes() encodes it with the platform default charset. On an IOException the partly
	 * written file is deleted so a later loadLocalLyric does not parse a truncated file.
	 */
	private void saveLyricFile(CommonBean data, String bytes, String postfix) {
		if (data == null) return;
		File lrc_dir = new File(StoragePaths.getDir(StoragePaths.DIR_LYRICS));
		if (!lrc_dir.exists()) {
			lrc_dir.mkdir();
		}
		File file = new File(lrc_dir, data.id + postfix);
		if (file.exists()) file.delete();
		try {
			file.createNewFile();
			file.setLastModified(System.currentTimeMillis());
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = bytes.getBytes();
				fos.write(buffer);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			file.delete();
		}
	}

	/**
	 * Returns false when neither cached file exists or when reading or parsing throws. A file that
	 * exists but parses to null sets FAIL yet returns true, so loadLyric does not fall back to the
	 * server for it.
	 */
	private synchronized boolean loadLocalLyric(CommonBean data) {
		try {
			File file = new File(new File(StoragePaths.getDir(StoragePaths.DIR_LYRICS)), data.id + ".lrc");
			File file1 = new File(new File(StoragePaths.getDir(StoragePaths.DIR_LYRICS)), data.id + ".lrcx");

			if (!file.exists() && !file1.exists()) {
				return false;
			}

			// When both files exist the .lrc file wins; .lrcx is read only when it is the sole
			// cached file.
			if (!file.exists()) file = file1;

			byte[] buffer = new byte[(int) file.length()];
			FileInputStream fin = new FileInputStream(file);
			try {
				fin.read(buffer, 0, (int) file.length());
			} finally {
				fin.close();
			}
			final String str_lyric = new String(buffer);

			// Content that starts with "lrcx" selects the lrcx parser even when it was read from a
			// .lrc file.
			if (str_lyric.startsWith("lrcx") || file.getName().endsWith("lrcx")) {
				lyrics = lrcxParser.parse(str_lyric);
			} else {
				lyrics = lrcParser.parse(str_lyric);
			}

			if (lyrics == null) {
				setState(LoadState.FAIL);
			} else {
				setState(LoadState.SUCCESS);
				currentLyricId = data.id;
			}
		} catch (Exception e) {
			setState(LoadState.FAIL);
			return false;
		}
		return true;
	}

	@Override
	public void loadLyric(CommonBean data) {
		if (data == null) return;
		// Nothing is done when the requested item's lyrics are already loaded successfully; for
		// example, a second call for id 42 after a successful load returns at once.
		if (data.id != currentLyricId || getState() != LoadState.SUCCESS || lyrics == null) {
			// Lyrics are loaded only while the shared player index points inside the chapter list;
			// past its end the state goes straight to FAIL.
			if (PlayerState.mIndex < PlayerState.mChapterList.size()) {
				setState(LoadState.SEARCHING);
				if (!loadLocalLyric(data)) {
					fetchLyricOnline(data);
				}
			} else {
				setState(LoadState.FAIL);
			}
		}
	}

	// 从服务器获取歌词地址并下载，成功后缓存到本地
	public void fetchLyricOnline(final CommonBean data) {
		new Thread() {
			@Override
			public void run() {
				try {
					String fetchUrl = ApiUrls.BASE_HOST + "/baby/v1/bb.php?type=lyric&rid=" + data.id;
					Logger.d(TAG, "歌词url：" + fetchUrl);
					String link = fetchText(fetchUrl);
					Logger.d(TAG, "歌词下载url：" + link);
					// A non-200 reply to the link request ends in FAIL. An empty link skips the
					// second request, and an empty string is parsed instead.
					if (link == null) {
						setState(LoadState.FAIL);
						return;
					}
					String text = TextUtils.isEmpty(link) ? "" : fetchText(link);
					String postfix = ".lrc";
					Lyrics parsed;
					// The parser and the cache suffix follow the link's ending, not the content
					// test that loadLocalLyric uses.
					if (link.endsWith("lrcx")) {
						parsed = lrcxParser.parse(text);
						postfix = ".lrcx";
					} else {
						parsed = lrcParser.parse(text);
					}

					if (parsed != null) {
						saveLyricFile(data, text, postfix);
					}
					// Taking the same lock as loadLocalLyric stops lyrics and currentLyricId from
					// being set partly by one load path and partly by the other.
					synchronized (LyricsMgrImpl.this) {
						lyrics = parsed;
						if (parsed == null) {
							setState(LoadState.FAIL);
						} else {
							currentLyricId = data.id;
							setState(LoadState.SUCCESS);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					setState(LoadState.FAIL);
				}
			}
		}.start();
	}

	/**
	 * Uses a new HttpClient for each call and shuts its connection manager down in finally.
	 * Returns the UTF-8 body on HTTP 200 and null on any other status, and also null when reading
	 * the body throws; failures in execute reach the caller's catch.
	 */
	private String fetchText(String url) throws Exception {
		HttpGet request = new HttpGet(url);
		HttpClient mhttpClient = new DefaultHttpClient();
		try {
			HttpResponse response = mhttpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String all = null;
				try {
					HttpEntity mHttpEntity = response.getEntity();
					all = EntityUtils.toString(mHttpEntity, "UTF-8");
				} catch (IOException e) {
				} catch (ParseException e) {
				}
				return all;
			} else {
				return null;
			}
		} finally {
			mhttpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void preload(CommonBean story) {

	}

	@Override
	public void init() {

	}

	public void reset() {
	}

	private LyricsMgrImpl() {
		lrcParser = new LrcParser();
		lrcxParser = new LrcxParser();
	}

	public static LyricsMgrImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public void setState(LoadState state) {
		this.state = state;
	}

	@Override
	public void register(Listener listener, Lyrics lyrics, boolean force) {
	}

	@Override
	public LoadState getState() {
		return state;
	}

	@Override
	public Lyrics getLyrics() {
		return lyrics;
	}
}
