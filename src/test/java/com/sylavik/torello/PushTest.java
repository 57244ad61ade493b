/*
 * Drives a GCM message as the platform would. A broadcast with the RECEIVE action goes to
 * GCMBroadcastReceiver, and the service intent it started is captured. That intent is then handled
 * by calling onHandleIntent on a built GCMIntentService. The wake lock must be held between these
 * two steps and released after them, and the outcome is read from the shadow NotificationManager.
 */
package com.sylavik.torello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** A GCM message through GCMBroadcastReceiver and GCMIntentService to a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Broadcasts a GCM message as GCM does and runs the service with what the receiver handed on. */
    private void receive(Intent message) {
        // setAction changes and returns the same intent, so the extras the caller set travel with
        // the broadcast.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        // sendBroadcast only queues delivery; idling the main looper runs onReceive.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handedOn = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), handedOn.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // onHandleIntent is called by hand after create, so the handling runs synchronously on the
        // test thread before the asserts.
        Robolectric.buildService(GCMIntentService.class, handedOn).create().get().onHandleIntent(handedOn);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void messageBecomesANotificationThatOpensTheApp() {
        receive(new Intent().putExtra("titol", "Tall d'aigua dimarts"));

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("EXAMPLE TOWN", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tall d'aigua dimarts", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Comunicats", shown.getChannelId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageOfAnotherTypePostsNothing() {
        receive(new Intent().putExtra("titol", "x").putExtra("message_type", "deleted_messages"));

        // A message_type other than the plain message posts no notification, even with a titol
        // extra.
        assertEquals(0, shadowOf(notifications).size());
    }
}
