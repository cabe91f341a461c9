/*
 * Builds strings of a fixed length by drawing each character uniformly from 62 letters and digits
 * with a SecureRandom.
 */
package br.com.belvizo.balboa.support;

import java.security.SecureRandom;

/**
 * Random letters and digits, such as a purchase's developer payload.
 */
public class ZURandomString {

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    private final char[] buffer;

    public ZURandomString(int length) {
        buffer = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buffer.length; i++) {
            // The buffer is reused across calls, but new String copies it, so earlier results
            // don't change.
            buffer[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(buffer);
    }
}
