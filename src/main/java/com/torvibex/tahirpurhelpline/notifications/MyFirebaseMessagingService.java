package com.torvibex.tahirpurhelpline.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.ui.main.updates.event.UpdatesEventActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.jobCircular.UpdatesJobcircularActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.notice.UpdatesNoticeActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.UpdatesOfferActivity;
import com.torvibex.tahirpurhelpline.ui.main.updates.result.UpdatesResultActivity;
import com.torvibex.tahirpurhelpline.ui.profile.UserHistory;

import java.util.Map;

/**
 * Receives this device's push token and the pushes sent to it. The token is kept in the default
 * preferences under "newtokengenerate", where HomeFragment reads it to store in tokens/{uid}. A
 * push shows a notification whose tap opens the screen its type names, with its "docId".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "updates";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("newtokengenerate", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        Intent intent = new Intent();
        // The types the posting screens send; job circulars go as "job", invites (sent by
        // InviteTeamToHelplineActivity) open the notifications screen.
        switch (data.get("type")) {
            case "offer":
                intent.setClass(this, UpdatesOfferActivity.class);
                break;
            case "event":
                intent.setClass(this, UpdatesEventActivity.class);
                break;
            case "notice":
                intent.setClass(this, UpdatesNoticeActivity.class);
                break;
            case "result":
                intent.setClass(this, UpdatesResultActivity.class);
                break;
            case "job":
                intent.setClass(this, UpdatesJobcircularActivity.class);
                break;
            case "invite":
                intent.setClass(this, UserHistory.class);
                break;
        }
        intent.putExtra("docId", data.get("docId"));
        // One notification per update: the id keeps each tap's extras apart.
        int id = data.get("docId").hashCode();
        PendingIntent tap = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(Integer.parseInt(data.get("icon")))
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
    }
}
