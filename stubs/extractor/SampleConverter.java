package extractor;

/** Stand-in for ExoPlayer's time-to-sample mapping of a seekable stream. */
public interface SampleConverter {
    long timeUsToSample(long timeUs);
}
