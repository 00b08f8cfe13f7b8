/*
 * Validates incoming-call payloads, turns them into a ringing call notification with open, answer,
 * decline and dismiss intents, and handles the actions tapped on it. Shared preferences hold the
 * signed-in user id, an enabled flag and per-call "cancelled:" and "shown:" entries whose values
 * are expiry times in seconds. These entries stop a call from ringing twice or after it was acted
 * on. showNotification and handleAction both run parseCall first, and markCancelled records a call
 * and removes its notification. The three instance methods are synchronized on the singleton, so
 * their preference checks and writes do not interleave.
 */
package app.lanvatix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.alvidex.preview.BahnIncomingCallActionReceiver;
import com.alvidex.preview.MainActivity;
import com.alvidex.preview.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.collections.SetsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class IncomingCallNotifier
{
    public static final IncomingCallNotifier INSTANCE = new IncomingCallNotifier();
    /**
     * Call ids must be 1 to 128 letters, digits, underscores or hyphens, so they hold no ':' or
     * '/' when embedded in tags, preference keys and URI paths.
     */
    public static final Regex ID_PATTERN = new Regex("^[A-Za-z0-9_-]{1,128}$");
    /**
     * Off and on durations in milliseconds with no initial delay: 700 ms buzz, 500 ms pause, 700
     * ms buzz, 900 ms pause.
     */
    public static final long[] VIBRATION_PATTERN = new long[] { 0L, 700L, 500L, 700L, 900L };
    /**
     * Used only below Android O to remove the notification at its timeout, since setTimeoutAfter
     * is unavailable there.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static final PendingIntent buildActionPendingIntent(Context context, IncomingCall call, String action)
    {
        // Each action gets its own data URI carrying user, call and action, so intents with the
        // same request code 0 stay distinct PendingIntents instead of overwriting each other's
        // extras under FLAG_UPDATE_CURRENT.
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).setData(Uri.parse("sorena://incoming/" + call.userId + "/" + call.callId + "/" + action)).putExtra("bahn_incoming_call", (new JSONObject(call.buildPayload(action))).toString());
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static final void cancelIncomingNotifications(Context context)
    {
        StatusBarNotification[] activeNotifications = context.getSystemService(NotificationManager.class).getActiveNotifications();
        ArrayList incoming = new ArrayList();
        for (StatusBarNotification statusBarNotification : activeNotifications)
        {
            String tag = statusBarNotification.getTag();
            // Only tags starting with "incoming:" are matched; the id is taken from each entry, so
            // any id is cancelled.
            if (tag != null && tag.startsWith("incoming:"))
            {
                incoming.add(statusBarNotification);
            }
        }
        for (Object obj : incoming)
        {
            StatusBarNotification statusBarNotification = (StatusBarNotification) obj;
            context.getSystemService(NotificationManager.class).cancel(statusBarNotification.getTag(), statusBarNotification.getId());
        }
    }

    public static final void createIncomingChannel(Context context)
    {
        // Channels exist only from Android O; earlier releases set sound and vibration on the
        // notification itself in showNotification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        PersonFactory.prepare();
        NotificationChannel notificationChannel = NotificationChannels.incomingCallChannel();
        NotificationChannels.enableLights(notificationChannel);
        notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), attributes);
        NotificationChannels.enableVibration(notificationChannel);
        notificationChannel.setVibrationPattern(VIBRATION_PATTERN);
        NotificationChannels.setPrivateOnLockScreen(notificationChannel);
        // Re-creating an existing channel keeps the user's own channel settings, so calling this
        // before every notification is harmless.
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static final Long toPositiveLong(Object obj)
    {
        // Integers and longs pass through unchecked, including zero or negative values; parseCall
        // applies the range checks.
        if (obj instanceof Integer) return Long.valueOf(((Number)obj).intValue());
        if (obj instanceof Long) return (Long) obj;
        if (obj instanceof String)
        {
            String str = (String) obj;
            // Strings must be 1 to 13 digits with no sign or leading zero: "0", "-5" and "007"
            // give null, "42" gives 42, and the 13-digit cap keeps the value well inside a long.
            Pattern pattern = Pattern.compile("^[1-9][0-9]{0,12}$");
            if (!pattern.matcher(str).matches()) return null;
            return StringsKt.toLongOrNull(str);
        }
        return null;
    }

    public static final LinkedHashMap parseExtras(Intent intent)
    {
        try
        {
            // Any failure, including a null intent or absent extra, is swallowed and the method
            // returns null.
            String stringExtra = intent == null ? "" : intent.getStringExtra("bahn_incoming_call");
            if (stringExtra == null) stringExtra = "";
            JSONObject jsonObject = new JSONObject(stringExtra);
            Iterator<String> keys = jsonObject.keys();
            Sequence keySequence = SequencesKt.asSequence(keys);
            LinkedHashMap values = new LinkedHashMap();
            for (Iterator iterator = keySequence.iterator(); iterator.hasNext();)
            {
                Object key = iterator.next();
                // Values keep their JSON types, e.g. user_id may arrive as Integer or String, both
                // of which toPositiveLong accepts.
                values.put(key, jsonObject.get((String) key));
            }
            return values;
        } catch (Exception unused)
        {
        }
        return null;
    }

    public static final long nowSeconds()
    {
        // Whole seconds since the epoch, truncated; every expiry in this class is compared in this
        // unit.
        return System.currentTimeMillis() / 1000;
    }

    public static final IncomingCall parseCall(Context context, Map values, boolean active)
    {
        // Each required field must be present and of the right kind, otherwise the call is
        // rejected with null.
        Long userIdValue = toPositiveLong(values.get("user_id"));
        if (userIdValue == null) return null;
        long userId = userIdValue.longValue();
        Long threadIdValue = toPositiveLong(values.get("thread_id"));
        if (threadIdValue == null) return null;
        long threadId = threadIdValue.longValue();
        Object callIdValue = values.get("call_id");
        String mode = null;
        String callId = callIdValue instanceof String ? (String) callIdValue : null;
        if (callId == null) return null;
        Object modeValue = values.get("mode");
        if (modeValue instanceof String) mode = (String) modeValue;
        if (mode == null) return null;
        Long expiresAtValue = toPositiveLong(values.get("expires_at"));
        if (expiresAtValue == null) return null;
        long expiresAt = expiresAtValue.longValue();
        long now = nowSeconds();
        // Active calls must not be expired yet; otherwise a 180 s grace period applies.
        if (userId < 1 || userId >= 0x80000000L || threadId < 1 || threadId >= 0x80000000L || !ID_PATTERN.matches(callId) || !SetsKt.setOf(new String[] { "audio", "video" }).contains(mode) || expiresAt > now + 120 || (active ? expiresAt <= now : expiresAt <= now - 180) || context.getSharedPreferences("bahn_incoming_calls", Context.MODE_PRIVATE).getInt("user", 0) != (int) userId) return null;
        // The int casts are exact because both ids were checked to lie in 1..2^31-1.
        return new IncomingCall((int) userId, (int) threadId, callId, mode, expiresAt);
    }

    public static final void pruneExpiredPrefs(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("bahn_incoming_calls", Context.MODE_PRIVATE);
        Map all = sharedPreferences.getAll();
        LinkedHashMap expired = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) all.entrySet())
        {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Only Long values under the two prefixes are removed, once their stored time has
            // passed; "user", "enabled" and other keys are never touched.
            if ((key.startsWith("cancelled:") || key.startsWith("shown:")) && value instanceof Long && ((Number)value).longValue() <= nowSeconds())
            {
                expired.put(entry.getKey(), entry.getValue());
            }
        }
        Set keys = expired.keySet();
        if (!keys.isEmpty())
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (Object key : keys)
            {
                editor.remove((String) key);
            }
            // commit writes synchronously, so the pruning is stored before the caller continues.
            editor.commit();
        }
    }

    public final synchronized void markCancelled(int userId, Context context, String callId)
    {
        // Ignores non-positive ids, calls for a user other than the stored one and malformed call
        // ids, so such input cannot cancel anything.
        if (userId <= 0) return;
        if (context.getSharedPreferences("bahn_incoming_calls", Context.MODE_PRIVATE).getInt("user", 0) != userId) return;
        if (!ID_PATTERN.matches(callId)) return;
        String tag = "incoming:" + userId + ":" + callId;
        // The cancelled entry expires 180 s from now; showNotification and handleAction refuse the
        // call while it is still in the future.
        context.getSharedPreferences("bahn_incoming_calls", Context.MODE_PRIVATE).edit().putLong("cancelled:" + tag, nowSeconds() + 180).commit();
        context.getSystemService(NotificationManager.class).cancel(tag, 0);
        pruneExpiredPrefs(context);
    }

    public final synchronized Map handleAction(Context context, Intent intent)
    {
        LinkedHashMap extras = parseExtras(intent);
        if (extras == null) return null;
        Object actionValue = extras.get("action");
        String action = actionValue instanceof String ? (String) actionValue : null;
        if (action == null) return null;
        // Any other action, including dismiss, yields null.
        if (!SetsKt.setOf(new String[] { "open", "answer", "decline" }).contains(action)) return null;
        IncomingCall call = parseCall(context, extras, true);
        if (call == null) return null;
        // A call already marked cancelled is ignored, so a second tap returns null; otherwise it
        // is marked cancelled, which also removes its notification, before the payload is
        // returned.
        if (context.getSharedPreferences("bahn_incoming_calls", Context.MODE_PRIVATE).getLong("cancelled:" + call.key(), 0) > nowSeconds()) return null;
        markCancelled(call.userId, context, call.callId);
        return call.buildPayload(action);
    }

    public final synchronized void showNotification(Context context, Map values)
    {
        IncomingCall call = parseCall(context, values, true);
        if (call == null) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("bahn_incoming_calls", Context.MODE_PRIVATE);
        // Ringing needs the "enabled" flag, which defaults to false, and on Android 13 and later
        // the notification permission.
        if (!sharedPreferences.getBoolean("enabled", false)) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) return;
        pruneExpiredPrefs(context);
        if (sharedPreferences.getLong("cancelled:" + call.key(), 0) > nowSeconds()) return;
        // A live "shown" entry stops the same call from being posted again, e.g. when its payload
        // arrives twice, until 180 s after its expiry.
        if (sharedPreferences.getLong("shown:" + call.key(), 0) > nowSeconds()) return;

        createIncomingChannel(context);
        PendingIntent openIntent = buildActionPendingIntent(context, call, "open");
        PendingIntent answerIntent = buildActionPendingIntent(context, call, "answer");
        PendingIntent declineIntent = buildActionPendingIntent(context, call, "decline");
        // Swiping the notification away sends a broadcast with action dismiss rather than opening
        // the activity.
        Intent dismissIntent = new Intent(context, BahnIncomingCallActionReceiver.class).setData(Uri.parse("sorena://incoming/" + call.userId + "/" + call.callId + "/dismiss"));
        Map dismissPayload = call.buildPayload("dismiss");
        dismissIntent.putExtra("bahn_incoming_call", (new JSONObject(dismissPayload)).toString());
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder = NotificationChannels.incomingCallNotificationBuilder(context);
        } else
        {
            builder = new Notification.Builder(context);
        }
        String title = call.mode.equals("video") ? "درخواست کلاس آنلاین سورنا لایو" : "تماس صوتی ورودی سورنا";

        builder
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(title)
                .setContentText("برای مشاهده و پاسخ به تماس بزنید.")
                .setContentIntent(openIntent)
                .setDeleteIntent(dismissPendingIntent)
                .setCategory(Notification.CATEGORY_CALL)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_MAX)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            PersonFactory.prepare();
            // From Android 12 the call style supplies the answer and decline buttons, so no
            // separate actions are added; the person's name is the notification title.
            Person person = PersonFactory.markImportant(PersonFactory.create().setName(title)).build();
            builder.setStyle(Notification.CallStyle.forIncomingCall(person, declineIntent, answerIntent).setIsVideo(call.mode.equals("video")));
        } else
        {
            builder.addAction(new Notification.Action.Builder(null, "مشاهده و پاسخ", answerIntent).build())
                    .addAction(new Notification.Action.Builder(null, "رد تماس", declineIntent).build());
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The timeout is the time left until expiry, clamped to 1..45000 ms: expiry 30 s ahead
        // gives 30000, 90 s ahead gives 45000, and an expiry already past gives 1.
        long timeoutMs = (call.expiresAt * 1000) - currentTimeMillis;
        if (timeoutMs > 45000) timeoutMs = 45000;
        if (timeoutMs < 1) timeoutMs = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder.setTimeoutAfter(timeoutMs);
        } else
        {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            // Below O, sound and vibration come from the defaults, and a TaskRunner of kind 0 is
            // posted on the main looper after the same timeout.
            MAIN_HANDLER.postDelayed(new TaskRunner(0, context, call), timeoutMs);
        }
        Notification notification = builder.build();
        // FLAG_INSISTENT repeats the channel's ringtone until the notification is handled; it is
        // set only from O, where the channel carries that sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notification.flags |= Notification.FLAG_INSISTENT;
        try
        {
            context.getSystemService(NotificationManager.class).notify(call.key(), 0, notification);
            // The shown entry is written only after notify succeeds, so a post that was denied can
            // be retried by a later payload.
            sharedPreferences.edit().putLong("shown:" + call.key(), call.expiresAt + 180).commit();
        } catch (SecurityException unused)
        {
            // Posting may be denied at runtime; the notification is skipped.
        }
    }
}
