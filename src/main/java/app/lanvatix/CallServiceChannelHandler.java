/*
 * Handles start and stop method calls for one of two services, chosen by the id given at
 * construction: 0 drives the screen-capture service and any other value the call service. A start
 * call parks an EventSinkHandler in that service's static pending slot and then launches the
 * service. The reply is sent later, when that handler is completed, or at once on a clash or
 * launch failure. Stop calls stop the service and reply immediately.
 */
package app.lanvatix;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alvidex.preview.BahnMeetCallService;
import com.alvidex.preview.BahnMeetCaptureService;
import com.alvidex.preview.MainActivity;

import channel.CallHandler;
import channel.CallResult;
import channel.ChannelCall;

public final class CallServiceChannelHandler implements CallHandler {
    /**
     * Picks the branch in onMethodCall: 0 for the capture service, anything else for the call
     * service; it also fixes which EventSinkHandler id is created.
     */
    private final int id;
    private final MainActivity activity;

    public CallServiceChannelHandler(MainActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(ChannelCall call, CallResult result) {
        switch (this.id) {
            case 0:
                String method = call.method;
                if ("start".equals(method)) {
                    Context applicationContext = this.activity.getApplicationContext();
                    // Kind 0 makes the handler report a failure with the screen-sharing error
                    // code, posted to the UI thread through ResultReporter.
                    EventSinkHandler eventSinkHandler = new EventSinkHandler(0, this.activity, result);
                    // Only one start may be pending at a time: while the slot is non-null, a
                    // second start is answered with an error and the first keeps the slot, so its
                    // reply is not lost.
                    if (BahnMeetCaptureService.pendingProjectionStartResult != null) {
                        eventSinkHandler.complete(new IllegalStateException("Projection is starting"));
                        return;
                    } else {
                        // The slot is filled before the service is started so that it is already
                        // set when the service runs; within this handler it is cleared only by the
                        // catch below.
                        BahnMeetCaptureService.pendingProjectionStartResult = eventSinkHandler;
                        try {
                            Intent intent = new Intent(applicationContext, BahnMeetCaptureService.class);
                            // startForegroundService exists only from Android O (API 26); older
                            // releases fall back to a plain startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannels.startForegroundService(applicationContext, intent);
                                return;
                            } else {
                                applicationContext.startService(intent);
                                return;
                            }
                        } catch (Throwable th) {
                            // Clears the slot so later starts are not refused, then reports the
                            // thrown error through the same handler that would have carried
                            // success.
                            BahnMeetCaptureService.pendingProjectionStartResult = null;
                            eventSinkHandler.complete(th);
                            return;
                        }
                    }
                } else if ("stop".equals(method)) {
                    Context applicationContext = this.activity.getApplicationContext();
                    applicationContext.stopService(new Intent(applicationContext, BahnMeetCaptureService.class));
                    // Replies success right away whether or not the service was running, and
                    // leaves the pending slot untouched.
                    result.success(null);
                    return;
                } else {
                    // Any method other than start or stop gets the not-implemented reply.
                    result.notImplemented();
                    return;
                }
            default:
                String callMethod = call.method;
                if ("start".equals(callMethod)) {
                    Context applicationContext = this.activity.getApplicationContext();
                    // Only a Boolean true enables video; a missing, null or non-boolean argument
                    // means audio, e.g. the string "true" gives false.
                    boolean video = Boolean.TRUE.equals(call.argument("video"));
                    EventSinkHandler eventSinkHandler = new EventSinkHandler(1, this.activity, result);
                    if (BahnMeetCallService.pendingCallStartResult != null) {
                        eventSinkHandler.complete(new IllegalStateException("Call service is starting"));
                        return;
                    } else {
                        BahnMeetCallService.pendingCallStartResult = eventSinkHandler;
                        try {
                            // The video flag reaches the service only as this intent extra.
                            Intent intent = new Intent(applicationContext, BahnMeetCallService.class).putExtra("video", video);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannels.startForegroundService(applicationContext, intent);
                                return;
                            } else {
                                applicationContext.startService(intent);
                                return;
                            }
                        } catch (Throwable th) {
                            BahnMeetCallService.pendingCallStartResult = null;
                            eventSinkHandler.complete(th);
                            return;
                        }
                    }
                } else if ("stop".equals(callMethod)) {
                    Context applicationContext = this.activity.getApplicationContext();
                    applicationContext.stopService(new Intent(applicationContext, BahnMeetCallService.class));
                    result.success(null);
                    return;
                } else {
                    result.notImplemented();
                    return;
                }
        }
    }
}
