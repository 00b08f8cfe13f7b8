/*
 * Bundles the RTP loader for one track with its period controller and session. The constructor
 * builds a sample output feeding the given buffer and registers this wrapper, inside a kind-0
 * handler, as the loader's event listener.
 */
package rtsp;

import output.SampleOutput;
import sample.SampleBuffer;

public final class RtspLoaderWrapper {
    public final RtpLoader loader;
    public final RtspPeriodController owner;
    public final RtspSession session;
    public String url;

    public RtspLoaderWrapper(RtspPeriodController owner, RtspSession session, int trackId, SampleBuffer sampleBuffer, DataChannelFactory channelFactory) {
        this.owner = owner;
        this.session = session;
        NotificationMethodHandler eventListener = new NotificationMethodHandler(0, this);
        SampleOutput output = new SampleOutput(owner, sampleBuffer);
        this.loader = new RtpLoader(trackId, session, eventListener, output, channelFactory);
    }
}
