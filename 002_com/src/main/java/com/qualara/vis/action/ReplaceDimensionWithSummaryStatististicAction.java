/*
 * Turns one positional variable of a chart element into a summary statistic that supplies that
 * dimension's values. modifyElement clears the chosen X, Y or Z variable, swaps any existing
 * summary statistics for one of the requested type, and resets the matching dimension's domain,
 * margins, axis label and tick settings in the first coordinates specification. When Y is
 * replaced, categorical sorts that ranked by the old Y variable fall back to a count of their own
 * variable. It then runs the aesthetic-statistic and auto-title actions over the whole
 * visualization and lets an AxisScaleHelper, built before any change, adjust scales.
 */
package com.qualara.vis.action;

import com.qualara.vis.action.axis.AxisScaleHelper;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.action.statistic.AddNecessaryStatisticToAestheticAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * 
 * Summary : Replaces a specific dimension with a summary statistic.<br>
 * 
 */
public class ReplaceDimensionWithSummaryStatististicAction extends SpecificationAction {
	
	/** The summary type */
	private final SummaryType summaryType;

	/** The dimension index */
	private final int dimensionIndex;

	/**
	 * 
	 * Summary : Creates this action.
	 * 
	 * @param specification The element to replace in
	 * @param dimensionIndex The index in the range [0, 2] of the dimension to be replaced
	 * @param summaryType The summary type to use in the dimension's place
	 */
	public ReplaceDimensionWithSummaryStatististicAction(final ElementSpecification specification, final int dimensionIndex, final SummaryType summaryType) {
		super(SpecificationAction.ACTS_ON_SINGLE_ELEMENT);
		
		this.summaryType = summaryType;
		
		// Only summary types that add a dimension are accepted; a null summaryType fails here with
		// a NullPointerException instead.
		if (!summaryType.addsDimension()) {
			throw new IllegalArgumentException("summaryType must add dimension");
		}
		
		this.setTargetSpec(specification);
		this.dimensionIndex = dimensionIndex;
	}

	@Override
	public Specification modifyElement(final ElementSpecification specification, final GraphSpecification graphSpecification, final VisualizationSpecification visualization) throws VisualizationException {
		// Built from the visualization before anything is changed and used only at the end to fix
		// scales after the dimension change.
		AxisScaleHelper scaler = new AxisScaleHelper(visualization);

		// Read before Y is cleared, because changeSortStatisticToMatch compares sort statistics
		// against this exact instance and reading it afterwards would give null.
		VariableSpecification y = specification.getY();

		if (dimensionIndex == 0) {
			// A null X means a dimension-adding statistic already fills this slot, so that
			// statistic is removed before X is cleared.
			if (specification.getX() == null) {
				removeDimensionAddingStatistic(specification);
			}
			specification.setX(null);
		} else if (dimensionIndex == 1 ) {
			if (y == null) {
				removeDimensionAddingStatistic(specification);
			}
			specification.setY(null);
		} else if (dimensionIndex == 2 ) {
			if (y == null) {
				removeDimensionAddingStatistic(specification);
			}
			specification.setZ(null);
		}

		final int myDimensionIndex = dimensionIndex;
		
		// If we have multiple summary statistics we only want the 
		// one that we are adding
		removeSummaryStatistics(specification);

		// Added only after every earlier summary statistic has been removed, so the element ends
		// with this one.
		specification.addStatistic(new SummaryStatisticSpecification(this.summaryType));
		
		final DimensionSpecification[] dimensionSpecifications = graphSpecification.getCoordinatesSpecifications()[0].getDimensionSpecifications();
		
		// Skips the reset when the first coordinates have fewer dimensions than the index; a
		// negative index still throws ArrayIndexOutOfBoundsException.
		if (dimensionSpecifications.length > myDimensionIndex) {
			// Domain, margins and nice mappings described the replaced variable's values, so they
			// are cleared for the statistic's values.
			dimensionSpecifications[myDimensionIndex].setDomain((DomainSpecification)null);
			dimensionSpecifications[myDimensionIndex].setLowerMargin(null);
			dimensionSpecifications[myDimensionIndex].setUpperMargin(null);
			dimensionSpecifications[myDimensionIndex].setNiceLowerMapping(null);
			dimensionSpecifications[myDimensionIndex].setNiceUpperMapping(null);
			
			AxisSpecification[] axisSpecifications = dimensionSpecifications[myDimensionIndex].getAxisSpecifications();
			for (AxisSpecification axisSpecification : axisSpecifications) {
				// Label and tick spacing are cleared on every axis of the dimension; absent tick
				// children are skipped.
				axisSpecification.setLabel((LabelSpecification)null);

				MajorTicksSpecification majorTickChild = axisSpecification.getMajorTickChild();
				if (majorTickChild != null) {
					majorTickChild.setDelta(null);
					majorTickChild.setBase(null);
				}

				MinorTicksSpecification minorTickChild = axisSpecification.getMinorTickChild();
				if (minorTickChild != null) {
					minorTickChild.setNumber(null);
				}
			}
		}
		
		if (dimensionIndex == 1) {
			// Any categorical sort that ranked by the old Y variable is switched to a count of its
			// own source variable.
			changeSortStatisticToMatch(specification, y); 
		}
		
		// Now make sure the aesthetics have the statistics they need
		AddNecessaryStatisticToAestheticAction addNecessaryStatisticToAestheticAction = new AddNecessaryStatisticToAestheticAction();
		// Runs over the whole visualization after the new statistic is added, so it sees the
		// element's final statistics.
		addNecessaryStatisticToAestheticAction.modify(visualization);
		
		// Now update any titles	
		AutoTitleAction autoTitleAction = new AutoTitleAction(true, dimensionIndex, null, false);
		autoTitleAction.modify(visualization);

		scaler.fixForPossibleDimensionChange(visualization);
		
		return specification;
	}

	private static void changeSortStatisticToMatch(final ElementSpecification specification, final VariableSpecification variable) {
		// Walks element variables by index: indexes 0 to 2 are always visited even when empty,
		// such as a cleared X, and after that the walk stops at the first missing variable. With X
		// null, Y and Z set, a variable at 3 and none at 4, indexes 0 to 4 are checked and the
		// loop ends at 4.
		int index = 0;
		while (true) {
			final VariableSpecification currentVariable = ActionHelper.getVariableFromElement(specification, index);
			if (currentVariable == null ) {
				if (index > 2) {
					break;
				}
			} else {
				final DomainSpecification domain = currentVariable.getDomain();
				if (domain instanceof CategoricalDomainSpecification) {
					final CategoricalDomainSpecification categoricalDomain = (CategoricalDomainSpecification)domain;
					if (categoricalDomain.getSortChild() instanceof StatisticSortSpecification) {
						final StatisticSortSpecification sortChild = (StatisticSortSpecification)categoricalDomain.getSortChild();
						// Identity comparison: only a sort pointing at the very instance removed
						// from Y is rewritten.
						if (variable == sortChild.getStatisticVariable()) {
							sortChild.setStatisticVariable(sortChild.getSourceVariable());
							sortChild.setMethod(SummaryType.COUNT);
						}
					}
				}
			}
			index++;
		}
	}

	private void removeSummaryStatistics(final ElementSpecification specification) {
		final Specification[] descendantsOfType = specification.findDescendantsOfType(SummaryStatisticSpecification.class);
		for (Specification summaryStatisticSpecificationObj : descendantsOfType) {
			// Removes each summary statistic under the element, whatever its method.
			specification.remove(summaryStatisticSpecificationObj);
		}
	}

	private void removeDimensionAddingStatistic(ElementSpecification specification) {
		final Specification[] descendantsOfType = specification.findDescendantsOfType(SummaryStatisticSpecification.class);
		// Only the first dimension-adding statistic found is removed; the break leaves any later
		// ones in place.
		for (int i = 0 ; i < descendantsOfType.length ; i++) {
			SummaryStatisticSpecification descendant = (SummaryStatisticSpecification)descendantsOfType[i];
			if (descendant.getMethod().addsDimension()) {
				specification.remove(descendant);
				break;
			}
		}
	}

}
