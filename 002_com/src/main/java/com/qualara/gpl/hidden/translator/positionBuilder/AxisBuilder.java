package com.qualara.gpl.hidden.translator.positionBuilder;

import com.qualara.gpl.hidden.translator.DateConverter;
import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.hidden.translator.ScaleConverter;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.hidden.translator.UnsupportedAestheticException;
import com.qualara.gpl.hidden.translator.UnsupportedArgumentTypeException;
import com.qualara.gpl.hidden.translator.UnsupportedFunctionException;
import com.qualara.gpl.hidden.translator.aesthetic.SystemConstantValueConverter;
import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.primitive.Name;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.gpl.syntax.primitive.ScaleName;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.StatementLabel;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.AxisTransformType;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class AxisBuilder 
{
    private final static Library lib = GplLibrary.getInstance();
    private final static String AXIS_SCALE = "AxisScale";
    /**
     * <code>pool</code> contains the graphSpecification being translated
     * and any translation history.
     */
    private final Pool pool;
    /**
     * <code>dimensionSpecs</code> provides a record of previously
     * translated objects for built-in and custom scales.
     * The key is either the <code>DimensionPrimitive</code> or
     * <code>ScaleName</code> passed to 
     * <code>defineDimension(int, boolean, Expression, List, boolean)</code>.
     */
    private final Map dimensionSpecs = new HashMap(10);
    
    /**
     *  Constructs an AxisBuilder with translation context
     * @param pool
     */
    AxisBuilder(final Pool pool) {
        this.pool = pool;
    }
    
    /*
     * OVERVIEW - 
     *  
     * GSC implied and explicit dimensions are accumulated into a 
     * DimensionSpecification and added to pool for later processing
     * by the position builder.  One translation-time problem is that
     * we need sometimes to keep the definitions acquired as the
     * first definition for a specific dimension. This is because
     * this definition captures context that might be incompatible
     * with a subsequent definition.  To keep them "separate" we
     * create references to the same definition.  The position builder
     * will be able to use a single definition for its own work. 
     */

    /**
     * <p>
     * Defines a new dimension by translating its axes.
     * </p>
     *
     * <p>
     * If the method succeeds, it returns a Dimension that references
     * a DimensionSpecification.  The underlying
     * specification is keyed by a unique <code>ScaleName</code>
     * if and only if one is applicable to the dimension.
     * Otherwise, the specification is keyed by the dimension primitive. 
     * The returned Dimension is marked as a reference when the
     * specification had been defined earlier.
     * </p>
     *
     * @param 	dimension
     * 	dimension ordinal in the range 1 .. n
     *
     * @param uniqueDef
     * 	GSC directive which forbids two axes of a dimension from
     * 	being placed on the same side
     * 
     * @param expr
     * 	an expression
     *
     * @param scaleNames
     * 	a list of ScaleNames
     *
     * @param isUnknown
     * 	if true, axes are built without labels, ticks or other options
     *
     * @return 	a Dimension that was either retrieved or created
     *
     * @throws	TranslationFailureException
     * 	current specification contains a dimension which cannot currently
     * 	be translated.
     *
     * @throws UnrecognizedIdentifierException 
     * 	The GPL may be syntactically valid, but it uses an
     * 	unrecognized function. e.g., some new built-in function.
     *
     * @throws UnsupportedAestheticException
     * 	statement references an unsupported aesthetic
     *
     * @throws UnsupportedArgumentTypeException
     * 	<ol>
     * 		<li>statement may have a primitive
     * 		argument of arity = 1 whose type is not supported.</li>
     * 		<li>statement may have a primitive
     * 		argument of arity &gt; 1 whose type is not supported.</li>
     * 		<li>statement may have a named argument of arity = 1
     * 		whose type is not supported.</li>
     * 		<li>statement may have a named argument of arity &gt; 1 
     * 		whose type is not supported.</li>
     * 	</ol>
     */
    Dimension defineDimension(
    		final int dimension, 
    		final boolean uniqueDef,
    		final Expression expr,    		
    		final List scaleNames, 
    		final boolean isUnknown)
	    throws      
	    UnsupportedAestheticException,
	    TranslationFailureException,
	    UnsupportedArgumentTypeException, 
	    UnrecognizedIdentifierException,
	    UnsupportedFunctionException,
	    InvalidSystemConstantException,
	    UnparseableTextException
    {
    	if (dimension < 1) {
    	    throw new IllegalArgumentException(
    		"Unrecognized dimension: " + dimension);
    	}
    	
    	final int dimNestLevel = 
    		Expressions.getDimensionNestLevel(expr, dimension);

    	final DimensionPrimitive dim = 
    		Expressions.getDimensionPrimitive(dimension, dimNestLevel);
    	
    	/* The specification is keyed by the scale name when one applies,
    	 * otherwise by the dimension.
    	 */
    	final ScaleName scaleName = 
    		getScaleNameForDimension(pool.graphSpec, dim, scaleNames);
    	// A scale name wins over the dimension primitive as the cache key, so every element that
    	// names the same scale shares one specification, while unnamed uses share the one keyed by
    	// the dimension.
    	final Primitive key = (scaleName != null ? scaleName : dim);
    			
    	DimensionSpecification ds = 
    	    (DimensionSpecification) dimensionSpecs.get(key);
    	
    	// A cached specification is returned as a reference rather than rebuilt, so the first
    	// definition and the context it captured stay in force for every later use of the same
    	// key.
    	if (ds != null) {
    	    return new Dimension(ds, true);
    	}
    	
    	ds = createDimensionSpecification(
    	    dimension, uniqueDef, expr, scaleNames, isUnknown, dim);
    		
    	// Only a fully built specification is cached; if creation throws, nothing is stored and a
    	// later call for the same key tries again.
    	this.dimensionSpecs.put(key, ds);
    	
    	return new Dimension(ds, false);
    }
    
    /**
     * Creates a dimension specification for a specific expression.
     * 
     * @param 	dimension
     * 	dimension ordinal in the range 1 .. n
     * @param 	uniqueDef
     * 	GSC directive which forbids two axes of a dimension from
     * 	being placed on the same side
     * @param 	expr
     * 	an expression
     * @param 	scaleNames
     * 	a list of ScaleNames, possibly null
     * @param 	isUnknown
     * 	if true, axes are built without labels, ticks or other options
     * @param 	dim
     * 	the dimension primitive
     * @return 	the created DimensionSpecification
     *
     * @throws	TranslationFailureException 
     * 	could not translate SCALE argument
     * @throws UnrecognizedIdentifierException 
     * 	The GPL may be syntactically valid, but it uses an
     * 	unrecognized function. For example,	some new built-in function.
     * @throws UnsupportedAestheticException
     * 	statement references an unsupported aesthetic
     * @throws UnsupportedArgumentTypeException
     * 	<ol>
     * 		<li>statement may have a primitive
     * 		argument of arity = 1 whose type is not supported.</li>
     * 		<li>statement may have a primitive
     * 		argument of arity &gt; 1 whose type is not supported.</li>
     * 		<li>statement may have a named argument of arity = 1
     * 		whose type is not supported.</li>
     * 		<li>statement may have a named argument of arity &gt; 1 
     * 		whose type is not supported.</li>
     * 	</ol>
     */
    
    private DimensionSpecification createDimensionSpecification(
    	final int dimension, 
    	final boolean uniqueDef,
    	final Expression expr,
    	final List scaleNames, 
    	final boolean isUnknown,
    	final DimensionPrimitive dim)
	    throws UnsupportedAestheticException,
	    TranslationFailureException,
	    UnsupportedArgumentTypeException,
	    UnrecognizedIdentifierException,
	    UnsupportedFunctionException,
	    InvalidSystemConstantException,
	    UnparseableTextException
    {
    	final ProgramStatement[] scaleCalls = 
    		getProgramStatementsForDimension(dim, this.pool, scaleNames, true);

    	/* creates a DimensionSpecification using the expression
    	 * and the SCALE specification
    	 */
    	final DimensionSpecification ds =
    	    makeDimensionSpecification(expr, pool, scaleCalls);

    	// Obtain array of axis calls for all scales and guides referencing
    	// the dimension
    	
    	final FunctionCall[] axisCalls = 
    	    getAxisCallsForDimensionAndScales(scaleCalls, dim, pool);

        // Null, not an empty array, is the signal that neither the scales nor the guides name an
        // axis for this dimension.
        if (axisCalls == null) {
                    // there are no axis calls in scales or guides,
                    // so assume a single simple axis definition
            ds.addAxis(buildAxis(getDefaultAxisCall(dimension), isUnknown));
        } else {
            // At most two axes per dimension are accepted, one on each side; scale-linked and
            // dimension-linked axis calls are counted together here.
            if (axisCalls.length > 2) {
            	throw new TranslationFailureException(
        		    "Too many axis calls for dimension: " + dimension);
            }
             
            // Checks if some axis call falls on the same side of the coordinate system, 
            // in which case throws an exception 
            Boolean opposite = null;
            for (int i=0; i < axisCalls.length; i++) {
                // The side found for the first axis is carried into the check for the second, so
                // two axes that both use or both lack Opposite fail when uniqueDef is set.
                opposite = 
        		    validateAxisPosition(axisCalls[i], opposite, dimension, uniqueDef);
                // buildAxis returns null for an axis declared with Null, and that null is still
                // passed to addAxis.
                ds.addAxis(buildAxis(axisCalls[i], isUnknown));
                }
            }
        return ds;
    }
    
    /**
     * Retrieves an array of axis calls for a dimension or a specific scale 
     * for a particular dimension.
     * 
     * @param scaleCalls
     * 	scale calls
     * @param dim
     * 	a certain dimension we are trying to retrieve associated axis calls
     * @param pool
     * 	pool of translation context
     * 
     * @postcondition
     * 	If no axis calls, returns null, otherwise array of axis calls
     */
    
   static FunctionCall[] getAxisCallsForDimensionAndScales(
	    final ProgramStatement[] scaleCalls,
	    final DimensionPrimitive dim,
	    final Pool pool) 
    {
		final FunctionCall[] scaleAxisCalls =
		    getAxisFunctionCallsForScales(scaleCalls, pool);
		
		final FunctionCall[] dimensionAxisCalls =
		    getAxisFunctionCallsForDimension(dim, pool);
		
		return mergeAxisCalls(scaleAxisCalls, dimensionAxisCalls);
	}

	/**
	 * Verifies the validity of two axis calls for the same dimension.
	 * Two axis calls for a single dimension should not appear on the
	 * same side of the coordinate system.  In that case the call fails
	 * and throws <code>TranslationFailureException</code>.
	 * 
	 * @param nextAxisCall
	 *          an axis call in question
	 * @param opposite
	 *        	the position of the previous axis call, or <code>null</code>
	 * @param dimension
	 *          a dimension
	 * @param uniqueDef
	 * 			flag indicating whether checking opposite positioning is needed
	 * @return <code>Boolean.TRUE</code> if the next call is on the opposite
	 *         side, <code>Boolean.FALSE</code> if not, or <code>opposite</code>
	 *         unchanged if no check is needed
	 *      
	 * @throws TranslationFailureException
	 *    If two axis calls fall on the same side of the coordinates system, 
	 *    translation fails.
	 * 
	 */
	private static Boolean validateAxisPosition(
	    final FunctionCall nextAxisCall, 
	    final Boolean opposite,
	    final int dimension,
	    final boolean uniqueDef) 
	    throws TranslationFailureException 
	{
	    
		/* The logic: 
	     * Second axis call needs to go on the opposite side of the 
	     * first call, but both have to belong to the same dimension
	     */
	    
		if (!uniqueDef) {
			// Without uniqueDef no side check is made and the previous side is passed through
			// unchanged, which may still be null.
			return opposite;
		}
	    
		FunctionCall ac = nextAxisCall.getNamedArgument(lib.getType("Opposite"));
	    
		if (ac != null) {
			// A second axis with Opposite conflicts only with a first axis that also had Opposite;
			// a first axis without it gives FALSE and is accepted.
			if (opposite != null && opposite.booleanValue()) {
				throw new TranslationFailureException(
					"Too many axis calls in same position for dimension: " 
					+ dimension);
			}
			return Boolean.TRUE; //The dimension is to be drawn on the opposite side of coords 
	    } else {
	    	/* Default call for each axis is not to draw on the opposite side */
	    	if (opposite != null && !opposite.booleanValue()) {
	    		throw new TranslationFailureException(
	    				"Too many axis calls in same position for dimension: " 
	    				+ dimension);
	    	}
	    	return Boolean.FALSE; // The dimension is to be drawn on the same side.
	    }
	}
	
	/**
	 * Returns one input as-is when the other is null, so the result is null only when both are
	 * null; otherwise scale-linked calls come first, then dimension-linked ones.
	 */
	private static FunctionCall[] mergeAxisCalls(
	    final FunctionCall[] scaleAxisCalls,
	    final FunctionCall[] dimensionAxisCalls)
	{
		if (scaleAxisCalls == null) {
			return dimensionAxisCalls;
		}
		
		if (dimensionAxisCalls == null) {
			return scaleAxisCalls;
		}
		
		final FunctionCall[] all =
			new FunctionCall[scaleAxisCalls.length + dimensionAxisCalls.length];
		
		
		System.arraycopy(scaleAxisCalls, 0, all, 0, scaleAxisCalls.length);
		System.arraycopy(dimensionAxisCalls, 0, all, scaleAxisCalls.length, dimensionAxisCalls.length);
		
		return all;
	}
	
	private static DimensionSpecification makeDimensionSpecification(
	    final Expression expr,
	    final Pool pool,
	    final ProgramStatement[] spec) 
	    throws 
	    	UnsupportedFunctionException, 
	    	UnsupportedArgumentTypeException, 
	    	UnsupportedAestheticException,
	    	TranslationFailureException,
	    	UnrecognizedIdentifierException,
	    	UnparseableTextException 
	{
		/* Expression has no scales, not even implied ones,
		 * which can happen if we're looking for a missing dimension.
	     */
		if (spec == null) {
			// A specification built without a scale is what a dimension gets when the expression
			// implies none.
			return new DimensionSpecification(false);
		}
		
		// Only the first matching SCALE statement decides the converter and the dimension
		// specification; any further statements in the array affect only which axis calls are
		// found.
		final FunctionCall fc = spec[0].getFunctionCall();
	    final ScaleConverter converter =
	        ScaleConverter.getScaleConverter(fc.getFunction()); 

	    return converter.makeDimensionSpecification(fc, pool, expr);
	}

    private static ScaleName getScaleNameForDimension(
	    final StatementList graphSpec,
	    final DimensionPrimitive dim,
	    final Collection scaleNames)
    {    
    	final StatementLabel scaleLb =
	    lib.getStatementLabel("SCALE");

	ScaleName scaleName = null;
	
		// Each scale name must belong to a SCALE statement; with assertions off, an undefined name
		// reaches isSameDimension with a null statement.
		for (Iterator it = scaleNames.iterator(); it.hasNext(); ) {
			final ScaleName sn = (ScaleName) it.next();
			
			final ProgramStatement st = 
				(ProgramStatement) 
					Specifications
						.findStatement(graphSpec, scaleLb, sn);

			assert st != null : "Undefined scale name=" + sn;
			
			if (isSameDimension(st, dim)) {
				// At most one of the given scale names may cover a given dimension, otherwise the
				// key for the dimension would be ambiguous.
				if (scaleName != null) {
					throw new IllegalArgumentException(
		    	"ScaleNames " + scaleNames 
		    		+ " contains multiple scales for dimension " + dim);
				}
				scaleName = sn;
			}
		}
		return scaleName;
	}
    
    /**
     * Retrieves all SCALE statements specifying the dimension
     * 
     * @param dim
     * 	dimension primitive
     * @param pool
     * 	translation context
     * @param scaleNames
     * 	scale names, could be empty
     * @param forceSpec
     * 	flag restricting named scales to the requested scale names
     * @return
     * 	the SCALE statements for the dimension, or null if none
     *    
     * @throws TranslationFailureException
     * 		if no scale names are given and the dimension has
     * 		more than one scale
     * 
     */
    static ProgramStatement[] getProgramStatementsForDimension(
	    final DimensionPrimitive dim,
	    final Pool pool,
	    final List scaleNames,
	    final boolean forceSpec)
    	throws TranslationFailureException
    {    
		final StatementLabel scaleLb = lib.getStatementLabel("SCALE");
		// With forceSpec and no requested names, only an unambiguous single scale for the
		// dimension is accepted.
		if (forceSpec && (scaleNames == null || scaleNames.isEmpty())) {
			 return getUnlabeledScaleCallForDimension(dim, pool);
		}
	    
		final List scales =
		    Specifications.getStatements(pool.graphSpec, scaleLb);
		
		if (scales.isEmpty()) {
	    // No scales have been specified
		    return null;
		}
		
		final List scaleCalls = new ArrayList();
		
		/* First make scaleNames efficiently accessible as a map.
		 */
		final Map scaleNameMap = new HashMap();
		
		if (scaleNames != null) {
			for (Iterator it = scaleNames.iterator(); it.hasNext();) {
				scaleNameMap.put(it.next(), Boolean.TRUE);
			}
		}
	
		ProgramStatement scaleCall = null;
		int numScalesForDim = 0;
	
		final int nCalls = scales.size();
		for (int i = 0; i < nCalls; ++i) {
			final ProgramStatement stmt = (ProgramStatement) scales.get(i);
			if (!isSameDimension(stmt, dim)) {
				continue; // not the right dimension
			}
	    
			numScalesForDim++;
			
			final Name name = stmt.getName();
			
			/* The statement is taken if names are not enforced,
			 * if the scale has no name, or if its name was
			 * requested in the scaleNames list.
			 */
			
			if (            !forceSpec
				|| name == null 
				|| scaleNameMap.get(name) != null) {
	    	    
				scaleCalls.add(stmt);
			}
	    
			// Remembers the last matching statement, which is only used when exactly one statement
			// matched the dimension.
			scaleCall = stmt;
		}
		
		// A lone scale for the dimension is taken even when its name was not requested, so a
		// single named scale works without being listed.
		if (numScalesForDim == 1 && scaleCalls.isEmpty()) {
	    // There's exactly one scale call for the requested
	    // dimension so take it even if it wasn't requested.
			scaleCalls.add(scaleCall);
		}
		
		if (scaleCalls.isEmpty()) {
			return null;
		}
		
		ProgramStatement[] arr = new ProgramStatement[scaleCalls.size()];
		scaleCalls.toArray(arr);
		
		return arr;
	}

	/**
	 * Retrieves the unique scale call for a specific dimension. 
	 * 
	 * @param dim
	 * 	Some dimension
	 * @param pool
	 * 	pool of translation context
	 * @return unique scale call or null if none
	 * @throws TranslationFailureException
	 * 	thrown if ambiguous scale on dimension
	 * 
	 * @precondition
	 * 	Only called when no scaleNames are defined
	 * @postcondition
	 * 	Returns null or the unique scale call for the dimension 
	 */
	
	private static ProgramStatement[] getUnlabeledScaleCallForDimension(
		final DimensionPrimitive dim,
		final Pool pool) 
		throws TranslationFailureException {
    
		final StatementLabel scaleLb =
	    lib.getStatementLabel("SCALE");
		
		final List scales =
	    Specifications.getStatements(pool.graphSpec, scaleLb);
		
		if (scales.isEmpty()) {
	    // No scales have been specified
			return null;
		}
		
		int numScalesForDim = 0;
		ProgramStatement defCall = null;
		
		final int nCalls = scales.size();
		
		for (int i = 0; i < nCalls; i++) {
	    	final ProgramStatement stmt = (ProgramStatement) scales.get(i);
	    	if (!isSameDimension(stmt, dim)) {
	    		continue; // not the right dimension
	    	}
	    	defCall = stmt;
	    	numScalesForDim++;
		}
	
		if (numScalesForDim == 0) {
			// No scale
			return null;
		} else if (numScalesForDim > 1) {
			// With no scale names to choose by, two or more scales on one dimension cannot be told
			// apart.
			throw new TranslationFailureException(
		    "Ambiguous scale on dimension. Element does not reference a SCALE for dimension " +
		    		dim.getFirstDim().intValue() + ".");
		}
		
		return new ProgramStatement[] { defCall };
		}

    /**
     * Matches by DimensionPrimitive.isSameDimension, so nesting level can matter; the int overload
     * below compares only the first dimension ordinal.
     */
    static FunctionCall[] getScaleFunctionCallsForDimension(
	    final DimensionPrimitive dim,
	    final Pool pool)
    {
    	if (dim == null) {
    		return null;
    	}
	
		final List scaleCalls =
		    Specifications.getStatements(
			    pool.graphSpec, 
			    lib.getStatementLabel("SCALE"));
		
		final int nCalls = scaleCalls.size();
		
		final List dimFcList = new ArrayList();
		
		for (int i = 0; i < nCalls; ++i) {
	    	addFunctionCallForDimToList(
	    			((ProgramStatement)scaleCalls.get(i)).getFunctionCall(), 
	    			dim, 
	    			dimFcList);
		}
		
		return functionCallsToArray(dimFcList);
	}

    static FunctionCall[] getScaleFunctionCallsForDimension(
	    final int dimension,
	    final Pool pool) 
    {
		final List scaleCalls =
		    Specifications.getStatements(
			    pool.graphSpec, 
			    lib.getStatementLabel("SCALE"));

		final int nCalls = scaleCalls.size();
		final List dimFcList = new ArrayList();
	
		for (int i = 0; i < nCalls; ++i) {
			addFunctionCallForAllDimToList(
				((ProgramStatement) scaleCalls.get(i)).getFunctionCall(), 
				dimension, 
				dimFcList);
		}
		return functionCallsToArray(dimFcList);
	}
	
	private static void addFunctionCallForAllDimToList(
	    final FunctionCall fc, 
	    final int dimension,
	    final List list) 
	{
		final FunctionCall namedArg = 
		    fc.getNamedArgument(lib.getType("Dim"));
		
		if (namedArg == null) {
			 return; // not a dim function call
		}
		
		// A Dim argument's first primitive is taken to be a DimensionPrimitive; any other type
		// fails the cast.
		DimensionPrimitive dim = 
		    (DimensionPrimitive) namedArg.getPrimitiveArgument(0);
		
		// Only the first dimension ordinal is compared, so for example dim(2) matches any nested
		// form whose first ordinal is 2.
		if (dim.getFirstDim().intValue() == dimension) {
		    list.add(fc);
		}
	}
	
	/**
	 * Verifies, whether a statement specifies the correct dimension.
	 *
	 * @param   st
	 *          scale statement
	 *
	 * @param   dim
	 *          dimension
	 *
	 * @return  true if specifies the correct dimension, false otherwise
	 */    
	private static boolean isSameDimension(
	    final ProgramStatement st,
	    final DimensionPrimitive dim)
	{ 
		final FunctionCall namedArg = 
			st.getFunctionCall().getNamedArgument(lib.getType("Dim"));
		
		if (namedArg == null) {
			return false; // has no dim argument
		}
		return dim.isSameDimension(
				(DimensionPrimitive) namedArg.getPrimitiveArgument(0));
	}

    private static void addFunctionCallForDimToList(
	    FunctionCall fc, 
	    DimensionPrimitive dim,
	    List list) 
    {
		final FunctionCall namedArg = fc.getNamedArgument(lib.getType("Dim"));
	
		if (namedArg == null) {
			return; // not a dim function call
		}
	
		if (dim.isSameDimension((DimensionPrimitive) namedArg.getPrimitiveArgument(0))) {
			list.add(fc);
		}
	}
	
	/**
	 * Retrieves all axis calls referencing the given scale calls.
	 * 
	 * @param scaleCalls
	 *          An array of scale calls. Can be an empty array or 
	 *          null.
	 * @param pool 
	 *          pool of translation context
	 * @return An array of all axis calls satisfying the above criteria or null if none.
	 *          
	 * @postcondition
	 * 	Scale calls are unmodified
	 * 	Axis calls are unmodified
	 */    
	private static FunctionCall[] getAxisFunctionCallsForScales(
		ProgramStatement[] scaleCalls, 
	    Pool pool) 
	{
		if (scaleCalls == null || scaleCalls.length < 1) {
			return null;
		}
		final Map scaleNames = new HashMap();
		
		for (int i = 0; i < scaleCalls.length; ++i) {
			Name name = scaleCalls[i].getName();
			if (name != null) {
				// Names are compared by identifier string, since the AxisScale argument in a guide
				// is a separate Name object from the scale's name.
				scaleNames.put(name.getIdentifier(), Boolean.TRUE);
			}
		}
		// Obtain list of guide statements
		final List guideCalls =
		    Specifications.getStatements(
			    pool.graphSpec, 
			    lib.getStatementLabel("GUIDE"));
		
		final int nCalls = guideCalls.size();
		final List cList = new ArrayList();
		
		final Function f = lib.getFunction("axis");
		
		for (int i = 0; i < nCalls; ++i) {
		
			final FunctionCall fc =
			((ProgramStatement) guideCalls.get(i)).getFunctionCall();
		
			if (!f.equals(fc.getFunction())) {
				continue; // not an axis function call
			}
		
			final FunctionCall namedArg = fc.getNamedArgument(lib.getType(AXIS_SCALE));
			// An axis guide without an AxisScale argument is tied to no scale; it can still be
			// found through its Dim argument.
			if (namedArg == null) {
				continue;
			}
			
			Name sName = (Name) namedArg.getPrimitiveArgument(0);
			if (scaleNames.get(sName.getIdentifier()) != null) {
				cList.add(fc);
			}
		}
		if (cList.isEmpty()) {
			return null;
		}
		FunctionCall[] arr = new FunctionCall[cList.size()];
		cList.toArray(arr);
		
		return arr;
	}
	
	/**
	 * Returns all axis calls of a particular dimension defined
	 * in the GuideSpec part of the graph specification.
	 * 
	 * @param dim
	 * 	The dimension for which we want to retrieve all the axis calls
	 * @param pool
	 * 	Pool for translation context
	 * @return
	 * 	An array of all axis calls, or null if none
	 * 
	 * @postcondition
	 * 	Axis calls are unmodified
	 * 	GuideSpec part of the graph specification still contains
	 * 	unmodified statements
	 */
	
	static FunctionCall[] getAxisFunctionCallsForDimension(
	    DimensionPrimitive dim,
	    Pool pool) 
	{
		if (dim == null) {
			return null;
		}
		final List guideSpecList =
		    Specifications.getStatements(
			    pool.graphSpec, 
			    lib.getStatementLabel("GUIDE"));
		final int nCalls = guideSpecList.size();
		
		final List axisList = new ArrayList();
		final Function f = lib.getFunction("axis");
	
		for (int i = 0; i < nCalls; ++i) {
			final FunctionCall fc =
			((ProgramStatement) guideSpecList.get(i)).getFunctionCall();
			if (!f.equals(fc.getFunction())) {
				continue; // not an axis function call
			}
			addFunctionCallForDimToList(fc, dim, axisList);
		}
		
		return functionCallsToArray(axisList);
	}
	
	private static FunctionCall[] functionCallsToArray(List fcList) {
		if (fcList.isEmpty()) {
			return null;
		}
		
		final FunctionCall[] arr = new FunctionCall[fcList.size()];
		fcList.toArray(arr);
		return arr;
	}
	/**
	 * Convert an axis function call to an AxisSpecification
	 * 
	 * @param   fc
	 *          an axis function call; This must have been created from
	 *          a valid GPL statement.
	 * @param   isUnknown
	 *          if true, a bare axis without labels, ticks or other
	 *          options is returned
	 *          
	 * @return  <code>AxisSpecification</code> AxisSpecification
	 *          based on axis function call. If axis null is used, returns null.
	 *
	 * @precondition
	 * 	The axis call belongs to a legitimate statement
	 * 
	 * @postcondition
	 * 	axis call remains intact
	 */
	
	static AxisSpecification buildAxis(
		FunctionCall fc,
		boolean isUnknown) 
	throws
		InvalidSystemConstantException,
		UnrecognizedIdentifierException,
		UnparseableTextException 
	{
		// An axis declared with Null yields no specification at all, even when isUnknown is false.
		if (fc.getNamedArgument(lib.getType("Null")) != null) {
			return null;
		}
	    
		// The colour is resolved before the isUnknown check, so an invalid colour constant fails
		// even for a bare axis.
		final StyleSpecification probeStyle =
			getColorStyleSpec(fc.getNamedArgument(lib.getType("ColorLiteral")));
		
		final AxisSpecification axis = new AxisSpecification();
		// An unknown axis keeps only its existence: no label, ticks, side or percent transform.
		if (isUnknown) {
			return axis;
		}
		
		addAxisLabel(fc, axis, probeStyle);
	
		MajorTicksSpecification mj = buildMajorTicks(fc, probeStyle);
		if (mj != null) {	    
		    axis.setMajorTickChild(mj);
		}
		    
		if (fc.getNamedArgument(lib.getType("Opposite")) != null) {
		    axis.setOpposite(Boolean.TRUE);
		}
		
		if (fc.getNamedArgument(lib.getType("Percent")) != null) {
			axis.setTransform(AxisTransformType.PERCENT);
		}
		
		return axis;
	}

	private static StyleSpecification getColorStyleSpec(
		final FunctionCall fc)
		throws 
			InvalidSystemConstantException,
			UnrecognizedIdentifierException
	{
		if (fc == null) {
			return null;
		}
		
		final SystemConstant sc = 
	    	(SystemConstant) fc.getPrimitiveArgument(0);
	
	    final Color c = 
	    	SystemConstantValueConverter.makeColor(sc);
	    
	    final StyleSpecification probeStyle = new StyleSpecification();
	
	    probeStyle.setColor(c, true);
	    return probeStyle;
	}

	private static void addAxisLabel(
	    FunctionCall fc,
	    final AxisSpecification axis,
	    final StyleSpecification probeStyle) 
	{
		final FunctionCall lcall = 
			fc.getNamedArgument(lib.getType("LabelLiteral"));
		
		if (lcall != null) {
	    
			final String annot = 
				FunctionCalls
					.concatenate((PrimitiveArgument) lcall.getArgument());
			
			// A plain text label is used when no colour is given; otherwise the label carries the
			// colour style.
			if (probeStyle == null) {
				axis.setLabel(annot);
		    } else {
		    	final LabelSpecification als =
		    		new LabelSpecification(annot);
		    	als.setStyle(probeStyle);
		    	axis.setLabel(als);    
		    }    
		}
	}

	private static void addAxisFormat(
	    FunctionCall axisCall,
	    MajorTicksSpecification mj) 
	{
		final FunctionCall namedArg = axisCall.getNamedArgument(lib.getType("OutputFormat"));
		if (namedArg != null) {
			DateTimeFormatSpecification fs = new DateTimeFormatSpecification();
			// Only format.date and format.time are told apart; any other output format function is
			// treated as date-time.
			if (namedArg.getFunction().equals(lib.getFunction("format.date"))) {
				fs.setBaseFormat(DateTimeType.DATE);
			} else if (namedArg.getFunction().equals(lib.getFunction("format.time"))) {
				fs.setBaseFormat(DateTimeType.TIME);
			} else {
				fs.setBaseFormat(DateTimeType.DATETIME);
			}
			mj.setLabelFormatChild(fs);
		}
	}
	
	private static MajorTicksSpecification buildMajorTicks(
		FunctionCall fc,
		StyleSpecification probeStyle) 
	throws UnparseableTextException
	{
		boolean isBuilt = true;
		
		final FunctionCall namedArg = fc.getNamedArgument(lib.getType("Ticks"));
		
		if (namedArg != null) {
			FunctionCall nullArg = namedArg.getNamedArgument(lib.getType("Null"));
	    	// Ticks with Null suppresses major ticks, and with them the format, start, delta and
	    	// gridlines, which all hang off the tick specification.
	    	if (nullArg != null) {
	    		isBuilt = false;
	    	}
		}
	
		if (!isBuilt) {
			return null;
		}
		MajorTicksSpecification ms = new MajorTicksSpecification();
		
		// Format, start, delta and gridlines are all attached to the major tick specification.
		addAxisFormat(fc, ms);
		addAxisStart(fc, ms);
		addAxisDelta(fc, ms);
		addGridlines(fc, ms, probeStyle);   
		if (probeStyle != null) {
			ms.setStyle(probeStyle);
		    // The colour is applied both to the tick specification as a whole and to its mark.
		    ms.setStyle("mark", probeStyle);
		}
		return ms;
	}
	
	private static void addAxisStart(
	    FunctionCall fc,
	    MajorTicksSpecification ms) 
	  throws UnparseableTextException {
	    //checks whether start parameter was presented in guide command
	    //and adds the specification to the axis specification
	    FunctionCall startFunc = fc.getNamedArgument(lib.getType("Start"));
	    if (startFunc != null) {
	        final Primitive axisStart = startFunc.getPrimitiveArgument(0);
	        
	        // Value is either a real or a string
	        
	        if (axisStart instanceof RealPrimitive) {
	            final RealPrimitive real = (RealPrimitive) axisStart;
	            ms.setBase(new DataValue(real.getReal()));
	        } 
	        else if (axisStart instanceof StringPrimitive) {
	            // A string start value is parsed as a date, and an unparsable string throws
	            // UnparseableTextException.
	            ms.setBase(
	        		DateConverter.parse(
	        			((StringPrimitive) axisStart).toString()));
	        }
	    }
	}

	private static void addAxisDelta(
	    FunctionCall fc,
	    MajorTicksSpecification ms) 
	{
	    //checks whether delta parameter was presented in guide command
	    //and adds the specification to the axis specification
	    FunctionCall deltaFunc = fc.getNamedArgument(lib.getType("Delta"));
	    if (deltaFunc != null) {
	        final Primitive axisDelta = deltaFunc.getPrimitiveArgument(0);
	        // Value is a real
	        if (axisDelta instanceof RealPrimitive) {
	            final RealPrimitive real = (RealPrimitive) axisDelta;
	            ms.setDelta(new Double(real.getReal()));
	        }
	    }
	}
	
	private static void addGridlines(
	    FunctionCall fc, 
	    MajorTicksSpecification tickMarks,
	    StyleSpecification probeStyle) 
	{
		FunctionCall namedArg = fc.getNamedArgument(lib.getType("GridLines"));
		if (namedArg != null) {
			GridlineSpecification gr = new GridlineSpecification();	
	    	// The gridline style may be null when no colour is given.
	    	gr.setStyle(probeStyle);
	    	tickMarks.setGridLinesChild(gr);	    
		}
	}
 

    /**
     * Retrieve default axis call.
     * 
     *
     * @param   dim
     * 	dimension ordinal
     *
     * @return  The default axis call, <pre>axis(dim(n))</pre>
     */
    public static FunctionCall getDefaultAxisCall(final int dim) {
		// The arguments are built from a known function and a dimension primitive, so an
		// ArgumentException is treated as impossible.
		try {
		final FunctionCall axisParam = 
	    	new FunctionCall(
	    			lib.getFunction("dim"), 
	    			new PrimitiveArgument(new DimensionPrimitive(dim)));
		
		return new FunctionCall(
		    lib.getFunction("axis"), 
		    new NamedArgument(axisParam));

		} catch (final ArgumentException ae) {
		    throw new NeverShouldHappenException(ae);
		}
    }

    /**
     * inner class that exposes AxisBuilder private methods for the purpose
     * of testing them.
     */
    static final class StaticDebugger {
	private StaticDebugger() {;}
	
	static ScaleName getScaleNameForDimension(
		final StatementList graphSpec,
	    final DimensionPrimitive dim,
	    final Collection scaleNames)
	{
	    return AxisBuilder.getScaleNameForDimension(graphSpec, dim, scaleNames);
	}
    }
}
