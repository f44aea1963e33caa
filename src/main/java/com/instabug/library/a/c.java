/*
 * Broadcast receiver that reads a video URI and an encoding status from each intent it receives
 * and passes both to the listener given at construction.
 */
package com.instabug.library.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.instabug.library.util.InstabugSDKLogger;

public class c extends BroadcastReceiver {

    public interface a {
        void a(String videoUri, boolean success);
    }

    private a a;

    public c(a listener){
        this.a = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        InstabugSDKLogger.e(this, "Inside BR" );
        String uri = intent.getExtras().getString("video.uri");
        // A missing status extra is reported as false.
        boolean status = intent.getExtras().getBoolean("encoding.status", false);
        if(a!=null)
            a.a(uri, status);
    }
}
