/*
 * Custom LinearLayout that asks a random multiplication question and shows eight two-digit answer
 * choices in a grid. newQuestion picks two factors, builds the choices through generateOptions,
 * refreshes the adapter and reattaches the click handler. A tap reports through OptionListener
 * whether the chosen number equals the product. A wrong tap replaces the question at once, while a
 * right tap leaves it in place. All three constructors run initView, which inflates the layout and
 * asks the first question.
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

import com.melnodex.child.games.babysong.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class VerifyView extends LinearLayout {
    private TextView titleView;
    private TextView questionView;
    private GridView optionGrid;

    private OptionListener optionListener;

    private List<Integer> options;
    private OptionAdapter optionAdapter;
    private int leftFactor;
    private int rightFactor;
    private int answer;

    /**
     * Reads the outer options field on each call. Assigning a new list and calling
     * notifyDataSetChanged therefore shows it without a new adapter.
     */
    private class OptionAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_option, parent, false);
            itemView.setText("" + options.get(position));
            return itemView;
        }

        @Override
        public int getCount() {
            return options.size();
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

    /**
     * Returns count distinct distractors from 10 to 99, plus the answer, shuffled. Each pick
     * removes its number from the pool, so no distractor repeats or equals the answer. count must
     * not exceed the pool size, or nextInt gets a zero bound. With answer 56 and count 7, eight
     * numbers come back, 56 among them.
     */
    private List<Integer> generateOptions(int answer, int count) {
        List<Integer> options = new ArrayList<>();
        List<Integer> allOptions = new LinkedList<>();
        for (int i = 10; i <= 99; i++) {
            if (i != answer) {
                allOptions.add(i);
            }
        }
        for (int i = 0; i < count; i++) {
            int pos = new Random().nextInt(allOptions.size());
            options.add(allOptions.remove(pos));
        }
        options.add(answer);
        Collections.shuffle(options);
        return options;
    }

    public VerifyView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_parent_verify, this);
        questionView = (TextView) findViewById(R.id.tv_ques);
        optionGrid = (GridView) findViewById(R.id.gv_options);
        titleView = (TextView) findViewById(R.id.tv_title);
        newQuestion();
    }

    private void newQuestion() {
        // Both factors run from 4 to 9, so the product lies between 16 and 81. That keeps it
        // inside the two-digit range the distractors are drawn from.
        leftFactor = new Random().nextInt(6) + 4;
        rightFactor = new Random().nextInt(6) + 4;
        answer = leftFactor * rightFactor;
        options =  generateOptions(answer, 7);
        if (optionAdapter == null) {
            // The adapter is created for the first question only; later questions just notify it.
            optionGrid.setAdapter(optionAdapter = new OptionAdapter());
        } else {
            optionAdapter.notifyDataSetChanged();
        }

        questionView.setText(String.format(getContext().getResources().getString(R.string.verify_ques), leftFactor, rightFactor));

        optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (optionListener != null) {
                    // options holds Integer values, and comparing them with the int answer unboxes
                    // them, so the test is by value.
                    optionListener.onAnswer(options.get(position) == answer);
                }
                // Only a wrong choice draws a new question. After a right one, the same question
                // and choices stay.
                if (options.get(position) != answer) {
                    newQuestion();
                }
            }
        });
    }

    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public OptionListener getOnOptionClickedListener() {
        return optionListener;
    }

    public void setOnOptionClickedListener(OptionListener listener) {
        this.optionListener = listener;
    }

    public interface OptionListener {
        void onAnswer(boolean right);
    }

    /**
     * initView runs in every constructor, so titleView is already set whenever this is called.
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
