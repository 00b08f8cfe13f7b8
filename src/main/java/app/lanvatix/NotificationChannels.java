/*
 * Creates the app's notification channels and the builders and foreground-service helpers that
 * post to them. Each builder uses the same channel id string as the factory method that creates
 * its channel. Calls and screen projection run as foreground services with notification ids 7413
 * and 7412.
 */
package app.lanvatix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.alvidex.preview.BahnMeetCallService;
import com.alvidex.preview.BahnMeetCaptureService;

public abstract class NotificationChannels {
    /**
     * Low importance posts the ongoing call notification without sound.
     */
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
     * The id must match callChannel; from Android O a notification posted to a channel that was
     * never created is not shown.
     */
    public static Notification.Builder callNotificationBuilder(BahnMeetCallService service) {
        return new Notification.Builder(service, "bahn_meet_call");
    }

    /**
     * High importance lets chat notifications make sound and appear as heads-up.
     */
    public static NotificationChannel chatChannel() {
        return new NotificationChannel("bahn_chat", "Chat and classes", NotificationManager.IMPORTANCE_HIGH);
    }

    public static Notification.Builder chatNotificationBuilder(Context context) {
        return new Notification.Builder(context, "bahn_chat");
    }

    public static NotificationChannel updateChannel() {
        return new NotificationChannel("bahn_app_update", "App updates", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static Notification.Builder updateNotificationBuilder(Context context) {
        return new Notification.Builder(context, "bahn_app_update");
    }

    /**
     * Same high importance as chat, so incoming calls can interrupt the user.
     */
    public static NotificationChannel incomingCallChannel() {
        return new NotificationChannel("bahn_incoming_call", "Incoming calls", NotificationManager.IMPORTANCE_HIGH);
    }

    public static Notification.Builder incomingCallNotificationBuilder(Context context) {
        return new Notification.Builder(context, "bahn_incoming_call");
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void setPrivateOnLockScreen(NotificationChannel channel) {
        // Private visibility hides the notification's sensitive content on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    /** Starts the call service in the foreground (id 7413) with the given service types. */
    public static void startCallForeground(Service service, Notification notification, int type) {
        // type is a bitmask of ServiceInfo.FOREGROUND_SERVICE_TYPE_* values. This three-argument
        // startForeground requires API 29, and calling it again with the same id replaces the
        // earlier notification.
        service.startForeground(7413, notification, type);
    }

    /** Starts the projection service in the foreground (id 7412). */
    public static void startProjectionForeground(Service service, Notification notification) {
        // Uses a different id from the call service, so both notifications can be shown at once.
        service.startForeground(7412, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    public static Notification.Builder projectionNotificationBuilder(
            BahnMeetCaptureService service) {
        return new Notification.Builder(service, "bahn_meet_projection");
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void startForegroundService(Context context, Intent intent) {
        // The started service must call startForeground soon afterwards, for example through the
        // two helpers above, or the system stops it.
        context.startForegroundService(intent);
    }
}
