/*
 * Property pane offering low, high and missing fill colors for the hit graph element. build
 * creates one palette item per color, each bound to its own graphboard action, then lays the items
 * out in grid rows. isTarget decides when the pane applies: only for a non-label element hit at
 * the ALL selection level whose specification has a color aesthetic with suitable colors set.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.palette.PaletteMainColorItem;
import com.qualara.vis.graphboard.paletteChoice.colorChoice.ColorChoiceWindow;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.Color;

import javax.swing.JComponent;

public class ColorPropertyPane extends PropertyPane {
	private static final String HELP_ID = "graphboard_editing_fill";
	/**
	 * Each key names both its palette item and its grid row, so the pairs must stay identical.
	 */
	private String COLOR_LOW = "low";
	private String COLOR_HIGH = "high";
	private String COLOR_MISSING = "missing";

	public ColorPropertyPane(Graphboard graphboard) {
		super("color", graphboard);
		setHelpId(HELP_ID);
	}

	@Override
	protected void build() {
		// All three items share this one chooser window rather than having one per color.
		ColorChoiceWindow colorChoiceWindow = new ColorChoiceWindow(graphboard);
		GraphboardSwingActions ga = graphboard.getSwingActions();
		
	PaletteMainColorItem colorPaletteItemLow = new PaletteMainColorItem(COLOR_LOW,
			ga.SET_MAIN_LOW_COLOR, colorChoiceWindow,
				graphboard,
				PropertyInternationalization.getLocalizedMessage("color-low-ToolTip"));	
	PaletteMainColorItem colorPaletteItemHigh = new PaletteMainColorItem(COLOR_HIGH,
			ga.SET_MAIN_COLOR, colorChoiceWindow,
				graphboard,
				PropertyInternationalization.getLocalizedMessage("color-high-ToolTip"));	
	PaletteMainColorItem colorPaletteItemMissing = new PaletteMainColorItem(COLOR_MISSING,
			ga.SET_MAIN_MISSING_COLOR, colorChoiceWindow,
				graphboard,
				PropertyInternationalization.getLocalizedMessage("color-missing-ToolTip"));

	
	JComponent colorLowComponent = colorPaletteItemLow.makeWrappedComponent();	
	JComponent colorHighComponent = colorPaletteItemHigh.makeWrappedComponent();	
	JComponent colorMissingComponent = colorPaletteItemMissing.makeWrappedComponent();
		
	addGridPanel(COLOR_LOW, colorLowComponent,"color-low-ToolTip");
	addGridPanel(COLOR_HIGH, colorHighComponent,"color-high-ToolTip");
	addGridPanel(COLOR_MISSING, colorMissingComponent,"color-missing-ToolTip");
	// Sending a HIT_CHANGE event right after layout makes each item run its hit-change update
	// once, instead of staying idle until the first real model event.
	colorPaletteItemLow.modelChanged(new NviznModelEvent(
			NviznModelEvent.HIT_CHANGE));
	colorPaletteItemHigh.modelChanged(new NviznModelEvent(
			NviznModelEvent.HIT_CHANGE));
	colorPaletteItemMissing.modelChanged(new NviznModelEvent(
			NviznModelEvent.HIT_CHANGE));
	}

	@Override
	protected boolean isTarget(HitInfo info) {
		ElementSpecification element = getHitElement(info);
		//isTarget is only true if there is a valid element and the element selection level is "all"
		if (element != null && (model.getElementSelectionLevel() == ElementSelectionLevel.ALL)) {
			// Searches the whole hit specification, not just the element, and the first qualifying
			// color aesthetic is enough.
			ColorAestheticSpecification[] c = info.getSpecification().findDescendantsOfType(ColorAestheticSpecification.class);
			for (ColorAestheticSpecification cas : c) {
				
				VariableSpecification var = cas.getVariable();
				// A null variable counts as non-categorical, so high or low colors alone then
				// qualify.
				boolean isCategorical = var!= null && var.getCategorical();
				Color high = cas.getHigh();
				Color low = cas.getLow();
		        Color missing = cas.getMissing();
		        // Since && binds before ||, a missing color qualifies on its own: a categorical
		        // variable with only missing set returns true, while one with only high set does
		        // not.
		        if(!isCategorical && (high != null || low !=null)|| missing != null) {
		        	return true;
		        }
			}
		}
		return false;
	}

	@Override
	public void updateFromModel() {
		// Nothing to do.
	}

	/**
	 * Returns null for a null or non-element hit, and for element hits whose subtype contains
	 * Labeling.
	 */
	private ElementSpecification getHitElement(HitInfo info) {
		ElementSpecification element = null;

		if (info != null && info.isElement()) {
			element = info.getContainingElement();
			if (info.getSubType() != null
					&& info.getSubType().contains("Labeling")) {
				// Exclude Labels.
				element = null;
			}
		}
		return element;
	}
}
