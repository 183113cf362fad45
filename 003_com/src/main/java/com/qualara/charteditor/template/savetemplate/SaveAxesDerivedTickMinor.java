/*
 * Writes the minor-tick settings of derived, non-categorical axes into a template document, and
 * records whether any axis qualifies. setAvailableStatus scans every AxisSpecification under the
 * visualization and sets the TemplateInfo flag. save runs only when the matching selection flag is
 * on. For each qualifying axis that has a non-empty role string, it gets an addDerivedAxis command
 * element and hands that element to TemplateSaveHelper.saveAxisTickMinor.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveAxesDerivedTickMinor implements IBundleSave {

	public
	void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo){
		if(tinfo.isAxesDerivedTickMinorSelected()){			
			doc.getDocumentElement();
									
	        AxisSpecification[] oelst = vizSpec.findDescendantsOfType(AxisSpecification.class);

			for(int icnt = 0; icnt < oelst.length; icnt++){
				AxisSpecification ax = oelst[icnt];
				// This is the same axis test that setAvailableStatus applies, so an axis counted
				// as available is written here too, as long as its role string is non-empty.
				if(!TrinityUtil.isCategoricalAxis(ax) && TemplateSaveHelper.isDerivedAxis(ax)){
        			String sRole = TemplateSaveHelper.getRoleStr(vizSpec, ax);
        			if(sRole != null && sRole.length() > 0 && ax.getMinorTickChild() != null){
        				// The parent passed on is the addDerivedAxis command for this role, not
        				// the document root that the scale tick classes pass.
        				Element gf = TemplateSaveHelper.getAxisRelatedCommand(doc, "addDerivedAxis", sRole, null);					
    					TemplateSaveHelper.saveAxisTickMinor(doc, gf, ax, sRole, "true", false);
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
			if(!TrinityUtil.isCategoricalAxis(ax) && TemplateSaveHelper.isDerivedAxis(ax) && ax.getMinorTickChild() != null){
				bAvail = true;
				break;
			}
		}
		
		tinfo.setHasAxesDerivedTickMinor(bAvail);
	}
}
