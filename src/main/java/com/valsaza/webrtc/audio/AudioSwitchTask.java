package com.valsaza.webrtc.audio;

/**
 * Runs one AudioSwitchManager static method chosen by index: 0 to 3 pick e, h, c and f. Any other
 * value, negative ones included, runs d.
 */
public final class AudioSwitchTask implements Runnable {
    public final int index;
    public final AudioSwitchManager manager;

    public AudioSwitchTask(AudioSwitchManager manager, int index) {
        this.index = index;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                AudioSwitchManager.e(this.manager);
                break;
            case 1:
                AudioSwitchManager.h(this.manager);
                break;
            case 2:
                AudioSwitchManager.c(this.manager);
                break;
            case 3:
                AudioSwitchManager.f(this.manager);
                break;
            default:
                AudioSwitchManager.d(this.manager);
                break;
        }
    }
}
