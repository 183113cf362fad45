package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;

import org.w3c.dom.Document;

/**
 * The task of this bundle save module is to save the following:
 * 1. the style of each data element
 * 
 * Note: the simple element feature selected below should NOT save the following items:
 * 			fitline
 * 			normal curve
 * 
 * The task is accomplished by making calls to the core method saveSetStyle() from the TemplateSaveHelper class.
 */
public class SaveStylesDataSimple implements IBundleSave 
{

	/**
	 * Perform the save of the Data Simple elements
	 * 
	 * @param doc The template document being populated
	 * @param visSpecs The specs
	 * @param info A structure containing the current user selections.
	 */
	public void save(Document doc, VisualizationSpecification visSpecs, TemplateInfo info) 
    {
		if (info.isStylesDataSimpleSelected())		// only save if checkbox active
		{
			ElementSpecification[] element = TrinityUtil.getElementSpecs(visSpecs);
			for (int i=0; i<element.length; i++)
			{
				// Fit lines and normal curves are left out because they are not data elements.
				if (!isNonDataLines(element[i]))
				{		
					String mt = info.determineStyleMainTypeForDataElement(element[i]);
					String st = info.determineStyleSubtypeForDataElement(element[i], "");
					TemplateSaveHelper.saveSetStyle(doc, element[i].getStyle(""), mt, st);
				}
			}
		}
    }


	private boolean isNonDataLines(ElementSpecification element) {
		boolean isNondata = false;
		// Fit lines are tested only on line elements; the normal curve check runs on every
		// element.
		if (isFitline(element) || TrinityUtil.isNormalCurve(element) )
			isNondata = true;
		return isNondata;
	}


	private boolean isFitline(ElementSpecification element) {
		boolean isFitline = false;
		if (element instanceof LineSpecification)
			isFitline = TrinityUtil.isFitLineElement((LineSpecification) element);
		return isFitline;
	}

	
	// this method is not called at present
	@SuppressWarnings("unused")
	private boolean isGroupChart(ElementSpecification elementSpec) 
	{
		boolean isGroup = false;
		AestheticSpecification[] aesArray = elementSpec.getAestheticSpecifications();
		for (int i=0; i<aesArray.length; i++)
		{
			VariableSpecification vspec = aesArray[i].getVariable();
			if (vspec != null)
			{
				String id = vspec.getId();
				String varId = ExtensionResolver.getFromExtension(elementSpec.getTop(), id);
				// An aesthetic with a variable counts as grouping unless its resolved id mentions
				// "exceptions"; a null resolved id also counts as grouping.
				if ( (varId == null) || (varId.indexOf("exceptions") < 0) )
				{
					isGroup = true;
					break;
				}
			}
		}
		return isGroup;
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
		ElementSpecification[] element = TrinityUtil.getElementSpecs(visSpecs);
		for (int i=0; i<element.length; i++)
		{
			// Uses the same filter as save, so a chart holding only fit lines and normal curves is
			// unavailable.
			if (!isNonDataLines(element[i]))
			{
				isAvailable = true;
				break;
			}
		}
		
		info.setHasStylesDataSimple(isAvailable);
	}

}
