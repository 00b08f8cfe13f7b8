package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

/** Stand-in for Flutter's FlutterPlugin interface. */
public interface FlutterPlugin {
    /** Stand-in for Flutter's FlutterPluginBinding: hands a plug-in the engine's messenger. */
    final class FlutterPluginBinding {
        private final BinaryMessenger binaryMessenger;

        public FlutterPluginBinding(BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }
    }

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);
}
