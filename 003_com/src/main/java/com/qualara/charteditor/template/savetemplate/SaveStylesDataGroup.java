package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The task of this bundle save module is to save the following:
 * 
 * 1. setStyleCycle(s)
 * 2. setColor
 * 3. setDash
 * 4. setPattern
 * 5. setShape
 * 6. the element style of pie charts
 * 
 * The task is accomplished by making calls to the TemplateSaveHelper methods.
 */

public class SaveStylesDataGroup implements IBundleSave 
{

	/**
	 * Perform the save of the Data Point (group) style lists
	 * 
	 * @param doc The template document being populated
	 * @param visSpecs The specs
	 * @param info A structure containing the current user selections.
	 */
	public void save(Document doc, VisualizationSpecification visSpecs, TemplateInfo info) 
	{
	    if (info.isStylesDataGroupSelected())	// only do the save if flag is active
	    {
			Element rootEl = doc.getDocumentElement();
			// Set when a style cycle is tied to an exceptions variable, but never read afterwards
			// in this method.
			boolean hasExceptions = false;
			
			ElementSpecification[] elements = TrinityUtil.getElementSpecs(visSpecs);
			for (int j = 0; j<elements.length; j++)
			{
				AestheticSpecification[] aesSpecs = elements[j].getAestheticSpecifications();
				for (int k=0; k<aesSpecs.length; k++)
				{
					if (aesSpecs[k] instanceof StyleAestheticSpecification)
					{
						StyleAestheticSpecification aSpec = (StyleAestheticSpecification) aesSpecs[k];
						// The cycle index is the aesthetic's position plus one, so the first
						// aesthetic gets index 1 even when it is not a style aesthetic.
						TemplateSaveHelper.saveSetStyleCycle(doc, aSpec.getStyleCycleSpecification(), (k+1) );
					    
						// check whether this style cycle is used for exceptions
						String varId = ExtensionResolver.getFromExtension(elements[j].getTop(), 
								aSpec.getId());
						// Any variable id containing "exceptions" counts; a null id from the
						// extension lookup is ignored.
						if ( (varId != null) && (varId.indexOf("exceptions") >= 0) )
							hasExceptions = true;
					}
					else if (aesSpecs[k] instanceof ColorAestheticSpecification)
					{
						ColorAestheticSpecification  aSpec = (ColorAestheticSpecification) aesSpecs[k];
						// The created element is passed to saveCycle, which is responsible for
						// placing it in the document.
						Element setColor = doc.createElement("setColor");
						TemplateSaveHelper.saveCycle(doc, setColor, aSpec.getCycle() );
					}
					else if (aesSpecs[k] instanceof DashAestheticSpecification)
					{
						DashAestheticSpecification aSpec = (DashAestheticSpecification) aesSpecs[k];
						Element setDash = doc.createElement("setDash");
						TemplateSaveHelper.saveCycle(doc, setDash, aSpec.getCycle() );
					}
					else if (aesSpecs[k] instanceof PatternAestheticSpecification)
					{
						PatternAestheticSpecification aSpec = (PatternAestheticSpecification) aesSpecs[k];
						Element setPattern = doc.createElement("setPattern");
						TemplateSaveHelper.saveCycle(doc, setPattern, aSpec.getCycle() );
					}
					else if (aesSpecs[k] instanceof ShapeAestheticSpecification)
					{
						ShapeAestheticSpecification aSpec = (ShapeAestheticSpecification) aesSpecs[k];
						Element setShape = doc.createElement("setShape");
						TemplateSaveHelper.saveCycle(doc, setShape, aSpec.getCycle());
					}
					
					// But for pie charts, the style in element spec should be used
					if (TrinityUtil.isPieChart(TrinityUtil.getGraphSpec(visSpecs)))
					{
						StyleSpecification styleSpec = elements[j].getStyle("");
						TemplateSaveHelper.saveSetStyle(doc, styleSpec, "pie", "");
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
		ElementSpecification[] elements = TrinityUtil.getElementSpecs(visSpecs);
		for (int j=0; j<elements.length; j++)
		{
			// Any aesthetic counts, including kinds that save does not write.
			if (elements[j].getAestheticSpecifications().length > 0) {
				isAvailable = true;
				break;
			}
		}
		
		info.setHasStylesDataGroup(isAvailable);
	}
	
}
