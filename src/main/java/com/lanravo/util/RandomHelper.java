/*
 * Builds sixteen-character random strings from a fixed alphabet, using one SecureRandom shared by
 * all calls.
 */
package com.lanravo.util;

import java.security.SecureRandom;

/**
 * Random values the app generates.
 */
public final class RandomHelper {

    private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
    private static final int PASSWORD_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomHelper() {
    }

    /**
     * A random password for an anonymous user.
     */
    public static String generateTempPassword() {
        StringBuilder password = new StringBuilder(PASSWORD_LENGTH);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // nextInt(57) returns 0 to 56, so each pick is a valid index into the 57-character
            // alphabet, and every character is equally likely.
            password.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return password.toString();
    }
}
