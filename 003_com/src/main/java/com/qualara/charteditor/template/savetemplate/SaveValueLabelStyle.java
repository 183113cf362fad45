/*
 * Saves the font and text style of data labels as a style child of the shared addDataLabels
 * command, with number "0". setAvailableStatus marks the option available when any labeling sits
 * directly under an element specification. When the option is selected, save takes the first such
 * labeling that has a style. It builds a fresh style element from that labeling with
 * cloneFontStyle and attaches it under the command.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveValueLabelStyle implements  IBundleSave{
	
	/**
	 * Data label font style, add a style element with the font attributes of the labels to the data label command
	 */
	public void save( final Document doc, final VisualizationSpecification vobj, final TemplateInfo tempInfo)
	{
		if ( ! tempInfo.isValueLabelFontStyleSelected() )
			return ;
		
		Element	headCmd = TemplateSaveHelper.getTheCommandWith(doc, "addDataLabels", true );
		
		LabelingSpecification[] list = vobj.findDescendantsOfType(LabelingSpecification.class);
		for ( int i = 0; i < list.length; ++i )
		{
			LabelingSpecification	labelingWorkOn = list[i];
			if ( ! (labelingWorkOn.getParent() instanceof ElementSpecification) )
				continue;
			
			// Labelings without a style are skipped and the next element labeling is tried.
			if ( labelingWorkOn.getStyle() == null )
				continue;
			
			StyleSpecification stylet  =  (StyleSpecification)labelingWorkOn.getStyle();
			
			// cloneFontStyle creates a new, unattached element on each call; nothing reaches the
			// document until it is appended below.
			Element	elmContent = cloneFontStyle(doc, stylet );
			
			if ( elmContent.getAttributes().getLength() <= 0 )
				break;	// No style has been set.
			
			elmContent.setAttribute("number", "0");
			
			headCmd.appendChild(elmContent);
			
			// The command is added to the root only if it has no parent yet, so an attached
			// command is not moved.
			if ( headCmd.getParentNode() == null )
				doc.getDocumentElement().appendChild(headCmd);
			
			
			// Only the first styled element labeling is saved.
			break;
		}
	}
	/**
	 * Maps style properties to template attribute names. Each property is copied only when set, as
	 * the text of its value; visibility is the exception and is written on every call.
	 */
	private Element cloneFontStyle(final Document doc, final StyleSpecification stylet ){
		
		Element elm = doc.createElement("style");
		
		// Visibility defaults to "visible", and only an explicit false turns it into "hidden", so
		// a null flag still writes visible="visible".
		String visibleV = "visible";
		if(stylet.getVisible()!= null && !stylet.getVisible())
			visibleV = "hidden";
		elm.setAttribute("visible", visibleV);
		
		if(stylet.getTextAngle() != null )
			elm.setAttribute("labelAngle", stylet.getTextAngle().toString());
		
		if(stylet.getTextInside() != null )
			elm.setAttribute("labelInside", stylet.getTextInside().toString());
		
		if(stylet.getTextAutoFit() != null )
			elm.setAttribute("text-fit", stylet.getTextAutoFit().toString());
		
		if(stylet.getFontFamily() != null )
			elm.setAttribute("font-family", stylet.getFontFamily());
		
		if(stylet.getFontSize() != null ){
			
			// Lengths such as font size and stroke width are converted with
			// StyleResolver.lengthToString rather than toString.
			elm.setAttribute("font-size", StyleResolver.lengthToString(  stylet.getFontSize()));
		}			
		// Italic and bold are written as their values' text under font-style and font-weight.
		if(stylet.getFontItalic() != null )
			elm.setAttribute("font-style", stylet.getFontItalic().toString());
		
		if(stylet.getFontBold() != null )
			elm.setAttribute("font-weight", stylet.getFontBold().toString());
		
		if(stylet.getStrokeWidth() != null )
			elm.setAttribute("stroke-width", StyleResolver.lengthToString(stylet.getStrokeWidth()));
		
		if(stylet.getStrokeDecoration() != null )
			elm.setAttribute("stroke-decoration", stylet.getStrokeDecoration().toString());
		
		
		return elm ; 
		
		
	}
	
	
	
	

	/**
	 * Determine whether or not this handler should be "available".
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
	      // Availability needs only an element labeling, while save also requires that labeling to
	      // have a style.
	      bAvailable = true;
	      break;
	   }
	   tempInfo.setHasValueLabelFontStyle(bAvailable);

	}	
}
