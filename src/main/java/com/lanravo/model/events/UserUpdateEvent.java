package com.lanravo.model.events;

/**
 * Asks for the stored user to be fetched again from the server.
 */
public class UserUpdateEvent {
}
