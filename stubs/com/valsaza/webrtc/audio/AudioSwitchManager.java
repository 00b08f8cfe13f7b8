package com.valsaza.webrtc.audio;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the audio-routing manager (a device): it records which of its steps ran. */
public final class AudioSwitchManager {
    public final List<String> steps = new ArrayList<>();

    public static void e(AudioSwitchManager manager) {
        manager.steps.add("e");
    }

    public static void h(AudioSwitchManager manager) {
        manager.steps.add("h");
    }

    public static void c(AudioSwitchManager manager) {
        manager.steps.add("c");
    }

    public static void f(AudioSwitchManager manager) {
        manager.steps.add("f");
    }

    public static void d(AudioSwitchManager manager) {
        manager.steps.add("d");
    }
}
