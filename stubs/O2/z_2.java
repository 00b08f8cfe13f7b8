package O2;

import java.util.HashMap;

/** Stand-in for Firebase's RemoteMessage: a push message's data. */
public final class z_2 {
    private final HashMap<String, String> data;

    public z_2(HashMap<String, String> data) {
        this.data = data;
    }

    public HashMap<String, String> a() {
        return data;
    }
}
