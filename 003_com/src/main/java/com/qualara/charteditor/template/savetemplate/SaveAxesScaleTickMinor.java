/*
 * Saves minor tick settings of each non-derived, non-categorical axis through
 * TemplateSaveHelper.saveAxisTickMinor, and records whether any such axis has a minor tick spec.
 * When selected, save passes the document root as the parent, whereas the derived-axis variant
 * passes an addDerivedAxis command. Each axis must have a non-empty role string and a minor tick
 * child before anything is written. setAvailableStatus skips the role test, so it may mark the
 * option available even when save writes nothing.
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

public class SaveAxesScaleTickMinor implements IBundleSave {

	public
	void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo){
		if(tinfo.isAxesScaleTickMinorSelected()){			
			Element chartels = doc.getDocumentElement();
									
	        AxisSpecification[] oelst = vizSpec.findDescendantsOfType(AxisSpecification.class);

			for(int icnt = 0; icnt < oelst.length; icnt++){
				AxisSpecification ax = oelst[icnt];
				if(TrinityUtil.isCategoricalAxis(ax) || TemplateSaveHelper.isDerivedAxis(ax))
					continue;
				String sRole = TemplateSaveHelper.getRoleStr(vizSpec, ax);
				if(sRole != null && sRole.length() > 0 && ax.getMinorTickChild() != null){
					TemplateSaveHelper.saveAxisTickMinor(doc, chartels, ax, sRole, "false", true);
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
			if(ax.getMinorTickChild() != null){
				bAvail = true;
				break;
			}
		}
		tinfo.setHasAxesScaleTickMinor(bAvail);
	}
}
