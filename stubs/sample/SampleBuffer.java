package sample;

/** Stand-in for ExoPlayer's SampleQueue. */
public final class SampleBuffer {
    public final Object allocator;
    public Object formatListener;

    /**
     * Both DRM arguments are ignored, whereas ExoPlayer's SampleQueue keeps them.
     */
    public SampleBuffer(Object allocator, Object drmSessionManager, Object drmEventDispatcher) {
        this.allocator = allocator;
    }
}
