package com.lanravo.trophies;

/**
 * Told by TrophyTutorialDialog that the user has pressed its button.
 */
public interface TrophyTutorialListener {
    void onTrophyTutorialClicked();
}
