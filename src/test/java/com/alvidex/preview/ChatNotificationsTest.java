/*
 * Robolectric tests that drive MainActivity through Harness on the chat notifications channel,
 * acting as Dart. Each test sends channel calls, then checks the posted notifications by tag,
 * channel id, category and text, or checks the launch data that "initial" hands back. Each test
 * builds a fresh Harness. Tags are compared in sorted order because Harness.notifications keys a
 * TreeMap by tag.
 */
package com.alvidex.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import embedding.ChannelResult;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatNotificationsTest {
    private static final String CHANNEL = "alvidex/chat_notifications";

    /**
     * Builds a launch intent that carries the user and thread extras. Tests use it to start the
     * activity as if a chat notification had been tapped.
     */
    private static Intent chatTap(int user, int thread) {
        return new Intent(Intent.ACTION_MAIN).putExtra("bahn_chat_user", user).putExtra("bahn_chat_thread", thread);
    }

    @Test
    public void showPostsChatAndClassNotificationsUnderTheirTags() {
        Harness app = new Harness();
        // The call with a body and the call without one use the same user and thread, so both post
        // under the one tag "chat:7:3", and that tag appears once in the expected keys.
        app.call(CHANNEL, "show", Map.of("user_id", 7, "thread_id", 3, "body", "ignored"));
        app.call(CHANNEL, "show", Map.of("user_id", 7, "thread_id", 3));
        // Spaces around 130 characters: the assertions below expect the title trimmed and cut to
        // 120 characters, and the 600-character body cut to 500.
        String longTitle = "  " + "t".repeat(130) + "  ";
        app.call(CHANNEL, "show", Map.of("user_id", 7, "thread_id", 4, "kind", "live_class", "title", longTitle,
                "body", "b".repeat(600)));
        // With a session id and a marker, the tag becomes "class:user:session:marker", so "5h" and
        // "10m" give two entries. The live class call without a session id is tagged by thread as
        // "class:7:4".
        app.call(CHANNEL, "show", Map.of("user_id", 7, "thread_id", 4, "kind", "live_class", "session_id", 11, "marker", "5h"));
        app.call(CHANNEL, "show", Map.of("user_id", 7, "thread_id", 4, "kind", "live_class", "session_id", 11, "marker", "10m"));
        // A user id of 0 is expected to post nothing, yet still get a success reply with no error
        // code.
        ChannelResult skipped = app.call(CHANNEL, "show", Map.of("user_id", 0, "thread_id", 4));

        // The order is the TreeMap's string order: "chat" sorts before "class", "class:7:11:"
        // sorts before "class:7:4" because '1' < '4', and "10m" sorts before "5h".
        assertEquals(List.of("chat:7:3", "class:7:11:10m", "class:7:11:5h", "class:7:4"), List.copyOf(Harness.notifications().keySet()));
        assertTrue(skipped.replied && skipped.errorCode == null);
        Notification chat = Harness.notifications().get("chat:7:3").getNotification();
        assertEquals("msg", chat.category);
        assertEquals("bahn_chat", chat.getChannelId());
        Notification post = Harness.notifications().get("class:7:4").getNotification();
        assertEquals("t".repeat(120), post.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(500, post.extras.getCharSequence(Notification.EXTRA_TEXT).length());
        assertEquals("event", post.category);
    }

    @Test
    public void showGroupCourseAndClearReadChat() throws Exception {
        Harness app = new Harness();
        app.call(CHANNEL, "showGroupCourse", Map.of("user_id", 7, "course_id", 5, "title", " Course "));
        assertEquals("Course", Harness.notifications().get("group-course:7:5").getNotification().extras
                .getCharSequence(Notification.EXTRA_TITLE).toString());

        app.call(CHANNEL, "show", Map.of("user_id", 7, "thread_id", 3));
        app.call(CHANNEL, "show", Map.of("user_id", 7, "thread_id", 9));
        // Using the post time as the cut-off shows that a chat notification is removed only when
        // it was posted strictly before before_millis: posted keeps it, posted + 1 removes it.
        long posted = Harness.notifications().get("chat:7:3").getPostTime();
        app.call(CHANNEL, "clearReadChat", Map.of("user_id", 7, "thread_id", 3, "before_millis", posted));
        assertTrue("a notification posted at the cut-off stays", Harness.notifications().containsKey("chat:7:3"));
        app.call(CHANNEL, "clearReadChat", Map.of("user_id", 7, "thread_id", 3, "before_millis", posted + 1));
        assertFalse(Harness.notifications().containsKey("chat:7:3"));
        assertTrue("another thread stays", Harness.notifications().containsKey("chat:7:9"));
    }

    @Test
    public void clearCancelsOnlyTheAppsOwnTags() {
        Harness app = new Harness();
        app.call(CHANNEL, "show", Map.of("user_id", 7, "thread_id", 3));
        app.call(CHANNEL, "showGroupCourse", Map.of("user_id", 7, "course_id", 5));
        app.call(CHANNEL, "showUpdate", Map.of("version", "1.2.3", "build", 2));
        NotificationManager manager = app.activity.getSystemService(NotificationManager.class);
        // Notifications posted straight to the manager: one with an incoming-call tag, one with an
        // unrelated tag, and one with only an id, whose tag reads as "null". After clear, only
        // "null" and "other" remain, so the incoming-call tag is removed along with the chat,
        // group course and update tags.
        Notification other = new Notification.Builder(app.activity, "bahn_chat").setSmallIcon(R.drawable.notification_small_icon).build();
        manager.notify("incoming:7:abc", 0, other);
        manager.notify("other", 0, other);
        manager.notify(42, other);

        app.call(CHANNEL, "clear", null);

        assertEquals(List.of("null", "other"), List.copyOf(Harness.notifications().keySet()));
    }

    @Test
    public void showUpdateNeedsThreePartVersionAndNewerBuildBelowLimit() {
        Harness app = new Harness();
        // A two-part version, build 1, and build 2,100,000,000 are each expected to post nothing;
        // only build 2 with a three-part version posts the update.
        app.call(CHANNEL, "showUpdate", Map.of("version", "2.14", "build", 5));
        app.call(CHANNEL, "showUpdate", Map.of("version", "2.14.3", "build", 1));
        app.call(CHANNEL, "showUpdate", Map.of("version", "2.14.3", "build", 2_100_000_000L));
        assertTrue(Harness.notifications().isEmpty());
        app.call(CHANNEL, "showUpdate", Map.of("version", "2.14.3", "build", 2));
        assertEquals("bahn_app_update", Harness.notifications().get("app-update").getNotification().getChannelId());
    }

    @Test
    public void launchDataIsHandedOutOnceAndKeptOnlyForTheSameUser() {
        Harness app = new Harness(chatTap(7, 3));
        app.call(CHANNEL, "configureAccount", Map.of("user_id", 7, "enabled", true));
        // Account 7 matches the user in the launch intent, so the chat data comes back once; the
        // second "initial" gets null.
        assertEquals(Map.of("kind", "chat", "user_id", 7, "thread_id", 3), app.call(CHANNEL, "initial", null).value);
        assertNull(app.call(CHANNEL, "initial", null).value);

        Harness other = new Harness(chatTap(7, 3));
        // A different account (8) drops the pending chat data, and a method the channel does not
        // know replies notImplemented.
        other.call(CHANNEL, "configureAccount", Map.of("user_id", 8));
        assertNull(other.call(CHANNEL, "initial", null).value);
        assertTrue(other.call(CHANNEL, "unknown", null).notImplemented);
    }

    @Test
    public void tappedNotificationIsSentAsOpenedAndKeptWhenDartDoesNotTakeIt() {
        Harness app = new Harness();
        app.call(CHANNEL, "show", Map.of("user_id", 7, "thread_id", 3));
        // Takes the intent saved inside the notification's content PendingIntent and delivers it
        // as a new intent, which plays a tap. With no Dart handler installed, the data is held for
        // "initial".
        Intent tap = org.robolectric.Shadows.shadowOf(Harness.notifications().get("chat:7:3").getNotification().contentIntent).getSavedIntent();
        app.controller.newIntent(tap);
        assertEquals(Map.of("kind", "chat", "user_id", 7, "thread_id", 3), app.call(CHANNEL, "initial", null).value);

        // Once Dart answers on the channel, a tap intent is forwarded as an "opened" call (here
        // with kind group_course), and nothing is left for "initial".
        app.answerOn(CHANNEL);
        app.controller.newIntent(new Intent().putExtra("bahn_chat_user", 7).putExtra("bahn_group_course", 5));
        assertEquals(List.of(CHANNEL + " opened {kind=group_course, user_id=7, course_id=5}"), app.dartCalls);
        assertNull(app.call(CHANNEL, "initial", null).value);
    }
}
