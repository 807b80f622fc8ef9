/*
 * Shows one list of game downloads, chosen by the intent's state, and keeps it current from
 * EventBus events. onCreate builds a title and a RecyclerView in code, fills rows from
 * DownloadManager2 through reload, then registers on the bus. Each download event goes through
 * update, which patches, removes or inserts a single row, and a bought-study event reloads the
 * whole list. Rows is shared with the adapter and changes only on the main thread, which the MAIN
 * thread mode of all four subscribers ensures. Tapping a row starts the Cocos loader for that
 * game.
 */
package com.melnodex.child.games.babysong.ui.down;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.down.DownloadManager2;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.events.DownloadEvents2;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/** The game downloads in one state (extra "downloadState": 0 unfinished, 1 done); a tap opens the game loader. */
public class GameDownloadActivity extends AppCompatActivity {
    /**
     * Backing list of the adapter; every change is followed by the matching notify call so the
     * RecyclerView's positions stay in step with it.
     */
    private final List<GameDownload> rows = new ArrayList<>();
    private final RowAdapter adapter = new RowAdapter();
    /**
     * 0 or 1 from the intent, 0 by default; it picks the title, what reload asks DownloadManager2
     * for, and which finished flag belongs in this list.
     */
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = getIntent().getIntExtra("downloadState", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(state == 0 ? "正在下载的游戏" : "已下载的游戏");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        root.addView(title);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take all the space the title leaves.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // The list is filled before registering, so every event that arrives afterwards patches an
        // already loaded list.
        reload();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Paired with the register in onCreate; without it the bus would keep calling into, and
        // holding, a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void reload() {
        rows.clear();
        rows.addAll(DownloadManager2.getInstance().getDownloads(state));
        // A full refresh, because any row may have been added, removed or changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Applies one download event, matching rows by id: a row whose finished flag no longer fits
     * this list is removed, a fitting one is replaced in place, and an unknown download is
     * inserted at the top only if it belongs here. For example, in the unfinished list (state 0) a
     * finish event for a listed id removes that row, while in the done list (state 1) the same
     * event for an unlisted id adds it at position 0.
     */
    private void update(GameDownload download, boolean finished) {
        if (download == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).id == download.id) {
                // True when the download now belongs in the other list.
                if (finished != (state == 1)) {
                    rows.remove(i);
                    adapter.notifyItemRemoved(i);
                } else {
                    rows.set(i, download);
                    adapter.notifyItemChanged(i);
                }
                // Ids are taken as unique, so the first match ends the search.
                return;
            }
        }
        if (finished == (state == 1)) {
            rows.add(0, download);
            adapter.notifyItemInserted(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(DownloadEvents2.DownloadUpdateEvent event) {
        // The row is replaced and rebound, which redraws its percentage.
        update(event.getDownload(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents2.DownloadFinishEvent2 event) {
        update(event.getDownload(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownError(DownloadEvents2.DownloadErrorEvent event) {
        // An error counts as not finished: in the unfinished list the row is refreshed, in the
        // done list it is removed.
        update(event.getDownload(), false);
    }

    /** Bought study games change what may be played: the rows are read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBuyStudy(MessageEvents3.BuyStudyEvent event) {
        reload();
    }

    /**
     * Starts the loader for the row's game; when ori is not 0, setClassName swaps the target for
     * PortraitCocosLoadingActivity in the same package as CocosLoadingActivity, keeping the same
     * intent and extras.
     */
    private void open(GameDownload download) {
        Game game = download.getGame();
        Intent intent = new Intent(this, CocosLoadingActivity.class);
        if (game.ori != 0) {
            intent.setClassName(this, CocosLoadingActivity.class.getPackage().getName() + ".PortraitCocosLoadingActivity");
        }
        CommonBean cb = game.getCommonBean();
        cb.flag = "0";
        intent.putExtras(cb.toBundle("down", 8));
        startActivity(intent);
    }

    /**
     * Each row is one plain TextView built in code; the holder is an empty anonymous subclass
     * because RecyclerView.ViewHolder is abstract.
     */
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setPadding(32, 28, 32, 28);
            tv.setTextSize(16);
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Finished rows (downloadState 1) show only the name, the others add the progress, as
            // in "name  42%".
            final GameDownload row = rows.get(position);
            ((TextView) holder.itemView).setText(row.downloadState == 1 ? row.name : row.name + "  " + row.getProgress() + "%");
            // Set on every bind because holders are reused; it captures this row object, and a
            // later replacement of the row rebinds and sets a new listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(row);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
