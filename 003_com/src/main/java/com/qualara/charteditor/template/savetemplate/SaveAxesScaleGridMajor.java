/*
 * Writes the major-tick gridline style of each non-derived, non-categorical axis into the
 * template, and records whether any such gridlines exist. Both methods start from
 * MajorTicksSpecification descendants rather than from axes, treat the tick spec's parent as the
 * axis, and skip ticks whose parent is not an AxisSpecification. save runs only when its selection
 * flag is set. It builds a setAxisMajorTicks command with a majorTicks child and a gridLines
 * grandchild, copies the gridline style into the grandchild, and moves gridLines to the front.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesScaleGridMajor  implements IBundleSave {
	
	public
	void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo){
		if(tinfo.isAxesScaleGridMajorSelected()){
			doc.getDocumentElement();
									
	        MajorTicksSpecification[] oelst = vizSpec.findDescendantsOfType(MajorTicksSpecification.class);
	        
	        AxisSpecification ax;

			for(int icnt = 0; icnt < oelst.length; icnt++){
				MajorTicksSpecification mt = oelst[icnt];
				Specification aspec = mt.getParent();
				// Tick specs are collected from the whole visualization, so a parent can be some
				// other kind of spec, and only axis parents are handled.
				if(!(aspec instanceof AxisSpecification))
					continue;
				
				ax = (AxisSpecification) aspec;
        		if(TrinityUtil.isCategoricalAxis(ax) || TemplateSaveHelper.isDerivedAxis(ax)){
        			continue;
        		}
				String sRole = TemplateSaveHelper.getRoleStr(vizSpec, ax);

				// save reads only the direct gridlines child, while setAvailableStatus accepts a
				// GridlineSpecification at any depth below the tick spec.
				GridlineSpecification gridspec = mt.getGridLinesChild();
				                				
				// A tick spec with gridlines but a null or empty role writes nothing, even though
				// setAvailableStatus may have counted it.
				if(gridspec != null && sRole != null && sRole.length() > 0){
					Element gf = TemplateSaveHelper.getAxisRelatedCommand(doc, "setAxisMajorTicks", sRole, "majorTicks");					
					Element xmajorEle = TemplateSaveHelper.getAxisTickChildElement(doc, gf, "majorTicks", true);

					Element xgrdlineEle = TemplateSaveHelper.getAxisTickChildElement(doc, xmajorEle, "gridLines", true);
					xmajorEle.setAttribute("categorical", "false");
					xmajorEle.setAttribute("role", sRole);					
					
					TemplateSaveHelper.importStyleElement(doc, gridspec.getStyle(""), xgrdlineEle);

					/* move the gridlines element to the front of the major ticks element */
					xmajorEle.insertBefore(xgrdlineEle, xmajorEle.getFirstChild());					
				}				
			}			
		}
	}

	
	public
	void setAvailableStatus(VisualizationSpecification vizSpec, TemplateInfo tinfo){			
		boolean bAvail = false;
        MajorTicksSpecification[] oelst = vizSpec.findDescendantsOfType(MajorTicksSpecification.class);
		
		for(int icnt = 0; icnt < oelst.length; icnt++){			
			MajorTicksSpecification mt = oelst[icnt];
			// The parent is cast to AbstractSpecification before the instanceof test, unlike in
			// save, which keeps it as a Specification.
			AbstractSpecification o = (AbstractSpecification) mt.getParent();
			if(!(o instanceof AxisSpecification))
				continue;
			AxisSpecification ax = (AxisSpecification) o;
			if(TrinityUtil.isCategoricalAxis(ax) || TemplateSaveHelper.isDerivedAxis(ax))
				continue;
			
            GridlineSpecification[] gn = mt.findDescendantsOfType(GridlineSpecification.class);
			if(gn.length > 0) {
				bAvail = true;
				break;
			}
		}
		tinfo.setHasAxesScaleGridMajor(bAvail);
	}

	
}
