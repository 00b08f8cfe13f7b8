package com.google.firebase.messaging;

/** Stand-in for Firebase Cloud Messaging's entry point; it counts the token syncs it is asked for. */
public final class FirebaseMessaging {
    /** Stand-in for Firebase's auto-init setting, beside the FirebaseMessaging it belongs to. */
    public static final class AutoInit {
        private final boolean enabled;
        public final FirebaseMessaging messaging;

        public AutoInit(boolean enabled, FirebaseMessaging messaging) {
            this.enabled = enabled;
            this.messaging = messaging;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public int tokenSyncs;

    /** Starts a token sync. */
    public synchronized void startSyncIfNecessary() {
        tokenSyncs++;
    }
}
