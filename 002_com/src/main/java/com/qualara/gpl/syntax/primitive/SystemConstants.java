package com.qualara.gpl.syntax.primitive;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * User-used methods for interacting with SystemConstants.
 *
 */
public final class SystemConstants {

    /**
     * Matches a name that both starts and ends with a double quote, capturing what lies between;
     * "\"abc\"" captures abc.
     */
    private static final Pattern nonPredefinedPattern = Pattern.compile("^\"(.*)\"$");
    /**
     * One shared Matcher is reused across calls; Matcher is not thread-safe, so every use must
     * hold its lock.
     */
    private static final Matcher nonPredefinedMatcher = nonPredefinedPattern.matcher("");

    private SystemConstants() {
    }

    /**
     * Determines if this SystemConstant is a predefined one.
     * This method evaluates the name of the given instance.
     * Predefined SystemConstants are names that are not
     * surrounded with double quotes characters.
     *
     * @param systemConstant SystemConstant instance to evaluate
     * @return true if this instance is a predefined SystemConstant
     */
    public static boolean isPredefined(final SystemConstant systemConstant) {

        final String name = systemConstant.getName();
        assert name != null;
        final boolean predefinedConstant;
        // Reset and match must run under the same lock, or another thread could reset the matcher
        // between them.
        synchronized (nonPredefinedMatcher) {
            nonPredefinedMatcher.reset(name);
            predefinedConstant = !nonPredefinedMatcher.matches();
        }

        return predefinedConstant;
    }

    /**
     * Gets the name without surrounding quotes (if necessary)
     *
     * @param systemConstant SystemConstant instance evaluate
     * @return the name as a String without surrounding quotes
     */
    public static String getTrimmedName(final SystemConstant systemConstant) {

        final String name = systemConstant.getName();
        final boolean predefinedConstant;
        // The group is read inside the same lock as the match, because group(1) reads the last
        // match state of the shared matcher.
        synchronized (nonPredefinedMatcher) {
            nonPredefinedMatcher.reset(name);
            predefinedConstant = !nonPredefinedMatcher.matches();

            final String trimmedName;
            if (predefinedConstant) {
                trimmedName = name;
            } else {
                // Only reached after matches() returned true, so group 1 exists; "\"my const\""
                // gives my const.
                trimmedName = nonPredefinedMatcher.group(1);
            }

            return trimmedName;
        }
    }

    /**
     * Gets the fully qualified category for this SystemConstant.
     * In some cases system settings and constants are part of
     * a sub-category.
     *
     * @param systemConstant an instance of SystemConstant
     * @return the fully qualified category name as a String
     */
    public static String getQualifiedCategory(final SystemConstant systemConstant) {

        final String qualifiedCategory;

        // Without a subcategory the plain category is returned; otherwise the two are joined with
        // a dot, as in cat.sub.
        if (systemConstant.getSubcategory() == null) {
            qualifiedCategory = systemConstant.getCategory();
        } else {
            qualifiedCategory = systemConstant.getCategory() + "." + systemConstant.getSubcategory();
        }

        return qualifiedCategory;
    }

    /**
     * Gets the fully qualified name, prefixed with the subcategory if there is one.
     *
     * @param systemConstant an instance of SystemConstant
     * @return the fully qualified name as a String
     */
    public static String getQualifiedName(final SystemConstant systemConstant) {

        final String qualifiedName;

        // The subcategory, not the category, prefixes the name here, as in sub.name.
        if (systemConstant.getSubcategory() == null) {
            qualifiedName = systemConstant.getName();
        } else {
            qualifiedName = systemConstant.getSubcategory() + "." + systemConstant.getName();
        }

        return qualifiedName;
    }
}
