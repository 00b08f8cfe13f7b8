package B3;

/** Stand-in for Firebase's transport factory, which FirebaseMessaging holds statically. */
public interface l {
}
