/*
 * Builds a DetailQuery that lists the source columns a single visual element needs. The public
 * entry first tries a specific build, which collects the element's position, facet, aesthetic and
 * animation variables and requires each to be a SourceVariableSpecification. If that build throws
 * UnsupportedOperationException, a general build is used instead: it adds every source variable
 * under the top specification that belongs to the element's source. Both builds set the sampling
 * flag and the element reference after the columns, then call getInstance. The Query-based
 * overload accepts only a single-element map.
 */
package com.qualara.vis.accelerator.preparer.detail;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.ElementReference;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.preparer.PreparerUtilities;
import com.qualara.vis.accelerator.query.DetailQuery;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.accelerator.query.data.InputColumn;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static-only helper; the private constructor prevents instances.
 */
public final class DetailPreparer {
	private DetailPreparer() {}
	
	/**
	 * Any UnsupportedOperationException from the specific build is swallowed, and the general
	 * build runs over spec.getTop() with the same source and sampling flag.
	 */
	public static DetailQuery buildDetailQuery(ElementReference elementReference, ElementSpecification spec, boolean samplingForbidden) {
		try {
			return buildSpecificDetailQuery(elementReference, spec, samplingForbidden);
		}
		catch (UnsupportedOperationException uoe) {
		}
		return buildGeneralDetailQuery(PreparerUtilities.getSource(spec), samplingForbidden, elementReference, spec.getTop());
	}

	/**
	 * Variables come from getAllVariables in its fixed order. Each one is turned into an
	 * InputColumn, and a non-source variable throws so that the caller switches to the general
	 * path.
	 */
	private static DetailQuery buildSpecificDetailQuery(ElementReference elementReference, ElementSpecification spec, boolean samplingForbidden) {
		final SourceName source = PreparerUtilities.getSource(spec);
		final DetailQuery.Builder builder = new DetailQuery.Builder(source);
		final Set<VariableSpecification> required = getAllVariables(spec);
		for (VariableSpecification variableSpecification : required) {
			if (variableSpecification instanceof SourceVariableSpecification) {
				final SourceVariableSpecification sourceVariableSpecification = (SourceVariableSpecification) variableSpecification;
				final InputColumn inputColumn = PreparerUtilities.getInputColumn(sourceVariableSpecification);
				builder.addVariable(inputColumn);
			}
			else {
				throw new UnsupportedOperationException("Variable " + variableSpecification + "[" + variableSpecification.getClass() + "]) is not supported");
			}
		}
		builder.setSamplingForbidden(samplingForbidden);
		builder.addElements(elementReference);
		return builder.getInstance();
	}

	/**
	 * Only variables whose source id, wrapped as a SourceName, equals the element's source are
	 * added. Variables from other sources are skipped silently.
	 */
	private static DetailQuery buildGeneralDetailQuery(SourceName source, boolean samplingForbidden, ElementReference elementReference, VisualizationSpecification root) {
		final DetailQuery.Builder builder = new DetailQuery.Builder(source);
		final SourceVariableSpecification[] variables = root.findTrueDescendantsOfType(SourceVariableSpecification.class);
		for (SourceVariableSpecification variableSpecification : variables) {
			final SourceName sourceName = new SourceName(variableSpecification.getSource().getId());
			if (sourceName.equals(source)) {
				final InputColumn inputColumn = PreparerUtilities.getInputColumn(variableSpecification);
				builder.addVariable(inputColumn);
			}
		}
		builder.setSamplingForbidden(samplingForbidden);
		builder.addElements(elementReference);
		return builder.getInstance();
	}

	public static DetailQuery buildDetailQuery(Query query, Map<ElementReference, ElementSpecification> elements) {
		// A DetailQuery request allows sampling, while any other query type forbids it. For
		// example, a detail built for a SummaryQuery is unsampled.
		final boolean samplingForbidden = !(query instanceof DetailQuery);

		// An empty map passes this check, then fails at the assert when assertions are enabled, or
		// at iterator().next() otherwise.
		if (elements.size() > 1) throw new UnsupportedOperationException("Not done yet -- DetailQuery from multiple elements: " + elements);
		assert elements.size() == 1;
		return buildDetailQuery(elements.keySet().iterator().next(), elements.values().iterator().next(), samplingForbidden);
	}

	/**
	 * Collection order is position, facet, aesthetic, then animation. The LinkedHashSet keeps
	 * first-seen order and drops duplicates by equals, so a variable used for both x and colour
	 * appears once, in its position slot.
	 */
	private static Set<VariableSpecification> getAllVariables(ElementSpecification spec) {
		final Set<VariableSpecification> result = new LinkedHashSet<VariableSpecification>(20);
		result.addAll(getPositionVariables(spec));
		result.addAll(getFacetColumns(spec));
		result.addAll(getAestheticColumns(spec));
		result.addAll(getAnimationColumns(spec));
		return result;
	}

	/**
	 * For each dimension in Dimension.XYZ, the element's variable is added only when it is set.
	 * After that, the variable of every PositionSpecification descendant is added, and each of
	 * those is asserted to be non-null.
	 */
	private static Collection<? extends VariableSpecification> getPositionVariables(ElementSpecification spec) {
		final List<VariableSpecification> result = new ArrayList<VariableSpecification>(5);
		for (Dimension dimension : Dimension.XYZ) {
			final VariableSpecification dimensionSpecification = dimension.getDimensionSpecification(spec);
			if (dimensionSpecification != null) {
				result.add(dimensionSpecification);
			}
		}
		final PositionSpecification[] positionSpecifications = spec.findDescendantsOfType(PositionSpecification.class);
		for (PositionSpecification positionSpecification : positionSpecifications) {
			final VariableSpecification vs = positionSpecification.getVariable();
			assert vs != null;
			result.add(vs);
		}
		return result;
	}

	private static Collection<? extends VariableSpecification> getFacetColumns(ElementSpecification spec) {
		// The search starts at the element's parent, so faceting declared on the element's
		// container is found. At most one faceting specification is expected.
		final FacetingSpecification[] facetingSpecifications = spec.getParent().findDescendantsOfType(FacetingSpecification.class);
		assert facetingSpecifications.length <= 1;
		if (facetingSpecifications.length == 1) {
			final FacetingSpecification facetingSpecification = facetingSpecifications[0];
			final List<VariableSpecification> result = new ArrayList<VariableSpecification>(5);
			final VariableReferenceSpecification[] variableReferenceSpecifications = facetingSpecification.findDescendantsOfType(VariableReferenceSpecification.class);
			for (VariableReferenceSpecification variableReferenceSpecification : variableReferenceSpecifications) {
				// Each faceting reference is resolved for this particular element, not taken as
				// written.
				result.add(variableReferenceSpecification.getReferenceForElement(spec));
			}
			return result;
		}
		// Without faceting, the result is an empty immutable set.
		return Collections.emptySet();
	}

	private static Collection<VariableSpecification> getAnimationColumns(ElementSpecification spec) {
		// Animation specifications are searched across the whole top specification, not just this
		// element. An empty array skips the loop and yields an empty list.
		final AnimationSpecification[] animationSpecifications = spec.getTop().findDescendantsOfType(AnimationSpecification.class);
		if (animationSpecifications != null) {

			final List<VariableSpecification> list = new ArrayList<VariableSpecification>(5);
			final VisualizationSpecification parent = spec.getTop();
			assert parent != null;
			for (AnimationSpecification spec2 : animationSpecifications) {
				final String nameText = spec2.getAttribute("name").toString();
				final FieldName name = new FieldName(nameText);
				// The animation's field name is looked up among the top specification's variables
				// for the animation's source. When nothing matches, a new non-categorical
				// SourceVariableSpecification is created on that source.
				final VariableSpecification vs = PreparerUtilities.findVariableSpecification(name, parent, spec2.getSource());
				if (vs != null) {
					list.add(vs);
				}
				else {
					final boolean categorical = false;
					final DataSpecification source2 = spec2.getSource();
					list.add(new SourceVariableSpecification(name.getId(), source2, categorical));
				}
			}
			return list;
		}
		return Collections.emptySet();
	}

	/**
	 * For each aesthetic, this adds its own variable when present, plus every variable of its
	 * summary-statistic child.
	 */
	private static Collection<? extends VariableSpecification> getAestheticColumns(ElementSpecification spec) {
		final List<VariableSpecification> result = new ArrayList<VariableSpecification>(5);
		final AestheticSpecification[] aestheticSpecifications = spec.getAestheticSpecifications();
		for (AestheticSpecification aestheticSpecification : aestheticSpecifications) {
			final VariableSpecification variableSpecification = aestheticSpecification.getVariable();
			if (variableSpecification != null) {
				result.add(variableSpecification);
			}
			final SummaryStatisticSpecification statsChild = aestheticSpecification.getSummaryChild();
			if (statsChild != null) {
				result.addAll(Arrays.asList(statsChild.getStatisticVariables()));
			}
		}
		return result;
	}
}
