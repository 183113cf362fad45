/*
 * Writes the bin settings of each bin statistic that sits under a point element into the template
 * as setScatterplotBinning commands. setAvailableStatus reports whether any such statistic exists.
 * save runs only when the point-binning selection in TemplateInfo is on. Each qualifying statistic
 * gets its own element, which is appended to the document root only if at least one bin attribute
 * (location, grid type, width or count) was written. Legend label and frame styles found anywhere
 * in the specification are copied into each such element when the style selections allow it.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A bundle save module that will save the following chartTemplate elements:
 * 1. setScatterplotBinning
 */
public class SaveScatterplotPointBinning implements IBundleSave 
{
	/**
	 * Save the scatterplot point binning settings to the template document
	 * 
	 * @param doc
	 * @param visSpecs
	 * @param info
	 */
	public void save(Document doc, VisualizationSpecification visSpecs, TemplateInfo info) 
	{
		if (info.isScatterplotPointBinningSelected())		// only save if checkbox active
		{
			Element rootEl = doc.getDocumentElement();
			boolean addMe = false;

			BinStatisticSpecification[] bsSpecs = 
				visSpecs.findDescendantsOfType(BinStatisticSpecification.class);
			for (int i=0; i<bsSpecs.length; i++)
			{
				BinStatisticSpecification bsSpecification = bsSpecs[i];
				// The nearest element ancestor decides the chart kind. A statistic with no element
				// ancestor yields null, which fails the instanceof test and is skipped.
				ElementSpecification parent = 
					bsSpecification.findAncestorOfType(ElementSpecification.class);
			
				if (parent instanceof PointSpecification)
				{
					// Reset for each statistic, so one statistic's attributes cannot cause another
					// statistic's empty element to be appended.
					addMe = false;
					Element setScatterbinningEl = doc.createElement("setScatterplotBinning");

					if (bsSpecification.getLocation() != null)
					{
						setScatterbinningEl.setAttribute("location", bsSpecification.getLocation().toString());
						addMe = true;
					}
					if (bsSpecification.getGridType() != null)
					{
						setScatterbinningEl.setAttribute("gridType", bsSpecification.getGridType().toString());
						addMe = true;
					}
					DataValue[] binWidths = bsSpecification.getBinWidth();
					// Two widths x and y become "x;y", and a single width is written alone.
					// binCount below uses the same format; for example, counts {10, 20} give
					// "10;20".
					if ((binWidths != null) && (binWidths.length > 0) )
					{
						// could be 1 or 2 values
						String widthStr = binWidths[0] + (binWidths.length >1 ? ";" + binWidths[1] : "");
						setScatterbinningEl.setAttribute("binWidth", widthStr);
						addMe = true;					
					}
					int[] binsCount = bsSpecification.getBinCount();	
					if ((binsCount != null) && (binsCount.length > 0) )
					{
						// could be 1 or 2 values
						String countStr = binsCount[0] + (binsCount.length >1 ? ";" + binsCount[1] : "");
						setScatterbinningEl.setAttribute("binCount", countStr);
						addMe = true;					
					}
					

					// The size flag does not set addMe, so an element holding only this flag is
					// dropped. When both a size and a color aesthetic exist, the color check runs
					// second and leaves "false".
					SizeAestheticSpecification[] sizeSpecs = 
						parent.findDescendantsOfType(SizeAestheticSpecification.class);
					if (sizeSpecs.length > 0)
					{
						setScatterbinningEl.setAttribute("size", "true");
					}
					ColorAestheticSpecification[] colorSpecs =
						parent.findDescendantsOfType(ColorAestheticSpecification.class);
					if (colorSpecs.length > 0)
					{
						setScatterbinningEl.setAttribute("size", "false");
					}

					// handle <setScatterplotBinning> <legendStyle> <legendFrameStyle> <legendLabelStyle>
					LabelSpecification[] labelSpecs = visSpecs.findDescendantsOfType(LabelSpecification.class);
					for (int k=0; k<labelSpecs.length; k++)
					{
						LabelSpecification label = labelSpecs[k];
						if (label.getParent() instanceof LegendSpecification)
						{
							// handle "legendStyle" and "legendFrameStyle" (if needed)
							if (info.isStylesNonDataFillSelected())
							{
								LegendSpecification legendSpecification = (LegendSpecification) label.getParent();
								Element style = doc.createElement("legendStyle");
								// A style child is appended only when the source style exists, so
								// an empty legendStyle is never attached.
								if (legendSpecification.getStyle("") != null)
								{
									TemplateSaveHelper.importStyleElement(doc, legendSpecification.getStyle(""), style);
									setScatterbinningEl.appendChild(style);
								}
								if (legendSpecification.getTickFrameStyle() != null)
								{
									Element frame = doc.createElement("legendFrameStyle");
									TemplateSaveHelper.importStyleElement(doc, (StyleSpecification) legendSpecification.getTickFrameStyle(), frame);
									setScatterbinningEl.appendChild(frame);
								}
							}

							// handle "legendLabelStyle" (if needed)
							if (info.isStylesTextFormatSelected())
							{
								Element labelStyle = doc.createElement("legendLabelStyle");
								if (label.getStyle("") != null)
								{
									TemplateSaveHelper.importStyleElement(doc, label.getStyle(""), labelStyle);
									setScatterbinningEl.appendChild(labelStyle);
								}
							}
						}
					}

					// Legend style children alone never make the element worth adding.
					if (addMe)
						rootEl.appendChild(setScatterbinningEl);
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
		// Uses the same point-element test as save and stops at the first match.
		boolean isAvailable = false;
		BinStatisticSpecification[] binStatisticSpecs = 
			visSpecs.findDescendantsOfType(BinStatisticSpecification.class);
		for (int i=0; i<binStatisticSpecs.length; i++)
		{
			if (binStatisticSpecs[i].findAncestorOfType(ElementSpecification.class) instanceof PointSpecification)
			{
				isAvailable = true;
				break;
			}
		}
		info.setHasScatterplotPointBinning(isAvailable);
	}	
}
