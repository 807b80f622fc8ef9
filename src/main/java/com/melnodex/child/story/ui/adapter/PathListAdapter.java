/*
 * Lists the folders downloads can be saved to: loadData gathers the app's folder on each external
 * storage and the internal files folder, and getView shows each path with its free space, marking
 * the one stored under "save_dir". The adapter is also the list's item click listener, so the
 * owner must register it; a tap stores the path, redraws so the mark moves, and posts the change
 * on the default EventBus.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.story.messagemgr.events.GradeEvents;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage folders downloads can go to, with their free space; a tap makes one the download
 * folder (pref "save_dir") and posts DloadPathChangedEvent.
 */
public class PathListAdapter extends BaseListAdapter<File> implements AdapterView.OnItemClickListener {
    public static final String KEY_SAVE_DIR = "save_dir";

    public PathListAdapter(Context context) {
        super(context);
    }

    /** Lists the app's folders on each mounted storage. */
    public void loadData() {
        List<File> dirs = new ArrayList<>();
        // Entries for storage that is not available come back as null and are skipped below.
        File[] external = context.getExternalFilesDirs(null);
        if (external != null) {
            for (File f : external) {
                if (f != null) {
                    dirs.add(f);
                }
            }
        }
        // The internal files folder is added last, so the list always has at least one entry.
        dirs.add(context.getFilesDir());
        setData(dirs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews.Row row = RowViews.row(context, convertView, false);
        File dir = getItem(position);
        row.cover.setVisibility(View.GONE);
        row.title.setText(dir.getAbsolutePath());
        // Read on each bind so the mark follows the latest choice; the empty default matches no
        // path.
        String current = Prefs.getString(KEY_SAVE_DIR, "");
        String free = "";
        try {
            StatFs fs = new StatFs(dir.getAbsolutePath());
            // Shifting right by 20 turns bytes into whole megabytes, rounding down: 1610612736
            // bytes shows "可用 1536MB" (1536 MB available).
            free = "可用 " + (fs.getAvailableBytes() >> 20) + "MB";
        } catch (Exception e) {
            // a storage that went away shows no size
        }
        // "（当前）" marks the folder now used for downloads.
        row.subtitle.setText(dir.getAbsolutePath().equals(current) ? free + "（当前）" : free);
        return row.root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File dir = getItem(position);
        // A position outside the list gives null and changes nothing.
        if (dir == null) {
            return;
        }
        Prefs.putString(KEY_SAVE_DIR, dir.getAbsolutePath());
        // The redraw runs before the event is posted, so the mark has already moved when
        // subscribers react.
        notifyDataSetChanged();
        EventBus.getDefault().post(new GradeEvents.DloadPathChangedEvent());
    }
}
