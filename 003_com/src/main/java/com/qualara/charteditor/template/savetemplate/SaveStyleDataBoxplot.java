package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The task of this bundle save module is to save the following:
 * 1. boxplot elements
 * 
 * The task is accomplished by making calls to the core method saveSetStyle() from the TemplateSaveHelper class.
 */

public class SaveStyleDataBoxplot implements IBundleSave 
{
	/**
	 * Perform the save of boxplot information
	 * 
	 * @param doc The template document being populated
	 * @param visSpecs The specs
	 * @param info A structure containing the current user selections.
	 */
	public void save(Document doc, VisualizationSpecification visSpecs, TemplateInfo info) 
	{
	    if (info.isStylesDataBoxplotSelected())	// only do the save if flag is active
	    {
	    	VisSpecificationList schemaSpecs = TrinityUtil.getSpecsByName(visSpecs, "schema");
	    	int nrSchemas = schemaSpecs.getLength();
	
	    	// The empty name stands for the schema's main style; each of the six names is saved
	    	// with the subtype the info object derives for it.
	    	String[] boxplots = {"", "extreme", "fence", "hinge", "outlier", "median"} ;
	    	
	    	for (int i=0; i<nrSchemas; i++)
	    	{
	    		SchemaSpecification schema = (SchemaSpecification) schemaSpecs.item(i);
	    		for (int j=0; j<boxplots.length; j++ )
	    		{
	    			String st = info.determineStyleSubtypeForDataElement(schema, boxplots[j]);
	    			TemplateSaveHelper.saveSetStyle(doc, schema.getStyle(boxplots[j]), "schema", st);
	    		}
	    	}

			// For an ErrorBar / dot chart, <setErrorBarOptions> command might have style
	    	if (nrSchemas == 0)		// no schema specs at all, this could be an error bar?
	    	{
				IntervalSpecification ispec = TrinityUtil.findErrorBarElement(visSpecs);
				if (ispec != null)
				{
					// The existing setErrorBarOptions command is reused so the style is merged
					// into it rather than written as a second command.
					Element cmd = TemplateSaveHelper.getTheCommand(doc, "setErrorBarOptions");
					if (cmd != null)
					{
						if (ispec.getStyle("") != null)
						{
							TemplateSaveHelper.importStyleElement(doc, ispec.getStyle(""), cmd);
							// the command may not be attached to the document yet
							if (cmd.getParentNode() == null)
								TemplateSaveHelper.insertBeforeStyle(doc.getDocumentElement(), cmd);
						}
					}
				}
	    	}
	    }
	}
	

	/**
	 * For the current VisSpecs, identify if the feature is available anywhere; if it is,
	 * set the "hasFeature" field to true;
	 * @param visSpecs
	 * @param info
	 */
	public void setAvailableStatus(VisualizationSpecification visSpecs, TemplateInfo info)
	{
		boolean isAvailable = false;
		
		// Must match save: a schema element, or failing that an error bar chart, makes the feature
		// available.
		if (TrinityUtil.getFirstSpecByName(visSpecs, "schema") != null)
			isAvailable = true;
		else if (TrinityUtil.hasErrorBarChart(TrinityUtil.getGraphSpec(visSpecs)))
			isAvailable = true;
	
		info.setHasStylesDataBoxplot(isAvailable);
	}
	
}
