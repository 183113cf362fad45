/*
 * Saves the label style of each non-derived, non-categorical axis into the template as a
 * setAxisStyle command, and records whether such an axis exists. save finds axes through
 * TrinityUtil.getSpecsByName with the name "axis", whereas setAvailableStatus walks
 * AxisSpecification descendants. For each axis that passes the test, save obtains the command
 * element for the axis role, sets the role on it, and adds an axisLabelStyle child filled from the
 * label's style.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesScaleAxisTitle  implements IBundleSave  {

	public
	void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo){
		if(tinfo.isAxesScaleAxisTitleSelected()){				
			doc.getDocumentElement();
									
			VisSpecificationList oelst = TrinityUtil.getSpecsByName(vizSpec, "axis");			
			int num = oelst.getLength();

			for(int icnt = 0; icnt < num; icnt++){
				AxisSpecification ax = (AxisSpecification) oelst.item(icnt);
				// A null list item is skipped, so it never reaches the categorical and derived
				// checks.
				if(ax == null) continue;

				if(!TrinityUtil.isCategoricalAxis(ax) && !TemplateSaveHelper.isDerivedAxis(ax)){
					String sRole = TemplateSaveHelper.getRoleStr(vizSpec, ax);
					
        			Element gf = TemplateSaveHelper.getAxisRelatedCommand(doc, "setAxisStyle", sRole, null);					
					gf.setAttribute("role", sRole);
								
					// The style element is created for every axis but attached only when the axis
					// has a label, so an axis without a label leaves its command with no
					// axisLabelStyle child.
					Element style = doc.createElement("axisLabelStyle");
					LabelSpecification label = ax.getLabel();
					if(label != null){				    
					    TemplateSaveHelper.importStyleElement(doc, label.getStyle(""), style);
			            gf.appendChild(style);
					}
					
				}				
			}
		}
	}
	
	public
	void setAvailableStatus(VisualizationSpecification vizSpec, TemplateInfo tinfo){			
		boolean bAvail = false;
        AxisSpecification[] oelst = vizSpec.findDescendantsOfType(AxisSpecification.class);
		
		for(int icnt = 0; icnt < oelst.length; icnt++){			
			AxisSpecification ax = oelst[icnt];
			// Any single non-derived, non-categorical axis makes the option available, whether or
			// not it has a label.
			if(!TrinityUtil.isCategoricalAxis(ax) && !TemplateSaveHelper.isDerivedAxis(ax)){
				bAvail = true;
				break;
			}
		}
		tinfo.setHasAxesScaleAxisTitle(bAvail);
	}
	
}
