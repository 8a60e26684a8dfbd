/*
 * Lists the tutorial steps and ties each one to its Tutorial subclass. Steps refer to each other
 * through these constants in their next fields. getNewInstance builds a fresh step object by
 * reflection through the class's no-argument constructor.
 */
package com.lanravo.tutorial;

import com.lanravo.util.Timber;

public enum TutorialType
{
    INTRO(TutorialIntro.class),

    HOME(TutorialHome.class),

    GAMES(TutorialGames.class),

    CURRENCY(TutorialCurrency.class),

    RANKINGS(TutorialRanking.class),

    STORE(TutorialStore.class),

    STORE_CASH(TutorialStoreCash.class),

    STORE_Z(TutorialStoreZ.class),

    FRIENDS(TutorialFriends.class),

    PLAY(TutorialPlay.class),

    PENDING(TutorialPending.class);

    /**
     * Each constant's class needs an accessible no-argument constructor for getNewInstance to
     * succeed.
     */
    private Class<? extends Tutorial> clazz;

    <T extends Tutorial> TutorialType(Class<T> clazz)
    {
        this.clazz = clazz;
    }

    /**
     * Returns a new object on each call. Instantiation and access failures are logged and return
     * null, so callers must handle null. Exceptions thrown inside a step's constructor are not
     * caught here.
     */
    public Tutorial getNewInstance()
    {
        try
        {
            return clazz.newInstance();
        }
        catch (InstantiationException e)
        {
            Timber.e(e, "Could not create instance");
        }
        catch (IllegalAccessException e)
        {
            Timber.e(e, "Could not create instance");
        }
        return null;
    }
}
