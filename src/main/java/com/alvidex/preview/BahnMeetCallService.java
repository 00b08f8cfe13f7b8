/*
 * Foreground service that keeps an active call running behind an ongoing notification with a stop
 * action. Two static fields link it to the rest of the app: a controller that is told when a stop
 * is requested, and a one-shot handler that is completed once the foreground start succeeds or
 * fails, or with an error if the service is destroyed first. Every reader takes the handler and
 * clears the field before completing it, so each assigned handler completes at most once. A start
 * command carrying the stop action takes the stop path instead of posting the notification.
 */
package com.alvidex.preview;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import app.lanvatix.EventSinkHandler;
import app.lanvatix.MainActivityAction;
import app.lanvatix.NotificationChannels;
import app.lanvatix.PersonFactory;

import java.util.Objects;

public final class BahnMeetCallService extends Service {
    /**
     * Assigned by MainActivity when it configures its engine; while it is null, stop requests are
     * not forwarded anywhere.
     */
    public static MainActivityAction callController;
    /**
     * Handler waiting on the next start attempt; whichever path reads it first clears it.
     */
    public static EventSinkHandler pendingCallStartResult;

    /**
     * Set once a stop has been forwarded, so onTaskRemoved does not notify the controller a second
     * time after the stop action was used.
     */
    public boolean stopRequested;

    @Override
    public final void onDestroy() {
        // A start that is still pending when the service dies completes with an error instead of
        // being left waiting.
        EventSinkHandler result = pendingCallStartResult;
        pendingCallStartResult = null;
        if (result != null) {
            result.complete(new IllegalStateException("Call service stopped"));
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as a start, not as a stop.
        if (
            Objects.equals(intent != null ? intent.getAction() : null, "com.alvidex.meet.STOP_CALL")
        ) {
            this.stopRequested = true;
            MainActivityAction controller = callController;
            if (controller != null) {
                controller.onStopRequested();
            }
            stopSelf();
            // Not sticky, so the system will not recreate the service after killing it.
            return START_NOT_STICKY;
        }
        try {
            // Notification channels exist only from API 26, and the channel must exist before a
            // notification is posted on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = getSystemService(NotificationManager.class);
                PersonFactory.prepare();
                manager.createNotificationChannel(NotificationChannels.callChannel());
            }
            Intent stopIntent = new Intent(this, BahnMeetCallService.class).setAction("com.alvidex.meet.STOP_CALL");
            // The service and activity intents use different request codes (0 and 1), so they stay
            // separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes each one on every start.
            PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // If the package has no launch activity, the notification has no tap target.
            PendingIntent contentIntent = launchIntent != null ? PendingIntent.getActivity(this, 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : null;
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? NotificationChannels.callNotificationBuilder(this)
                    : new Notification.Builder(this);
            Notification notification = builder
                    .setSmallIcon(R.drawable.notification_small_icon)
                    .setContentTitle("\u0628\u0627\u0646 \u0645\u06cc\u062a \u00b7 \u06a9\u0644\u0627\u0633 \u0641\u0639\u0627\u0644")
                    .setContentText("\u062a\u0645\u0627\u0633 \u06a9\u0644\u0627\u0633 \u062f\u0631 \u067e\u0633\u200c\u0632\u0645\u06cc\u0646\u0647 \u0627\u062f\u0627\u0645\u0647 \u062f\u0627\u0631\u062f. \u0628\u0631\u0627\u06cc \u0628\u0627\u0632\u06af\u0634\u062a \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f.")
                    .setContentIntent(contentIntent)
                    .setCategory("call")
                    .setOngoing(true)
                    .addAction(new Notification.Action.Builder(null, "\u067e\u0627\u06cc\u0627\u0646 \u062a\u0645\u0627\u0633", stopPendingIntent).build())
                    .build();
            // From API 30 the foreground start carries its type. For example, an intent with
            // "video" set to true yields microphone|camera, while a missing extra yields
            // microphone only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Microphone, and camera as well for a video call.
                int type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | (
                        intent != null && intent.getBooleanExtra("video", false) ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA : 0
                );
                NotificationChannels.startCallForeground(this, notification, type);
            } else {
                // Below API 30 the service starts in the foreground under notification id 7413,
                // with no type.
                startForeground(7413, notification);
            }
            // On success the waiting handler completes with null.
            EventSinkHandler result = pendingCallStartResult;
            pendingCallStartResult = null;
            if (result != null) {
                result.complete(null);
            }
            return START_NOT_STICKY;
        } catch (Throwable throwable) {
            // Any failure in the steps above, including the foreground start itself, completes the
            // handler with that throwable and stops the service.
            EventSinkHandler result = pendingCallStartResult;
            pendingCallStartResult = null;
            if (result != null) {
                result.complete(throwable);
            }
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task ends the call as well; the controller is told only if the stop
        // action has not already told it.
        if (!this.stopRequested) {
            MainActivityAction controller = callController;
            if (controller != null) {
                controller.onStopRequested();
            }
        }
        this.stopRequested = true;
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
