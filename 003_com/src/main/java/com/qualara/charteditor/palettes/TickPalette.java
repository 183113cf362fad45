/*
 * An editor palette for axis tick settings. The constructor pairs a TickPaletteModel with a
 * TickPaletteView. loadData fills the model, refreshes the view and clears the modified flag.
 * apply gathers the view's edits and pushes them through the model onto each selected item's
 * specification. doesPaletteApply accepts a selection only if it resolves to an axis under a
 * dimension or facet level, and tells the model whether that axis is scalar.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;

public class TickPalette extends Palette
{
	/**
	 * Creates a tick palette with EditorInfo and ActionListener
	 * @param choices The editor info
	 * @param actionListener The event listener
	 */
	public TickPalette(EditorInfo choices, ActionListener actionListener)
	{
		super(22, 203, choices, actionListener);
		setModel(new TickPaletteModel(choices));
		setView(new TickPaletteView(22, actionListener));
		
		getView().setModel(getModel());
	}

	@Override
	public void initialize()
	{
		
	}
	
	/**
	 * Commits changes on the UI to the model
	 */
	public void apply()
	{
		// Runs before the loop so the view's current edits are gathered before the model applies
		// them.
		getView().getNewData();
        Enumeration elements =  editorInfo.getSelection().elements();
        TickPaletteModel model = (TickPaletteModel) getModel();
        VisualizationSpecification vizSpec = editorInfo.getVisualizationSpecification();
        while (elements.hasMoreElements())
        {
        	ISelectedItem item = (ISelectedItem) elements.nextElement();
        	// find spec and resolve style spec
        	AbstractSpecification spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
        	// Items whose name resolves to no specification are skipped. The chart is marked dirty
        	// only when the model reports a change, and a later unchanged item never clears the
        	// flag.
        	if (spec != null && model.apply(spec, item.getStyleResolver(spec.getTop())))
        	{
        		editorInfo.setChartDirt(true);
        	}
        }
		
        // Runs once, after every selected item has been applied.
        model.cacheData();
	}

	/**
	 * load new data onto the tick palette
	 */
	public void loadData()
	{
		((TickPaletteModel) this.getModel()).loadData();
		((TickPaletteView) this.getView()).loadView();
		// Freshly loaded data matches the model, so the palette starts unmodified.
		this.setModifiedState(false);
	}

	/** 
	 * @return The tabs title for this palette
	 */
	public String getTabTitle()
	{
		return UILocale.getLabel("TickPaletteTab"); //$NON-NLS-1$
	}

	/**
	 * @see com.qualara.charteditor.palettes.Palette#doesPaletteApply(ISelectedItem, AbstractSpecification, String)
	 */
	public boolean doesPaletteApply(ISelectedItem item, AbstractSpecification spec, String property) {
		boolean retValue = false;
		AxisSpecification axisSpec = null;
		if (spec != null) {
			 // The second argument is true for a SPLOM chart or when the parent's id type is
			 // facetLabel.
			 axisSpec = AxisUtil.getAxisNodeBy(spec,TrinityUtil.isSPLOMChart(TrinityUtil.getGraphSpec(spec.getTop())) || 
					 (spec.getParent()!=null&&spec.getParent().getIdType().equals("facetLabel")));
			 // A grid-line property rejects the palette even when the axis qualifies; the name
			 // comparison ignores case.
			 retValue = (axisSpec != null &&(axisSpec.getParent() instanceof DimensionSpecification ||
					 axisSpec.getParent() instanceof FacetLevelSpecification) &&
					!"majorGridLines".equalsIgnoreCase(property) && //$NON-NLS-1$
					!"minorGridLines".equalsIgnoreCase(property)); //$NON-NLS-1$
		}
		// The scalar flag is set only on a match, so a rejected selection leaves the model's
		// previous flag in place.
		if (retValue)
		{
			boolean isScalarAxis = com.qualara.charteditor.util.AxisUtil.isScalarAxis(axisSpec);
			
			((TickPaletteModel) this.getModel()).setIsScalar(isScalarAxis);
		}
		return retValue;  
	}
	
	public void setEnableState()
	{
		((TickPaletteView) this.getView()).setEnableState();
	}
}
