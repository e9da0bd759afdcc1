/*
 * Checks that TopicBasedFirebaseMessagingService turns a topic message about a new post into a
 * notification on the service's channel. Tapping that notification opens ProfileDetailsActivity
 * for the blogger_id in the message data. A message with no notification part shows nothing. So
 * does a message delivered before sign-in, or one delivered while push is turned off. Each test
 * reads all notifications posted to the shadow NotificationManager.
 */
package com.welravo.ivchannels.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.viewcontroller.ProfileDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicBasedFirebaseMessagingServiceTest {

    private static List<Notification> deliver() {
        // The default message carries the notification whose title the first test checks.
        return deliver(new RemoteMessage.Notification("Asha posted", "A new post", null));
    }

    /** Delivers a new post's message to the service, as Firebase would, and answers the notifications shown. */
    private static List<Notification> deliver(RemoteMessage.Notification notification) {
        // A fresh service is built and created on each call, and onMessageReceived is called on it
        // directly with the data blogger_id 1002 on the global topic.
        Robolectric.buildService(TopicBasedFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage("/topics/global", Collections.singletonMap("blogger_id", "1002"), notification));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messageShowsANotificationThatOpensTheProfile() {
        AppConstants.setLoggedIn(true);
        List<Notification> shown = deliver();
        assertEquals(1, shown.size());
        assertEquals("Asha posted", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(TopicBasedFirebaseMessagingService.channelId, shown.get(0).getChannelId());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ProfileDetailsActivity.class.getName(), tap.getComponent().getClassName());
        // The data value arrives as the string 1002 and is read back from the tap intent as a long
        // extra with 0 as the default.
        assertEquals(1002L, tap.getLongExtra("blogger_id", 0));
    }

    @Test
    public void aDataOnlyMessageShowsNothing() {
        AppConstants.setLoggedIn(true);
        assertTrue(deliver(null).isEmpty());
    }

    @Test
    public void noNotificationWhenSignedOutOrPushIsOff() {
        // The first delivery comes before setLoggedIn(true), and the second comes after it with
        // push turned off; neither may show anything.
        assertTrue(deliver().isEmpty());
        AppConstants.setLoggedIn(true);
        AppConstants.setPushEnabled(false);
        assertTrue(deliver().isEmpty());
    }
}
