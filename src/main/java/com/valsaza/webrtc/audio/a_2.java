package com.valsaza.webrtc.audio;

/**
 * Runs one AudioSwitchManager static method chosen by m: 0 to 3 pick e, h, c and f. Any other
 * value, negative ones included, runs d.
 */
public final class a_2 implements Runnable {
    public final int m;
    public final AudioSwitchManager n;

    public a_2(AudioSwitchManager manager, int index) {
        this.m = index;
        this.n = manager;
    }

    @Override
    public final void run() {
        switch (this.m) {
            case 0:
                AudioSwitchManager.e(this.n);
                break;
            case 1:
                AudioSwitchManager.h(this.n);
                break;
            case 2:
                AudioSwitchManager.c(this.n);
                break;
            case 3:
                AudioSwitchManager.f(this.n);
                break;
            default:
                AudioSwitchManager.d(this.n);
                break;
        }
    }
}
