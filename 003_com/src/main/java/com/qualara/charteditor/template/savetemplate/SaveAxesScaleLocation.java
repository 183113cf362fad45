/*
 * Stores the opposite flag of each non-derived, non-categorical axis in the template as a
 * setAxisOpposite element. save creates a new element for each axis, places it under the document
 * root through TemplateSaveHelper.insertBeforeStyle, and then sets role, categorical and opposite.
 * setAvailableStatus reports availability once a qualifying axis has a non-empty role string. save
 * itself does not test the role before writing.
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

public class SaveAxesScaleLocation  implements IBundleSave  {	
	public
	void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo){
		if(tinfo.isAxesScaleLocationSelected()){			
			Element chartels = doc.getDocumentElement();
			
	        AxisSpecification[] oelst = vizSpec.findDescendantsOfType(AxisSpecification.class);

			for(int iaxcnt = 0; iaxcnt < oelst.length; iaxcnt++){
				AxisSpecification ax = oelst[iaxcnt];
				if(TrinityUtil.isCategoricalAxis(ax) || TemplateSaveHelper.isDerivedAxis(ax))
					continue;
				String sRole = TemplateSaveHelper.getRoleStr(vizSpec, ax);				
				Element gf = doc.createElement("setAxisOpposite");					
	            // The element is placed before the role and flag attributes are set, which works
	            // because attributes can be added to a node already in the tree.
	            TemplateSaveHelper.insertBeforeStyle(chartels, gf);
				gf.setAttribute("role", sRole);
				gf.setAttribute("categorical", "false");
				ax.getParent();
				// A null opposite flag is written as "false", so every element carries an opposite
				// attribute holding "true" or "false".
				Boolean bopposite = ax.getOpposite();
				if(bopposite != null)
					gf.setAttribute("opposite", bopposite.toString());
				else
					gf.setAttribute("opposite", "false");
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
			String sRole = TemplateSaveHelper.getRoleStr(vizSpec, ax);
			if(sRole != null && sRole.length() > 0){
				bAvail = true;
				break;
			}
		}
		tinfo.setHasAxesScaleLocation(bAvail);
	}


}
