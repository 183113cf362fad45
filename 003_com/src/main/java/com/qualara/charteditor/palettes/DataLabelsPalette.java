package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Palette for the data value labels of an element: what they show, where they sit and how they
 * are drawn. Show Data Value Labels selects the labels and opens this palette.
 */
public class DataLabelsPalette extends Palette implements HelpFileMap {

	public DataLabelsPalette(EditorInfo info, ActionListener listener) {
		// 29 is the id DataValueLabelsAgent selects, and the view's id below.
		super(29, 218, info, listener);
		setModel(new DataLabelsPaletteModel(info));
		setView(new DataLabelsPaletteView(29, listener));
		getView().setModel(getModel());
	}

	/**
	 * Applies the changed settings to the element of each selected item.
	 */
	public void apply() {
		HashMap newData = getView().getNewData();
		if (newData.isEmpty()) {
			return;
		}
		DataLabelsPaletteModel model = (DataLabelsPaletteModel) getModel();
		VisualizationSpecification vis = getEditorInfo().getVisualizationSpecification();
		Enumeration items = getEditorInfo().getSelection().elements();
		while (items.hasMoreElements()) {
			ISelectedItem item = (ISelectedItem) items.nextElement();
			AbstractSpecification spec = (AbstractSpecification) vis.getSpecification(item.getName());
			if (spec instanceof ElementSpecification) {
				model.apply(item, newData, (ElementSpecification) spec);
				getEditorInfo().setChartDirt(true);
			}
		}
	}

	public String getTabTitle() {
		return UILocale.getLabel("DataLabelsPaletteTab");
	}

	/**
	 * Applies to the labels of an element.
	 */
	public boolean doesPaletteApply(ISelectedItem item, AbstractSpecification spec, String partId) {
		return spec instanceof ElementSpecification && "Labeling".equals(partId);
	}
}
