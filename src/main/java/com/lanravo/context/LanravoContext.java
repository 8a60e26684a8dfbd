package com.lanravo.context;

import android.content.Intent;

import com.lanravo.model.Match;
import com.lanravo.model.Tournament;

/**
 * Process-wide state of the match being played: its tournament and match, and the screen-capture
 * permission result that the replay recording needs.
 */
public class LanravoContext {

    private static Tournament mCurrentTournament;
    private static Match mCurrentMatch;
    private static int mReplayResultCode;
    private static Intent mReplayResultData;

    private LanravoContext() {
    }

    /**
     * Remembers the match that is about to be played and its tournament.
     */
    public static void setCurrentMatch(Tournament aTournament, Match aMatch) {
        mCurrentTournament = aTournament;
        mCurrentMatch = aMatch;
    }

    public static Tournament getCurrentTournament() {
        return mCurrentTournament;
    }

    public static Match getCurrentMatch() {
        return mCurrentMatch;
    }

    /**
     * Keeps the result of the screen-capture permission request (MediaProjection).
     */
    public static void setReplayResult(int aResultCode, Intent aData) {
        mReplayResultCode = aResultCode;
        mReplayResultData = aData;
    }

    public static int getReplayResultCode() {
        return mReplayResultCode;
    }

    public static Intent getReplayResultData() {
        return mReplayResultData;
    }
}
