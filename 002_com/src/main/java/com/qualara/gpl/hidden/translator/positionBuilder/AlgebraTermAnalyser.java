package com.qualara.gpl.hidden.translator.positionBuilder;

import com.qualara.gpl.hidden.translator.InvalidExpressionException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.hidden.translator.UnsupportedFunctionException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.ExpressionBuilder;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Analyzes a GPL Algebra position expression, such as:
 *
 * <pre>
 *     economic status*age / sex
 * </pre>
 *
 * The purpose of this class is to verify the identifiers that are present
 * in the expression, and to translate them into equivalent VIS identifiers.
 *
 */
final class AlgebraTermAnalyser {

    /**
     * Lazy match, so "a*b/c/d" gives "a*b" as the first numerator; a term with no slash gives the
     * whole term.
     */
    private final static Pattern firstNumeratorPattern = Pattern.compile("(^.+?)(?:/|$)"); // <-- captures everything before the first slash or the end.
    /**
     * Quoted names are not understood by this pattern; a quoted name holding one of these
     * characters would be split apart.
     */
    private final static Pattern varSplitterPattern    = Pattern.compile("[/()*+]"); // splits on / ( ) * +

    private final VariableSpecificationMapper mapper;
    private final Expression expressionTerm;
    private final HashSet  gplVars = new HashSet(10);

    /* Creates a new AlgebraTermAnalyser. term is a position expression, such as
     * <code>category/count</code>.  But if there are quotes involved, that's a bit more
     * complicated, since the quotes might specify a string constant!
     *  <p>
     * This compiles the object into a state where it can do a VIS-formatted translation
     * of the expression.</p>
     *
     */
    AlgebraTermAnalyser(VariableSpecificationMapper mapper, Expression term) {
        this.mapper = mapper;
        this.expressionTerm = term;
        parseGplVars();
    }

    private void parseGplVars() {
        String term = expressionTerm.toString();

        if (isNormal(term))
            parseWithoutQuotes(term);
        else
            parseWithQuotes();
    }

    /**
     * A term with no quote, or whose first quote follows a '.', is split as plain text; a quote at
     * the very start, or after any other character, is handled as a quoted name.
     */
    protected boolean isNormal(String term) {
        int firstQuote = term.indexOf("\"");
        if (firstQuote < 0)
            return true;

        if (firstQuote == 0)
            return false;

        return term.charAt(firstQuote - 1) == '.';
    }

    private void parseWithQuotes() {
        // Splitting on quotes puts unquoted text at even indexes and quoted names at odd ones;
        // "a*\"b c\"" gives ["a*", "b c"].
        String[] termAndIdParts = expressionTerm.toString().split("\"");

        for (int i = 0; i < termAndIdParts.length - 1; i += 2) {
            parseWithoutQuotes(termAndIdParts[i+0]);
            // The quotes are put back so the name can be built as an expression and found again in
            // the original term.
            gplVars.add("\"" + termAndIdParts[i+1] + "\"");
        }

        // An odd count means text remains after the last closing quote.
        if (termAndIdParts.length % 2 == 1)
            parseWithoutQuotes(termAndIdParts[termAndIdParts.length - 1]);
    }

    private void parseWithoutQuotes(String term) {
        String[] pieces = varSplitterPattern.split(term);
        for (int i = 0; i < pieces.length; i++)
            if (pieces[i] != null && !pieces[i].trim().equals(""))
                gplVars.add(pieces[i].trim());
    }

    public boolean determineCategorical(Pool pool) throws UnrecognizedIdentifierException, InvalidExpressionException, UnsupportedFunctionException, TranslationFailureException {
        Matcher m = firstNumeratorPattern.matcher(expressionTerm.toString());

        // Always finds a match when the term is not empty, since the pattern also accepts the end
        // of the input.
        m.find();
        String firstNumeratorPiece = m.group(1);

        Expression firstNumeratorPieceExpression = null;
        try {
            firstNumeratorPieceExpression = ExpressionBuilder.build( firstNumeratorPiece );
        } catch (com.qualara.gpl.syntax.expressions.InvalidExpressionException buildingGplExpressionFromTermFails) {
            throw new InvalidExpressionException("Exception occurred trying to build expression from the numerator.",
                                                  firstNumeratorPiece );
        }
        AbstractSpecification variable = mapper.getSingleVariableSpecification( firstNumeratorPieceExpression, pool );

        // An unknown first numerator fails the whole term instead of being treated as not
        // categorical.
        if (variable == null)
            throw new UnrecognizedIdentifierException("Unable to find GPL variable " + firstNumeratorPiece );

        // A unity term always counts as categorical, and a variable whose categorical flag is null
        // counts as continuous.
        if (variable instanceof UnitySpecification)
            return true;
        else {
            Boolean isVariableCategorical = ((VariableSpecification) variable).getCategorical();
            if (isVariableCategorical == null)
                return false;
            else
                return isVariableCategorical.booleanValue();
        }
    }

    /**
     * Does all the work of verifying and mapping the identifiers and formatting
     * them in VIS-expression form.
     *
     * @throws UnrecognizedIdentifierException if one of the identifiers in the
     * expression that was passed into the constructor cannot be found.
     */
    public String createIdReplacedTerm(Pool pool) throws InvalidExpressionException, UnrecognizedIdentifierException, UnsupportedFunctionException, TranslationFailureException {
        // All names are replaced in a single pass, longest name first at each position, so a name
        // that is part of another name, or of an id already put in, is not replaced inside it.
        String idReplacedTerm = expressionTerm.toString();
        HashMap replacements = new HashMap();
        Iterator iter = gplVars.iterator();

        while (iter.hasNext()) {
            Expression variableName = null;
            String gplVar = (String) iter.next();
            try {
                variableName = ExpressionBuilder.build( gplVar );
            } catch (com.qualara.gpl.syntax.expressions.InvalidExpressionException buildingGplExpressionFromVarFails) {
                throw new InvalidExpressionException("Exception occurred trying to build expression from a var.",
                                                      gplVar);
            }
            AbstractSpecification vs = mapper.getSingleVariableSpecification( variableName, pool);

            if (vs == null) {
                throw new UnrecognizedIdentifierException("Unable to find GPL variable " + gplVar );
            }

            if (vs instanceof UnitySpecification) {
                // A unity term is replaced by the constant 1.
                replacements.put(gplVar, "1");
            } else {
                replacements.put(gplVar,
                        RegexHelper.escapeReplacementSpecialCharacters(((VariableSpecification) vs).getId()) );
            }
        }

        if (replacements.isEmpty())
            return idReplacedTerm;

        String[] names = (String[]) replacements.keySet().toArray(new String[0]);
        Arrays.sort(names, new Comparator() {
            public int compare(Object a, Object b) {
                return ((String) b).length() - ((String) a).length();
            }
        });
        StringBuffer alternatives = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            if (i > 0)
                alternatives.append('|');
            alternatives.append(RegexHelper.escapeRegexSpecialCharacters(names[i]));
        }
        Matcher m = Pattern.compile(alternatives.toString()).matcher(idReplacedTerm);
        StringBuffer result = new StringBuffer();
        while (m.find())
            m.appendReplacement(result, (String) replacements.get(m.group()));
        m.appendTail(result);

        return result.toString();
    }

    /** Returns the number of variables contained in this expression.
     */
    public int getVariableCount() {
        // Counts distinct names, so "a*a" counts as one.
        return gplVars.size();
    }
}
