package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.util.Log;

/**
 * An action that can be applied to a visualization specification.
 */
public abstract class SpecificationAction {

	protected static abstract class ActionTargetType {

		private final String name;

		private ActionTargetType(String name) {

			this.name = name;
		}

		/**
		 * Called when the action is to be applied to a specification.
		 */
		protected abstract Specification attemptModification(
				VisualizationSpecification spec,
				SpecificationAction specificationAction)
				throws VisualizationException;

		public String toString() {

			return name;
		}
	}

	private static class ActsOnMultipleElements extends ActionTargetType {

		/**
		 * Constructor.
		 */
		ActsOnMultipleElements() {

			super("MultipleElements");
		};

		protected Specification attemptModification(
				VisualizationSpecification spec,
				SpecificationAction specificationAction)
				throws VisualizationException {

			// Computed before the branches, so an out-of-range graph index is logged even when a
			// target spec is set and the list goes unused.
			ElementSpecification[] elements = specificationAction
					.getAllElementsFromSpecOrIndexedGraph(spec);

			// A target spec takes precedence over any graph or element index; the indices are only
			// consulted when no target is set.
			if (specificationAction.getTargetSpec() != null) {

				return specificationAction
						.attemptModificationOnElements(specificationAction
								.getElementsFromTarget(), spec);
			}
			if (specificationAction.getElementIndex() != null) {

				return specificationAction.attemptModificationOnIndexedElement(
						elements, spec);
			}

			return specificationAction.attemptModificationOnElements(elements,
					spec);
		}
	}

	private static class ActsOnMultipleGraphs extends ActionTargetType {

		/**
		 * Constructor.
		 */
		ActsOnMultipleGraphs() {

			super("MultipleGraphs");
		};

		protected Specification attemptModification(
				VisualizationSpecification spec,
				SpecificationAction specificationAction)
				throws VisualizationException {

			GraphSpecification[] graphs = specificationAction
					.getAllGraphs(spec);
			// With no graphs at all, a default graph with empty coordinates is added to the spec
			// so the action has something to act on; this mutates the spec even if the action
			// later returns null.
			if (graphs.length == 0) {
				graphs = specificationAction.makeGraph(spec);
			}

			if (specificationAction.getTargetSpec() != null) {

				return specificationAction.attemptModificationOnGraphs(
						specificationAction.getGraphsFromTarget(), spec);
			}
			if (specificationAction.getGraphIndex() != null) {

				return specificationAction.attemptModificationOnIndexedGraph(
						graphs, spec);
			}

			return specificationAction.attemptModificationOnGraphs(graphs, spec);
		}
	}

	// The possible targets of the action (e.g. an element or a graph or point
	// scale)
	private static class ActsOnSingleElement extends ActionTargetType {

		/**
		 * Constructor.
		 */
		ActsOnSingleElement() {

			super("SingleElement");
		};

		protected Specification attemptModification(
				VisualizationSpecification spec,
				SpecificationAction specificationAction)
				throws VisualizationException {

			ElementSpecification[] elements = specificationAction
					.getAllElementsFromSpecOrIndexedGraph(spec);
			if (specificationAction.getTargetSpec() != null) {

				return specificationAction
						.attemptModificationOnElements(specificationAction
								.getElementsFromTarget(), spec);
			}
			if (specificationAction.getElementIndex() != null) {

				return specificationAction.attemptModificationOnIndexedElement(
						elements, spec);
			}
			// Without a target or index, the action applies only when exactly one element exists;
			// zero or several return null, so modify() returns null too.
			if (elements.length == 1) {

				return specificationAction.attemptModificationOnElements(
						elements, spec);
			}

			return null; // multiple or no elements, not a legal action
		}
	}

	private static class ActsOnSingleGraph extends ActionTargetType {

		/**
		 * Constructor.
		 */
		ActsOnSingleGraph() {

			super("SingleGraph");
		};

		protected Specification attemptModification(
				VisualizationSpecification spec,
				SpecificationAction specificationAction)
				throws VisualizationException {

			GraphSpecification[] graphs = specificationAction
					.getAllGraphs(spec);
			// Unlike the multiple-graphs case, no default graph is created here when the spec has
			// none.
			if (specificationAction.getTargetSpec() != null) {

				return specificationAction.attemptModificationOnGraphs(
						specificationAction.getGraphsFromTarget(), spec);
			}
			if (specificationAction.getGraphIndex() != null) {

				return specificationAction.attemptModificationOnIndexedGraph(
						graphs, spec);
			}
			// Without a target or index, the action applies only when exactly one graph exists;
			// zero or several return null.
			if (graphs.length == 1) {

				return specificationAction.attemptModificationOnGraphs(graphs,
						spec);
			}

			return null; // multiple or no graphs, not a legal action
		}
	}

	private static class ActsOnTarget extends ActionTargetType {

		/**
		 * Constructor.
		 */
		ActsOnTarget() {

			super("Target");
		};

		protected Specification attemptModification(
				VisualizationSpecification spec,
				SpecificationAction specificationAction)
				throws VisualizationException {

			return specificationAction.attemptModificationOnTargetSpecification(spec);
		}
	}

	private static class ActsOnWhole extends ActionTargetType {

		ActsOnWhole() {

			super("Whole");
		};

		protected Specification attemptModification(
				VisualizationSpecification spec,
				SpecificationAction specificationAction)
				throws VisualizationException {

			return specificationAction.attemptModificationOnWholeVisSpec(spec);
		}
	}

	protected static final ActionTargetType ACTS_ON_TARGET = new ActsOnTarget();

	protected static final ActionTargetType ACTS_ON_WHOLE = new ActsOnWhole();

	protected static final ActionTargetType ACTS_ON_MULTIPLE_GRAPHS = new ActsOnMultipleGraphs();

	protected static final ActionTargetType ACTS_ON_MULTIPLE_ELEMENTS = new ActsOnMultipleElements();

	protected static final ActionTargetType ACTS_ON_SINGLE_GRAPH = new ActsOnSingleGraph();

	protected static final ActionTargetType ACTS_ON_SINGLE_ELEMENT = new ActsOnSingleElement();

	private final ActionTargetType targetType;

	private AbstractSpecification targetSpec = null;

	private Integer graphIndex = null;

	private Integer elementIndex = null;

	/**
	 * Constructor for actions that choose their own graph and element, through
	 * {@link #modify(VisualizationSpecification, GraphSpecification, ElementSpecification)}.
	 */
	protected SpecificationAction() {

		this(ACTS_ON_WHOLE);
	}

	/**
	 * Constructor.
	 */
	protected SpecificationAction(ActionTargetType targetType) {

		assert targetType != null;

		this.targetType = targetType;
	}

	// default action
	private GraphSpecification[] makeGraph(VisualizationSpecification spec) {

		GraphSpecification graphSpec = new GraphSpecification();
		graphSpec.addCoordinates(new CoordinatesSpecification());
		spec.addFrame(graphSpec);

		GraphSpecification[] graphs = { graphSpec };
		return graphs;
	}

	private GraphSpecification[] getGraphsFromTarget() {

		AbstractSpecification actionTarget = getTargetSpec();
		if (actionTarget instanceof GraphSpecification) {
			return new GraphSpecification[] { (GraphSpecification) actionTarget };
		}

		// Search order is the target itself, then its enclosing graph, then graphs below it, then
		// a legend's graph; the first hit wins.
		GraphSpecification ancestor = actionTarget
				.findAncestorOfType(GraphSpecification.class);
		if (ancestor != null) {
			return new GraphSpecification[] { ancestor };
		}

		GraphSpecification[] graphs = actionTarget
				.findDescendantsOfType(GraphSpecification.class);
		if (graphs.length > 0) {
			return graphs;
		}

		// Target can be a legend spec, a legend target spec,
		// or an aesthetic spec, so find the graph spec to which it belongs
		if (actionTarget instanceof LegendSpecification //Lets try to find Legend to group specs so that we can get graphspec
				|| actionTarget.findAncestorOfType(LegendSpecification.class) != null) {
			// getGraphForLegend may return null, giving a one-entry array holding null.
			return new GraphSpecification[] { getGraphForLegend(actionTarget) };
		}

		return new GraphSpecification[] {};
	}

	private GraphSpecification getGraphForLegend(
			AbstractSpecification actionTarget) {

		LegendSpecification legendSpec = actionTarget instanceof LegendSpecification ? (LegendSpecification) actionTarget
				: actionTarget
						.findAncestorOfType(LegendSpecification.class);

		LegendTargetSpecification[] legendTargets = legendSpec
				.getLegendTargetSpecifications();

		// Targets are scanned in order, and within each target the aesthetic, element and guide
		// are tried in turn; the first non-null one decides the graph.
		for (int i = 0; i < legendTargets.length; i++) {
			AbstractSpecification spec = legendTargets[i].getAesthetic();
			if (spec != null) { // Aesthetic was removed?
				return spec
						.findAncestorOfType(GraphSpecification.class);
			}
			spec = legendTargets[i].getElement();
			if (spec != null) {
				return spec
						.findAncestorOfType(GraphSpecification.class);
			}
			spec = legendTargets[i].getGuide();
			if (spec != null) {
				return spec
						.findAncestorOfType(GraphSpecification.class);
			}
		}
		// Reached when the legend has no targets or none of them has an aesthetic, element or
		// guide.
		return null;
	}

	private ElementSpecification[] getElementsFromTarget() {

		if (getTargetSpec() instanceof ElementSpecification) {

			return new ElementSpecification[] { (ElementSpecification) getTargetSpec() };
		}

		ElementSpecification ancestor = getTargetSpec()
				.findAncestorOfType(ElementSpecification.class);
		if (ancestor != null) {

			return new ElementSpecification[] { ancestor };
		}

		// May be empty when the target has no elements beneath it, so no element is modified.
		return getTargetSpec().findDescendantsOfType(
				ElementSpecification.class);
	}

	public AbstractSpecification getTargetSpec() {
		return targetSpec;
	}

	/**
	 * The argument must be an AbstractSpecification, otherwise the cast throws ClassCastException.
	 */
	public void setTargetSpec(Specification targetSpec) {
		this.targetSpec = (AbstractSpecification) targetSpec;
	}

	/**
	 * @return whether the action changes the styles of the specification, so that a style sheet
	 *         applied to it must be taken from it again
	 */
	public boolean modifiesStyles() {

		return false;
	}

	/**
	 * @return the target type
	 */
	public ActionTargetType getTargetType() {

		return targetType;
	}

	/**
	 * @param element
	 *            the ElementSpecification to modify
	 * @return the Specification that was modified, or null if no modification
	 *         was performed
	 */
	public Specification modifyElement(ElementSpecification element,
			GraphSpecification graph, VisualizationSpecification spec)
			throws VisualizationException {

		return null;
	}

	/**
	 * @param graph
	 *            the graph that this action applies to
	 * @return the Specification that was modified, or null if no modification
	 *         was performed
	 */
	public Specification modifyGraph(GraphSpecification graph,
			VisualizationSpecification spec) throws VisualizationException {

		return null;
	}

	/***********************************************************************/
	/* Meat and potatos */

	/**
	 * @param target
	 *            the Specification that this action targets
	 * @return the Specification that was modified, or null if no modification
	 *         was performed
	 */
	public Specification modifyTarget(AbstractSpecification target,
			VisualizationSpecification spec) throws VisualizationException {

		return null;
	}

	/**
	 * @param target
	 *            the VisualizationSpecification that was passed via
	 *            modify(VisualizationSpecification)
	 * @return the Specification that was modified, or null if no modification
	 *         was performed
	 */
	public Specification modifyWhole(VisualizationSpecification target)
			throws VisualizationException {

		SpecificationActionResult result = modify(target, null, null);
		return result == null ? null : result.getPrimarySpecification();
	}

	/**
	 * @param graph
	 *            the graph to modify, or null to let the action choose
	 * @param element
	 *            the element to modify, or null to let the action choose
	 * @return the result of the modification, or null if no modification
	 *         was performed
	 */
	public SpecificationActionResult modify(VisualizationSpecification spec,
			GraphSpecification graph, ElementSpecification element)
			throws VisualizationException {

		return null;
	}

	/**
	 * @return the first element of the specification, or null if it has none
	 */
	protected ElementSpecification getFirstElementSpecification(
			VisualizationSpecification spec) {

		ElementSpecification[] elements = spec
				.findDescendantsOfType(ElementSpecification.class);
		return elements.length == 0 ? null : elements[0];
	}

	/**
	 * @return the elements of the graph, or of the whole specification when
	 *         the graph is null
	 */
	protected ElementSpecification[] getElements(GraphSpecification graph,
			VisualizationSpecification spec) {

		if (graph == null) {
			return spec.findDescendantsOfType(ElementSpecification.class);
		}
		return graph.getElementSpecifications();
	}

	private Specification attemptModificationOnElements(
			ElementSpecification[] elements, VisualizationSpecification spec)
			throws VisualizationException {

		Specification result = null;
		for (int i = 0; i < elements.length; i++) {
			GraphSpecification graph = elements[i]
					.findAncestorOfType(GraphSpecification.class);
			// One element outside any graph aborts the whole batch with null, even if earlier
			// elements were already modified.
			if (graph == null) {
				Log.warning(
								"SpecificationAction",// $NON-NLS-1$
								"modify(VisualizationSpecification)",// $NON-NLS-1$
								"An ElementSpecification was found that was not within a GraphSpecification");// $NON-NLS-1$
				return null;
			}
			Specification t = modifyElement(elements[i], graph, spec);
			// The first non-null result is kept; later results are discarded, but every element is
			// still modified.
			if (result == null)
				result = t;
		}
		return result;
	}

	/*******************************************************************/
	/* Individual actions, independent of target type */

	private Specification attemptModificationOnGraphs(
			GraphSpecification[] graphs, VisualizationSpecification spec)
			throws VisualizationException {

		Specification result = null;
		Boolean isAttachedFaceting = false;
		// First pass only decides the mode: if any graph's first faceting has an attach below it,
		// only such graphs are modified.
		for (int i = 0; i < graphs.length; i++) {	//Are any graphs of parent type?
			FacetingSpecification[] facetings = graphs[i].findDescendantsOfType(FacetingSpecification.class);
			// Only the first faceting of each graph is checked for attach specs.
			if(facetings.length != 0){			
				AttachSpecification[] attach = facetings[0].findDescendantsOfType(AttachSpecification.class);	//if Parent type graphs(facetes that attach dataset) exist
				if(attach.length != 0){
					isAttachedFaceting = true;	//stop at the first one found
					break;
				}
			}
		}

		if(!isAttachedFaceting){	//Nothing is attached, transform everything
			for (int i = 0; i < graphs.length; i++) {
				Specification t = modifyGraph(graphs[i], spec);
				if (result == null){
					result = t;
				}
			}
		}
		else{	//We only wish to transform parent type specs
			// Graphs without faceting, or whose first faceting has no attach, are skipped in this
			// mode.
			for (int i = 0; i < graphs.length; i++) {
				FacetingSpecification[] facetings = graphs[i].findDescendantsOfType(FacetingSpecification.class);
				if(facetings.length != 0)
				{			
					AttachSpecification[] attach = facetings[0].findDescendantsOfType(AttachSpecification.class);	//The graph/faceting coordinate is being used for attach
					if(attach.length != 0){
						Specification t = modifyGraph(graphs[i], spec);
						if (result == null){
							result = t;
						}
					}
				}
			}
		}

		return result;
	}

	/******************************************************************************/
	/* Driver logic */

	private Specification attemptModificationOnIndexedElement(
			ElementSpecification[] elements, VisualizationSpecification spec)
			throws VisualizationException {

		// Indices are one-based, so index equal to length is the last entry; e.g. index 3 with 3
		// elements picks elements[2].
		if (getElementIndex().intValue() > elements.length) {
			Log
					.finer(
							"SpecificationAction",// $NON-NLS-1$
							"modify(VisualizationSpecification)",// $NON-NLS-1$
							"Indexed Element was not present in the specification");// $NON-NLS-1$
			return null;
		}
		ElementSpecification target = elements[getElementIndex().intValue() - 1];
		return attemptModificationOnElements(new ElementSpecification[] { target }, spec);
	}

	private Specification attemptModificationOnIndexedGraph(
			GraphSpecification[] graphs, VisualizationSpecification spec)
			throws VisualizationException {

		// One-based like the element index; the setters reject values below 1, so index - 1 is
		// never negative.
		if (getGraphIndex().intValue() > graphs.length) {
			Log
					.finer(
							"SpecificationAction",// $NON-NLS-1$
							"modify(VisualizationSpecification)",// $NON-NLS-1$
							"Indexed Graph was not present in the specification");// $NON-NLS-1$
			return null;
		}
		GraphSpecification target = graphs[getGraphIndex().intValue() - 1];
		return attemptModificationOnGraphs(new GraphSpecification[] { target }, spec);
	}

	protected Specification attemptModificationOnTargetSpecification(
			VisualizationSpecification spec) throws VisualizationException {

		if (getTargetSpec() == null) {
			Log
					.warning(
							"SpecificationAction",// $NON-NLS-1$
							"modify(VisualizationSpecification)",// $NON-NLS-1$
							"No target sepecified to act on");// $NON-NLS-1$
			return null;
		}

		// Rejects a target whose tree top is another visualization specification.
		if (getTargetSpec().getTop() != spec) {
			Log
					.warning(
							"SpecificationAction",// $NON-NLS-1$
							"modify(VisualizationSpecification)",// $NON-NLS-1$
							"Target belongs to a different visualization specification");// $NON-NLS-1$
			return null;
		}

		return modifyTarget(getTargetSpec(),spec);
	}

	private Specification attemptModificationOnWholeVisSpec(
			VisualizationSpecification spec) throws VisualizationException {

		// Indices have no meaning for whole-spec actions and are only logged, not cleared.
		if (getGraphIndex() != null || getElementIndex() != null) {
			Log
					.finer(
							"SpecificationAction",// $NON-NLS-1$
							"modify(VisualizationSpecification)",// $NON-NLS-1$
							"Ignoring indices passed in");// $NON-NLS-1$
		}
		return modifyWhole(spec);
	}

	private ElementSpecification[] getAllElementsFromSpecOrIndexedGraph(
			VisualizationSpecification spec) {

		if (getGraphIndex() != null) {
			GraphSpecification[] graphs = getAllGraphs(spec);
			// An out-of-range graph index yields no elements rather than falling back to all
			// elements.
			if (getGraphIndex().intValue() > graphs.length) {
				Log
						.fine(
								"SpecificationAction",// $NON-NLS-1$
								"modify(VisualizationSpecification)",// $NON-NLS-1$
								"Indexed Graph was not present in the specification");// $NON-NLS-1$
				return new ElementSpecification[] {};
			}
			GraphSpecification targetGraph = graphs[getGraphIndex()
					.intValue() - 1];
			return targetGraph
					.findDescendantsOfType(ElementSpecification.class);
		} else {
			// With no graph index, elements are collected from the whole spec across all graphs.
			return spec
					.findDescendantsOfType(ElementSpecification.class);
		}
	}

	private GraphSpecification[] getAllGraphs(VisualizationSpecification spec) {

		return spec
				.findDescendantsOfType(GraphSpecification.class);
	}

	public Integer getGraphIndex() {
		return graphIndex;
	}

	public void setTargetElementIndex(int elementIndex) {

		// Zero and negative values are rejected because indices are one-based.
		if (elementIndex <= 0) {
			throw new IllegalArgumentException(
					"elementIndex must be one or greater"); //$NON-NLS-1$
		}

		this.elementIndex = new Integer(elementIndex);
	}

	public void setTargetGraphIndex(int graphIndex) {

		if (graphIndex <= 0) {
			throw new IllegalArgumentException(
					"graphIndex must be one or greater"); //$NON-NLS-1$
		}

		this.graphIndex = new Integer(graphIndex);
	}

	/**
	 * Removes the target spec, the elementIndex and the graphIndex.
	 */
	public void clearTargets() {

		targetSpec = null;
		graphIndex = null;
		elementIndex = null;
	}

	public Integer getElementIndex() {
		return elementIndex;
	}

	/** 
	 * Applies this action to the given visualization specification.
	 */
	public SpecificationActionResult modify(VisualizationSpecification spec)
			throws VisualizationException {

		// A null spec is rejected explicitly rather than passed on to the target type.
		if (spec == null) {
			throw new NullPointerException(
					"Attempt to modify a null spec");//$NON-NLS-1$
		}

		Specification result = targetType.attemptModification(spec, this);

		// A null result means nothing was modified, and the caller receives null instead of a
		// result object.
		if (result == null) {
			return null;
		}
		return new SpecificationActionResult(result);
	}

};
