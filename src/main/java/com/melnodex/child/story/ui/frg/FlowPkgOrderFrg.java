/*
 * Lets the user order or activate the data package with a phone number and an SMS code. The act
 * argument picks the mode: 0 orders through placeOrder and subscribe, and 1 activates through
 * activateOrder and activate. An 11-character number enables the code button, which locks the
 * input, starts a 30-tick countdown and requests a code; a failed request resets the button.
 * Submitting sends the number and code, and on success stores the package, shows the Mine tab and
 * opens FlowPkgStatusFrg on a cleared stack.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.mgr.DataManager2;
import com.melnodex.child.story.messagemgr.events.MessageEvents2;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.CountDownTimer;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FlowPkgOrderFrg extends BaseTitleFrg implements View.OnClickListener {

    /**
     * Set from the act argument; 1 selects the activation requests and any other value the
     * ordering ones.
     */
    private int actionType = 0;

    private EditText phoneInput, codeInput;

    private TextView verifyCodeButton;
    /**
     * Created on each code request; resetVerifyButton and onDestroyView cancel it, and
     * resetVerifyButton assumes it already exists.
     */
    private CountDownTimer countDownTimer;


    @Override
    protected String getTitle() {
        return "电信包月";
    }

    /**
     * 通过短信码直接订购（激活）
     */
    private void orderWithCode(String phoneNum, String verifyCode) {
        // Activation mode: the code is sent to the activate endpoint, with the same result
        // handling as ordering.
        NetworkRequest request = ApiUrls.activate(phoneNum, verifyCode);
        sendOrderRequest(request, phoneNum);
    }

    private void requestCodeForAction(String phoneNum) {
        NetworkRequest request = ApiUrls.activateOrder(phoneNum);

        NetworkManager2.getInstance().request(request, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject res) {
                handleOrderResponse(res);
            }
        },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        ToastUtil.show("网络或服务异常，请检查网络设置");
                        resetVerifyButton();
                    }
                });
    }

    /**
     * A code of 0 does nothing, so the countdown keeps running; any other code, or none, shows the
     * server message, or a default saying the number has no package, and unlocks the button.
     */
    private void handleOrderResponse(JSONObject jsonObject) {
        int code = JsonUtils2.getInt(jsonObject, "code", -1);
        if (code != 0) {
            String tip = JsonUtils2.getString(jsonObject, "resMessage", "");
            int errorCode = JsonUtils2.getInt(jsonObject, "code", -1);
            ToastUtil.show((StringUtils.isEmpty(tip) ? "此号码没有订购包月服务" : tip) + ",错误码:" + errorCode);
            resetVerifyButton();
        }
    }

    /**
     * 获取验证码，发送验证码请求
     */
    private void requestVerifyCode() {
        // Input and button stay locked until the countdown runs out or a failure calls
        // resetVerifyButton.
        phoneInput.setEnabled(false);
        verifyCodeButton.setEnabled(false);
        countDownTimer = new CountDownTimer(new CountDownTimer.TimerListener() {
            @Override
            public void onTick(CountDownTimer timer) {
                // Tick 1 shows "29 秒", tick 30 shows "0 秒", and tick 31 cancels and restores the
                // button.
                int elapsed = timer.getTickCount();
                if (elapsed > 30) {
                    timer.cancel();
                    resetVerifyButton();
                } else {
                    verifyCodeButton.setText(String.format(Locale.getDefault(), "%d 秒", 30 - elapsed));
                }
            }
        });
        // The timer starts before the request, so the countdown is visible while waiting.
        countDownTimer.start(1000);

        String phoneNum = phoneInput.getText().toString();
        if (actionType == 1) {
            requestCodeForAction(phoneNum);
        } else {
            sendVerifyCode(phoneNum);
        }

    }

    /**
     * Called only after requestVerifyCode has created countDownTimer, since it cancels without a
     * null check.
     */
    private void resetVerifyButton() {
        countDownTimer.cancel();
        phoneInput.setEnabled(true);
        verifyCodeButton.setEnabled(true);
        verifyCodeButton.setText("获取验证码");
    }

    /**
     * 输入号码以及验证码，订购流量包
     */
    private void orderWithPhone(String phoneNum, String verifyCode) {
        // Ordering mode: number and code go to the subscribe endpoint, with results handled by
        // sendOrderRequest.
        NetworkRequest request = ApiUrls.subscribe(phoneNum, verifyCode);
        sendOrderRequest(request, phoneNum);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Filled by FlowPackageFrg.openOrder; missing means 0, the ordering mode.
            actionType = args.getInt("act", 0);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the ticks, whose callback updates verifyCodeButton, once the views are gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View contentView = getInflater().inflate(R.layout.frg_flow_pkg_order, container, false);

        verifyCodeButton = ViewUtils.findTextView(contentView, R.id.get_verify_code_tv);
        // Disabled until the TextWatcher below sees exactly 11 characters.
        verifyCodeButton.setEnabled(false);
        verifyCodeButton.setOnClickListener(this);
        contentView.findViewById(R.id.order_flow_package_tv).setOnClickListener(this);

        phoneInput = (EditText) contentView.findViewById(R.id.phone_num_input);
        codeInput = (EditText) contentView.findViewById(R.id.verify_code_input);
        bindInputView(0, phoneInput);
        phoneInput.requestFocus();

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any length other than 11, such as 10 or 12, disables the button again.
                verifyCodeButton.setEnabled(s != null && s.length() == 11);
            }
        });
        return contentView;
    }

    /**
     * Ordering mode's code request; responses and failures are handled as in requestCodeForAction.
     */
    private void sendVerifyCode(String phoneNum) {
        NetworkRequest request = ApiUrls.placeOrder(phoneNum);

        NetworkManager2.getInstance().request(request,
                new NetworkCallbacks.RemoteCallback2<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject res) {
                        handleOrderResponse(res);
                    }
                },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        ToastUtil.show("网络或服务异常，请检查网络设置");
                        resetVerifyButton();
                    }
                });
    }

    private void submitOrder() {
        Editable phoneNum = phoneInput.getText();
        // Checked again here because the number can be changed after the code was requested.
        if (phoneNum == null || phoneNum.length() != 11) {
            ToastUtil.show("请输入正确的手机号码");
            return;
        }

        Editable verifyCode = codeInput.getText();
        if (verifyCode == null || verifyCode.length() == 0) {
            ToastUtil.show("请输入验证码");
            return;
        }
        if (actionType == 1) {
            orderWithCode(phoneNum.toString(), verifyCode.toString());
        } else {
            orderWithPhone(phoneNum.toString(), verifyCode.toString());
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.get_verify_code_tv:
                requestVerifyCode();
                break;
            case R.id.order_flow_package_tv:
                submitOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by both modes: sends the order or activation and handles the reply.
     */
    private void sendOrderRequest(NetworkRequest request, final String phoneNum) {
        NetworkManager2.getInstance().request(request, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject res) {
                if (res != null) {
                    int code = JsonUtils2.getInt(res, "code", -1);
                    if (code == 0) {
                        JSONObject jo = JsonUtils2.getJSONObject(res, "flowpkg");
                        try {
                            // When the reply has no flowpkg object, a local one is built with
                            // status 200 and the submitted phone, so the saved state still records
                            // the package.
                            if (jo == null) {
                                jo = new JSONObject();
                                jo.put("status", 200);
                                jo.put("phone", phoneNum);
                            }
                        } catch (Exception e) {
                        }
                        if (jo != null) {
                            ToastUtil.show("您的电信流量包服务已激活");
                            // After saving, the Mine tab is shown, the stack cleared and
                            // FlowPkgStatusFrg opened, so Back does not return to this form.
                            DataManager2.getInstance().saveFlowPkg(jo, false);
                            EventBus.getDefault().post(new MessageEvents2.ShowFragEvent(MineTabFrg.class));
                            FragmentNavigator.clearStack(getActivity());
                            FragmentNavigator.navigateTo(Fragment.instantiate(App.getInstance(), FlowPkgStatusFrg.class.getName(), null), "FlowPkgStatusFrg");
                        }
                    } else {
                        // Any nonzero code is reported as a wrong verification code, together with
                        // the code.
                        ToastUtil.show("验证码不正确，错误吗：" + code);
                    }
                } else {
                    // A null reply is shown with the fixed code -9999.
                    ToastUtil.show("请求出现错误，错误吗：" + -9999);
                }
            }
        },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        ToastUtil.show("网络或服务异常，请检查网络设置");
                    }
                });
    }

}
