package F2;

/** Stand-in for Firebase's data-collection event that a subscriber is handed. */
public final class a_2 {
}
