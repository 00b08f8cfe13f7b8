package r3;

import v3.f_2;

/** Stand-in for Flutter's FlutterPluginBinding: hands a plug-in the engine's messenger. */
public final class a_2 {
    public final f_2 c;

    public a_2(f_2 messenger) {
        this.c = messenger;
    }
}
