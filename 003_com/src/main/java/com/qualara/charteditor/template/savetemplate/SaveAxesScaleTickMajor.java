/*
 * Saves major tick settings of each non-derived, non-categorical axis into the template by
 * delegating to TemplateSaveHelper.saveAxisTickMajor, and records whether any such axis has a
 * major tick spec. save runs only when the selection flag is set and passes the document root as
 * the parent, along with each axis's role string. Axes with a null or empty role or no major tick
 * child are skipped. setAvailableStatus does not check the role, so it can report availability for
 * an axis that save would skip.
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

public class SaveAxesScaleTickMajor implements IBundleSave {

	public
	void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo){
		if(tinfo.isAxesScaleTickMajorSelected()){			
			Element chartels = doc.getDocumentElement();
									
	        AxisSpecification[] oelst = vizSpec.findDescendantsOfType(AxisSpecification.class);

			for(int icnt = 0; icnt < oelst.length; icnt++){
				AxisSpecification ax = oelst[icnt];
				if(TrinityUtil.isCategoricalAxis(ax) || TemplateSaveHelper.isDerivedAxis(ax))
					continue;
				String sRole = TemplateSaveHelper.getRoleStr(vizSpec, ax);
				if(sRole != null && sRole.length() > 0 && ax.getMajorTickChild() != null){
					TemplateSaveHelper.saveAxisTickMajor(doc, chartels, ax, sRole, "false", true);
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
			if(TrinityUtil.isCategoricalAxis(ax) || TemplateSaveHelper.isDerivedAxis(ax))
				continue;
			if(ax.getMajorTickChild() != null){
				bAvail = true;
				break;
			}
		}
		tinfo.setHasAxesScaleTickMajor(bAvail);
	}
}
