package rtsp;

/** Stand-in for ExoPlayer's RTSP media track description that a loader reads. */
public final class RtspSession {
}
