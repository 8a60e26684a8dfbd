// Stand-in for net.majorkernelpanic.streaming.video.source.ProjectionVideoSource (a libstreaming
// fork's screen-capture source over MediaProjection); only the members ReplayUtil calls.
package net.majorkernelpanic.streaming.video.source;

import android.app.Activity;
import android.content.Intent;

import net.majorkernelpanic.streaming.Session;

/** Screen capture source, made from the screen-capture permission result. */
public class ProjectionVideoSource {

    private final Activity mActivity;
    private final int mResultCode;
    private final Intent mResultData;
    private Session mSession;

    public ProjectionVideoSource(Activity aActivity, int aResultCode, Intent aResultData) {
        mActivity = aActivity;
        mResultCode = aResultCode;
        mResultData = aResultData;
    }

    /** Starts feeding the session with frames. */
    public void setSession(Session aSession) {
        mSession = aSession;
    }
}
