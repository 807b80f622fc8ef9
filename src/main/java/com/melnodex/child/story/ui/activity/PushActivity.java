/*
 * Forwards an incoming launch into the normal startup path. If the app's bootCompleted flag is
 * already set, it just closes. Otherwise it starts SplashActivity with the page, albumId and
 * albumName string extras copied over, then closes itself.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.child.story.App;

public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getAppInstance().bootCompleted) {
            finish();
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            Intent data = getIntent();
            if (data != null) {
                intent.putExtra("page", data.getStringExtra("page"));
                intent.putExtra("albumId", data.getStringExtra("albumId"));
                intent.putExtra("albumName", data.getStringExtra("albumName"));
            }
            startActivity(intent);
            finish();
        }
    }
    
}
