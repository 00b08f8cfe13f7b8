package recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.util.Arrays;

/** Stand-in for the audio recorder plug-in's PCM reader over android.media.AudioRecord. */
public final class PcmReader {
    public final AudioRecord audioRecord;
    private final int bufferSize;

    public PcmReader(AudioRecorder.Config config, MediaFormat format) {
        int channelMask = config.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        bufferSize = Math.max(AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), 1024);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    /** Reads the next bytes; empty when nothing was read. */
    public byte[] read() {
        byte[] buffer = new byte[bufferSize];
        int count = audioRecord.read(buffer, 0, buffer.length);
        return count > 0 ? Arrays.copyOf(buffer, count) : new byte[0];
    }

    public void release() {
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audioRecord.stop();
        audioRecord.release();
    }
}
