/*
 * Reacts to any broadcast it receives by asking a new Downloader for update information, and shows
 * a long network-error toast when that returns null; nothing else happens for a non-null result.
 */
package com.obdarex.net;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obdarex.data.Update;

import java.util.Random;

public final class NReceiver extends BroadcastReceiver {

	private NotificationManager mNotificationManager;
    
    private static final Random random = new Random(System.currentTimeMillis());

	@Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread, so this update check blocks it until the check
        // returns.
        Downloader d = new Downloader();
        Update u = d.checkUpdate();

        if(u == null) {
        	Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
        }
    }
}
