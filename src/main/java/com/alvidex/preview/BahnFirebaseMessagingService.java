/*
 * Routes Firebase push messages to the shared incoming-call notifier and passes refreshed push
 * tokens to a shared token holder. The message's "kind" data entry picks the path: an incoming
 * call shows a notification built from the raw data, while a cancellation is first parsed into a
 * call and then marked cancelled.
 */
package com.alvidex.preview;

import android.content.Context;

import app.lanvatix.IncomingCall;
import app.lanvatix.IncomingCallNotifier;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

import messaging.PushTokenHolder;

public final class BahnFirebaseMessagingService extends FirebaseMessagingService {
    // Handles an incoming push message.
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        IncomingCallNotifier notifier = IncomingCallNotifier.INSTANCE;
        Context context = getApplicationContext();
        Map<String, String> data = message.getData();
        // A missing or unknown "kind" matches neither branch, so the message is dropped.
        String kind = data.get("kind");
        if (Objects.equals(kind, "incoming_call")) {
            notifier.showNotification(context, data);
        } else if (Objects.equals(kind, "call_cancelled")) {
            // When the data cannot be parsed into a call, parseCall returns null and the
            // cancellation is skipped.
            IncomingCall call = IncomingCallNotifier.parseCall(context, data, false);
            if (call != null) {
                notifier.markCancelled(call.userId, context, call.callId);
            }
        }
    }

    // Receives a refreshed push token.
    @Override
    public final void onNewToken(String token) {
        // The holder is created on first use, so a token arriving before anything else has set it
        // up is still posted.
        if (PushTokenHolder.instance == null) {
            PushTokenHolder.instance = new PushTokenHolder();
        }
        PushTokenHolder.instance.post(token);
    }
}
