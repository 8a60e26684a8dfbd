package com.lanravo.trophies;

import com.lanravo.model.Trophy;

/**
 * Told by TrophyClaimedDialog that the user has seen a claimed trophy.
 */
public interface TrophyClaimListener {
    void onTrophyClaimClicked(Trophy aTrophy);
}
