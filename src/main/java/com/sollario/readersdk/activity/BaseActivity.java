/*
 * Base activity for the SDK's screens, such as FragmentHolderActivity. Its onCreate and
 * onConfigurationChanged only pass through to AppCompatActivity, so subclasses can override them.
 */
package com.sollario.readersdk.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
