package com.qualara.vis.accelerator.preparer.detail;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.ElementReference;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.preparer.PreparerUtilities;
import com.qualara.vis.accelerator.query.DetailQuery;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Object that assists with the building of DetailQuery.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class DetailPreparer {
	
	private DetailPreparer() {
	}

	/**
	 * Build a DetailQuery for an element, falling back to a general query over the element's source
	 * when a specific query cannot be built.
	 *
	 * @param reference element reference.
	 * @param element element definition.
	 * @param samplingForbidden whether sampling is forbidden.
	 * @return detail query.
	 */
	public static DetailQuery buildDetailQuery(ElementReference reference, ElementSpecification element,
			boolean samplingForbidden) {
		DetailQuery query;
		// A specific query fails with UnsupportedOperationException for uncertified visualizations
		// or any non-source variable; the general query then covers every source variable of the
		// same source instead.
		try {
			query = buildSpecificDetailQuery(reference, element, samplingForbidden);
		} catch (UnsupportedOperationException ex) {
			// Exceptions thrown while building the general query are not caught and reach the
			// caller.
			query = buildGeneralDetailQuery(PreparerUtilities.getSource(element), samplingForbidden, reference,
					element.getTop());
		}
		assert query != null;
		return query;
	}

	/**
	 * Build a specific detail query based upon the element definition.
	 * 
	 * @param reference element reference.
	 * @param element Element definition that uses the detail query.
	 * @param samplingForbidden whether sampling is forbidden.
	 * @return detail query.
	 */
	private static DetailQuery buildSpecificDetailQuery(ElementReference reference, ElementSpecification element,
			boolean samplingForbidden) {
		// Certification is checked first so uncertified specifications never attempt per-element
		// variable collection.
		if (!Utilities.isAcceleratorCertified(element.getTop())) {
			throw new UnsupportedOperationException("Cannot build SpecificDetailQuery when uncertified");
		}
		SourceName source = PreparerUtilities.getSource(element);
		DetailQuery.Builder builder = new DetailQuery.Builder(source);
		Collection<VariableSpecification> vars = getAllVariables(element);

		for (VariableSpecification var : vars) {
			// One unsupported variable aborts the whole specific query, so the fallback includes
			// all source variables rather than a partial set.
			if (!(var instanceof SourceVariableSpecification)) {
				throw new UnsupportedOperationException("Variable " + var + "[" + var.getClass() + "]) is not supported");
			} else {
				builder.addVariable(PreparerUtilities.getInputColumn(var));
			}
		}
		builder.setSamplingForbidden(samplingForbidden);
		builder.addElements(reference);
		return builder.getInstance();
	}

	/**
	 * Build a general detail query from all source variables of the visualization that belong to the given source.
	 * 
	 * @param source source of the query.
	 * @param samplingForbidden whether sampling is forbidden.
	 * @param reference element reference.
	 * @param vizSpecification visualization specification.
	 * @return detail query.
	 */
	private static DetailQuery buildGeneralDetailQuery(SourceName source, boolean samplingForbidden,
			ElementReference reference, VisualizationSpecification vizSpecification) {
		DetailQuery.Builder builder = new DetailQuery.Builder(source);

		for (SourceVariableSpecification var : vizSpecification
				.findTrueDescendantsOfType(SourceVariableSpecification.class)) {
			// Sources are compared by SourceName built from the data specification id, so
			// variables of other data specifications in the same visualization are left out.
			if (new SourceName(var.getSource().getId()).equals(source)) {
				builder.addVariable(PreparerUtilities.getInputColumn(var));
			}
		}

		builder.setSamplingForbidden(samplingForbidden);
		builder.addElements(reference);
		return builder.getInstance();
	}
	
	/**
	 * Take a query and convert into a detail query.  Makes the assumption that there is only one ElementSpecification.
	 * 
	 * @param query original query.
	 * @param elementMap elements.
	 * @return detail query.
	 */
	public static DetailQuery buildDetailQuery(Query query, Map<ElementReference, ElementSpecification> elementMap) {
		// The second argument of buildDetailQuery is samplingForbidden, so sampling is forbidden
		// for any query that is not already a DetailQuery and allowed for one that is.
		boolean sampleNull = !(query instanceof DetailQuery);
		// An empty map passes this check and fails on the iterator's next() call below with
		// NoSuchElementException; only exactly one entry yields a query.
		if (elementMap.size() > 1) {
			throw new UnsupportedOperationException(
					"Not done yet -- DetailQuery from multiple elements: " + elementMap);
		}

		assert elementMap.size() == 1;

		return buildDetailQuery(elementMap.keySet().iterator().next(), elementMap.values().iterator().next(),
				sampleNull);
	}
	
	/**
	 * Get all variables used in this element
	 * @param e
	 * @return set of variables
	 */
	private static Set<VariableSpecification> getAllVariables(ElementSpecification e) {
		// A LinkedHashSet drops a variable that appears on several channels while keeping
		// first-seen order: positions, facets, aesthetics, then animation.
		Set<VariableSpecification> varSet = new LinkedHashSet<VariableSpecification>(20);
		varSet.addAll(getPositionVariables(e));
		varSet.addAll(getFacetColumns(e));
		varSet.addAll(getAestheticColumns(e));
		varSet.addAll(getAnimationColumns(e));
		return varSet;
	}

	/**
	 * Get all position variables for the element
	 * @param e
	 * @return collection of position columns.
	 */
	private static Collection<? extends VariableSpecification> getPositionVariables(ElementSpecification e) {
		List<VariableSpecification> list = new ArrayList<VariableSpecification>(5);
		// references
		for (Dimension d : Dimension.XYZ) {
			VariableSpecification var = d.getDimensionSpecification(e);
			if (var != null)
				list.add(var);
		}
		// positions
		PositionSpecification[] positions = e.findDescendantsOfType(PositionSpecification.class);
		for (PositionSpecification position : positions) {
			VariableSpecification var = position.getVariable();
			assert var != null;
			list.add(var);
		}
		return list;
	}

	/**
	 * Get all facet items for the element
	 * @param e element
	 * @return collection of facet items
	 */
	private static Collection<? extends VariableSpecification> getFacetColumns(ElementSpecification e) {
		// Faceting is looked up from the element's parent, so a faceting specification beside the
		// element applies to it; at most one is expected.
		FacetingSpecification[] faces = e.getParent().findDescendantsOfType(FacetingSpecification.class);
		assert faces.length <= 1;
		if (faces.length == 1) {
			FacetingSpecification f = faces[0];
			List<VariableSpecification> list = new ArrayList<VariableSpecification>(5);
			{
				VariableReferenceSpecification[] refs = f.findDescendantsOfType(VariableReferenceSpecification.class);
				for (VariableReferenceSpecification ref : refs) {
					// Each facet reference is resolved for this particular element, so the same
					// faceting may give different variables for different elements.
					list.add(ref.getReferenceForElement(e));
				}
			}
			return list;

		} else {
			return Collections.emptySet();
		}
	}

	/**
	 * Get all animation items for the element
	 * @param e element
	 * @return collection of animation items
	 */
	@SuppressWarnings("deprecation")
	private static Collection<VariableSpecification> getAnimationColumns(ElementSpecification e) {
		// Animations are searched from the top of the visualization, so every element picks up
		// every animation variable, not just its own.
		AnimationSpecification[] animations = e.getTop().findDescendantsOfType(AnimationSpecification.class);
		if (animations != null) {
			List<VariableSpecification> results = new ArrayList<VariableSpecification>(5);
			VisualizationSpecification vizSpecification = e.getTop();
			assert vizSpecification != null;
			for (AnimationSpecification ac : animations) {
				// The animation's name attribute is taken as the field id; a missing attribute
				// fails here with a NullPointerException.
				String attributeValue = ac.getAttribute("name").toString();
				FieldName name = new FieldName(attributeValue);
				// See if there's a reference for the name
				VariableSpecification vs = PreparerUtilities.findVariableSpecification(name, vizSpecification, ac.getSource());
				// When no existing variable matches, a non-categorical source variable is made for
				// the same name and data specification so the column is still requested.
				if (vs == null) {
					String id = name.getId();
					DataSpecification dataSpecification = ac.getSource();
					boolean isCategorical = false;
					vs = new SourceVariableSpecification(id, dataSpecification, isCategorical);
					// the new source variable specification is not added to the specification tree
				}
				results.add(vs);
			}
			return results;
		} else {
			return Collections.emptySet();
		}
	}

	/**
	 * Get aesthetic variables for an element
	 * @param e
	 * @return collection of aesthetic variables
	 */
	private static Collection<? extends VariableSpecification> getAestheticColumns(ElementSpecification e) {
		List<VariableSpecification> list = new ArrayList<VariableSpecification>(5);
		AestheticSpecification[] aesthetics = e.getAestheticSpecifications();
		for (AestheticSpecification a : aesthetics) {
			VariableSpecification v = a.getVariable();
			if (v != null) {
				list.add(v);
			}
			// there may also be summary statistics with required data
			SummaryStatisticSpecification s = a.getSummaryChild();
			if (s != null) {
				list.addAll(Arrays.asList(s.getStatisticVariables()));
			}
		}
		return list;
	}
}
