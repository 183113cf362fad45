package com.qualara.vis.engine.builder;

import com.qualara.parser.Data;
import com.qualara.parser.ExecException;
import com.qualara.parser.Executer;
import com.qualara.parser.Function;
import com.qualara.parser.ParseTree;
import com.qualara.parser.Parser;
import com.qualara.parser.Syntax;
import com.qualara.parser.SyntaxDefault;
import com.qualara.parser.SyntaxException;
import com.qualara.vis.Source;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.DerivedVariableException;
import com.qualara.vis.exception.IllegalChildException;
import com.qualara.vis.exception.MissingSpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.specification.AggregationSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.ValueMapEntrySpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.util.TwoWayMap;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.stats.SSort;

import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TransformedDataBuilder {

    static void makeTransformedVariables(Pool pool, FormatBuilder formatBuilder, VisualizationSpecification spec, DataPool dataPool) throws VisualizationException {
        DerivedVariableSpecification[] variableSpecifications = spec.findDescendantsOfType( DerivedVariableSpecification.class );
        for (int i = 0; i < variableSpecifications.length; i++){
            makeTransformedVariable( pool, variableSpecifications[i], formatBuilder, dataPool );
        }

    }

    /**
     * Static method used by the builder to analyze the derived spec model object
     *
     * @param pool          - a reference to the main pool used by the data builder
     * @param derived       - the spec containing details about making the column
     * @param formatBuilder - builds the formats of the variables
     * @param dataPool      - the pool containing the data
     */
    public static void makeTransformedVariable(Pool pool, DerivedVariableSpecification derived, FormatBuilder formatBuilder, DataPool dataPool) throws VisualizationException {
        // Variables are built only once per id. A later spec with the same id is ignored, which
        // also lets other builders call this method for something already made.
        if ( pool.get( Pool.GENERAL, derived.getId() ) != null ) {
            return;
        }
        String valueString = derived.getValue();
        // Order matters: the ternary form is tested before the prefix forms, and the concatenation
        // form is tried before the general expression parser, which is the fallback for anything
        // left over.
        if (TernaryVariableParser.isLegal( valueString )){
            makeTernaryVariable( valueString, derived, pool, formatBuilder, dataPool);
        }else if (valueString.startsWith( "prank(" )){
            makePRankVariable( valueString, derived, pool, formatBuilder, dataPool);
        }else if (valueString.startsWith( "map(" )){
            makeMapVariable( valueString, derived, pool, formatBuilder, dataPool);
        }else if (valueString.startsWith( "cut(" )){
            makeCutVariable( valueString, derived, pool, formatBuilder, dataPool);
        }else if (valueString.startsWith( "label" )){
            makeLabelVariable( valueString, derived, pool, formatBuilder, dataPool);
        }else if (valueString.startsWith("selectValues")){
            makeSelectVariable(valueString, derived, pool, formatBuilder, dataPool );
        }else if (!makeConcatenationVariable( valueString, derived, pool, formatBuilder, dataPool)){
            makeParsedVariable( valueString, derived, pool, formatBuilder, dataPool);
        }
    }

    /**
     * Creates a variable that maps variables to their probabalistic rank with
     * the weights of a variable taken into account
     *
     * @param valueString - the string defining the variable
     * @param item        - the derived variable spec
     * @param pool        - a reference to the main pool used by the data builder
     */
    private static void makePRankVariable(String valueString, DerivedVariableSpecification item, Pool pool, FormatBuilder formatBuilder, DataPool dataPool) throws VisualizationException {
        final String labelHeader = "prank(";
        String id = item.getId();
        String value = item.getValue();

        if (!valueString.startsWith( labelHeader ) || !valueString.endsWith( ")" )){
            throw new DerivedVariableException( id, value, null );
        }

        String variableName = getParameter( valueString );
        Variable variable = dataPool.getVariableFromId( variableName );
        if (variable == null){
            throw new DerivedVariableException( id, value,  new IllegalArgumentException(variableName) );
        }

        Column column = variable.getColumn();
        double[] values = column.getValues();
        Column weight = column.getWeight();
        double[] weights = null;
        if(weight != null){
            weights = weight.getValues();
        }
        double[] prank = SSort.prank( values, weights) ;

        Variable v = Variable.makeDerived( item, null, formatBuilder );
        Format format = v.getFormat( formatBuilder );
        Column newColumn = Column.makeNumber( id, null, format, null, column.getSource() );
        newColumn.setValues( prank );
        newColumn.setInterval( new double[]{SMath.min(prank), SMath.max( prank )} );
        v.setColumn( newColumn );
        pool.put( Pool.COLUMN, id, newColumn );
        pool.put( Pool.GENERAL, v.getId(), v );
    }

    /**
     * Creates a string variable that maps one set of categories to another
     *
     * @param valueString - the string defining the variable
     * @param item        - the derived variable spec
     * @param pool        - a reference to the main pool used by the data builder
     */
    private static void makeMapVariable(String valueString, DerivedVariableSpecification item, Pool pool, FormatBuilder formatBuilder, DataPool dataPool) throws VisualizationException {
        final String labelHeader = "map(";
        String id = item.getId();
        String value = item.getValue();

        if (!valueString.startsWith( labelHeader ) || !valueString.endsWith( ")" )){
            throw new DerivedVariableException( id, value, null );
        }

        String variableName = getParameter( valueString );
        Variable variable = dataPool.getVariableFromId( variableName );
        if (variable == null){
            throw new DerivedVariableException( id, value,  new IllegalArgumentException(variableName) );
        }

        Map<String, String> map = new LinkedHashMap<String, String>();
        ValueMapEntrySpecification[] valueMapEntrySpecifications = item.getValueMapChildren();
        // When a source string appears under more than one map entry, the later entry wins.
        for ( ValueMapEntrySpecification spec : valueMapEntrySpecifications ) {
            for ( String f : spec.getFrom() ) {
                map.put( f, spec.getTo() );
            }
        }

        // Output categories are numbered 1, 2, ... in the order each translated string first
        // appears in the data. Values with no mapping keep their own string.
        Map<String, Integer> indices = new LinkedHashMap<String, Integer>();
        Column column = variable.getColumn();
        String[] strings = column.getValuesAsStrings();
        double[] values = new double[strings.length];
        for ( int i = 0; i < values.length; i++ ) {
            String translated = map.get( strings[i] );
            if (translated == null){
                translated = strings[i];
            }
            Integer index = indices.get( translated );
            if (index == null){
                index = indices.size() + 1;
                indices.put( translated, index);
            }
            values[i] = index;
        }

        Variable v = Variable.makeDerived( item, null, formatBuilder );
        Format format = v.getFormat( formatBuilder );
        Column newColumn = Column.makeString( id, null, format, null, column.getSource() );
        newColumn.setValues( values );
        Set<String> labelsUsed = indices.keySet();
        String[] labels = labelsUsed.toArray( new String[labelsUsed.size()]);
        newColumn.setLabels( labels );
        newColumn.setInterval( new double[]{1, labels.length} );
        v.setColumn( newColumn );
        pool.put( Pool.COLUMN, id, newColumn );
        pool.put( Pool.GENERAL, v.getId(), v );
    }

    /**
     * Creates a column where values are cut into ranges using nice break points
     * @param valueString - the string defining the variable
     * @param item - the derived variable spec
     * @param pool - a reference to the main pool used by the data builder
     */
    private static void makeCutVariable(String valueString, DerivedVariableSpecification item, Pool pool, FormatBuilder formatBuilder, DataPool dataPool) throws VisualizationException {
        final String labelHeader = "cut(";
        String id = item.getId();
        String value = item.getValue();

        if (!valueString.startsWith( labelHeader ) || !valueString.endsWith( ")" )){
            throw new DerivedVariableException( id, value, null );
        }

        String fullString = getParameter( valueString );
        String[] args = StringUtilities.toArray( fullString, ',', true );
        Variable variable = dataPool.getVariableFromId( args[0] );
        if (variable == null){
            throw new DerivedVariableException( id, value,  new IllegalArgumentException(args[0]) );
        }

        Column column = variable.getColumn();
        double[] values = column.getValues();
        NiceRange range = new NiceRange(SMath.min(values), SMath.max(values)).expand( NiceRange.NICE, NiceRange.NICE );
        // The default number of cut points is one fewer than the number of nice steps across the
        // expanded range. For example, a range of 0..100 with a nicest delta of 20 gives 5 steps
        // and 4 cut points, so 5 bins.
        int cutPoints = (int)Math.round(range.getRange() / NiceRange.getNicestDelta( range, false ))-1;
        // An explicit second argument overrides the computed cut count; a non-integer argument is
        // reported against this derived variable.
        if ( args.length > 1 ) {
            try {
                cutPoints = Integer.parseInt( args[1] );
            } catch ( NumberFormatException e ) {
                throw new DerivedVariableException(id, value, new IllegalArgumentException(args[1]));
            }
        }
        double[] cuts = new double[values.length];
        for (int i = 0; i < cuts.length; i++){
            if (Double.isNaN( values[i] )){
                cuts[i] = Double.NaN;
            } else {
                // Cut index is 1-based; subtracting 2.2e-16 keeps a value that lands exactly on a
                // break point in the lower bin. For example, with min 0, range 10 and cutPoints 4
                // there are 5 bins of width 2, so a value of 4 gives 1+floor(19.99.../10) = 2
                // rather than 3.
                cuts[i] = 1+Math.floor( (values[i]-range.getMin()-2.2e-16)*(cutPoints+1) / range.getRange());
                // The clamps hold every cut in 1..cutPoints+1, the same span as the labels and the
                // interval set below, even for values just outside the nice range or after
                // rounding.
                if (cuts[i] < 1){
                    cuts[i] = 1;
                }
                if (cuts[i] > cutPoints + 1){
                    cuts[i] = cutPoints + 1;
                }
            }
        }

        Variable v = Variable.makeDerived( item, null, formatBuilder );
        Format format = v.getFormat( formatBuilder );
        Column newColumn;
        if (v.isCategorical()){
            modifyLabelFormatForCuts( format, cutPoints, values, range, variable.getFormat( formatBuilder) );
            newColumn = Column.makeString( id, null, format, null, column.getSource() );
            newColumn.setValues( cuts );
            String[] labels = new String[cutPoints+1];
            for (int i = 0; i < labels.length; i++){
                labels[i] = Integer.toString( i+1 );
            }
            newColumn.setLabels( labels );
        } else {
            newColumn = Column.makeNumber( id, null, format, null, column.getSource() );
            newColumn.setValues( cuts );
        }
        newColumn.setInterval( new double[]{1, cutPoints+1} );
        v.setColumn( newColumn );
        pool.put( Pool.COLUMN, id, newColumn );
        pool.put( Pool.GENERAL, v.getId(), v );
    }

    private static void modifyLabelFormatForCuts(Format result, int cutPoints, double[] values, NiceRange range, Format baseFormat) {
        baseFormat = (Format)baseFormat.clone();
        // The offset is the smaller of the data granularity and a tenth of the bin width. It is
        // added to each lower bound so that adjacent labels do not share an endpoint. For example,
        // with granularity 0.1 the labels read "0 - 2" and then "2.1 - 4".
        double offset = Math.min( getGranularityOffset(values), SMath.lowestPowerOf10( range.getRange()/(cutPoints+1)/10 ) );
        // Fraction digits are only forced when the offset is below 1. An offset of 0.01 gives
        // -round(log10 0.01) = 2 digits.
        if (offset > 0 && offset < 1){
            int precision = (int)-Math.round( Math.log( offset )/Math.log( 10 ) );
            baseFormat.setMaximumFractionDigits( precision );
            baseFormat.setMinimumFractionDigits( precision );
        }
        Map map = new HashMap(cutPoints+1);
        // The first bin shows only its upper bound and the last bin only its lower bound. Keys are
        // the 1-based cut indices written as strings, matching the labels set in makeCutVariable.
        map.put( Integer.toString( 1 ), "<= " + baseFormat.format( range.getRange()/(cutPoints+1) + range.getMin() ) );
        map.put( Integer.toString( cutPoints+1 ), baseFormat.format( offset + range.getRange()*cutPoints / (cutPoints+1) + range.getMin() ) + " +" );
        // Inner bins run from 2 to cutPoints; bin i+1 spans from i/(cutPoints+1) to
        // (i+1)/(cutPoints+1) of the range.
        for (int i = 1; i < cutPoints; i++){
            double bottom = offset + range.getRange()*i/(cutPoints+1) + range.getMin();
            double top = range.getRange()*(i+1)/(cutPoints+1) + range.getMin();
            map.put( Integer.toString( i+1 ), baseFormat.format( bottom ) + " - " + baseFormat.format( top ) );
        }
        result.setRelabelMap( map );
    }

    /**
     * Returns the power of ten just at or below the smallest positive gap between sorted values.
     * The array is cloned so that sorting does not reorder the column.
     */
    private static double getGranularityOffset(double[] base) {
        double[] data = base.clone();
        Arrays.sort( data );
        // get the minimum increment between observed values... this will be the granulatiry of the data (ignoring weight)
        double minDifference = Double.MAX_VALUE;
        for (int i = 1; i < data.length; i++){
            double v = data[i] - data[i-1];
            // Gaps at or below 2.2e-16 are duplicates and are skipped, and NaN gaps are skipped
            // too. If every value is equal, minDifference stays at Double.MAX_VALUE.
            if (!Double.isNaN( v ) && v > 2.2e-16){
                minDifference = Math.min( v, minDifference );
            }
        }
        // The 1e-6 nudge keeps a gap such as 0.0999999 from dropping to the next lower power of
        // ten.
        return SMath.lowestPowerOf10( minDifference + 1e-6 );
    }

    /**
     * Makes a column with a specific name from the derived variable specification.
     * This method uses the TernaryVariablePaser to check the format of the value of
     * the derived variable.
     *
     * @param valueString - the string defining the variable
     * @param item        - the derived variable spec
     * @param pool        - a reference to the main pool used by the data builder
     */

    private static void makeTernaryVariable(String valueString, DerivedVariableSpecification item, Pool pool, FormatBuilder formatBuilder, DataPool dataPool) throws VisualizationException {
        try {
            TernaryVariableParser parser = new TernaryVariableParser( valueString );

            String compareVariable = parser.getCompareVariable();
            String compareOperator = parser.getCompareOperator();
            String v1 = parser.getTrueValue();
            String v2 = parser.getFalseValue();
            String valueAsString = parser.getCompareValue();

            Variable testVariable = dataPool.getVariableFromId( compareVariable );
            if (testVariable == null){
                throw new DerivedVariableException( item.getId(), valueString, new IllegalArgumentException(compareVariable) );
            }
            Column column = testVariable.getColumn();
            int length = column.getValues().length;
            Variable v = Variable.makeDerived( item, null, formatBuilder );
            // The result is categorical if the true value is non-numeric, or if the false value is
            // non-numeric and the spec leaves categorical unset.
            if (!isNumber( v1 ) || (!isNumber( v2 ) && item.getCategorical() == null)){
                v.setCategorical( true );
            }
            String name = item.getId();
            String[] columnStrings = column.isCategorical() ? column.getValuesAsStrings() : null;
            double[] columnValues = column.isCategorical() ? null : column.getValues();
            // A numeric base column needs a numeric compare value; a NumberFormatException here is
            // an IllegalArgumentException and is rewrapped below.
            double valueAsDouble = column.isCategorical() ? Double.NaN : Double.parseDouble( valueAsString );
            double[] values = new double[length];
            Variable baseVariable = (Variable)pool.get( Pool.GENERAL, compareVariable );
            Domain spec = baseVariable.getDomain( pool );
            Comparator comparator = spec.getComparator();
            Format format = v.getFormat( formatBuilder );
            Column result;
            if (v.isCategorical()){
                result = Column.makeString( name, null, format, column.getWeight(), column.getSource() );
                String[] strings = {v1, v2};
                for (int i = 0; i < length; i++) {
                    if ( column.isCategorical() ) {
                        // In categorical output, code 1 means the true label and code 2 means the
                        // false label, matching the order of strings.
                        values[i] = checkConditional( item, columnStrings[i], comparator, compareOperator, valueAsString) ? 1 : 2;
                    } else {
                        values[i] = checkConditional( item, columnValues[i], compareOperator, valueAsDouble) ? 1 : 2;
                    }
                }
                result.setValues( values );
                result.setLabels( strings );
            } else {
                result = Column.makeNumber( name, null, format, column.getWeight(), column.getSource() );
                double d1 = Double.parseDouble( v1 );
                double d2 = Double.parseDouble( v2 );
                for (int i = 0; i < length; i++) {
                    if ( column.isCategorical() ) {
                        values[i] = checkConditional( item, columnStrings[i], comparator, compareOperator, valueAsString ) ? d1 : d2;
                    } else {
                        values[i] = checkConditional( item, columnValues[i], compareOperator, valueAsDouble ) ? d1 : d2;
                    }
                }
                result.setValues( values );
                result.setInterval( new double[]{Math.min( d1, d2 ), Math.max( d1, d2 )} );
            }
            v.setColumn( result );
            pool.put( Pool.COLUMN, item.getId(), result );
            pool.put( Pool.GENERAL, v.getId(), v );
        } catch ( IllegalArgumentException e ) {
            throw new DerivedVariableException( item.getId(), valueString, e );
        }
    }

    /**
     * Checks to see if the string is a number;
     *
     * @param v1 - the value being tested
     * @return true if the string is a legal number
     */
    private static boolean isNumber(String v1) {
        try {
            Double.parseDouble( v1 );
            return true;
        } catch ( NumberFormatException e ) {
            return false;
        }
    }

    /**
     * Determines if the value passes the conditional. Called when the value is numeric
     *
     * @param item          - the derived variable spec
     * @param columnValue   - the value from the column
     * @param compareOperator - the operator used for the compare
     * @param valueAsDouble - the value of the parsed constant
     * @return true if the conditional was met else false
     */
    private static boolean checkConditional(DerivedVariableSpecification item, double columnValue, String compareOperator, double valueAsDouble) throws VisualizationException {
        // Comparing by difference means a NaN column value fails every operator except != and <>.
        double result = columnValue - valueAsDouble;
        if ( compareOperator.equals( "==" ) || compareOperator.equals( "=" ) ) {
            return result == 0.0;
        } else if ( compareOperator.equals( "!=" ) || compareOperator.equals( "<>" ) ) {
            return result != 0.0;
        } else if ( compareOperator.equals( "<" ) ) {
            return result < 0;
        } else if ( compareOperator.equals( ">" ) ) {
            return result > 0;
        } else if ( compareOperator.equals( "<=" ) ) {
            return result <= 0;
        } else if ( compareOperator.equals( ">=" ) ) {
            return result >= 0;
        }
        throw new DerivedVariableException( item.getId(), item.getValue(), new IllegalArgumentException( compareOperator ) );
    }

    /**
     * Determines if the value passes the conditional. Called when the value is not numeric
     * @param item - the derived variable spec
     * @param columnValue   - the value from the column
     * @param comparator    - the comparator used to compare values of this type
     * @param compareOperator - the operator used for the compare
     * @param value - the value of the parsed constant
     * @return true if the conditional was met else false
     */
    private static boolean checkConditional(DerivedVariableSpecification item, String columnValue, Comparator comparator, String compareOperator, String value) throws VisualizationException {
        int result = comparator.compare( columnValue, value );
        if ( compareOperator.equals( "==" ) || compareOperator.equals( "=" ) ) {
            return result == 0;
        } else if ( compareOperator.equals( "!=" ) || compareOperator.equals( "<>" ) ) {
            return result != 0;
        } else if ( compareOperator.equals( "<" ) ) {
            return result < 0;
        } else if ( compareOperator.equals( ">" ) ) {
            return result > 0;
        } else if ( compareOperator.equals( "<=" ) ) {
            return result <= 0;
        } else if ( compareOperator.equals( ">=" ) ) {
            return result >= 0;
        }
        throw new DerivedVariableException( item.getId(), item.getValue(), new IllegalArgumentException( compareOperator ) );
    }

    /**
     * Creates a column holding the label of the base variable for every row, with its weight
     *
     * @param valueString - the string defining the variable
     * @param item        - the derived variable spec
     * @param pool        - a reference to the main pool used by the data builder
     */
    private static void makeLabelVariable(String valueString, DerivedVariableSpecification item, Pool pool, FormatBuilder formatBuilder, DataPool dataPool) throws VisualizationException {
        final String labelHeader = "label(";
        String id = item.getId();
        String value = item.getValue();

        if (!valueString.startsWith( labelHeader ) || !valueString.endsWith( ")" )){
            throw new DerivedVariableException( id, value, null );
        }
        String variableName = getParameter( valueString );
        Variable variable = dataPool.getVariableFromId( variableName );
        if (variable == null){
            throw new DerivedVariableException( id, value, new IllegalArgumentException(variableName) );
        }

        Column column = variable.getColumn();
        int length = column.getValues().length;
        Variable baseVariable = (Variable) pool.get( Pool.GENERAL, variableName );
        assert baseVariable != null;
        Variable v = Variable.makeDerived( item, null, formatBuilder );
        v.setCategorical( true );
        Format format = v.getFormat( formatBuilder );
        String baseVariableLabel = baseVariable.getLabel();
        Column newColumn = Column.makeConstantString( id, baseVariableLabel, length, format, column.getWeight(), column.getSource() );
        v.setColumn( newColumn );
        pool.put( Pool.COLUMN, id, newColumn );
        pool.put( Pool.GENERAL, v.getId(), v );
    }

    /**
     * Creates a derived column based on the "selectValues" syntax. This will
     * result in a zero-one column with a 1 when the value in the column is
     * contained in the set of parameters and zero otherwise.
     * @param valueString - the string defining the variable
     * @param item - the derived variable spec
     * @param pool - a reference to the main pool used by the data builder
     * @param formatBuilder - builds formats from the dateBaseSynch format parameter
     * @throws VisualizationException to throw
     */
    private static void makeSelectVariable(String valueString, DerivedVariableSpecification item, Pool pool, FormatBuilder formatBuilder, DataPool dataPool ) throws VisualizationException {
        final String labelHeader = "selectValues(";
        String id = item.getId();
        String value = item.getValue();

        if (!valueString.startsWith( labelHeader ) || !valueString.endsWith( ")" )){
            throw new DerivedVariableException( id, value, null );
        }
        // A plain split on commas is used, so spaces around match values are kept and must match
        // the data strings exactly.
        String[] parameters = getParameter( valueString ).split( "," );

        String variableName = parameters[0];
        Variable variable = dataPool.getVariableFromId( variableName );
        if (variable == null){
            throw new DerivedVariableException( id, value, new IllegalArgumentException(variableName) );
        }
        Column column = variable.getColumn();
        int length = column.getValues().length;
        Variable v = Variable.makeDerived( item, null, formatBuilder );
        Format format = v.getFormat( formatBuilder );
        // use the set to simplify searching and to prevent a values match from returning more than one match
        Set matchSet = new HashSet();
        for (int i = 1; i < parameters.length; i++){
            matchSet.add( parameters[i] );
        }
        String[] values = column.getValuesAsStrings();
        List matches = new LinkedList();
        for (int i = 0; i < values.length; i++){
            if (matchSet.contains( values[i] )){
                matches.add( new Integer(i) );
            }
        }
        int[] indices = new int[matches.size()];
        int i = 0;
        for ( Object match : matches ) {
            Integer index = (Integer) match;
            indices[i++] = 1 + index;
        }
        Column newColumn = Column.makeZeroOne( id, format, column.getWeight(), indices, length, v.isCategorical(), column.getSource() );
        v.setColumn( newColumn );
        pool.put( Pool.COLUMN, id, newColumn);
        pool.put( Pool.GENERAL, v.getId(), v);
    }

    private static boolean makeConcatenationVariable(String valueString, DerivedVariableSpecification item, Pool pool, FormatBuilder formatBuilder, DataPool dataPool) {
        List tokens = new LinkedList();
        StreamTokenizer tok = new StreamTokenizer( new StringReader( valueString ) );
        tok.resetSyntax();
        // Everything from 0 up to 0x7fff is a word character; whitespace, the double quote and '+'
        // are then carved back out. As a result an unquoted token is a variable id and quoted text
        // is a constant.
        tok.wordChars( 0, 0x7fff );
        tok.quoteChar( '"' );
        tok.whitespaceChars( 0, 0x20 );
        tok.ordinaryChar( '+' );
        boolean lookingForPlus = false;
        boolean isNonNumeric = false;
        try {
            while (tok.nextToken() != StreamTokenizer.TT_EOF) {
                // The tokens must alternate operand and '+'. Any other pattern means this is not a
                // concatenation, so the general parser is tried instead.
                if (lookingForPlus){
                    if (tok.ttype != '+'){
                        return false;
                    }
                } else {
                    if (tok.ttype == '+'){
                        return false;
                    }else if (tok.ttype == '"'){
                        tokens.add( tok.sval );
                        isNonNumeric = true;
                    } else {
                        Variable v = dataPool.getVariableFromId( tok.sval );
                        if (v == null) {
                            return false;
                        }
                        if (v.isCategorical()) {
                            isNonNumeric = true;
                        }
                        Column column = (Column) pool.get( Pool.COLUMN, v.getId() );
                        tokens.add( column.getValuesAsStrings() );
                    }
                }
                lookingForPlus = !lookingForPlus;
            }
            // All-numeric operands are left to the parser so that '+' means addition there.
            if (!isNonNumeric) {
                return false;
            }
            String[] constants = new String[tokens.size()];
            String[][] data = new String[tokens.size()][];
            int index = 0;
            for ( Object o : tokens ) {
                // Each slot holds either a constant or a column, never both;
                // makeConcatenatedValues checks for a null constant to know which one to use.
                if (o instanceof String) {
                    constants[index++] = (String) o;
                } else {
                    data[index++] = (String[]) o;
                }
            }
            Variable v = Variable.makeDerived( item, null, formatBuilder );
            v.setCategorical( true );
            Column anyColumn = dataPool.findAnyColumnForSource( item );
            if (anyColumn == null){
                throw new MissingSpecificationException( "source" );
            }
            Format format = v.getFormat( formatBuilder );
            Column result = Column.makeString( v.getId(), null, format, anyColumn.getWeight(), anyColumn.getSource() );
            v.setColumn( result );
            double[] values = new double[anyColumn.getValuesAsStrings().length];
            result.setValues( values );
            Map map = new HashMap();
            List strings = new LinkedList();
            makeConcatenatedValues( values, constants, data, map, strings );
            result.setValues( values );
            result.setLabels( (String[]) strings.toArray( new String[strings.size()] ) );
            pool.put( Pool.COLUMN, v.getId(), result );
            pool.put( Pool.GENERAL, v.getId(), v );
            return true;
        } catch (Exception e ){
            return false;
        }
    }

    private static void makeConcatenatedValues(double[] values, String[] constants, String[][] data, Map map, List strings) {
        for (int i = 0; i < values.length; i++){
            StringBuilder b = new StringBuilder();
            for (int j = 0; j < constants.length; j++){
                if (constants[j] != null){
                    b.append( constants[j] );
                } else {
                    b.append( data[j][i] );
                }
            }
            String value = b.toString();
            Integer stringIndex = (Integer)map.get( value );
            // Labels are numbered from 1 in order of first appearance, and the map lets repeated
            // strings reuse their code.
            if (stringIndex == null){
                strings.add( value );
                map.put( value, new Integer(strings.size()));
                values[i] = strings.size();
            } else {
                values[i] = stringIndex;
            }
        }
    }

    /**
     * Builds a derived variable of unknown value from the derived spec
     *
     * @param valueString - the string defining the column
     * @param item        - the model spec
     * @param pool        - a reference to the main pool used by the data builder
     */
    private static void makeParsedVariable(String valueString, DerivedVariableSpecification item, Pool pool, FormatBuilder formatBuilder, DataPool dataPool) throws VisualizationException {
        try {
            // Builds a data array. This array will need to be updated for each row on the variable
            List variableNames = getVariableNamesFromValue( valueString, item.getTop(), dataPool, item.getId() );
            // The target name is lengthened until it no longer clashes with an input variable; it
            // takes slot 0 of the data array.
            String resultName = "result";
            while (variableNames.contains( resultName )){
                resultName += "Copy";
            }
            variableNames.add( 0, resultName );

            // also get the variable names. The data array is uses the indeces of these variables to build the array
            String[] variableNameArray = (String[]) variableNames.toArray( new String[variableNames.size()] );

            // makes an executer for the variables with the syntax defined
            Executer executer = makeExecuter( variableNameArray, resultName, valueString, formatBuilder );

            String name = item.getId();
            // The length, source and weight come from some column of the item's source. If none is
            // found, a column belonging to any input variable is used; after that, the source
            // itself. If all of these fail, the length is 0.
            Column column = dataPool.findAnyColumnForSource( item );
            if (column == null){
                for (int i = 0; i < variableNameArray.length; i++){
                    Variable v = (Variable)pool.get( Pool.GENERAL, variableNameArray[i] );
                    if (v != null){
                        column = v.getColumn();
                        if (column != null){
                            break;
                        }
                    }
                }
            }
            Column weight = null;
            String sourceName = null;
            int length = 0;
            if (column == null){
                Source source = DataPool.getSource( item, dataPool);
                if (source != null){
                    sourceName = source.getID();
                    length = source.size();
                }
                column = dataPool.getAnyColumnFromSource( source );
            }
            if (column != null){
                length = column.getValues().length;
                sourceName = column.getSource();
                weight = column.getWeight();
            }
            Variable v = makeVariable(item, dataPool, formatBuilder);
            // When the spec leaves categorical open, a trial run on row 0 decides it from the type
            // of the result: a non-Number result makes the variable categorical.
            if (item.getCategorical() == null){
                Object[] dataArray = makeDataArray(variableNameArray, 0, null, dataPool);
                Object[] parseResult = executer.run(dataArray);
                v.setCategorical( !(parseResult[0] instanceof Number) );
            }
            double[] values = new double[length];
            Format format = v.getFormat( formatBuilder );
            Column result;
            if (v.isCategorical()){
                result = makeParsedCategorical( name, format, length, weight, variableNameArray, executer, values, dataPool, sourceName );
            } else {
                result = makeParsedContinuous( name, format, length, weight, variableNameArray, executer, values, dataPool, sourceName );
            }
            v.setColumn( result );
            pool.put( Pool.COLUMN, item.getId(), result );
            pool.put( Pool.GENERAL, v.getId(), v );
        } catch ( SyntaxException e ) {
            throw new DerivedVariableException( item.getId(), valueString, e );
        } catch ( ExecException e ) {
            throw new DerivedVariableException( item.getId(), valueString, e );
        }
    }

    /**
     * Makes a variable that represents the derived variable specification. The end result of this method is the Variable pouch that is used as the object for
     * transfering info about the variable between the builders. Includes info about whether the variable is categorical and the source of the variable.
     * @param variableSpec - the spec of the variable
     * @param dataPool - the pool containing the data
     * @param formatBuilder - builds formats from the dateBaseSynch format parameter
     * @return Variable - the finished variable pouch
     * @throws VisualizationException to throw
     */
    private static Variable makeVariable( DerivedVariableSpecification variableSpec, DataPool dataPool, FormatBuilder formatBuilder ) throws VisualizationException {
        Source source = dataPool.getSourceForDerivedVariable( variableSpec );
        return Variable.makeDerived( variableSpec, source, formatBuilder );
    }

    /**
     * Builds an executer used to execute a test case on the variable. This function
     * applies the syntax to the derived variable
     *
     * @param variableNameArray - The name of the variables required to compute a result
     * @param resultName        - the name of the result of the calculation
     * @param valueString       - the spec represented as a string
     * @return executer - the executer used to calculate results
     * @throws SyntaxException - if a syntax is missing or a result is not defined
     * @throws ExecException   - if a value is of incorrect type such as a String or is not a known variable
     */
    private static Executer makeExecuter(String[] variableNameArray, String resultName, String valueString, FormatBuilder formatBuilder) throws SyntaxException, ExecException {
        Syntax syntax = new SyntaxDefault();

        syntax.addFunction( "logit", new LogitFunction() );
        syntax.addFunction( "probit", new ProbitFunction() );
        syntax.addFunction( "asn", new AsnFunction() );
        syntax.addFunction( "ath", new AthFunction() );

        Format format = new Format(formatBuilder.getDateBaseSynch(), Locale.US);
        // The base date is taken as the date for 0.0 in this format so that the parser's date
        // arithmetic matches the column encoding.
        format.dateToDouble( new Date() );
        Date baseDate = format.doubleToDate( 0.0 );
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        syntax.setBaseDate( simpleDateFormat.format( baseDate ) );
        syntax.setLocale( Locale.US );
        syntax.setVariableNames( variableNameArray );
        Parser parser = Parser.getInstance( syntax );
        ParseTree parseTree = parser.run( resultName + " = " + valueString );
        return new Executer( parseTree, syntax );
    }

    /**
     * Makes a continuous variable based on the executer passed in
     * @param name - the name of the variable
     * @param format - the format applied to the column
     * @param length - the length of the column
     * @param weight - the weight variable column
     * @param variableNameArray - the names of the variables used to compute the result
     * @param executer - the tests computing the variable
     * @param values - the values of the variable
     * @return Column - the finished model column
     * @throws ExecException - if values are of an incorrect type
     */
    private static Column makeParsedContinuous(String name, Format format, int length, Column weight, String[] variableNameArray, Executer executer, double[] values, DataPool dataPool, String source) throws ExecException, VisualizationException {
        Column result = Column.makeNumber( name, null, format, weight, source );
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for ( int i = 0; i < length; i++ ) {
            Object[] dataArray = makeDataArray( variableNameArray, i, new Double( 0 ), dataPool );
            Object[] parseResult = executer.run( dataArray );
            // A Boolean result is stored as 1 or 0 so that comparisons can be plotted as numbers.
            // NaN rows are left out of the interval; if every row is NaN, the interval stays at
            // +inf..-inf.
            if (parseResult[0] instanceof Boolean){
                values[i] = ((Boolean) parseResult[0]).booleanValue() ? 1 : 0;
            } else if (parseResult[0] instanceof Number){
                values[i] = ((Number)parseResult[0]).doubleValue();
            } else {
                throw new DataNotNumericException( name, null );
            }
            if (!Double.isNaN( values[i] )){
                min = Math.min( min, values[i] );
                max = Math.max( max, values[i] );
            }
        }
        result.setValues( values );
        result.setInterval( new double[]{min, max} );
        return result;
    }

    /**
     * Makes a categorical variable based on the executer passed in
     * @param name - the name of the variable
     * @param format - the format applied to the column
     * @param length - the length of the column
     * @param weight - the weight variable column
     * @param variableNameArray - the names of the variables used to compute the result
     * @param executer - the tests computing the variable
     * @param values - the values of the variable
     * @return Column - the finished model column
     * @throws ExecException - if values are of an incorrect type
     */
    private static Column makeParsedCategorical(String name, Format format, int length, Column weight, String[] variableNameArray, Executer executer, double[] values, DataPool dataPool, String source) throws ExecException, VisualizationException {
        Column result = Column.makeString( name, null, format, weight, source );
        TwoWayMap map = new TwoWayMap();
        for ( int i = 0; i < length; i++ ) {
            Object[] dataArray = makeDataArray( variableNameArray, i, "", dataPool );
            Object[] parseResult = executer.run( dataArray );
            // A null result becomes a missing (NaN) row and adds no category.
            String value = parseResult[0] == null ? null : parseResult[0].toString();
            if (value != null){
                if (!map.containsKey( value )) {
                    map.put( value, new Double(map.size() + 1) );
                }
                values[i] = (Double)map.get( value );
            } else {
                values[i] = Double.NaN;
            }
        }
        result.setValues( values );
        String[] labels = new String[map.size()];
        for (int i = 0; i < labels.length; i++){
            labels[i] = (String) map.inverseGet( new Double(i+1) );
        }
        result.setLabels( labels );
        return result;
    }

    /**
     * Returns the names of the variables required to build the variable
     *
     * @param valueString - the string defined in the spec
     * @param visSpec - the vis spec which will list the variables
     * @return List    - the names of variables needed
     */
    private static List getVariableNamesFromValue(String valueString, VisualizationSpecification visSpec, DataPool dataPool, String id) throws VisualizationException {
        List result = new LinkedList();
        // cycle all variables and search their ids in the string
        VariableSpecification[] variables = visSpec.getVariableSpecifications();
        for (int i = 0; i < variables.length; i++) {
            VariableSpecification variable = variables[i];
            if (!variable.getId().equals( id )) {
                // This is a plain substring test, so an id that is contained in a longer id is
                // also picked up. Expression variables are refused as inputs.
                if ( valueString.indexOf( variable.getId() ) >= 0 ) {
                    if (variable instanceof ExpressionVariableSpecification){
                        throw new DerivedVariableException( id, valueString, null );
                    }
                    if (dataPool.getVariable( variable ) != null) {
                        result.add( variable.getId() );
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the data set for a particular row.
     *
     * @param variableNameArray   - the names of the variables used to compute the result
     * @param index               - the row being used for the test
     * @param resultInitialValue  - places a value into position 0, which corresponds to the result of the test
     * @return Object[] the data array for this row
     * @throws VisualizationException to throw
     */
    private static Object[] makeDataArray(String[] variableNameArray, int index, Object resultInitialValue, DataPool dataPool) throws VisualizationException {
        Object[] dataArray = new Object[variableNameArray.length];
        // Slot 0 is the result slot. It is seeded with a value of the expected type, Double for
        // continuous and "" for categorical.
        dataArray[0] = resultInitialValue;
        for ( int i = 1; i < variableNameArray.length; i++ ) {
            Variable variable = dataPool.getVariableFromId( variableNameArray[i] );
            if (variable != null){
                Column column = variable.getColumn();
                if (column != null){
                    if (column.isCategorical()){
                        dataArray[i] = column.getValuesAsStrings()[index];
                    } else {
                        dataArray[i] = new Double( column.getValues()[index] );
                    }
                }
            }
        }
        return dataArray;
    }

    /**
     * Finds aggregations that have been defined on categorical variables and ensures that categories included in the aggregation is big enough, otherwise they are aggregated.
     * @param pool - main pool holding the variables and columns
     * @param visSpec - spec defining the variables
     * @throws VisualizationException to throw
     */
    static void applyAggregations( Pool pool, VisualizationSpecification visSpec ) throws VisualizationException {
        AggregationSpecification[] aggregations = visSpec.findDescendantsOfType( AggregationSpecification.class );
        for ( int i = 0; i < aggregations.length; i++ ) {
            AggregationSpecification aggregation = aggregations[i];
            Specification parent = aggregation.getParent();
            String id = parent.getId();
            Variable v = (Variable) pool.get( Pool.GENERAL, id );
            // Only categorical variables can be aggregated; anything else is reported as an
            // illegal child of the variable.
            boolean categorical = v.isCategorical();
            Domain domainSpecification = v.getDomain( pool );
            if (!categorical){
                throw new IllegalChildException( "aggregationSpecification", id );
            }
            Column targetColumn = (Column)pool.get( Pool.COLUMN, id );
            Column weightColumn = targetColumn.getWeight();
            VariableSpecification sumVariable = aggregation.getSumVariable();
            Column sumColumn = (Column)pool.get( Pool.COLUMN, sumVariable.getId() );
            Collection categories = domainSpecification.getCategories();
            aggregateSmall( aggregation, targetColumn, weightColumn, categories, sumColumn );
        }
    }

    /**
     * Categories whose weighted share of the sum column falls below the minimum fraction are
     * merged into one new category placed last. Rows whose label is not in the domain become NaN
     * in both the target and sum columns.
     */
    public static void aggregateSmall(AggregationSpecification spec, Column targetColumn, Column weightColumn, Collection categories, Column sumColumn) {
        double[] weights = null;
        if (weightColumn != null){
            weights = weightColumn.getValues();
        }
        String[] labels = targetColumn.getLabels();
        double[] categorySums = new double[labels.length];
        double[] values = targetColumn.getValues();
        double sum = 0;
        for (int i = 0; i < sumColumn.getValues().length; i++){
            if (!Double.isNaN( values[i] )){
                // Stored values are 1-based label indices, so subtracting 1 gives the label
                // position.
                int categoryIndex = ((int)values[i] - 1);
                if (categories.contains( labels[categoryIndex] )){
                    double weightedValue = getWeightedValue( i, sumColumn, weights );
                    sum += weightedValue;
                    categorySums[categoryIndex] += weightedValue;
                }
            }
        }
        int[] reIndex = new int[categorySums.length];
        int newValue = 1;
        int aggregatedCount = 0;
        List keptCategories = new LinkedList();
        List removedCategories = new LinkedList(Arrays.asList( labels ));
        for (int i = 0; i < reIndex.length; i++){
            // If every sum is 0 this becomes 0/0, which is NaN; the comparison is then false and
            // all categories are kept.
            if (categorySums[i]/sum < spec.getMinFraction()){
                aggregatedCount++;
                reIndex[i] = 0;
            } else {
                reIndex[i] = newValue++;
                keptCategories.add( labels[i] );
                removedCategories.remove( labels[i] );
            }
        }
        // A single small category is left alone, since merging it would only rename it.
        if (aggregatedCount < 2){
            return;
        }
        keptCategories.add( spec.getNewCategoryName() );
        for (int i = 0; i < sumColumn.getValues().length; i++){
            if (!Double.isNaN( values[i] )){
                int originalValue = ((int)values[i] - 1);
                if (categories.contains( labels[originalValue] )){
                    if (reIndex[originalValue] == 0){
                        values[i] = newValue;
                    } else {
                        values[i] = reIndex[originalValue];
                    }
                } else {
                    values[i] = Double.NaN;
                    sumColumn.getValues()[i] = Double.NaN;
                }
            }
        }
        targetColumn.setLabels( (String[]) keptCategories.toArray( new String[keptCategories.size()] ) );
        targetColumn.setInterval( new double[]{1, newValue} );
        targetColumn.removeCategories( removedCategories );
    }

    /**
     * Missing values, and missing or negative weights, add nothing to the category sums.
     */
    private static double getWeightedValue(int i, Column sumColumn, double[] weights) {
        double value = sumColumn.getValues()[i];
        if (Double.isNaN( value )){
            return 0;
        }
        if (weights == null){
            return value;
        }
        double weight = weights[i];
        if (Double.isNaN( weight ) || weight < 0){
            return 0;
        }
        return value * weight; 
    }

    /**
     * Returns the text between the first '(' and the last ')', trimmed, or null when it is blank.
     */
    private static String getParameter(String valueString) {
        String parameter = valueString.substring( valueString.indexOf( '(' ) + 1, valueString.lastIndexOf( ')' ) ).trim();
        if (parameter.length() == 0){
            return null;
        }
        return parameter;
    }

    /**
     * Class which overrides the Function class in order to provide a way to calculate the logit when defining a <transform> derived variable
     */
    private static class LogitFunction extends Function {

        private LogitFunction() {
            super( 1, 1 );
        }

        @Override
        public Object compute(Object[] objects, Data data, Syntax syntax) throws ExecException {
            if (objects.length != 1) {
                throw new ExecException( "Wrong number of parameters to logit." );
            }
            double p = (Double)objects[0];
            return new Double( SMath.logit( p ) );
        }
    }

    /**
     * Class which overrides the Function class in order to provide a way to calculate the arcsine when defining a <transform> derived variable
     */
    private static class AsnFunction extends Function {

        private AsnFunction() {
            super( 1, 1 );
        }

        @Override
        public Object compute(Object[] objects, Data data, Syntax syntax) throws ExecException {
            if (objects.length != 1) {
                throw new ExecException( "Wrong number of parameters to asn." );
            }
            double p = (Double)objects[0];
            return new Double( SMath.asn( p ) );
        }
    }

    /**
     * Class which overrides the Function class in order to provide a way to calculate the inverse hyperbolic tangent when defining a <transform> derived variable
     */
    private static class AthFunction extends Function {

        private AthFunction() {
            super( 1, 1 );
        }

        @Override
        public Object compute(Object[] objects, Data data, Syntax syntax) throws ExecException {
            if (objects.length != 1) {
                throw new ExecException( "Wrong number of parameters to asn." );
            }
            double p = (Double)objects[0];
            return new Double( SMath.atanh( p ) );
        }
    }

    /**
     * Class which overrides the Function class in order to provide a way to calculate the probit when defining a <transform> derived variable
     */
    private static class ProbitFunction extends Function {

        private ProbitFunction() {
            super( 1, 1 );
        }

        @Override
        public Object compute( Object[] objects, Data data, Syntax syntax) throws ExecException {
            if ( objects.length != 1 ) {
                throw new ExecException( "Wrong number of parameters to probit." );
            }
            double v = ((Double)objects[0]).doubleValue();
            return new Double( SMath.probit(v) );
        }

    }

    /**
     * Static helpers only; this class is never instantiated.
     */
    private TransformedDataBuilder(){
        
    }
}
