/*
 * Talks to two backends: the app's own API through NetworkManager2 for bot lists, tokens and logs,
 * and a chat-completions endpoint over OkHttp. sendMsg first obtains a token, then doSendMsg
 * serializes the conversation and posts it. getData turns the reply's choices into assistant
 * Messages, which go to an IChatCallback. getRobList routes cached and remote bot-list responses
 * through parseBotList, which converts CommonBean entries into Bot objects. sendLimitLog and
 * sendLog send reports whose responses are only logged.
 */
package cn.wildfirechat.melnodex;

import android.util.Log;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.core.utils.JsonUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuoChat {

    /**
     * One shared client serves every chat request, so its connection pool and dispatcher threads
     * are reused across messages instead of being created per call.
     */
    private static final OkHttpClient _client = new OkHttpClient();


    /**
     * Called with the token that sendMsg obtained. It builds a body shaped like
     * {"messages":[{"role":"user","content":"hi"}],"model":<bot key>}, with each role taken from
     * Role.toString. Messages are sent in list order, so the caller's history order is the
     * conversation order the endpoint sees.
     */
    private static void doSendMsg(String token, Bot bot, List<Message> messages, IChatCallback<Message> callback) {

        // 构建 messages 数组
        List<HashMap> list = new ArrayList<>();
        for (Message msg :
                messages) {
            HashMap msgHashMap = new HashMap();
            msgHashMap.put("role", msg.get_role().toString());
            msgHashMap.put("content", msg.get_content());
            list.add(msgHashMap);
        }

        // 构建整个请求体
        HashMap rootHashMap = new HashMap();
        rootHashMap.put("messages", list);
        rootHashMap.put("model", bot.getKey());

        // If serialization throws, the method returns before any request is built and the callback
        // is not called.
        String body = null;
        try {
            JSONObject jsonObject = new JSONObject(rootHashMap);
            body = jsonObject.toString();
        } catch (Exception ex) {
            System.out.println("trans json error");
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);

        Request request = new Request.Builder()
                .url("https://ark.cn-beijing.volces.com/api/v3/bots/chat/completions")
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .post(requestBody).build();
        Logger.d("jdoe", "start send");
        Logger.d("jdoe", "body:" + body);
        // enqueue runs the call on OkHttp's dispatcher threads, so onResponse, and with it
        // callback.onSuccess, runs off the Android main thread.
        _client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body once, and the body is parsed whatever the HTTP
                // status. An error payload without "choices" therefore makes getData return an
                // empty list.
                String string = response.body().string();
                // TODO:解析任何错误的返回结果是什么？
                Logger.d("jdoe", string);
                PagedList<Message> data = getData(string);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }


    /**
     * Each entry of choices becomes one assistant Message holding message.content and
     * finish_reason, so a reply with two choices yields two Messages in the same order. On a
     * JSONException the list keeps whatever was parsed before it. For example, if the second
     * choice lacks "content", only the first Message is returned.
     */
    public static PagedList<Message> getData(String json) {
        PagedList<Message> outData = new PagedList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray choices = jsonObject.getJSONArray("choices");
            int len = choices.length();
            for (int i = 0; i < len; i++) {
                JSONObject choice = choices.getJSONObject(i);
                JSONObject messageClass = choice.getJSONObject("message");
                String content = messageClass.getString("content");
                String finish_reason = JsonUtils2.getString(choice,"finish_reason");
                Message message = new Message();
                message.set_role(Role.Assistant);
                message.set_content(content);
                message.setFinishReason(finish_reason);
                outData.add(message);
            }
        } catch (JSONException ex) {
            Logger.d("jdoe", ex.toString());
        }
        return outData;
    }

    /**
     * Passes true together with a cache callback. Both the cached and the remote results go
     * through parseBotList, so the caller's callback receives a list for each result
     * NetworkManager2 delivers. Errors are only logged.
     */
    public static void getRobList(int page, int pageSize, final IChatCallback<Bot> callback) {
        NetworkRequest request = ApiUrls.getBotList(page, pageSize);

        Logger.d("TAG",  "联网请求的地址:" + request.getUrl());

        NetworkManager2.getInstance().request(request, new NetworkCallbacks.CacheCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject jsonObject) {
                Logger.d("TAG", "这里是缓存结果：" + jsonObject);
                parseBotList(jsonObject, callback);
            }
        }, true, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                Logger.d("TAG", "这里是结果：" + jsonObject);
                parseBotList(jsonObject, callback);
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                Logger.d("TAG", "这里是异常");
            }
        });
    }

    /**
     * The callback is called even when parsing fails: a missing "cdnhost" throws before any bean
     * is read and delivers an empty list. The ParserFactory built from cdnHost is handed to
     * ListParser to read the "list" array. hasMore is copied only when that array yields entries;
     * otherwise the PagedList keeps its default.
     */
    private static void parseBotList(JSONObject jsonObject, final IChatCallback<Bot> callback) {
        PagedList<Bot> outData = new PagedList<>();
        try {
            String cdnHost = jsonObject.getString("cdnhost");
            ParserFactory datafac = ParserFactory.create(cdnHost);
            ListParser<CommonBean> parser = new ListParser<>();
            PagedList<CommonBean> result = parser.parse(jsonObject, "list", datafac, null, null);

            if (!CollectionUtils.isEmpty(result)) {
                for (CommonBean bean : result) {
                    outData.add(Bot.fromBean(bean));
                }
                outData.setHasMore(result.HasMore());
            }
        } catch (JSONException ex) {
            Logger.d("jdoe", ex.toString());
        }
        if (callback != null) {
            callback.onSuccess(outData);
        }
    }

    /**
     * Reports a limit event, made of an IP string and a code, to the API with the cache flag
     * false. Every callback only logs, so nothing reaches the caller.
     */
    public static void sendLimitLog(String limitIp, int limitCode) {
        NetworkRequest limitRequest = ApiUrls.getLimit(limitIp, limitCode);
        Log.i("sendLimitLog", limitRequest.getUrl());
        NetworkManager2.getInstance().request(limitRequest, new NetworkCallbacks.CacheCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject jsonObject) {
                Logger.d("TAG", "这里是缓存结果：" + jsonObject);

            }
        }, false, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                Logger.d("TAG", "这里是结果：" + jsonObject);

            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                Logger.d("TAG", "这里是异常");

            }
        });
    }

    /**
     * Uploads one sent/received message pair for a bot. No cache callback is given, and the
     * outcome is only logged.
     */
    public static void sendLog(String sentMsg, String receivedMsg, int botId, String from) {
        NetworkRequest networkRequest = ApiUrls.sendLog(sentMsg, receivedMsg, botId, from);

        NetworkManager2.getInstance().request(networkRequest, null, false, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                Logger.d("TAG", "发送成功:" + jsonObject);
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                Logger.d("TAG", "发送失败");
            }
        },true,true);
    }

    /**
     * Works in two steps: the token request has to produce a token before the chat request is
     * sent. Both the cached and the remote token paths call doSendMsg with the same arguments.
     * When the token request fails, only a log line is written and no chat request is sent.
     */
    public static void sendMsg(Bot bot, List<Message> messages, IChatCallback<Message> callback) {
        NetworkRequest tokenRequest = ApiUrls.getToken();
        Log.e("TAG", "联网请求的地址:" + tokenRequest.getUrl());
        NetworkManager2.getInstance().request(tokenRequest, new NetworkCallbacks.CacheCallback<String>() {
                    @Override
                    public void onCacheResult(String token) {
                        // 不记录令牌内容
                        Logger.d("TAG", "这里是缓存结果");
                        doSendMsg(token, bot, messages, callback);
                    }
                }, true, new NetworkCallbacks.RemoteCallback2<String>() {
                    @Override
                    public void onRemoteResult(String token) {
                        Logger.d("TAG", "这里是结果");
                        doSendMsg(token, bot, messages, callback);
                    }
                }, new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        Logger.d("TAG", "这里是异常");
                    }
                });

    }
}
