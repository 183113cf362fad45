/*
 * Turns one statement string of the form "LABEL: body" into a Statement. The label is looked up in
 * the library; a comment label keeps its body as written. Any other body is stripped of all
 * whitespace, split into an optional "name=" orientation prefix and a function call, and the call
 * is parsed by FunctionParser. The string is expected to carry its quoted text as $$n markers from
 * the given QuoteHider, so removing whitespace does not touch the stored string contents.
 */
package com.qualara.gpl.parser;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.semantics.UndefinedException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.statement.CommentStatement;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementLabel;
import com.qualara.gpl.syntax.statement.StatementMismatchException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a statement String and creates the correct
 * statement object.
 */
final class StatementParser {
    private static final Library lib = GplLibrary.getInstance();

    private static final String group1 = "([A-Z]+)";  //group1 = statement name
    private static final String group2 = "(.*)";      //group2 = everything else

    private static final String patternString = group1 + "\\s*:\\s*" + group2;
    /**
     * CASE_INSENSITIVE lets the label be written in any case, and DOTALL lets the body span lines.
     * For example, "line : f(1)" gives the label "line" and the body "f(1)".
     */
    private static final Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    Statement makeStatement(final String s, final QuoteHider quoteHider) throws GplParsingException {
        final Matcher m = pattern.matcher(s);
        if (!m.matches()) {
            // Raised when the text does not begin with letters followed by a colon.
            throw new UnparseableTextException("Malformed statement " + s);
        }

        final String labelString = m.group(1);  //ignore case
        final StatementLabel label;
        try {
            label = lib.getStatementLabel(labelString);
        } catch (UndefinedException e) {
            // The error carries the restored source, so the message shows the original quoted text
            // instead of $$n markers.
            throw new UndefinedFunctionException(labelString, e, quoteHider.restoreQuotes(s));
        }
        assert label != null;
        String bodyString = m.group(2);

        // A comment body keeps its whitespace; only its $$n markers are restored.
        if (labelString.equalsIgnoreCase("comment")) {
            //the parsing of a comment statement is simpler that any other.
            //no commas, no expressions etc.
            return new CommentStatement(quoteHider.restoreQuotes(bodyString));
        }

        //remove all whitespace from the body
        final Pattern doubleBackSlash = Pattern.compile("\\s*");
        // Because \s* also matches an empty run, replaceAll removes every whitespace run in the
        // body.
        final Matcher n = doubleBackSlash.matcher(bodyString);
        bodyString = n.replaceAll("");

        //optional "name=" prefix followed by the function call
        final String patternString2 = "(([^=_][^=]*)=)?(.*)";
        // The prefix is everything before the first '=' and must not start with '_' or '='. For
        // example, "x*y=f(a)" gives the prefix "x*y" and the call "f(a)", while "f(a)" has no
        // prefix, so group 2 is null.
        final Pattern pattern2 = Pattern.compile(patternString2);
        final Matcher m2 = pattern2.matcher(bodyString);
        if (!m2.matches()) {
            throw new UnparseableTextException("Could not parse statement " + s);
        }

        final String orientationString = m2.group(2);
        final String argsString = m2.group(3);

        final FunctionParser fParser = new FunctionParser(quoteHider, lib);

        //might throw UnparseableTextException
        final FunctionCall f = fParser.parseFunctionCall(label, argsString);
        final ProgramStatement result;

        try {
            if (orientationString != null) {
                // The prefix is split on '*', so "x*y" becomes the names x and y.
                result = new ProgramStatement(label, f, orientationString.split("\\*"));
            } else {
                result = new ProgramStatement(label, f);
            }
        } catch (StatementMismatchException e) {
            // A mismatch is reported against the label's argument definition.
            throw new BadArgumentException(null, s, label, label.getArgumentDefinition());
        } catch (RuntimeException e) {
            // Any other unchecked failure while building the statement is wrapped together with
            // the original text.
            throw new UnparseableTextException(s, e);
        }
        return result;
    }
}
