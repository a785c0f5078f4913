/*
 * isNotBlank is false for null, "" and whitespace-only input such as "  ", and true otherwise.
 */
package com.evlalin.utility;

public class StringUtils {
    public static boolean isNotBlank(String input) {
        return input != null && !input.trim().isEmpty();
    }
}
