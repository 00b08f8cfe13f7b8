/*
 * Wraps three completion callbacks in one class, chosen by id. Ids 0 and 1 hold the activity and a
 * pending channel result; completing them with null reports success and with a Throwable reports
 * an error, always posted to the UI thread. Other ids forward a map event from a player entry to
 * its event sink on the main thread.
 */
package app.lanvatix;

import android.os.Looper;

import com.alvidex.preview.MainActivity;
import com.valsaza.webrtc.audio.DeferredTask;

import audioplayer.AudioStreamPlayerPlugin;
import audioplayer.PlayerEntry;

import embedding.ChannelResult;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

public final class EventSinkHandler {
    private final int id;
    /**
     * Host and target change type with id: the activity and a channel result for 0 and 1,
     * otherwise an object reference holding a PlayerEntry and the audio player plugin.
     */
    private final Object host;
    private final Object target;

    public EventSinkHandler(int id, Object host, Object target) {
        this.id = id;
        this.host = host;
        this.target = target;
    }

    public final Object complete(Object event) {
        switch (this.id) {
            case 0:
                MainActivity captureActivity = (MainActivity) this.host;
                ChannelResult captureResult = (ChannelResult) this.target;
                Throwable captureError = (Throwable) event;
                // Capture id 0 maps to ResultReporter kind 1, which carries the screen-sharing
                // error code; call id 1 below maps to kind 0.
                captureActivity.runOnUiThread(new ResultReporter(captureError, captureResult, 1));
                break;
            case 1:
                MainActivity callActivity = (MainActivity) this.host;
                ChannelResult callResult = (ChannelResult) this.target;
                Throwable callError = (Throwable) event;
                callActivity.runOnUiThread(new ResultReporter(callError, callResult, 0));
                break;
            default:
                Ref.ObjectRef entryRef = (Ref.ObjectRef) this.host;
                AudioStreamPlayerPlugin audioStreamPlayerPlugin = (AudioStreamPlayerPlugin) this.target;
                Map map = (Map) event;
                // Events are delivered to the listener on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    EventChannel.EventSink listener = ((PlayerEntry) entryRef.element).listener;
                    // A null listener means nobody is subscribed, so the event is dropped.
                    if (listener != null) {
                        listener.success(map);
                    }
                } else {
                    // Off the main thread the reference and map are handed to the plugin's
                    // main-thread handler instead of touching the listener here.
                    audioStreamPlayerPlugin.mainHandler.post(new DeferredTask(28, entryRef, map));
                }
                break;
        }
        // The return value carries nothing; it is always Unit.
        return Unit.INSTANCE;
    }
}
