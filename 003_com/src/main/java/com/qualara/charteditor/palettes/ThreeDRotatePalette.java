/*
 * Provides the 3D rotation tab, pairing a ThreeDRotatePaletteModel with a view that share one
 * model. loadData fills the model from the chart specification, rebuilds the view and then clears
 * the modified flag. apply passes the view's angle and distance dirty flags and its visibility
 * dirty flags to the model. The palette is offered only for 3D charts when the selection lies
 * within the data frame.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;

import java.awt.event.ActionListener;

/**
 * This class provides the encapsulation for 3D Rotation Palette.
 * 
 * 
 */
public class ThreeDRotatePalette extends Palette {

	public ThreeDRotatePalette(EditorInfo ei, ActionListener listener) {

		super(32, 226, ei, listener);

		setModel(new ThreeDRotatePaletteModel());
		setView(new ThreeDRotatePaletteView(32, listener));
		getView().setModel(getModel());
	}

	@Override
	public void apply() {
		ThreeDRotatePaletteModel tDModel = (ThreeDRotatePaletteModel) getModel();
		ThreeDRotatePaletteView tDView = (ThreeDRotatePaletteView) getView();

		// Unlike the Text palette, this does not check isModified, so every call marks the chart
		// dirty.
		tDModel.apply(tDView.getADDirtyBits(), tDView.getVisDirtyBits());

		editorInfo.setChartDirt(true);
	}

	@Override
	public void loadData() {

		ThreeDRotatePaletteModel tdModel = (ThreeDRotatePaletteModel) getModel();
		tdModel.loadData();

		ThreeDRotatePaletteView tdView = (ThreeDRotatePaletteView) getView();
		tdView.loadView();

		// turn off the modified state from above actions
		setModifiedState(false);
	}

	@Override
	public String getTabTitle() {
		return UILocale.getLabel("3DRotatePaletteTitle"); //$NON-NLS-1$
	}

	@Override
	public void setEnableState() {
	}

	/**
	 * Returns true if this palette can be applied to the current selection.
	 */
	@Override
	public boolean doesPaletteApply(ISelectedItem currentSelection,
			AbstractSpecification rootSpec, String paletteID) {
		boolean paletteApplies = false;

		if (rootSpec != null) {
			// The check uses the nearest enclosing "graph" specification; the data-frame test runs
			// only once the chart is known to be 3D.
			paletteApplies = TrinityUtil
					.is3DChart((GraphSpecification) TrinityUtil
							.getParentSpecWithTagName(rootSpec, "graph")); //$NON-NLS
			if (paletteApplies) {
				paletteApplies = TrinityUtil.isWithinDataFrame(rootSpec);

			}
		}
		return paletteApplies;
	}

}
