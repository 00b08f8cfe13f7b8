/*
 * Robolectric tests for incoming-call pushes. Push data maps are passed to
 * BahnFirebaseMessagingService.onMessageReceived, which is expected to post a call notification
 * tagged "incoming:user:call" only for the account configured and enabled over the chat channel.
 * Shown and cancelled calls leave timed markers in the "bahn_incoming_calls" preferences, which
 * also hold the configured user and enabled flag. The tests check these markers, the
 * notification's style, actions and intents, and how taps, swipes and Dart calls remove a call.
 * IncomingCallNotifier.parseCall bounds and pruneExpiredPrefs are also called directly.
 */
package com.alvidex.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;


import app.lanvatix.IncomingCall;
import app.lanvatix.IncomingCallNotifier;
import app.lanvatix.TaskRunner;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messaging.PushTokenHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private static final String CHANNEL = "alvidex/chat_notifications";

    /**
     * Seconds, the unit of the expires_at values built below.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Every value is a string, as in push data; only kind, call id and expiry vary between tests.
     */
    private static HashMap<String, String> push(String kind, String callId, long expiresAt) {
        HashMap<String, String> data = new HashMap<>(Map.of("kind", kind, "user_id", "7", "thread_id", "3",
                "call_id", callId, "mode", "video", "expires_at", String.valueOf(expiresAt)));
        return data;
    }

    private static void receive(HashMap<String, String> data) {
        // Each message goes to a newly created service, so anything that lasts between pushes must
        // live in the preferences or in the posted notifications.
        Robolectric.buildService(BahnFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bahn_incoming_calls", Context.MODE_PRIVATE);
    }

    @Test
    public void pushShowsTheCallAndATapReachesDartOnce() {
        Harness app = new Harness();
        app.call(CHANNEL, "configureAccount", Map.of("user_id", 7, "enabled", true));
        receive(push("incoming_call", "abc", now() + 100));

        Notification shown = Harness.notifications().get("incoming:7:abc").getNotification();
        assertEquals(Notification.CATEGORY_CALL, shown.category);
        assertEquals("bahn_incoming_call", shown.getChannelId());
        // With expires_at 100 s ahead, the timeout is 45 000 ms. Further down, 30 s ahead gives
        // about 30 000 ms, so in these cases the timeout follows the expiry, capped at 45 s.
        assertEquals(45000, shown.getTimeoutAfter());
        assertEquals(Notification.CallStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
        assertTrue((shown.flags & Notification.FLAG_INSISTENT) != 0);
        receive(push("incoming_call", "abc", now() + 100));
        // Receiving the same call id again must not post a second notification.
        assertEquals("a shown call is not posted again", 1, Harness.notifications().size());

        app.answerOn(CHANNEL);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        app.controller.newIntent(open);
        // The same tap intent is delivered twice, but only one call must reach Dart, carrying
        // action=open and the call id.
        app.controller.newIntent(open);
        assertEquals(1, app.dartCalls.size());
        assertTrue(app.dartCalls.get(0), app.dartCalls.get(0).contains("action=open") && app.dartCalls.get(0).contains("call_id=abc"));
        assertFalse("handling the tap removes the notification", Harness.notifications().containsKey("incoming:7:abc"));
    }

    @Test
    public void cancelledCallsAreRemovedAndNotShownAgain() {
        Harness app = new Harness();
        app.call(CHANNEL, "configureAccount", Map.of("user_id", 7, "enabled", true));
        receive(push("incoming_call", "one", now() + 30));
        assertEquals(30000, Harness.notifications().get("incoming:7:one").getNotification().getTimeoutAfter(), 1000);
        // A cancel push removes the call even though its own expires_at is already past. After
        // that, the same call id is not shown again, and a push with an unknown kind posts
        // nothing.
        receive(push("call_cancelled", "one", now() - 100));
        assertTrue(Harness.notifications().isEmpty());
        receive(push("incoming_call", "one", now() + 30));
        receive(push("other_kind", "two", now() + 30));
        assertTrue(Harness.notifications().isEmpty());

        receive(push("incoming_call", "swiped", now() + 30));
        Notification swiped = Harness.notifications().get("incoming:7:swiped").getNotification();
        // Delivers the notification's delete intent to the receiver, as a swipe would. This
        // removes the call and stores a cancelled marker that expires 180 s from now; the range
        // 179–180 allows for the clock ticking during the test.
        new BahnIncomingCallActionReceiver().onReceive(app.activity, shadowOf(swiped.deleteIntent).getSavedIntent());
        assertTrue(Harness.notifications().isEmpty());
        long until = prefs().getLong("cancelled:incoming:7:swiped", 0);
        assertTrue(until >= now() + 179 && until <= now() + 180);

        receive(push("incoming_call", "dart", now() + 30));
        app.call(CHANNEL, "clearIncomingCall", Map.of("user_id", 7, "call_id", "dart"));
        assertTrue(Harness.notifications().isEmpty());

        receive(push("incoming_call", "late", now() + 30));
        // TaskRunner with index 0, given the activity and a freshly parsed call, is run directly.
        // It is expected to cancel the matching notification.
        new TaskRunner(0, app.activity, IncomingCallNotifier.parseCall(app.activity, push("", "late", now() + 30), true)).run();
        assertTrue("the timeout task below API 26 cancels the call", Harness.notifications().isEmpty());
    }

    @Test
    public void callsNeedAnEnabledAccountAndSwitchingUserWipesMarkers() {
        Harness app = new Harness();
        // Pushes before any account is configured, and pushes for a disabled account, both post
        // nothing.
        receive(push("incoming_call", "abc", now() + 30));
        app.call(CHANNEL, "configureAccount", Map.of("user_id", 7, "enabled", false));
        receive(push("incoming_call", "abc", now() + 30));
        assertTrue(Harness.notifications().isEmpty());

        app.call(CHANNEL, "configureAccount", Map.of("user_id", 7, "enabled", true));
        receive(push("incoming_call", "abc", now() + 30));
        assertTrue(prefs().contains("shown:incoming:7:abc"));
        // Switching to user 8 removes user 7's call and wipes every marker, leaving only the user
        // and enabled keys in the preferences.
        app.call(CHANNEL, "configureAccount", Map.of("user_id", 8, "enabled", true));
        assertTrue(Harness.notifications().isEmpty());
        assertEquals(Map.of("user", 8, "enabled", true), prefs().getAll());
    }

    @Test
    public void launchIntentWithCallActionIsTheLaunchData() {
        Harness first = new Harness();
        first.call(CHANNEL, "configureAccount", Map.of("user_id", 7, "enabled", true));
        receive(push("incoming_call", "abc", now() + 30));
        Notification shown = Harness.notifications().get("incoming:7:abc").getNotification();
        Notification.Action[] actions = shown.actions;
        Intent answer = null;
        for (Notification.Action action : actions) {
            Intent saved = shadowOf(action.actionIntent).getSavedIntent();
            // Picks the action whose saved intent URI ends in "/answer". Launching a new activity
            // with that intent makes it the "initial" data; a second launch with the same intent
            // gets null.
            if (saved.getData().toString().endsWith("/answer")) answer = saved;
        }
        assertNotNull(answer);
        Harness launched = new Harness(answer);
        Map<?, ?> initial = (Map<?, ?>) launched.call(CHANNEL, "initial", null).value;
        assertEquals("answer", initial.get("action"));
        assertEquals(7, initial.get("user_id"));
        assertNull("an expired or repeated action gives nothing", new Harness(answer).call(CHANNEL, "initial", null).value);
    }

    @Test
    public void newPushTokenReachesTheHolder() {
        Robolectric.buildService(BahnFirebaseMessagingService.class).create().get().onNewToken("token-1");
        Robolectric.buildService(BahnFirebaseMessagingService.class).create().get().onNewToken("token-2");
        // PushTokenHolder.instance is static, so the token from the later service replaces the
        // first.
        assertEquals("token-2", PushTokenHolder.instance.token);
    }

    @Test
    public void parseCallBounds() {
        Context context = RuntimeEnvironment.getApplication();
        // The stored user is 7, so parseCall accepts user_id 7 and rejects 8.
        prefs().edit().putInt("user", 7).commit();
        long now = now();
        // Accepted cases: a call id of letters, digits, dash and underscore with expiry 120 s
        // ahead when the flag is true, and expiry 179 s in the past when the flag is false. 180 s
        // in the past is rejected below.
        assertNotNull(IncomingCallNotifier.parseCall(context, push("", "a-B_9", now + 120), true));
        assertNotNull(IncomingCallNotifier.parseCall(context, push("", "abc", now - 179), false));
        // Each map replaces one field of an otherwise valid push, and every result must be null.
        // The cases are user 0, a user of 2^31 (just past int), a thread id with a leading zero, a
        // Double thread id, a space in the call id, a 129-character call id, mode "chat", expiry
        // 121 s ahead, expiry exactly now with the flag true, and user 8.
        List<Map<String, Object>> rejected = List.of(
                Map.of("user_id", 0), Map.of("user_id", 2147483648L), Map.of("thread_id", "007"), Map.of("thread_id", 3.0),
                Map.of("call_id", "a b"), Map.of("call_id", "x".repeat(129)), Map.of("mode", "chat"),
                Map.of("expires_at", now + 121), Map.of("expires_at", now), Map.of("user_id", 8));
        for (Map<String, Object> change : rejected) {
            Map<String, Object> values = new HashMap<>(push("", "abc", now + 30));
            values.putAll(change);
            assertNull(change.toString(), IncomingCallNotifier.parseCall(context, values, true));
        }
        assertNull(IncomingCallNotifier.parseCall(context, push("", "abc", now - 180), false));
        IncomingCall call = IncomingCallNotifier.parseCall(context, push("", "abc", now + 30), true);
        assertEquals("incoming:7:abc", call.key());
    }

    @Test
    public void pruningDropsOnlyExpiredMarkers() {
        long now = now();
        // Seeds a cancelled marker expiring now, a shown marker expiring in 60 s, an unrelated
        // long, and a shown marker holding a string. Only the first is pruned: a time equal to now
        // counts as expired, while keys that are not markers and non-long values are left alone.
        prefs().edit().putLong("cancelled:incoming:7:a", now).putLong("shown:incoming:7:b", now + 60)
                .putLong("other", 1L).putString("shown:incoming:7:c", "x").commit();
        IncomingCallNotifier.pruneExpiredPrefs(RuntimeEnvironment.getApplication());
        assertEquals(Map.of("shown:incoming:7:b", now + 60, "other", 1L, "shown:incoming:7:c", "x"), prefs().getAll());
    }
}
