// Stand-in for libstreaming's net.majorkernelpanic.streaming.video.VideoQuality (resolution, frame
// rate and bit rate of a video stream); only the members ReplayUtil uses.
package net.majorkernelpanic.streaming.video;

/** Resolution, frame rate and bit rate of a video stream. */
public class VideoQuality {
    public int resX;
    public int resY;
    public int framerate;
    public int bitrate;
}
