/*
 * Custom ConstraintLayout for picking a sex and an age band. Tapping the boy or girl panel records
 * 1 or 0 and swaps the panel backgrounds. Tapping a grid cell records that cell's age id and
 * redraws the grid so the matching cell looks selected. Selections live only in selectedSex and
 * selectedAge and are read back through the getters. The close icon forwards to an optional
 * CloseListener. Every constructor runs initView, which builds the seven age items from two
 * parallel arrays.
 */
package com.melnodex.child.games.babysong.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melnodex.child.games.babysong.R;

import java.util.ArrayList;
import java.util.List;

public class SexGradeView extends ConstraintLayout {
    private GridView ageGrid;
    private LinearLayout boyLayout;
    private LinearLayout girlLayout;
    private CloseListener closeListener;
    /**
     * -2 matches no age id, since ids run from -1 to 5. No cell is highlighted until one is picked
     * or set.
     */
    private int selectedAge = -2;
    /**
     * -1 means no sex has been chosen yet. 1 is boy and 0 is girl, matching the two panel click
     * handlers.
     */
    private int selectedSex = -1;

    private AgeAdapter ageAdapter;
    private List<AgeItem> ageItems = new ArrayList<>();
    private int[] ageLabels = new int[] {R.string.tablet_selection_age1, R.string.tablet_selection_age2, R.string.tablet_selection_age3, R.string.tablet_selection_age4, R.string.tablet_selection_age5, R.string.tablet_selection_age6, R.string.tablet_selection_all};
    /**
     * Parallel to ageLabels: index i of each array builds item i, so both must keep the same
     * length and order. For example, the seventh cell gets id -1 and the tablet_selection_all
     * label.
     */
    private int[] ageIds = new int[] {0, 1, 2, 3, 4, 5, -1};

    public SexGradeView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_select_age, this);
        ageGrid = (GridView) findViewById(R.id.gv_age);
        for (int i = 0; i < ageLabels.length; i++) {
            AgeItem item = new AgeItem();
            item.ageId = ageIds[i];
            item.labelRes = ageLabels[i];
            ageItems.add(item);
        }
        boyLayout = (LinearLayout) findViewById(R.id.ll_boy);
        girlLayout = (LinearLayout) findViewById(R.id.ll_girl);

        ageAdapter = new AgeAdapter(ageItems);
        ageGrid.setAdapter(ageAdapter);

        boyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedSexId(1);
            }
        });
        girlLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedSexId(0);
            }
        });
        ageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from ageItems by grid position, not through getItem, which
                // returns null.
                AgeItem item = ageItems.get(position);
                setSelectedAgeId(item.ageId);
            }
        });
        // With no CloseListener set, a tap on the close icon does nothing.
        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    /**
     * Stores any id, even one with no matching cell, and redraws every cell. Only a cell whose
     * ageId equals the stored id is highlighted.
     */
    public void setSelectedAgeId(int ageId) {
        selectedAge = ageId;
        if (ageAdapter != null) {
            ageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only 0 and 1 change the backgrounds. Any other value is still stored but leaves both panels
     * as they were.
     */
    public void setSelectedSexId(int sexId) {
        selectedSex = sexId;
        if (sexId == 0) {
            if (girlLayout != null) {
                girlLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_girl_selected));
            }
            if (boyLayout != null) {
                boyLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_sex_normal));
            }
        } else if (sexId == 1) {
            if (girlLayout != null) {
                girlLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_sex_normal));
            }
            if (boyLayout != null) {
                boyLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_boy_selected));
            }
        }
    }

    public SexGradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SexGradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CloseListener getOnCloseClickListener() {
        return closeListener;
    }

    public int getSelectedAgeId() {
        return selectedAge;
    }

    public int getSelectedSexId() {
        return selectedSex;
    }

    public void setOnCloseClickListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public interface CloseListener {
        void onClose();
    }

    /**
     * Shares the ageItems list and reads selectedAge from the outer view each time it draws.
     */
    private class AgeAdapter extends BaseAdapter {

        private List<AgeItem> items;
        public AgeAdapter(List<AgeItem> items) {
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Ignores convertView and inflates a fresh item on every call. Each
            // notifyDataSetChanged therefore redraws the highlight from the current selectedAge.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_age, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_age);
            AgeItem item = items.get(position);
            textView.setText(item.labelRes);
            if (selectedAge == item.ageId) {
                textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_age_selected));
            } else {
                textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_age_normal));
            }
            return view;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
