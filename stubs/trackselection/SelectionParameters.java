package trackselection;

/** Stand-in for ExoPlayer's track-selection parameters. */
public final class SelectionParameters {
}
