/*
 * Base fragment that falls back to MainActivity.Instance when no activity is attached, and offers
 * the host as a PermissionRequester when it is one. Subclasses post INPUT_METHOD_SHOW or
 * INPUT_METHOD_DISAPPEAR with a view through sendHandlerMessage. The handler then shows or hides
 * the soft keyboard, retrying a failed show for a limited time. onCreate must run first, since it
 * fetches the InputMethodManager the handler uses.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.ui.activity.PermissionRequester;

public class BaseFragment extends Fragment {
  protected InputMethodManager inputMethodManager;
  protected Bundle extras = new Bundle();

  public String title;
  public String subtitle = "";

  public FragmentActivity getHostActivity() {
    FragmentActivity activity = super.getActivity();
    // Callers get the shared main activity instead of null while detached.
    return activity == null ? MainActivity.Instance : activity;
  }

  public PermissionRequester getContainerActivity() {
    FragmentActivity activity = getHostActivity();
    // Returns null when the host does not implement PermissionRequester.
    if (activity != null && activity instanceof PermissionRequester) {
      return (PermissionRequester) activity;
    }
    return null;
  }

  public static final int IDLE = 50; // ms
  public static final int LIMIT_TIME = 3000; // ms
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      View view = (View) msg.obj;
      switch (msg.what) {
        case INPUT_METHOD_SHOW:
          boolean res = inputMethodManager.showSoftInput(view, 0);
          // A failed show is retried every 50 ms until 3000 ms have passed, about 60 retries.
          // After a success or the time limit the view requests focus, but only the first time,
          // because focusDone stays set.
          if (!res && waitedTime < LIMIT_TIME) {
            waitedTime += IDLE;
            // The message is copied because the one being handled is recycled after handleMessage
            // returns.
            Message m = Message.obtain(msg);
            handler.sendMessageDelayed(m, IDLE);
          } else {
            if (!focusDone) {
              waitedTime = 0;
              view.requestFocus();
              focusDone = true;
            }
          }
          break;

        case INPUT_METHOD_DISAPPEAR:
          inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
          break;
      }
    }
  };

  private int waitedTime = 0;

  private boolean focusDone = false;

  public static final int INPUT_METHOD_SHOW = 0x00;
  public static final int INPUT_METHOD_DISAPPEAR = 0x01;

  protected void sendHandlerMessage(int msgWhat, View view) {
    Message m = handler.obtainMessage(msgWhat);
    m.obj = view;
    // Delivered on the handler's thread, not run inline.
    handler.sendMessage(m);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inputMethodManager = (InputMethodManager) getActivity().getSystemService(
            Context.INPUT_METHOD_SERVICE);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returns false by default, leaving the key unhandled unless a subclass overrides this.
    return false;
  }

  public <T extends View> T findView(View v, @IdRes int id) {
    return v.findViewById(id);
  }

  public static final int SOFT_INPUT_SHOW = 0;
  public static final int SOFT_INPUT_HIDDEN = 1;
}
