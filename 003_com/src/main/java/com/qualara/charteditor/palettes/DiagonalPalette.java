/*
 * Offers a palette when a diagonal chart is visible and the selected specification lies inside the
 * data frame. On apply, it pushes the view's data into the model, applies the changes, and then
 * replaces the whole selection with the model's chart element. After reselecting, it refreshes the
 * palettes and flags the chart as needing a render and as changed.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.event.ActionListener;

public class DiagonalPalette extends Palette {

	public DiagonalPalette(EditorInfo editor, ActionListener listener) {
		super(40, 240, editor, listener);
		setModel(new DiagonalPaletteModel(editor));
		setView(new DiagonalPaletteView(40, listener));
		getView().setModel(getModel());
	}

	public void initialize() {
	}

	public void loadData() {
		((DiagonalPaletteModel)this.getModel()).loadData();
		((DiagonalPaletteView)this.getView()).loadView();
		setModifiedState(false);
	}

	public void apply() {
		// The returned map is not used; the call runs before applyChanges so that the view's work
		// happens first.
		getView().getNewData();
		SelectionModel selModel = (SelectionModel)editorInfo.getSelection();
		DiagonalPaletteModel model = (DiagonalPaletteModel)getModel();
		model.applyChanges();
		//reselect the chart element after applying.
		selModel.clear(false);
		ElementSpecification elem = model.getChartElement();
		VESelectedItem selItem = new VESelectedItem(
				elem.getId(), null, new int[0], 0);
		ItemInfo info = ItemInfo.makeItemInfo(elem.getId());
		selItem.setItemInfo(info);
		selModel.add(selItem, true); //selections are updated.
		editorInfo.getPaletteMgr().refreshPalettes();
		
		getEditorInfo().setRenderNeeded(true);
		getEditorInfo().setChartDirt(true);
	}

	public String getTabTitle() {
		return UILocale.getLabel("DiagonalPaletteTitle");
	}

	public void setEnableState() {
	}

	public boolean doesPaletteApply(
			ISelectedItem selected, AbstractSpecification primaryTarget, String target) {
		
		boolean applies = false;
		if(primaryTarget != null) {
			// Both tests must pass. A diagonal chart must be visible in the graph found from the
			// target's top specification, and the target itself must lie within the data frame.
			if(TrinityUtil.isDiagonalChartVisible(TrinityUtil.getGraphSpec(primaryTarget.getTop()))) {
			    if(TrinityUtil.isWithinDataFrame(primaryTarget)) {
				    applies = true;
			    }
			} 
		}
		return applies;
	}

}
