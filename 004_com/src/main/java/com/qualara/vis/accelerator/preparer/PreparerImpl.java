package com.qualara.vis.accelerator.preparer;

import com.qualara.vis.accelerator.ElementReference;
import com.qualara.vis.accelerator.Preparer;
import com.qualara.vis.accelerator.preparer.detail.DetailPreparer;
import com.qualara.vis.accelerator.preparer.schema.SchemaPreparer;
import com.qualara.vis.accelerator.preparer.statistical.StatisticConverter;
import com.qualara.vis.accelerator.preparer.statistical.StatisticalPreparer;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.statistic.AggregateStatisticSpecification;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.DensityStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Name: PreparerImpl
 * Description: The implementation of the preparer class. This is the
 * foundational accelerator class, building a Query object for every element
 * specification in the tree. If, for some reason, it cannot build an
 * accelerated query, it delegates to the static factory method
 * DetailPreparer.buildDetailQuery
 * 
 * @see com.qualara.vis.accelerator.preparer.detail.DetailPreparer
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Visualization Platform\r\n\r\n(C) Copyright Acme Inc. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public final class PreparerImpl extends Preparer {

	// Instance variable

	/**
	 * Query for each ElementReference. NOTE: Do not access except through
	 * getQuery(ElementReference) or getAllQueries().
	 */
	private final Map<ElementReference, Query> queries;

	// Constants

	private static final boolean SAMPLING_FORBIDDEN = true;
	/**
	 * Named constants keep the boolean returns of isSamplingForbidden readable; false means
	 * sampling is permitted.
	 */
	private static final boolean SAMPLING_ALLOWED = false;

	/** The summary types computed from a sample. */
	private static final Collection<SummaryType> statisticsComputedFromSample = Arrays.asList(SummaryType.FRACTION, SummaryType.FRACTION_COUNT,
			SummaryType.PERCENT, SummaryType.PERCENT_COUNT);

	/**
	 * Creates a new PreparerImpl instance and builds queries for its
	 * specifications.
	 * 
	 * @param base
	 *            base specification for specifications to be prepared
	 */
	public PreparerImpl(VisualizationSpecification base) {
		super(base);
		// All queries are built eagerly, so a construction failure for one element is absorbed by
		// the fallback rather than surfacing later.
		this.queries = buildQueries();
	}

	/**
	 * Builds a query for each element reference, in element order.
	 * 
	 * @return Unmodifiable map from element reference to its query
	 */
	private Map<ElementReference, Query> buildQueries() {
		// Decided once for all elements, so every query becomes a detail query when it is true.
		boolean detailOnly = useOriginalSourceForAll();

		List<ElementReference> elementRefs = this.getElements();
		// A LinkedHashMap keeps the queries in element order for getAllQueries and for callers
		// iterating the map.
		Map<ElementReference, Query> tempMap = new LinkedHashMap<ElementReference, Query>(elementRefs.size()); // NOSONAR
		for (ElementReference ref : elementRefs) {
			ElementSpecification element = this.getElementSpecification(ref);
			tempMap.put(ref, buildQueryWithFallback(detailOnly, ref, element));
		} // end for elementSpecs
		return Collections.unmodifiableMap(tempMap);
	} // end buildQueries

	/**
	 * {@inheritDoc}
	 * @see com.qualara.vis.accelerator.Preparer#getAllQueries
	 */
	@Override
	public final Set<? extends Query> getAllQueries() {
		// Insertion order follows getElements; equal queries for different references collapse to
		// one entry.
		Set<Query> result = new LinkedHashSet<Query>(10);
		for (ElementReference ref : getElements()) {
			result.add(getQuery(ref));
		}
		return result;
	} // end allQueries

	/**
	 * Lookup the Query for an ElementReference
	 * 
	 * @param element
	 *            the given ElementReference
	 * @return a Query instance for the given ElementReference
	 * @throws AssertionError if element is null
	 * @throws IllegalArgumentException if no query is defined regarding this element specification (e.g. incorrect specification tree).
	 */
	private Query getQuery(ElementReference element) {
		assert element != null;

		Query retVal = queries.get(element);
		// Every reference from getElements was mapped at construction, so this only fires for a
		// reference from another preparer.
		if (retVal == null)
			throw new IllegalArgumentException("Unrecognized element specification " + element);

		return retVal;
	} // end getQueryField

	/**
	 * Builds the query for the given element, falling back to a detail query
	 * if detail is requested, trouble is anticipated, or building the query
	 * fails.
	 * 
	 * @param detailOnly
	 *            True to always build a detail query
	 * @param ref
	 *            Non-null element reference
	 * @param element
	 *            Non-null element spec
	 * @return Non-null query for <code>element</code>
	 */
	private static Query buildQueryWithFallback(boolean detailOnly, ElementReference ref, ElementSpecification element) {
		Query retVal = null;
		// Cheap checks short-circuit before attempting the accelerated build, which may throw.
		if (detailOnly || isTroubleAnticipated(element) || isPreparerFailureForced(element)) {
			retVal = DetailPreparer.buildDetailQuery(ref, element, isSamplingForbidden(element));
		} else {
			try {
				retVal = buildQueryWithoutFallback(element, ref);
			} catch (Exception e) {
				Log.warning("Accelerator fallback to detail for " + element + " due to exception=" + e);
				retVal = DetailPreparer.buildDetailQuery(ref, element, isSamplingForbidden(element));
			}
		}
		assert retVal != null;
		return retVal;
	}

	/**
	 * Answers whether sampling is forbidden for the given element. False
	 * indicates that sampling is OK.
	 * 
	 * @param element
	 *            The element specification we want sampling hints on
	 * @return True if sampling is forbidden, else false
	 */
	private static boolean isSamplingForbidden(ElementSpecification element) {
		StatisticSpecification[] statSpecs = element.findDescendantsOfType(StatisticSpecification.class);

		// The first statistic decides; later statistics are never examined once one returns.
		for (StatisticSpecification statSpec : statSpecs) {
			if (statSpec instanceof SummaryStatisticSpecification) {
				SummaryStatisticSpecification summaryStatSpec = (SummaryStatisticSpecification) statSpec;
				// Fraction and percent summaries are taken from a sample, so sampling stays
				// allowed for them.
				if (statisticsComputedFromSample.contains(summaryStatSpec.getMethod()))
					return SAMPLING_ALLOWED; // Run this in the accelerator.
				else
					return StatisticConverter.getStatistic(summaryStatSpec.getMethod()).isSamplingForbidden();
			} else if (statSpec instanceof BinStatisticSpecification || statSpec instanceof DistributionStatisticSpecification) {
				// Do nothing
			} else if (statSpec instanceof TukeyStatisticSpecification) {
				// Tukey and region statistics need every row, so sampling is forbidden.
				return SAMPLING_FORBIDDEN;
			} else if (statSpec instanceof RegionStatisticSpecification) {
				return SAMPLING_FORBIDDEN;
			} else {
				/*
				 * There was something unusual in there, we have to forbid
				 * sampling.
				 */
				return SAMPLING_FORBIDDEN;
			}
		}
		// No statistics, or only bin and distribution ones, leave sampling allowed.
		return SAMPLING_ALLOWED;
	} // end isSamplingForbidden

	/**
	 * Builds a Query for ElementSpecification <code>element</code>. Creates
	 * a specialized Query instance if the element has a statistic that requires
	 * it. Otherwise a detail query is used.
	 * 
	 * @param element
	 *            a non-null element specification
	 * @param ref
	 *            the element's reference
	 * @return A fully specified Query for element
	 */
	private static Query buildQueryWithoutFallback(ElementSpecification element, ElementReference ref) {
		Query query;
		if (isSummarized(element)) {
			// Graph indices passed on are one-based, so position 0 becomes graph 1.
			int idxGraph = ref.getPosition() + 1;
			if (element instanceof SchemaSpecification) {
				query = SchemaPreparer.buildSchemaQuery(ref, (SchemaSpecification) element, idxGraph);
			} else {
				query = StatisticalPreparer.buildStatisticalQuery(ref, element, idxGraph);
			}
		} else {
			// Unsummarized elements still get a detail query, but with sampling allowed regardless
			// of their statistics.
			query = DetailPreparer.buildDetailQuery(ref, element, false);
		}
		return query;
	}

	/**
	 * Answers whether or not an element is summarized
	 * 
	 * @param element
	 *            non-null element spec
	 * @return True iff element is summarized
	 */
	private static boolean isSummarized(ElementSpecification element) {

		StatisticSpecification[] statistics = element.getStatistics();

		// Any statistic of these types marks the element summarized, whatever its settings.
		List<Class<? extends StatisticSpecification>> classes = Arrays
				.asList(AggregateStatisticSpecification.class, TukeyStatisticSpecification.class,
						DensityStatisticSpecification.class, DistributionStatisticSpecification.class,
						SummaryStatisticSpecification.class, RegionStatisticSpecification.class,
						SmoothStatisticSpecification.class);

		for (StatisticSpecification statistic : statistics) {
			// bin statistics are summarized only when aggregating
			if (statistic instanceof BinStatisticSpecification) {
				BinStatisticSpecification binStatistic = (BinStatisticSpecification) statistic;
				BinMethodType binMethod = binStatistic.getMethod();
				// Bin statistics with another method or no method fall through to the class check,
				// which does not list bin statistics.
				if (binMethod != null && binMethod.equals(BinMethodType.AGGREGATE))
					return true;
			}

			for (Class<? extends StatisticSpecification> clazz : classes) {
				if (clazz.isInstance(statistic))
					return true;
			}
		}

		return false;
	} // end isSummarized

	/**
	 * Answers whether the preparer must not be used for this
	 * ElementSpecification: filters, non-linear scales, or animations on the
	 * element's source force a detail query.
	 * 
	 * @param element
	 *            Non-null element specification
	 * @return True iff the preparer failure is forced
	 */
	private static boolean isPreparerFailureForced(ElementSpecification element) {
		VisualizationSpecification base = element.getTop();

		// Check for filter
		FilterSpecification[] filters = base.findDescendantsOfType(FilterSpecification.class);
		// Any filter anywhere in the specification forces detail for every element, not only those
		// it filters.
		if (filters.length > 0)
			return true;

		// check scales
		ScaleSpecification[] scales = base.findDescendantsOfType(ScaleSpecification.class);
		for (ScaleSpecification scale : scales) {
			ScaleMethodType method = scale.getMethod();
			// An unset scale method counts as linear.
			if (method != null && !method.equals(ScaleMethodType.LINEAR)) {
				return true; // something other than linear
			}
		}

		// Animation: check for elements which are animated.
		AnimationSpecification[] animations = base.findDescendantsOfType(AnimationSpecification.class);
		// Only animations sharing this element's data source force detail; animations on other
		// sources are handled as groups.
		String eltKey = PreparerUtilities.getSource(element).getId();
		for (AnimationSpecification specification : animations)
			if (eltKey.equals(specification.getSource().getId()))
				return true;

		return false;
	} // end isPreparerFailureForced

	// BEGIN Debugger
	/**
	 * Provides access to some operations used internally by PreparerImpl
	 */
	public static final class Debugger { // NOSONAR
		/**
		 * @param element
		 *            non-null element spec
		 * @return True iff element is summarized
		 * @see com.qualara.vis.accelerator.preparer.PreparerImpl#isSummarized(ElementSpecification)
		 */
		public static boolean isSummarized(ElementSpecification element) { // NOSONAR
			// just a hack for debug support
			return PreparerImpl.isSummarized(element);
		}

		/**
		 * @see com.qualara.vis.accelerator.preparer.PreparerImpl#buildQueryWithoutFallback(ElementSpecification, ElementReference)
		 */
		public static Query buildQueryWithoutFallback(ElementSpecification element, ElementReference ref) { // NOSONAR
			// just a hack for debug support
			return PreparerImpl.buildQueryWithoutFallback(element, ref);
		}

	}// end inner debugger class
	// END Debugger
}
