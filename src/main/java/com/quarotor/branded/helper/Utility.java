/*
 * Example: truncate("abcdef", 3) gives "abc...", so a cut result is three characters longer than
 * limit.
 */
package com.quarotor.branded.helper;

public class Utility {

    /** Cuts text longer than limit to its first limit characters plus "...". */
    public static String truncate(String text, int limit) {
        return text.length() > limit ? text.substring(0, limit) + "..." : text;
    }
}
