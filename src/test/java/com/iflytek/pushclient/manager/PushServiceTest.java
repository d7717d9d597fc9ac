package com.iflytek.pushclient.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;

import com.iflytek.pushclient.PushReceiver;
import com.obsalin.watch2.Iflytek.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The push service declared in the manifest: it starts as the main service and binds the app.
 */
public class PushServiceTest extends AppTestBase {

    @Test
    public void theServiceStartsAndBindsTheAppThroughThePushService() throws Exception {
        Intent bind = new Intent("com.iflytek.pushclient.action.START")
                .putExtra("method", "method_bind")
                .putExtra("appId", "YOUR_PUSH_APP_ID")
                .putExtra("pkgName", app.getPackageName());
        PushService service = Robolectric.buildService(PushService.class, bind).create().get();
        Shadows.shadowOf(app).clearBroadcastIntents();
        assertEquals(Service.START_STICKY, service.onStartCommand(bind, 0, 1));
        boolean bound = false;
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            bound |= PushReceiver.ACTION_BIND.equals(sent.getAction()) && sent.getStringExtra("did") != null;
        }
        assertTrue(bound);
    }
}
