/*
 * Connects the scatter binning options view to ScatterOptionsModel and pushes edits back to the
 * chart. apply reads the view's changed values, passes them to the model for each selected item
 * this palette accepts, and marks the chart dirty. loadData refreshes the model from its attribute
 * map, reloads the view and clears the modified flag.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

public class ScatterOptionsPalette extends Palette implements HelpFileMap {

	public ScatterOptionsPalette(EditorInfo editorInfo, ActionListener listener) {
		super(18, 210, editorInfo, listener);

		// Instantiate the model and view
		setModel(new ScatterOptionsModel(this.editorInfo));
		setView(new ScatterOptionsView(18, listener));
		getView().setModel(getModel());		
	}

	public void apply() {	
		
		HashMap newData = getView().getNewData();

		// Nothing happens when the view reports no changes, so an untouched palette never marks
		// the chart dirty.
		if (newData != null && !newData.isEmpty()) {		
			
			// Here, apply the data from the newData hashmap to the existing chart
			VisualizationSpecification root = editorInfo.getVisualizationSpecification();
			Enumeration selEnum = editorInfo.getSelection().elements();

			ScatterOptionsModel scatterModel = (ScatterOptionsModel) getModel();
			// Reset once per apply, before any selected item is processed.
			scatterModel.m_hasApplied = false;
			
			while (selEnum.hasMoreElements()) {

				ISelectedItem currItem = (ISelectedItem) selEnum.nextElement();				
				String key = currItem.getName();
				String itemPart = currItem.getItemPart();
				// Each selected item is looked up by name in the root specification; names with no
				// match are skipped.
				Specification obj = root.getSpecification(key);
																
				if (obj != null && doesPaletteApply(currItem, (AbstractSpecification)obj, itemPart)) {
					scatterModel.apply(newData, obj);
				}
			 	
			}
			
			editorInfo.setChartDirt(true); // after apply, the resultant is what will be redrawn
			
		}
	}

	/**
	 * The model loads before the view because the view takes its widget values from the model.
	 */
	public void loadData() {

		// Add the selection to the model fields
		// the model passes all the fields to the view for updating its widgets
		getModel().loadData();
		((ScatterOptionsView)getView()).loadView();
		
		// Mark as unmodified
		setModifiedState(false);

	}

	public String getTabTitle() {
		return UILocale.getLabel("ScatterPaletteTitle");
	}
	
	/**
	 * Accepts an item only when the chart uses point binning, is not a box plot or a
	 * point-on-interval-range chart, has no categorical axis and is not single-axis. The item's
	 * style object type must then be one of the three listed values. A null object never applies.
	 */
	public boolean doesPaletteApply(ISelectedItem item, AbstractSpecification obj, String itemPart) {

		boolean applies = false;

		if (obj == null) {
			return applies;
		}
		
		VisualizationSpecification root = editorInfo.getVisualizationSpecification();
		GraphSpecification gspec = TrinityUtil.getGraphSpec(obj);
		
		if (TrinityUtil.isPointBinning(root) && !TrinityUtil.isBoxPlotChart(root) && !(TrinityUtil.isPointOnIntervalRangeChart(obj)) 
				&& !TrinityUtil.hasCategoricalAxis(gspec) && !(TrinityUtil.hasSingleAxis(gspec)) ) {
				
			// Object type of the selected item decides
			int objectType = item.getStyleResolver(root).getObjectType();
		
			if (objectType == 21 || 
					objectType == 43) {
				applies = true;
			} else if (objectType == 5) {
				applies = true;				
			}

		}

		return applies;
		
	}
	
}
