/*
 * Acts as one callback object behind four unrelated interfaces. Each entry point casts the stored
 * delegate to the type it needs, so an instance works only through the interface that matches its
 * delegate. Track-info creation, key-event reply unpacking and time-to-sample conversion ignore
 * kind. onMethodCall switches on kind to act as an in-app update installer (6), as the handler for
 * notification channel commands (7), or as a capture-protection toggle (any other value). Every
 * notification command answers success even when its checks make it do nothing, so callers cannot
 * tell a skipped notification from a posted one.
 */
package rtsp;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import app.lanvatix.AppUpdater;
import app.lanvatix.IncomingCallNotifier;
import app.lanvatix.NotificationChannels;
import app.lanvatix.NotificationSetup;
import app.lanvatix.PendingInstall;
import app.lanvatix.UpdateException;

import channel.CallHandler;
import channel.CallResult;
import channel.ChannelCall;
import channel.ReplyHandler;

import com.alvidex.preview.MainActivity;
import com.alvidex.preview.R;

import com.google.common.collect.ImmutableList;

import com.valsaza.webrtc.audio.DeferredTask;

import embedding.ChannelResult;

import extractor.SampleConverter;
import extractor.StreamMetadata;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import protection.CaptureProtector;

import shared.KeyEventResponder;
import shared.TrackSet;

import text.StringConcat;

import trackselection.SelectionParameters;
import trackselection.TrackInfo;
import trackselection.TrackInfoFactory;


public final class NotificationMethodHandler implements TrackInfoFactory, ReplyHandler, SampleConverter, CallHandler {
    /**
     * Selects the onMethodCall branch: 6 runs the update installer, 7 the notification commands,
     * any other value capture protection; the other three interface methods never read it.
     */
    public final int kind;
    /**
     * The concrete type must match the interface being called; a mismatch fails with
     * ClassCastException at the cast inside the method, not at construction.
     */
    public final Object delegate;

    public NotificationMethodHandler(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public ImmutableList<TrackInfo> createTrackInfos(int rendererIndex, TrackSet trackSet, int[] formatSupport) {
        // Every track gets the same selection parameters; only the track index and its own support
        // flag differ.
        SelectionParameters parameters = (SelectionParameters) this.delegate;
        int length = trackSet.length;
        ImmutableList.Builder<TrackInfo> builder = ImmutableList.builder();
        for (int trackIndex = 0; trackIndex < length; trackIndex++) {
            // formatSupport is read in step with the track index, so it must hold at least
            // trackSet.length entries.
            builder.add(new TrackInfo(rendererIndex, trackSet, trackIndex, parameters, formatSupport[trackIndex]));
        }
        return builder.build();
    }

    @Override
    public void onReply(Object response) {
        // Stays false when the reply is null or its JSON lacks a usable boolean, so an unreadable
        // reply is reported as unhandled rather than dropped.
        boolean handled = false;
        // Two-level delegation: this handler's delegate is another handler, whose own delegate is
        // the key-event responder that receives the verdict.
        NotificationMethodHandler inner = (NotificationMethodHandler) this.delegate;
        if (response != null) {
            try {
                handled = ((JSONObject) response).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponder) inner.delegate).onResponse(handled);
    }

    @Override
    public long timeUsToSample(long timeUs) {
        StreamMetadata metadata = (StreamMetadata) this.delegate;
        // Multiplies before dividing to keep precision, then clamps into the valid index range;
        // e.g. 500000 us at 44100 Hz gives 22050, and a time past the end maps to totalSamples -
        // 1. totalSamples must be at least 1, since coerceIn rejects a range whose maximum is
        // below its minimum.
        return RangesKt.coerceIn((timeUs * metadata.sampleRate) / 1000000, 0L, metadata.totalSamples - 1);
    }

    @Override
    public void onMethodCall(ChannelCall call, CallResult result) throws PackageManager.NameNotFoundException {
        String title;
        String body;
        // Each case ends in its own return; no branch falls through into the next.
        switch (this.kind) {
            case 6:
                AppUpdater appUpdater = (AppUpdater) this.delegate;
                // Only the install method is served by the updater; anything else is reported as
                // not implemented.
                if (!Objects.equals(call.method, "install")) {
                    result.notImplemented();
                    return;
                }
                // Updates are refused unless the running package name equals one fixed value, so
                // other builds sharing this code get an error reply.
                if (!Objects.equals(appUpdater.activity.getPackageName(), "com.lingora.next")) {
                    result.error("update_not_supported", "In-app updates are only available for Lingora Next.", null);
                    return;
                }
                // Only one update may be pending; a second install call while one is in flight is
                // rejected instead of queued.
                if (appUpdater.pendingInstall != null) {
                    result.error("install_in_progress", "An update is already being prepared.", null);
                    return;
                }
                try {
                    // pendingInstall is set before the task is queued, so an install call arriving
                    // while the background work runs hits the in-progress check above. No reply is
                    // sent on this path in this method; the result is handed to parseUpdate.
                    PendingInstall update = AppUpdater.parseUpdate(call, (ChannelResult) result);
                    appUpdater.pendingInstall = update;
                    appUpdater.executor.execute(new DeferredTask(29, appUpdater, update));
                    return;
                } catch (UpdateException e) {
                    // A malformed request leaves pendingInstall untouched, so a corrected call can
                    // retry.
                    result.error("invalid_update", e.getMessage(), null);
                    return;
                }
            case 7:
                NotificationSetup notificationSetup = (NotificationSetup) this.delegate;
                String method = call.method;
                // Guarded because switching on a null String throws NullPointerException.
                if (method == null) {
                    result.notImplemented();
                    return;
                }
                switch (method) {
                    case "showGroupCourse": {
                        Number userIdNumber = (Number) call.argument("user_id");
                        // Missing ids default to 0, which the positivity check below treats as
                        // invalid.
                        int userId = userIdNumber != null ? userIdNumber.intValue() : 0;
                        Number courseIdNumber = (Number) call.argument("course_id");
                        int courseId = courseIdNumber != null ? courseIdNumber.intValue() : 0;
                        // Invalid ids or a missing notification permission make the call a no-op
                        // that still reports success.
                        if (userId > 0 && courseId > 0) {
                            String courseTitle = (String) call.argument("title");
                            if (courseTitle == null) {
                                courseTitle = "";
                            }
                            String bodyArg = (String) call.argument("body");
                            String courseBody = bodyArg != null ? bodyArg : "";
                            Context context = notificationSetup.activity;
                            int sdkInt = Build.VERSION.SDK_INT;
                            // POST_NOTIFICATIONS needs a runtime grant only from Android 13
                            // (TIRAMISU); older releases skip the check.
                            if (sdkInt < Build.VERSION_CODES.TIRAMISU || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                                // CLEAR_TOP with SINGLE_TOP routes the tap to an existing
                                // MainActivity instead of stacking a new one; the ids go both into
                                // the data URI and into extras. Because the URI differs per user
                                // and course, the PendingIntents stay distinct despite sharing
                                // request code 0, so FLAG_UPDATE_CURRENT only refreshes the one
                                // for the same course.
                                Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).setData(Uri.parse("lingora://group-course/" + userId + '/' + courseId)).putExtra("bahn_chat_user", userId).putExtra("bahn_group_course", courseId);
                                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                // Android 8 (O) and later need a channel, supplied by the chat
                                // builder; older releases use a plain builder.
                                Notification.Builder builder = sdkInt >= Build.VERSION_CODES.O ? NotificationChannels.chatNotificationBuilder(context) : new Notification.Builder(context);
                                // The body is trimmed and capped at 500 characters, with a fixed
                                // fallback text when nothing remains.
                                String text = StringsKt.take(StringsKt.trim((CharSequence) courseBody).toString(), 500);
                                if (text.length() == 0) {
                                    text = "\u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647\u0654 \u0648\u0636\u0639\u06cc\u062a \u06af\u0631\u0648\u0647 \u0648 \u0628\u0631\u0646\u0627\u0645\u0647\u0654 \u06a9\u0644\u0627\u0633 \u0628\u0632\u0646\u06cc\u062f.";
                                }
                                builder.setSmallIcon(R.drawable.notification_small_icon);
                                // The title is capped at 120 characters and has its own fallback.
                                String heading = StringsKt.take(StringsKt.trim((CharSequence) courseTitle).toString(), 120);
                                if (heading.length() == 0) {
                                    heading = "\u062f\u0648\u0631\u0647\u0654 \u06af\u0631\u0648\u0647\u06cc \u0644\u06cc\u0646\u06af\u0648\u0631\u0627";
                                }
                                // Private visibility hides the content on the lock screen;
                                // priority and defaults only take effect below Android 8, where no
                                // channel governs them.
                                builder.setContentTitle(heading).setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text)).setCategory("event").setVisibility(Notification.VISIBILITY_PRIVATE).setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(contentIntent);
                                // The notification id is always 0, so the tag alone tells
                                // notifications apart and a second call for the same user and
                                // course replaces the earlier one. The tag is built from the
                                // group-course: prefix that the clear command matches.
                                notificationSetup.notificationManager.notify(StringConcat.joinPair(userId, courseId, "group-course:", ":"), 0, builder.build());
                            }
                        }
                        result.success(null);
                        return;
                    }
                    case "clearIncomingCall": {
                        Number userIdNumber = (Number) call.argument("user_id");
                        int userId = userIdNumber != null ? userIdNumber.intValue() : 0;
                        // Missing values become 0 and an empty id and are passed on unchanged;
                        // markCancelled decides what they mean.
                        String callId = (String) call.argument("call_id");
                        if (callId == null) {
                            callId = "";
                        }
                        IncomingCallNotifier.INSTANCE.markCancelled(userId, notificationSetup.activity, callId);
                        result.success(null);
                        return;
                    }
                    case "clear": {
                        // Incoming-call notifications are cancelled through their own helper
                        // first. The loop below then removes each notification whose tag marks it
                        // as chat, class, group course or update.
                        IncomingCallNotifier.cancelIncomingNotifications(notificationSetup.activity);
                        // getActiveNotifications lists only notifications posted by this app.
                        StatusBarNotification[] activeNotifications = notificationSetup.notificationManager.getActiveNotifications();
                        ArrayList<StatusBarNotification> ownNotifications = new ArrayList<>();
                        // Matches are collected first and cancelled in a second pass; untagged
                        // notifications never match and are kept.
                        for (StatusBarNotification notification : activeNotifications) {
                            String tag = notification.getTag();
                            boolean isOwnTag = tag != null && tag.startsWith("chat:");
                            if (!isOwnTag) {
                                String classTag = notification.getTag();
                                isOwnTag = classTag != null && classTag.startsWith("class:");
                            }
                            if (!isOwnTag) {
                                String courseTag = notification.getTag();
                                isOwnTag = courseTag != null && courseTag.startsWith("group-course:");
                            }
                            if (!isOwnTag) {
                                isOwnTag = Objects.equals(notification.getTag(), "app-update");
                            }
                            if (isOwnTag) {
                                ownNotifications.add(notification);
                            }
                        }
                        for (StatusBarNotification notification : ownNotifications) {
                            // Cancels by the same tag and id pair used when posting, since the tag
                            // is part of the notification's identity.
                            notificationSetup.notificationManager.cancel(notification.getTag(), notification.getId());
                        }
                        result.success(null);
                        return;
                    }
                    case "showUpdate": {
                        String version = (String) call.argument("version");
                        if (version == null) {
                            version = "";
                        }
                        Number buildNumber = (Number) call.argument("build");
                        // A missing build becomes 0, which cannot exceed a non-negative installed
                        // version code, so nothing is shown.
                        long build = buildNumber != null ? buildNumber.longValue() : 0L;
                        // Same fixed package check as the installer; the 32-character limit is
                        // tested before the pattern runs.
                        if (Objects.equals(notificationSetup.activity.getPackageName(), "com.lingora.next") && version.length() <= 32) {
                            // Exactly three dot-separated runs of digits: 2.10.3 passes, 2.10 and
                            // 2.10.3-beta do not.
                            Pattern versionPattern = Pattern.compile("^[0-9]+\\.[0-9]+\\.[0-9]+$");
                            if (versionPattern.matcher(version).matches()) {
                                Context appContext = notificationSetup.activity;
                                // Throws NameNotFoundException, declared by this method, if the
                                // lookup of the app's own package fails.
                                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                                // Shows only a strictly newer build below 2100000000, e.g.
                                // installed 41 with build 42 shows and build 41 does not.
                                // getLongVersionCode exists from Android 9 (P); older releases
                                // read the int versionCode.
                                if (build > (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode) && build < 2100000000) {
                                    Context context = notificationSetup.activity;
                                    int sdkInt = Build.VERSION.SDK_INT;
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                                        Uri uri = Uri.parse("https://lingora.example/downloads/?lang=fa#install");
                                        // A plain VIEW intent on one fixed address, so every
                                        // update notification opens the same page.
                                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                        // Uses the update channel on Android 8 and later, separate
                                        // from the chat channel.
                                        Notification.Builder builder = sdkInt >= Build.VERSION_CODES.O ? NotificationChannels.updateNotificationBuilder(context) : new Notification.Builder(context);
                                        // Public visibility shows the offer in full on the lock
                                        // screen; the content text embeds the caller's version
                                        // string.
                                        builder.setSmallIcon(R.drawable.notification_small_icon).setContentTitle("\u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f \u0644\u06cc\u0646\u06af\u0648\u0631\u0627 \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a").setContentText("\u0646\u0633\u062e\u0647\u0654 " + version + " \u0645\u0646\u062a\u0634\u0631 \u0634\u062f\u0647\u061b \u0628\u0631\u0627\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0628\u0632\u0646\u06cc\u062f.").setCategory("recommendation").setVisibility(Notification.VISIBILITY_PUBLIC).setAutoCancel(true).setContentIntent(contentIntent);
                                        // The fixed tag and id 0 make a newer offer replace any
                                        // earlier one, and let clear find it by exact tag.
                                        notificationSetup.notificationManager.notify("app-update", 0, builder.build());
                                    }
                                }
                            }
                        }
                        result.success(null);
                        return;
                    }
                    case "showIncomingCall": {
                        // Non-map arguments are ignored but still answered with success.
                        if (call.arguments instanceof Map map) {
                            IncomingCallNotifier.INSTANCE.showNotification(notificationSetup.activity, map);
                        }
                        result.success(null);
                        return;
                    }
                    case "configureAccount": {
                        Number userIdNumber = (Number) call.argument("user_id");
                        int userId = userIdNumber != null ? userIdNumber.intValue() : 0;
                        IncomingCallNotifier incomingCallNotifier = IncomingCallNotifier.INSTANCE;
                        Context context = notificationSetup.activity;
                        // Only an explicit Boolean true enables; null, missing or any other value
                        // disables.
                        boolean enabled = Objects.equals(call.argument("enabled"), Boolean.TRUE);
                        // Locks the notifier singleton so the preference rewrite and cancellation
                        // are not interleaved with other blocks synchronized on the same object.
                        synchronized (incomingCallNotifier) {
                            SharedPreferences preferences = context.getSharedPreferences("bahn_incoming_calls", Context.MODE_PRIVATE);
                            // Compares against the stored user, 0 when none is stored; e.g. stored
                            // 7 and incoming 9 wipe every key before rewriting.
                            boolean userChanged = preferences.getInt("user", 0) != userId;
                            SharedPreferences.Editor editor = preferences.edit();
                            if (userChanged) {
                                editor.clear();
                            }
                            // Negative ids are stored as 0, and enabling needs a positive id;
                            // commit writes synchronously, so the values are saved before
                            // cancellation runs.
                            editor.putInt("user", userId < 0 ? 0 : userId).putBoolean("enabled", userId > 0 && enabled).commit();
                            // Switching account or disabling removes any incoming-call
                            // notification still showing.
                            if (userChanged || !enabled) {
                                IncomingCallNotifier.cancelIncomingNotifications(context);
                            }
                        }
                        Object initialData = notificationSetup.initialData;
                        // Pending launch data for another account is discarded; it survives only
                        // if its user_id equals the new id as a boxed Integer.
                        if (initialData == null || !Objects.equals(((Map) initialData).get("user_id"), userId)) {
                            notificationSetup.initialData = null;
                        }
                        result.success(null);
                        return;
                    }
                    case "clearReadChat": {
                        Number userIdNumber = (Number) call.argument("user_id");
                        int userId = userIdNumber != null ? userIdNumber.intValue() : 0;
                        Number threadIdNumber = (Number) call.argument("thread_id");
                        int threadId = threadIdNumber != null ? threadIdNumber.intValue() : 0;
                        Number beforeNumber = (Number) call.argument("before_millis");
                        long beforeMillis = beforeNumber != null ? beforeNumber.longValue() : 0L;
                        // All three values must be positive; otherwise nothing is cancelled.
                        if (userId > 0 && threadId > 0 && beforeMillis > 0) {
                            // Uses the same tag format as chat notifications posted by show, so
                            // only that thread's message notification matches.
                            String chatTag = StringConcat.joinPair(userId, threadId, "chat:", ":");
                            StatusBarNotification[] activeNotifications = notificationSetup.notificationManager.getActiveNotifications();
                            ArrayList<StatusBarNotification> readNotifications = new ArrayList<>();
                            for (StatusBarNotification notification : activeNotifications) {
                                // getPostTime and beforeMillis are both wall-clock milliseconds; a
                                // notification posted at or after the cutoff is newer than what
                                // was read and is kept.
                                if (Objects.equals(notification.getTag(), chatTag) && notification.getPostTime() < beforeMillis) {
                                    readNotifications.add(notification);
                                }
                            }
                            for (StatusBarNotification notification : readNotifications) {
                                notificationSetup.notificationManager.cancel(notification.getTag(), notification.getId());
                            }
                        }
                        result.success(null);
                        return;
                    }
                    case "initial": {
                        Object initialData = notificationSetup.initialData;
                        // Replies before clearing, so the launch data is handed out once and later
                        // calls receive null.
                        result.success(initialData);
                        notificationSetup.initialData = null;
                        return;
                    }
                    case "show": {
                        Number userIdNumber = (Number) call.argument("user_id");
                        int userId = userIdNumber != null ? userIdNumber.intValue() : 0;
                        Number threadIdNumber = (Number) call.argument("thread_id");
                        int threadId = threadIdNumber != null ? threadIdNumber.intValue() : 0;
                        // Both ids must be positive, or the call is a no-op that reports success.
                        if (userId > 0 && threadId > 0) {
                            // Any kind value other than live_class is treated as a chat message.
                            boolean isLiveClass = Objects.equals(call.argument("kind"), "live_class");
                            Number sessionIdNumber = (Number) call.argument("session_id");
                            int sessionId = sessionIdNumber != null ? sessionIdNumber.intValue() : 0;
                            String marker = (String) call.argument("marker");
                            if (marker == null) {
                                marker = "";
                            }
                            String titleArg = (String) call.argument("title");
                            if (titleArg == null) {
                                titleArg = "";
                            }
                            String bodyArg = (String) call.argument("body");
                            String bodyText = bodyArg != null ? bodyArg : "";
                            Context context = notificationSetup.activity;
                            int sdkInt = Build.VERSION.SDK_INT;
                            if (sdkInt < Build.VERSION_CODES.TIRAMISU || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).setData(Uri.parse("lingora://chat/" + userId + '/' + threadId)).putExtra("bahn_chat_user", userId).putExtra("bahn_chat_thread", threadId);
                                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                Notification.Builder builder = sdkInt >= Build.VERSION_CODES.O ? NotificationChannels.chatNotificationBuilder(context) : new Notification.Builder(context);
                                // Reminder markers 5h and 10m get fixed titles; other live-class
                                // notices use the trimmed caller title capped at 120 characters,
                                // with a fallback.
                                if (isLiveClass) {
                                    if (marker.equals("5h")) {
                                        title = "\u06f5 \u0633\u0627\u0639\u062a \u062a\u0627 \u06a9\u0644\u0627\u0633 \u0634\u0645\u0627";
                                    } else if (marker.equals("10m")) {
                                        title = "\u06f1\u06f0 \u062f\u0642\u06cc\u0642\u0647 \u062a\u0627 \u0634\u0631\u0648\u0639 \u06a9\u0644\u0627\u0633";
                                    } else {
                                        title = StringsKt.take(StringsKt.trim((CharSequence) titleArg).toString(), 120);
                                        if (title.length() == 0) {
                                            title = "\u0627\u0639\u0644\u0627\u0646 \u06a9\u0644\u0627\u0633 \u062f\u0631 \u0644\u06cc\u0646\u06af\u0648\u0631\u0627";
                                        }
                                    }
                                } else {
                                    // Chat messages always use a fixed title and body; the
                                    // caller's title and body are ignored for them.
                                    title = "\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f \u062f\u0631 \u0644\u06cc\u0646\u06af\u0648\u0631\u0627";
                                }
                                if (isLiveClass) {
                                    // The live-class body follows the same 500-character cap and
                                    // fallback as group courses.
                                    String truncatedBody = StringsKt.take(StringsKt.trim((CharSequence) bodyText).toString(), 500);
                                    if (truncatedBody.length() == 0) {
                                        truncatedBody = "\u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647\u0654 \u0632\u0645\u0627\u0646 \u0648 \u0648\u0631\u0648\u062f \u0628\u0647 \u06a9\u0644\u0627\u0633 \u0628\u0632\u0646\u06cc\u062f.";
                                    }
                                    body = truncatedBody;
                                } else {
                                    body = "\u06cc\u06a9 \u067e\u06cc\u0627\u0645 \u062a\u0627\u0632\u0647 \u062f\u0631 \u06a9\u0644\u0627\u0633 \u06af\u0641\u062a\u200c\u0648\u06af\u0648 \u062f\u0627\u0631\u06cc\u062f.";
                                }
                                // Marks classes with category event and chats with msg; the other
                                // settings match the group-course notification.
                                builder.setSmallIcon(R.drawable.notification_small_icon).setContentTitle(title).setContentText(body).setStyle(new Notification.BigTextStyle().bigText(body)).setCategory(isLiveClass ? "event" : "msg").setVisibility(Notification.VISIBILITY_PRIVATE).setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(contentIntent);
                                // A live class with a positive session id and a 5h or 10m marker
                                // gets a tag built from user, session and marker, ending in the
                                // marker, so each reminder per session stays separate. Other
                                // live-class notices share one user-and-thread class tag and
                                // replace each other. Chats use the chat tag that clearReadChat
                                // matches.
                                String tag = isLiveClass ? (sessionId <= 0 || (!marker.equals("5h") && !marker.equals("10m"))) ? StringConcat.joinPair(userId, threadId, "class:", ":") : StringConcat.startBuilder("class:", userId, ":", sessionId, ":").append(marker).toString() : StringConcat.joinPair(userId, threadId, "chat:", ":");
                                notificationSetup.notificationManager.notify(tag, 0, builder.build());
                            }
                        }
                        result.success(null);
                        return;
                    }
                }
                // Reached for any method name that no case above matched.
                result.notImplemented();
                return;
            default:
                // Every kind other than 6 and 7 lands here, including kinds built only for the
                // other interfaces.
                CaptureProtector captureProtector = (CaptureProtector) this.delegate;
                if (Objects.equals(call.method, "setProtected")) {
                    try {
                        // Protection is on unless enabled is exactly Boolean false, so a missing
                        // argument turns it on.
                        captureProtector.setProtected(!Objects.equals(call.argument("enabled"), Boolean.FALSE));
                        // A successful call always reports captured as false.
                        result.success(MapsKt.mapOf(new Pair("captured", Boolean.FALSE)));
                    } catch (Exception e) {
                        result.error("class_capture_protection_unavailable", "Class capture protection could not be applied", null);
                    }
                } else {
                    result.notImplemented();
                }
                return;
        }
    }
}
