package O2;

import com.google.firebase.messaging.FirebaseMessaging;

/** Stand-in for Firebase's auto-init setting, beside the FirebaseMessaging it belongs to. */
public final class s_2 {
    private final boolean autoInitEnabled;
    public final FirebaseMessaging e;

    public s_2(boolean autoInitEnabled, FirebaseMessaging messaging) {
        this.autoInitEnabled = autoInitEnabled;
        this.e = messaging;
    }

    /** Whether auto-init is enabled. */
    public boolean b() {
        return autoInitEnabled;
    }
}
