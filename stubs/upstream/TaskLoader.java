package upstream;

/** Stand-in for ExoPlayer's Loader: it names the thread its loads would run on. */
public final class TaskLoader {
    public final String threadName;

    public TaskLoader(String threadName) {
        this.threadName = threadName;
    }
}
