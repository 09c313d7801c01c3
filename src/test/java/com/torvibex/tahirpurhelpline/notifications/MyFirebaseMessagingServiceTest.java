/*
 * Tests how the app handles Firebase Cloud Messaging. The first test checks that a device token
 * ends up under the "newtokengenerate" preference. The second sends an invite push through the
 * app's Retrofit APIService to the FCM endpoint. It then checks that this yields a system
 * notification with the invite's title, text and icon, and a tap that targets the UserHistory
 * screen. Each test begins from a fresh Host.startProcess().
 */
package com.torvibex.tahirpurhelpline.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.torvibex.tahirpurhelpline.Fixtures;
import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.intro.IntroActivity;
import com.torvibex.tahirpurhelpline.model.Data;
import com.torvibex.tahirpurhelpline.model.Sender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
    }

    @Test
    public void theFirstStartKeepsThisDevicesTokenWhereHomeReadsIt() {
        // The only action is launching IntroActivity, and the check accepts any stored string, so
        // it proves a token was saved but not which one.
        Host.launch(IntroActivity.class, new Intent());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("newtokengenerate", null));
    }

    @Test
    public void anInvitePushShowsANotificationThatOpensTheNotificationsScreen() throws Exception {
        // The second and third arguments are what the assertions below expect as the
        // notification's text and title.
        Data invite = new Data("sender", "Karim wants to invite you in North helpline", "Tahirpur Helpline", "receiver",
                R.drawable.bbroundicon, "", "invite");
        // execute() makes the Retrofit call synchronously on the test thread, so the request has
        // gone out before settling starts.
        Client.getRetrofit("https://fcm.googleapis.com/").create(APIService.class)
                .sendNotification(new Sender(invite, Fixtures.deviceToken())).execute();
        Host.settle();

        Notification shown = Fixtures.lastNotification();
        assertEquals("Tahirpur Helpline", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Karim wants to invite you in North helpline", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.bbroundicon, shown.getSmallIcon().getResId());
        // shadowOf exposes the Intent held inside the PendingIntent, so this checks which screen a
        // tap would open, compared by class name string.
        assertEquals("com.torvibex.tahirpurhelpline.ui.profile.UserHistory",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
