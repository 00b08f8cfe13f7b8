/*
 * Pairs one player with its per-id event channel; the constructor leaves listener null.
 */
package audioplayer;

import io.flutter.plugin.common.EventChannel;

public final class PlayerEntry {
    public final StreamPlayer player;
    public final EventChannel eventChannel;
    public EventChannel.EventSink listener;

    public PlayerEntry(StreamPlayer player, EventChannel eventChannel) {
        this.player = player;
        this.eventChannel = eventChannel;
    }
}
