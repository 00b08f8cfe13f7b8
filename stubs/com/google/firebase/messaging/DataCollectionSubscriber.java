package com.google.firebase.messaging;

/** Stand-in for Firebase's data-collection subscriber, which holds the auto-init setting. */
public final class DataCollectionSubscriber {
    public final FirebaseMessaging.AutoInit autoInit;

    public DataCollectionSubscriber(FirebaseMessaging.AutoInit autoInit) {
        this.autoInit = autoInit;
    }
}
