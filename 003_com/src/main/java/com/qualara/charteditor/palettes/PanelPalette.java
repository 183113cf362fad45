package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;

import java.awt.event.ActionListener;

/**
 * Palette for the panels of a paneled chart: wrapping, mirroring and the spacing of a panel level.
 */
public class PanelPalette extends Palette implements HelpFileMap {

	public PanelPalette(EditorInfo info, ActionListener listener) {
		// The first argument matches the id given to the view below.
		super(31, 222, info, listener);
		setModel(new PanelPaletteModel());
		setView(new PanelPaletteView(31, listener, getModel()));
	}

	/**
	 * Copies the controls into the model and applies the changed ones to the graph's facet layout
	 * and coordinates, once for the whole selection.
	 */
	public void apply() {
		if (!isModified()) return;

		PanelPaletteView view = (PanelPaletteView)getView();
		view.getNewData();
		((PanelPaletteModel)getModel()).apply(null, view.getDirtyBits());
		getEditorInfo().setChartDirt(true);
	}

	public String getTabTitle() {
		return UILocale.getLabel("PanelPaletteTab");
	}

	/**
	 * Applies to any item of a chart whose graph has a facet layout, that is a paneled chart.
	 */
	public boolean doesPaletteApply(ISelectedItem selected, AbstractSpecification primaryTarget, String target) {
		GraphSpecification gs = TrinityUtil.getGraphSpec(primaryTarget);
		return gs != null && gs.getFacetLayoutChild() != null;
	}

}
