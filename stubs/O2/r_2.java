package O2;

/** Stand-in for Firebase's data-collection subscriber, which holds the auto-init setting. */
public final class r_2 {
    public final s_2 a;

    public r_2(s_2 autoInit) {
        this.a = autoInit;
    }
}
