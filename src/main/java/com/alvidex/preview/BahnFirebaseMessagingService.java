package com.alvidex.preview;

import O2.z_2;

import android.content.Context;

import app.lanvatix.IncomingCall;
import app.lanvatix.IncomingCallNotifier;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import messaging.PushTokenHolder;

public final class BahnFirebaseMessagingService extends FirebaseMessagingService {
    // Handles an incoming push message.
    @Override
    public final void c(z_2 message) {
        IncomingCallNotifier notifier = IncomingCallNotifier.INSTANCE;
        Context context = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
        HashMap data = message.a();
        // A missing or unknown "kind" matches neither branch, so the message is dropped. A
        // non-String value would throw on this cast.
        String kind = (String) data.get("kind");
        if (Intrinsics.areEqual(kind, "incoming_call")) {
            notifier.showNotification(context, data);
        } else if (Intrinsics.areEqual(kind, "call_cancelled")) {
            IncomingCall call = IncomingCallNotifier.parseCall(context, data, false);
            if (call != null) {
                // Cancellation is only recorded when parseCall yields a call.
                notifier.markCancelled(call.userId, context, call.callId);
            }
        }
    }

    // Receives a refreshed push token.
    @Override
    public final void d(String token) {
        // The holder is created on the first token, so post always has an instance to go to.
        if (PushTokenHolder.instance == null) {
            PushTokenHolder.instance = new PushTokenHolder();
        }
        PushTokenHolder.instance.post(token);
    }
}
