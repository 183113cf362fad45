/*
 * When the template info has the axes-scale option selected, writes one setAxisScale command into
 * the command document for each axis that is not categorical, whose parent is a dimension, that is
 * not derived, and that has a non-empty role string. The command carries the role, plus the scale
 * method and base from the dimension's scale child. setAvailableStatus applies the same three axis
 * tests and sets the availability flag if any axis passes.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesScaleType implements IBundleSave {

	@Override
	public void save(Document document,
			VisualizationSpecification spec,
			TemplateInfo templateInfo) {
		if(templateInfo.isAxesScaleTypeSelected()) {
			Element commands = document.getDocumentElement();
			
            AxisSpecification[] axes = spec.findDescendantsOfType(AxisSpecification.class);
			for(int i=0; i<axes.length; i++) {
				AxisSpecification axisSpec = axes[i];
				if(!TrinityUtil.isCategoricalAxis(axisSpec)) {
					// The cast to DimensionSpecification below depends on this check, so axes with
					// any other parent are skipped.
					if(axisSpec.getParent() instanceof DimensionSpecification) {
						if(!TemplateSaveHelper.isDerivedAxis(axisSpec)) {
							DimensionSpecification dimension = (DimensionSpecification)axisSpec.getParent();
							
			            	String role = TemplateSaveHelper.getRoleStr(spec, axisSpec);
			            	// The role is the only attribute that identifies the axis in the
			            	// command, so axes whose role cannot be resolved get no command.
			            	if (role != null && role.length() > 0) {
			            		Element command = document.createElement("setAxisScale");
			            		command.setAttribute("role", role);
			            		TemplateSaveHelper.insertBeforeStyle(commands, command);

			            		ScaleSpecification childSpec = dimension.getScaleChild();
			            		// With no scale child, "linear" is written explicitly. With a
			            		// scale child that has no method, the command keeps only its role,
			            		// and a base is written only together with a method.
			            		if(childSpec != null) {
			            			if(childSpec.getMethod() != null) {
			            				command.setAttribute("method", childSpec.getMethod().toString());
			            				Double base = childSpec.getBase();
			            				if(base != null) {
			            					command.setAttribute("base", base.toString());
			            				}
			            			}
			            		} else {
			            			command.setAttribute("method", "linear");
			            		}
			            	}
			            }
					}
				}
			}
		}
	}
	
	/**
	 * Stops at the first axis that passes the same tests as save. A spec with no axes leaves the
	 * flag false.
	 */
	public void setAvailableStatus(VisualizationSpecification spec,
			TemplateInfo info) {
		boolean result = false;
		
		AxisSpecification[] axes = spec.findDescendantsOfType(AxisSpecification.class);
		for(int i=0; i<axes.length; i++) {
			AxisSpecification axisSpec = axes[i];
			if(!TrinityUtil.isCategoricalAxis(axisSpec)) {
				if(axisSpec.getParent() instanceof DimensionSpecification) {
					if(!TemplateSaveHelper.isDerivedAxis(axisSpec)) {
						result = true;
						break;
					}
				}
			}
		}
		
		info.setHasAxesScaleType(result);
	}
}
