/*
 * Plays the chapter at PlayerState.mIndex, either straight from a local path or while a
 * DownloadTask fills a temp file. play() stops whatever is running, sizes the AppConfig buffer
 * thresholds from the URL's format and starts the download. DownloadHandler messages then start a
 * PlayRunnable once enough bytes arrive, and move the finished file to its complete path.
 * PlayRunnable prepares an AudioPlayer with retries, reports the duration and starts a one-second
 * position timer. The error and completion listeners either replay the same chapter through play()
 * or give up through stopPlayback() and a next-chapter broadcast, and progress reaches the
 * registered listeners through the notify methods.
 */
package com.melnodex.child.story.media;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melnodex.base.log.LogUtils;
import com.melnodex.base.utils.StorageUtils;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.PlayListManager;
import com.melnodex.child.story.data.mgr.StoragePaths;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.download.DownloadTask;
import com.melnodex.child.story.media.AudioPlayer.CompletionListener;
import com.melnodex.child.story.media.AudioPlayer.ErrorListener;
import com.melnodex.child.story.media.MediaEvents.DownloadStateListener;
import com.melnodex.child.story.media.MediaEvents.MediaEventListener;
import com.melnodex.child.story.media.MediaEvents.StateListener;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.MessageCenter.MessageTask;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.util.CacheUtils;
import com.melnodex.child.story.util.NetworkStateUtil;
import channel.ChannelFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayController {
	private static final String LOG_TAG = "PlayController";

	private static final String DOWNLOAD_FAIL_TAG = "DownloadFail";
	private static final String START_EXCEPTION_TAG = "StartException";
	private static final String PLAYING_ERROR_TAG = "PlayingError";
	private static final String ASL_FAIL_TAG = "AslFail";
	private static final String ASL_FAIL_NO_NET_TAG = "AslFailNoNet";
	/**
	 * Floors applied only to wma. At 48 kbps the computed 30720 / 18432 / 30720 bytes all rise to
	 * 200000 / 100000 / 200000.
	 */
	private final static int BUFFER_START_LIMIT = 200000;
	private final static int BUFFER_PAUSE_LIMIT = 100000;
	private final static int BUFFER_RESUME_LIMIT = 200000;

	/**
	 * errorListener gives up on what == 31 after more than this many errors inside one 5000 ms
	 * window.
	 */
	private final static int MAX_ERROR_BURST = 5;
	/**
	 * How many times the completion listener re-seeks a player that calls back without
	 * isCompleted() being true, before treating it as an error.
	 */
	private final static int MAX_SEEK_RETRIES = 3;
	private final static int MAX_PLAY_RETRIES = 5;
	/**
	 * aac开始播放默认缓冲长度
	 */
	private final static int AAC_START_LEN = 130944;
	/**
	 * Lower bound for the aac pause threshold: 20480 bytes, which is above the 18432 computed at
	 * 48 kbps.
	 */
	private final static int AAC_PAUSE_LEN = 1024 * 20;
	private static int SEEK_MESSAGE_WHAT;
	static int sState;

	private AudioPlayer streamingPlayer;
	private AudioPlayer localPlayer;
	/**
	 * The engine in use, either streamingPlayer or localPlayer. PlayRunnable compares it with its
	 * own engine to learn whether a newer play() or a stop has replaced it.
	 */
	private AudioPlayer player;
	/**
	 * Sizes in bytes taken from DownloadTask messages. When downloadedLength equals fileLength,
	 * the download is treated as finished.
	 */
	private long fileLength;
	private long downloadedLength;
	private String currentPath;
	private DownloadTask downloadTask;
	private String currentUrl;
	private boolean playStarted;// 启动播放标志,已经启动播放。用于缓存计算
	private boolean pendingStart;// 等待启动播放标志，正在缓存。
	private Timer progressTimer;
	private Handler downloadHandler;
	/**
	 * While true, it blocks resume() and togglePlayPause() from resuming. resetState() clears it.
	 */
	private boolean busy;

	/** 音乐播放总时长 */
	private int totalDuration;
	
	private long lastPosition;
	
	/** 切换时要求跳转到该位置播放 */
	private int pendingSeekPos;

	/** 当前播放的歌曲 */
	private CommonBean currentChapter;

	/** 播放启动失败后置为true，用于加大起始缓冲长度 */
	private boolean enlargeStartBuffer = false;

	public MediaPlayController() {
		LogUtils.i(LOG_TAG, "PlayController()");
	}

	private MediaEventListener playListener = null;
	private DownloadStateListener downloadListener = null;
	private StateListener stateListener = null;

	/**
	 * Converts kbps to bytes as bitrate * seconds * 1024 / 8. At 48 kbps this gives start 30720 (5
	 * s), pause 18432 (3 s) and resume 30720. For aac the start becomes AAC_START_LEN (or 5237760
	 * when enlargeStartBuffer) and the pause is raised to 20480. At 128 kbps mp3 the values are 81920 /
	 * 49152 / 81920. The results are written to static AppConfig fields shared by all users.
	 */
	private void configureBuffer(int bitrate, String format) {
		if (enlargeStartBuffer) {
			AppConfig.BUFFER_START_LEN = bitrate * 10 * 1024 / 8;
		} else {
			AppConfig.BUFFER_START_LEN = bitrate * 5 * 1024 / 8;
		}
		AppConfig.BUFFER_PAUSE_LEN = bitrate * 3 * 1024 / 8;
		AppConfig.BUFFER_RESUME_LEN = bitrate * 5 * 1024 / 8;
		if (format.equals("wma")) {
			AppConfig.BUFFER_START_LEN = Math.max(
					AppConfig.BUFFER_START_LEN, BUFFER_START_LIMIT);
			AppConfig.BUFFER_PAUSE_LEN = Math.max(
					AppConfig.BUFFER_PAUSE_LEN, BUFFER_PAUSE_LIMIT);
			AppConfig.BUFFER_RESUME_LEN = Math.max(
					AppConfig.BUFFER_RESUME_LEN, BUFFER_RESUME_LIMIT);
		} else if (format.equals("aac")) {
			if (enlargeStartBuffer) {
				AppConfig.BUFFER_START_LEN = 5237760;
			} else {
				AppConfig.BUFFER_START_LEN = AAC_START_LEN;
			}
			AppConfig.BUFFER_PAUSE_LEN = Math.max(
					AppConfig.BUFFER_PAUSE_LEN, AAC_PAUSE_LEN);
		}
		LogUtils.i(LOG_TAG, "start: " + AppConfig.BUFFER_START_LEN
				+ ", pause: " + AppConfig.BUFFER_PAUSE_LEN + ", resume: "
				+ AppConfig.BUFFER_RESUME_LEN);
		LogUtils.i(LOG_TAG, "bitrate: " + bitrate + " kbps");
	}

	/**
	 * Runs on the Timer's own thread, first after one second and then every second, so listeners
	 * get onPosition off the main thread. estimatedBytes scales fileLength by the played fraction:
	 * 1,000,000 bytes at 30000 of 300000 ms gives 100000. Exceptions are caught inside run(), so
	 * the timer keeps firing.
	 */
	private void startProgressTimer() {
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {
			public void run() {
				try {
					if (player != null) {
						if (player.isPlaying()) {
							int position = player.getCurrentPosition();
							// Skipped while the duration is unknown, which avoids a division by
							// zero.
							if (totalDuration != 0) {
								estimatedBytes = (int) (fileLength * position / totalDuration);
							}
							notifyPosition(position);
						}
					}
				} catch (Exception e) {
					reportPlayException(" Mediaplayer Timer Error:", e);
				}
			}
		}, 1000, 1000); // 延时1s后每隔1秒刷新一次状态
	}

	/**
	 * Checks the complete path, then the alternate path, and accepts a file only when its length
	 * equals currentChapter.size exactly. currentPath is left at the last path checked even on
	 * false; play() then overwrites it with the temp path.
	 */
	private boolean isLocalCopyComplete(String format) {
		currentPath = DownloadPaths.getCompletePath(currentChapter.id + "-"
				+ currentChapter.size, format);
		File file = new File(currentPath);
		if (file.exists() && currentChapter.size == file.length()) {
			return true;
		}

		currentPath = DownloadPaths.getAlternatePath(currentChapter.id + "-"
				+ currentChapter.size, format);
		file = new File(currentPath);
		if (file.exists() && currentChapter.size == file.length()) {
			return true;
		}
		return false;
	}

	/**
	 * 创建播放线程
	 */
	private void startPlayThread() {
		// Used for local chapters: plays currentChapter.localPath without downloading. Returns
		// with nothing started if no chapter is selected or the list is null or empty.
		if (PlayerState.mIndex == -1) {
			return;
		}
		if (PlayerState.mChapterList == null
				|| PlayerState.mChapterList.size() == 0) {
			return;
		}
		currentChapter = PlayerState.mChapterList.get(PlayerState.mIndex);
		currentPath = currentChapter.localPath;
		LogUtils.i(LOG_TAG, "启动播放线程");
		PlayerState.mPlaying = true;
		notifyChapterChanged(PlayerState.mRid = currentChapter.id);
		try {
			// Setting playStarted and clearing pendingStart keeps the download and seek handlers
			// from launching a second PlayRunnable.
			playStarted = true;
			pendingStart = false;
			Thread playThread = new Thread(new PlayRunnable(true));
			playThread.setName("PlayRunnable");
			playThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送播放下一曲广播
	 */
	private void sendNextBroadcast() {
		// Clears the burst counter and the enlarged-buffer flag before handing over. This method
		// does not change PlayerState.mIndex itself, and PlayerState.mActivity must be set.
		enlargeStartBuffer = false;
		errorCount = 0;
		Intent intent = new Intent("melnodex.child.story.next");
		PlayerState.mActivity.sendBroadcast(intent);
	}

	/**
	 * Counts download-error replays; MSG_ERROR gives up after two. It is cleared only on a
	 * confirmed completion and in resetRetries().
	 */
	int nextRetryCount = 0;
	/**
	 * Counts prepare calls for the current start. It begins at 1, so PlayRunnable makes at most
	 * three; resetState() restores it.
	 */
	int playAttempts = 1;
	boolean paused = false;
	/**
	 * Counts what == 31 errors since errorWindowStart. resetState() does not clear it, so the
	 * count survives the replays that play() performs.
	 */
	int errorCount = 0;
	long errorWindowStart = 0;
	long lastErrorTime = 0;
	/**
	 * Counts generic player errors replayed so far. After two replays, the third such error skips
	 * the chapter. play() does not clear it.
	 */
	int mediaErrorCount = 0;

	private CompletionListener completionListener = new CompletionListener() {

		@Override
		public void onCompletion(AudioPlayer player) {
			LogUtils.i(LOG_TAG, "收到播放器完成播放消息");
			// Only a completion that the player confirms with isCompleted() resets all retry
			// counters and advances.
			if (player.isCompleted()) {
				LogUtils.i(LOG_TAG, "完成播放");
				nextRetryCount = 0;
				errorCount = 0;
				mediaErrorCount = 0;
				enlargeStartBuffer = false;
				errorWindowStart = 0;
				stopPlayback();
				sendNextBroadcast();
			} else {
				// The parameter shadows the field, so the field is read explicitly. A false
				// completion re-seeks to the current position, at most MAX_SEEK_RETRIES times per
				// chapter, because only resetState() clears seekRetryCount.
				AudioPlayer current = MediaPlayController.this.player;
				if (current != null && seekRetryCount < MAX_SEEK_RETRIES) {
					seekRetryCount++;
					LogUtils.i(LOG_TAG, "不是真完成了，移动到：" + current.getCurrentPosition());
					current.seekTo(current.getCurrentPosition());
					return;
				}
				if (seekRetryCount >= MAX_SEEK_RETRIES) {
					LogUtils.i(LOG_TAG, "重试了三次了也不成");
					// Escalates as what = 0, extra = 0. After the storage and network checks, this
					// matches no ignored code and so lands in the generic branch, which replays
					// while mediaErrorCount is below 2.
					errorListener.onError(player, 0, 0);
				}
			}
		}
	};

	/**
	 * 恢复播放状态，播放下一曲
	 */
	private void resetState() {
		// Clears per-chapter state only. errorCount, nextRetryCount, mediaErrorCount,
		// enlargeStartBuffer, totalDuration and currentChapter all survive it.
		currentPath = "";
		currentUrl = "";
		fileLength = 0;
		downloadedLength = 0;
		playStarted = false;
		busy = false;
		paused = false;
		pendingSeekPos = 0;
		lastErrorTime = 0;
		playAttempts = 1;
		seekRetryCount = 0;
		downloadHandler = null;
		lastPosition = 0;
		mLastBufferedLen = 0;
		estimatedBytes = 0;
		seekTime = 0;
		PlayerState.mPlaying = false;
	}

	/**
	 * Both report helpers prefix LOG_TAG to the text sent to UmengShareHelper.
	 */
	private void reportPlayError(String err) {
		UmengShareHelper.logDebug(LOG_TAG + err);
	}

	private void reportPlayException(String tag, Exception e) {
		UmengShareHelper.logException(LOG_TAG + tag, e);
	}

	void notifyPlayState(boolean paused) {
		if (playListener != null) {
			playListener.onPlayState(paused);
		}
	}

	void notifyBufferDone() {
		if (downloadListener != null) {
			downloadListener.onBufferDone();
		}
	}

	void notifyBufferStart() {
		if (downloadListener != null) {
			downloadListener.onBufferStart();
		}
	}

	void notifyError(int rid, int what, int extra) {
		if (playListener != null) {
			playListener.onError(false, rid, what, extra);
		}
	}

	void notifyDownloaded(long len) {
		if (playListener != null) {
			playListener.onDownloaded(false, len);
		}
	}

	void notifyBuffering(boolean start) {
		if (playListener != null) {
			playListener.onBuffering(start);
		}
	}

	void notifyPosition(long position) {
		if (playListener != null) {
			playListener.onPosition(false, position);
		}
	}

	void notifyFileLength(long len) {
		if (playListener != null) {
			playListener.onFileLength(false, len);
		}
	}

	void notifyDuration(long duration) {
		if (playListener != null) {
			playListener.onDuration(false, duration);
		}
	}

	/**
	 * Reads the position from player, so it must run before stopPlayback() releases the player.
	 * With no player it reports 0.
	 */
	void notifyStop() {
		if (playListener != null) {
			int position = 0;
			if (player != null) {
				position = player.getCurrentPosition();
			}
			playListener.onStop(false, currentChapter, position);
		}
	}

	/**
	 * The id argument is not forwarded; listeners receive currentChapter.
	 */
	void notifyChapterChanged(int id) {
		if (playListener != null) {
			playListener.onChapterChanged(false, currentChapter);
		}
	}

	/**
	 * The stop is announced first so that notifyStop() can still read the player's position, and
	 * resetState() runs last. Any exception skips the remaining steps, including resetState().
	 */
	private void stopPlayback() {
		try {
			notifyStop();
			// Clearing pendingStart keeps later progress messages from starting playback after a
			// stop.
			this.pendingStart = false;
			CacheUtils.setCacheKey("");
			if (downloadTask != null) {
				downloadTask.cancel();
				downloadTask = null;
			}
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			if (progressTimer != null) {
				progressTimer.purge();
				progressTimer.cancel();
				progressTimer = null;
			}
			resetState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the whole file as its previous contents followed by log. synchronized keeps two
	 * calls on this controller from interleaving their read and rewrite. mkdir creates only the
	 * last directory level, and failures are printed and dropped.
	 */
	private synchronized void saveErrorLog(String log) {
		File dirS = new File(StoragePaths.getDir(StoragePaths.DIR_LOG));
		if (!dirS.exists()) {
			dirS.mkdir();
		}
		File file;
		try {
			file = new File(dirS, "playController_log.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = new String();
			String s = new String();
			try {
				while ((line = reader.readLine()) != null) {
					s += line + "\n";
				}
			} finally {
				reader.close();
			}
			log = s + log;
			LogUtils.i(LOG_TAG, "savedfile==" + file);
			file.createNewFile();
			FileOutputStream fis = new FileOutputStream(file);
			try {
				fis.write(log.getBytes());
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloaded length at the moment playback was started or the download finished.
	 */
	private long mLastBufferedLen = 0;
	private int seekRetryCount = 0;
	private long seekTime = 0;
	/**
	 * estimated stream size base on current position!
	 */
	private int estimatedBytes = 0;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the controller.
	 */
	private Handler seekHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == SEEK_MESSAGE_WHAT) {
					if (player != null) {
						LogUtils.d(LOG_TAG, "SeekTO:" + player.getCurrentPosition());
					} else {
						// Covers files that finish downloading below BUFFER_START_LEN. A
						// 20000-byte aac file never reaches the 130944-byte start, so playback
						// begins here once downloadedLength equals fileLength. playStarted
						// prevents a second start when a progress message already started one.
						if ((!playStarted) && pendingStart && downloadedLength == fileLength) {
							mLastBufferedLen = downloadedLength;
							playStarted = true;
							pendingStart = false;
							LogUtils.d(LOG_TAG, "再Check里启动播放线程");
							Thread playThread = new Thread(new PlayRunnable(true));
							playThread.setName("PlayRunnable");
							playThread.start();
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	private ErrorListener errorListener = new ErrorListener() {
		@Override
		public boolean onError(AudioPlayer player, int what, int extra) {
			LogUtils.i(LOG_TAG, "收到播放器错误消息：what=" + what + ", extra=" + extra);
			// 当sd卡不可用时停止播放
			if (!StorageUtils.isSdCardAvailable()) {
				notifyBuffering(false);
				PlayerState.mErrorList.add(PlayerState.mRid);
				reportPlayError(" Mediaplayer Error: " + "sdcardNotFount");
				
				notifyError(PlayerState.mBookId, 0, 4);
				stopPlayback();
				ToastUtil.show(AppConfig.TIP_NO_SDCARD_PLAY);
				return true;
			} else if (StorageUtils.getFreeSpace() <= 10) {
				notifyBuffering(false);
				PlayerState.mErrorList.add(PlayerState.mRid);
				reportPlayError(" Mediaplayer Error: " + "noEnoughSpace");
				
				notifyError(PlayerState.mBookId, 0, 4);
				stopPlayback();
				ToastUtil.show(AppConfig.TIP_NO_SPACE);
				return true;
			} else if(!NetworkStateUtil.isNetworkAvailable()) {
				// 当网络不可用时停止播放
				notifyBuffering(false);
				PlayerState.mErrorList.add(PlayerState.mRid);
				reportPlayError(" Mediaplayer Error: " + "noNetwork");
				
				notifyError(PlayerState.mBookId, 0, 4);
				stopPlayback();
				ToastUtil.show(AppConfig.TIP_CHECK_NETWORK);
				return true;
			} else if (what == -38) {
				// ignored
				return true;
			} else if (what == 100) {
				// ignored
				return true;
			} else if (what == Integer.MIN_VALUE) {
				// ignored
				return true;
			} else if (what == 44) {
				// ignored
				return true;
			} else if (what == -1 && extra == 0) {
				// what == -1 with extra == 0 is absorbed with no state change, like the -38, 100,
				// Integer.MIN_VALUE and 44 codes above.
				return true;
			}

			lastErrorTime = System.currentTimeMillis();
			// Burst rule for what == 31: the first error opens a 5000 ms window. Errors one to
			// five inside it each replay through play(). The sixth makes errorCount 6 >
			// MAX_ERROR_BURST, so the chapter is reported and skipped. An error arriving more than
			// 5000 ms after the window opened restarts it at count 1 and replays.
			if (what == 31) {
				LogUtils.i(LOG_TAG, "错误 what == 31");
				if (errorCount == 0) {
					errorWindowStart = lastErrorTime;
				}
				if (lastErrorTime - errorWindowStart > 5000) {
					errorCount = 1;
					errorWindowStart = lastErrorTime;
					play();
					return true;
				}

				errorCount++;
				if (errorCount > MAX_ERROR_BURST) {
					reportPlayError(" Mediaplayer Error: " + "what==31 occur more than 5 times in 5 sec");
					UmengShareHelper.logEventWithValue("PlayFail",
							PLAYING_ERROR_TAG);
					
					notifyError(PlayerState.mBookId, 0, 4);
					errorCount = 0;
					errorWindowStart = 0;
					stopPlayback();
					sendNextBroadcast();
				} else {
					play();
				}
			} else if (what == 1 && extra == 31) {
				// 音频格式错误
				play();
			} else if (what == 1 && (extra == -1004 || extra == -2147483648)) {
				// 解码错误 extra = -1004 | -2147483648
				play();
			} else {
				// Unlike the what == 1 branches above, which replay without a limit, other codes
				// replay only twice (mediaErrorCount 0 and 1). The third one records mRid and
				// skips the chapter.
				if (mediaErrorCount < 2) {
					play();
					mediaErrorCount++;
				} else {
					PlayerState.mErrorList.add(PlayerState.mRid);
					reportPlayError(" Mediaplayer Error: what == " + what
							+ " && extra == " + extra);
					UmengShareHelper.logEventWithValue("PlayFail",
							PLAYING_ERROR_TAG);
					notifyError(PlayerState.mBookId, 0, 4);
					stopPlayback();
					sendNextBroadcast();
				}
			}
			// Always reports the error as handled.
			return true;
		}
	};

	/**
	 * Runs on the Looper of the thread that called play(). arg2 carries a chapter id, and each
	 * case ignores messages whose id differs from currentChapter's. Exceptions thrown while
	 * handling are swallowed.
	 */
	private class DownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case DownloadTask.MSG_LENGTH:
					// file length
					if (currentChapter.id != msg.arg2) {
						LogUtils.d(LOG_TAG, "o, 不是这首歌1");
						break;
					}
					// arg1 is the total size; until it arrives, fileLength is 0.
					fileLength = msg.arg1;
					notifyFileLength(fileLength);
					LogUtils.d(LOG_TAG, "fileLength " + fileLength
							+ ": download:" + downloadedLength);
					break;
				case DownloadTask.MSG_PROGRESS:
					// bytes buffered
					if (currentChapter.id != msg.arg2) {
						LogUtils.d(LOG_TAG, "o, 不是这首歌2");
						break;
					}
					int length = msg.arg1;
					downloadedLength = length;
					notifyDownloaded(length);
					LogUtils.d(LOG_TAG, "Downlaodlen " + downloadedLength);
					// Starts playback the first time buffered bytes reach BUFFER_START_LEN, which
					// is 130944 for aac at 48 kbps. check tells PlayRunnable whether the whole
					// file is already present.
					if (!playStarted
							&& pendingStart
							&& downloadedLength >= AppConfig.BUFFER_START_LEN) {

						mLastBufferedLen = downloadedLength;
						playStarted = true;
						pendingStart = false;
						LogUtils.d(LOG_TAG, "启动播放线程");
						boolean check = downloadedLength == fileLength;
						Thread playNetRunnable = new Thread(
								new PlayRunnable(check));
						playNetRunnable.setName("PlayNetRunnable");
						playNetRunnable.start();
					}

					// On completion the temp file moves to the alternate path, which
					// isLocalCopyComplete() checks on later plays, and currentPath follows it. The
					// seek message then starts playback if the start threshold was never reached.
					if (downloadedLength == fileLength) {
						// download from net completely
						String format = currentUrl != null
								&& currentUrl.indexOf("mp3") != -1 ? "mp3" : "aac";
						String tmpPath = DownloadPaths.getTempPath(
								currentChapter.id + "-" + currentChapter.size,
								format);
						String completePath = DownloadPaths.getAlternatePath(
								currentChapter.id + "-" + currentChapter.size,
								format);
						new File(tmpPath).renameTo(new File(completePath));
						currentPath = completePath;
						mLastBufferedLen = length;
						LogUtils.i(LOG_TAG, "发送CHECK_DUR消息，重新加载,length:"
								+ length + "，mFileLength："+fileLength);
						seekHandler.sendEmptyMessage(SEEK_MESSAGE_WHAT);
						downloadHandler = null;
					}
					break;
				case DownloadTask.MSG_ERROR:
					// download error
					if (currentChapter.id != msg.arg2) {
						LogUtils.d(LOG_TAG, "o, 不是这首歌3");
						break;
					}
					LogUtils.i(LOG_TAG, "播放控制 收到错误" + msg.obj);
					// mRid is recorded as failed even when the error is then ignored.
					PlayerState.mErrorList.add(PlayerState.mRid);
					// Without a healthy player, the error decides the chapter. A removed cache
					// file restarts it; other errors replay it up to two times through
					// nextRetryCount, and the third gives up with notifyError(id, 1, 9) and skips
					// ahead.
					if (player == null || player.hasError()) {
						if (msg.obj.equals("cacheFileRemoved")) {
							stopPlayback();
							ToastUtil.show("缓存文件被删除,重新为您播放");
							play();
							break;
						} else {
							LogUtils.i(LOG_TAG, "播放控制 收到错误 其他错误");
							if (nextRetryCount < 2) {
								play();
								nextRetryCount++;
							} else {
								reportPlayException(" DownloadFail: " + "media "
										+ currentChapter.title + "url = "
										+ currentUrl + " error msg: ",
										(Exception)msg.obj);
								UmengShareHelper.logEventWithValue(
										"PlayFail",
										DOWNLOAD_FAIL_TAG);
								if (currentChapter != null) {
									saveErrorLog("下载中错误 "
											+ currentChapter.title);
									LogUtils.d("test", "下载中错误 "
											+ currentChapter.title);
								}
								notifyBuffering(false);
								notifyError(currentChapter.id, 1, 9);

								stopPlayback();
								sendNextBroadcast();
							}
						}
					} else {
						// With a healthy player, only cacheFileRemoved restarts the chapter. Other
						// errors return without touching playback.
						if (msg.obj.equals("cacheFileRemoved")) {
							LogUtils.i(LOG_TAG, "收到错误 (msg.obj).equals(cacheFileRemoved)");
							stopPlayback();
							ToastUtil.show("缓存文件被删除,重新为您播放");
							play();
							break;
						} else {
							LogUtils.i(LOG_TAG, "收到错误 其他");
							return;
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Prepares and starts one engine on its own thread. A run that finds player replaced by a
	 * newer engine exits early.
	 */
	private class PlayRunnable implements Runnable {
		public boolean fileComplete;

		public PlayRunnable(boolean fileComplete) {
			this.fileComplete = fileComplete;
		}

		private void prepareEngine() {
			// true selects StreamingPlayer and false selects LocalFilePlayer. The instance is
			// stored both in its typed field and in player.
			if (fileComplete) {
				streamingPlayer = new StreamingPlayer();
				player = streamingPlayer;
			} else {
				localPlayer = new LocalFilePlayer();
				player = localPlayer;
			}
		}

		@Override
		public void run() {
			AudioPlayer engine = null;
			try {
				LogUtils.d(LOG_TAG, "PlayRunnable.run()");
				// Turns off the buffering indicator that play() switched on.
				notifyBuffering(false);
				prepareEngine();
				engine = player;
				engine.setErrorListener(errorListener);
				engine.setCompletionListener(completionListener);
				// playAttempts starts at 1, so with two retries 3000 ms apart, a failing file
				// costs three prepares and about six seconds.
				boolean success = engine.prepare(currentPath);
				while (!success && playAttempts < 3) {
					Thread.sleep(3000);
					playAttempts++;
					LogUtils.i(LOG_TAG, "播放重试 " + playAttempts + "次");
					success = engine.prepare(currentPath);
				}
				// A stop or a newer play() during the sleeps has replaced or cleared player, so
				// this stale run must not report or stop anything.
				if (player != engine) {
					return;
				}

				// Seeds totalDuration when neither play() nor an earlier run has set it.
				if (totalDuration == 0 && success) {
					totalDuration = engine.getDuration();
					notifyDuration(totalDuration);
				}

				// 如果最终仍是未能播放，则正常处理
				if (!success) {
					UmengShareHelper.logEventWithValue("PlayFail",
							START_EXCEPTION_TAG);
					if (currentChapter != null) {
						saveErrorLog("开始播放错误 " + currentChapter.title);
						LogUtils.d("test", "开始播放错误 " + currentChapter.title);
					}
					enlargeStartBuffer = true;
					notifyError(PlayerState.mBookId, 0, 4);
					stopPlayback();
					sendNextBroadcast();
				} else {
					notifyPlayState(false);
					if (pendingSeekPos != 0) {
						seekTo(pendingSeekPos);
					}
					// The engine's duration replaces totalDuration only when the two differ by at
					// most 120 s, or when none was known. With 300000 ms known, 310000 is taken
					// and 600000 is ignored.
					if (engine.getDuration() - totalDuration <= 120 * 1000
							&& totalDuration - engine.getDuration() <= 120 * 1000
							|| totalDuration == 0) {
						totalDuration = engine.getDuration();
					}
					LogUtils.i(LOG_TAG, "播放器发送音频总时长: " + totalDuration);
					notifyDuration(totalDuration);
					startProgressTimer();
				}
			} catch (Exception e) {
				try {
					reportPlayException(" MediaPlayerPlayException: ", e);
					UmengShareHelper.logEventWithValue("PlayFail",
							START_EXCEPTION_TAG);
					// Waits 3000 ms, then skips the chapter only if no newer play() or stop has
					// replaced this engine meanwhile. If engine is null because the failure came
					// before an engine existed, nothing further happens.
					Thread.sleep(3000);
					if (engine == null || player != engine) {
						return;
					}
					enlargeStartBuffer = true;

					stopPlayback();
					sendNextBroadcast();
				} catch (Exception e1) {
				}
			}

		}
	}

	/**
	 * Advances with wrap-around: index 4 of 5 becomes 0. Lists of zero or one chapter return
	 * without playing anything.
	 */
	public void playNext() {
		enlargeStartBuffer = false;
		errorCount = 0;
		LogUtils.d(LOG_TAG, "下一首");
		if (PlayerState.mChapterList.size() == 0) {
			return;
		} else if (PlayerState.mChapterList.size() == 1) {
			return;
		} else {
			PlayerState.mIndex++;
			if (PlayerState.mIndex > PlayerState.mChapterList.size() - 1) {
				PlayerState.mIndex = 0;
			}
			PlayerState.mRid = PlayerState.computeRid();
		}

		play();
	}

	/**
	 * Only pauses made through this method set pausedByUser, which resume() requires.
	 */
	public boolean pause() {
		try {
			if (player == null)
				return false;

			if (player.isPlaying()) {
				player.pause();
				pausedByUser = true;
				notifyPlayState(true);
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	boolean pausedByUser = false;
	/**
	 * Resumes only a pause made through pause(), and not while busy. Returns whether it resumed.
	 */
	public boolean resume() {
		try {
			if (player == null)
				return false;
			boolean resumed = false;
			if (pausedByUser && player.isPaused() && !busy) {
				player.resume();
				resumed = true;
				pausedByUser = false;
				notifyPlayState(false);
			}
			return resumed;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public int getPosition() {
		if (player == null)
			return 0;
		return player.getCurrentPosition();
	}

	public boolean isPlaying() {
		if (player == null)
			return false;
		return player.isPlaying();
	}

	/**
	 * Unlike playNext(), play mode decides the step: mode 0 advances with wrap-around, and any
	 * other mode replays the same index. A one-chapter list returns only when mRequestType is 19;
	 * otherwise it replays.
	 */
	public void playNextChapter() {
		enlargeStartBuffer = false;
		errorCount = 0;
		LogUtils.d(LOG_TAG, "下一首");
		if (PlayerState.mChapterList.size() == 0) {
			return;
		} else if (PlayerState.mChapterList.size() == 1
				&& PlayerState.mRequestType == 19) {
			return;
		} else {
			if (PlayerState.mPlayMode == 0) {
				// 非单曲循环播放
				PlayerState.mIndex++;
				if (PlayerState.mIndex > PlayerState.mChapterList.size() - 1) {
					PlayerState.mIndex = 0;
				}
				PlayerState.mRid = PlayerState.computeRid();
			}
		}

		play();
	}

	/**
	 * synchronized because the listeners, the handlers and the delayed task all call it. Every
	 * call first tears down the current playback, so replays and chapter changes share this one
	 * entry.
	 */
	public synchronized void play() {
		LogUtils.i(LOG_TAG, "play()");
		AppConfig.RESTART_APP = false;

		stopPlayback();
		notifyBuffering(true);

		UmengShareHelper.logEventWithValue("PlayAllSrc", ""
				+ PlayerState.mCurBook.type);

		// A negative index is clamped to 0. An index past the end returns after the stop with
		// nothing started.
		if (PlayerState.mIndex < 0) {
			PlayerState.mIndex = 0;
		}
		if (PlayerState.mIndex >= PlayerState.mChapterList.size()) {
			return;
		}

		CommonBean tmpChapter = PlayerState.mChapterList
				.get(PlayerState.mIndex);
		// Chapters that ChannelFilter rejects are skipped 500 ms later through playNextChapter().
		if (!ChannelFilter.isAvailable(tmpChapter)) {
			ToastUtil.show("需购买VIP才能播放此资源，开始播放下一首");
			MessageCenter.getInstance().postDelayed(500, new MessageTask() {
				@Override
				public void run() {
					playNextChapter();
				}
			});
			return;
		}

		PlayListManager.Ins.updateIndex(PlayerState.mIndex);

		currentChapter = PlayerState.mChapterList.get(PlayerState.mIndex);
		PlayerState.mRid = PlayerState.computeRid();
		PlayerState.mPlaying = true;
		// new DownloadHandler() binds to the calling thread's Looper, which that thread must have.
		downloadHandler = new DownloadHandler();

		// totalDuration is seeded from startPos. A nonzero value is announced now and later
		// reconciled with the engine's own duration in PlayRunnable.
		totalDuration = currentChapter.startPos;
		if (totalDuration != 0) {
			notifyDuration(totalDuration);
		}
		notifyChapterChanged(currentChapter.id);

		// The title-albumId key stays set for this chapter; stopPlayback() resets it.
		CacheUtils.setCacheKey(currentChapter.title + "-"
				+ currentChapter.albumId);

		String format = "aac";
		currentUrl = currentChapter.getUrl();
		// Any URL containing mp3 is sized at 128 kbps, giving start 81920, pause 49152 and resume
		// 81920 bytes. Everything else is treated as aac at 48 kbps.
		if (currentUrl != null && currentUrl.indexOf("mp3") != -1) {
			format = "mp3";
			configureBuffer(128, "mp3");
		} else {
			configureBuffer(48, format);
		}
		// Remote chapters always go through startDownload(). They write to the temp path unless a
		// full-size copy already exists, in which case currentPath points at that copy.
		if (!currentChapter.isLocal) {
			
			// 缓存判断以歌曲的大小为标准
			if (!isLocalCopyComplete(format)) {
				currentPath = DownloadPaths.getTempPath(currentChapter.id + "-"
						+ currentChapter.size, format);
			}
			LogUtils.d(LOG_TAG, "开始播放：path " + currentPath + ",name："
					+ currentChapter.title);
			startDownload();
		} else {
			startPlayThread();
		}
	}
	/**
	 * Does nothing without a DownloadHandler. Otherwise the task reports through it, and
	 * pendingStart lets its progress messages start playback.
	 */
	private void startDownload() {
		LogUtils.d(LOG_TAG, "DownloadRunnable");
		if (this.downloadHandler != null) {
			downloadTask = new DownloadTask(currentPath, this.downloadHandler,
					currentChapter, false);
			downloadTask.start();
			pendingStart = true;
		}
	}
	
	
	/**
	 * Returns true after pausing, false after resuming, true when the player is neither playing
	 * nor resumable or when an exception occurs, and false when there is no player. It does not
	 * set pausedByUser, so resume() will not undo a pause made here.
	 */
	public boolean togglePlayPause() {
        try {
            if (player == null) {
                return false;
            } else {
                if (player.isPlaying()) {
                    player.pause();
                    notifyPlayState(true);
                    return true;
                } else {
                    if (player.isPaused() && !busy) {
                        player.resume();
                        notifyPlayState(false);
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Steps back one index. Below 0 it wraps to the last chapter only in mode 0; other modes clamp
     * to 0. From index 0 of 5, mode 0 gives 4 and another mode gives 0. An empty list ends at 0,
     * and play() then returns because 0 is not below the size.
     */
    public void playPrevious() {
        enlargeStartBuffer = false;
        errorCount = 0;
        LogUtils.d(LOG_TAG, "上一首");

        PlayerState.mIndex--;
        if (PlayerState.mIndex < 0 && PlayerState.mPlayMode == 0) {
            // 非单曲循环播放
            PlayerState.mIndex = PlayerState.mChapterList.size() - 1;
        }

        if (PlayerState.mIndex < 0) {
            PlayerState.mIndex = 0;
        }
        play();
    }

	/**
	 * stopPlayback() normally clears player already, so the extra release runs only if
	 * stopPlayback() threw before that point.
	 */
	public void releasePlayer() {
		stopPlayback();
		try {
			if (player != null) {
				player.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A seek exactly to a known totalDuration is treated as the end and skips to the next chapter.
	 * Otherwise the seek is issued only when a player exists, can seek and is playing or paused;
	 * the return value says whether it was issued.
	 */
	public boolean seekTo(int msec) {
		try {
			if ((msec == totalDuration) && totalDuration != 0) {
				stopPlayback();
				sendNextBroadcast();
				return true;
			}

			if (player == null) {
				return false;
			}

			if (!player.canSeek()) {
				return false;
			}

			if (!player.isPlaying() && !player.isPaused()) {
				return false;
			}
			player.seekTo(msec);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Holds one listener at a time: a later call replaces it, and null turns these notifications
	 * off.
	 */
	public void setPlayListener(MediaEventListener listener) {
		playListener = listener;
	}

	public void setDownloadListener(DownloadStateListener listener) {
		downloadListener = listener;
	}

	/**
	 * errorCount and enlargeStartBuffer are not cleared here.
	 */
	public void resetRetries() {
		// Clears the download and generic-error retry budgets before stopping, so the next play()
		// starts with full retries for those two paths.
		nextRetryCount = 0;
		mediaErrorCount = 0;
		stopPlayback();
	}

}
