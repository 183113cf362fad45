package com.qualara.gpl.parser;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses GPL text into a GPL {@link Specification}.
 * <p>
 * The quoted strings are hidden first, so that nothing inside them is taken for GPL. The text is
 * then split into statements at each label ("ELEMENT:", "GUIDE:", ...), every statement is
 * parsed on its own, and the statements are checked for properly nested PAGE and GRAPH blocks.
 * PAGE and GRAPH blocks are explicit when the text has a PAGE or GRAPH begin() statement, and
 * implicit otherwise.
 */
public final class GplParser {
    /**
     * The library is built once when GplLibrary is first loaded; every parse only looks up its
     * labels and functions.
     */
    private static final Library lib = GplLibrary.getInstance();

    /**
     * lookingAt() anchors only at the start, so leading whitespace and any letter case ("element
     * :") count as a label.
     */
    private static final Pattern LEADING_LABEL = Pattern.compile("\\s*[A-Z]+\\s*:", Pattern.CASE_INSENSITIVE);

    private final StatementParser statementParser = new StatementParser();

    /**
     * Parses GPL text.
     *
     * @param gpl the GPL text
     * @return the specification with the statements in the order written
     * @throws GplParsingException if a statement cannot be parsed or the blocks do not nest
     */
    public Specification parse(final String gpl) throws GplParsingException {
        try {
            final QuoteHider quoteHider = new QuoteHider();
            // From here on, quoted text cannot be mistaken for a label or a statement break; the
            // hider restores it for error text and statement parsing.
            final String hidden = quoteHider.hideQuotes(gpl);

            // Text before the first label would be dropped by the splitter.
            final Matcher leading = LEADING_LABEL.matcher(hidden);
            // Text that is empty or only whitespace skips this check and gives a specification
            // with no statements.
            if (hidden.trim().length() > 0 && !leading.lookingAt()) {
                // Only the first line of the stray text is reported: for "foo\nELEMENT: ..." the
                // bad text is "foo".
                final int end = hidden.indexOf('\n') < 0 ? hidden.length() : hidden.indexOf('\n');
                throw new UnparseableTextException(quoteHider.restoreQuotes(hidden.substring(0, end).trim()),
                        "text outside of a statement");
            }

            final List<Statement> statements = new ArrayList<Statement>();
            for (final String s : new StatementSplitter(hidden).getStatementStrings()) {
                statements.add(statementParser.makeStatement(s, quoteHider));
            }

            final Function pageBegin = lib.getFunction("pageBegin");
            final Function graphBegin = lib.getFunction("graphBegin");
            final StatementLabel pageLabel = lib.getStatementLabel("PAGE");
            final StatementLabel graphLabel = lib.getStatementLabel("GRAPH");
            // Both flags must be known before the first statement reaches the builder. A single
            // PAGE or GRAPH begin() anywhere makes all blocks of that kind explicit.
            boolean explicitPageBlocks = false;
            boolean explicitGraphBlocks = false;
            for (final Statement statement : statements) {
                if (statement instanceof ProgramStatement) {
                    final Function f = ((ProgramStatement) statement).getFunctionCall().getFunction();
                    explicitPageBlocks |= statement.getLabel().equals(pageLabel) && f.equals(pageBegin);
                    explicitGraphBlocks |= statement.getLabel().equals(graphLabel) && f.equals(graphBegin);
                }
            }

            // The builder sees the statements in the order written, so nesting is checked against
            // the source order.
            final SpecificationBuilder builder = new SpecificationBuilder(explicitPageBlocks, explicitGraphBlocks);
            for (final Statement statement : statements) {
                builder.addStatement(statement);
            }
            builder.finish();
            return builder.getSpecification();
        } catch (RuntimeException e) {
            throw new InternalParserException(e);
        }
    }
}
