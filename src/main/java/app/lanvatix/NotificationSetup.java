/*
 * Sets up the native side of the chat-notification channel for the activity. It records the data
 * the activity was launched with, creates the incoming-call, chat and update channels, and
 * registers the method handler last.
 */
package app.lanvatix;

import android.app.NotificationManager;
import android.os.Build;

import com.alvidex.preview.MainActivity;

import payload.IntentPayload;

import rtsp.NotificationMethodHandler;

import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public final class NotificationSetup {
    public final MainActivity activity;
    public final MethodChannel channel;
    public final NotificationManager notificationManager;
    /**
     * Launch data for the Dart side; it is either the call-action map or the result of
     * IntentPayload.extract.
     */
    public Object initialData;

    public NotificationSetup(MainActivity activity, FlutterEngine engine) {
        this.activity = activity;
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "alvidex/chat_notifications");
        notificationManager = activity.getSystemService(NotificationManager.class);
        // A call action on the launch intent takes priority; otherwise initialData comes from
        // IntentPayload.extract on the same intent.
        Map callData = IncomingCallNotifier.INSTANCE.handleAction(
                activity,
                activity.getIntent());
        initialData = callData != null ? callData : IntentPayload.extract(activity.getIntent());
        IncomingCallNotifier.createIncomingChannel(activity);
        // The channel APIs exist only from Android O, so channels are created only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PersonFactory.prepare();
            notificationManager.createNotificationChannel(
                    NotificationChannels.chatChannel());
            PersonFactory.prepare();
            notificationManager.createNotificationChannel(
                    NotificationChannels.updateChannel());
        }

        // The handler is registered after initialData is set, so no incoming call can find it
        // unset.
        channel.setMethodCallHandler(new NotificationMethodHandler(7, this));
    }
}
