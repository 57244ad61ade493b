/*
 * Handles incoming GCM intents on the IntentService worker thread and turns each data message into
 * a status bar notification. onHandleIntent reads the message type and shows the titol extra for
 * ordinary messages. It then always releases the wake lock taken by GCMBroadcastReceiver, whether
 * or not a notification was shown.
 */
package com.sylavik.torello;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

    /**
     * Every notification uses this id, so a new message replaces one that is still showing instead
     * of stacking next to it.
     */
    private static final int NOTIF_ALERTA_ID = 1;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle

            // Other GCM message types, such as deleted or send-error notices, are dropped without
            // a notification.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
            	String missatge = extras.getString("titol");
                mostrarNotification(missatge);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void mostrarNotification(String missatge){
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Comunicats")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(CommonUtilities.TITOL_NOTIFICACIONS)
                .setContentText(missatge)
                .setAutoCancel(true);
        // Tapping the notification relaunches MainActivity, which goes on to the menu.
        // setAutoCancel removes the notification on that tap.
        PendingIntent contIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);
        // The pattern is in milliseconds: wait 1000, vibrate 1000, then pause 1000.
        mBuilder.setVibrate(new long[]{1000, 1000, 1000});
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // Android 8+ needs a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to the builder, because Android 8+ will not
            // show notifications without a registered channel. Calling this again for an existing
            // id does not add a second channel.
            mNotifyMgr.createNotificationChannel(new NotificationChannel("Comunicats", "Comunicats", NotificationManager.IMPORTANCE_DEFAULT));
        }
        mBuilder.setContentIntent(contIntent);
        mNotifyMgr.notify(NOTIF_ALERTA_ID, mBuilder.build());
    }
}
