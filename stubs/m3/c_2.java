package m3;

import java.util.ArrayList;
import java.util.List;

import r3.a_2;
import r3.b_2;

import v3.f_2;

/** Stand-in for Flutter's FlutterEngine: its messenger (c.q) and its registered plug-ins. */
public final class c_2 {
    /** Stand-in for the engine's Dart executor, which carries the messenger. */
    public static final class Executor {
        public final f_2 q = new f_2();
    }

    public final Executor c = new Executor();
    private final a_2 binding = new a_2(c.q);
    private final List<b_2> plugins = new ArrayList<>();

    public void addPlugin(b_2 plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    /** Detaches every plug-in, as the engine does when it is destroyed. */
    public void destroy() {
        for (b_2 plugin : plugins) plugin.onDetachedFromEngine(binding);
        plugins.clear();
    }
}
