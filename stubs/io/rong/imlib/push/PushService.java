/*
 * Stand-in for the IM cloud SDK (io.rong), which can't be had: a plain stand-in Service under the SDK's
 * name, so the app can start it and find it running. It keeps running and does no work.
 */
package io.rong.imlib.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
