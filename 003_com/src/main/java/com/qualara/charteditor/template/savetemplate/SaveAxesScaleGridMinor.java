/*
 * Writes the minor-tick gridline style of each non-derived, non-categorical axis into the
 * template, and records whether any such gridlines exist. Both methods iterate over
 * MinorTicksSpecification descendants and use each tick spec's parent as its axis; tick specs
 * attached to anything other than an AxisSpecification are ignored. When its flag is selected,
 * save fills a setAxisMinorTicks command with a minorTicks element and a gridLines child, imports
 * the gridline style into that child, and then places gridLines first.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesScaleGridMinor  implements IBundleSave {
	
	public
	void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo){
		if(tinfo.isAxesScaleGridMinorSelected()){
			doc.getDocumentElement();
									
	        MinorTicksSpecification[] oelst = vizSpec.findDescendantsOfType(MinorTicksSpecification.class);
	        
	        AxisSpecification ax;

			for(int icnt = 0; icnt < oelst.length; icnt++){
				MinorTicksSpecification mt = oelst[icnt];
				Specification aspec = mt.getParent();
				// Minor tick specs found anywhere in the visualization may hang off a non-axis
				// parent, so those are skipped.
				if(!(aspec instanceof AxisSpecification))
					continue;
				
				ax = (AxisSpecification) aspec;
        		if(TrinityUtil.isCategoricalAxis(ax) || TemplateSaveHelper.isDerivedAxis(ax)){
        			continue;
        		}
				String sRole = TemplateSaveHelper.getRoleStr(vizSpec, ax);

				// Only the direct gridlines child is read here; setAvailableStatus instead looks
				// for gridlines at any depth below the tick spec.
				GridlineSpecification gridspec = mt.getGridLinesChild();
				                				
				// An empty or null role skips the axis entirely, so availability can be reported
				// for an axis whose gridlines are never written.
				if(gridspec != null && sRole != null && sRole.length() > 0){
					Element gf = TemplateSaveHelper.getAxisRelatedCommand(doc, "setAxisMinorTicks", sRole, "minorTicks");					
					Element xmajorEle = TemplateSaveHelper.getAxisTickChildElement(doc, gf, "minorTicks", true);
					Element xgrdlineEle = TemplateSaveHelper.getAxisTickChildElement(doc, xmajorEle, "gridLines", true);
					xmajorEle.setAttribute("categorical", "false");
					xmajorEle.setAttribute("role", sRole);					
					
					// The style is copied into the gridLines element before the move below; the
					// move only changes its position among the minorTicks children.
					TemplateSaveHelper.importStyleElement(doc, gridspec.getStyle(""), xgrdlineEle);

					/* move the gridlines element to the front of the minor ticks element */
					xmajorEle.insertBefore(xgrdlineEle, xmajorEle.getFirstChild());					
				}				
			}			
		}
	}

	
	public
	void setAvailableStatus(VisualizationSpecification vizSpec, TemplateInfo tinfo){			
		boolean bAvail = false;
        MinorTicksSpecification[] oelst = vizSpec.findDescendantsOfType(MinorTicksSpecification.class);
		
		for(int icnt = 0; icnt < oelst.length; icnt++){			
			MinorTicksSpecification mt = oelst[icnt];
			Specification o = mt.getParent();
			if(!(o instanceof AxisSpecification))
				continue;
			AxisSpecification ax = (AxisSpecification) o;
			if(TrinityUtil.isCategoricalAxis(ax) || TemplateSaveHelper.isDerivedAxis(ax))
				continue;
			
            // One GridlineSpecification under any qualifying minor tick spec is enough to mark the
            // option available.
            GridlineSpecification[] gn = mt.findDescendantsOfType(GridlineSpecification.class);
			if(gn.length > 0) {
				bAvail = true;
				break;
			}
		}
		tinfo.setHasAxesScaleGridMinor(bAvail);
	}

	
}
