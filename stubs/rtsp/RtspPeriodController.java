package rtsp;

/** Stand-in for ExoPlayer's RTSP media period that owns the per-track loaders. */
public final class RtspPeriodController {
    public final Object allocator = new Object();
    public final Object formatListener = new Object();
    public int canceledLoaders;

    /** Told each time one of its loaders is canceled. */
    public static void onLoaderCanceled(RtspPeriodController owner) {
        owner.canceledLoaders++;
    }
}
