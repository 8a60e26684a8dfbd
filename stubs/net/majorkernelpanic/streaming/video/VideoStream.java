// Stand-in for libstreaming's net.majorkernelpanic.streaming.video.VideoStream (the video track of
// a session); only what ReplayUtil reaches through Session.getVideoTrack().
package net.majorkernelpanic.streaming.video;

/** The video track of a session. */
public class VideoStream {

    private VideoQuality mQuality = new VideoQuality();

    public void setVideoQuality(VideoQuality aQuality) {
        mQuality = aQuality;
    }
}
