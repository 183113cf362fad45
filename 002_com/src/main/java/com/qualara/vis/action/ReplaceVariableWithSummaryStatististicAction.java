package com.qualara.vis.action;

import com.qualara.vis.action.statistic.AddNecessaryStatisticToAestheticAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * 
 * Summary : Action to replace a specific dimension with a summary statistic.<br>
 * 
 */
public class ReplaceVariableWithSummaryStatististicAction extends SpecificationAction {	

	/**
	 * This is the index of the dimension to plot the statistic on.  0 is X. 1 is Y. 2 is Z. 
	 */
	private final int dimensionIndex;
	
	/**
	 * This is the label of the axis.  If left null then the axis title will be cleared out.
	 */
	private String axisLabelString;
	
	/**
	 * The summary type to replace the dimension with.
	 */
	private final SummaryType summaryType;

	/**
	 * 
	 * Summary : Constructs the action.
	 * 
	 * @param specification The element specification to replace the dimension in
	 * @param dimensionIndex The index of the dimension to replace with a summary statistic
	 * @param summaryType The summary statistic type to use
	 * @param axisLabel The axis label to use for the dimension replaced.  If <code>null</code> the axis label is cleared.
	 */
	public ReplaceVariableWithSummaryStatististicAction(final ElementSpecification specification, final int dimensionIndex, final SummaryType summaryType, final String axisLabel) {
		// Unlike the dimension action, any summary type is accepted here, and no existing
		// statistic is removed.
		super(SpecificationAction.ACTS_ON_SINGLE_ELEMENT);
		
		this.summaryType = summaryType;
		this.axisLabelString = axisLabel;
		
		this.setTargetSpec(specification);
		this.dimensionIndex = dimensionIndex;
	}

	@Override
	public Specification modifyElement(final ElementSpecification specification, final GraphSpecification graphSpecification, final VisualizationSpecification visualizationSpecification) throws VisualizationException {
		
		// The three checks are independent, but at most one can match. An index outside 0 to 2
		// clears no variable, yet the statistic is still added.
		if (dimensionIndex == 0) {
			specification.setX(null);
		}
		if (dimensionIndex == 1 ) {
			specification.setY(null);
		}
		if (dimensionIndex == 2 ) {
			specification.setZ(null);
		}

		final int myDimensionIndex = dimensionIndex;
		

		// The statistic is added after the variable is cleared. Any summary statistics already on
		// the element stay in place.
		specification.addStatistic(new SummaryStatisticSpecification(this.summaryType));
		
		final DimensionSpecification[] dimensionSpecifications = graphSpecification.getCoordinatesSpecifications()[0].getDimensionSpecifications();
		
		// The reset applies only to the first coordinates, and only when that coordinate system
		// has a dimension at this index.
		if (dimensionSpecifications.length > myDimensionIndex) {
			dimensionSpecifications[myDimensionIndex].setDomain((DomainSpecification)null);
			dimensionSpecifications[myDimensionIndex].setLowerMargin(null);
			dimensionSpecifications[myDimensionIndex].setUpperMargin(null);
			dimensionSpecifications[myDimensionIndex].setNiceLowerMapping(null);
			dimensionSpecifications[myDimensionIndex].setNiceUpperMapping(null);
			
			AxisSpecification[] axisSpecifications = dimensionSpecifications[myDimensionIndex].getAxisSpecifications();
			for (AxisSpecification axisSpecification : axisSpecifications) {
				// Every axis of the dimension gets a new label built from the same string. When
				// the string is null, the labels are cleared.
				axisSpecification.setLabel(this.axisLabelString == null ? null : new LabelSpecification(this.axisLabelString));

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
		
		AddNecessaryStatisticToAestheticAction addNecessaryStatisticToAestheticAction = new AddNecessaryStatisticToAestheticAction();
		// This runs last so that aesthetics pick up the statistic just added. No titles or axis
		// scaling are recomputed here.
		addNecessaryStatisticToAestheticAction.modify(visualizationSpecification);
		
		return specification;
	}

}
