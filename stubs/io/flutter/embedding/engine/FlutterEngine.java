package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Flutter's FlutterEngine: its Dart executor's messenger and its registered plug-ins. */
public final class FlutterEngine {
    /** Stand-in for the engine's Dart executor, which carries the messenger. */
    public static final class DartExecutor {
        private final BinaryMessenger binaryMessenger = new BinaryMessenger();

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }
    }

    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(dartExecutor.getBinaryMessenger());
    private final List<FlutterPlugin> plugins = new ArrayList<>();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public void addPlugin(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    /** Detaches every plug-in, as the engine does when it is destroyed. */
    public void destroy() {
        for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(binding);
        plugins.clear();
    }
}
