package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.datatrans.DummyVariableSpecification;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.UserConstant;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemVariableName;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.syntax.primitive.VariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the creation and tracking of variable specifications.
 */
final class VariableBuilder {

	private final static Library lib = GplLibrary.getInstance();

	/** The global pool of variables already added */
    private final Map variableSpecs = new HashMap(10);

    /** GlobalPool for callbacks like translating a nested variable */
    private final GlobalPool globalPool;

    /** VisualizationSpecification for adding variables to */
    private final VisualizationSpecification visSpec;

    /** Mapping of dimension to specification */
    private final Map nestedExpressionVars = new HashMap();


	/** Constructor
	 *  @param visSpec The specification to add variables to
	 */
    VariableBuilder(GlobalPool globalPool, VisualizationSpecification visSpec) {
        this.globalPool = globalPool;
        this.visSpec = visSpec;
	}

	/** Retrieves the VariableSpecification associated with a variable
	 *	name and adds it to the visualization if not already there.
	 * 	Eg. To convert the variable P into its specification including
	 * 		all transformations/aggregations, get variableSpec(P).
	 */
	VariableSpecification getVariableSpecification(VariableName name)
			throws UnsupportedFunctionException, UnrecognizedIdentifierException, TranslationFailureException {
		// Return the specification if we already have it, otherwise build one
		if (name == null) {
			// Null and system variables are rejected before the cache lookup, so neither is ever
			// built or cached.
			throw new NullPointerException("VariableName is null");
		} else if (name instanceof SystemVariableName) {
			throw new IllegalArgumentException(name + "is a System variable");
		}

		// Cache lookup is keyed by the VariableName itself, so a hit depends on VariableName
		// equality and hashing; a miss builds the variable once and caches it.
		VariableSpecification spec = (VariableSpecification) variableSpecs.get(name);
		if (spec == null) {
			spec = buildVariable(name);
			// buildVariable already adds non-dummy specs to visSpec, so this second add can put
			// the same spec in twice; change the two together.
			addVariableSpecToVisualizationSpecIfAppropriate(spec);
		}
		return spec;
	}

	/** Adds the given spec if it is appropriate
	 * @param spec the VariableSpecification to add to the vis spec
	 */
	private void addVariableSpecToVisualizationSpecIfAppropriate(VariableSpecification spec) {

		if (!(spec instanceof DummyVariableSpecification) ) {
			visSpec.addVariable(spec);
		}
	}

	/**
	 * Retuns a copy of the VariableSpecification associated with a variable
	 * name and adds it to the visualization.
	 */
	VariableSpecification createCloneOfVariableSpecification(VariableName varName)
			throws UnsupportedFunctionException, UnrecognizedIdentifierException, TranslationFailureException {
		VariableSpecification spec = getVariableSpecification(varName);
		// The clone is registered under a fresh numbered id so it can sit beside the original in
		// the visualization without an id clash.
		spec = (VariableSpecification) spec.clone();
		String id = getUnusedVariableId(varName);
		SpecificationConverter.setId(spec, id);
		// Storing the clone under its new id makes later getUnusedVariableId calls skip it, so
		// repeated clones of "cough" become cough0, cough1 and so on.
		variableSpecs.put(new UserVariableName(id), spec);
		addVariableSpecToVisualizationSpecIfAppropriate(spec);
		return spec;
	}

	/** Retrieves the expression variable associated with the nested dimension, creating it if needed.
	 *  @param dimension specifies which nested dimension.
	 *  @return ExpressionVariableSpecification for the nested dimension, or null if not nested
	 */
	public ExpressionVariableSpecification getNestedExpressionVariable(int dimension,Expression expression) {
		ExpressionVariableSpecification spec;
		if (!Expressions.isDimensionNested(expression, dimension)) {
			return null; // not nested on this dimension
		} else {
			// Nested expression variables are cached per dimension number only, so a second
			// expression nested on the same dimension gets the first expression's variable back.
			spec = (ExpressionVariableSpecification) nestedExpressionVars.get(new Integer(dimension));
			if (spec == null) {
	            spec = new ExpressionVariableSpecification(Expressions.getDimension(expression, dimension).toString(),
						 Boolean.TRUE);
	            nestedExpressionVars.put(new Integer(dimension), spec);
	            visSpec.addVariable(spec);
			}
			return spec;
		}
	}

	/** Returns a variable ID that is currently not used in this dataset.
	 *  @param varName An IDed variables whose identifier is used in the result e.g. cough becomes cough1, cough2,
	 *         cough3 etc until an unused value is found.
	 *  @return The unused variable identifier.
	 */
	public String getUnusedVariableId(VariableName varName) {

		String id = varName.getIdentifier();
		// The counter starts at 0, so the first candidate is the identifier with 0 appended, such
		// as "cough0".
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			String name = id + i;
			if (variableSpecs.get(new UserVariableName(name)) == null) {
				return name; // name not used in dataset
			}
		}
		// Reached only if every suffix from 0 to Integer.MAX_VALUE - 1 is taken.
		return id + "_bbbbbbbbbbbbbbbb"; // return a name that is very unusual

	}

	/** Builds the variable specification for a variable from its DATA or TRANS statement.
	 *  @param varName  Variable name to build the specification for.
	 *  @return The variable specification that represents the data transformation.
	 */
	private VariableSpecification buildVariable(VariableName varName)
			throws UnrecognizedIdentifierException, UnsupportedFunctionException, TranslationFailureException {
		// Recurse down to generate needed variables, and just pick a specific
		// specification method (specified by the DataTrans to return)

		ProgramStatement statement = getStatement(globalPool.gpl, varName);
		// The statement's function picks the DataTrans that decides which kind of specification is
		// built.
		Function function = statement.getFunctionCall().getFunction();
		DataTrans dataTrans = DataTrans.getDataTrans(statement, globalPool, function);
		VariableSpecification spec = dataTrans.buildVariableSpecification(statement, varName.getIdentifier());
		// A null result is neither added nor cached, so the next request for this name builds it
		// again.
		if (spec != null) {
			// Dummy specs are cached but never added to the visualization; callers such as
			// isValidVariables treat them as invalid variables.
			if (!(spec instanceof DummyVariableSpecification) ) {
				SpecificationConverter.setId(spec, varName.toString());
				// The assertion fires when the same id was added before, for example when the
				// cache was bypassed.
				assert (visSpec.getSpecification(spec.getId()) == null) :
					"Variable " + spec.getId() + " has already been added";
				visSpec.addVariable(spec);
			}
			variableSpecs.put(varName, spec);
		}
		return spec;
	}

	/**
	 * Retrieves the DerivedVariableSpecification associated with a
	 * constant value.
	 */
	VariableSpecification getConstantVariableSpecification(SystemConstant name) {
		return getConstantVariableSpecification(name.toString());
	}

	/**
	 * Retrieves the DerivedVariableSpecification associated with a
	 * constant.
	 */
	VariableSpecification getConstantVariableSpecification(UserConstant name) {
		return getConstantVariableSpecification(name.toString());
	}

	/**
	 * Retrieves the DerivedVariableSpecification associated with a
	 * constant value.
	 */
	private VariableSpecification getConstantVariableSpecification(String value) {

		// The id wraps the value in quotes; a value of 3 gives constant("3"), and that id is also
		// the key used to find an existing spec.
		String id = "constant(\"" + value + "\")";
		// Reuse is found by a linear scan of the visualization, so each distinct constant is added
		// once.
		DerivedVariableSpecification spec = findExistingDerivedVar(visSpec, id);
		if (spec != null) {
			return spec;
		} else {
			spec = new DerivedVariableSpecification(id, true);
			visSpec.addVariable(spec);
			return spec;
		}
	}

	/**
	 * Retrieves the ExpressionVariableSpecification associated with an
	 * expression string.
	 */
	ExpressionVariableSpecification getExpressionVariableSpecification(String expression,boolean isData) {

		// A match on expression text alone returns the existing spec even if its isData flag
		// differs from the one asked for.
		ExpressionVariableSpecification spec = findExistingExpressionVar(visSpec, expression);
		if (spec != null) {
			return spec;
		} else {
            spec = new ExpressionVariableSpecification(expression, Boolean.valueOf(isData));
			visSpec.addVariable(spec);
			return spec;
		}
	}

	/**
	 * Builds every variable named in DATA statements; only VariableName entries are built, and
	 * other names are skipped.
	 */
	void addAllVariables() throws UnsupportedFunctionException, TranslationFailureException, UnrecognizedIdentifierException {
		List statements = Specifications.getStatements(
				globalPool.gpl.getDataSpecification(),
				lib.getStatementLabel("DATA"));
		for (int i = 0; i < statements.size(); i++) {
			ProgramStatement statement = (ProgramStatement) statements.get(i);
			List names = statement.getNames();
			for (int j = 0; j < names.size(); j++) {
				Object next = names.get(j);
				if (next instanceof VariableName) {
					getVariableSpecification( (VariableName) next);
				}
			}
		}
	}

	public boolean isValidVariables(String[] xVars) {
		// A null or empty array counts as valid.
		if (xVars == null || xVars.length < 1) {
			return true;
		}
		else {
			for (int i = 0; i < xVars.length; i++) {
				try {
					VariableSpecification spec = getVariableSpecification(new UserVariableName(xVars[i]));
					if (spec instanceof DummyVariableSpecification) {
						return false;
					}
				}
				catch (Exception e1) {
					// ignore
				}
			}
			return true;
		}
	}


	/**
	 * Whether a VisualizationSpecification contains a var associated with the expression
	 * @param spec The specification to search for the derived var in.
	 * @param expression The expression to search for.
	 * @return The corresponding derived variable specification, or null.
	 */
	private static DerivedVariableSpecification findExistingDerivedVar(VisualizationSpecification spec, String expression) {
		VariableSpecification[] varSpecs = spec.getVariableSpecifications();
		for (int i = 0; i < varSpecs.length; i++) {
			VariableSpecification thisSpec = varSpecs[i];
			if (thisSpec instanceof DerivedVariableSpecification) {
				DerivedVariableSpecification derivedSpec =
					(DerivedVariableSpecification) thisSpec;
				if (derivedSpec.getValue().equals(expression)) {
					return derivedSpec;
				}
			}
		}
		return null;
	}

	/**
	 * Retrieve the corresponding expression variables for a given expression string.
	 * @param spec The visualization specification to search for the variable in.
	 * @param expression The expression to look for.
	 * @return The <code>ExpressionVariableSpecification</code> with the corresponding expression string.
	 */
	private static ExpressionVariableSpecification findExistingExpressionVar(VisualizationSpecification spec, String expression) {
		VariableSpecification[] varSpecs = spec.getVariableSpecifications();
		for (int i = 0; i < varSpecs.length; i++) {
			VariableSpecification thisSpec = varSpecs[i];
			if (thisSpec instanceof ExpressionVariableSpecification) {
				ExpressionVariableSpecification expressionSpec =
					(ExpressionVariableSpecification) thisSpec;
				if (expressionSpec.getExpression().equals(expression)) {
					return expressionSpec;
				}
			}
		}
		return null;
	}

	/** Returns the DATA or TRANS statement which declares/defines the specified variable. */
	private static ProgramStatement getStatement(Specification gpl, VariableName varName)
			throws UnrecognizedIdentifierException {
		ProgramStatement statement;
		// DATA statements are searched before TRANS, so a name declared in both resolves to its
		// DATA statement.
		statement = (ProgramStatement) Specifications.findStatement(gpl, lib.getStatementLabel("DATA"), varName);
		if (statement != null) {
			return statement;
		}
		statement = (ProgramStatement) Specifications.findStatement(gpl, lib.getStatementLabel("TRANS"), varName);
		if (statement != null) {
			return statement;
		}
		throw new UnrecognizedIdentifierException(varName);
	}
}
