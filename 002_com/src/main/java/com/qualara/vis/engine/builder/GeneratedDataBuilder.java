package com.qualara.vis.engine.builder;

import com.qualara.vis.Source;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DerivedVariableException;
import com.qualara.vis.exception.MissingSpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.util.format.Format;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Builds a set of variables generated from synthetic source
 * e.g. iterating across a specific range.
 */
public class GeneratedDataBuilder {

    // map function name strings to static instances of their generator
    private final static Map generatedFunctions = new HashMap(15);

    // pattern for splitting off the function name
    private static final String OPENING_PAREN = "\\(";   // must escape because split() expects a reg exp

    // for passing null to Column methods when column not derived from a SGVIS data source, or for constants
    private final static String GENERATED = null;

    static {
        // Keys are matched exactly against the text before the first "(", so a formula with a
        // space before the paren or different case is not a generator and the builder returns
        // null.
        generatedFunctions.put("rowIndex", new RowIndex());
        generatedFunctions.put("iter", new Iter());
        generatedFunctions.put("count", new Count());
        generatedFunctions.put("selectIndex", new SelectIndex());
        generatedFunctions.put("proportion", new Proportion());
        generatedFunctions.put("percent", new Percent());
        generatedFunctions.put("constant", new Constant());
        generatedFunctions.put("string", new StringVariableGenerator());
        generatedFunctions.put("rand.uniform", new RandomUniform());
        generatedFunctions.put("rand.normal", new RandomNormal());
    }

    /**
     * Decides based on the name of the formula function, which variable generator to use.
     *
     * @param derived The derived variable spec to generate data for
     * @param pool   The data pool containing resources required to set variable values
     * @param formatBuilder Formatting information for the variable domain values
     * @return the Variable, or null if the function is not a known generator
     * @throws VisualizationException if the variable could not be generated.
     */
    public static Variable makeGeneratedVariable(DerivedVariableSpecification derived, DataPool pool, FormatBuilder formatBuilder) throws VisualizationException {
        // The value must be non-null here; a null formula throws before the lookup.
        String value = derived.getValue();
        // The function name is the string before the first paren.  A VariableGenerator
        // is used if and only if the name is in the table
        String[] parts = value.split(OPENING_PAREN);
        // With no "(" at all, split returns the whole string, so a bare name like "count" is still
        // looked up and then fails inside getArgumentString.
        String functionName = parts[0];
        if (generatedFunctions.containsKey(functionName)) {
            VariableGenerator variableGenerator = (VariableGenerator) generatedFunctions.get(functionName);
            // One shared generator instance serves every call, so generators must keep no per-call
            // state.
            return variableGenerator.make(derived, pool, formatBuilder);
        } else {
            return null;
        }
    }

    private GeneratedDataBuilder() {
        // no need to instantiate, class has only static methods
    }

    /**
     * Superclass of classes that generate an appropriate Variable object.
     */
    private static abstract class VariableGenerator {
        private static final char OPEN_PAREN = '(';
        private static final char CLOSE_PAREN = ')';

        // create a variable based on the synthetic definition contained in the formula
        private Variable make(
                DerivedVariableSpecification item, DataPool pool, FormatBuilder formatBuilder) throws VisualizationException {

            // The variable is made before its column because the column's format comes from the
            // variable; setColumn must follow makeColumn.
            Variable v = Variable.makeDerived(item, /*dataset*/null, formatBuilder);
            Format format = v.getFormat(formatBuilder);
            Column column = makeColumn(item, pool, format);
            v.setColumn(column);

            // get the variable weight
            column.setWeight(pool.getWeight(item));

            return v;
        }

        protected abstract boolean isCategorical(DerivedVariableSpecification item);

        // return an array of parameters provided in the formula parentheses, delimited by commas
        // e.g. (what ever, 12, this) returns those 3 strings as an array.
        static String[] getParameters(String value) {
            // Example: "iter(0, 10, 0.15)" gives {"0", "10", "0.15"}; "count()" gives an empty
            // array, so a length check of 1 rejects it.
            return toArray(getArgumentString(value), ',', true);
        }

        /**
         * Method to generate an array from a delimited string, taking into account
         * delimiters and escape characters in the string.
         * Tokens in the input string are delimited by a specified character, but
         * may be quoted.  Delimiters inside quotes do not split the token. Escape characters ("\")
         * are removed, keeping the character they escape.
         * Empty tokens are returned as null.
         *
         * @param value the input types string.
         * @param delimiter the delimiter character.
         * @param trim if true, remove leading and trailing whitesapce from the arguments.
         * @return the array of arguments, or null if the value to be parsed was null
         */
        public static String[] toArray(String value, char delimiter, boolean trim) {
            if (value == null) {
                return null;
            }
            // Trimming first keeps leading or trailing blanks from turning into empty tokens at
            // the ends.
            if (trim) {
                value = value.trim();
            }
            List results = new LinkedList();
            int start = 0;
            while (start < value.length()) {
                int end = searchForSeparator(value, start, delimiter);
                // Quote characters stay in the token; only backslashes are removed, so callers
                // strip quotes themselves.
                String s = dequote(value.substring(start, end));
                if (trim) {
                    s = s.trim();
                }
                // Empty tokens become null elements, so "a,,b" gives {"a", null, "b"} and later
                // Integer.parseInt(null) throws NumberFormatException.
                if (s.length() > 0) {
                    results.add(s);
                }
                else {
                    results.add(null);
                }
                start = end + 1;
                // A trailing delimiter adds a final null, so "a," gives {"a", null} and counts as
                // two parameters.
                if (start == value.length()) {
                    results.add(null);
                }
            }
            return (String[]) results.toArray(new String[results.size()]);
        }

        // don't search the string for a delimiter inside quotes, or after escape char
        private static int searchForSeparator(String value, int p, char delimiter) {
            boolean quoteOpen = false;
            for (; p < value.length(); p++) {
                if (value.charAt(p) == '"') {
                    // Quotes toggle, so an unbalanced quote hides every later delimiter and the
                    // rest of the string becomes one token.
                    quoteOpen = !quoteOpen;
                }
                else if (!quoteOpen && value.charAt(p) == delimiter) {
                    break;
                }
                else if (value.charAt(p) == '\\') {
                    // an escape character.  Skip the character it escapes.
                    p++;
                }
            }
            // Skipping after a trailing backslash can push p past the end; clamping keeps
            // substring in range.
            return Math.min(p, value.length());
        }

        // removes escape characters, keeping the characters they escape.
        private static String dequote(String s) {
            StringBuilder b = new StringBuilder(s.length());
            for (int i=0; i<s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\\') {
                    // A backslash at the very end is dropped with nothing appended.
                    i++;
                    if (i < s.length()) {
                        b.append(s.charAt(i));
                    }
                }
                else {
                    b.append(c);
                }
            }
            return b.toString();
        }

        // return the string between the first opening and the last closing parenthesis.
        static String getArgumentString(String value) {
            // Uses the last ")" so nested parentheses inside arguments survive; with no ")"
            // lastIndexOf is -1 and substring throws.
            return value.substring(value.indexOf(OPEN_PAREN)+1, value.lastIndexOf(CLOSE_PAREN));
        }

        // makeColumn does the bulk of the work
        protected abstract Column makeColumn(DerivedVariableSpecification item, DataPool pool, Format format) throws VisualizationException;

        boolean isSpecCategorical(DerivedVariableSpecification item) {
            Boolean categorical = item.getCategorical();
            // A null setting counts as not categorical.
            return Boolean.TRUE.equals(categorical);
        }
    }

    private static class RowIndex extends VariableGenerator {

        protected boolean isCategorical(DerivedVariableSpecification item) {
            return isSpecCategorical(item);
        }

        protected Column makeColumn(DerivedVariableSpecification item, DataPool pool, Format format) throws VisualizationException, MissingSpecificationException, DerivedVariableException {
            String name = item.getId();
            Source source = DataPool.getRequiredSource(item, pool);
            // The column length is the required source's row count, and the column keeps the
            // source id, unlike the purely generated columns.
            return Column.makeCount(name, format, /*dataset*/null, source.size(), isCategorical(item), source.getID());
        }

    }

    private static class SelectIndex extends VariableGenerator {

        /**
         * Return true if this select index is set to be categorical
         * @param item a variable specification object.
         * @return true if this select index is set to be categorical
         */
        protected boolean isCategorical(DerivedVariableSpecification item) {
            return isSpecCategorical(item);
        }

        // create a zero/one column whose size corresponds to the number of rows
        // in the source, from the indices given as parameters.
        protected Column makeColumn(DerivedVariableSpecification item, DataPool pool, Format format) throws VisualizationException, MissingSpecificationException, DerivedVariableException {
            Source source = DataPool.getRequiredSource(item, pool);
            String valueString = item.getValue();
            String[] parameters = getParameters(valueString);
            int[] indices = new int[parameters.length];
            try {
                for (int i=0; i<indices.length; i++) {
                    // Each parameter is a row index; an empty or non-integer entry raises
                    // BadParameterException.
                    indices[i] = Integer.parseInt(parameters[i]);
                }
            }
            catch (NumberFormatException e) {
                throw new BadParameterException("value", valueString, /*USE_ERROR_ID*/item.getId());
            }
            return Column.makeZeroOne(item.getId(), format, /*dataset*/null, indices, source.size(), isCategorical(item), source.getID());
        }
    }

    /**
     * Generates an iterator over an interval.  The parameters begin, end, increment are
     * required.
     */
    private static class Iter extends VariableGenerator {

        // create column iterating from begin to end by the increment
        protected Column makeColumn(
                DerivedVariableSpecification item, DataPool pool, Format format)
                throws BadParameterException {

            String valueString = item.getValue();
            String[] parameters = getParameters(valueString);
            String name = item.getId();
            // Exactly three parameters; a trailing comma adds a null and makes four, which is
            // rejected.
            if (parameters.length != 3) {
                throw new BadParameterException("value", valueString);
            }
            double from, to, step;
            try {
                from = Double.parseDouble(parameters[0]);
                to = Double.parseDouble(parameters[1]);
                step = Double.parseDouble(parameters[2]);
            }
            catch (NumberFormatException e) {
                throw new BadParameterException("value", valueString, /*USE_ERROR_ID*/item.getId(), e);
            }

            // Example from the test: iter(0, 10, 0.15) yields 67 values 0, 0.15, ... 9.9, so the
            // end value need not be reached exactly.
            return Column.makeIter(name, format, /*dataset*/null, from, to, step, GENERATED);
        }

        protected boolean isCategorical(DerivedVariableSpecification item) {
            return false; // always numeric & cont
        }

    }

    /**
     * Generator for sources that just need a number of rows.
     */
    private static class Count extends VariableGenerator {

        /**
         * Generates a count of cases.
         * @param item the derived variable specification holding the count parameter.
         * @param pool the data pool.
         * @param format the format.
         * @return the new column
         * @throws BadParameterException if the number of arguments is not 1, or it is not an integer
         */
        protected Column makeColumn(
                DerivedVariableSpecification item, DataPool pool, Format format)
                throws BadParameterException {

            String valueString = item.getValue();
            String[] parameters = getParameters(valueString);
            String name = item.getId();
            if (parameters.length != 1) {
                throw new BadParameterException("value", valueString);
            }
            int n;
            try {
                n = Integer.parseInt(parameters[0]);
                // The count is never categorical here regardless of the spec.
                return Column.makeCount(name, format, /*dataSet*/null, n, false, GENERATED);
            }
            catch (NumberFormatException e) {
                throw new BadParameterException("value", valueString, /*USE_ERROR_ID*/item.getId(), e);
            }
        }

        protected boolean isCategorical(DerivedVariableSpecification item) {
            return false; // always numeric & cont
        }

    }

    /**
     * Generates a set of values (e(k) : 1/k <= e(k) <= 1, k = 1..n) where n
     * is the parameter.  This would be like using
     * {@code iter() / n}.
     */
    private static class Proportion extends VariableGenerator {


        protected Column makeColumn(DerivedVariableSpecification item, DataPool pool, Format format) throws BadParameterException {
            String valueString = item.getValue();
            String[] parameters = getParameters(valueString);
            String name = item.getId();
            if (parameters.length != 1) {
                throw new BadParameterException("value", valueString);
            }
            try {
                int n = Integer.parseInt(parameters[0]);
                // Example: n = 4 gives 0.25, 0.5, 0.75, 1.0; n = 0 is not rejected and gives
                // infinite steps.
                Column column = Column.makeIter(name, format, /*dataset*/null, 1.0/n, 1.0, 1.0/n, GENERATED);
                // The interval is pinned to [0, 1] rather than [1/n, 1], so the axis starts at
                // zero.
                column.setInterval(new double[] {0, 1.0} );
                return column;
            }
            catch (NumberFormatException e) {
                throw new BadParameterException("value", valueString, /*USE_ERROR_ID*/item.getId(), e);
            }
        }

        protected boolean isCategorical(DerivedVariableSpecification item) {
            return false; // always numeric & cont
        }
    }

    /**
     * See proportion().
     */
    private static class Percent extends VariableGenerator {

        protected Column makeColumn(DerivedVariableSpecification item, DataPool pool, Format format) throws BadParameterException {
            String valueString = item.getValue();
            String[] parameters = getParameters(valueString);
            String name = item.getId();
            if (parameters.length != 1) {
                throw new BadParameterException("value", valueString);
            }
            try {
                int n = Integer.parseInt(parameters[0]);
                // Example: n = 4 gives 25, 50, 75, 100, with the interval pinned to [0, 100].
                Column column = Column.makeIter(name, format, /*dataset*/null, 100.0 /n, 100.0, 100.0/n, GENERATED);
                column.setInterval(new double[] {0, 100.0} );
                return column;
            }
            catch (NumberFormatException e) {
                throw new BadParameterException("value", valueString, /*USE_ERROR_ID*/item.getId(), e);
            }
        }

        protected boolean isCategorical(DerivedVariableSpecification item) {
            return false; // always numeric & cont
        }
    }

    /**
     * Generates a set of random uniform values
     * e.g. rand.uniform(3) would generate a column containing three randomly generated values
     */
    private static class RandomUniform extends VariableGenerator {

        protected Column makeColumn(DerivedVariableSpecification item, DataPool pool, Format format) throws BadParameterException {
            String valueString = item.getValue();
            String[] parameters = getParameters(valueString);
            String name = item.getId();
            if (parameters.length != 1) {
                throw new BadParameterException("value", valueString);
            }
            int n;
            try {
                n = Integer.parseInt(parameters[0]);
                return Column.makeRandomUniform(name, format, /*dataset*/null, n, GENERATED);
            }
            catch (NumberFormatException e) {
                throw new BadParameterException("value", valueString, /*USE_ERROR_ID*/item.getId(), e);
            }
        }

        protected boolean isCategorical(DerivedVariableSpecification item) {
            return false; // always numeric & cont
        }
    }

    /**
     * Generates a set of random normal values
     * e.g. rand.normal(3) would generate a column containing three randomly generated normal values.
     */
    private static class RandomNormal extends VariableGenerator {

        protected Column makeColumn(DerivedVariableSpecification item, DataPool pool, Format format) throws BadParameterException {
            String valueString = item.getValue();
            String[] parameters = getParameters(valueString);
            String name = item.getId();
            if (parameters.length != 1) {
                throw new BadParameterException("value", valueString);
            }
            int n;
            try {
                n = Integer.parseInt(parameters[0]);
                // Unlike the uniform column, this factory takes no dataset argument.
                return Column.makeRandomGaussian(name, format, n, GENERATED);
            }
            catch (NumberFormatException e) {
                throw new BadParameterException("value", valueString, /*USE_ERROR_ID*/item.getId(), e);
            }
        }

        protected boolean isCategorical(DerivedVariableSpecification item) {
            return false; // always numeric & cont
        }
    }

    /**
     * Generates a constant column with the number of rows either from the source,
     * or from the parameter after the constant value.
     * e.g.  constant(3) or constant(3, 10)
     * If the variable is categorical, a string constant column is created.
     */
    private static class Constant extends VariableGenerator {

        protected Column makeColumn(
                DerivedVariableSpecification item, DataPool pool, Format format)
                throws VisualizationException, MissingSpecificationException,
                DerivedVariableException {

            String valueString = item.getValue();
            String name = item.getId();
            int length;
            String sourceName;
            String[] parameters;
            // When the spec names a source, the whole argument string is the constant, so commas
            // in it do not split it and no length parameter is read.
            if (item.getSource() != null) {
                Source source = DataPool.getRequiredSource(item, pool);
                length = source.size();
                sourceName = source.getID();
                parameters = new String[] { getArgumentString(valueString) };
            }
            else {
                parameters = getParameters(valueString);
                if (parameters.length == 1) {
                    // With a single parameter and no source on the spec, getRequiredSource
                    // supplies the length, yet the column is still marked as generated.
                    Source source = DataPool.getRequiredSource(item, pool);
                    length = source.size();
                    sourceName = GENERATED;
                }
                else if (parameters.length == 2) {
                    // This parameter must be the length of the column
                    length = Integer.parseInt(parameters[1]);
                    sourceName = GENERATED;
                } else {
                    throw new BadParameterException("value", valueString);
                }
            }

            Column constantColumn;
            if (isCategorical(item)) {
                // Categorical constants keep the text with quotes removed; numeric ones must parse
                // as double.
                String value = StringUtilities.unquote(parameters[0]);
                constantColumn = Column.makeConstantString(name, value, length, format, /*dataset*/null, sourceName);
            }
            else {
                try {
                    double value = Double.parseDouble(parameters[0]);
                    constantColumn = Column.makeConstant(name, value, length, format, /*dataset*/null, sourceName);
                }
                catch (NumberFormatException e) {
                    // Unlike the other generators, the error names the variable id as the
                    // parameter and carries no id.
                    throw new BadParameterException(name, valueString, /*item*/null, e);
                }
            }
            return constantColumn;
        }

        protected boolean isCategorical(DerivedVariableSpecification item) {
            // categorical only if the spec says so
            return isSpecCategorical(item);
        }
    }

    /**
     * Generates a constant string-valued column with the number of rows given
     * by the parameter after the quoted constant value.
     * e.g.  string("abc", 3)
     */
    private static class StringVariableGenerator extends VariableGenerator {

        private static final char QUOTE = '"';

        protected Column makeColumn(
                DerivedVariableSpecification item, DataPool pool, Format format)
                throws BadParameterException {
            String valueString = item.getValue();
            String[] parameters = getParameters(valueString);
            String name = item.getId();
            if (parameters.length != 2) {
                throw new BadParameterException("value", valueString);
            }
            // A non-integer length escapes as NumberFormatException rather than
            // BadParameterException.
            int length = Integer.parseInt(parameters[1]);
            // Takes the text between the first and last quote; with no quotes both indices are -1
            // and substring throws.
            String value = parameters[0].substring(parameters[0].indexOf(QUOTE)+1, parameters[0].lastIndexOf(QUOTE));
            return Column.makeConstantString(name, value, length, format, /*dataset*/null, GENERATED);
        }

        protected boolean isCategorical(DerivedVariableSpecification item) {
            return true; // always categorical
        }
    }
}
