package com.qualara.gpl.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detects new statements using the regex defined in fullPattern.
 */
public final class StatementSplitter {
    private final List<String> result;
    private static final String labelPattern = "[A-Z]+\\s*:";

    private static final String anyPattern = ".*?";  //non-greedy matching, so statements are matched as soon as possible i.e. at next label
    /**
     * The lookahead stops each statement just before the next "LABEL:" without consuming it, so
     * the next find can begin there.
     */
    private static final String endPattern = "(?=" + labelPattern + "|$)"; //lookahead, don't consume next match
    private static final String fullPattern = labelPattern + anyPattern + endPattern;
    /**
     * COMMENTS mode ignores unescaped whitespace in the pattern, so "\\s*" still matches, while
     * text before the first label is never matched and is dropped.
     */
    private static final Pattern pattern = Pattern.compile(fullPattern,
            Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.DOTALL);

    public StatementSplitter(String s) {
        final Matcher m = pattern.matcher(s);
        final List<String> list = new ArrayList<String>(10);
        while (m.find()) {
            list.add(m.group(0).trim());
        }
        result = Collections.unmodifiableList(list);
    }

    public List<String> getStatementStrings() {
        return result;
    }
}
