package com.google.firebase.messaging;

import B3.l;

/** Stand-in for Firebase Cloud Messaging's entry point; it counts the token syncs it is asked for. */
public final class FirebaseMessaging {
    public static l n;
    public int tokenSyncs;

    /** Starts a token sync. */
    public synchronized void l() {
        tokenSyncs++;
    }
}
