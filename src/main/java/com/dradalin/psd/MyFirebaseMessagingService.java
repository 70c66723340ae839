/*
 * Receives Firebase Cloud Messaging messages and turns each into a system notification titled PSD,
 * whose text is the title field of the data payload. Tapping the notification opens MainActivity
 * with the message's article_id as an extra. The numeric article ID also serves as both the
 * notification ID and the PendingIntent request code.
 */
package com.dradalin.psd;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Reads the data payload, not the notification payload, so messages without a title data
        // field give null text.
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getData().get("title"));

        sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("article_id"));
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String articleID) {


        // Fallback used when article_id is missing or not an integer: both null and "abc" throw
        // from parseInt and leave 10, so such notifications replace one another, while IDs such as
        // "42" and "43" each get their own notification.
        int id = 10;
        try {
            id = Integer.parseInt(articleID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the task and closes the activities above it,
        // rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (articleID != null) {
            intent.putExtra("article_id", articleID);
        }
        // Using id as the request code keeps the PendingIntents for different articles apart;
        // FLAG_ONE_SHOT lets each one be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this , id, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_noti)
                .setContentTitle("PSD")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }



}
