package com.google.firebase.events;

/** Stand-in for Firebase's data-collection event that a subscriber is handed. */
public final class Event {
}
