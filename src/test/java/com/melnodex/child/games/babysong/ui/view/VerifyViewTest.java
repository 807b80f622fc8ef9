/*
 * Tests the parents' multiplication check and its popup. product reads the two factors from the
 * question text, options reads every grid cell's value through the adapter, and answer taps the
 * cell holding the product, or the next cell round for a wrong answer. The first test plays twenty
 * wrong rounds, each expected to bring a question whose eight distinct two-digit options include
 * the product. It then gives one right answer, which keeps the question. The second test shows the
 * popup passing answers to its listener and closing only on a tap of its root layout.
 */
package com.melnodex.child.games.babysong.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The parents' multiplication check: its question, options, pass and fail; and the popup around it. */
@RunWith(RobolectricTestRunner.class)
public class VerifyViewTest {

    /** The product asked by the question on screen ("请家长计算：a × b = ？"). */
    public static int product(View verifyView) {
        // Finds the first pair of numbers joined by the × sign. For a question with 7 × 8 it
        // returns 56, and the test fails if no such pair is found.
        Matcher m = Pattern.compile("(\\d+) × (\\d+)")
                .matcher(((TextView) verifyView.findViewById(R.id.tv_ques)).getText());
        assertTrue(m.find());
        return Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2));
    }

    public static List<Integer> options(View verifyView) {
        GridView grid = verifyView.findViewById(R.id.gv_options);
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells come straight from the adapter, so every option is read even if the grid has
            // not been laid out. Each cell's text must parse as an integer.
            list.add(Integer.parseInt(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString()));
        }
        return list;
    }

    /** Taps the option showing the right product (right=true) or another one. */
    public static void answer(View verifyView, boolean right) {
        GridView grid = verifyView.findViewById(R.id.gv_options);
        List<Integer> opts = options(verifyView);
        // indexOf gives -1 if the product is absent; the first test checks it is present on every
        // round.
        int pos = opts.indexOf(product(verifyView));
        // Steps one cell on and wraps: with eight options and the product at 7, the wrong tap goes
        // to 0. The options are checked to be distinct, so that cell shows another value.
        if (!right) pos = (pos + 1) % opts.size();
        // The tap goes through the grid's item-click path with the chosen position, as a user tap
        // on that cell would.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
    }

    @Test
    public void rightAnswerPassesWrongOneFailsAndAsksAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyView view = new VerifyView(activity);
        final List<Boolean> answers = new ArrayList<>();
        // Each answer appends true or false, so the list size counts the answers.
        view.setOnOptionClickedListener(answers::add);

        // Twenty rounds give the random questions repeated chances to break the range and
        // distinctness checks.
        for (int round = 0; round < 20; round++) {
            int p = product(view);
            List<Integer> opts = options(view);
            assertEquals(8, opts.size());
            assertEquals(8, new HashSet<>(opts).size());
            assertTrue(opts.contains(p));
            // Every option must be a two-digit number.
            for (int o : opts) assertTrue(o >= 10 && o <= 99);
            answer(view, false);
            assertFalse(answers.get(answers.size() - 1));
            // a wrong answer builds a new question (new options around a new product)
            assertTrue(options(view).contains(product(view)));
        }
        String question = ((TextView) view.findViewById(R.id.tv_ques)).getText().toString();
        answer(view, true);
        assertTrue(answers.get(answers.size() - 1));
        // A right answer must leave the question unchanged.
        assertEquals(question, ((TextView) view.findViewById(R.id.tv_ques)).getText().toString());
        // 20 wrong answers plus 1 right one.
        assertEquals(21, answers.size());
    }

    @Test
    public void popupPassesAnswersOnAndClosesOnATapOutside() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyPopup popup = new VerifyPopup(activity);
        final List<Boolean> answers = new ArrayList<>();
        popup.setOnOptionClickListener(answers::add);
        // Showing over the decor view and then idling attaches the popup window before its content
        // is searched.
        popup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View verify = popup.getContentView().findViewById(R.id.verify_view);

        answer(verify, true);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        // A click on the check view itself must not close the popup; only the root layout around
        // it does.
        verify.performClick();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.root_layout).performClick();
        assertFalse(popup.isShowing());
    }
}
