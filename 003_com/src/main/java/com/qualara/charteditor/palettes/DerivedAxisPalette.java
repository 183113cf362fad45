/*
 * Provides the editor palette for axes that carry transform parameters. It is offered only for
 * scalar, non-date axes with a non-empty parameter list. It loads values through its model and
 * view, and on apply it copies the view's fields into the model and then writes the model to each
 * selected axis. The constructor wires the model and view together, and apply does nothing unless
 * an edit has set the modified state.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.List;

public class DerivedAxisPalette extends Palette implements Constants, HelpFileMap {

	public DerivedAxisPalette(
			EditorInfo info, ActionListener listener) {
		super(24, 209,  info, listener);
		this.setModel(new DerivedAxisPaletteModel(info));
		this.setView(new DerivedAxisPaletteView(24, listener));
		this.getView().setModel(getModel());
	}

	public void apply() {

		// loadData clears the modified state, so a freshly loaded palette changes nothing and
		// never marks the chart dirty until the user edits a field.
		if (!isModified()) return;
		
		SelectionModel selection = (SelectionModel)getEditorInfo().getSelection();
		// The view's text is pushed into the model once, before the loop, so every selected axis
		// receives the same values.
		DerivedAxisPaletteModel model = (DerivedAxisPaletteModel)getModel();
		((DerivedAxisPaletteView) getView()).updateModelData();
		
		//apply changes.
		VisualizationSpecification rootSpec = editorInfo.getVisualizationSpecification();

		//for each selected axis, apply changes.
		Enumeration en = selection.elements();
		String specId = null;
		AbstractSpecification vs = null;
		while(en.hasMoreElements()) {
			specId = ((ISelectedItem)en.nextElement()).getName();		
			// Selected items are looked up by name in the root specification. A result that is not
			// an axis specification, including a null one, fails the instanceof test and is
			// skipped.
			vs = (AbstractSpecification)rootSpec.getSpecification(specId);
			
			//apply the change to axis specification.
			if(vs instanceof AxisSpecification) {
				model.apply(vs);
				getEditorInfo().setChartDirt(true);
			}
		}
	}

	public void loadData() {
		((DerivedAxisPaletteModel)this.getModel()).loadData();
		((DerivedAxisPaletteView)this.getView()).initComponents();
		// Cleared after the model and view are reloaded, so the displayed values count as the
		// unedited starting point.
		setModifiedState(false);
	}
	
	public void setEnableState() {
	}
	
	public String getTabTitle() {
		return UILocale.getLabel("DerivedAxisPaletteTab");
	}

	public boolean doesPaletteApply(ISelectedItem selected, AbstractSpecification primaryTarget, String target) {
		boolean b = false;
		if(primaryTarget != null && primaryTarget instanceof AxisSpecification) {
			AxisSpecification ax = (AxisSpecification)primaryTarget;
			List params = ax.getTransformParameters();
			boolean hasDF = false;
			// For example, an axis whose getTransformParameters returns null or an empty list
			// never gets this palette, even if it is scalar and not a date axis.
			if (params != null && params.size() > 0) hasDF = true;
			//only scalar, non-date axes with transform parameters
			b = (hasDF && AxisUtil.isScalarAxis(ax) && !AxisUtil.isDateAxis(ax,this.getEditorInfo())); 
		}
		return b;
	}

}
