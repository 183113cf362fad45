/*
 * Saves whether data labels are colored by marker, as the colorByMarker attribute of the shared
 * addDataLabels command. setAvailableStatus marks the option available when any labeling
 * specification sits directly under an element specification. When the option is selected, save
 * takes the first such labeling and writes the attribute. It also imports that labeling's text
 * frame style into the command when the labeling has one.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveValueLabelColor implements  IBundleSave{
	
	/**
	 * Data label color, check if the labeling is colored by marker and set the attribute on the data label command
	 */
	public void save( final Document doc, final VisualizationSpecification vobj, final TemplateInfo tempInfo)
	{
		if ( ! tempInfo.isValueLabelColorSelected() )
			return ;
		
		// The other value label handlers look up this same addDataLabels command, so each one adds
		// its attributes or children to one shared element.
		Element	headCmd = TemplateSaveHelper.getTheCommandWith(doc, "addDataLabels", true );
		// Defaults to "false" and becomes "true" only when the labeling has a style aesthetic
		// descendant; e.g. a labeling with one StyleAestheticSpecification yields
		// colorByMarker="true".
		String	fastClipStatus = "false";
		
		LabelingSpecification[] list = vobj.findDescendantsOfType(LabelingSpecification.class);
		for ( int i = 0; i < list.length; ++i )
		{
			LabelingSpecification	labelingWorkOn = list[i];
			
			// Labelings not owned by an element specification are ignored, in both methods.
			if ( ! (labelingWorkOn.getParent() instanceof ElementSpecification) )
				continue;
			StyleAestheticSpecification[] schms = labelingWorkOn.findDescendantsOfType(StyleAestheticSpecification.class);
			if(schms.length > 0 )
				fastClipStatus = "true";
			
			headCmd.setAttribute("colorByMarker",fastClipStatus);
			
			// The command is attached to the root only if it is not yet in the document; appending
			// an already attached node would move it to the end.
			if ( headCmd.getParentNode() == null )
				doc.getDocumentElement().appendChild(headCmd);
			
			
			// save style if it exist			
			if ( labelingWorkOn.getTextFrameStyle() != null )
				TemplateSaveHelper.importStyleElement(doc, (StyleSpecification)labelingWorkOn.getTextFrameStyle(), headCmd, "1");
			// Only the first element labeling is saved; later ones are ignored.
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
	   // With no labelings at all, or none under an element, the option is unavailable.
	   tempInfo.setHasValueLabelColor(bAvailable);

	}	
}
