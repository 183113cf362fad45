/*
 * Saves data label visibility and the colliding-labels setting of the first element-level labeling
 * as attributes of the shared addDataLabels command. setAvailableStatus marks the option available
 * as soon as any labeling sits directly under an element specification. When the option is
 * selected, save reads the labeling's style to set the hidden attribute. It reads the owning
 * element specification to set showCollidingLabels.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveValueLabelDisplay implements  IBundleSave{
	
	/**
	 * Data label display, set whether the labels are hidden and whether colliding labels are shown on the data label command
	 */
	public void save( final Document doc, final VisualizationSpecification vobj, final TemplateInfo tempInfo)
	{		
		if ( ! tempInfo.isValueLabelDisplaySelected() )
			return ;
	
		Element	headCmd = TemplateSaveHelper.getTheCommandWith(doc, "addDataLabels", true );
		
		LabelingSpecification[] list = vobj.findDescendantsOfType(LabelingSpecification.class);
		for ( int i = 0; i < list.length; ++i )
		{
			LabelingSpecification	labelingWorkOn = list[i];
			
			if ( ! (labelingWorkOn.getParent() instanceof ElementSpecification) )
				continue;
			
			StyleSpecification stylet  =  (StyleSpecification)labelingWorkOn.getStyle();
			// Without a style, no hidden attribute is written at all.
			if(stylet != null){
				if(stylet.getVisible() != null){
					if(stylet.getVisible() == Boolean.TRUE){
						 headCmd.setAttribute("hidden", "false");
					}else{
						 headCmd.setAttribute("hidden", "true");
					}				
				
				}else{
					 // A style with no visible flag counts as shown, so hidden is "false".
					 headCmd.setAttribute("hidden", "false");
				}
			}
			
			// The cast holds because labelings with any other parent were skipped above.
			ElementSpecification elems = (ElementSpecification)labelingWorkOn.getParent();
			// showCollidingLabels is written only when the element sets it, as the text of its
			// value.
			if (elems.getShowCollidingLabels()!=null) {
				headCmd.setAttribute("showCollidingLabels", elems.getShowCollidingLabels().toString());
			}
			
			
			// Attached once; an already attached command is left where it is.
			if ( headCmd.getParentNode() == null )
				doc.getDocumentElement().appendChild(headCmd);
			
			// Only the first element labeling is saved, even if it has no style.
			break;
		}
	}
	
	/**
	 * Determine whether or not this handler should be "available".
	 */
	@Override
	public void setAvailableStatus(final VisualizationSpecification vobj, final TemplateInfo tempInfo)
	{
	   boolean bAvailable = false;
	   LabelingSpecification[]	labelsList = vobj.findDescendantsOfType(LabelingSpecification.class);
	   for ( int i = 0; i < labelsList.length; ++i )
	   {
	      LabelingSpecification	labelingWorkOn = labelsList[i];
	      if ( ! (labelingWorkOn.getParent() instanceof ElementSpecification) )
	         continue;
	      bAvailable = true;
	      break;
	   }
	   // False when no labeling has an element specification as parent.
	   tempInfo.setHasValueLabelDisplay(bAvailable);

	}	
}
