package com.qualara.gpl.util;

import java.util.regex.Pattern;

/**
 * The rules for user names in GPL (variables, sources and scales): a letter or underscore
 * followed by letters, digits or underscores.
 */
public final class GPLNameRules {
    /**
     * \p{L} and \p{N} are Unicode classes, so non-Latin letters are accepted. A name cannot begin
     * with a digit.
     */
    private static final Pattern NAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_]*");

    private GPLNameRules() {
    }

    public static boolean isValid(String name) {
        // Null gives false instead of throwing.
        return name != null && NAME.matcher(name).matches();
    }
}
