package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import O2.z_2;

/**
 * Stand-in for Firebase Cloud Messaging's service (a push server's client): subclasses get each
 * push message through c and each new token through d.
 */
public abstract class FirebaseMessagingService extends Service {
    public void c(z_2 message) {
    }

    public void d(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
