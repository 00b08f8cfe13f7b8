package extractor;

/** Stand-in for ExoPlayer's stream information of an audio stream. */
public final class StreamMetadata {
    public final int sampleRate;
    public final long totalSamples;

    public StreamMetadata(int sampleRate, long totalSamples) {
        this.sampleRate = sampleRate;
        this.totalSamples = totalSamples;
    }
}
