package com.qualara.gpl.hidden.translator.positionBuilder;

import com.qualara.gpl.hidden.translator.CoordinateTransform;
import com.qualara.gpl.hidden.translator.ExpressionFinder;
import com.qualara.gpl.hidden.translator.InvalidExpressionException;
import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.hidden.translator.PoolHelper;
import com.qualara.gpl.hidden.translator.ScaleConverter;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.hidden.translator.UnsupportedAestheticException;
import com.qualara.gpl.hidden.translator.UnsupportedArgumentTypeException;
import com.qualara.gpl.hidden.translator.UnsupportedExpressionException;
import com.qualara.gpl.hidden.translator.UnsupportedFunctionException;
import com.qualara.gpl.hidden.translator.coord.Parallel;
import com.qualara.gpl.hidden.translator.coord.Polar;
import com.qualara.gpl.hidden.translator.coord.Wrap;
import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.GplSyntaxException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.primitive.LengthPrimitive;
import com.qualara.gpl.syntax.primitive.ScaleName;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementLabel;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.DimensionReferenceSpecification;
import com.qualara.vis.specification.coordinate.InsetTransformSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;
import com.qualara.vis.specification.facet.FacetingSpecification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * PositionBuilder is responsible for creating the necessary SDL that describes
 * the position of the graphic elements in the created graph.
 */
public final class PositionBuilder {
	
	private static final Library lib = GplLibrary.getInstance();
	private final Pool pool;
	// number of cluster variables
    private int clusterCount = 0;
	private FacetLayoutSpecification facetLayout;
	private FacetingSpecification faceting;
    private Map nestedExpressionVariableSpecs;
	private Map coordinatesSpecificationMap;
	private Map coordinateScales;
	private final AxisBuilder axisBuilder;
	
    /**
     * One coordinates specification per combination of element scales.
     */
    private CoordinatesSpecification[] coordinatesSpecifications;

    private static String AXIS_POSITION_MSG =
    "Too many axis calls in same position for dimension: " ;
    private CoordinateTransform coordinates;

	
	public PositionBuilder(Pool pool)
			throws UnsupportedFunctionException, TranslationFailureException,
            InvalidExpressionException, UnrecognizedIdentifierException,
            UnsupportedAestheticException, UnsupportedArgumentTypeException,
            InvalidSystemConstantException, UnsupportedExpressionException,
            UnparseableTextException {
	    this.pool = pool;
        nestedExpressionVariableSpecs = new java.util.HashMap();
        coordinatesSpecificationMap = new java.util.HashMap();
        axisBuilder = new AxisBuilder(pool);
        // This must be built before buildCoordinatesSpecifications, because getScaleNames rejects
        // any scale name missing from this map.
        coordinateScales = this.buildCoordinateScales(pool);
        List statementList = Specifications.getStatements(pool.graphSpec,
                lib.getStatementLabel("ELEMENT"));
        // Every later step reads element 0 of this list, so an empty list is refused here rather
        // than failing with an index error.
        if (statementList.isEmpty())
            throw new IllegalArgumentException(
                    "An element statement is required");
		// This check comes before any specification is built, so mismatched facet expressions fail
		// fast.
		checkForDifferentFacetExpressions(pool, statementList);
		ProgramStatement coordStatement = PositionBuilder.getCoordStatement(
				pool.graphSpec);
		// A missing coord statement is replaced by the default rect over dims 1 and 2.
		if (coordStatement == null)
			coordStatement = getDefaultCoordStatement();
		assert coordStatement != null;

        // at this point coordStatement was not null
        coordinatesSpecifications =
                this.buildCoordinatesSpecifications(pool,
                coordStatement,
                statementList);

		// clusterCount has only just been set by buildCoordinatesSpecifications. Moving this block
		// earlier would pass 0 clusters to the converter and to the facet test.
		int coordCount = pool.getCoordCount();
		// Only the first element's expression decides faceting; checkForDifferentFacetExpressions
		// has already required all elements to share the facet part.
		Expression expression = getPositionExpression(pool, 
					(Statement) statementList.get(0));
        ExpressionConverter expConverter = new ExpressionConverter(expression,
                pool, coordCount + clusterCount
                );
        // The layout is built only when there are more dimensions than coordinates plus clusters,
        // or when any nesting exists. Otherwise faceting and facetLayout stay null.
        if (isFacetedOrNested(expConverter, clusterCount, coordCount)) {
			// build faceting specification
			faceting = expConverter.getFacetingSpecification();
            // build facet layout specification
            facetLayout = PositionBuilder.buildFacetLayoutSpecification(
                    expConverter,
                    expression, 
                    pool,
                    faceting,nestedExpressionVariableSpecs);
            // this.coordinates is always non-null here, because the statement list is non-empty
            // and so the build loop ran at least once.
            addUnstructuredFacetMethodIfAppropriate(this.coordinates,
					                  facetLayout);
		}
	}

    /**
     * Map from scale name to scale function call.
     * 
     * @param pool
     * @return
     */
    private Map buildCoordinateScales(Pool pool) {
        Map scaleMap = new java.util.HashMap();
        List scaleStatements = Specifications.getStatements(pool.graphSpec,
                lib.getStatementLabel("SCALE"));
        int scaleStatementCount = scaleStatements.size();
        for (int scsc = 0; scsc < scaleStatementCount; scsc++) {
            ProgramStatement scaleProgramStatement = (ProgramStatement) scaleStatements
                    .get(scsc);
            FunctionCall scaleFunctionCall = scaleProgramStatement
                    .getFunctionCall();
            // Only SCALE statements that carry a dim argument are recorded, so aesthetic scales
            // without dims cannot be used as coordinate scales.
            if (scaleFunctionCall.getNamedArgument(lib.getType("Dim")) != null)
                scaleMap.put(scaleProgramStatement.getName(), scaleFunctionCall);
        }
        return scaleMap;
    }

    /**
     * The key-value pairs in the returned map map a scales combination key
     * to ProgramStatement objects. Since there can be
     * more than one element statement for the same coordinates specification,
     * the value is a list of ProgramStatement objects.
     * 
     * The key is used below as a key in
     * coordinatesSpecificationMap to get the corresponding coordinates
     * specification.
     * 
     * @param statementList  element statements
     * @return A map from scales combination key to List of ProgramStatement.
     */
    private Map buildScalesComboMap(List statementList)
        throws UnrecognizedIdentifierException {
        Map scalesCombinationMap = new java.util.HashMap();
        int statementListLength = statementList.size();
        for (int slc = 0; slc < statementListLength; slc++) {
            ProgramStatement elementProgramStatement = 
                (ProgramStatement) statementList.get(slc);
            //create key
            String key = this.makeCoordinatesKey(
                    elementProgramStatement.getFunctionCall().getNamedArgument(
                            lib.getType("Scales")));
            //add key value pair to map
            List elementProgramStatements = (List) scalesCombinationMap.get(
                    key);
            // Several element statements can share one combination; they are appended in their
            // original order.
            if (elementProgramStatements == null) {
                elementProgramStatements = new java.util.ArrayList();
                scalesCombinationMap.put(key, elementProgramStatements);
            }
            elementProgramStatements.add(elementProgramStatement);
        }
        return scalesCombinationMap;
    }

    /**
     * Get the coordinates specification array associated with the array
     * of coordinate transformations for this.pool.
     * @return the coordinatesSpecifications array.
     */
    public CoordinatesSpecification [] getCoordinatesSpecifications() {
        assert coordinatesSpecifications != null;
        return this.coordinatesSpecifications;
    }

    
    /**
     * If there is only one combination of scales then this call should return
     * null, and the default coordinatesSpecifications should be used. If a
     * legitimate coordinates object is returned then this coordinates
     * object should be used for the specified element FunctionCall.
     * @param elementFunctionCall
     * @return
     */
    public CoordinatesSpecification getCoordinatesSpecificationForElement(
            FunctionCall elementFunctionCall)
        throws UnrecognizedIdentifierException {
        // With a single combination there is one shared specification, and callers fall back to
        // getCoordinatesSpecifications.
        if (this.coordinatesSpecificationMap.size() < 2 )
            return null;
        // An element whose combination was never registered yields null.
        return (CoordinatesSpecification) this.coordinatesSpecificationMap.get(
                this.makeCoordinatesKey(elementFunctionCall.getNamedArgument(
                        lib.getType("Scales"))));
    }

    
    /**
     * Make the key of a specified coordinates function call.
     * @param coordinatesFunctionCall
     * @return coordinatesFunctionCall as a string
     */
    private String makeCoordinatesKey(FunctionCall coordinatesFunctionCall)
        throws UnrecognizedIdentifierException {
        // Elements without a scales argument all share the key "_".
        if (coordinatesFunctionCall == null)
            return "_";
        ScaleName [] scaleNames =
            this.getScaleNames(coordinatesFunctionCall);
        String combination = "";
        // Names are sorted first, so scales(b, a) and scales(a, b) both give the key "_a_b". The
        // leading underscore keeps an empty name list distinct from null-free input.
        for (int nsc = 0; nsc < scaleNames.length; nsc++)
            combination += "_" + scaleNames[nsc];
        return combination;
    }

    /**
     * This method may return multiple scale names
     * @param coordinatesFunctionCall
     * @return the sorted scale names as an array
     */
    private ScaleName[] getScaleNames(FunctionCall coordinatesFunctionCall)
            throws UnrecognizedIdentifierException {
        if (coordinatesFunctionCall == null)
            return new ScaleName[0];
        PrimitiveArgument primitiveArgument = (PrimitiveArgument)
                coordinatesFunctionCall.getArgument();
        List primitivesList = primitiveArgument.getPrimitives();
        // Every name must be a known coordinate scale; the first unknown one from the end is
        // reported.
        for (int plc = primitivesList.size() - 1; plc > -1; plc--) {
            ScaleName scaleName = (ScaleName) primitivesList.get(plc);
            if (coordinateScales. get(scaleName) == null)
                throw new UnrecognizedIdentifierException(scaleName);
        }
        // The primitives list from the argument is sorted directly, so the function call's own
        // argument order changes as a side effect.
        java.util.Collections.sort(primitivesList);
        ScaleName[ ] scaleNames = new ScaleName[primitivesList.size()];
        scaleNames = (ScaleName[]) primitivesList.toArray(scaleNames);
        return scaleNames;
    }





    
    /**
     * Returns the number of defined coordinates.
     * @return coordinateCount
     */
    public int getCoordinateCount() {
        return getCoordinateCount(pool);
    }

	public VariableSpecification[] getCoordinateVariables(Statement elem)
            throws UnsupportedFunctionException, InvalidExpressionException,
            UnrecognizedIdentifierException, TranslationFailureException { 
        Expression expression = getPositionExpression(pool, elem);
        ExpressionConverter expConverter = new ExpressionConverter(expression,
                pool, pool.getCoordCount() 
                );
        VariableSpecification[] coordinateVariables = expConverter.getVariableSpecifications();
        // Only replaced slots differ from the converter's array; the clone keeps the converter's
        // array itself untouched.
        VariableSpecification[] newCoordinateVariables = 
            coordinateVariables.clone();
        // Replace nested expression variables with their scaled versions
        for (int dimensionCount = 0; dimensionCount < coordinateVariables.length; dimensionCount++) {
            // Nest dimensions are 1-based while the variable array is 0-based.
            if (Expressions.isDimensionNested(expression, dimensionCount + 1)
                && coordinateVariables[dimensionCount] instanceof
                   ExpressionVariableSpecification) {
                String expString = ((ExpressionVariableSpecification)
                        coordinateVariables[dimensionCount]).getExpression();
                VariableSpecification var =
                    (VariableSpecification)nestedExpressionVariableSpecs.get(expString);
                // Nested expressions with no recorded scaled copy keep the converter's variable.
                if (var != null)
                    newCoordinateVariables[dimensionCount] = var;
            }
        }
        return newCoordinateVariables;
    }
	
	public FacetLayoutSpecification getFacetLayoutSpecification() {
		return facetLayout;
	}

	public FacetingSpecification getFacetingSpecification() {
		return faceting;
	}
	
	public void assignCoordinateVariables( ElementSpecification elementSpec,
                                           VariableSpecification[] variables ) {
		// coordinates is set during construction, so this only fails if construction was
		// interrupted.
		if (coordinates == null)
			throw new NullPointerException("Coordinates are null");
        coordinates.assignCoordinateVariables( elementSpec, variables );
	}

    
    

    /**
     * This method is responsible for creating multiple
     * coordinates specifications
     * 
     * @param pool
     *            a GPL model that defines what all of the semantic GPL
     *            statements are
     * @param coordStatement
     *            coord statement
     * @param statementList
     *            element statements
     * @return array of CoordinatesSpecification objects
     */
    private CoordinatesSpecification[] buildCoordinatesSpecifications(
            Pool pool,
            ProgramStatement coordStatement, 
            List statementList)
        throws UnsupportedFunctionException, TranslationFailureException,
        UnsupportedAestheticException, UnsupportedArgumentTypeException,
        UnrecognizedIdentifierException, InvalidExpressionException,
        InvalidSystemConstantException,UnparseableTextException {
        if (coordStatement == null)
            coordStatement = getDefaultCoordStatement();
        Map msts = this.buildScalesComboMap(statementList);
        String [] coordinatesGroupNames =
            (String[]) msts.keySet().toArray(new String[msts.size()]);
        CoordinatesSpecification[] cds =
            new CoordinatesSpecification[coordinatesGroupNames.length];
        Expression expression = null;
        // One coordinates specification is built per distinct scales combination. The iteration
        // order follows the HashMap key order, so which group lands in slot 0 is not fixed by the
        // input order.
        for (int cgc = 0 ; cgc < coordinatesGroupNames.length; cgc++) {

            // A fresh transform is made for each group, so settings applied while populating one
            // group do not carry into the next.
            CoordinateTransform coordinates =
                CoordinateTransform.getCoordinateTransform(
                coordStatement.getFunctionCall(), pool);
            int clusters[] = coordinates.getClusters();
            boolean isMainCoordinates =
                coordinates.isChainContain(Parallel.class);
            ClusterDimension clusterDimension =
                new ClusterDimension(pool.getCoordCount(), clusters);
            // This is overwritten on every pass. The constructor's later ExpressionConverter
            // relies on it holding the cluster count, which is the same for every group because
            // every group uses the same coord statement.
            this.clusterCount = clusterDimension.getClusterCount();
            // The first group's transform is kept for the constructor's wrap check and for
            // assignCoordinateVariables.
            if (cgc == 0)
                this.coordinates = coordinates;
            cds[cgc] = new CoordinatesSpecification();
            // The first element statement of a group supplies the position expression for the
            // whole group.
            expression = getPositionExpression(pool, (ProgramStatement)
                    ((List) msts.get(coordinatesGroupNames[cgc])).get(0));
            populateCoordinatesSpec(coordinates, cds[cgc], clusterDimension,
                               expression,
                               (List) msts.get(coordinatesGroupNames[cgc]),
                               isMainCoordinates, coordinates);
            coordinatesSpecificationMap.put(coordinatesGroupNames[cgc],
                                            cds[cgc]);
        }
        // Check the axes of all dimensions once every coordinates
        // specification has been built.
        handleMultipleAxesOnSameDimension(expression, cds, pool, this.coordinates);
        return cds;
    }

    /**
     * Method checks to make sure that there is only 1 facet expression, this is
     * done because the facet expression is associated with >the graph<, not with
     * each element statement or position. This fact suggests that faceting
     * layouts might be moved up one 'rung' in the hierarchy of translation from
     * element+position+facet vars to graph dims { faceting { layout,
     * grouping{facetVars} }
     * 
     * @param pool
     *            A pool
     * @param statementList
     *            The element statements
     * @throws UnsupportedExpressionException
     *             if the element statements have different facet expressions
     */
    private static void checkForDifferentFacetExpressions(Pool pool,
            List statementList) throws UnsupportedExpressionException {
        Expression currentFacetExp = null;
        Expression previousFacetExp = null;
        int coordCount = pool.getCoordCount();
        int statementCount = statementList.size();
        for (int slc = 0; slc < statementCount; slc++) {
            Expression expression = getPositionExpression(pool, (Statement
                    )statementList.get(slc));
            if (slc == 0) {
                previousFacetExp = reduceTerms(
                        Expressions.getFacetExpression(expression, coordCount));
            } else {
                assert previousFacetExp != null;
                currentFacetExp = reduceTerms(
                                 Expressions.getFacetExpression(expression, coordCount));
                if (!currentFacetExp.equals(previousFacetExp)) {
                    throw new UnsupportedExpressionException("Facet expression " +
                                                             currentFacetExp +
                                                             " differs from facet expression " +
                                                             previousFacetExp,
                                                             currentFacetExp);
                }
            }
        }
    }

	
    
    /**
     * Method checks the dimension translation for all positions to make sure
     * that the axis setting are allowed.
     * 
     * @param expression
     *            the expression for a position
     * @param coordinatesSpecs
     *            the coordinates specification being built
     * @param pool
     *            to global pool
     * @param coordinateTransformation
     *            the coordinates transformation
     * @throws TranslationFailureException
     */
    private static void handleMultipleAxesOnSameDimension(Expression expression, 
                                           CoordinatesSpecification[] coordinatesSpecs, 
                                           Pool pool, 
                                           CoordinateTransform coordinateTransformation) 
     throws TranslationFailureException {
        int coordCount = pool.getCoordCount();
        // Only the expression and transform of the last group built are used here, so every group
        // is checked against the same dimension layout.
        int[] dimOrder = coordinateTransformation.getDimensionOrder();
        for (int dimCount = 1; dimCount <= coordCount; dimCount++) {
            int displacedDimCount = dimOrder[dimCount - 1];
            DimensionPrimitive dimPrimitive =
            Expressions.getDimensionPrimitive(dimCount,
                                              Expressions.getDimensionNestLevel(expression,
                                                                                dimCount));
            ProgramStatement[] scaleStatements =
            AxisBuilder.getProgramStatementsForDimension(dimPrimitive, pool, null,
                                                         false);
            FunctionCall[] axisCalls =
            AxisBuilder.getAxisCallsForDimensionAndScales(scaleStatements,
                                                          dimPrimitive, pool);
            // More than one scale on a dimension is allowed only when no axis call names a dim.
            // Otherwise the axis cannot tell which scale it belongs to.
            boolean areScalesAmbiguous =
            PositionBuilder.checkForAmbiguousScales(scaleStatements,
                                                    axisCalls);
            if (areScalesAmbiguous)
                throw new TranslationFailureException("Ambiguous scale on dimension " +
                                                      dimCount + ".");
            // dimOrder maps the cardinal dimension to its displaced position, and that displaced
            // number is the one matched against the built specifications.
            checkForDuplicateAxes(coordinatesSpecs, displacedDimCount);
        }
    }

    private static boolean checkForAmbiguousScales(ProgramStatement[] scaleStatements, 
                                            FunctionCall[] axisArgs) {
        // Zero or one scale statement can never be ambiguous, whatever the axes say.
        if (scaleStatements == null || scaleStatements.length <= 1)
            return false;
        else if (axisArgs == null) {
            // no axis calls to check
            return false;
        }
        else {
            // make sure none of the axis calls are using a dim argument
			for (int alc = 0; alc < axisArgs.length; alc++) {
				FunctionCall nestedAxisArgs =
                             axisArgs[alc].getNamedArgument(lib.getType("Dim"));
                if (nestedAxisArgs != null) {
                    // multiple scales and a dim on the axis
                    return true;
                }
            }
            // multiple scales but a good axis
            return false;
        }
    }
	
    private static void checkForDuplicateAxes(CoordinatesSpecification[ ] cgs,
			int dimension) throws TranslationFailureException {
		//check all of the 'positions' against each other to make sure that they
        // are consistent.
        int axisCount = 0;
        for (int cgsc = 0; cgsc < cgs.length; cgsc++) {
            List dimensionSpecs = PositionBuilder.getUniqueDimensionSpecifications(cgs[cgsc],
                                                              dimension);
            for (Iterator iterator = dimensionSpecs.iterator();
                 iterator.hasNext(); ) {
                DimensionSpecification dimensionSpec =
                (DimensionSpecification) iterator.next();
                axisCount = validateAxisPosition(dimensionSpec.getAxisSpecifications(),
                                      axisCount, dimension);
            }
        }
    }

    public static List getUniqueDimensionSpecifications(CoordinatesSpecification cds, int dimension ) {
        List uniqueDimensionSpecificationCollection = new java.util.LinkedList();
        int currentDimensionCount = 1;
        Specification[] children = cds.getChildren();
        for (int cc = 0; cc < children.length; cc++) {
            Specification child = children[cc];
			if (currentDimensionCount == dimension && child instanceof DimensionSpecification)
				uniqueDimensionSpecificationCollection.add(child);               
            //See if one of the children is a dimension specification
            // or a dimension reference specification
            boolean isDimensionSpecification =
                (child instanceof DimensionSpecification);
            if (!isDimensionSpecification &&
                child instanceof DimensionReferenceSpecification)
                isDimensionSpecification = true;
			if( isDimensionSpecification )
				++currentDimensionCount;
        }
        return uniqueDimensionSpecificationCollection;
    }
    
     /**
     * Verifies no two axes are being placed in the same location
     * 
     * @param axisSpecs
     *            that are being placed together
     * @param existingCount
     * @param dimCount
     * @return new axis position count, if valid
     * @throws TranslationFailureException
     */
    private static int validateAxisPosition(AxisSpecification[] axisSpecs,
			int existingCount, int dimCount) throws TranslationFailureException {
		// A null axis array leaves the running count unchanged, so a dimension without axes never
		// causes a failure.
		if (axisSpecs == null)
			return existingCount;
		// Axis positions are packed into one count. A standard axis adds 1 and an opposite axis
		// adds 2, so an odd count means the standard side is taken and a count above 1 means the
		// opposite side is taken.
		for (int asc = 0; asc < axisSpecs.length; asc++) {
			Boolean opposite = axisSpecs[asc].getOpposite();
			// The Boolean is unboxed only after the null check, so an unset opposite flag is
			// treated as a standard axis.
			if (opposite != null && opposite) {
				// add opposite
				if (existingCount > 1)
					throw new TranslationFailureException(AXIS_POSITION_MSG
							+ dimCount);
				existingCount += 2;
			} else {
				// add standard
				if (existingCount % 2 == 1
					)
					throw new TranslationFailureException(AXIS_POSITION_MSG
							+ dimCount);
				existingCount += 1;
			}
		}
		return existingCount;
	}

    /**
     * Process all of the position dimensions
     * @param coordinateTransformation the coordinates transformation
     * @param coordinates the position specification we are building
     * @param clusterDimension cluster dimensions
     * @param expression position expression
     * @param elementList element statements
     * @param mainCoordinates whether the transformation chain contains parallel
     * @param coordinateTransformations the coordinates transformation providing
     *   the dimension order
     * @throws UnsupportedFunctionException exception if name is not a known
     *   function
     * @throws TranslationFailureException if general translation of expression
     *   fails.
     * @throws UnrecognizedIdentifierException exception if an expression
     *   contains an unrecognized symbol
     * @throws UnsupportedAestheticException exception thrown if aesthetic is
     *   not supported
     * @throws InvalidExpressionException if parser returns a null expression
     *   tree
     * @throws UnparseableTextException  if expression is garbled
     */
    private void populateCoordinatesSpec(CoordinateTransform coordinateTransformation,
                                CoordinatesSpecification coordinates,
                                ClusterDimension clusterDimension, 
                                Expression expression, List elementList,
                                boolean mainCoordinates,
                                CoordinateTransform coordinateTransformations)
            throws UnsupportedFunctionException, TranslationFailureException,
            UnrecognizedIdentifierException, UnsupportedAestheticException,
            UnsupportedArgumentTypeException, InvalidExpressionException,
            InvalidSystemConstantException,UnparseableTextException {
        int[] dimensionOrders = coordinateTransformations.getDimensionOrder();
        int maxDimensionOrder = getMax(dimensionOrders);
        int coordCount = pool.getCoordCount();
        // cc walks positions in transform order, and dimCount is the cardinal dimension placed at
        // that position.
        for (int cc = 0; cc < coordCount; cc++) {
            int dimCount = dimensionOrders[cc];
            // Clustered dimensions get a cluster variable in place of a normal axis dimension.
            if (clusterDimension.isClustered(dimCount)) {
                int clusterIdx = clusterDimension.getClusterIndex(dimCount);
                DimensionSpecification dimension = buildDimensionWithClusterVariable(clusterIdx,
                                                                                     pool,
                                                                                     expression);
                coordinates.addDimension(dimension);
            } else {
                // A unity dimension may still need a tick variable when elements carry statistics.
                // See isTicksWanted.
                boolean mustBuildTickVariable =
                PositionBuilder.isTicksWanted(elementList, expression, dimCount,
                                              maxDimensionOrder);
                // Scales are read from the first element of the group only; every element in the
                // group shares the same scales key.
                List coordinateScales = java.util.Arrays.asList(getScaleNames(
                        ((ProgramStatement) elementList.get(0))
                        .getFunctionCall() .getNamedArgument(
                        lib.getType("Scales")) ));
                Dimension dimension = axisBuilder.defineDimension(dimCount,
                    !mustBuildTickVariable, expression, coordinateScales,
                    mainCoordinates);
                // In polar coordinates, axes are raised to z order 99.
                if (coordinateTransformation instanceof Polar) {
                    //get AxisSpecs from dimension
                    AxisSpecification[] arr = dimension.getSpecification()
                            .getAxisSpecifications();
                    for (int asc = 0; asc < arr.length; asc++ )
                        // set a high z order on the axes
                        arr[asc].setZOrder(new Double("99"));
                    // if the dimension has an axis make sure that we have added
                    // an inset transform, but only add such an transform once
                    InsetTransformSpecification[] array =
                            coordinates.findDescendantsOfType(
                            InsetTransformSpecification.class);
                    // Only one inset transform is added per coordinates specification, even when
                    // several dimensions have axes.
                    if (arr.length > 0 && array.length == 0) {
                        InsetTransformSpecification insetTransformSpec =
                            new InsetTransformSpecification();
                        insetTransformSpec.setMaxY(0.15d);
                        coordinates.addCoordinateTransform(insetTransformSpec);
                    }
                }
                dimension.addTo(coordinates);
            }
        }
        // Transforms are added after all dimensions, so domain and union handling below sees the
        // complete specification.
        addTransformsAndAdjustAxesMappingWith3D(coordinateTransformation, coordinates);

        addAestheticDomains(expression);
        // This must run after addAestheticDomains, since the number of intervals on a domain can
        // only be judged once every scale has been applied.
        setUnionDomainIfNeeded(coordinates);
    }

    /**
     * Adds coordinate transforms to the coordinates spec, as well as swapping
     * dimensions if 3D and coordinates === transpose
     * @param tempCoordTransforms coordinate transformation
     * @param ctSpec recorded coordinates specification
     */
    private void addTransformsAndAdjustAxesMappingWith3D(
            CoordinateTransform tempCoordTransforms,
            CoordinatesSpecification ctSpec) {
        //ADD COORDINATE SPECS DOWN HERE
        List coordTransforms = new ArrayList( 3 );
        tempCoordTransforms.buildList(coordTransforms);
        int coordCount = pool.getCoordCount();
        for (Iterator iterator = coordTransforms.iterator(); iterator.hasNext();) {
            CoordinateTransform coordTransform =
                    (CoordinateTransform)iterator.next();
            CoordinateTransformSpecification coordTransformSpecification =
                    coordTransform.getCoordinateTransformSpecification();
            //If 3D deal with axis mapping
            if ( coordTransformSpecification instanceof
                    TransposeCoordinateSpecification && coordCount == 3  )
                ((TransposeCoordinateSpecification)
                 coordTransformSpecification ).setDimensionsToSwap(1, 3 );
            ctSpec.addCoordinateTransform(coordTransformSpecification);
        }
    }

    /**
     * Sets a union domain on each dimension whose interval domain holds more
     * than one interval or reference.
     */
    private static void setUnionDomainIfNeeded(CoordinatesSpecification coordinatesSpec) {
        //tweak the domains if anything requires a union
		DimensionSpecification[] dims =
          coordinatesSpec.getDimensionSpecifications();
		for (int dc = 0; dc < dims.length; dc++) {
			AbstractSpecification domainSpecification = dims[dc].getDomain();
			// One interval or reference keeps a plain domain; two or more require a union.
			if (domainSpecification instanceof IntervalDomainSpecification && 
				( (IntervalDomainSpecification) domainSpecification).
				getIntervalsAndReferences().size( ) > 1) {
				dims[dc].setUnionDomain(true);
			}
		}
	}



    /**
     * For each position dimension, we must go through the list of defined
     * position aesthetics and check to see if we should apply it to the
     * dimension.
     * @param expression position expression
     * @throws UnsupportedFunctionException exception if name is not a known
     *   function
     * @throws UnsupportedAestheticException exception thrown if aesthetic is
     *   not supported
     * @throws TranslationFailureException if general translation of expression
     *   fails.
     * @throws UnrecognizedIdentifierException exception if an expression
     *   contains an unrecognized symbol
     */
    private void addAestheticDomains(Expression expression) throws
            UnsupportedFunctionException, UnsupportedAestheticException,
            TranslationFailureException, UnsupportedArgumentTypeException,
            UnrecognizedIdentifierException, UnparseableTextException {
        ProgramStatement []pss =
            PoolHelper.getAestheticStatements(lib.getStatementLabel("SCALE"),
                                              pool, lib);
        // Null entries in the returned array are skipped.
        for (int fsc = 0; fsc < pss.length; fsc++) {
            if (pss[fsc] != null) {
                FunctionCall currentCall = pss[fsc].getFunctionCall();
                ScaleConverter scaleConverter = ScaleConverter.getScaleConverter(
                    currentCall.getFunction());
                scaleConverter.makeDimensionSpecification( 
                    currentCall, pool,  expression );
            }
        }
    }
    
    
    /**
     * Returns the number of defined coordinates.
     * @param pool A Pool object
     * @return coordinateCount
     */
    public static int getCoordinateCount(Pool pool) {
        StatementLabel coord = lib.getStatementLabel("COORD");
        List coords = 
            Specifications.getStatements(pool.graphSpec, coord);
        // With no coord statement the graph is treated as 2-dimensional, matching
        // getDefaultCoordStatement.
        if (coords.isEmpty())
        	return 2; // 2 coordinates if no coord described
        ProgramStatement stmt = (ProgramStatement) coords.get(0);
        FunctionCall func = stmt.getFunctionCall();
        Type typeCOORD = lib.getType("COORD");
        Type typeDim = lib.getType("Dim");
        // The chain is walked from the outer function inward through nested COORD arguments. The
        // first recognized function decides the count; unrecognized wrappers are stepped over.
        while (func != null) {
        	String funcName = func.getFunction().getName();
        	if (funcName.equals("zero"))
	            return 0;
            if (funcName.startsWith("project"))
                return 2;
            if (funcName.equals("parallel") ) {
                // parallel with an explicit dim list counts its entries; otherwise the count is
                // taken from the whole graph specification.
                FunctionCall dims = func.getNamedArgument(typeDim);
                if (dims != null) {
                    return ((PrimitiveArgument)dims.getArgument()).getPrimitives().size();
                } else {
                    return Specifications.getDimensionCount(pool.graphSpec);
                }
            }
            if (funcName.equals("rect") ) {
                FunctionCall dims = func.getNamedArgument(typeDim);
                if (dims != null) {
                    return ((PrimitiveArgument)dims.getArgument()).getPrimitives().size();
                } else {
                    return 2;
                }
            }
            if (funcName.equals("polar.theta") )
            	return 1;
        	func = func.getNamedArgument(typeCOORD);
        }
    	assert func == null;
    	// A chain with no recognized function counts as 2 dimensions.
    	return 2;	// implicit 2-dimensional	
    }


    /**
     * Determines whether tick marks are wanted for the specified dimension.
     * @return true if ticks are wanted
     */
    private static boolean isTicksWanted(List elementList,
                                  Expression expression, 
                                  int dimensionCount, 
                                  int maxDimensionCount) {
        boolean ticksWanted = true;
        // Non-unity dimensions always get ticks. A unity dimension gets them only when some
        // element's statistic needs a scale there.
        if (Expressions.isUnity(expression, dimensionCount)) {
            // check to see if any of the elements are statistical
            if (dimensionCount == maxDimensionCount)
                ticksWanted = isNonDensityStatisticOnPosition(elementList);
            else
                ticksWanted = isDistribution(elementList);
        }
        return ticksWanted;
    }

    /**
     * Checks each of the elements to see if any of them has a
     * non-density statistic on its position
     */
    private static boolean isNonDensityStatisticOnPosition(List elementList) {
        for (Iterator iterator = elementList.iterator(); iterator.hasNext(); ) {
            ProgramStatement element = (ProgramStatement) iterator.next();
            FunctionCall positionCall = element.getFunctionCall();
            // Every element is assumed to have a position argument; getElementExpressions throws
            // earlier if one is missing.
            FunctionCall statisticCall =
                positionCall.getNamedArgument(
                    lib.getType("Position")).getNamedArgument(
                    lib.getType("Statistic"));
            if (statisticCall != null &&
                !statisticCall.getFunction().getName().startsWith("density")) {
                // short circuit out --- no more checking needed
                return true;
            }
        }
        return false;
    }

    /**
     * Checks each of the elements to see if any of them has a
     * density statistic on its position
     */
    private static boolean isDistribution( List elementList ) {
        for( Iterator iterator = elementList.iterator(); iterator.hasNext(); ) {
            ProgramStatement element = ( ProgramStatement )iterator.next();
            FunctionCall positionCall = element.getFunctionCall();
            FunctionCall statisticCall =
                positionCall.getNamedArgument(
                    lib.getType("Position")).getNamedArgument(
                    lib.getType("Statistic"));
            if (statisticCall != null &&
                statisticCall.getFunction().getName().startsWith("density")) {
                // short circuit out --- no more checking needed
                return true;
            }
        }
        return false;
    }


    /**
     * This method is responsible for building a dimension specification that
     * holds a cluster variable
     * @param dimensionIdx cardinal position
     * @param pool
     * @param expression
     * @return a complex specification of a dimension
     * @throws UnsupportedAestheticException throws an exception is a function
     *   used to specify an aesthetic domain is unsupported
     * @throws UnrecognizedIdentifierException throws an exception if an
     *   unrecognized identifer appears in an expression
     * @throws InvalidExpressionException if parse tree is null
     * @throws UnparseableTextException  if expression is garbled
     * @throws UnsupportedFunctionException
     */
    private static DimensionSpecification buildDimensionWithClusterVariable(int dimensionIdx, 
                              Pool pool,
                              Expression expression)
            throws UnsupportedFunctionException, TranslationFailureException,
            UnrecognizedIdentifierException, UnsupportedAestheticException,
            InvalidExpressionException,InvalidSystemConstantException,
            UnparseableTextException {
        // Dimension primitives here use nesting level 0, so a clustered dimension always refers to
        // its outermost variable.
        DimensionSpecification dimensionSpec = new DimensionSpecification(false);
        DimensionPrimitive dimensionPrimitive = Expressions.getDimensionPrimitive(
                                                        dimensionIdx, 0);
        ProgramStatement [] dimensionProgramStatements =
            AxisBuilder.getProgramStatementsForDimension(dimensionPrimitive, pool,
                                  null, false);
        FunctionCall[] axisFunctCalls =
            AxisBuilder.getAxisCallsForDimensionAndScales(
                    dimensionProgramStatements, dimensionPrimitive, pool);
        // With no axis call for this dimension, the default axis for its index is used, so a
        // cluster dimension always has at least one axis.
        if (axisFunctCalls == null) {
            AxisSpecification axisSpecification =
                AxisBuilder.buildAxis(AxisBuilder.getDefaultAxisCall(
                dimensionIdx), false);
            dimensionSpec.addAxis(axisSpecification);
        } else {
            for (int ac = 0; ac < axisFunctCalls.length; ac++) {
                AxisSpecification axisSpecification =
                    AxisBuilder.buildAxis(axisFunctCalls[ac], false);
                dimensionSpec.addAxis(axisSpecification);
                
            }
        }
        //add vars
        VariableSpecification variableSpec =
            getVariableSpecificationForDimension(dimensionPrimitive,
                                                 expression, pool);
        // When the dimension has no plain variable name, such as a computed sub-expression, the
        // variable is built from that single-dimension sub-expression.
        if (variableSpec == null) {
            //if no name was found above
            Expression subExpression = Expressions.getDimension(expression,
                                                                dimensionIdx);
            ExpressionConverter subExpressionConverter = new ExpressionConverter(
                subExpression, pool, 1);
            variableSpec = subExpressionConverter.getVariableSpecifications()[0];
        }
        dimensionSpec.setClusterVariable(variableSpec);

        //add scales
        addScalesToClusterVariable(dimensionPrimitive, pool, expression,
                     dimensionSpec);
        return dimensionSpec;
    }

    /**
     * Method is responsible for determining the Maximum dimension was used on
     * the position (so we know not to make ticks on this dim)
     * 
     * @param dimensionOrder
     *            the dimension order as specified by the coordinates
     *            transformation.
     * @return the maximum value in the specified array of values. If the
     *         values array is null, has a length < 1, or throws
     *         ArrayIndexOutOfBoundsException, an MIN_VALUE is returned as the
     *         max value. This is not an exception thrown since null
     *         dimension order arrays are to be expected.
     */
    private static int getMax( int[] dimensionOrder) {
        // A null or empty order array yields Integer.MIN_VALUE. No 1-based dimension equals that,
        // so isTicksWanted then always takes the lower-dimension branch. For {2, 1, 3} the result
        // is 3.
        try {
            int maxValue = dimensionOrder[0];
            for( int oc = 1; oc < dimensionOrder.length; oc++)
                maxValue = Math.max(maxValue, dimensionOrder[oc]);
            return maxValue;
        } catch (ArrayIndexOutOfBoundsException exception) {
            return Integer.MIN_VALUE;
        } catch (NullPointerException exception) {
            return Integer.MIN_VALUE;
        }
    }

	
	/**
	 * Method is responsible for making a simple coord statement if one does not
	 * currently exist.
	 * 
	 * @return A 2d implicit rect by ( 1, 2 ) COORD type statement.
	 */
	private static ProgramStatement getDefaultCoordStatement( ) {
		// The built statement is fixed, so a syntax exception cannot arise from input.
		try {
			FunctionCall dimFunctionCall = 
				  new FunctionCall(lib.getFunction("dim"),
								   new PrimitiveArgument(
								           new DimensionPrimitive[ ]{ 
												new DimensionPrimitive(1L),
												new DimensionPrimitive(2L)
												}
														));
			FunctionCall rectFunctionCall = 
					   new FunctionCall( lib.getFunction("rect"), 
										 new NamedArgument( dimFunctionCall ));	
			return new ProgramStatement( lib.getStatementLabel("COORD"), rectFunctionCall );
		} catch( GplSyntaxException e ) {
			throw new NeverShouldHappenException(e);
		}
	}
	
	  private static Expression getPositionExpression(Pool pool, Statement stmt) {
	    	// The map is rebuilt on every call, and lookups are by object identity, so stmt must
	    	// be the same instance returned by Specifications.getStatements. A different statement
	    	// yields null.
	    	return (Expression) getElementExpressions(pool.graphSpec).get(stmt);
	    }

	/**
	 * Method is responsable for getting the coord statement
	 * 
	 * @param graphSpec
	 *            the graph specification defined by GPL
	 * @return the coordstatement, null if non existent
	 * @throws IllegalArgumentException
	 *             if more than one COORD statement is encountered in this file.
	 */
	public static ProgramStatement getCoordStatement( StatementList graphSpec ) {
		List coordinatesStatementList =
			Specifications.getStatements(graphSpec, lib.getStatementLabel("COORD"));
		if( coordinatesStatementList.isEmpty( ))
			return null;
		else if( coordinatesStatementList.size( ) > 1)
			throw new IllegalArgumentException("GPL contains " + coordinatesStatementList.size( ) +
                                               " coord statements, no more than 1 supported");
		else
			return  ( ProgramStatement ) coordinatesStatementList.get( 0 );
	}


	/**
	 * @param graphSpec
	 * @return a map of expression objects with ProgramStatement keys
	 */
	private static Map getElementExpressions( StatementList graphSpec ) {
		List elementStatementList =
			Specifications.getStatements(graphSpec, lib.getStatementLabel("ELEMENT"));
		// An identity map keeps two textually equal element statements apart.
		Map expressionMap = new java.util.IdentityHashMap( elementStatementList.size( ));
		for( Iterator iterator = elementStatementList.iterator( );
				iterator.hasNext( );)
			{
				ProgramStatement stmt = ( ProgramStatement ) iterator.next( );
				FunctionCall positionFunctionCall = 
					  stmt.getFunctionCall( ).getNamedArgument( lib.getType("Position"));
				// Every element statement must have a position call, or the whole map fails.
				if(positionFunctionCall == null )
					throw new IllegalArgumentException("Element " + stmt + " does not contain a " +
						      "position() call");
				expressionMap.put( 
	                       stmt, 
	                       ExpressionFinder.getExpression(
									       getExpressionCall( positionFunctionCall )));
			}
		return expressionMap;
	}

	
	/**
	 * This method is responsible for getting the expression call. It keeps
	 * walking the calls until function calls that aren't a statistic type are
	 * found
	 * 
	 * @param pf position statement
	 * @return the function call that holds the expression arguments
	 */
	private static FunctionCall getExpressionCall( FunctionCall pf ) {
		// Statistics may be nested to any depth, such as summary(density(a*b)). The walk goes down
		// until a call has neither a statistic nor a density argument, and that innermost call
		// holds the expression.
		FunctionCall nestedPositionFunctionCall = pf.getNamedArgument( lib.getType("Statistic")  );		
        if (nestedPositionFunctionCall != null)
        	return getExpressionCall( nestedPositionFunctionCall );
        nestedPositionFunctionCall = pf.getNamedArgument( lib.getType("Density")  );  
        if (nestedPositionFunctionCall != null)
        	return getExpressionCall( nestedPositionFunctionCall );
        return pf;
	}
	
	/**
	 * Method is responsible for making the determination about whether a facet
	 * is wanted or not.
	 * 
	 * @param converter
	 *            the converter that holds the expression
	 * @return true if there is a facet specification.
	 */
	private static boolean isFacetedOrNested( 
            ExpressionConverter converter, int clusterCount, int coordCount ) {
		int dimCount = converter.getDimensionCount( );
		int nestCount = converter.getNestCount();
		// Dimensions beyond coordinates plus clusters are facet dimensions, so for 2 coordinates
		// and 1 cluster, 4 dimensions means faceting.
		return ((dimCount > coordCount + clusterCount) ||
                (nestCount >= 1));
	}

	
	/**
	 * This method is responsible for building the specification object that
	 * will hold the facet layout.
	 * 
	 * @param converter
	 *            the converter that is used to make the layout.
	 * @return a facet layout specification
	 */
    private static FacetLayoutSpecification buildFacetLayoutSpecification(
            ExpressionConverter converter,
            Expression expression,
            Pool pool,
            FacetingSpecification faceting,
            Map nestedExpressionVariableSpecs) 
        throws UnsupportedAestheticException, UnsupportedFunctionException,
        TranslationFailureException, UnrecognizedIdentifierException,
        InvalidSystemConstantException,UnparseableTextException {
        int dimCount = converter.getDimensionCount();
        int coordCount = converter.getCoordCount();
        int nestCount = converter.getNestCount();
        FacetLayoutSpecification flSpec = new FacetLayoutSpecification();
        int currentFacetCount = 0;
        // With nesting and extra facet dimensions, the inner nested levels are laid out first,
        // leaving depth 0 out. Their count then continues the numbering for the higher dimensions,
        // which cover every depth down to 0.
        if (nestCount > 0) {
            int maxNestCount = Expressions.getMaxNestDepth(expression);
            if (dimCount > coordCount)
                PositionBuilder.addNestedFacetsHigher(maxNestCount,
                                                      coordCount + 1,
                                                      dimCount, flSpec,
                                                      PositionBuilder.addNestedFacets(maxNestCount,
                                                                                      coordCount,
                                                                                      flSpec,
                                                                                      currentFacetCount,
                                                                                      expression,
                                                                                      pool,
                                                                                      true),
                                                      expression, pool);
            else {
                // the returned facet count is not needed here
                PositionBuilder.addNestedFacets(maxNestCount,
                                       coordCount,
                                       flSpec,
                                       currentFacetCount,
                                       expression,
                                       pool,
                                       false);
            }
            // Scale copies made here are recorded in nestedExpressionVariableSpecs, which
            // getCoordinateVariables later consults.
            addScalesOnNestedGraphs(expression, pool, coordCount, nestedExpressionVariableSpecs);

        } else if (dimCount > coordCount) {
            for (int dc = coordCount + 1; dc <= dimCount; dc++) {
                // Unity dimensions hold no facet variable and get no level. The returned value
                // equals the level passed in, so levels are numbered 1, 2, ... over non-unity
                // dimensions only.
                if (!Expressions.isUnity(expression, dc)) {
                    currentFacetCount = addFacetLevelSpecification(
                            currentFacetCount + 1, dc, pool, flSpec,
                            expression, faceting);
                }
            }
        }
        return flSpec; // return the facet specification ...
    }

    private static void addScalesOnNestedGraphs(Expression expression, Pool pool,
            int coordCount, Map nestedExpressionVariableSpecs  ) throws UnsupportedAestheticException,
        UnsupportedFunctionException, TranslationFailureException,
        UnrecognizedIdentifierException {
        int numDims = expression.getDimensionCount();
        for (int dimensionNum = 1; dimensionNum < numDims + 1; dimensionNum++) {
            FunctionCall[] fc = AxisBuilder.getScaleFunctionCallsForDimension(dimensionNum, pool);
            // Only nested dimensions that have scales are rewritten.
            if (fc != null && Expressions.isDimensionNested(expression, dimensionNum))  {
                ExpressionVariableSpecification specification = pool.globalPool.getNestedExpressionVariable(dimensionNum, expression);
                for (int fC = 0; fC < fc.length; fC++) 
                    modifyExpressionVariableSpec(fc[fC], specification, pool, expression,nestedExpressionVariableSpecs);
            }
        }
    }

    private static void modifyExpressionVariableSpec(FunctionCall scaleFunctionCallsForDimension, ExpressionVariableSpecification specification,
                                       Pool pool, Expression expression, Map nest) throws UnsupportedFunctionException,
                                       TranslationFailureException, UnrecognizedIdentifierException,UnsupportedAestheticException {

                // get the dimension Primitive
                DimensionPrimitive dp =
                    (DimensionPrimitive) scaleFunctionCallsForDimension.getNamedArgument(
                        lib.getType("Dim")).getPrimitiveArgument(0);
                int level = dp.getNestingLevel();
                // The expression string has the form <var-name>/<var-name>...;
                // the variable at the scale's nesting level is replaced by a clone
                String[] vars = specification.getExpression().split("/");
                // The scale's nesting level is counted from the inner end, so it is converted to
                // an array index. For a/b/c with nest level 2, a scale at level 0 maps to index 2,
                // which is c.
                level = Expressions.getDimensionNestLevel(expression, dp.getFirstDim()) - level;
                UserVariableName uName = new UserVariableName(vars[level]);
                // The scale goes on a clone, so the shared variable keeps its own domain.
                VariableSpecification v = pool.globalPool.createCloneOfVariableSpecification(uName);
                vars[level] = v.getId();
                String varNewString = vars[0];
                // Need to join
                for (int varCount = 1; varCount < vars.length; varCount++) {
                    varNewString += "/" + vars[varCount];
                }
                specification.setExpression(varNewString);
                // The key is the dimension's expression text, matching getCoordinateVariables,
                // which looks entries up by ExpressionVariableSpecification.getExpression().
                nest.put(Expressions.getDimension(expression, dp.getFirstDim()).toString(), specification);
                applyScale(v, scaleFunctionCallsForDimension, pool, expression);
    }

    /**
	 * This method is responsible for building the nested facet layout
     * The first count is the level of nesting
     * We can do nest 1, nest2, ... nest N
     * We can also do nest N, nest (N-1), ... nest 1
	 * @param nestCount the level of nesting
	 * @param dimCount  the dimension count
	 * @param facetLayout the layout that we add onto
	 * @param currentFacetCount a current eleement count
	 * @param expression the position expression
	 * @param pool the global pool
	 * @param checkExpression whether the outermost nest level is left out
	 * @return the number of elements in the layout
     */
    private static int addNestedFacets(int nestCount, int dimCount,
                                FacetLayoutSpecification facetLayout,
                                int currentFacetCount,
                                Expression expression,
                                Pool pool, boolean checkExpression) throws
        InvalidSystemConstantException, UnrecognizedIdentifierException,
        UnparseableTextException {
        int adjustment = -1;
        if (checkExpression)
            adjustment = 0;
        // Depth runs from deepest to shallowest. When checkExpression is true, depth 0 is skipped
        // because addNestedFacetsHigher lays it out.
        for (int nestDepth = nestCount - 1; nestDepth > adjustment;
                     nestDepth--) {
            for (int dc = 0; dc < dimCount; dc++) {
                if (!Expressions.isUnity(expression, dc + 1) ) {
                    // A dimension is laid out at a depth only if it nests deeper than that depth.
                    if (nestDepth < Expressions.getDimensionNestLevel(expression, 
                                                                      dc + 1)) {
                        currentFacetCount = addFacetLevelSpecificationsForNestedDim(facetLayout, 
                                                                                    currentFacetCount, 
                                                                                    dc + 1, 
                                                                                    nestDepth, 
                                                                                    expression, 
                                                                                    pool
                                                                                    );
                    }
                }
            }
        }
        return currentFacetCount;
    }
   
    
    private static int addNestedFacetsHigher(int nestCount, int dimStart,
                                int dimEnd, FacetLayoutSpecification facetLayout,
                                int currentFacetCount,
                                Expression expression,
                                Pool pool) throws
        InvalidSystemConstantException, UnrecognizedIdentifierException,
        UnparseableTextException {
        // Unlike addNestedFacets, this runs from nestCount itself down to 0. Dimensions that do
        // not nest that deep are filtered in addFacetLevelSpecificationsForNestedDim.
        for (int nestDepth = nestCount; nestDepth > -1; nestDepth--) {
            for (int dc = dimStart; dc < dimEnd + 1; dc++) { 
                if (!Expressions.isUnity(expression, dc)) {
                    currentFacetCount = addFacetLevelSpecificationsForNestedDim(facetLayout, 
                                                                                currentFacetCount, 
                                                                                dc, 
                                                                                nestDepth, 
                                                                                expression, 
                                                                                pool);
                }
            }
        }
        return currentFacetCount;
    }
    /**
	 * This method is responsible for getting the facetLayoutSpecification for
	 * elements that are being facetted, this method should not be confused with
	 * the method getFacetLevelGrouping(Facet levels can have more than one
	 * var). This functions role is simply to ferry messages between the facet
	 * level spec, and the axis out of which its built.
	 * 
	 * @param level
	 *            the level the axis is on
	 * @param axis
	 *            the axis that belongs on the specified facet level
	 * @return an axis spec
	 */
	private static FacetLevelSpecification getFacetLevelSpecification(
			int level, AxisSpecification axis) {
		FacetLevelSpecification flSpec =
		                   new FacetLevelSpecification( new Integer( level )); 
		// 20px is the gap used unless an axis supplies a gap argument.
		flSpec.setGap( new Length("20px"));
		flSpec.addAxis(axis);
		return flSpec;
	}
	
    /**
     * This method is responsible adding the facet level spec onto the facetting
     * @param facetLevel current facet level count
     * @param dimCount   cardinal dimension number
     * @param pool       variable pool
     * @param facetLayout facet layout under construction
     * @param expression position expression 
     * @param faceting
     * @return facet level
     * @throws UnsupportedAestheticException exception if a scale is not
     *   supported
     * @throws UnrecognizedIdentifierException exception if an expression
     *   contains an unrecognized symbol
     */
    private static int addFacetLevelSpecification(int facetLevel, int dimCount,
                              Pool pool,
                              FacetLayoutSpecification facetLayout,
                              Expression expression,
                              FacetingSpecification faceting)
            throws UnsupportedAestheticException, UnsupportedFunctionException,
            TranslationFailureException, UnrecognizedIdentifierException,
            InvalidSystemConstantException, UnparseableTextException {
        DimensionPrimitive dp = Expressions.getDimensionPrimitive(dimCount, 0);
        FunctionCall[] axisCalls =
                AxisBuilder.getAxisFunctionCallsForDimension(dp, pool);
        FacetLevelSpecification facetLevelSpecification = null;
        if (axisCalls == null) {
            facetLevelSpecification = getFacetLevelSpecification(facetLevel,
                    new AxisSpecification(true));
        } else {
            facetLevelSpecification =
                getFacetLevelSpecification(facetLevel,
                                           AxisBuilder.buildAxis(axisCalls[0],
                    false));
            // The first gap argument found among the axis calls, in call order, wins.
            FunctionCall gapNamedArgument =
                    axisCalls[0].getNamedArgument(lib.getType("Gap"));
            for (int calls = 1; calls < axisCalls.length; calls++) {
                facetLevelSpecification.addAxis(AxisBuilder.buildAxis(
                        axisCalls[calls], false));
                gapNamedArgument = (gapNamedArgument == null) ?
                                   (axisCalls[calls].getNamedArgument(lib.getType("Gap"))) :
                                   gapNamedArgument;
            }
            if (gapNamedArgument != null) {
                LengthPrimitive lp = (LengthPrimitive) gapNamedArgument.
                                     getPrimitiveArgument(0);
                facetLevelSpecification.setGap(
                        new Length(lp.toString()));
            }
        }
        //add scales
        addScalesToFacetVariable(dp, pool, expression, faceting);
        facetLayout.addFacetLevel(facetLevelSpecification);
        return facetLevel;
    }
    
	
    /**
     * Method is responsible for adding scale information to the cluster
     * dimension.
     * @param dimensionPrimitive the dimension
     * @param pool gpl model
     * @param expression position expression
     * @param clusterDim dimension specification with cluster variable
     * @throws UnsupportedAestheticException exception if scale information is
     *   not supported.
     * @throws UnrecognizedIdentifierException exception if expression contains
     *   a symbol with unknown semantics.
     * @throws TranslationFailureException if translation fails for any reason
     *   not covered by the above
     * @throws UnsupportedFunctionException  if dimension name is bad
     */
    private static void addScalesToClusterVariable( 
                                           DimensionPrimitive dimensionPrimitive,
                                           Pool pool, 
                                           Expression expression, 
                                           DimensionSpecification clusterDim)
            throws UnsupportedFunctionException, TranslationFailureException,
                   UnrecognizedIdentifierException, UnsupportedAestheticException {


        FunctionCall[] ac = 
            AxisBuilder.getScaleFunctionCallsForDimension( 
                                  dimensionPrimitive, pool );
        // ok, there are no scales for the dimension
        if (ac == null)
            return;
        
        VariableSpecification clusterVariable = clusterDim.getClusterVariable();
        VariableSpecification dimensionVariable =
                getVariableSpecificationForDimension(dimensionPrimitive,
                                                     expression, pool);
        // If the cluster variable is the same variable as the one for the
        // position, replace it by a clone so the scale applies to the
        // cluster variable only.
        if (clusterVariable == dimensionVariable) {
            clusterDim.remove(clusterVariable);
            dimensionVariable = getClonedVariableSpecificationForDimension(
                dimensionPrimitive, expression, pool);
            clusterDim.setClusterVariable(dimensionVariable);
        }


        // we now have a valid handle on a dimension variable
        for (int scaleCount = 0; scaleCount < ac.length; scaleCount++) 
            applyScale( dimensionVariable, ac[ scaleCount ], pool,  expression);
    }

	
    /**
     * This method is responsible for updating a facet variable spec with
     * scaling information.
     * @param dimensionPrimitive the dimension
     * @param pool the global pool
     * @param expression the position expression
     * @param faceting the faceting specification
     * @throws UnsupportedAestheticException exception if a scale is not
     *   supported
     * @throws TranslationFailureException exception if translation fails
     * @throws UnrecognizedIdentifierException exception if an expression
     *   contains an unrecognized symbol
     * @throws UnsupportedFunctionException
     */
    private static void addScalesToFacetVariable(DimensionPrimitive dimensionPrimitive,
                                    Pool pool, Expression expression,
                                    FacetingSpecification faceting)
            throws UnsupportedFunctionException, TranslationFailureException,
                   UnrecognizedIdentifierException, UnsupportedAestheticException {

    	FunctionCall[] ac  = AxisBuilder.getScaleFunctionCallsForDimension(
                                                        dimensionPrimitive, pool );
    	// ok, there are no scales for this (faceting) dimension
    	if (ac == null)
    		return;
    	
    	Specification expressionChild =
    		faceting.getExpressionChild( );
    	VariableSpecification dimensionVariable =
				  getVariableSpecificationForDimension(dimensionPrimitive,
	                                                   expression, pool);
    	 // If the facet variable is the same variable as the one for the
         // position, replace it by a clone so the scale applies to the
         // facet variable only.
		if( expressionChild == dimensionVariable ) {
			faceting.remove(expressionChild);
			dimensionVariable = 
						getClonedVariableSpecificationForDimension(dimensionPrimitive, 
															       expression, 
															       pool);
			faceting.setExpressionChild(dimensionVariable);
		}
		else if( expressionChild instanceof ExpressionSpecification ){
			VariableSpecification bogusVariable =
				 getClonedVariableSpecificationForDimension(dimensionPrimitive, 
			                           expression, 
			                           pool);
			// The clone replaces the dimension variable inside a compound facet expression. When
			// replace finds nothing, the scale goes on the original variable instead.
			if( ( ( ExpressionSpecification ) expressionChild ).
				           replace( dimensionVariable, bogusVariable )) {
				dimensionVariable = bogusVariable;
			}
		}
		// we now have a valid handle on a dimension variable
		for (int scaleCount = 0; scaleCount < ac.length; scaleCount++) 
			applyScale( dimensionVariable, ac[ scaleCount ], pool,  expression);
	}

	
	/**
	 * Method is responsible for applying the call information to the
	 * specification.
	 * 
	 * @param specification
	 *            a variable specification to apply a domain to
	 * @param function
	 *            a function call that holds information about the domain
	 * @param pool
	 *            the global pool to query for scale intervals
	 * @param expression
	 * @throws UnsupportedAestheticException
	 *             if the scale is bad
	 */
    private static void applyScale(VariableSpecification specification,
                            FunctionCall function, Pool pool,
                            Expression expression)
            throws UnsupportedAestheticException, UnsupportedFunctionException,
            TranslationFailureException, UnrecognizedIdentifierException {
        // A dimension without a resolvable variable is left unscaled instead of failing.
        if (specification == null || function == null)
            return;
        specification.setDomain( pool.getDomain(function, expression));
    }

	
    /**
     * Method is responible for making the variable related to the specified
     * dimensionPrimitive
     * @param dimensionPrimitive a dimension
     * @param expression the position expression
     * @param pool the global pool
     * @return a variable specification related to the variable associated with
     *   the dimension primitive. It is the actual name, not a clone. So it
     *   should be used with caution.
     */
    private static VariableSpecification getVariableSpecificationForDimension( 
                                               DimensionPrimitive dimensionPrimitive,
                                               Expression expression, 
                                               Pool pool)
            throws UnsupportedFunctionException, TranslationFailureException,
            UnrecognizedIdentifierException {
        UserVariableName uName =
            Expressions.getVariableName(expression, dimensionPrimitive);
        if (uName == null)
            return null;
        return pool.globalPool.getVariableSpecification(uName);
    }

	/**
	 * Method is responible for making a cloned version of a variable related to
	 * the specified dimensionPrimitive
	 * 
	 * @param dimensionPrimitive
	 *            a dimension
	 * @param expression
	 *            the position expression
	 * @param pool
	 *            the global pool
	 * @return a variable specification related to the variable associated with
	 *         the dimension primitive. It is a clone of the actual name so it
	 *         can be used without side effect.
	 */
	private static VariableSpecification getClonedVariableSpecificationForDimension(
			DimensionPrimitive dimensionPrimitive, Expression expression,
			Pool pool) throws UnsupportedFunctionException,
			TranslationFailureException, UnrecognizedIdentifierException {
		UserVariableName uName = 
			        Expressions.getVariableName(expression, dimensionPrimitive);
		return pool.globalPool.createCloneOfVariableSpecification(uName);
	}
	
    private static int addFacetLevelSpecificationsForNestedDim(FacetLayoutSpecification facetLayout,
                                                   int currentFacetCount,
                                                   int dimensionCount,
                                                   int nestDepth,
                                                   Expression expression,
                                                   Pool pool)
            throws InvalidSystemConstantException,
                   UnrecognizedIdentifierException, UnparseableTextException {
        // we have to see if we can find the inner most dimension
        if (Expressions.getDimensionNestLevel(expression, dimensionCount) <
            nestDepth)
            return currentFacetCount;
        DimensionPrimitive dimensionPrimitive =
            Expressions.getDimensionPrimitive(dimensionCount, nestDepth);
        FunctionCall[] axisFunctCalls =
            AxisBuilder.getAxisFunctionCallsForDimension(dimensionPrimitive,
                                                         pool);
        FacetLevelSpecification facetLevelSpecification = null;
        if (axisFunctCalls == null) {
            AxisSpecification axis = new AxisSpecification(true);
            // Levels are numbered consecutively from the count passed in, one per call that gets
            // this far.
            currentFacetCount++;
            facetLevelSpecification =
                    getFacetLevelSpecification(currentFacetCount, axis);
            facetLayout.addFacetLevel(facetLevelSpecification);
        } else {
            currentFacetCount++;
            facetLevelSpecification = getFacetLevelSpecification(
                    currentFacetCount,
						       AxisBuilder.buildAxis(axisFunctCalls[0], false));
            FunctionCall gap =
                    axisFunctCalls[0].getNamedArgument(lib.getType("Gap"));
            facetLayout.addFacetLevel(facetLevelSpecification);
            for (int calls = 1; calls < axisFunctCalls.length; calls++) {
                gap = (gap == null) ? axisFunctCalls[calls].getNamedArgument(lib.getType("Gap")) :
                                        gap;
                facetLevelSpecification.addAxis(AxisBuilder.buildAxis(
                        axisFunctCalls[calls], false));
            }
            if (gap != null) {
                LengthPrimitive lp = (LengthPrimitive) gap.
                                     getPrimitiveArgument(0);
                facetLevelSpecification.setGap(
                        new Length(lp.toString()));
            }
        }
        return currentFacetCount;
    }
    
    /**
	 * This method is responsible for setting the unstructured facet method on
	 * the layout when the coordinates transformation chain contains wrap.
	 * 
	 * @param ct
	 *            the coordinates transformation
	 * @param layout
	 *            the layout specification
	 */
	private static void addUnstructuredFacetMethodIfAppropriate(
			CoordinateTransform ct, FacetLayoutSpecification layout) {
		// A wrap anywhere in the transform chain switches the layout to the unstructured method.
		if (layout != null && ct.isChainContain( Wrap.class ))
		{
            layout.setMethod(FacetMethodType.UNSTRUCTURED);
        }
	}
	
	/**
	 * This method is responsible for reducing every term to a base type. Things
	 * that are a function*function with the same terms are reduced to a single
	 * term
	 * 
	 * @param facetExpression
	 *            an arbitrary simple expression function*function*function
	 * @return a expression with a single term that is constructed out of fn*fn
	 */
	public static Expression reduceTerms(Expression facetExpression) {
		int fc = facetExpression.getTermCount( );
		// An expression with no terms is returned as is, so comparisons fall back to plain
		// equality.
		if (fc == 0) {
			return facetExpression;
		} else {
			assert fc >= 1;
			Expression previousTerm = 
				             Expressions.getTerm(facetExpression, 1);
			for (int fc1 = 2; fc1 <= fc; fc1++) {
				Expression currentTerm = 
					Expressions.getTerm(facetExpression, fc1);
				if (!previousTerm.equals(currentTerm)) {
					return facetExpression; // short circuit out
				}
			}
			// When the compared terms all match the first, the expression is reduced to that
			// single term, so a*a and a compare equal in checkForDifferentFacetExpressions.
			return previousTerm;
		}
	}
    
    /**
     * The ClusterDimension class is used to represent which dimensions
     * are being clustered.
     */
	private static final class  ClusterDimension
	{
        int [] dimensionIndex;
     	boolean [] isClustered;
        int clusterCount;
        
    	  /**
         * Constructor is responsible for determining which of the
         * dimensions should be clustered.
         * 
    	   * @param coordCount the number of coordinates
         * @param clusters an array that is length dimensionCount
         * with each value set > d where d is the number of dimensions.
         */
        ClusterDimension( int coordCount, int clusters[] ) {
           	// Entries default to their own 1-based dimension number and false; only clustered
           	// slots are overwritten.
           	dimensionIndex = new int[ coordCount ];
        	isClustered = new boolean[ coordCount ];
            // initialize the indices of the dimension ordering 
        	for( int dc = 0; dc < coordCount; dc++ )
        		dimensionIndex[ dc ] = dc + 1;
        	// clustered dimensions are numbered from coordCount + 1
        	int clusterValue = coordCount + 1;
        	// Only entries numbered coordCount+1, coordCount+2, ... in increasing order count as
        	// clusters. For coordCount 2 and clusters {1, 3}, index 1 holds 3, so dimension 2 is
        	// clustered with index 3 and clusterCount becomes 1. A later 3 would not match,
        	// because clusterValue has moved on to 4.
        	for( int cc = 0; cc < clusters.length ; cc++ )
            	if( clusters[ cc ] == clusterValue )
            	{
            		dimensionIndex[ cc ] = clusters[ cc ];
            		isClustered[ cc ] = true;
            		clusterValue++;
            		// clusters may list more dimensions than coordCount; a matching entry at an
            		// index of coordCount or above would overflow dimensionIndex, so callers pass
            		// one entry per coordinate.
            		clusterCount++;
            	}
        }
        
        /**
         * Get the cluster index for the specified dimension.
         * 
         * @param cCount the cardinal dimension count
         * @return the dimension ordering
         */
        int getClusterIndex( int cCount )
       	{
            // cCount is 1-based, so 1 reads slot 0. Values outside 1..coordCount throw
            // ArrayIndexOutOfBoundsException.
            return dimensionIndex[ cCount - 1];
        }
        
        /**
         * Gets a boolean value that indicates if the specified
         * coordinate is clustered.
         * @param cCount the coordinate index to test
         * @return true if clustered, false otherwise.
         */
        boolean isClustered( int cCount )
       	{
            return isClustered[ cCount - 1 ];
        }
        
        /**
         * Get the cluster count for this cluster dimension.
         * @return the number of cluster dimensions
         */
       	int getClusterCount( )
       	{
       		return clusterCount;
        }
    }

	/**
	 * Package-level access to private helpers so they can be exercised directly.
	 */
	static final class StaticDebugger {

		private StaticDebugger() {
		}

		static Statement getCoordStatement(StatementList graphSpec) {
			return PositionBuilder.getCoordStatement(graphSpec);
		}

		static Map getElementExpressions(StatementList graphSpec) {
			return PositionBuilder.getElementExpressions(graphSpec);
		}

		static Expression reduceTerms(Expression facetExpression) {
			return PositionBuilder.reduceTerms(facetExpression);
		}

	}

}
