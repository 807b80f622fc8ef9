package com.melnodex.child.story.data.mgr;

import com.google.gson.reflect.TypeToken;
import com.melnodex.base.utils.Prefs;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.media.data.PlayEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The saved play lists: the current audio list and, per album, its list and last played item (kept in prefs). */
public enum PlayListManager {
    Ins;

    private static final String KEY_CURRENT = "playlist_current";
    private static final String KEY_ALBUM = "playlist_album_";
    private static final String KEY_LAST_RID = "playlist_last_rid_";

    private final Map<Integer, PlayEntry> cache = new HashMap<>();
    private PlayEntry current;

    /** Makes entry the current list and saves it under its album. */
    public synchronized void save(PlayEntry entry) {
        if (entry == null) {
            return;
        }
        current = entry;
        int albumId = entry.mParentBook == null ? 0 : entry.mParentBook.id;
        cache.put(albumId, entry);
        String json = toJson(entry);
        Prefs.putString(KEY_CURRENT, json);
        Prefs.putString(KEY_ALBUM + albumId, json);
        remember(albumId, entry.getCurBean());
    }

    /** Saves entry under its album only (video lists). */
    public synchronized void saveAlbum(PlayEntry entry) {
        if (entry == null) {
            return;
        }
        int albumId = entry.mParentBook == null ? 0 : entry.mParentBook.id;
        cache.put(albumId, entry);
        Prefs.putString(KEY_ALBUM + albumId, toJson(entry));
        remember(albumId, entry.getCurBean());
    }

    /** Moves the current list to index (a chapter starts), records its item as the album's last played one and the album in the play history. */
    public synchronized void updateIndex(int index) {
        PlayEntry entry = getCurrent();
        if (entry == null || entry.isEmpty()) {
            return;
        }
        entry.setCurIndex(index);
        int albumId = entry.mParentBook == null ? 0 : entry.mParentBook.id;
        Prefs.putString(KEY_CURRENT, toJson(entry));
        remember(albumId, entry.getCurBean());
        if (albumId != 0) {
            DbManager.getInstance().getHistoryDao().save(entry.mParentBook);
        }
    }

    /** The current list, or null when none was saved. */
    public synchronized PlayEntry getCurrent() {
        if (current == null) {
            current = fromJson(Prefs.getString(KEY_CURRENT, null));
        }
        return current;
    }

    /** The saved list of an album, or null. */
    public synchronized PlayEntry load(int albumId) {
        PlayEntry entry = cache.get(albumId);
        if (entry == null) {
            entry = fromJson(Prefs.getString(KEY_ALBUM + albumId, null));
            if (entry != null) {
                cache.put(albumId, entry);
            }
        }
        return entry;
    }

    /** Id of the item last played in an album, 0 when none. */
    public static int getAlbumLastPlayedRid(int albumId) {
        return Prefs.getInt(KEY_LAST_RID + albumId, 0);
    }

    private void remember(int albumId, CommonBean bean) {
        if (bean != null) {
            Prefs.putInt(KEY_LAST_RID + albumId, bean.id);
        }
    }

    private static class Stored {
        CommonBean parent;
        List<CommonBean> items;
        int index;
    }

    private static String toJson(PlayEntry entry) {
        Stored s = new Stored();
        s.parent = entry.mParentBook;
        s.items = entry;
        s.index = entry.getCurIndex();
        return GsonHelper.getGson().toJson(s, new TypeToken<Stored>() {}.getType());
    }

    private static PlayEntry fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            Stored s = GsonHelper.getGson().fromJson(json, Stored.class);
            return s == null ? null : new PlayEntry(s.parent, s.items, s.index);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
