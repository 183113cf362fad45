package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Palette for the scale of a scalar axis: its range (minimum, maximum, major increment and
 * origin), its margins and its type (linear, logarithmic, power).
 */
public class ScalePalette extends Palette implements HelpFileMap {

	public ScalePalette(
			EditorInfo info, ActionListener listener) {
		// The first argument matches the tab index given to the view below.
		super(4, 204,  info, listener);
		ScalePaletteModel model = new ScalePaletteModel();
		model.setEditorInfo(info);
		this.setModel(model);
		this.setView(new ScalePaletteView(4, listener));
		this.getView().setModel(getModel());
	}

	/**
	 * Copies the field values into the model first and only then applies them to each selected
	 * axis, so every selected axis gets the same values.
	 */
	public void apply() {

		// Nothing is written when no field was edited since the last load.
		if (!isModified()) return;

		ScalePaletteModel model = (ScalePaletteModel)getModel();
		ScalePaletteView view = (ScalePaletteView)getView();
		HashMap map = view.getNewData();
		boolean[] dirty = view.getDirtyBits();

		//for each selected axis, apply changes.
		VisualizationSpecification rootSpec = editorInfo.getVisualizationSpecification();
		Enumeration en = editorInfo.getSelection().elements();
		while(en.hasMoreElements()) {
			ISelectedItem item = (ISelectedItem)en.nextElement();
			AbstractSpecification vs = (AbstractSpecification)rootSpec.getSpecification(item.getName());
			if(doesPaletteApply(item, vs, item.getItemPart())) {
				model.apply(map, vs, dirty);
				getEditorInfo().setChartDirt(true);
			}
		}
		// Cached after every selected axis is applied, so the next apply compares against what
		// was just committed.
		model.cacheData();
	}

	public String getTabTitle() {
		return UILocale.getLabel("ScalePaletteTab");
	}

	/**
	 * Applies to a scalar axis of a dimension (or its ticks or labels), date axes included; a null
	 * target gives false.
	 */
	public boolean doesPaletteApply(ISelectedItem selected, AbstractSpecification primaryTarget, String target) {
		AxisSpecification ax = AxisUtil.getAxisNodeBy(primaryTarget, false);
		return ax != null && ax.getParent() instanceof DimensionSpecification && AxisUtil.isScalarAxis(ax);
	}

}
