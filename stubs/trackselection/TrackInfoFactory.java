package trackselection;

import com.google.common.collect.ImmutableList;

import shared.TrackSet;

/** Stand-in for ExoPlayer's factory of track-selection definitions for one renderer. */
public interface TrackInfoFactory {
    ImmutableList<TrackInfo> createTrackInfos(int rendererIndex, TrackSet trackSet, int[] formatSupport);
}
