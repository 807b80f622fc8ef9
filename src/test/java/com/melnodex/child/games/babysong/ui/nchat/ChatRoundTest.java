/*
 * Drives one voice chat round through ChatActivity. With the record permission granted, pressing
 * the send view starts a SpeechRecognizer and releasing it ends capture. Recognition results
 * injected through the Robolectric shadow then become the user's message. The test polls the
 * message DAO until a received row appears, then checks both stored rows and the texts shown in
 * the laid-out RecyclerView.
 */
package com.melnodex.child.games.babysong.ui.nchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.wildfirechat.melnodex.Bot;
import cn.wildfirechat.message.core.MessageDirection;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import model.ChatData;

/** Needs the content-server stand-in (stubs/server/start.sh bg) and the JVM hosts file pointing the chat hosts at it. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoundTest {

    @Test
    public void recognisedTextGetsStoredAndShownReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so that the press can begin recognition.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Bot bot = new Bot();
        bot.setId(9101);
        bot.setName("小恐龙");
        bot.setKey("bot-dino");
        // The bot and an origin tag travel as extras.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("param_bot", bot).putExtra("PARAM_FROM", "test");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        View send = activity.findViewById(R.id.v_send_msg);
        send.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The shadow's latest recognizer is the one created by the press; null means recognition
        // never started.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull("holding the button starts recognition", recognizer);
        send.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        Bundle results = new Bundle();
        // A single candidate string, which the activity takes as the recognised text.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(java.util.Arrays.asList("你好")));
        shadowOf(recognizer).triggerOnResults(results);

        ChatData reply = null;
        // Up to 200 rounds of idling the main looper and sleeping 50 ms, about ten seconds in all,
        // stopping once any received row has been found. If several are found, the last one read
        // wins.
        for (int i = 0; i < 200 && reply == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The bot's stored messages are read again each round, because the reply arrives
            // asynchronously.
            for (ChatData row : DbManager.getInstance().getMessageDao().queryMessages(bot.getId(), 0, 30, 0)) {
                if (row.getDirection() == MessageDirection.Receive.value()) {
                    reply = row;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("a reply is stored", reply);
        List<ChatData> rows = DbManager.getInstance().getMessageDao().queryMessages(bot.getId(), 0, 30, 0);
        // Exactly two rows: the sent text and the reply. The sent text is at index 1, so this
        // query lists the newer reply first.
        assertEquals(2, rows.size());
        assertEquals("你好", rows.get(1).getMsg());
        assertTrue(reply.getMsg(), reply.getMsg().startsWith("你好呀"));
        // A finish reason of "stop" marks the reply as complete.
        assertEquals("stop", reply.getFinishReason());

        RecyclerView list = activity.findViewById(R.id.rv);
        // Measured and laid out by hand at 1080 by 1920 so that the RecyclerView creates its child
        // rows; without a layout it has none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.contentTextView);
            // Rows without a content text view are skipped.
            if (text != null) {
                shown.add(text.getText().toString());
            }
        }
        // On screen the sent text comes before the reply, the reverse of the query order.
        assertEquals(java.util.Arrays.asList("你好", reply.getMsg()), shown);
    }

    private static MotionEvent touch(int action) {
        // Each call obtains a new event whose down time and event time are both now, at point (10,
        // 10), with no meta state.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10f, 10f, 0);
    }
}
