/*
 * Turns incoming Firebase messages that carry a notification payload into a system notification
 * that opens ProfileDetailsActivity for the blogger_id in the data payload. A message is shown
 * only when the user is logged in and both the notification and push switches in AppConstants are
 * on. The static notificationId is shared by all messages and is incremented twice per message,
 * once for the PendingIntent request code and once for the notification id. As a result each
 * message gets distinct values and does not replace an earlier notification. On Android O and
 * later a channel is created for every message, using the message title as the channel name.
 */
package com.welravo.ivchannels.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.ProfileDetailsActivity;

import java.util.Map;

import org.json.JSONObject;

public class TopicBasedFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static counter that lives as long as the process and starts again from 0 after a restart.
     */
    public static int notificationId = 0;
    /**
     * The builder and the channel created on Android O and later must use the same id, or the
     * notification is not attached to that channel.
     */
    public static String channelId = "WelravoChannels";
    private static final String TAG = "TopicBasedFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A data-only message has no title or text to show
        if (remoteMessage.getNotification() == null)
            return;

        if (AppConstants.isLoggedIn()) {
            if (AppConstants.isNotificationEnabled()) {
                if (AppConstants.isPushEnabled()) {
                    Map<String, String> data = remoteMessage.getData();
                    // The data map is wrapped in a JSONObject so AppUtils.getLong can read
                    // blogger_id; FCM data values arrive as strings.
                    JSONObject json = new JSONObject(data);
                    String title = remoteMessage.getNotification().getTitle();
                    String body = remoteMessage.getNotification().getBody();

                    Long bloggerId = AppUtils.getLong(json, "blogger_id");

                    Intent intent = new Intent(this, ProfileDetailsActivity.class);
                    intent.putExtra("tag_direct_close", true);
                    intent.putExtra("blogger_id", bloggerId);
                    // With CLEAR_TOP, activities above an existing ProfileDetailsActivity in the
                    // task are closed when the notification is opened.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Pre-incrementing gives each PendingIntent its own request code, so an
                    // earlier message's extras are not reused; for example the first message gets
                    // request code 1 and notification id 2. ONE_SHOT lets the intent fire once,
                    // and IMMUTABLE stops senders from changing it.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, ++notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                    Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_channels_notification)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setAutoCancel(true);
                    notificationBuilder.setContentIntent(pendingIntent);


                    NotificationManager notificationManager
                            = null;
                    // Before Android O the sound is set on the notification, afterwards on its channel
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                        notificationBuilder.setSound(defaultUri);
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    }

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        // Creating a channel whose id already exists only updates its name and
                        // description, so the sound and importance set the first time stay in
                        // effect.
                        NotificationChannel notificationChannel = new NotificationChannel(channelId, title, importance);
                        AudioAttributes attributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .build();
                        notificationChannel.setSound(defaultUri, attributes);
                        notificationChannel.setDescription(body);
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(notificationChannel);

                    }

                    // notificationManager is non-null here because exactly one of the two version
                    // branches above always assigns it.
                    notificationManager.notify(++notificationId, notificationBuilder.build());
                }
            }
        }
    }


}
