/*
 * Builds the settings screen. onCreate wires click handlers for the info pages, a video picker,
 * cache clearing, the play time limit, and account log-off and log-out. The time-limit radio group
 * is restored from PreferencesUtils before its listener is attached. After that, each change is
 * written back and App is asked to reschedule its lock check. onCreate registers with the default
 * EventBus and onDestroy unregisters, so the two subscriber methods can hide the account rows
 * while the screen lives. Ten quick taps on the toolbar open a dialog that shows the device ID and
 * can copy it.
 */
package com.melnodex.child.games.babysong.ui.setting;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.activity.WebViewActivity;
import com.melnodex.child.story.util.CacheDirUtils;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends ToolbarActivity {

    private RadioGroup timeLimitGroup;

    /**
     * Counts toolbar taps toward the hidden device-ID dialog. It goes back to 0 on the tenth tap
     * or when resetHandler's delayed message arrives.
     */
    private int tapCount = 0;

    /**
     * Handler on the main looper whose only job is to zero tapCount when a message arrives. Any
     * message clears the count, whatever its what value.
     */
    private Handler resetHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            tapCount = 0;
        }
    };

    /**
     * Shows AppInfo2.ANDROID_ID in a non-cancelable dialog, so it closes only through its two
     * buttons. The copy button puts the ID on the clipboard as plain text, using the ID as the
     * clip label as well. It shows the toast even when no clipboard service comes back.
     */
    private void showDeviceIdDialog() {
        DuoDialog dialog = new DuoDialog.DuoDialogBuilder(this)
                .setTitle("设备ID") // 设置标题
                .setMessage(AppInfo2.ANDROID_ID) // 设置内容
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService
                                (Context.CLIPBOARD_SERVICE);
                        final String copyText = AppInfo2.ANDROID_ID;
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(ClipData.newPlainText(copyText, copyText));
                        }
                        ToastUtil.show("已复制设备ID到剪切板");
                    }
                }).setCancelable(false)
                .create(); // 创建出Dialog
        // 最后show一下
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches request code 66, which the upload row passes to startActivityForResult. A
        // canceled pick or a null intent does nothing.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK && data != null) {
            showLoadingDialog("正在上传中");
            // Posting on the decor view runs the runnable on the main thread after 2000 ms. Beyond
            // the null check, nothing in data is read here.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                    ToastUtil.show("上传成功！");
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setTitleResourceWithBack(R.string.action_setting, true);

        // Paired with the unregister in onDestroy. The two @Subscribe methods below only receive
        // events between those calls.
        EventBus.getDefault().register(this);

        findViewById(R.id.menu_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.menu_private_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐私政策
                final String l_url = "https://cdn.example/app_privacy/baby/privacy.html?pkg=" + getPackageName();
                // The channel string from App decides where the page opens. "bbk" hands the URL to
                // an external ACTION_VIEW handler in a new, cleared task. Any other channel opens
                // it in WebViewActivity with the title and URL as the "adTitle" and "adUrl"
                // extras. A null channel also takes this branch, because equals is called on the
                // literal.
                if ("bbk".equals(App.getAppInstance().getUmengChannel())) {
                    Uri uri = Uri.parse(l_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("adTitle", "隐私政策");
                    intent.putExtra("adUrl", l_url);
                    startActivity(intent);
                }
            }
        });
//用户使用协议
        findViewById(R.id.menu_user_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same channel split as the privacy-policy row; only the URL and the title differ.
                final String l_url = "https://www.cdn.example/app_privacy/usr_policy.html?pkg=" + getPackageName();

                if ("bbk".equals(App.getAppInstance().getUmengChannel())) {
                    Uri uri = Uri.parse(l_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                    intent.putExtra("adTitle", "用户协议");
                    intent.putExtra("adUrl", l_url);
                    startActivity(intent);
                }
            }
        });
//儿童隐私政策
        findViewById(R.id.menu_children_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same channel split again; the title here comes from the children_policy string
                // resource.
                final String l_url = "https://www.cdn.example/app_privacy/privacy_guide.html?pkg=" + getPackageName();

                if ("bbk".equals(App.getAppInstance().getUmengChannel())) {
                    Uri uri = Uri.parse(l_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                    intent.putExtra("adTitle", getString(R.string.children_policy));
                    intent.putExtra("adUrl", l_url);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.menu_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    // Request code 66 links this pick to the check in onActivityResult. The catch
                    // turns any failure to start the picker, such as no app handling ACTION_PICK
                    // for videos, into a toast.
                    startActivityForResult(intent, 66);
                } catch (Exception e) {
                    ToastUtil.show("未找到可选择视频的应用");
                }
            }
        });

        findViewById(R.id.menu_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache is cleared only from the positive button. The toast text is whatever
                // CacheDirUtils.clearCache returns for this context.
                new DuoDialog.DuoDialogBuilder(context).setTitleRes(R.string.prompt).setMessageRes(R.string.clear_cache_prompt)
                        .setPositiveButtonRes(R.string.exit_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ToastUtil.show(CacheDirUtils.clearCache(context));
                            }
                        })
                        .setNegativeButtonRes(R.string.exit_cancel, null).create().show();
            }
        });
        findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap restarts a 2000 ms reset timer, so the dialog needs ten taps with no
                // gap longer than two seconds. For example, nine quick taps followed by a
                // three-second pause bring the count back to 0.
                tapCount++;
                if (tapCount >= 10) {
                    tapCount = 0;
                    showDeviceIdDialog();
                }
                // Dropping pending messages before sending a new one keeps a single reset pending,
                // timed from the latest tap.
                resetHandler.removeCallbacksAndMessages(null);
                resetHandler.sendEmptyMessageDelayed(0, 2000);
            }
        });

        /**设置儿童上限*/
        timeLimitGroup = (RadioGroup) findViewById(R.id.rg_time_limit);
        // Stored code 0 means no limit, and codes 1, 2 and 3 mean 20, 40 and 60 minutes. Any other
        // value leaves no button checked. The check happens before the listener below is attached,
        // so restoring the saved value neither writes it back nor reschedules the lock.
        final int limit = PreferencesUtils.getTimeLimit();
        switch (limit) {
            case 0:
                timeLimitGroup.check(R.id.rb_infinite);
                break;
            case 1:
                timeLimitGroup.check(R.id.rb_twenty_mins);
                break;
            case 2:
                timeLimitGroup.check(R.id.rb_forty_mins);
                break;
            case 3:
                timeLimitGroup.check(R.id.rb_sixty_mins);
                break;
            default:
                break;
        }

        timeLimitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Writes the same codes that are read above. An id outside the four buttons saves
                // nothing, but the lock check is still rescheduled.
                switch (checkedId) {
                    case R.id.rb_twenty_mins:
                        PreferencesUtils.saveTimeLimit(1);
                        break;
                    case R.id.rb_forty_mins:
                        PreferencesUtils.saveTimeLimit(2);
                        break;
                    case R.id.rb_sixty_mins:
                        PreferencesUtils.saveTimeLimit(3);
                        break;
                    case R.id.rb_infinite:
                        PreferencesUtils.saveTimeLimit(0);
                        break;
                }
                App.getInstance().scheduleLockCheck();
            }
        });

        RelativeLayout menLogOff = (RelativeLayout) findViewById(R.id.menu_log_off);
        // Whether the account rows show is decided once here. With no current user both rows are
        // hidden and get no click handler. Later sign-in changes reach this screen only through
        // the event subscribers, and those only hide the rows.
        if (UserManager.getInstance().getCurrentUser() == null) {
            menLogOff.setVisibility(View.GONE);
        } else
            menLogOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is read again at click time. If no user is present by then, the
                    // prompt leaves out the name.
                    DuoUser user = UserManager.getInstance().getCurrentUser();
                    String msg = user != null ? "您确定要注销这个账号吗:\n" + user.getName() : "您确定要注销这个账号吗?";

                    new DuoDialog.DuoDialogBuilder(SettingActivity.this)
                            .setTitle("提示")
                            .setMessage(msg)
                            .setPositiveButtonRes(R.string.game_dialog_close_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    UserManager.getInstance().logOff(SettingActivity.this);

                                }
                            })
                            .setNegativeButtonRes(R.string.exit_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });


        RelativeLayout menLogOut = (RelativeLayout) findViewById(R.id.menu_log_out);
        if (UserManager.getInstance().getCurrentUser() == null) {
            menLogOut.setVisibility(View.GONE);
        } else
            menLogOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Log-out confirmation. logOut runs only from the positive button, after the
                    // dialog has been dismissed.
                    new DuoDialog.DuoDialogBuilder(SettingActivity.this)
                            .setMessageRes(R.string.game_dialog_close_text)
                            .setTitleRes(R.string.prompt)
                            .setNegativeButtonRes(R.string.game_dialog_close_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButtonRes(R.string.game_dialog_close_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    UserManager.getInstance().logOut(SettingActivity.this);

                                }
                            }).create().show();
                }
            });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy to match the register in onCreate, so EventBus stops
        // calling this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, which lets it touch views. Any login/logout event hides both
     * account rows, whatever the new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIUserInfoChanged(UserEvents.LoginoutEvent event) {

        RelativeLayout menLogOff = (RelativeLayout) findViewById(R.id.menu_log_off);
        menLogOff.setVisibility(View.GONE);
        RelativeLayout menLogOut = (RelativeLayout) findViewById(R.id.menu_log_out);
        menLogOut.setVisibility(View.GONE);
    }

    /**
     * A grade-config event hides the same two account rows that a login/logout event does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgGradeConfig(UserEvents.GradeConfigEvent msg) {
        RelativeLayout menLogOff = (RelativeLayout) findViewById(R.id.menu_log_off);
        menLogOff.setVisibility(View.GONE);
        RelativeLayout menLogOut = (RelativeLayout) findViewById(R.id.menu_log_out);
        menLogOut.setVisibility(View.GONE);
    }

}
