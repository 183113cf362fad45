package com.qualara.gpl.parser;

import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.semantics.UndefinedException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.InvalidExpressionException;
import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.named.NamedArgumentDefinition;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgumentDefinition;
import com.qualara.gpl.syntax.primitive.Primitive;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Parses the function call of a statement body, such as
 * <code>interval(position(summary.mean(jobcat*salary)),color(gender))</code>, into
 * FunctionCall objects. The text has no whitespace and its quoted strings are hidden as
 * "$$n" tokens by the QuoteHider.
 * <p>
 * A call is a function name followed by its comma separated arguments in parentheses. The name
 * is first looked up among the aliases of the enclosing definition (so "begin" in a GRAPH
 * statement is graphBegin) and then in the library. The argument definitions of the function
 * are tried in order: a named definition reads every argument as a nested call, and an argument
 * that is not a call is the implicit algebra of the definition when it takes one (position(x*y)
 * is position(algebra(x*y))); a primitive definition reads every argument as a primitive of its
 * class. The first definition that reads and accepts the arguments wins.
 */
final class FunctionParser {
    /** A function name: dotted words, such as summary.percent.count. */
    private static final Pattern NAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_]*(\\.[\\p{L}\\p{N}_]+)*");

    private final QuoteHider quoteHider;
    private final Library lib;
    private final PrimitiveParser primitiveParser;
    private final Type algebraType;
    private final Function algebraFunction;

    FunctionParser(final QuoteHider quoteHider, final Library lib) {
        this.quoteHider = quoteHider;
        this.lib = lib;
        this.primitiveParser = new PrimitiveParser(quoteHider);
        this.algebraType = lib.getType("Algebra");
        this.algebraFunction = lib.getFunction("algebra");
    }

    /**
     * Parses the body of a statement with the given label into the call it holds.
     *
     * @param parent the function the call is an argument of, here the statement label
     * @param s      the call text, without whitespace and with hidden quotes
     */
    FunctionCall parseFunctionCall(final Function parent, final String s) throws GplParsingException {
        // The parent's named definition supplies the aliases. It is null when the parent has only
        // primitive definitions, and then only library names are looked up.
        return parseCall(getNamedDefinition(parent), s);
    }

    private FunctionCall parseCall(final NamedArgumentDefinition parentDefinition, final String s)
            throws GplParsingException {
        final int open = s.indexOf('(');
        // Rejects text with no name before '(', a bad name, or a closing parenthesis not at the
        // end, such as "a(x)b" or "a(x)(y)"; closingParenthesis gives -1 when unbalanced.
        if (open <= 0 || !NAME.matcher(s.substring(0, open)).matches() || closingParenthesis(s, open) != s.length() - 1) {
            throw new UnparseableTextException(quoteHider.restoreQuotes(s), "not a function call");
        }
        final String name = s.substring(0, open);
        final Function function = lookUp(parentDefinition, name, s);
        final List<String> args = splitArguments(s.substring(open + 1, s.length() - 1));

        // The first failure is kept, not the last, so the report refers to the first definition
        // tried.
        Exception firstFailure = null;
        ArgumentDefinition firstDefinition = null;
        for (final ArgumentDefinition definition : function.getArgumentDefinitions()) {
            try {
                return new FunctionCall(function, parseArgument(definition, args));
            } catch (GplParsingException e) {
                if (firstFailure == null) {
                    firstFailure = e;
                    firstDefinition = definition;
                }
            } catch (ArgumentException e) {
                if (firstFailure == null) {
                    firstFailure = e;
                    firstDefinition = definition;
                }
            }
        }
        // A nested call that is wrong itself is reported as such, when the function has only one
        // way to read its arguments.
        if (firstFailure instanceof GplParsingException && function.getArgumentDefinitions().size() == 1) {
            throw (GplParsingException) firstFailure;
        }
        // A function with no argument definitions gets here with a null cause and definition.
        throw new BadArgumentException(firstFailure, quoteHider.restoreQuotes(s), function, firstDefinition);
    }

    private com.qualara.gpl.syntax.function.Argument parseArgument(final ArgumentDefinition definition,
                                                                   final List<String> args)
            throws GplParsingException {
        if (definition instanceof NamedArgumentDefinition) {
            final NamedArgumentDefinition named = (NamedArgumentDefinition) definition;
            final List<FunctionCall> parameters = new ArrayList<FunctionCall>(args.size());
            // One bad argument fails the whole definition, so the next definition is tried.
            for (final String arg : args) {
                parameters.add(parseParameter(named, arg));
            }
            return new NamedArgument(parameters);
        }
        if (definition instanceof PrimitiveArgumentDefinition) {
            final PrimitiveArgumentDefinition primitive = (PrimitiveArgumentDefinition) definition;
            final Primitive[] primitives = new Primitive[args.size()];
            for (int i = 0; i < primitives.length; i++) {
                primitives[i] = parsePrimitive(primitive, args.get(i));
            }
            return new PrimitiveArgument(primitives);
        }
        throw new UnparseableTextException(String.valueOf(args), "unknown argument definition " + definition);
    }

    /**
     * A parameter of a named argument is a call, or the algebra of the definition.
     */
    private FunctionCall parseParameter(final NamedArgumentDefinition definition, final String arg)
            throws GplParsingException {
        final int open = arg.indexOf('(');
        final boolean isCall = open > 0 && NAME.matcher(arg.substring(0, open)).matches()
                && closingParenthesis(arg, open) == arg.length() - 1;
        // Text that is not a call goes to parseCall when the definition takes no algebra, so it
        // fails with "not a function call". position(x*y) takes the other way.
        if (isCall || !definition.isDefined(algebraType)) {
            return parseCall(definition, arg);
        }
        // The whole argument is read as one expression.
        final Primitive expression = parsePrimitive(new PrimitiveArgumentDefinition(Expression.class, 1), arg);
        try {
            return new FunctionCall(algebraFunction, new PrimitiveArgument(expression));
        } catch (ArgumentException e) {
            throw new UnparseableTextException(quoteHider.restoreQuotes(arg), e);
        }
    }

    private Primitive parsePrimitive(final PrimitiveArgumentDefinition definition, final String s)
            throws UnparseableTextException {
        try {
            return primitiveParser.parse(definition.getPrimitiveClass(), s, definition.isWildcardAllowed());
        } catch (InvalidExpressionException e) {
            throw new UnparseableTextException(quoteHider.restoreQuotes(s), e);
        } catch (RuntimeException e) {
            // Number, name and constant parsing report bad text as unchecked exceptions.
            throw new UnparseableTextException(restoreSafely(s), e);
        }
    }

    private Function lookUp(final NamedArgumentDefinition parentDefinition, final String name, final String s)
            throws UndefinedFunctionException {
        String functionName = name;
        if (parentDefinition != null) {
            // Aliases apply only within the parent definition; otherwise the name is looked up as
            // written.
            final String aliased = parentDefinition.getAliasedFunction(name);
            if (aliased != null) {
                functionName = aliased;
            }
        }
        try {
            return lib.getFunction(functionName);
        } catch (UndefinedException e) {
            // The error reports the name as written, not its alias.
            throw new UndefinedFunctionException(name, e, quoteHider.restoreQuotes(s));
        }
    }

    /**
     * The first named definition, or null when the function has only primitive ones.
     */
    private static NamedArgumentDefinition getNamedDefinition(final Function function) {
        for (final ArgumentDefinition definition : function.getArgumentDefinitions()) {
            if (definition instanceof NamedArgumentDefinition) {
                return (NamedArgumentDefinition) definition;
            }
        }
        return null;
    }

    /**
     * The index of the parenthesis closing the one at open, or -1.
     */
    private static int closingParenthesis(final String s, final int open) {
        // s.charAt(open) must be '('. Quotes are hidden, so parentheses in strings aren't counted.
        // For "f(a(b))" and open 1 this gives 6.
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Splits at the commas outside parentheses; an empty text has no arguments.
     */
    static List<String> splitArguments(final String s) throws UnparseableTextException {
        final List<String> result = new ArrayList<String>();
        // "f()" has no arguments, but "," gives two empty arguments.
        if (s.length() == 0) {
            return result;
        }
        int depth = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                // A ')' with no open '(' before it fails at once.
                if (depth < 0) {
                    throw new UnparseableTextException(s, "unbalanced parentheses");
                }
            } else if (c == ',' && depth == 0) {
                result.add(s.substring(start, i));
                start = i + 1;
            }
        }
        if (depth != 0) {
            throw new UnparseableTextException(s, "unbalanced parentheses");
        }
        // The text after the last top-level comma is the last argument.
        result.add(s.substring(start));
        return result;
    }

    /**
     * Falls back to the text with hidden quotes when restoring fails.
     */
    private String restoreSafely(final String s) {
        try {
            return quoteHider.restoreQuotes(s);
        } catch (RuntimeException e) {
            return s;
        }
    }
}
