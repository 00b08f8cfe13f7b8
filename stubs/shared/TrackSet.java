package shared;

/** Stand-in for ExoPlayer's TrackGroup: a set of tracks of one kind. */
public final class TrackSet {
    public final int length;

    public TrackSet(int length) {
        this.length = length;
    }
}
