package com.raldavel.util;

import java.util.regex.Matcher;

public class Strings {

    /**
     * Leftover placeholders stay as literal text; arguments beyond the placeholder count are
     * ignored.
     */
    public static String format(final String template, final String... args) {
        String result = template;
        // Substitute each argument literally into the next "%s" placeholder
        for (String arg : args) {
            result = result.replaceFirst("%s", Matcher.quoteReplacement(arg));
        }
        return result;
    }
}
