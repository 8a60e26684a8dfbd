package com.lanravo.fragment;

/**
 * Told when an expanded tournament list closes, so its parent list accepts "more" again.
 */
public interface MoreTournamentListener {
    void moreButtonEnable();
}
