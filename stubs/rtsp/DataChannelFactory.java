package rtsp;

/** Stand-in for ExoPlayer's RTP data channel factory. */
public interface DataChannelFactory {
}
