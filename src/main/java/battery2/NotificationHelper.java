/*
 * Wraps a Context to set up the app's notification channels and to build the tap action for
 * charging-session notifications. On Android O and later the constructor registers two channel
 * groups and then creates four channels, each channel only if NotificationManager has none with
 * its id. Two channels are quiet ones for the background service and two are alerting ones whose
 * sounds come from preferences. buildPendingIntent opens a session's graph with a back stack whose
 * parent depends on whether that session is the one charging now.
 */
package battery2;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.ui.graphs.BatteryGraphActivity;
import com.miromex.chargemonitor.ui.graphs.LiveBatteryGraphActivity;

import androidx.core.app.TaskStackBuilder;

import java.util.List;

public class NotificationHelper extends ContextWrapper {
    /**
     * Assigned only on Android O and later; on older versions it stays null.
     */
    public NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);
        // Register Notification Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            final NotificationManager nm = notificationManager;

            // Register Notification Channel Group
            final List<NotificationChannelGroup> groups = nm.getNotificationChannelGroups();

            // Groups come before channels because a channel naming an unregistered group is
            // rejected; re-creating a group with an existing id only renames it, so each id keeps
            // one group.
            if (!groups.contains("Informative notifications"))
                nm.createNotificationChannelGroup(new NotificationChannelGroup(
                    "Informative notifications", "Informative notifications"));

            if (!groups.contains("Background service running notifications"))
                nm.createNotificationChannelGroup(new NotificationChannelGroup(
                    "Background service running notifications", "Background service running notifications"));


            // Register Notification Channels
            if (null == nm.getNotificationChannel("Connected monitor")) {
                // IMPORTANCE_LOW shows these notifications without sound or heads-up.
                final NotificationChannel channel = new NotificationChannel(
                        "Connected monitor", getString(R.string.noti_channel_connected_monitor),
                        NotificationManager.IMPORTANCE_LOW);
                // setShowBadge(false) keeps these ongoing notices off the launcher badge; the
                // alerting channels below turn it on.
                channel.setShowBadge(false);
                channel.setDescription("Annoying notification, app is monitoring if device gets plugged in");
                channel.setGroup("Background service running notifications");
                nm.createNotificationChannel(channel);
            }

            if (null == nm.getNotificationChannel("Battery monitor")) {
                final NotificationChannel channel = new NotificationChannel(
                        "Battery monitor", getString(R.string.noti_channel_battery_monitor),
                        NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                channel.setDescription("Mildly annoying notification, app is monitoring battery charging");
                channel.setGroup("Background service running notifications");
                nm.createNotificationChannel(channel);
            }

            // Once a channel exists the app can no longer change its sound, importance, lights or
            // vibration, so the tone preference read here takes effect only when the channel is
            // first created.
            if (null == nm.getNotificationChannel("Battery full")) {
                final SharedPreferences settings =
                        PreferenceManager.getDefaultSharedPreferences(this);
                // Without a stored tone the system default notification sound is used.
                final String full_sound = settings.getString("notify_tone",
                        Settings.System.DEFAULT_NOTIFICATION_URI.toString()
                );
                final AudioAttributes.Builder full_main = new AudioAttributes.Builder();
                // USAGE_ALARM plays the sound on the alarm stream, so it follows alarm volume
                // rather than notification volume.
                full_main.setUsage(AudioAttributes.USAGE_ALARM);
                final NotificationChannel channel = new NotificationChannel(
                        "Battery full", getString(R.string.noti_channel_battery_full),
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(false);
                channel.setShowBadge(true);
                channel.setSound(Uri.parse(full_sound), full_main.build());
                channel.setDescription("Useful notification, battery is full");
                channel.setBypassDnd(true);
                channel.setGroup("Informative notifications");
                nm.createNotificationChannel(channel);
            }

            // Same setup as the battery-full channel, but with the alarm tone, the default alarm
            // sound and a red light.
            if (null == nm.getNotificationChannel("Battery alarm")) {
                final SharedPreferences settings =
                        PreferenceManager.getDefaultSharedPreferences(this);
                final String alarm_sound = settings.getString("alarm_tone",
                        Settings.System.DEFAULT_ALARM_ALERT_URI.toString()
                );
                final AudioAttributes.Builder alarm_main = new AudioAttributes.Builder();
                alarm_main.setUsage(AudioAttributes.USAGE_ALARM);
                final NotificationChannel channel = new NotificationChannel(
                        "Battery alarm", getString(R.string.noti_channel_battery_alarm),
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(false);
                channel.setShowBadge(true);
                channel.setSound(Uri.parse(alarm_sound), alarm_main.build());
                channel.setDescription("Useful notification, warning battery is too hot or cold to charge");
                channel.setBypassDnd(true);
                channel.setGroup("Informative notifications");
                nm.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Builds a pending intent that opens the graph of the given session on top of its parent back stack.
     */
    public PendingIntent buildPendingIntent(int sessionID) {
        Intent graph_intent = BatteryGraphActivity.createIntent(this, sessionID);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored id is a long narrowed to int for the comparison; with none stored it reads as
        // -1.
        final long cid = sp.getLong("currentlyChargingID", -1);
        final boolean is_middle = sessionID == (int) cid;
        // the session that is charging right now uses the live graph as parent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Class<?> actToUse;
        if (is_middle) {
            actToUse = LiveBatteryGraphActivity.class;
        } else {
            actToUse = BatteryGraphActivity.class;
        }
        // addParentStack takes the parent chain declared in the manifest for actToUse, so Back
        // from the graph returns through that chain.
        stackBuilder.addParentStack(new ComponentName(this, actToUse));
        // The graph intent sits on top of the stack and is the screen that opens on tap.
        stackBuilder.addNextIntent(graph_intent);

        // UPDATE_CURRENT gives an earlier matching PendingIntent the new extras and keeps it valid
        // for the notification that holds it; FLAG_IMMUTABLE exists from M and apps targeting
        // Android 12 must set it or FLAG_MUTABLE.
        int pending_flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pending_flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Every call uses request code 0, so the latest session id is the one that opens.
        return stackBuilder.getPendingIntent(0, pending_flags);

    }
}
