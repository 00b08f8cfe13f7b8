package audioplayer;

import v3.h_2;
import v3.j_2;

public final class PlayerEntry {
    public final StreamPlayer player;
    public final j_2 eventChannel;
    /**
     * The constructor leaves this null; it is not final, so it can be assigned after construction.
     */
    public h_2 listener;

    public PlayerEntry(StreamPlayer player, j_2 eventChannel) {
        this.player = player;
        this.eventChannel = eventChannel;
    }
}
