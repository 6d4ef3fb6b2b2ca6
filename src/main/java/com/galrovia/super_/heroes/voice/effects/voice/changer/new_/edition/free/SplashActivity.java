package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import unnamed.LoadListener;
import unnamed.LoadTask;
import unnamed.Logger;
import unnamed.Navigator;

/**
 * Shows the splash for 1500 ms, then runs LoadTask. Only onDone moves on to MainActivity; an error
 * leaves this screen showing.
 */
public class SplashActivity extends BaseActivity {
    public static final String TAG = SplashActivity.class.getSimpleName();

    private LoadTask loadTask;
    private Handler handler = new Handler();

    private void startLoading() {
        loadTask = new LoadTask(new LoadListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onDone() {
                Intent screenIntent = new Intent(SplashActivity.this, MainActivity.class);
                Navigator.navigate(SplashActivity.this, R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        true, screenIntent);
            }
        });

        loadTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Turns logging off before anything else runs.
        Logger.setEnabled(false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLoading();

            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed start so loading never begins after the screen is destroyed, and
        // cancels a load under way so that it never opens the main screen.
        handler.removeCallbacksAndMessages(null);
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    // The back key is ignored while the splash screen is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }
}
