package com.alvidex.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.WindowManager;

import embedding.ChannelResult;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class CallServicesTest {
    private static final String CALL = "alvidex/call_service";
    private static final String SCREEN = "alvidex/screen_share";

    private static Intent startedService(Harness app) {
        return shadowOf(app.activity.getApplication()).getNextStartedService();
    }

    @Test
    public void callStartIsAnsweredOnceTheServiceIsInTheForeground() {
        Harness app = new Harness();
        ChannelResult start = app.send(CALL, "start", Map.of("video", true));
        assertFalse(start.replied);
        assertEquals("call_background_unavailable", app.send(CALL, "start", null).errorCode);

        Intent intent = startedService(app);
        ServiceController<BahnMeetCallService> service = Robolectric.buildService(BahnMeetCallService.class, intent).create().startCommand(0, 1);
        assertTrue(start.replied && start.errorCode == null);
        ShadowService shadow = shadowOf(service.get());
        assertEquals(7413, shadow.getLastForegroundNotificationId());
        assertEquals(128 | 64, service.get().getForegroundServiceType());
        assertEquals("bahn_meet_call", shadow.getLastForegroundNotification().getChannelId());

        assertTrue(app.call(CALL, "stop", null).value == null);
        assertTrue(app.call(CALL, "pause", null).notImplemented);
    }

    @Test
    public void stopActionAndRemovedTaskSendStoppedOnTheServicesChannel() throws Exception {
        Harness app = new Harness();
        app.answerOn(CALL);
        app.answerOn(SCREEN);
        app.send(CALL, "start", Map.of());
        BahnMeetCallService call = Robolectric.buildService(BahnMeetCallService.class, startedService(app)).create().startCommand(0, 1).get();
        Notification.Action stop = shadowOf(call).getLastForegroundNotification().actions[0];
        Robolectric.buildService(BahnMeetCallService.class, shadowOf(stop.actionIntent).getSavedIntent()).create().startCommand(0, 2);
        assertEquals(List.of(CALL + " stopped null"), app.dartCalls);

        app.send(SCREEN, "start", null);
        BahnMeetCaptureService capture = Robolectric.buildService(BahnMeetCaptureService.class, startedService(app)).create().startCommand(0, 1).get();
        assertEquals(7412, shadowOf(capture).getLastForegroundNotificationId());
        capture.onTaskRemoved(null);
        assertEquals(List.of(CALL + " stopped null", SCREEN + " stopped null"), app.dartCalls);
        assertTrue(shadowOf(capture).isStoppedBySelf());
    }

    @Test
    public void failedForegroundStartsAreReportedAndFreeTheSlot() {
        Harness app = new Harness();
        ChannelResult start = app.send(SCREEN, "start", null);
        ServiceController<BahnMeetCaptureService> capture = Robolectric.buildService(BahnMeetCaptureService.class, startedService(app)).create();
        shadowOf(capture.get()).setThrowInStartForeground(new IllegalStateException("not allowed"));
        capture.startCommand(0, 1);
        assertEquals("projection_unavailable", start.errorCode);
        assertNull(BahnMeetCaptureService.pendingProjectionStartResult);

        ChannelResult callStart = app.send(CALL, "start", null);
        Robolectric.buildService(BahnMeetCallService.class, startedService(app)).create().destroy();
        assertEquals("call_background_unavailable", callStart.errorCode);
    }

    @Test
    public void setProtectedTogglesFlagSecure() {
        Harness app = new Harness();
        ChannelResult on = app.call("alvidex/capture_protection", "setProtected", null);
        assertEquals(Map.of("captured", false), on.value);
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        app.call("alvidex/capture_protection", "setProtected", Map.of("enabled", false));
        assertEquals(0, app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertTrue(app.call("alvidex/capture_protection", "other", null).notImplemented);
    }
}
