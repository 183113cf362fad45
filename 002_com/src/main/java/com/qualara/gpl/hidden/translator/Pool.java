package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.positionBuilder.PositionBuilder;
import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCallException;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.named.NamedArguments;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.ScaleName;
import com.qualara.gpl.syntax.primitive.VariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.gpl.translator.UnsupportedFeatureException;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the data and methods needed at the overall graph level in order to translate it.
 *
 */
public final class Pool
{
	private static final Library lib = GplLibrary.getInstance();

	/**
	 * The global pool of data used for chart translation.
	 */
	public final GlobalPool globalPool;

	/**
	 * The combiner for aesthetic domains
	 */
	private final AestheticGPLDomainCombiner aestheticDomainCombiner;

	/**
	 * The builder for coordinates.
	 */
	private final PositionBuilder positionBuilder;
	
	/**
	 * The builder for graph specifications.
	 */
	private final GraphBuilder graphBuilder = new GraphBuilder(this);
	
	/**
	 * The graph specification for the graph we are trying to translate.
	 */
	private final GraphSpecification graph;
	
	private final String MISMATCH_OF_CATVAR_AND_NON_CATSCALE = "The aesthetic refers to a categorical variable, but the 'cat' function wasn't used.  Either refer to a continuous variable, or change the scale to be cat";
	
	/**
	 * The statements of the graph as objects much like a parse tree.
	 */
	public final StatementList graphSpec;

	/**
	 * A mapping from ELEMENT ProgramStatement to an ElementPool, which contains information about
	 * the ELEMENT.  The map is keyed by identity so that equal but non-identical ProgramStatements
	 * get their own ElementPool.
	 */
	private final Map<ProgramStatement, ElementPool> elementPools = new IdentityHashMap<ProgramStatement, ElementPool>(5);

	/**
	 * Map from the aesthetic type (Type) to that classes AestheticSpecification
	 */
	private final Map<Type, List<AestheticSpecification>> aestheticSpecificationMapping = new HashMap<Type, List<AestheticSpecification>>();

	/**
	 * Remember the names of aesthetics that have already had domains returned
	 * this instantiation of the pool. Remembering these aesthetic names saves
	 * re-shredding the specification every time a request is made based simply
	 * on the name of an aesthetic e.g. color, y etc.
	 */
	private final Map<String, DomainSpecification> aestheticDomains = new HashMap<String, DomainSpecification>();
	
	private final static Collection<Function> categoricalOutputStatistics;
	
	static
	{
		categoricalOutputStatistics = Arrays.asList(     lib.getFunction("summary.first")
		                                              , lib.getFunction("summary.last")
		                                              , lib.getFunction("summary.max")
		                                              , lib.getFunction("summary.median")
		                                              , lib.getFunction("summary.min")
		                                              , lib.getFunction("summary.mode")
			                                          );
	}
	
	// -------------------------- ctor ----------------------

	// Caching to make it so that it's not necessary to repeatedly reconstruct
	// the coordinate dimensionality.
	private Integer coordCount = null;
	
	private final List<DomainSpecification> domains = new ArrayList<DomainSpecification>();
	
	/**
	 * Constructor
	 *
	 * @param aGraphSpecification
	 * @param gPool
	 * @throws UnsupportedFunctionException
	 * @throws TranslationFailureException
	 * @throws UnrecognizedIdentifierException
	 * @throws UnsupportedAestheticException
	 * @throws UnsupportedArgumentTypeException
	 * @throws InvalidExpressionException
	 * @throws IllegalGplException
	 * @throws UnsupportedFeatureException
	 * @throws InvalidSystemConstantException
	 * @throws UnsupportedExpressionException
	 * @throws UnparseableTextException
	 */
	public Pool(StatementList aGraphSpecification, GlobalPool gPool) throws 
	UnsupportedFunctionException,
	TranslationFailureException,
	UnrecognizedIdentifierException,
	UnsupportedAestheticException,
	UnsupportedArgumentTypeException,
	InvalidExpressionException,
	IllegalGplException, UnsupportedFeatureException, InvalidSystemConstantException, UnsupportedExpressionException, UnparseableTextException
	{
		globalPool = gPool;
		
		// A null statement list is a caller error; everything below reads graphSpec.
		assert null != aGraphSpecification;

		graphSpec = aGraphSpecification;
		
		positionBuilder = new PositionBuilder(this);
		// The graph must be built after positionBuilder is set, since buildGraph reaches back into
		// this pool, and before the ELEMENT loop below, which adds elements to it.
		graph = graphBuilder.buildGraph();

		// ELEMENT statements are gathered in graph order, and elements are added to the graph in
		// that same order.
		List<Statement> aList = Specifications.getStatements(graphSpec, lib.getStatementLabel("ELEMENT"));

		// The cast to ProgramStatement assumes every ELEMENT statement is a ProgramStatement; any
		// other kind throws ClassCastException here.
		Collection<ProgramStatement> copy = new ArrayList<ProgramStatement>(50);
		for (Iterator i = aList.iterator(); i.hasNext(); )
			copy.add((ProgramStatement) (Statement) i.next());

		// Check that cumulative and non-cumulative statistics are not mixed
		// on an aesthetic across the ELEMENT statements.
		validateCumulative(copy,graphSpec);

		// Set if any element holds a graph layout statistic anywhere in its tree, not only at the
		// top.
		Boolean hasGraphLayoutStatistic = Boolean.FALSE;
		
		for (ProgramStatement aProgramStatement : copy)
		{
			// create an ElementPool for each element statement
			// and add it to the GraphSpecification
			ElementSpecification e = getElementPool(aProgramStatement).getElementSpecification();
			graph.addElement(e);
			// Check to see whether we now have a graph layout statistic
			if (e.findDescendantsOfType(GraphLayoutStatisticSpecification.class).length>0)
				  hasGraphLayoutStatistic = Boolean.TRUE;
		}

		 // A graph layout result needs equal, centred scaling on both axes. Only the first
		 // coordinates get the transform, and nothing is added when there are no coordinates.
		 if (hasGraphLayoutStatistic){
			 // Add a centered same-ratio transform to the first coordinates
			     SameRatioCoordinateSpecification ratio = new SameRatioCoordinateSpecification();
			     ratio.setCentered(Boolean.TRUE);
		      CoordinatesSpecification[] coordinatesSpecifications = graph.getCoordinatesSpecifications();
		      if (coordinatesSpecifications.length > 0)
		      {
		        coordinatesSpecifications[0].addCoordinateTransform(ratio);
		      }
		 }
		
       // The combiner is made last, once every ElementPool and the graph exist, so it sees a fully
       // populated pool.
       aestheticDomainCombiner = new AestheticGPLDomainCombiner(lib, this);
	} // ctor

	/**
	 * Checks, for every ELEMENT statement, its aesthetic and position arguments and
	 * throws if cumulative and non-cumulative statistics are mixed on the same aesthetic
	 * and scale within the graph.
	 *
	 * @param collectionOfAllGPL the ELEMENT statements of the graph
	 * @param spec the graph being translated
	 * @throws IllegalGplException
	 */
	private void validateCumulative(Collection<? extends ProgramStatement> collectionOfAllGPL, StatementList spec) throws IllegalGplException
	{
		// Keyed by aesthetic function name. One map is shared across all ELEMENT statements, so a
		// conflict between two different elements is also caught.
		Map<String, List<Cumulative>> map = new HashMap<String, List<Cumulative>>();

		for (ProgramStatement currentProgramStatement : collectionOfAllGPL)
		{
			FunctionCall eachCall = currentProgramStatement.getFunctionCall();

			// The false argument is passed unchanged to the library call; it decides which
			// aesthetic calls are returned.
			for (FunctionCall abstractFunctionCall : NamedArguments
					.getAestheticFunctionCalls((NamedArgument) eachCall.getArgument(), false))
			{
				checkCumulative(eachCall, abstractFunctionCall, map, spec);
			}

			// Position is checked like any other aesthetic. It is absent when getNamedArgument
			// returns null, and checkCumulative ignores that case.
			checkCumulative(eachCall, eachCall.getNamedArgument(lib.getType("Position")),
					map, spec);
		} // for element statements


	}


	/**
	 * Does the rest of the work from validateCumulative
	 *
	 * @param eachCall effectively a GPL ELEMENT function call
	 * @param abstractFunctionCall An argument of eachCall which may be an aesthetic, or may be null
	 * @param map The mapping created within validateCumulative
	 * @param spec the root of the graph thet we are translating
	 * @throws IllegalGplException if cumulative and non-cumulative statistics are mixed
	 *
	 */
	private void checkCumulative(FunctionCall eachCall, FunctionCall abstractFunctionCall, Map<String, List<Cumulative>> map, StatementList spec) throws IllegalGplException
	{
		// An absent aesthetic or position argument has nothing to check.
		if (null == abstractFunctionCall)
		  return;

		Cumulative cumulative = new Cumulative(eachCall, abstractFunctionCall);
		boolean isCompatible = cumulative.testCompatibilityAndAddToMap(map);

		if (!isCompatible)
		{
			String aThrown = "It is illegal to mix cumulative and non-cumulative statistics "
			   + " on an aesthetic within a single graph";
			throw new IllegalGplException(spec, aThrown);
		}
	}

	/**
	 * Creates each ElementPool lazily and caches it by statement identity, so later calls for the
	 * same statement reuse it and do not translate it again.
	 */
	private ElementPool getElementPool(ProgramStatement elementStatement) throws UnsupportedAestheticException, UnsupportedFunctionException, TranslationFailureException, UnsupportedArgumentTypeException
			, InvalidExpressionException, UnrecognizedIdentifierException, UnsupportedFeatureException,
			UnparseableTextException
	{
		ElementPool anAdaptor = elementPools.get(elementStatement);
		if (anAdaptor == null)
		{
			anAdaptor = new ElementPool(elementStatement, this);
			elementPools.put(elementStatement, anAdaptor);
		}

		return anAdaptor;
	}

	/**
	 * Defers to the PositionBuilder, keeping at most getCoordCount() variables.
	 *
	 * @param statementWithSimpleCall
	 * @return
	 * @throws UnsupportedFunctionException
	 * @throws InvalidExpressionException
	 * @throws UnrecognizedIdentifierException
	 * @throws TranslationFailureException
	 */
	VariableSpecification[] getCoordinateVariables(Statement statementWithSimpleCall) throws UnsupportedFunctionException,
	                                      InvalidExpressionException,
	                                      UnrecognizedIdentifierException, TranslationFailureException
	{
      final VariableSpecification[] coordinateVariables = positionBuilder.getCoordinateVariables(statementWithSimpleCall);

      // cut off the variables beyond the coordinate count
      final int coordinateCount = getCoordCount();

      // Keeps the leading variables only. For example, 3 position variables on a 2-dimensional
      // coordinate system give the first 2; with fewer variables than dimensions, all of them are
      // kept.
      final int countToCopy = Math.min(coordinateCount,
                                      coordinateVariables.length);
      final VariableSpecification[] toReturn = new VariableSpecification[countToCopy];

      System.arraycopy(coordinateVariables,
                        0,
                        toReturn,
                        0,
                        toReturn.length);

      return toReturn;
	}

	/**
	 * Returns the GraphSpecification for this chart.
	 *
	 * @return
	 */
	GraphSpecification getTrinityGraphSpecification()
	{
		return graph;
	}

	/**
	 * Returns the StatementList that was passed to the Pool constructor
	 * @return
	 */
	StatementList getGplGraphSpecification()
	{
		return graphSpec;
	}

	/**
	 * Returns the VisualizationSpecification held by our GlobalPool
	 * @return
	 */
	public VisualizationSpecification getVisualizationSpecification()
	{
		return globalPool.getVisualizationSpecification();
	}

	/**
	 * Builds the AestheticSpecification for the given aesthetic call and records it.
	 *
	 * @param nestedGridCall
	 * @param trait
	 * @param cumulativeCall
	 * @return
	 * @throws UnsupportedAestheticException
	 * @throws InvalidSystemConstantException
	 * @throws UnsupportedFunctionException
	 * @throws InvalidExpressionException
	 * @throws TranslationFailureException
	 * @throws UnsupportedArgumentTypeException
	 * @throws UnrecognizedIdentifierException
	 * @throws FunctionCallException
	 * @throws BadParameterException
	 * @throws UnparseableTextException
	 */
	AestheticSpecification getAestheticSpecification(FunctionCall nestedGridCall, final ElementSpecification trait, FunctionCall cumulativeCall) throws
	                                                                                                                                UnsupportedAestheticException,
	                                                                                                                                InvalidSystemConstantException,
	                                                                                                                                UnsupportedFunctionException,
	                                                                                                                                InvalidExpressionException,
	                                                                                                                                TranslationFailureException,
	                                                                                                                                UnsupportedArgumentTypeException,
	                                                                                                                                UnrecognizedIdentifierException,
	                                                                                                                                FunctionCallException, BadParameterException, UnparseableTextException
	{
		// The aesthetic comes from the call's return type. A type with no matching Aesthetic is
		// rejected here, before any SCALE lookup.
		final Aesthetic aesthetic = AestheticConverter.convert(nestedGridCall.getReturnType());
		if (aesthetic == null)
			throw new NullPointerException("Aesthetic is null");

		final ProgramStatement scaleStatement = getScaleStatement(aesthetic);
		
		// Checked before building, so a categorical variable on a continuous scale fails with a
		// message that points at the scale's function call.
		checkForValidScaleAndAesthetic(nestedGridCall, scaleStatement);

		final AestheticSpecification result = new AestheticBuilder(trait, this).buildAestheticSpecification(nestedGridCall, scaleStatement, trait, cumulativeCall);
		// Only non-null results are recorded, so getAestheticSpecifications never contains null
		// entries.
		if (result != null)
			getModifiableAestheticSpecifications(nestedGridCall.getReturnType()).add(result);

		return result;
	}
	
	private void checkForValidScaleAndAesthetic(final FunctionCall nestedGridCall, final ProgramStatement scaleStatement) throws FunctionCallException
	{
		if (scaleStatement == null)
			return; //no SCALE statement for this aesthetic, nothing to check

		final boolean isAestheticCategorical = isAestheticCategorical(nestedGridCall);
		// Wrapping the single SCALE statement in its own list limits the function search to that
		// scale, not the whole graph.
		final StatementList graphlet = new StatementList();
		graphlet.add(scaleStatement);
		
		if (isAestheticCategorical)
		{
			// Each listed scale function is continuous. Any one of them on a categorical aesthetic
			// is rejected, and the first matching call is reported.
			final List<FunctionCall> calls0 = Specifications.getFunctionCalls(graphlet, lib.getFunction("log"));
			if (calls0.size() > 0)
			{
				throw new FunctionCallException(calls0.get(0), MISMATCH_OF_CATVAR_AND_NON_CATSCALE);
			}
			
			final List<FunctionCall> calls1 = Specifications.getFunctionCalls(graphlet, lib.getFunction("linear"));
			if (calls1.size() > 0)
			{
				throw new FunctionCallException(calls1.get(0), MISMATCH_OF_CATVAR_AND_NON_CATSCALE);
			}
			
			final List<FunctionCall> calls2 = Specifications.getFunctionCalls(graphlet, lib.getFunction("safeLog"));
			if (calls2.size() > 0)
			{
				throw new FunctionCallException(calls2.get(0), MISMATCH_OF_CATVAR_AND_NON_CATSCALE);
			}
			
			// Both spellings are looked up because each is a separate library function name.
			final List<FunctionCall> calls3 = Specifications.getFunctionCalls(graphlet, lib.getFunction("safelog"));
			if (calls3.size() > 0)
			{
				throw new FunctionCallException(calls3.get(0), MISMATCH_OF_CATVAR_AND_NON_CATSCALE);
			}
			
			final List<FunctionCall> calls4 = Specifications.getFunctionCalls(graphlet, lib.getFunction("pow"));
			if (calls4.size() > 0)
			{
				throw new FunctionCallException(calls4.get(0), MISMATCH_OF_CATVAR_AND_NON_CATSCALE);
			}
			
			final List<FunctionCall> calls5 = Specifications.getFunctionCalls(graphlet, lib.getFunction("safePower"));
			if (calls5.size() > 0)
			{
				throw new FunctionCallException(calls5.get(0), MISMATCH_OF_CATVAR_AND_NON_CATSCALE);
			}
		}
	}
	
	private boolean isAestheticCategorical(final FunctionCall topCall)
	{
		// first, check if there is a statistic wrapping a categorical function
		final FunctionCall statisticFn = topCall.getNamedArgument(lib.getType("Statistic"));
		
		// Only statistics that return one of the input values, such as min, max or mode, keep a
		// categorical variable categorical. Any other statistic makes the aesthetic
		// non-categorical.
		if (statisticFn != null)
		{
			final Function statistic = statisticFn.getFunction();
			final boolean isStatisticCategoricalOutput = Pool.categoricalOutputStatistics.contains(statistic);
			
			if (!isStatisticCategoricalOutput)
				return false;
		}
		
		// now the valid case
		boolean retval = false;
		
		final List<FunctionCall> algebras = FunctionCalls.getFunctionCalls(topCall, lib.getType("Algebra"));

		if ( ! algebras.isEmpty())
		{
			// Only the first algebra found is inspected.
			final FunctionCall algebraCall = algebras.get(0);
			final Argument arg = algebraCall.getArgument();
			
			if (arg instanceof PrimitiveArgument)
			{
				final List<Primitive> primitives = ((PrimitiveArgument) arg).getPrimitives();
				for (final Primitive p : primitives)
				{
					if (p instanceof Expression)
					{
						// Only variables in numerator position are considered.
						final Set<? extends VariableName> vars = Expressions.getNumeratorVariables((Expression) p);
						
						final VariableSpecification[] specs = this.globalPool.getVisualizationSpecification().getVariableSpecifications();
						
						for (final VariableName v : vars)
						{
							for (final VariableSpecification spec : specs)
							{
								// done when hit a derived variable spec, or found a categorical
								if (spec instanceof DerivedVariableSpecification || retval/*done*/)
									break;
								
								// Matching compares the variable name text with the spec id
								// exactly.
								if (v.toString().equals(spec.getId()) && spec.getCategorical())
									retval = true;
							}
						}
					}
				}
			}
		}
		
		return retval;
	}

	void assignCoordinateVariables(final ElementSpecification elementSpec, final VariableSpecification[] coordinateVars)
	{
		positionBuilder.assignCoordinateVariables(elementSpec, coordinateVars);
	}

	/**
	 * Same as PositionBuilder.getCoordinatesSpecification.
	 * @return
	 */
	CoordinatesSpecification[] getCoordinatesSpecification()
	{
		return positionBuilder.getCoordinatesSpecifications();
	}

	/**
	 * Returns the coordinate dimensionality, computed once and then cached.
	 * @return
	 */
	public int getCoordCount()
	{
		// Computed on first use and kept for the life of the pool, so later changes to the
		// position setup are not reflected.
		if (coordCount == null)
		  coordCount = PositionBuilder.getCoordinateCount(this);
		
		return coordCount;
	}

	/**
	 * Defers to positionBuilder.getFacetingSpecification.
	 * @return
	 */
	FacetingSpecification getFacetingSpecification()
	{
		return positionBuilder.getFacetingSpecification();
	}

	/**
	 * Defers to positionBuilder.getFacetLayoutSpecification.
	 * @return
	 */
	FacetLayoutSpecification getFacetLayoutSpecification()
	{
		return positionBuilder.getFacetLayoutSpecification();
	}

	/**
	 * Makes a categorical domain specification for a "cat" call; returns null
	 * for any other function.
	 *
	 * @param nestedGridCall
	 * @param cumulative
	 * @return
	 * @throws UnsupportedAestheticException
	 * @throws UnsupportedFunctionException
	 * @throws TranslationFailureException
	 * @throws UnrecognizedIdentifierException
	 */
	public DomainSpecification getDomain(FunctionCall nestedGridCall, Expression cumulative) throws UnsupportedAestheticException, UnsupportedFunctionException, TranslationFailureException,
	    UnrecognizedIdentifierException
	{
		DomainSpecification ds = null;
		
		// Only "cat" produces a domain; any other function name returns null.
		if (nestedGridCall.getFunction().getName().equals("cat"))
			ds = DomainManager.makeCategoricalDomainSpecification(nestedGridCall, this, cumulative);
		
		return ds;
	}

	/**
	 * Gets a DomainSpecification from the aesthetic name.
	 *
	 * @param aestheticName
	 * @param cumulative
	 * @return
	 * @throws UnsupportedAestheticException
	 * @throws UnsupportedFunctionException
	 * @throws TranslationFailureException
	 * @throws UnrecognizedIdentifierException
	 * @throws UnsupportedArgumentTypeException
	 * @throws UnparseableTextException
	 */
	public DomainSpecification getDomain(String aestheticName, Expression cumulative) throws UnsupportedAestheticException,
	                                                                UnsupportedFunctionException,
	                                                                TranslationFailureException,
	                                                                UnrecognizedIdentifierException,
																	UnsupportedArgumentTypeException, UnparseableTextException
	{
		// The result is cached per aesthetic name. Note that a null result is also stored, and the
		// get above cannot tell it from "not cached", so a null domain is recomputed on each call.
		DomainSpecification ds = aestheticDomains.get(aestheticName);
		if (ds != null)
			return ds;
		
		// With a null name, nothing is created or cached and null is returned.
		if (graphSpec != null && aestheticName != null)
		{
			ds = DomainManager.createAestheticDomain(graphSpec, aestheticName, this, cumulative);
			aestheticDomains.put(aestheticName, ds);
		}
		
		return ds;
	}
	
	/**
	 * @param varSpec VariableSpecification objects the domain refers to; may be null.
	 * @param isCategorical if we can't find an existing domain, we create an empty one of this kind.
	 * @param algebraCall the call used to fill in the domain
	 * @param cumulative
	 * @return
	 * @throws UnsupportedAestheticException
	 * @throws UnsupportedFunctionException
	 * @throws TranslationFailureException
	 * @throws UnrecognizedIdentifierException
	 * @throws UnsupportedArgumentTypeException
	 * @throws UnparseableTextException
	 */
	public DomainSpecification getDomain(VariableSpecification[] varSpec,  boolean isCategorical,  FunctionCall algebraCall, Expression cumulative) throws UnsupportedAestheticException,
	                                                                UnsupportedFunctionException,
	                                                                TranslationFailureException,
	                                                                UnrecognizedIdentifierException,
																	UnsupportedArgumentTypeException, UnparseableTextException
	{
		// Is this a field we've seen? Have one to give to the specification?
		DomainSpecification ds = DomainManager.cloneExistingDomain(DomainManager.getDomainFromVarReference(varSpec));
		// Lookup order: first a clone of a domain already attached to the variables; then a domain
		// made earlier by this pool for the same variables, which is shared; only then a new one.
		if (ds == null)
		{
			// Is there an existing object we can share?
			ds = DomainManager.getDomainFromVarReference(domains, varSpec);
			if (ds == null)
			{
				// Nope -- time to make one
				if (isCategorical)
				{
					ds = new CategoricalDomainSpecification();
				}
				else
				{
					ds = new IntervalDomainSpecification();
				}
				if (varSpec != null)
				{
					for (VariableSpecification vars : varSpec)
					{
						ds.addVariableReference(vars);
					}
				}
				// Storing the new domain lets later calls with the same variables share it instead
				// of creating a duplicate.
				domains.add(ds);
			}
		}

		// A categorical domain is merged in place with the categories from the call. An interval
		// domain is replaced by the returned specification, so the caller must use the returned
		// object.
		if (ds instanceof CategoricalDomainSpecification)
		{
			final DomainSpecification catDomainSpec = DomainManager.makeCategoricalDomainSpecification(algebraCall, this, cumulative);
			DomainManager.combineDomains((CategoricalDomainSpecification) ds, (CategoricalDomainSpecification) catDomainSpec);
		}
		else if (ds instanceof IntervalDomainSpecification)
		{
			ds = DomainManager.makeIntervalDomainSpecification(algebraCall, null, (IntervalDomainSpecification) ds);
		}
		
		return ds;
	}

	/**
	 * Returns the List to which the specified key is mapped, or null if this 
	 * Map contains no mapping for the key. If it is null, we will build one. 
	 * 
	 * @param aesthetic expects a Type from an aesthetic list for a container 
	 * for AestheticSpecification objects. 
	 */
	private List<AestheticSpecification> getModifiableAestheticSpecifications(final Type aesthetic)
	{
		// The list is created on first request and kept, so calls that add to it build up entries
		// in the map.
		List<AestheticSpecification> containedList = aestheticSpecificationMapping.get(aesthetic);
		if (containedList == null)
		{
			containedList = new ArrayList<AestheticSpecification>();
			aestheticSpecificationMapping.put(aesthetic, containedList);
		}

		return containedList;
	}

	/**
	 * Returns the SCALE ProgramStatement that matches the given aesthetic, or null if there is
	 * no such SCALE ProgramStatement.
	 * 
	 * @param aesthetic
	 * @return
	 */
	ProgramStatement getScaleStatement(Aesthetic aesthetic)
	{
		assert aesthetic != null: "aesthetic is null";

		// The first SCALE statement whose aesthetic matches wins; later matching SCALE statements
		// are ignored.
		List<Statement> scaleStatements = Specifications.getStatements(graphSpec, lib.getStatementLabel("SCALE"));
		Iterator<Statement> it = scaleStatements.iterator();
		while (it.hasNext())
		{
			ProgramStatement scale = (ProgramStatement) it.next();
			if (Pool.matches(scale, aesthetic))
				return scale;
		}
	
		return null;
	}
		
	/**
	 * Return the List of AestheticSpecifications that we have assigned.
	 * @param aesthetic
	 * @return
	 */
	public List<AestheticSpecification> getAestheticSpecifications(Type aesthetic)
	{
		// The read-only view is over the live list, so callers see later additions; asking for an
		// unseen type creates an empty entry.
		return Collections.unmodifiableList(getModifiableAestheticSpecifications(aesthetic));
	}
	
	/**
	 * Return the AestheticGPLDomainCombiner that combines domains for aesthetic functions
	 * like color, size, etc.
	 * @return
	 */
	public AestheticGPLDomainCombiner getAestheticDomainCombiner()
	{
		return aestheticDomainCombiner;
	}

	/**
	 * Returns true if a given statement matches a given aesthetic.
	 *
	 * @param programStatement
	 * @param aesthetic
	 * @return
	 */
	private static boolean matches(final ProgramStatement programStatement, final Aesthetic aesthetic)
    	{
    		assert programStatement != null: "scale is null";
    		assert aesthetic != null: "element is null";

    		final FunctionCall fc = programStatement.getFunctionCall();
    		FunctionCall aestheticNamedArg = fc.getNamedArgument(lib.getType("Aesthetic"));
    		// A SCALE with no Aesthetic argument, such as a position scale, never matches.
    		return aestheticNamedArg == null? false: aesthetic.equals((Aesthetic) aestheticNamedArg.getPrimitiveArgument(0));
    	}
	
	/**
	 * Return the CoordinatesSpecification for the given Element FunctionCall.
	 *
	 * @param simpleCall
	 * @return
	 * @throws UnrecognizedIdentifierException
	 */
	public CoordinatesSpecification getCoordinateSpecificationForElement(FunctionCall simpleCall) throws UnrecognizedIdentifierException
	{
		return positionBuilder.getCoordinatesSpecificationForElement(simpleCall);
	}

	/**
	 * One aesthetic or position use within one ELEMENT, reduced to the facts needed to find mixed
	 * cumulative and non-cumulative statistics.
	 */
	private class Cumulative
	{
		  private boolean isCumulative;
		  private boolean isStatistic;
		  private String aestheticName;
		  private String scaleName;

		  /**
		   * 
		   * @param analyze the ELEMENT call, which may name a scale
		   * @param aesthetic the aesthetic or position call whose statistic is inspected
		   */
		  private Cumulative(FunctionCall analyze, FunctionCall aesthetic)
		  {
			FunctionCall scaleNamedArg = analyze.getNamedArgument(lib.getType("Scales"));
		    if (null != scaleNamedArg) {
				// Only the first primitive of the scale argument is used as the scale name; a
				// missing name leaves it null.
				ScaleName primitive = (ScaleName) scaleNamedArg.getPrimitiveArgument(0);
				if (null != primitive)
				  scaleName = primitive.getIdentifier();
		      }

			// Aesthetics are grouped by function name, for example "color", not by variable.
			aestheticName = aesthetic.getFunction().getName();

			FunctionCall statisticFn = aesthetic.getNamedArgument(lib.getType(
			      "Statistic"));
			  isStatistic = statisticFn != null;

			  isCumulative = null == statisticFn? false : containsCumulative(statisticFn);
		  }

		  /**
		   * Returns true if this entry has no statistic, or if its statistic agrees in
		   * cumulativeness with every entry already recorded for the same aesthetic and
		   * scale; in the latter case this entry is added to the map.
		   * @param map
		   * @return
		   */
		  private boolean testCompatibilityAndAddToMap(Map<String, List<Cumulative>> map)
		  {
		     // An aesthetic without a statistic is never recorded, so it can neither conflict nor
		     // be conflicted with.
		     if (!isStatistic)
		     return true;

		     List<Cumulative> list = map.get(aestheticName);

		     if (list == null)
		    	 {
		         list = new ArrayList<Cumulative>();
		         list.add(this);
		         map.put(aestheticName, list);
		         
		         return true;
		     	}
		     else
		    	 {
		         int len = list.size();

		         for (int i = 0; i < len; i++)
		           {
		           Cumulative other = list.get(i);

		           // isCumulative==other.isCumulative OK
		           if ((isCumulative != other.isCumulative)
		                 && (((scaleName == null) && (other.scaleName == null)) || ((scaleName != null)
		                && scaleName.equals(other.scaleName))))
		             return false;
		           }

		           // Added only after it agrees with every earlier entry, so the list stays
		           // consistent for later checks.
		           list.add(this);
		           return true;
		          }
		    }

		private boolean containsCumulative(FunctionCall statisticFn)
		{
			 // what is important about this is that this is
			 // not a flat test.
			 FunctionCall scan = statisticFn;

			// Walks the chain of nested Statistic arguments, so a cumulative statistic wrapped
			// inside another statistic is still found.
			while(scan!=null){
				    // The test looks for "cumulative" inside the function name, past its first
				    // character.
				    if (scan.getFunction().getName().indexOf("cumulative") > 0)
				      return true;

				    // Reset to iterate FunctionCall statistic
				    scan = scan.getNamedArgument(lib.getType("Statistic"));
			}

			return false;
		}
	} // class Cumulative
}
