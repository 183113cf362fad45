/*
 * Writes the shadow and 3D depth settings of a chart into the template as addShadow, addBarEffects
 * and addPieEffects commands, each placed with TemplateSaveHelper.insertBeforeStyle.
 * setAvailableStatus reports whether any of them applies, and save does nothing unless the
 * depth/shadow selection in TemplateInfo is on. A shadow needs an insetTransform spec plus an
 * element style with a shadow offset. Both 3D commands need the first interval spec to have a z
 * location; bar effects also need an obliqueTransform and pie effects a rectangularTransform, so
 * both are written when both transforms are present. setAvailableStatus tests the same three
 * conditions without writing anything.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.InsetTransformSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The task of this bundle save module is to save the following:
 * 1. addShadow
 * 2. addBarEffects (3D bars)
 * 3. addPieEffects (3D pie slices)
 */
public class SaveStyleDataDepth implements IBundleSave 
{
	/**
	 * Save the shadow and depth effect settings to the template document
	 * 
	 * @param doc
	 * @param visSpecs
	 * @param info
	 */
	public void save(Document doc, VisualizationSpecification visSpecs, TemplateInfo info) 
	{
		if (info.isStylesDataDepthShadowSelected())		// only save if checkbox active
		{
			Element rootEl = doc.getDocumentElement();

			// 1. addShadow
			InsetTransformSpecification insetSpec = 
				(InsetTransformSpecification) TrinityUtil.getFirstSpecByName(visSpecs, "insetTransform");
			// Without an insetTransform spec no shadow is saved, even if element styles carry
			// shadow offsets.
			if (insetSpec != null)
			{
				ElementSpecification[] elements = TrinityUtil.getElementSpecs(visSpecs);

				if (elements.length > 0)
				{
					for (int i=0; i<elements.length; i++)
					{
						// if we find one example, process it and exit the loop
						ElementSpecification spec = elements[i];
						StyleSpecification styleSpec = spec.getStyle("");
						// Only the element's default style (empty name) is checked. The break
						// below means at most one addShadow is written, taken from the first
						// element in order with a non-empty dx or dy.
						if (styleSpec != null)
						{
							String shadowDX = (styleSpec.getShadowDx() != null) ? styleSpec.getShadowDx().toString() : null;
							String shadowDY = (styleSpec.getShadowDy() != null) ? styleSpec.getShadowDy().toString() : null;
							if ( ((shadowDX != null) && (shadowDX.length() > 0)) ||
									((shadowDY != null) && (shadowDY.length() > 0)) )
							{
								Element shadow = doc.createElement("addShadow");
								// Each offset is written only when present; for example, dx "2"
								// with no dy gives addShadow with shadow-dx="2" and no shadow-dy
								// attribute.
								if (shadowDX != null && shadowDX.length() > 0)
									shadow.setAttribute("shadow-dx", shadowDX);	
								if (shadowDY != null && shadowDY.length() > 0)
									shadow.setAttribute("shadow-dy", shadowDY);
								
								TemplateSaveHelper.insertBeforeStyle(rootEl, shadow);
								break;
							}
						}
					}
				}
			}
			
			// 2. addBarEffects (3D bars)
			IntervalSpecification intervalSpec =
				(IntervalSpecification) TrinityUtil.getFirstSpecByName(visSpecs, "interval");
			// Only the first interval spec is considered, so later intervals do not affect either
			// 3D command.
			if (intervalSpec != null)
			{
				if (intervalSpec.getZLocation() != null)
				{
				    ObliqueCoordinateSpecification ocoord = 
				    	(ObliqueCoordinateSpecification) TrinityUtil.getFirstSpecByName(visSpecs, "obliqueTransform");
				    if (ocoord != null)
				    {
				    	// Each oblique parameter is copied as an attribute only if set, so absent
				    	// values are left out rather than written as empty strings.
				    	Element barEffects = doc.createElement("addBarEffects");
				    	
				    	if (ocoord.getForeShortening() != null)
				    		barEffects.setAttribute("foreshortening", ocoord.getForeShortening().toString());
				    	if (ocoord.getXScale() != null)
				    		barEffects.setAttribute("xscale", ocoord.getXScale().toString());
				    	if (ocoord.getTheta() != null)
				    		barEffects.setAttribute("theta", ocoord.getTheta().toString());
				    	if (ocoord.getDistance() != null)
				    		barEffects.setAttribute("distance", ocoord.getDistance().toString());
				    	if (intervalSpec.getZLocation() != null)
				    	barEffects.setAttribute("zLocation", intervalSpec.getZLocation().toString());

				    	StyleSpecification  styleSpec = intervalSpec.getStyle("");
				    	if (styleSpec != null)
				    	{
				    		// Depth comes from the interval's default style and is skipped when
				    		// null or empty.
				    		String szDepth = (styleSpec.getDepth() != null) ? styleSpec.getDepth().toString() : null;
				    		if ( (szDepth != null) && (szDepth.length() > 0) )
				    			barEffects.setAttribute("depth", szDepth);	
				    	}
				    	
				    	TemplateSaveHelper.insertBeforeStyle(rootEl, barEffects);
				    }
				}
			}
			
			// 3. addPieEffects (3D pie slices)
		    RectangularCoordinateSpecification rcoord = 
		    	(RectangularCoordinateSpecification) TrinityUtil.getFirstSpecByName(visSpecs, "rectangularTransform");
	    	// Reuses intervalSpec from the bar step, so pie effects need the same z location on
	    	// the first interval. The null check covers a chart with no interval spec.
	    	if ( (intervalSpec != null) && (intervalSpec.getZLocation() != null) && (rcoord != null) )
	    	{
		    	Element pieEffects = doc.createElement("addPieEffects");
		    	
		    	if (rcoord.getPhi() != null)
		    		pieEffects.setAttribute("phi", rcoord.getPhi().toString());
		    	if (rcoord.getTheta() != null)
		    		pieEffects.setAttribute("theta", rcoord.getTheta().toString());
		    	if (rcoord.getDistance() != null)
		    		pieEffects.setAttribute("distance", rcoord.getDistance().toString());
		    	if (intervalSpec.getZLocation() != null)
		    		pieEffects.setAttribute("zLocation", intervalSpec.getZLocation().toString());

		    	// Depth is read the same way as for bar effects.
		    	StyleSpecification  styleSpec = intervalSpec.getStyle("");
		    	if (styleSpec != null)
		    	{
		    		String szDepth = (styleSpec.getDepth() != null) ? styleSpec.getDepth().toString() : null;
		    		if ( (szDepth != null) && (szDepth.length() > 0) )
		    			pieEffects.setAttribute("depth", szDepth);	
		    	}
		    	TemplateSaveHelper.insertBeforeStyle(rootEl, pieEffects);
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
		// Mirrors the shadow test in save, so this part is true under the same condition that
		// makes save write addShadow.
		InsetTransformSpecification insetSpec = 
			(InsetTransformSpecification) TrinityUtil.getFirstSpecByName(visSpecs, "insetTransform");
		if (insetSpec != null)
		{
			ElementSpecification[] elements = TrinityUtil.getElementSpecs(visSpecs);
			if (elements.length > 0)
			{
				for (int i=0; i<elements.length; i++)
				{
					// if we find one example, mark the feature available and exit the loop
					ElementSpecification spec = elements[i];
					StyleSpecification styleSpec = spec.getStyle("");
					if (styleSpec != null)
					{
						String shadowDX = (styleSpec.getShadowDx() != null) ? styleSpec.getShadowDx().toString() : null;
						String shadowDY = (styleSpec.getShadowDy() != null) ? styleSpec.getShadowDy().toString() : null;
						if ((shadowDX != null && shadowDX.length() > 0) ||
							(shadowDY != null && shadowDY.length() > 0) )
						{
							isAvailable = true;
							break;
						}
					}
				}
			}
		}

		// The 3D checks run only if no shadow was found, since one applicable feature is enough.
		if (!isAvailable)
		{
			IntervalSpecification intervalSpec =
				(IntervalSpecification) TrinityUtil.getFirstSpecByName(visSpecs, "interval");
			if (intervalSpec != null)
			{
				if (intervalSpec.getZLocation() != null)
				{
				    ObliqueCoordinateSpecification ocoord = 
				    	(ObliqueCoordinateSpecification) TrinityUtil.getFirstSpecByName(visSpecs, "obliqueTransform");
				    if (ocoord != null)
				    	isAvailable = true;
			
					// A rectangularTransform is checked only when no obliqueTransform exists.
					// Either one, together with a z location on the first interval, makes the
					// feature available.
					if (!isAvailable)
					{
					    RectangularCoordinateSpecification rcoord = 
					    	(RectangularCoordinateSpecification) TrinityUtil.getFirstSpecByName(visSpecs, "rectangularTransform");
					    if (rcoord != null)
					    	isAvailable = true;
					}
				}
			}
		}
		
		// isAvailable is still false here when none of the three conditions held, including when
		// there are no element or interval specs.
		info.setHasStylesDataDepthShadow(isAvailable);
	}
	
}
