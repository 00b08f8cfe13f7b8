/*
 * Handles broadcasts from incoming-call notification actions and, for a "dismiss" action, marks
 * the parsed call as cancelled through the shared notifier. The whole handling runs under the
 * notifier's monitor, so it cannot interleave with other code synchronized on that same instance.
 */
package com.alvidex.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lanvatix.IncomingCall;
import app.lanvatix.IncomingCallNotifier;

import java.util.LinkedHashMap;
import java.util.Objects;

public final class BahnIncomingCallActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        IncomingCallNotifier notifier = IncomingCallNotifier.INSTANCE;
        synchronized (notifier) {
            LinkedHashMap extras = IncomingCallNotifier.parseExtras(intent);
            // Missing extras, any action other than "dismiss", and extras that do not yield a call
            // all end the handler without effect.
            if (extras == null) {
                return;
            }
            if (!Objects.equals(extras.get("action"), "dismiss")) {
                return;
            }
            IncomingCall call = IncomingCallNotifier.parseCall(context, extras, true);
            if (call == null) {
                return;
            }
            notifier.markCancelled(call.userId, context, call.callId);
        }
    }
}
