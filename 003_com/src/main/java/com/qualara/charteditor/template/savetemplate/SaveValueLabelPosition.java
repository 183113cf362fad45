/*
 * Saves where data labels are placed, taken from the first styled element-level labeling and
 * written into the shared addDataLabels command. The horizontal and vertical label locations go on
 * the command, and the labelInside flag goes on a style child of it. setAvailableStatus marks the
 * option available when some labeling under an element specification has a style. When the option
 * is selected, save uses that labeling's style, setting the location attributes through
 * setPositionAttr.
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

public class SaveValueLabelPosition implements  IBundleSave{
	
	/**
	 * Data label position, set the label location and whether the labels are inside on the data label command
	 */
	@Override
	public void save( final Document doc, final VisualizationSpecification vobj, final TemplateInfo tempInfo)
	{
		if ( ! tempInfo.isValueLabelPositionSelected() )
			return ;
	
		Element	headCmd = TemplateSaveHelper.getTheCommandWith(doc, "addDataLabels", true );
		
		LabelingSpecification[] list = vobj.findDescendantsOfType(LabelingSpecification.class);
		for ( int i = 0; i < list.length; ++i )
		{
			LabelingSpecification	labelingWorkOn = list[i];
			
			if ( ! (labelingWorkOn.getParent() instanceof ElementSpecification) )
				continue;
			
			// Labelings without a style are skipped, so the first element labeling that has a
			// style is the one saved.
			if ( labelingWorkOn.getStyle() == null )
				continue;
			
			StyleSpecification stylet  =  (StyleSpecification)labelingWorkOn.getStyle();
			setPositionAttr(stylet,headCmd);			
			
			if(stylet.getTextInside() != null ){
				// labelInside goes on a style child of the command, not on the command itself. The
				// child is appended only when it has no parent, so a style child that is already
				// attached keeps its place.
				Element elem = TemplateSaveHelper.getFirstChildElement(doc, headCmd, "style", true );
				elem.setAttribute("labelInside", stylet.getTextInside().toString());
				if( elem.getParentNode() == null)
					headCmd.appendChild(elem);
			}
			
		
			
			
			
			// The command is attached to the root only if not already in the document.
			if ( headCmd.getParentNode() == null )
				doc.getDocumentElement().appendChild(headCmd);	
			
			// The loop stops after the first styled labeling.
			break;
		}
	}
	
	
	/**
	 * Each location attribute is set only when the style defines it, as the text of its value; a
	 * missing one leaves any attribute already on the command untouched.
	 */
	private void setPositionAttr(final StyleSpecification stylet, final Element headCmd){
		
		if(stylet.getTextLocationHorizontal() != null ){
			headCmd.setAttribute("labelLocationHorizontal",stylet.getTextLocationHorizontal().toString());
		}
		if(stylet.getTextLocationVertical() != null ){
			headCmd.setAttribute("labelLocationVertical",stylet.getTextLocationVertical().toString());
		}
	}
	
	/**
	 * Determine whether or not this handler should be "available".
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
	      // Uses the same filters as save, so availability means save has a style to read.
	      if ( labelingWorkOn.getStyle() == null )
	         continue;
	      bAvailable = true;
	      break;
	   }
	   tempInfo.setHasValueLabelPosition(bAvailable);

	}	
}
