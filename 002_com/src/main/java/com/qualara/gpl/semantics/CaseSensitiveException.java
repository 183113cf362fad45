/*
 * Signals an undefined name for which a key differing only in letter case exists, and carries that
 * key as a suggestion.
 */
package com.qualara.gpl.semantics;

public final class CaseSensitiveException extends UndefinedException {
    private final String suggested;

    CaseSensitiveException(Class nameSpace, String name, String suggested) {
        super(nameSpace, name);
        this.suggested = suggested;
    }

    /**
     * Appends the suggestion to the base text, giving for example "Undefined ...: color.  Perhaps
     * you meant Color.".
     */
    @Override public String getMessage() {
        return super.getMessage() + ".  Perhaps you meant " + suggested + ".";
    }

    public String getSuggested() {
        return suggested;
    }
}
