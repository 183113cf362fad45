/*
 * Writes the tick intervals of each non-derived, non-categorical axis into the template: the major
 * tick delta and, when one is set, the minor tick count. For each such axis, save gets a
 * majorTicks element under a setAxisMajorTicks command for the axis role and sets categorical,
 * role and delta on it. If the axis has minor ticks with a number, save does the same under
 * setAxisMinorTicks and adds a number attribute. setAvailableStatus returns true as soon as one
 * qualifying axis exists, because every such axis gets at least a delta attribute.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesScaleIntervals  implements IBundleSave {
	
	public
	void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo){
		if(tinfo.isAxesScaleIntervalsSelected()){
			doc.getDocumentElement();
									
	        AxisSpecification[] oelst = vizSpec.findDescendantsOfType(AxisSpecification.class);
	        
	        AxisSpecification ax;

			for(int icnt = 0; icnt < oelst.length; icnt++){
				ax = oelst[icnt];
        		if(ax == null) continue;
        		if(TrinityUtil.isCategoricalAxis(ax) || TemplateSaveHelper.isDerivedAxis(ax)){
        			continue;
        		}				
				
				String sRole = TemplateSaveHelper.getRoleStr(vizSpec, ax);
				// The command and its majorTicks child are obtained in one nested call, so gf is
				// the majorTicks element, not the command.
				Element gf = TemplateSaveHelper.getAxisTickChildElement(doc, TemplateSaveHelper.getAxisRelatedCommand(doc, "setAxisMajorTicks", sRole, "majorTicks"), "majorTicks", true);
				gf.setAttribute("categorical", "false");
				gf.setAttribute("role", sRole);
				// The delta stays "auto" when the axis has no major tick spec or that spec has no
				// delta. Otherwise Double.toString writes it, so a delta of 2.5 becomes "2.5" and
				// 10 becomes "10.0".
				String sdelta = "auto";
				MajorTicksSpecification majorticks = ax.getMajorTickChild();
				if(majorticks != null){
					Double delta = majorticks.getDelta();
					if(delta != null)
						sdelta = delta.toString();					
				}
				gf.setAttribute("delta", sdelta);

				MinorTicksSpecification minorticks = ax.getMinorTickChild();
				if(minorticks != null){					
					// A minor tick spec without a number writes nothing, so the minor command
					// appears only for an explicit count; for example, 4 is written as "4".
					Integer Num = minorticks.getNumber();
					if(Num != null){
						String sNum = Num.toString();
						if(sNum != null && sNum.length() > 0){
						Element ge = TemplateSaveHelper.getAxisTickChildElement(doc, TemplateSaveHelper.getAxisRelatedCommand(doc, "setAxisMinorTicks", sRole, "minorTicks"), "minorTicks", true);
						ge.setAttribute("categorical", "false");
						ge.setAttribute("role", sRole);
						ge.setAttribute("number", sNum);
						}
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
			if(ax == null) continue;
			if(TrinityUtil.isCategoricalAxis(ax) || TemplateSaveHelper.isDerivedAxis(ax))
				continue;
			
			bAvail = true;
			break;
		}
		tinfo.setHasAxesScaleIntervals(bAvail);
	}

	
}
