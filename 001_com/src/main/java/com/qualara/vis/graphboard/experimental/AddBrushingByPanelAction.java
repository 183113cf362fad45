/*
 * Adds a brushing interaction to one element and splits the display into panels by whether each
 * case is selected. modifyElement returns null when any brushing in the visualization already
 * targets this exact element, or when the element has no data source. Otherwise it builds a
 * source-mode brushing, a "#LINK" variable with a two-value domain shown as "unselected" and
 * "selected", and registers the variable, domain and brushing with the visualization. Last, it
 * panels the visualization by that variable and returns the brushing.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.LinkModeType;

public class AddBrushingByPanelAction extends SpecificationAction {
	
	public AddBrushingByPanelAction() {
		super(ACTS_ON_SINGLE_ELEMENT);
	}
	public Specification modifyElement(ElementSpecification element, GraphSpecification graph,
			VisualizationSpecification visualization) throws VisualizationException
	{
		// If element already is target of brushing, do nothing
		BrushingSpecification[] existingActions = visualization.findDescendantsOfType(BrushingSpecification.class);
		for (BrushingSpecification brushing : existingActions) {
			// Identity comparison, so only the same element object counts; an equal copy of it
			// would still get a new brushing.
			if (brushing.getTarget() == element) {
				return null;
			}
		}
		
		// Create brushing
		DataSpecification data = ActionHelper.getSourceForElement(element);
		if (data == null) {
			return null;
		}
		BrushingSpecification brushing = new BrushingSpecification(data, LinkModeType.SOURCE);
		brushing.setTarget(element);
		SourceVariableSpecification x = new SourceVariableSpecification("#LINK",data, true);
		// The domain holds exactly the two categories "0" and "1", and the relabelings below give
		// each a display name.
		CategoricalDomainSpecification domain = new CategoricalDomainSpecification(new String[] {"0","1"});
		x.setDomain(domain);	
		FormatSpecification format = new FormatSpecification();
		format.addRelabeling(new RelabelSpecification("0","unselected"));
		format.addRelabeling(new RelabelSpecification("1","selected"));
		x.setDisplayFormatChild(format);		
		visualization.addVariable(x);
		// The domain is attached to the variable and also registered with the visualization
		// itself.
		visualization.addDomain(domain);		
		visualization.addInteraction(brushing);
		// Runs after addVariable, so the id it is given names a variable already in the
		// visualization.
		new PanelByVariableAction(x.getId()).modify(visualization);
		return brushing;
	}
}
