package com.qualara.vis.action.stylesheet;

/**
 *   This class represents the target portion of a style sheet entry.
 *   It is the first portion of an entry up to the opening curly brace.
 */
public class Target {
    private String target;
    private boolean isIndexed;
    private int index;

    Target(String key) {
        target = key.trim();
        setIndex();
    }

    /**
     * Reads an index written as "name#3"; the target keeps only the text before '#' when digits
     * follow it.
     */
    private void setIndex() {
        int indexOfPound = target.indexOf('#');
        isIndexed = (indexOfPound > -1);
        int i;
        // With no '#', indexOfPound is -1, so scanning starts at 0 and stops at the first
        // non-digit.
        for (i = indexOfPound + 1; i < target.length(); i++) {
            char t = target.charAt(i);
            if (!(Character.isDigit(t) || Character.isWhitespace(t))) {
                break;
            }
        }
        // No digits or spaces after '#', or no '#' at all, leaves the target unchanged and not
        // indexed.
        if (!isIndexed || i == indexOfPound + 1) {
            isIndexed = false;
            return;
        }
        String indexString = target.substring(indexOfPound + 1, i);
        // Whitespace may surround the digits, as in "bar# 2 ", and is trimmed before parsing.
        index = Integer.parseInt(indexString.trim());
        target = target.substring(0, indexOfPound);
    }

    public boolean isTargetIndex(Integer index) { //TODO -- see if variables could have index values
        // An unindexed target matches every index; an indexed one matches only its own number.
        return !isIndexed || index.intValue() == this.index;
    }

    public boolean isIndexed() {
        return isIndexed;
    }

    public String getTarget() {
        return target;
    }
}
