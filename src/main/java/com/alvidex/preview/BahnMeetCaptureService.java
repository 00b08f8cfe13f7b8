/*
 * Foreground service that keeps screen sharing running behind an ongoing notification with a stop
 * action. It follows the same pattern as the call service: a static controller is told about stop
 * requests, and a static one-shot handler is taken, cleared and completed with null on a
 * successful foreground start, with the throwable on failure, or with an error on destroy. Unlike
 * the call service it keeps no stop flag, so a stop action followed by task removal can notify the
 * controller twice.
 */
package com.alvidex.preview;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.lanvatix.EventSinkHandler;
import app.lanvatix.MainActivityAction;
import app.lanvatix.NotificationChannels;
import app.lanvatix.PersonFactory;

import java.util.Objects;

public final class BahnMeetCaptureService extends Service {
    /**
     * Assigned by MainActivity while it configures its engine; while it is null, stop requests go
     * nowhere.
     */
    public static MainActivityAction projectionController;
    /**
     * Handler waiting on the next projection start; cleared by whichever path completes it.
     */
    public static EventSinkHandler pendingProjectionStartResult;

    @Override
    public final void onDestroy() {
        // A projection start still pending when the service is destroyed completes with an error.
        EventSinkHandler result = pendingProjectionStartResult;
        pendingProjectionStartResult = null;
        if (result != null) {
            result.complete(new IllegalStateException("Projection service stopped"));
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as a start request.
        if (
            Objects.equals(intent != null ? intent.getAction() : null, "com.alvidex.meet.STOP_PROJECTION")
        ) {
            MainActivityAction controller = projectionController;
            if (controller != null) {
                controller.onStopRequested();
            }
            stopSelf();
            // Not sticky, so a killed service is not restarted.
            return START_NOT_STICKY;
        }
        try {
            // The manager is fetched on every version but used only from API 26, where channels
            // exist.
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PersonFactory.prepare();
                manager.createNotificationChannel(NotificationChannels.projectionChannel());
            }
            Intent stopIntent = new Intent(this, BahnMeetCaptureService.class).setAction("com.alvidex.meet.STOP_PROJECTION");
            // Request codes 0 and 1 keep the stop and launch PendingIntents separate;
            // FLAG_UPDATE_CURRENT refreshes each one on every start.
            PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Without a launch activity, tapping the notification does nothing.
            PendingIntent contentIntent = launchIntent != null ? PendingIntent.getActivity(this, 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : null;
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? NotificationChannels.projectionNotificationBuilder(this)
                    : new Notification.Builder(this);
            Notification notification = builder
                    .setSmallIcon(android.R.drawable.ic_menu_view)
                    .setContentTitle("\u0628\u0627\u0646 \u0645\u06cc\u062a \u00b7 \u0627\u0634\u062a\u0631\u0627\u06a9 \u0635\u0641\u062d\u0647")
                    .setContentText("\u0635\u0641\u062d\u0647\u0654 \u0634\u0645\u0627 \u062f\u0631 \u06a9\u0644\u0627\u0633 \u0628\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0634\u062a\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.")
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .addAction(new Notification.Action.Builder(null, "\u062a\u0648\u0642\u0641 \u0627\u0634\u062a\u0631\u0627\u06a9", stopPendingIntent).build())
                    .build();
            // From API 29 the foreground start carries its type. Earlier versions use
            // notification id 7412.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NotificationChannels.startProjectionForeground(this, notification);
            } else {
                startForeground(7412, notification);
            }
            // A successful foreground start completes the waiting handler with null.
            EventSinkHandler result = pendingProjectionStartResult;
            pendingProjectionStartResult = null;
            if (result != null) {
                result.complete(null);
            }
            return START_NOT_STICKY;
        } catch (Throwable throwable) {
            // Any failure while building or starting completes the handler with the throwable and
            // stops the service, so no half-started projection stays alive.
            EventSinkHandler result = pendingProjectionStartResult;
            pendingProjectionStartResult = null;
            if (result != null) {
                result.complete(throwable);
            }
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Called on every task removal, even when a stop action has already notified the
        // controller.
        MainActivityAction controller = projectionController;
        if (controller != null) {
            controller.onStopRequested();
        }
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
