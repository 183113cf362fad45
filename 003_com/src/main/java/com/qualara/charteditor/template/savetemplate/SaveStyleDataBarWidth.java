package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The task of this bundle save module is to save the following:
 * 1. interval data element
 * 2. gap between clusters
 * 
 * The task is accomplished by making calls to the core method saveSetStyle() from the TemplateSaveHelper class.
 */

public class SaveStyleDataBarWidth implements IBundleSave 
{
	/**
	 * Perform the save of data bar width information.
	 * 
	 * @param doc The template document being populated
	 * @param visSpecs The specs
	 * @param info A structure containing the current user selections.
	 */
	public void save(Document doc, VisualizationSpecification visSpecs, TemplateInfo info) 
	{
		if (info.isStylesDataBarWidthSelected())
		{
			Element rootEl = doc.getDocumentElement();
					
			// 1. interval data element
			VisSpecificationList intervalSpecs = TrinityUtil.getSpecsByName(visSpecs, "interval");
			int nrIntervals = intervalSpecs.getLength();
			// Only intervals with a y value are styled; an interval without one is skipped here
			// and also makes the feature unavailable.
			for (int i=0; i<nrIntervals; i++)
			{
				IntervalSpecification  interval = (IntervalSpecification) intervalSpecs.item(i);
				if (interval.getY() != null)
				{
					String mt = info.determineStyleMainTypeForDataElement(interval);
					String st = info.determineStyleSubtypeForDataElement(interval, "");
					TemplateSaveHelper.saveSetStyle(doc, interval.getStyle(""), mt, st);
				}
			}

			// 2. gap between clusters
			DimensionSpecification ds = TrinityUtil.getDimensionSpecByRole(visSpecs, "x");
			if (ds != null)
			{
				// The cluster gap is read from the dimension whose role is "x"; an empty string
				// from toString is treated the same as no gap.
				String gap = (ds.getClusterGap() != null) ? ds.getClusterGap().toString() : null;
				if ((gap != null) && (gap.length() > 0) )
				{
					Element setClusterWidth = doc.createElement("setClusterWidth");
					setClusterWidth.setAttribute("gap", gap);
					// documentInsert decides where the command goes in the root, unlike the plain
					// appendChild used by other modules.
					TemplateSaveHelper.documentInsert(rootEl, setClusterWidth);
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
		// Only the first interval decides availability, whereas save looks at every interval; a
		// later interval with y does not make the feature available.
		IntervalSpecification intervalSpec = (IntervalSpecification) 
			TrinityUtil.getFirstSpecByName(visSpecs, "interval");
		if (intervalSpec != null)
		{
			if (intervalSpec.getY() != null)
				isAvailable = true;
		}
		
		info.setHasStylesDataBarWidth(isAvailable);
	}

	
}
