/*
 * Streams the screen capture of a match to an RTSP server while a replay is recorded. The three
 * static fields hold the single active pipeline. startReplay builds the video source, an H.264
 * session without audio and an RTSP client from the stored ReplaySettings, and stopReplay tears
 * them down. A non-null mVideoSource marks a replay as running, so stopReplay must run before
 * another replay can start.
 */
package com.lanravo.util;

import android.app.Activity;
import android.os.Build;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.Tournament;

import net.majorkernelpanic.streaming.Session;
import net.majorkernelpanic.streaming.SessionBuilder;
import net.majorkernelpanic.streaming.rtsp.RtspClient;
import net.majorkernelpanic.streaming.video.VideoQuality;
import net.majorkernelpanic.streaming.video.source.ProjectionVideoSource;

/**
 * Streams match replays to an RTSP server
 */
public class ReplayUtil {

    private static ProjectionVideoSource mVideoSource;
    private static Session mSession;
    private static RtspClient mClient;

    public static void startReplay(Activity activity, Match match, Tournament tournament) {

        //Make sure we don't already have a replay running
        if (mVideoSource != null) {
            Timber.i("Replay was already started");
            return;
        }

        //We need os version 21 for this to work
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Timber.i("OS version does not support streaming");
            return;
        }

        // Early returns inside this block happen before any field is set, so they need no cleanup,
        // and a null record-replay flag counts as false. Any later exception, such as a
        // non-numeric port in Integer.parseInt, is caught, and stopReplay resets all three fields.
        try {
            //Let's fetch what we need.
            LanravoPreferences prefs = LanravoPreferences.instance(activity.getApplicationContext());
            LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(activity.getApplicationContext());
            ReplaySettings replaySettings = prefs.getReplaySetting();

            //We need all of these objects to do anything
            if (replaySettings == null || tournament == null || match == null) {
                return;
            }

            //Don't record replay for non replay matches
            if (!Boolean.TRUE.equals(match.getRecordReplay())) {
                return;
            }

            // This player's id becomes the last segment of the stream path.
            Player player = match.getPlayerByUser(userPreferences.getUser());
            if (player == null) {
                Timber.e("Could not find player in tournament");
                return;
            }

            //Create our video source from OS recording
            mVideoSource = new ProjectionVideoSource(activity, LanravoContext.getReplayResultCode(), LanravoContext.getReplayResultData());
            VideoQuality videoQuality = new VideoQuality();
            // Resolution follows the app orientation: 240x320 in portrait, 320x240 in landscape.
            videoQuality.resX = prefs.isPortraitOrientation() ? 240 : 320;
            videoQuality.resY = prefs.isPortraitOrientation() ? 320 : 240;
            videoQuality.framerate = replaySettings.getFrameRate();
            videoQuality.bitrate = replaySettings.getBitRate();
            mSession = SessionBuilder.getInstance()
                    .setContext(activity.getApplicationContext())
                    .setAudioEncoder(SessionBuilder.AUDIO_NONE)
                    .setVideoEncoder(SessionBuilder.VIDEO_H264)
                    .setPreviewOrientation(1)
                    .setVideoSource(mVideoSource)
                    .build();
            mSession.getVideoTrack().setVideoQuality(videoQuality);
            mClient = new RtspClient();
            mClient.setSession(mSession);

            //Grab the user auth
            mClient.setCredentials(replaySettings.getLogin(), replaySettings.getPassword());

            //Grab the server address and stream
            mClient.setServerAddress(replaySettings.getHost(), Integer.parseInt(replaySettings.getPort()));
            // For example, application name "live" and player id 7 give the path "/live/7".
            mClient.setStreamPath("/" + replaySettings.getApplicationName() + "/" + player.getId());
            // Only the exact string "udp" selects UDP; any other value, including null or "UDP",
            // uses TCP.
            mClient.setTransportMode("udp".equals(replaySettings.getNetworkProtocol()) ?
                    RtspClient.TRANSPORT_UDP : RtspClient.TRANSPORT_TCP);

            //Now just start the stream
            mClient.startStream();
            mVideoSource.setSession(mSession);
        } catch (Exception e) {
            Timber.e(e, "Could not start replay");
            stopReplay();
        }
    }

    /**
     * Stop the replay stream. This call fails gracefully
     */
    public static void stopReplay() {
        try {
            // The stream is stopped only if the client is still streaming. The finally block nulls
            // every field even when release throws, so a later startReplay is not blocked.
            if (mClient != null && mClient.isStreaming()) {
                mClient.stopStream();
            }
            if (mSession != null) {
                mSession.release();
            }
        } catch (Exception e) {
            Timber.e(e, "Could not stop replay");
        } finally {
            mClient = null;
            mSession = null;
            mVideoSource = null;
        }
    }
}
