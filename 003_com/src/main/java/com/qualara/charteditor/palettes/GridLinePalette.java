/*
 * Shows and edits grid line visibility for the axes behind the current chart selection. apply
 * pulls the view's values, lets the model push any changed visibility onto each selected item's
 * specification, and marks the chart dirty when the model reports a change. It then caches the
 * model state and replaces the selection with the grid lines that were turned on. loadData fills
 * the model before the view reads it, then clears the modified flag.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.factory.agents.ShowGridAgent;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

public class GridLinePalette extends Palette implements HelpFileMap {
	
	public GridLinePalette(EditorInfo editorInfo, ActionListener actionListener) {
		super(36, 231, editorInfo, actionListener);
		setModel(new GridLinePaletteModel());
		setView(new GridLinePaletteView(36, actionListener));
		getView().setModel(getModel());		
	}
	
	public void initialize() {
	}

	public void apply() {
		GridLinePaletteView ftView = (GridLinePaletteView)getView();
		// Runs first so the latest values entered in the view are read before any specification is
		// changed.
		ftView.getNewData();
		
		ISelection selection = editorInfo.getSelection();
		Enumeration selectedItems = selection.elements();
		
		GridLinePaletteModel model = (GridLinePaletteModel) getModel();
		// Without this, grid lines collected by an earlier apply would be selected again.
		model.clearGridLinesToSelect();
		
		Object first = null;
		while (selectedItems.hasMoreElements()) {
			ISelectedItem selItem = (ISelectedItem) selectedItems.nextElement();
			String selID = selItem.getName();
			AbstractSpecification specification = (AbstractSpecification)editorInfo.getVisualizationSpecification().getSpecification(selID);
	 
			if (specification != null) {
			
				if (	model.apply(specification) )
					editorInfo.setChartDirt(true);
			}
			
		}
		// Caching after the loop lets every selected item compare against the same old state;
		// caching inside it would make later items see no change and skip them.
		model.cacheData();
		
		// Select the grid lines that were made visible
		if (model.hasAnyGridLineToSelect()) {
			
			// Clear any selections first (non-frame)
			selection.clear(false);
			
			// Index 0 holds major grid lines and index 1 minor ones, which picks the part key
			// below.
			Vector gridLines[] = model.getGridLinesToSelect();
			for (int ii=0; ii<gridLines.length; ii++) {
				Vector v = gridLines[ii];
				for (int jj=0; jj<v.size(); jj++) {
					GridlineSpecification gl = (GridlineSpecification)v.get(jj);
					// A grid line's parent is its ticks node, whose parent is normally the axis;
					// other parents are skipped.
					Specification spec = gl.getParent().getParent();
					if (spec instanceof AxisSpecification){
						String partKey = (ii==0)?"majorGridLines":"minorGridLines";
						ItemInfo info = ItemInfo.makeItemInfo(spec.getId(), ItemInfo.PART_KEY, partKey);
						int partIndex[] = {};
						VESelectedItem newSel = new VESelectedItem(spec.getId(), null, partIndex, 0);
						newSel.setItemInfo(info);
						selection.add(newSel,true);
					}

				}
			}
		}
	}
	
	public void loadData() {
		((GridLinePaletteModel) getModel()).loadData();
		((GridLinePaletteView) getView()).loadView(); 
		setModifiedState(false);
	}
	
	public String getTabTitle() {
		return UILocale.getLabel("GridLinePaletteTitle");
	}

	public void setEnableState() {


	}
	/**
	 * Checks if this palette applies to the specified selected item.
	 *	@param selItem (ISelectedItem) the selected item
	 *	@param specToCheck (AbstractSpecification) the specification of the selected item
	 *	@param partID (String) the part of the selected item
	 *  @return boolean true if applicable, false otherwise
	 */ 
	public boolean doesPaletteApply(ISelectedItem selItem, AbstractSpecification specToCheck, String partID) {
		
		boolean ret = false;
		
		// A null specification leaves the result false.
		if (specToCheck != null) {
			
			// See if any axis grid lines are visible
			AxisSpecification axis = AxisUtil.getAxisNodeBy(specToCheck, false);
			MajorTicksSpecification majorTicks = (axis != null)?axis.getMajorTickChild():null;
			MinorTicksSpecification minorTicks = (axis!= null)?axis.getMinorTickChild():null;
			
			// For example, hidden major and visible minor grid lines give false here and true
			// below, so the palette still applies.
			boolean majorVisible = (majorTicks != null) && (ShowGridAgent.isGridLineVisible(majorTicks));
			boolean minorVisible = (minorTicks != null) && (ShowGridAgent.isGridLineVisible(minorTicks));
			
			ret = (majorVisible || minorVisible);

		}
		return ret;
		
	}


}
