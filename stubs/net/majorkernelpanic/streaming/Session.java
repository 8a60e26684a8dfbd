// Stand-in for libstreaming's net.majorkernelpanic.streaming.Session (an RTSP streaming session,
// here a fork with screen capture); only the members ReplayUtil calls.
package net.majorkernelpanic.streaming;

import net.majorkernelpanic.streaming.video.VideoStream;
import net.majorkernelpanic.streaming.video.source.ProjectionVideoSource;

/** A streaming session: the video track it sends and the source it reads from. */
public class Session {

    private final VideoStream mVideoTrack = new VideoStream();
    private ProjectionVideoSource mVideoSource;

    Session(ProjectionVideoSource aVideoSource) {
        mVideoSource = aVideoSource;
    }

    public VideoStream getVideoTrack() {
        return mVideoTrack;
    }

    /** Frees the session; it is not used again. */
    public void release() {
        mVideoSource = null;
    }
}
