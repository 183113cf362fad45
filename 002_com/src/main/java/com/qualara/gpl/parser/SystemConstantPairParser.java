package com.qualara.gpl.parser;

import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstantPair;

/**
 * Parses pair of SystemConstants represented using their string representation separated by a comma and surrounded
 * by round brackets ().
 */
public final class SystemConstantPairParser {

    /**
     * Parses a SystemConstantPair from its bracketed, comma separated form.
     */
    public static SystemConstantPair parse(String source, QuoteHider quoteHider) {
        // The source must start and end with one bracket character each, e.g. ($$0,x), which
        // leaves $$0,x.
        String contentWithoutParathesis = source.substring(1, source.length() - 1);
        int firstComma = contentWithoutParathesis.indexOf(',');
        // Only the first part has to be a single hidden-quote token; a missing comma gives -1 and
        // makes substring throw.
        String firstString = quoteHider.restore(contentWithoutParathesis.substring(0, firstComma));
        String secondString = quoteHider.restoreQuotes(contentWithoutParathesis.substring(firstComma + 1));
        
        return new SystemConstantPair(firstString, new SystemConstant(secondString));        
    }
}
