package com.belvinix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvinix.ui.frame.FragmentHost;

/**
 * For tests: an activity that shows a FragmentHost and forwards to it what LaunchActivity does
 * (resume, pause, activity results, back, destroy).
 */
public class FragmentHostActivity extends Activity {

    public FragmentHost host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = new FragmentHost(this);
        setContentView(host);
    }

    @Override
    protected void onResume() {
        super.onResume();
        host.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        host.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        host.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        host.onDestroy();
        super.onDestroy();
    }
}
