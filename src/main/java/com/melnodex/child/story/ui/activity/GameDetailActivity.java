/*
 * Shows a game's purchase page in a web view and sends in-page buy requests to a native purchase
 * screen. start packs the game record into the launching intent twice: once as a formatted page
 * address and once as a bundle that onCreate restores. Every page navigation goes through
 * JsMessageParser. A "buystudy" message logs an analytics event and opens the buy flow, while any
 * other address loads in the same view. The activity stays registered on EventBus while it is
 * alive, so a BuyStudyEvent closes it.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.JsMessageParser;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.util.BackExitHelper;
import com.melnodex.games.earlyedu.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameDetailActivity extends BuyWebViewActivity {
    private static final String PARAM_BEAN_KEY = "PARAM_BEAN";
    private CommonBean bean;
    // 购买页面 url 模板
    private static final String BUY_GAME_URL ="http://www.kidsapp.example/baby/v1/pay/pages/games/buygame.php?isbuy=%d"
            +"&id=%d&price=%d&vprice=%d&oriprice=%d" ;

    public static void start(Activity activity,CommonBean bean){
        Intent intent = new Intent(activity, GameDetailActivity.class);
        intent.putExtra("adTitle", "课程介绍");
        // isbuy is 0 when payStatus is 1 and 1 otherwise. For example, payStatus 1, id 7 and price
        // 30 give "isbuy=0&id=7&price=30…".
        intent.putExtra("adUrl", String.format(BUY_GAME_URL, bean.payStatus == 1 ? 0 : 1, bean.id, bean.price, bean.vipPrice,bean.originalPrice));

        intent.putExtra(PARAM_BEAN_KEY, bean.toBundle());

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        Bundle bundle = intent.getBundleExtra(PARAM_BEAN_KEY);
        // bean is restored here so the web client's buy handler can use it; that handler skips the
        // buy action while bean is null.
        bean = CommonBean.fromBundle(bundle);
        // Registering here pairs with the unregister in onDestroy; without that unregister, the
        // bus would keep delivering events to a destroyed activity.
        EventBus.getDefault().register(this);

        TextView title = findViewById(R.id.tv_fragment_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        title.getPaint().setFakeBoldText(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean is_intercept = JsMessageParser.parse(url, new JsMessageParser.JsCallback() {
                    @Override
                    public void onMessage(String func, String framgent_title) {
                        if (null == func) return;

                        // Only "buystudy" is acted on. Other messages are ignored, and the title
                        // argument goes unused.
                        if (func.equals("buystudy") && bean != null) {
                            Logger.d("TAG", "打开购买页面:");
                            UmengShareHelper.logEventWithValue("ev_mathh5_buy" + BackExitHelper.eventSuffix(bean),"ev_mathh5_buy");

                            ContainerActivity.startBuyStudy(activity, bean, 3);
                        }

                    }
                });

                // Addresses the parser does not intercept load in this same view. Returning true
                // in both cases stops the WebView's default handling.
                if (!is_intercept) {
                    Logger.d("devuser","shouldOverrideUrlLoading::"+url);
                    view.loadUrl(url);
                }
                return true;
            }
        };
    }
    @Override
    protected void onBackPressedHook() {
        // Back always finishes the activity here, whatever page the view is showing.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBuyStudy(MessageEvents3.BuyStudyEvent event){
        this.finish();
    }
}
