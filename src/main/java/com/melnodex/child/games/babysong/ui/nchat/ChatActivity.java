/*
 * Chat screen between the user and the one bot passed in the launching intent. On creation it
 * reads the bot, styles the page, builds the message list and an AsrController whose callbacks
 * drive the recording overlay and hand recognized speech to sendMessage. History comes from the
 * local message table in pages of 30: the first page loads on open, and further pages load through
 * swipe-to-refresh, each inserted above what is already shown. A brand-new chat is seeded with the
 * bot's welcome line. Each sent line goes to ChatManager, and the reply is saved, appended and
 * read aloud by the TTS player unless recording is in progress. The messages list backs the
 * adapter, and the header flag shifts every adapter position by one.
 */
package com.melnodex.child.games.babysong.ui.nchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callback.Callback2;
import model.ChatData;

import cn.wildfirechat.melnodex.Bot;
import cn.wildfirechat.melnodex.DuoChat;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.core.MessageDirection;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.BookPlayer;
import com.melnodex.child.story.messagemgr.events.BotChangedEvent;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.DdFragmentActivity;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.core.utils.StringUtils;

import stats.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatActivity extends DdFragmentActivity {


    @Override
    protected int getPageId() {
        return 23;
    }

    /**
     * 0 for the default look; 1 once the bot has a background picture, which also hides the bot
     * avatar in the list header.
     */
    private int backgroundMode = 0;

    private static final String ROOT_ID_KEY = "PARAM_ROOT_ID";
    private static final String FROM_KEY = "PARAM_FROM";

    private String from = "";
    private int rootId = 0;


    private Bot bot;
    private AsrController recorder;

    private RecyclerView messageList;
    private MessageAdapter chatAdapter;

    /**
     * Backs the adapter: history rows are inserted at the front, while sent lines and replies are
     * appended at the end.
     */
    private List<MessageItem> messages = new ArrayList<>();
    /**
     * True from seeding a first-time welcome until postChatEvent runs or the user sends something;
     * while it is still set, onDestroy posts the BotChangedEvent itself.
     */
    private boolean pendingWelcome = false;

    private TtsSpeechPlayer speechPlayer;
    private BookPlayer welcomePlayer;

    /**
     * Main-thread handler used only for the delayed welcome event, so onDestroy can drop that
     * event with removeCallbacksAndMessages.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //录音控件
    private View sendButton;
    private TextView sendText;
    private ConstraintLayout recordingLayout;
    private View waveView1;
    private View waveView2;
    /**
     * Set while the recorder is capturing; replies and welcome lines are not spoken while it is
     * true.
     */
    private boolean recording = false;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Once the header view is in the adapter, every message sits one adapter position later; see
     * headerOffset.
     */
    private boolean headerAdded = false;

    /**
     * pageIndex is the next history page to read and only grows while older rows remain;
     * messageCount counts rows this screen has saved since opening and is passed to the query
     * alongside the page.
     */
    private int pageIndex = 0;
    private int pageSize = 30;
    private int messageCount = 0;

    private void stopWaveAnimation() {
        waveView1.clearAnimation();
        waveView2.clearAnimation();
    }

    /**
     * Called once history is exhausted or empty; the header shows the bot avatar in the default
     * look and hides the image when a background picture is used.
     */
    private void addHeader() {
        headerAdded = true;
        View header = LayoutInflater.from(this).inflate(R.layout.chat_header, null);
        ImageView imageView = header.findViewById(R.id.iv_header);

        if (backgroundMode == 0)
            ImageLoader.getInstance().display(imageView, bot.getAvatar(), ImageLoader.options(0, 0));
        else
            imageView.setVisibility(View.GONE);

        chatAdapter.addHeaderView(header);
    }

    /**
     * Wraps plain text in an in-memory Message so stored history rows and the welcome line render
     * through the same adapter types; the direction value doubles as the item type.
     */
    private MessageItem buildMessageItem(MessageDirection direction, String content) {
        Message message = new Message();
        message.content = new TextMessageContent(content);
        message.direction = direction;
        return new MessageItem(direction.value(), message);
    }

    /**
     * Builds one ring pulse that scales from 1x to 2.5x around the view's centre while fading from
     * full to 0.1 alpha, both over 2000 ms and repeating forever. A fresh set is built for each
     * view so the two rings do not share one animation object.
     */
    private AnimationSet createWaveAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.5f, 1.0f, 2.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    private void findWaveViews() {
        waveView1 = findViewById(R.id.audio_wave_view1);
        waveView2 = findViewById(R.id.audio_wave_view2);
    }

    /**
     * List entry whose item type is the MessageDirection value, which MessageAdapter maps to the
     * send or receive layout.
     */
    class MessageItem implements MultiItemEntity {
        private int itemType;

        private Message message;

        public MessageItem(int type, Message message) {
            itemType = type;
            this.message = message;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /**
     * Renders sent lines with the current user's avatar and received lines with the bot's avatar.
     */
    class MessageAdapter extends BaseMultiItemQuickAdapter<MessageItem, BaseViewHolder> {
        private String userAvatar = "";

        public MessageAdapter() {
            super(null);
            addItemType(MessageDirection.Send.value(), R.layout.conversation_item_text_send);
            addItemType(MessageDirection.Receive.value(), R.layout.conversation_item_text_receive);

            // The avatar is read once, when the adapter is built; an empty icon or the literal
            // text "null" leaves it empty, so the default drawable is used.
            DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user != null && !TextUtils.isEmpty(user.getIcon()) && !TextUtils.equals(user.getIcon(), "null")) {
                userAvatar = user.getIcon();
            }
        }

        private void loadSelfAvatar(BaseViewHolder holder, Message message) {
            if (TextUtils.isEmpty(userAvatar)) {
                holder.setImageResource(R.id.iv_avatar, R.drawable.default_logined_user_avatar);
            } else {
                ImageLoader.getInstance().display((ImageView) holder.getView(R.id.iv_avatar), userAvatar,
                        ImageLoader.options(R.drawable.default_login_user_avatar, 0));
            }
        }

        private void loadPeerAvatar(BaseViewHolder holder, Message message) {
            ImageLoader.getInstance().displayAvatar((ImageView) holder.getView(R.id.iv_avatar), bot.getAvatar());
        }

        /**
         * Every item must hold a TextMessageContent; the item type is turned back into a direction
         * to pick which avatar to load.
         */
        @Override
        protected void convert(@NonNull BaseViewHolder holder, MessageItem messageItem) {
            Message oMsg = messageItem.message;
            holder.setText(R.id.contentTextView, ((TextMessageContent) oMsg.content).m());

            MessageDirection oDirection = MessageDirection.direction(messageItem.getItemType());

            switch (oDirection) {
                case Send:
                    loadSelfAvatar(holder, oMsg);
                    break;
                case Receive:
                    loadPeerAvatar(holder, oMsg);
                    break;
            }
        }
    }

    private void initRefresh() {
        refreshLayout.setColorSchemeResources(R.color.chat_green);
        // Pulling down loads the next older page without scrolling to the bottom.
        refreshLayout.setOnRefreshListener(() -> refreshHistory());
    }

    private void initList() {
        messageList = findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(linearLayoutManager);
        chatAdapter = new MessageAdapter();
        messageList.setAdapter(chatAdapter);
    }

    /**
     * Runs one second after a welcome is seeded and announces the bot to EventBus subscribers such
     * as the bot list; clearing the flag first stops onDestroy from posting the event a second
     * time.
     */
    private void postChatEvent() {
        pendingWelcome = false;
        EventBus.getDefault().post(new BotChangedEvent(bot));
    }

    /**
     * The speech player must exist before loadHistory, which may speak the welcome line.
     */
    private void initSpeechPlayerAndLoad() {
        speechPlayer = new TtsSpeechPlayer(bot, this);
        loadHistory(true);
    }

    /**
     * Reads one history page and merges it into messages. The query can return up to pageSize + 1
     * rows, and the extra row only signals that older pages remain. For example, with pageSize 30,
     * 31 rows mean 30 are shown and pageIndex advances; 12 rows mean this is the last page, so
     * refresh is turned off and the header added. An empty first page seeds the welcome line
     * instead.
     */
    private void loadHistory(boolean goBottom) {
        List<ChatData> chats = DbManager.getInstance().getMessageDao().queryMessages(bot.getId(), pageIndex, pageSize, messageCount);
        if (!CollectionUtils.isEmpty(chats)) {
            // pageSize + 1 rows means older history exists; the extra row is removed so exactly
            // pageSize rows are shown.
            boolean hasMore = chats.size() == pageSize + 1;
            if (hasMore) {
                chats.remove(pageSize);
            }
            List<MessageItem> newMessages = new ArrayList<>();
            for (ChatData chat : chats) {
                // Each row goes to the front, so the page ends up in reverse of the query order
                // and above anything already listed.
                messages.add(0, buildMessageItem(MessageDirection.direction(chat.getDirection()), chat.getMsg()));
                Logger.d("", "" + chat.getMsg());
            }
            //首次进入聊天，历史聊天只有欢迎语
            if (chats.size() == 1 && pageIndex == 0) {
                // A history that is only the stored welcome line is replayed on each visit: the
                // bot's audio welcome when it has one, otherwise TTS unless recording.
                ChatData chat = chats.get(0);
                if (chat.getDirection() == MessageDirection.Receive.value() && TextUtils.equals(bot.getWelcome(), chat.getMsg())) {
                    UmengShareHelper.logEventWithValue("", "welcome_normal");
                    if (!TextUtils.isEmpty(bot.getCompatWel())) {
                        playWelcome(bot.getCompatWel());
                    } else if (!recording) {
                        speechPlayer.speak(chat.getMsg());
                    }
                }
            }

            // A swipe load has finished, so its spinner is stopped; the first load never started
            // one.
            if (pageIndex > 0) {
                refreshLayout.setRefreshing(false);
            }
            if (!hasMore) {
                refreshLayout.setEnabled(false);
                addHeader();
            } else {
                pageIndex++;
            }
            // setNewData is handed the same messages list each time, so the adapter keeps sharing
            // it with sendMessage.
            chatAdapter.setNewData(messages);
            if (goBottom) {
                // With the header present, the last message sits at messages.size(); for example,
                // 30 messages plus the header scroll to position 30.
                messageList.scrollToPosition(messages.size() - 1 + headerOffset());
            }
        } else {
            // No rows came back, so nothing older can exist and refresh is disabled.
            refreshLayout.setEnabled(false);
            // Only on the first page: the welcome line is shown, stored as a received message, and
            // announced a second later through postChatEvent.
            if (pageIndex == 0 && !TextUtils.isEmpty(bot.getWelcome())) {
                String welcome = bot.getWelcome();
                messages.add(buildMessageItem(MessageDirection.Receive, welcome));
                DbManager.getInstance().getMessageDao().saveBotMessage(MessageDirection.Receive, welcome, bot, false);
                pendingWelcome = true;
                handler.postDelayed(() -> postChatEvent(), 1000);
                UmengShareHelper.logEventWithValue("", "welcome_first");
                if (!TextUtils.isEmpty(bot.getCompatWel())) {
                    playWelcome(bot.getCompatWel());
                } else if (!recording) {
                    speechPlayer.speak(welcome);
                }
            }
            chatAdapter.setNewData(messages);
            addHeader();
        }
    }

    private void refreshHistory() {
        loadHistory(false);
    }

    /**
     * 1 once the header is added, since it occupies adapter position 0.
     */
    private int headerOffset() {
        return headerAdded ? 1 : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setStatusBarTranslucent(true);
        // The status bar is made translucent and overlaps the layout, so the back button is pushed
        // down by the bar's height.
        int top = getStatusBarHeight();
        if (top > 0) {
            View backView = findViewById(R.id.v_back);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) backView.getLayoutParams();
            lp.topMargin += top;
            backView.setLayoutParams(lp);
        }
        findViewById(R.id.v_back).setOnClickListener(this::onBackClick);

        recordingLayout = findViewById(R.id.recording_layout);
        findWaveViews();

        Intent intent = getIntent();
        if (intent != null) {
            // The bot is dereferenced here and throughout the rest of setup, so the intent must
            // carry it.
            bot = intent.getParcelableExtra("param_bot");
            from = intent.getStringExtra(FROM_KEY);
            rootId = intent.getIntExtra(ROOT_ID_KEY, 0);
            TextView titleText = findViewById(R.id.tv_title);
            titleText.setText(bot.getName());
            ImageView iconImage = findViewById(R.id.iv_title_avatar);
            ImageLoader.getInstance().displayAvatar(iconImage, bot.getAvatar());
            // A background picture switches to the image look: white title, alternate back icon,
            // no shadow, the list anchored to the guideline, and a 50 dp fading edge on the list.
            if (!StringUtils.isEmpty(bot.getPic())) {
                backgroundMode = 1;
                ImageView bgImg = (ImageView) findViewById(R.id.bg_img);
                ImageLoader.getInstance().display(bgImg, bot.getPic(), ImageLoader.options(0, 0));
                ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
                ((ImageView) findViewById(R.id.v_back)).setImageResource(R.drawable.ic_back_audio);
                findViewById(R.id.v_shadow).setVisibility(View.GONE);
                ConstraintLayout root = (ConstraintLayout) findViewById(R.id.root_layout);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(root);
                constraintSet.connect(R.id.refresh_layout, ConstraintSet.TOP, R.id.guideline, ConstraintSet.TOP, 0);
                constraintSet.applyTo(root);
                RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
                rv.setFadingEdgeLength(DensityUtils.dip2px(50.0f));
                rv.setVerticalFadingEdgeEnabled(true);
            }
        }
        // refreshLayout and chatAdapter are assigned here, before the history load at the end of
        // this method uses them.
        refreshLayout = findViewById(R.id.refresh_layout);
        initList();
        initRefresh();
        ChatManager.getInstance().prepare(bot.getId());
        sendButton = findViewById(R.id.v_send_msg);
        sendText = findViewById(R.id.tv_send_msg);
        // The recorder's callbacks toggle the send button, the overlay and the recording flag;
        // recognized text goes straight to sendMessage.
        recorder = new AsrController(this, bot, from, rootId, sendButton, new AsrController.RecordListener() {
            @Override
            public void onRecordStart() {
                Tracker.with(ChatActivity.this).trackRecordStart();
                // Welcome audio and TTS are both paused before capture begins.
                stopPlayer();
                sendButton.setBackgroundResource(R.drawable.bg_chat_bt_send_down);
                speechPlayer.pausePlay();
                recordingLayout.setVisibility(View.VISIBLE);
                startWaveAnimation();
                recording = true;
            }

            @Override
            public void onRecordStop() {
                sendButton.setBackgroundResource(R.drawable.bg_chat_bt_send);
                sendText.setText("");
                recordingLayout.setVisibility(View.GONE);
                stopWaveAnimation();
                recording = false;
            }

            @Override
            public void onCountdown(int i) {
                // During the countdown the overlay is hidden and the seconds left are shown on the
                // send button label.
                sendText.setText(i + "″后将停止录音");
                recordingLayout.setVisibility(View.GONE);
                stopWaveAnimation();
            }

            @Override
            public void onRecognized(String text) {
                sendMessage(text);
            }
        });
        // onCreate runs on the main thread, so runOnUiThread runs this immediately rather than
        // queueing it.
        runOnUiThread(() -> initSpeechPlayerAndLoad());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the delayed postChatEvent first means the event is posted here at most once,
        // and only if it was still pending.
        handler.removeCallbacksAndMessages(null);
        if (pendingWelcome) {
            EventBus.getDefault().post(new BotChangedEvent(bot));
        }
        if (recorder != null) {
            recorder.release();
        }
        if (speechPlayer != null) {
            speechPlayer.release();
        }
        if (welcomePlayer != null) {
            welcomePlayer.release();
            welcomePlayer.unregisterHeadsetReceiver();
        }
    }

    /**
     * Appends the user's line, saves it and sends it to ChatManager; the reply callback hops to
     * the main thread before touching the list.
     */
    void sendMessage(String content) {
        pendingWelcome = false;
        messages.add(buildMessageItem(MessageDirection.Send, content));
        // messageCount grows with every row saved here and in deliverReply, and is handed to the
        // history query.
        messageCount++;
        DbManager.getInstance().getMessageDao().saveBotMessage(MessageDirection.Send, content, bot, true);
        // notifyItemInserted is enough because the list is the same object the adapter already
        // holds.
        chatAdapter.notifyItemInserted(messages.size() - 1 + headerOffset());
        messageList.scrollToPosition(messages.size() - 1 + headerOffset());
        ChatManager.getInstance().sendText(bot, content, new Callback2<Message>() {
            @Override
            public Message onResult(Message message, Object what) {
                // The result may arrive off the main thread; the user's original text is carried
                // along for the log call.
                runOnUiThread(() -> deliverReply(message, content));
                return null;
            }

            // Appends the bot reply and saves it with the message's k as its key. Unless
            // recording, it silences any welcome audio and speaks the reply. It then reports the
            // question and answer pair through DuoChat.sendLog.
            private void deliverReply(Message message, String oldContent) {
                messages.add(new MessageItem(MessageDirection.Receive.value(), message));
                String content = ((TextMessageContent) message.content).m();
                String replyKey = message.k;
                messageCount++;
                DbManager.getInstance().getMessageDao().saveBotMessage(MessageDirection.Receive, content, bot, replyKey, true);
                chatAdapter.notifyItemInserted(messages.size() - 1 + headerOffset());
                if (!recording) {
                    stopPlayer();
                    speechPlayer.speak(content);
                }
                messageList.scrollToPosition(messages.size() - 1 + headerOffset());
                DuoChat.sendLog(oldContent, content, bot.getId(), from);
            }
        });
    }

    /**
     * Pauses the welcome audio if it was ever created; any exception from pause is ignored so
     * speaking or recording can go ahead.
     */
    private void stopPlayer() {
        if (welcomePlayer != null) {
            try {
                welcomePlayer.pause();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The player is created on first use and reused for later welcome plays; onDestroy releases
     * it.
     */
    private void playWelcome(String url) {
        Log.i("playWelcome", url);
        if (welcomePlayer == null) {
            welcomePlayer = new BookPlayer(this, true);
        }
        welcomePlayer.play(url);
    }

    private void onBackClick(View view) {
        finish();
    }

    private static void launch(Activity activity, Bot bot, String from, int rootId) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("param_bot", bot);
        intent.putExtra(FROM_KEY, from);
        intent.putExtra(ROOT_ID_KEY, rootId);
        activity.startActivity(intent);
    }

    /**
     * The second ring starts 1000 ms later, half of the 2000 ms cycle, so the two pulses
     * alternate.
     */
    private void startWaveAnimation() {
        waveView1.startAnimation(createWaveAnimation());
        waveView2.postDelayed(new Runnable() {
            @Override
            public void run() {
                waveView2.startAnimation(createWaveAnimation());
            }
        }, 1000);
    }

    /**
     * Public entry point; the bot travels as a parcelable extra together with the source label and
     * root id.
     */
    public static void start(Activity activity, Bot bot, String from, int rootId) {
        launch(activity, bot, from, rootId);
    }
}
