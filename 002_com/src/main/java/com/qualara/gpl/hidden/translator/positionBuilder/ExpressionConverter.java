package com.qualara.gpl.hidden.translator.positionBuilder;

import com.qualara.gpl.hidden.translator.InvalidExpressionException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.hidden.translator.UnsupportedFunctionException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.ExpressionComponent;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.SystemConstantExpressionComponent;
import com.qualara.gpl.syntax.expressions.Unity;
import com.qualara.gpl.syntax.expressions.UserConstant;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.BlendSpecification;
import com.qualara.vis.specification.facet.DotSpecification;
import com.qualara.vis.specification.facet.ExpressionType;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;

/**
 * Translates an <tt>Expression</tt> into variable and faceting specifications.
 *
 */
public final class ExpressionConverter implements VariableSpecificationMapper {

	/**
	 * Kept only so getDimensionCount and getNestCount can be answered after construction.
	 */
	private final Expression expression;
	private final VariableSpecification[] variableSpecifications;
	private FacetingSpecification facetingSpecification;
	private final int coordCount;

	public ExpressionConverter(Expression expression, Pool pool,int coordCount)
		throws InvalidExpressionException, UnrecognizedIdentifierException, UnsupportedFunctionException, TranslationFailureException{
		super();
		this.coordCount= coordCount;
		this.expression= expression;
		// Variable specifications are built before the faceting specification; both read the same
		// pool, and an exception from either aborts construction.
		this.variableSpecifications= buildVariableSpecifications(expression, pool);
		this.facetingSpecification= buildFacetingSpecification(pool, expression,coordCount);

	}
	public VariableSpecification[] getVariableSpecifications() {
		return this.variableSpecifications;
	}
	/**
	 * Return null if there is no faceting specification to return.
	 */
	public FacetingSpecification getFacetingSpecification() {
		return this.facetingSpecification;
	}
	public int getDimensionCount() {
		return this.expression.getDimensionCount();
	}
	public int getCoordCount() {
		return this.coordCount;
	}
//////////////////////////////////////////////////////////////////////////
// Private Methods
//////////////////////////////////////////////////////////////////////////
	private VariableSpecification[] buildVariableSpecifications(
		Expression expression, Pool pool) throws InvalidExpressionException, UnrecognizedIdentifierException, UnsupportedFunctionException, TranslationFailureException {
		// One slot per dimension, so index i holds dimension i + 1 of the expression; a slot stays
		// null when that dimension is unity or does not match valid variables.
		VariableSpecification[] variableSpecifications= new VariableSpecification[expression.getDimensionCount()];
		for (int i= 0; i < variableSpecifications.length; i++) {
			variableSpecifications[i]= buildVariableSpecification(Expressions.getDimension(expression, i + 1), pool);
		}
		return variableSpecifications;
	}
	private VariableSpecification buildVariableSpecification(
		Expression expression, Pool pool) throws InvalidExpressionException, UnrecognizedIdentifierException, UnsupportedFunctionException, TranslationFailureException {
		// An empty dimension cannot be mapped, so this is treated as a caller error rather than a
		// translation failure.
		if (expression.getTermCount() == 0)
			throw new IllegalArgumentException("No dimensionTerms specified");

		// If there is only one expression then this is not an algebra term.
		// It is possible that the getVariableSpecification returns null(if unity)
		if (expression.getTermCount() == 1) {
			AbstractSpecification variableSpecification= getVariableSpecification(Expressions.getTerm(expression, 1), pool);
			if (variableSpecification instanceof VariableSpecification){
				return (VariableSpecification)variableSpecification;
			}else if(variableSpecification instanceof UnitySpecification){
				// Unity occupies a dimension but carries no variable, so callers see null in that
				// slot.
				return null;
			}else if (variableSpecification == null) {
				return null;
			}else {
			throw new NeverShouldHappenException("Unexpected dimension term: " + variableSpecification);
		}
		}

		// There must be a algebra term in the expression.
		// Each term needs to be analyzed sometimes several times(once to determine
		// categorical, once to build the replacement string)
		boolean allCategorical = true;
		StringBuilder builder = new StringBuilder(200);
		// Each term's id-replaced string is kept separately so the pool can validate them one by
		// one before the joined string is used.
		String[] idReplacedTerms = new String[expression.getTermCount()];
		for (int i=0; i<expression.getTermCount(); i++)
		{
			// Terms are joined with "+", so three terms a, b, c give "a+b+c" as the key passed to
			// the pool.
			if (i > 0) builder.append("+");

			// Note that we have to call this once for the createIdReplacedTerm()
			// and once for the determineCategorical()
			Expression term = Expressions.getTerm(expression, i+1);
			AlgebraTermAnalyser analyser = new AlgebraTermAnalyser(this,term);
			String idReplacedTerm = analyser.createIdReplacedTerm(pool);
			idReplacedTerms[i] = idReplacedTerm;
			builder.append(idReplacedTerm);
			// A single non-categorical term makes the whole blended dimension non-categorical.
			boolean isCategorical = analyser.determineCategorical(pool);
			if (!isCategorical) {
				allCategorical = false;
			}

		}

		// If this algebra term doesn't match up with the given
		// valid variables then ignore this algebraTerm.
		if (!pool.globalPool.isValidVariables(idReplacedTerms)) {
			// Returning null drops this dimension rather than failing the whole translation.
			return null;
		}

		return pool.globalPool.getExpressionVariableSpecification(builder.toString(), allCategorical);
	}

	/**
	 * Consider the 3d case x*y*z
	 *
	 *           V
	 *
	 *  h                z
	 *
	 *        y<------
	 *        <0, 0>
	 *
	 *        x>
	 *
	 *  In this case the 2 dimensional plot will be formed by x*y and 'z'
	 *  is the section variable.  If you were to introduce a second section
	 *  variable then Vis applies the dot operator('.') to the two section
	 *  variables.
	 *
	 * @return null if the expression has no dimensions beyond the coordinate count
	 */
	private FacetingSpecification buildFacetingSpecification(Pool pool, Expression expression, int coordCount)
		throws UnsupportedFunctionException, InvalidExpressionException, UnrecognizedIdentifierException , TranslationFailureException{

		// With x*y*z and coordCount 2, dimension index 2 (z) becomes the only dot operand; with
		// coordCount 3 there is nothing left to facet and null is returned.
		if (expression.getDimensionCount() <= coordCount) {
			return null;
		}
		DotSpecification dotSpecification= new DotSpecification();
		FacetingSpecification facetingSpecification = new FacetingSpecification(dotSpecification);
		facetingSpecification.setMethod(ExpressionType.DOT);


		// Note that we aren't hierarchical(nested aren't formal sections).
		// Consider the example (x + y*z) * (a + b * c * d)
		for (int dimIndex= coordCount, dimensionCount= expression.getDimensionCount(); dimIndex < dimensionCount; dimIndex++) {
			// Dimensions are 1-based in Expressions, so index coordCount maps to dimension
			// coordCount + 1.
			Expression dimension= Expressions.getDimension(expression, dimIndex + 1);
			assert (dimension.getTermCount() > 0) : "Have unexpected operation in expression";//$NON-NLS-1$
			if (dimension.getTermCount() == 1) {
				AbstractSpecification variableSpecification= getVariableSpecification(Expressions.getTerm(dimension, 1), pool);
				if (variableSpecification instanceof UnitySpecification){
					dotSpecification.addOperand((UnitySpecification)variableSpecification);
				}else {
					// Anything other than unity is cast to VariableSpecification, so a null result
					// from getVariableSpecification is added as a null operand.
					dotSpecification.addOperand((VariableSpecification)variableSpecification);
				}
			}
			else {
				// A dimension with several terms becomes one blend operand of the dot, so faceting
				// stays flat and nested terms are not turned into sections.
				BlendSpecification blendSpecification= new BlendSpecification();
				for (int termIndex= 0; termIndex < dimension.getTermCount(); termIndex++) {
					AbstractSpecification variableSpecification= getVariableSpecification(Expressions.getTerm(dimension, termIndex + 1), pool);
					if (variableSpecification instanceof UnitySpecification){
						blendSpecification.addOperand((UnitySpecification)variableSpecification);
					}else {
						blendSpecification.addOperand((VariableSpecification)variableSpecification);
					}
				}
				dotSpecification.addOperand(blendSpecification);
			}
		}
		return facetingSpecification;
	}

	private AbstractSpecification getVariableSpecification( Expression expression, Pool pool)
		throws InvalidExpressionException, UnrecognizedIdentifierException, UnsupportedFunctionException, TranslationFailureException {
		// This is not a real dimensionTerm.  Simplify it if possible.
		AlgebraTermAnalyser analyser = new AlgebraTermAnalyser(this,expression);
		int variableCount = analyser.getVariableCount();
		// Zero or one variable is treated as a single component: unity, a constant or a plain
		// variable name.
		if (variableCount<2){
			return getSingleVariableSpecification(expression, pool);
		}
		boolean determineCategorical = analyser.determineCategorical(pool);
		// Terms with two or more variables are keyed in the pool by their id-replaced string.
		String idReplacedTerm = analyser.createIdReplacedTerm(pool);
		return pool.globalPool.getExpressionVariableSpecification(idReplacedTerm, determineCategorical);
	}
	/**
	 * Will return a unity specification if the term is "1", a constant
	 * specification for user or system constants, otherwise a variable
	 * specification.
	 */
	public AbstractSpecification getSingleVariableSpecification(Expression expression, Pool pool)
	throws InvalidExpressionException, UnsupportedFunctionException,  TranslationFailureException , UnrecognizedIdentifierException {
		// Only a one-dimension, one-term expression is accepted; anything larger must go through
		// the algebra path.
		if (expression.getDimensionCount() != 1 || expression.getTermCount() != 1) {
			throw new InvalidExpressionException("Expected single var expression.",expression.toString());//$NON-NLS-1$
		}
		ExpressionComponent component= Expressions.getComponent(expression, 1, 1);
		if (component instanceof Unity) {
			return new UnitySpecification();
		}

		if (component instanceof UserConstant) {
			UserConstant constant= (UserConstant)component;
			return pool.globalPool.getConstantVariableSpecification(constant);
		}
		if (component instanceof SystemConstantExpressionComponent) {
			SystemConstant systemConstantPrimitive= ((SystemConstantExpressionComponent)component).getSystemConstantPrimitive();
			return pool.globalPool.getConstantVariableSpecification(systemConstantPrimitive);
		}

		// Any other component is looked up by the expression's full text used as a variable name.
		UserVariableName name= new UserVariableName(expression.toString());
		return pool.globalPool.getVariableSpecification(name);
	}
	public int getNestCount() {
		return Expressions.getNestCount(this.expression);
	}
}
