// Stand-in for libstreaming's net.majorkernelpanic.streaming.SessionBuilder (builds an RTSP
// streaming session); only the members ReplayUtil calls.
package net.majorkernelpanic.streaming;

import android.content.Context;

import net.majorkernelpanic.streaming.video.source.ProjectionVideoSource;

/** Builder of streaming sessions; a single shared instance keeps the last settings. */
public class SessionBuilder {

    public static final int AUDIO_NONE = 0;
    public static final int VIDEO_H264 = 1;

    private static final SessionBuilder INSTANCE = new SessionBuilder();

    private Context mContext;
    private int mAudioEncoder = AUDIO_NONE;
    private int mVideoEncoder = VIDEO_H264;
    private int mOrientation;
    private ProjectionVideoSource mVideoSource;

    public static SessionBuilder getInstance() {
        return INSTANCE;
    }

    public SessionBuilder setContext(Context aContext) {
        mContext = aContext;
        return this;
    }

    public SessionBuilder setAudioEncoder(int aEncoder) {
        mAudioEncoder = aEncoder;
        return this;
    }

    public SessionBuilder setVideoEncoder(int aEncoder) {
        mVideoEncoder = aEncoder;
        return this;
    }

    public SessionBuilder setPreviewOrientation(int aOrientation) {
        mOrientation = aOrientation;
        return this;
    }

    public SessionBuilder setVideoSource(ProjectionVideoSource aSource) {
        mVideoSource = aSource;
        return this;
    }

    /** Builds a session over the video source; the context must be set. */
    public Session build() {
        if (mContext == null) {
            throw new IllegalStateException("No context set");
        }
        return new Session(mVideoSource);
    }
}
