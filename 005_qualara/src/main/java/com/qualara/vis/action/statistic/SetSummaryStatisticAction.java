/*
 * Changes, replaces or removes the summary statistic of an element, then keeps categorical
 * statistic sorts and axis scales in step with it. modifyElement first checks canModify. If the
 * action targets a summary statistic directly, only that statistic is edited. Otherwise the
 * element's first summary statistic is changed, or removed when the type is null; if the element
 * has none, every statistic except binning is replaced by a new summary. A null type means clear.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.axis.AxisScaleHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * Sets the summary statistic of the element to the given summary type.  
 */
public class SetSummaryStatisticAction extends SpecificationAction {
	private SummaryType type;
	/**
	 * Passed straight to setConvertIntervalToSingleValue and may be null.
	 */
	private final Boolean singleValued;

	public SetSummaryStatisticAction(SummaryType type) {
		this(type, null);
	}

	public SetSummaryStatisticAction(SummaryType type, Boolean singleValued) {
		super(ACTS_ON_MULTIPLE_ELEMENTS);
		this.type = type;
		this.singleValued = singleValued;
	}

	@Override
	public Specification modifyElement(ElementSpecification elementSpecification,
			GraphSpecification graphSpecification,
			VisualizationSpecification visualizationSpecification)
			throws VisualizationException {
		
		if (canModify(elementSpecification, graphSpecification) == false) {
			return null;
		}
		
		AxisScaleHelper scaleHelper = new AxisScaleHelper(visualizationSpecification);

		
		AbstractSpecification targetSpec = getTargetSpec();
		// On this path a null type is set on the statistic as-is rather than removing it.
		if (targetSpec instanceof SummaryStatisticSpecification) {
			SummaryStatisticSpecification summaryStat = (SummaryStatisticSpecification) targetSpec;
			SummaryType oldMethod = summaryStat.getMethod();
			summaryStat.setMethod(type);
			summaryStat.setConvertIntervalToSingleValue(singleValued);
			
			scaleHelper.fixForPossibleDimensionChange(visualizationSpecification);
			changeSortStatisticToMatch(elementSpecification, oldMethod, type);

			return summaryStat;
		} else {
			if (elementSpecification == null) {
				return null;
			}
		
			StatisticSpecification[] statistics = elementSpecification.getStatistics();
			// Only the first summary statistic found is handled; the method returns right after
			// it.
			for (StatisticSpecification statistic : statistics) {
				// either clear the existing summary statistic or change it
				if (statistic instanceof SummaryStatisticSpecification) {
					SummaryStatisticSpecification summaryStat = (SummaryStatisticSpecification) statistic;
					SummaryType oldMethod = summaryStat.getMethod();
					if (type == null) {
						// clear previous summary stat
						elementSpecification.remove(statistic);
					} else {
						summaryStat.setMethod(type);
						summaryStat.setConvertIntervalToSingleValue(singleValued);
					}
					
					scaleHelper.fixForPossibleDimensionChange(visualizationSpecification);
					changeSortStatisticToMatch(elementSpecification, oldMethod, type);

					return statistic;
				}
			}

			// no old summary stat, so there is nothing to clear
			if (type == null) {
				return null;
			}

			// no old summary stat, so we are changing from nothing to something
			if (statistics.length == 0) {
				changeSortStatisticToMatch(elementSpecification, null, type);
			}
			
			// change from binning or something else to a summary stat
			for (StatisticSpecification stat : statistics) {
				if (stat instanceof BinStatisticSpecification == false) {
					elementSpecification.remove(stat);
				}
				
				
			}
			SummaryStatisticSpecification summaryStatisticSpec = new SummaryStatisticSpecification(type);
			summaryStatisticSpec.setConvertIntervalToSingleValue(singleValued);
			elementSpecification.addStatistic(summaryStatisticSpec);

			// After the summary is added, aesthetics get any statistic they need, graph dimensions
			// and back planes are corrected, and only then are the scales fixed.
			new AddNecessaryStatisticToAestheticAction().modify(visualizationSpecification);

			ActionHelper.ensureCorrectDimensions(graphSpecification);
			ActionHelper.handleBackPlanes(graphSpecification);

			scaleHelper.fixForPossibleDimensionChange(visualizationSpecification);
			return summaryStatisticSpec;
		}
	}


	
	// This code changes the stat sort method to always match the summary statistic method unless summary statistic is none and then it changes it to SUM.
	private static void changeSortStatisticToMatch(ElementSpecification elementSpecification, SummaryType oldMethod, SummaryType newMethod) {
		// Walks variable indices from 0, skipping nulls at indices 0 to 2 and stopping at the
		// first null after that. For example, with variables at 0 and 3 and a null at 4, it checks
		// 0, skips 1 and 2, checks 3, then stops. A sort is updated when its method equals
		// oldMethod or when oldMethod is null.
		for (int i = 0; true; i++) {
			VariableSpecification var = ActionHelper.getVariableFromElement(elementSpecification, i);
			if (var == null) {
				if (i <= 2) {
					continue;
				} else {
					break;
				}
			}
			
			DomainSpecification domain = var.getDomain();
			if (domain instanceof CategoricalDomainSpecification) {
				CategoricalDomainSpecification categoricalDomain = (CategoricalDomainSpecification) domain;
				if (categoricalDomain.getSortChild() instanceof StatisticSortSpecification) {
					StatisticSortSpecification sort = (StatisticSortSpecification) categoricalDomain.getSortChild();
					if (sort.getMethod() == oldMethod || oldMethod == null) {
						sort.setMethod(newMethod == null ? SummaryType.SUM : newMethod);
					}
				}
			}
		}
	}
	
	private boolean canModify(ElementSpecification elementSpecification, GraphSpecification graphSpecification) {
		// A given element is always allowed, and so is a graph-level change on a graph with one
		// element. With several elements, the change is allowed only if every summary statistic is
		// equivalent to the first one found; for example, MEAN on one element and SUM on another
		// gives false. Elements with no summary statistic do not block the change.
		if (elementSpecification != null) {
			return true;
		}
		
		ElementSpecification[] elementSpecifications = graphSpecification.getElementSpecifications();
		if (elementSpecifications.length == 1) {
			return true;
		}

		SummaryStatisticSpecification first = null;
		boolean different = false;
		for (ElementSpecification spec: elementSpecifications) {
			StatisticSpecification[] statistics = spec.getStatistics();
			for (StatisticSpecification statistic : statistics) {
				if (statistic instanceof SummaryStatisticSpecification) {
					if (first == null) {
						first = (SummaryStatisticSpecification) statistic;
					} else if (!first.equivalent(statistic)) {
						different = true;
					}
				}
			}
		}
		return !different;
	}
}
