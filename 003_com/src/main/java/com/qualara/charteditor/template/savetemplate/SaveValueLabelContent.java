/*
 * Saves which variable each element-level data labeling displays, as labeling children of the
 * shared addDataLabels command. setAvailableStatus marks the option available when at least one
 * labeling under an element specification resolves to a variable name through
 * TemplateSaveHelper.getVarType. When the option is selected, save writes one labeling entry for
 * each such labeling.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveValueLabelContent implements  IBundleSave{
	
	/**
	 * Data label content, add a labeling entry with the variable of each element labeling to the data label command
	 */
	@Override
	public void save( final Document doc, final VisualizationSpecification vobj, final TemplateInfo tempInfo)
	{
		if ( ! tempInfo.isValueLabelContentSelected() )
			return ;
		
		Element	headCmd = TemplateSaveHelper.getTheCommandWith(doc, "addDataLabels", true );
		
		LabelingSpecification[] list = vobj.findDescendantsOfType(LabelingSpecification.class);
		// This loop does not stop at the first match: every qualifying labeling adds an entry, so
		// three labeled elements give three labeling children.
		for ( int i = 0; i < list.length; ++i )
		{
			LabelingSpecification	labelingWorkOn = list[i];
			
			if ( ! (labelingWorkOn.getParent() instanceof ElementSpecification) )
				continue;
			String	varName = TemplateSaveHelper.getVarType(labelingWorkOn);
			// Labelings whose variable cannot be resolved contribute nothing.
			if ( varName == null )
				continue;
			
			Element	elmContent = doc.createElement("labeling");
			elmContent.setAttribute("variable", varName);
			
			headCmd.appendChild(elmContent);
			
			// The command is attached only after an entry is added, so if no labeling qualifies
			// this handler attaches nothing; the parent check keeps an attached command from being
			// moved.
			if ( headCmd.getParentNode() == null )
				doc.getDocumentElement().appendChild(headCmd);
		}
	}
	
	/**
	 * Determine whether or not this handler should be "available".
	 * 
	 *
	 * @param vobj
	 * @param tempInfo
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
	      String	varName = TemplateSaveHelper.getVarType(labelingWorkOn);
	      // Availability applies the same variable check as save, so the option is offered only
	      // when save would write at least one entry.
	      if  (varName != null)
	      {
	         bAvailable = true;
	         break;
	      }
	   }
	   tempInfo.setHasValueLabelContent(bAvailable);

	}	
}
