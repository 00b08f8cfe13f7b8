package output;

import rtsp.RtspPeriodController;

import sample.SampleBuffer;

/** Stand-in for ExoPlayer's extractor output that feeds a sample queue. */
public final class SampleOutput {
    public final RtspPeriodController owner;
    public final SampleBuffer sampleBuffer;

    public SampleOutput(RtspPeriodController owner, SampleBuffer sampleBuffer) {
        this.owner = owner;
        this.sampleBuffer = sampleBuffer;
    }
}
