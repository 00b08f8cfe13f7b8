package messaging;

/** Stand-in for the messaging plug-in's token holder: keeps the newest push token. */
public final class PushTokenHolder {
    public static PushTokenHolder instance;
    public volatile String token;

    public void post(String token) {
        this.token = token;
    }
}
