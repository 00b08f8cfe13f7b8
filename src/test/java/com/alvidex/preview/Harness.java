/*
 * Launches MainActivity under Robolectric with notification permission granted, and lets tests
 * play Dart. call sends on the activity engine's binary messenger and pumps the main looper until
 * the reply is marked replied. answerOn installs a Dart handler that records every call Android
 * makes on a channel. notifications reads the app's active notifications keyed by tag. call and
 * answerOn both use this instance's activity engine.
 */
package com.alvidex.preview;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import channel.ChannelCall;

import embedding.ChannelResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launches MainActivity and plays the Dart side of its channels. */
final class Harness {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    /** Calls that Android made to Dart, as "channel method arguments". */
    final List<String> dartCalls = Collections.synchronizedList(new ArrayList<>());

    Harness(Intent launch) {
        // The permission is granted before the activity is built, so it is already in place when
        // setup runs the activity's start-up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Without a launch intent, Robolectric builds the activity with its default intent.
        controller = launch == null ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, launch);
        activity = controller.setup().get();
    }

    Harness() {
        this(null);
    }

    /** Dart answers every call on the channel with success and records it. */
    void answerOn(String channel) {
        activity.engine.getDartExecutor().getBinaryMessenger().setDartHandler(channel, (ChannelCall call, channel.CallResult result) -> {
            dartCalls.add(channel + " " + call.method + " " + call.arguments);
            result.success(null);
        });
    }

    ChannelResult send(String channel, String method, Object arguments) {
        return activity.engine.getDartExecutor().getBinaryMessenger().send(channel, method, arguments);
    }

    /** Sends and waits for the reply, which may come from another thread through the main looper. */
    ChannelResult call(String channel, String method, Object arguments) {
        // send returns the reply object at once, and it may be filled in later; await polls its
        // replied flag.
        ChannelResult reply = send(channel, method, arguments);
        await(() -> reply.replied);
        return reply;
    }

    static void await(BooleanSupplier condition) {
        // Runs up to 250 rounds of idling the main looper and sleeping 20 ms (about 5 s), and
        // stops early once the condition holds. It never fails on timeout, so callers check the
        // result themselves; the final idle runs in every case.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt while waiting fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Active notifications by tag. */
    static Map<String, StatusBarNotification> notifications() {
        Map<String, StatusBarNotification> byTag = new TreeMap<>();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // String.valueOf turns a missing tag into the key "null". If two notifications share a
        // tag, the later one in the manager's list replaces the earlier one.
        for (StatusBarNotification n : manager.getActiveNotifications()) byTag.put(String.valueOf(n.getTag()), n);
        return byTag;
    }
}
