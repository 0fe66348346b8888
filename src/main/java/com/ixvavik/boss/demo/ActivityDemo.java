/*
 * Starts ActivityFirst once and then closes itself: onCreate launches it and sets a flag, and
 * onResume, which follows onCreate, finishes this activity once the flag is set.
 */
package com.ixvavik.boss.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvavik.boss.app.ActivityFirst;

public class ActivityDemo extends Activity {
    private boolean appLaunched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start; after recreation the saved flag is restored, so
        // ActivityFirst is not started a second time.
        appLaunched = savedInstanceState == null ? false : savedInstanceState.getBoolean("app_launched");

        if (appLaunched) {
            finish();
            return;
        }

        Intent intent = new Intent(this, ActivityFirst.class);
        startActivity(intent);
        appLaunched = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appLaunched) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("app_launched", appLaunched);
    }
}
