package trackselection;

import shared.TrackSet;

/** Stand-in for ExoPlayer's description of one selectable track. */
public final class TrackInfo {
    public final int rendererIndex;
    public final TrackSet trackSet;
    public final int trackIndex;
    public final SelectionParameters parameters;
    public final int formatSupport;

    public TrackInfo(int rendererIndex, TrackSet trackSet, int trackIndex, SelectionParameters parameters, int formatSupport) {
        this.rendererIndex = rendererIndex;
        this.trackSet = trackSet;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.formatSupport = formatSupport;
    }
}
