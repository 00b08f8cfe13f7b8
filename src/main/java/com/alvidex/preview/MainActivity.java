/*
 * Host activity that sets up the app's native side on the Flutter engine and relays Android
 * callbacks to it. Engine configuration creates the notification, update and capture-protection
 * helpers, registers method channels for capture protection, the call service and screen sharing,
 * and places a controller for each service in that service's static field. onActivityResult
 * resumes or fails an update install waiting on permission, onDestroy disposes the updater, and
 * onNewIntent forwards a notification action or intent payload to Dart through the "opened"
 * method.
 */
package com.alvidex.preview;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.lanvatix.AppUpdater;
import app.lanvatix.CallServiceChannelHandler;
import app.lanvatix.IncomingCallNotifier;
import app.lanvatix.MainActivityAction;
import app.lanvatix.NotificationChannels;
import app.lanvatix.NotificationSetup;
import app.lanvatix.PendingInstall;
import app.lanvatix.PersonFactory;

import audioplayer.AudioStreamPlayerPlugin;

import channel.OpenedCallback;

import com.valsaza.webrtc.audio.DeferredTask;

import embedding.HostActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import payload.IntentPayload;

import protection.CaptureProtector;

import rtsp.NotificationMethodHandler;

public final class MainActivity extends HostActivity {

    /**
     * These helpers are created in configureFlutterEngine and are null before then, and appUpdater
     * is null again after onDestroy, which is why every use checks for null first.
     */
    public NotificationSetup notificationSetup;
    public AppUpdater appUpdater;
    public CaptureProtector captureProtector;

    /**
     * The start: every channel of the app and the audio player plug-in are set up on the engine
     * that the activity made.
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        notificationSetup = new NotificationSetup(this, engine);
        appUpdater = new AppUpdater(this, engine);
        captureProtector = new CaptureProtector(this);
        BinaryMessenger messenger = engine.getDartExecutor().getBinaryMessenger();
        // Each channel handler and its matching controller are built with the same integer: 1 for
        // the call service and 0 for screen sharing.
        new MethodChannel(messenger, "alvidex/capture_protection").setMethodCallHandler(new NotificationMethodHandler(0, captureProtector));
        MethodChannel callChannel = new MethodChannel(messenger, "alvidex/call_service");
        callChannel.setMethodCallHandler(new CallServiceChannelHandler(this, 1));
        // A static field lets the service reach this activity's channel when a stop is requested;
        // a later engine configuration replaces it.
        BahnMeetCallService.callController = new MainActivityAction(this, callChannel, 1);
        MethodChannel projectionChannel = new MethodChannel(messenger, "alvidex/screen_share");
        projectionChannel.setMethodCallHandler(new CallServiceChannelHandler(this, 0));
        BahnMeetCaptureService.projectionController = new MainActivityAction(this, projectionChannel, 0);
        engine.addPlugin(new AudioStreamPlayerPlugin());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUpdater updater = this.appUpdater;
        // Result of the install-permission request for a pending update.
        if (updater != null && requestCode == 47681) {
            PendingInstall pending = updater.pendingInstall;
            // The pending install is resumed only while it is waiting and the updater is not
            // closed, and the flag is cleared before branching, so a repeated result does nothing.
            if (pending != null && pending.awaitingPermission && !updater.closed) {
                pending.awaitingPermission = false;
                // Below API 26 this check fails, so the install is reported as denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && updater.activity.getPackageManager().canRequestPackageInstalls()) {
                    // On success the install continues on the updater's executor, and the return
                    // skips the failure report below.
                    updater.executor.execute(new DeferredTask(29, updater, pending));
                    return;
                }
                updater.fail(pending, "install_permission_denied", "Permission to install app updates was not granted.");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chat channel is created only from API 26; PersonFactory.prepare runs before each
        // channel creation in these files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(
                NotificationManager.class
            );
            PersonFactory.prepare();
            manager.createNotificationChannel(NotificationChannels.chatChannel());
        }
    }

    @Override
    public final void onDestroy() {
        AppUpdater updater = this.appUpdater;
        if (updater != null) {
            // Clearing the field after dispose means later activity results see null and are
            // ignored.
            updater.dispose();
        }
        this.appUpdater = null;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NotificationSetup setup = this.notificationSetup;
        if (setup != null) {
            IncomingCallNotifier notifier = IncomingCallNotifier.INSTANCE;
            Context context = setup.activity;
            // Notifier actions take precedence and IntentPayload is only the fallback. When both
            // yield null, nothing is sent and initialData keeps its old value.
            Map extras = notifier.handleAction(context, intent);
            if (extras == null) {
                extras = IntentPayload.extract(intent);
                if (extras == null) {
                    return;
                }
            }
            // The same extras are stored as initialData and sent with "opened", and OpenedCallback
            // receives them too.
            setup.initialData = extras;
            setup.channel.invokeMethod("opened", extras, new OpenedCallback(setup, extras));
        }
    }
}
