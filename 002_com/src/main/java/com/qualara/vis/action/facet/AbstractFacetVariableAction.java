/*
 * Base for actions that edit a graph's faceting expression: modifyGraph brings the expression into
 * canonical form, hands the graph to the subclass's modifyExpression, then canonicalizes again, so
 * subclasses both receive and leave behind a flat cross. Canonical form is a CrossSpecification
 * whose operands are variable references, unities and nests free of crosses, blends and dots;
 * nested crosses and dots are flattened into it in order, and blends are rejected. The
 * keepTrailingUnity flag, fixed at construction, decides whether unities survive and whether a
 * faceting with no references is dropped from the graph. The static helpers replace and
 * addToExpression, and addReferencesToCross, let subclasses splice operands into crosses and
 * nests.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.exception.IllegalChildException;
import com.qualara.vis.exception.UnknownTypeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.BlendSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.DotSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractFacetVariableAction extends SpecificationActionOnVariable {
	/**
	 * Passed to both canonicalize passes of modifyGraph; when true, every unity is kept as an
	 * operand and an empty faceting stays attached to the graph.
	 */
	private boolean keepTrailingUnity;

	/**
	 * Defaults to keeping unities, so a faceting is never removed by this action's
	 * canonicalization.
	 */
	protected AbstractFacetVariableAction(SpecificationAction.ActionTargetType ACTS_ON_SINGLE_GRAPH) {
		super(ACTS_ON_SINGLE_GRAPH);
		this.keepTrailingUnity = true;
	}

	protected AbstractFacetVariableAction(SpecificationAction.ActionTargetType ACTS_ON_SINGLE_GRAPH,
			boolean keepTrailingUnity) {
		super(ACTS_ON_SINGLE_GRAPH);
		this.keepTrailingUnity = keepTrailingUnity;
	}

	/**
	 * Final so every subclass gets the canonicalize, modify, canonicalize sandwich; the second
	 * pass cleans up whatever shape modifyExpression left, and the result returned is whatever
	 * modifyExpression returned.
	 */
	public final Specification modifyGraph(GraphSpecification graph,
			VisualizationSpecification spec) throws VisualizationException {
		canonicalizeGraph(graph, keepTrailingUnity);
		Specification result = modifyExpression(graph);
		canonicalizeGraph(graph, keepTrailingUnity);
		return result;
	}

	/**
	 * Puts the faceting of the graph in canonical form, dropping trailing unities.
	 */
	public static void canonicalizeGraph(GraphSpecification graph) throws VisualizationException {
		canonicalizeGraph(graph, false);
	}

	/**
	 * A faceting or expression that is null is left untouched; otherwise the expression child is
	 * replaced by a newly built cross, so callers holding the old expression object no longer see
	 * it in the graph.
	 */
	public static void canonicalizeGraph(GraphSpecification graph, boolean keepTrailingUnity) throws VisualizationException {
		FacetingSpecification faceting = graph.getFacetingChild();
		if (faceting == null)
			return; // Nothing to do

		Specification expression = faceting.getExpressionChild();
		if (expression == null)
			return;
		// Expression subtypes are rebuilt by canonicalExpression, while a bare reference or
		// variable becomes a one-operand cross; any other child type is a broken tree and raises
		// IllegalStateException.
		if (expression instanceof ExpressionSpecification) {
			ExpressionSpecification expressionSpecification = (ExpressionSpecification)expression;
			ExpressionSpecification specification = canonicalExpression(expressionSpecification, keepTrailingUnity);
			faceting.setExpressionChild(specification);
		} else if (expression instanceof ReferenceSpecification) {
			CrossSpecification cross = new CrossSpecification();
			cross.addOperand((VariableSpecification)((ReferenceSpecification)expression).getReference());
			faceting.setExpressionChild(cross);
		} else if (expression instanceof VariableSpecification) {
			CrossSpecification cross = new CrossSpecification();
			cross.addOperand((VariableSpecification)expression);
			faceting.setExpressionChild(cross);
		} else {
			throw new IllegalStateException();
		}

		// No references left, e.g. the empty cross made from a lone unity or from unity pairs that
		// cancel, means no faceting at all, so unless unities are kept the faceting is detached
		// from the graph.
		if (faceting.getExpressionChild().findDescendantsOfType(ReferenceSpecification.class).length == 0 && !keepTrailingUnity){
			graph.setFacetingChild(null);
		}

		// Nests left with no operands are swapped, in their parent's same position, for a unity
		// through replace.
		NestSpecification[] nests = faceting.findDescendantsOfType(NestSpecification.class);
		for (NestSpecification nest : nests){
			if (nest.getOperands().length == 0){
				replaceWithUnity(nest, (ExpressionSpecification) nest.getParent());
			}
		}

		FacetLayoutSpecification facetLayoutChild = graph.getFacetLayoutChild();
        // Facet levels are reordered only when there are at least two; zero or one is already in
        // order.
        if (facetLayoutChild != null && facetLayoutChild.getFacetLevels().length > 1) {
			sort(facetLayoutChild,facetLayoutChild.getFacetLevels());
        }
	}

	protected static void replaceWithUnity(Specification target, ExpressionSpecification parent){
		replace(parent,target,new UnitySpecification());
	}

	/**
	 * Puts replacement where target stood: target and every operand after it are removed, then
	 * replacement and the removed followers are appended again. Example: operands [x, t, y] with
	 * target t become [x, r, y]. If target is not found nothing is removed and replacement is
	 * simply appended.
	 */
	protected static void replace(ExpressionSpecification parent, Specification target, Specification replacement){
		Specification[] operands = parent.getOperands();
		boolean found = false;
		List<Specification> addAfter = new LinkedList<Specification>();
		for (Specification operand : operands){
			if (operand == target){
				found = true;
				parent.remove(operand);
			} else if (found){
				parent.remove(operand);
				addAfter.add(operand);
			}
		}
		addToExpression(parent, replacement);
		for (Specification specification : addAfter) {
			addToExpression(parent, specification);
		}
	}

	/**
	 * Levels are detached, sorted ascending by getLevel() (Arrays.sort on objects keeps equal
	 * levels in their old order), then re-added so the layout's child order matches.
	 */
	private static void sort(FacetLayoutSpecification layout, FacetLevelSpecification[] facetLevels) {
		for (FacetLevelSpecification s : facetLevels)
			layout.remove(s);
		Arrays.sort(facetLevels, new Comparator<FacetLevelSpecification>() {
            public int compare(FacetLevelSpecification first, FacetLevelSpecification second) {
                return first.getLevel().compareTo(second.getLevel());
            }
        });
		for (FacetLevelSpecification s : facetLevels)
			layout.addFacetLevel(s);
	}
	
	/**
	 * Receives the graph already in canonical form; whatever it returns becomes modifyGraph's
	 * result, and the graph is canonicalized again afterwards.
	 */
	protected abstract Specification modifyExpression(GraphSpecification graph) throws VisualizationException;

	/**
	 * This method converts the expression into canonical form which is a cross over zero or
	 * more nests which has no further crosses, blends or dots. It does this in the following ways:
	 * <li>A variable or reference is turned into a cross with a single operand</li>
	 * <li>A nest is turned into a cross with a single operand; however, only references and nests
	 * (and possibly this) can be descendants, otherwise an exception is thrown.</li>
	 * <li>Blends are an exception</li>
	 * <li>Crosses have their children turned into operands.</li> 
	 */
	private static CrossSpecification canonicalExpression(ExpressionSpecification expression,
			boolean keepTrailingUnity) throws VisualizationException {
		// A blend anywhere below the expression cannot be expressed as a cross of nests, so it is
		// rejected before any flattening starts.
		Specification[] blends = expression.findDescendantsOfType(BlendSpecification.class);
		if (blends.length > 0)
			throw new IllegalChildException("canonical expression", "blend");

		if (expression instanceof CrossSpecification) {
			CrossSpecification result = new CrossSpecification();
			// The children of the original cross are flattened into a fresh cross; nests that
			// qualify are moved out of the old tree rather than copied.
			addChildrenToResult(expression, result, keepTrailingUnity);
			return result;
		} else if (expression instanceof BlendSpecification) {
			throw new IllegalChildException("blend", "canonical expression");
		} else if (expression instanceof NestSpecification) {
			// A top-level nest is cloned and wrapped in a one-operand cross; one containing a
			// cross, blend or dot throws.
			if (nestsOnly((NestSpecification)expression)) {
				CrossSpecification cross = new CrossSpecification();
					NestSpecification clone = (NestSpecification)expression.clone();
					cross.addOperand(clone);
				return cross;
			}
			throw new IllegalChildException("non-nest", "nest");
		} else if (expression instanceof UnitySpecification) {
			// A lone unity contributes no operands, giving an empty cross that canonicalizeGraph
			// may then drop entirely.
			return new CrossSpecification();
		} else {
			throw new UnknownTypeException(expression.toString());
		}
	}

	/**
	 * Walks children in order, appending to the shared result and recursing into crosses and dots
	 * so they flatten into one level. Nests holding crosses, blends or dots are skipped without
	 * error.
	 */
	private static void addChildrenToResult(ExpressionSpecification expression, CrossSpecification result, boolean keepTrailingUnity)
			throws IllegalChildException {
		// With unities dropped, each unity toggles this flag and a unity is emitted only before
		// the next non-unity child. Example: [a, U, U, b] toggles on then off, giving [a, b]; [U,
		// a] gives [U, a]; [a, b, U] leaves the flag set at the end, so the trailing unity
		// vanishes.
		boolean addUnity = false;
		for (Specification child : expression.getChildren()) {
			if (!(child instanceof UnitySpecification) && addUnity) {
				result.addOperand(new UnitySpecification());
				addUnity = false;
			}
			if (child instanceof NestSpecification) {
				NestSpecification nest = (NestSpecification)child;
				if (nestsOnly(nest)) {
					// The nest is detached from its old parent before being added, so it is never
					// a child of two trees.
					nest.getParent().remove(nest);
					result.addOperand(nest);
				} 
			} else if (child instanceof CrossSpecification) {
				// Recursion starts with its own flag, so a pending unity at the end of an inner
				// cross is dropped rather than carried into the outer one.
				addChildrenToResult((CrossSpecification)child, result, keepTrailingUnity);
			} else if  (child instanceof DotSpecification) {
				addChildrenToResult((DotSpecification)child, result, keepTrailingUnity);
		} else if (child instanceof ReferenceSpecification) {
			ReferenceSpecification referenceSpecification = (ReferenceSpecification)child;
			result.addOperand((VariableSpecification)referenceSpecification.getReference());
			} else if (child instanceof UnitySpecification) {
				// When unities are kept, each one is copied into the result.
				if (keepTrailingUnity)
					result.addOperand(new UnitySpecification());
				else
					addUnity = !addUnity;
			}
		}
	}

	/**
	 * True when no cross, blend or dot lies below the nest, i.e. it holds only references, unities
	 * or further nests.
	 */
	private static boolean nestsOnly(NestSpecification expression) {
		Specification[] crosses = expression.findDescendantsOfType(CrossSpecification.class);
		Specification[] blends = expression.findDescendantsOfType(BlendSpecification.class);
		Specification[] dots = expression.findDescendantsOfType(DotSpecification.class);
		return crosses.length == 0 && blends.length == 0 && dots.length == 0;
	}

	/**
	 * Wraps the variable this action works on, as found by getVariable in the given visualization.
	 */
	protected ReferenceSpecification createReferenceSpec(VisualizationSpecification visSpec) {
		return new ReferenceSpecification(getVariable(visSpec));
	}

	/**
	 * Operands added to a cross or nest go through addOperand: a variable as itself, a reference
	 * as the variable it points to, anything else cast to ExpressionSpecification. A parent that
	 * is neither cross nor nest throws IllegalArgumentException.
	 */
	protected static void addToExpression(ExpressionSpecification expr, Specification specification){
		if (specification instanceof VariableSpecification){
			if (expr instanceof CrossSpecification){
				((CrossSpecification)expr).addOperand(
						(VariableSpecification)specification);
			} else if (expr instanceof NestSpecification){
				((NestSpecification)expr).addOperand(
						(VariableSpecification)specification);	
			} else throw new IllegalArgumentException("Cannot add to " + expr);
		} else if (specification instanceof ReferenceSpecification){
			VariableSpecification var = (VariableSpecification)
				((ReferenceSpecification)specification).getReference();
			if (expr instanceof CrossSpecification){
				((CrossSpecification)expr).addOperand(var);
			} else if (expr instanceof NestSpecification){
				((NestSpecification)expr).addOperand(var);	
			} else throw new IllegalArgumentException("Cannot add to " + expr);
		} else {
			if (expr instanceof CrossSpecification){
				((CrossSpecification)expr).addOperand(
						(ExpressionSpecification)specification);
			} else if (expr instanceof NestSpecification){
				((NestSpecification)expr).addOperand(
						(ExpressionSpecification)specification);	
			}  else throw new IllegalArgumentException("Cannot add to " + expr);
		}
		
	}
	
	/**
	 * For each replacement, a reference is unwrapped to its target and added as a variable or
	 * expression; plain variables and expressions are added directly; anything else is skipped.
	 */
	protected void addReferencesToCross(Specification[] replacements, CrossSpecification cross){
		for (int i = 0; i < replacements.length; i++){
			ReferenceSpecification ref = null;
			if (replacements[i] instanceof ReferenceSpecification){
				ref = (ReferenceSpecification)replacements[i];
			}
			if (ref!=null && (ref.getReference() instanceof VariableSpecification))
				cross.addOperand((VariableSpecification)ref.getReference());
			else if (replacements[i] instanceof VariableSpecification)
				cross.addOperand((VariableSpecification)replacements[i]);
			else if (ref!=null && (ref.getReference() instanceof ExpressionSpecification))
				cross.addOperand((ExpressionSpecification)ref.getReference());
			else if (replacements[i] instanceof ExpressionSpecification)
				cross.addOperand((ExpressionSpecification)replacements[i]);
		}
	}
}
