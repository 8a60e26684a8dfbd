package com.lanravo.model.events;

/**
 * Posted once the user's matches have been stored in the local database.
 */
public class MatchesLoadedEvent {
}
