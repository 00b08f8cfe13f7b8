package X2;

/** Stand-in for the audio recorder plug-in's recording states. */
public enum f_2 {
    RECORD,
    PAUSE,
    STOP
}
