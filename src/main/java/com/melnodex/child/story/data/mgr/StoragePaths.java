/*
 * Maps a numeric folder id to a named subfolder of the app's storage and creates it on demand.
 * getDir joins root() and name(id), makes any missing folders and returns the path with a trailing
 * separator, so callers can append a file name directly. root() prefers the external files dir and
 * falls back to the internal files dir. The ids are not contiguous, and an unknown id still gets a
 * folder.
 */
package com.melnodex.child.story.data.mgr;

import android.content.Context;

import com.melnodex.child.story.App;

import java.io.File;

/** The app's storage folders by id, under its external files dir (internal when none). */
public class StoragePaths {
    public static final int DIR_AUDIO_DOWNLOAD = 1;
    public static final int DIR_VIDEO_DOWNLOAD = 2;
    public static final int DIR_VIDEO_CACHE = 3;
    public static final int DIR_LYRICS = 4;
    public static final int DIR_UPDATE = 9;
    public static final int DIR_LOG = 10;
    public static final int DIR_GAME = 12;
    public static final int DIR_MEDIA_CACHE = 13;
    public static final int DIR_GAME_ZIP = 14;
    public static final int DIR_STUDY_GAME = 21;
    public static final int DIR_STUDY_GAME_ZIP = 22;

    /** The folder (created when missing) as a path ending in a separator. */
    public static String getDir(int id) {
        // The root is looked up on each call, so the same id can resolve under a different root if
        // external storage becomes available or unavailable between calls.
        File dir = new File(root(), name(id));
        // The mkdirs result is ignored: it is false both when the folder already exists and when
        // creating it fails, so the path is returned either way.
        dir.mkdirs();
        // For example, id DIR_LYRICS (4) gives the root path followed by "lyrics" and a separator.
        return dir.getPath() + File.separator;
    }

    private static File root() {
        Context ctx = App.getInstance();
        File ext = ctx.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, and the internal
        // files dir is used in that case.
        return ext != null ? ext : ctx.getFilesDir();
    }

    private static String name(int id) {
        switch (id) {
            case DIR_AUDIO_DOWNLOAD:
                return "audio";
            case DIR_VIDEO_DOWNLOAD:
                return "video";
            case DIR_VIDEO_CACHE:
                return "videocache";
            case DIR_LYRICS:
                return "lyrics";
            case DIR_UPDATE:
                return "update";
            case DIR_LOG:
                return "log";
            case DIR_GAME:
                return "game";
            case DIR_MEDIA_CACHE:
                return "mediacache";
            case DIR_GAME_ZIP:
                return "gamezip";
            case DIR_STUDY_GAME:
                return "study";
            case DIR_STUDY_GAME_ZIP:
                return "studyzip";
            default:
                // Ids without a case get a generic name; for example, 5 gives "dir5".
                return "dir" + id;
        }
    }
}
