package com.lanravo.model.events;

/**
 * Asks the home footer to show the stored user's balances again.
 */
public class FooterUpdateEvent {
}
