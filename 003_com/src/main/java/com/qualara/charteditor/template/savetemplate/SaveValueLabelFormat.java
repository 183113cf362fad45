/*
 * Saves the number or date/time format of each element-level data labeling as labeling children of
 * the shared addDataLabels command. setAvailableStatus marks the option available when some
 * labeling under an element specification has both a variable name from
 * TemplateSaveHelper.getVarType and a format child. When the option is selected, save looks up the
 * format by spec name. It writes one entry per labeling that has both a variable and a format,
 * serializing the format through TemplateSaveHelper.saveFormatSpec2Doc.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveValueLabelFormat implements  IBundleSave{
	
	/**
	 * Data label format, add a labeling entry with the number or date/time format of each element labeling to the data label command
	 */
	public void save( final Document doc, final VisualizationSpecification vobj, final TemplateInfo tempInfo)
	{
		if ( ! tempInfo.isValueLabelFormatSelected() )
			return ;
	
		Element	headCmd = TemplateSaveHelper.getTheCommandWith(doc, "addDataLabels", true );
		
		LabelingSpecification[] list = vobj.findDescendantsOfType(LabelingSpecification.class);
		for ( int i = 0; i < list.length; ++i )
		{
			LabelingSpecification	labelingWorkOn = list[i];
			
			if ( ! (labelingWorkOn.getParent() instanceof ElementSpecification) )
				continue;
			
			// A number format is preferred; the date/time format is searched for only when no
			// numberFormat spec is found.
			FormatSpecification nfmt = (FormatSpecification)TrinityUtil.getFirstSpecByName(labelingWorkOn, "numberFormat");
			if ( nfmt == null )
				nfmt = (FormatSpecification)TrinityUtil.getFirstSpecByName(labelingWorkOn, "dateTimeFormat");
			
			String	varName = TemplateSaveHelper.getVarType(labelingWorkOn);
			// Both a variable and a format are required; a labeling missing either adds no entry
			// and the loop moves on.
			if ( varName == null || nfmt == null )
				continue;
			
			Element	elmContent = doc.createElement("labeling");
			elmContent.setAttribute("variable", varName);
			// The format is serialized into the entry before the entry is attached to the command.
			TemplateSaveHelper.saveFormatSpec2Doc(doc, elmContent, nfmt);
			
			headCmd.appendChild(elmContent);
			
			// The command joins the document only once an entry exists; the parent check avoids
			// moving an already attached command.
			if ( headCmd.getParentNode() == null )
				doc.getDocumentElement().appendChild(headCmd);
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
	      String	varName = TemplateSaveHelper.getVarType(labelingWorkOn);
	      // Here format presence is checked with getFormatChild, while save searches descendants
	      // by spec name.
	      if ( varName == null || labelingWorkOn.getFormatChild() == null)
	         continue;
	      bAvailable = true;
	      break;
	   }
	   tempInfo.setHasValueLabelFormat(bAvailable);

	}	
}
