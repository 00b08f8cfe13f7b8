package app.lanvatix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alvidex.preview.BahnMeetCallService;
import com.alvidex.preview.BahnMeetCaptureService;

/**
 * Both channels use IMPORTANCE_LOW, so their notifications appear without sound.
 */
public abstract class NotificationChannels {
    public static NotificationChannel callChannel() {
        return new NotificationChannel(
                "bahn_meet_call",
                "\u062a\u0645\u0627\u0633 \u0628\u0627\u0646 \u0645\u06cc\u062a",
                NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel projectionChannel() {
        return new NotificationChannel(
                "bahn_meet_projection",
                "\u0627\u0634\u062a\u0631\u0627\u06a9 \u0635\u0641\u062d\u0647\u0654 \u0628\u0627\u0646 \u0645\u06cc\u062a",
                NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * The channel ID must match callChannel(). On API 26+ a notification posted to a channel that
     * was never created is not shown.
     */
    public static Notification.Builder callNotificationBuilder(BahnMeetCallService service) {
        return new Notification.Builder(service, "bahn_meet_call");
    }

    public static Notification.Builder projectionNotificationBuilder(
            BahnMeetCaptureService service) {
        return new Notification.Builder(service, "bahn_meet_projection");
    }

    /**
     * Has no effect on a channel that is already registered; call it before
     * createNotificationChannel.
     */
    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    /**
     * Requires API 26. The started service must call startForeground within the system time limit
     * or it is stopped.
     */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
