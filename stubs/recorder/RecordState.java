package recorder;

/** Stand-in for the audio recorder plug-in's recording states. */
public enum RecordState {
    RECORD,
    PAUSE,
    STOP
}
