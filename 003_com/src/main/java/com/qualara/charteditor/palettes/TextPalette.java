/*
 * Provides the Text tab of the chart editor, pairing a TextPaletteModel with a TextPaletteView
 * that share one model instance. loadData refreshes the view, loads the model, rebuilds the view
 * from it and then clears the modified flag. apply does nothing until the view reports a change;
 * it then pushes the view's attribute map to each selected item whose style resolver supports text
 * and marks the chart dirty. stripFontSizeUnit splits a size string into its number and its unit
 * and hands the unit to the view.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.treemodeleditor.palette.ColorWellPanel;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.vis.specification.AbstractSpecification;

import java.awt.event.ActionListener;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * 
 * This class maintains the Text palette panel.
 * 
 */
public class TextPalette extends Palette implements HelpFileMap {

	// Style attribute names for text
	static final String TEXT_TITLE = "title"; //$NON-NLS-1$
	/**
	 * Font colour is read and written under the stroke attribute, not a colour-named one.
	 */
	static final String TEXT_FONT_COLOR = "stroke"; //$NON-NLS-1$
	static final String TEXT_FONT_FAMILY = "font-family"; //$NON-NLS-1$
	static final String TEXT_FONT_SIZE = "font-size"; //$NON-NLS-1$
	static final String TEXT_FONT_MINSIZE = "min-font-size"; //$NON-NLS-1$
	static final String TEXT_FONT_FIT = "text-fit"; //$NON-NLS-1$
	static final String TEXT_FONT_WEIGHT = "font-weight"; //$NON-NLS-1$
	static final String TEXT_FONT_BOLD = "bold"; //$NON-NLS-1$
	static final String TEXT_FONT_ITALIC = "italic"; //$NON-NLS-1$
	static final String TEXT_XALIGN = "label-location-x"; //$NON-NLS-1$
	static final String TEXT_YALIGN = "label-location-y"; //$NON-NLS-1$

	/**
	 * Preset sizes are kept as strings, without units.
	 */
	static final String[] TEXT_SIZES = { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24",
			"26", "28", "36", "48", "72" };

	// Font style labels
	private static final String styleStrs[] = {
			UILocale.getLabel("TextPaletteNormal"), UILocale.getLabel("TextPaletteBold"), //$NON-NLS-1$  //$NON-NLS-2$
			UILocale.getLabel("TextPaletteItalics"),
			UILocale.getLabel("TextPaletteBoldItalics"), "" }; //$NON-NLS-1$
	/**
	 * These indices select entries in styleStrs; BLANK_IDX picks the empty label in the fifth
	 * slot.
	 */
	static final int NORMAL_IDX = 0;
	static final int BOLD_IDX = 1;
	static final int ITALIC_IDX = 2;
	static final int BOLDITALIC_IDX = 3;
	static final int BLANK_IDX = 4;

	static final String TICK_LABEL_NODE = "tickLabel"; //$NON-NLS-1$
	static final String LABEL_NODE = "label"; //$NON-NLS-1$
	static final String LABELING_NODE = "labeling"; //$NON-NLS-1$

	public TextPalette(EditorInfo ei, ActionListener listener,
			ColorWellPanel colorWellPanel) {
		super(21, 200, ei, listener);
		setModel(new TextPaletteModel());
		setView(new TextPaletteView(21, listener, colorWellPanel));
		// The view receives the same model object set on the palette, so both read and write one
		// shared state.
		getView().setModel(getModel());
	}

	@Override
	public String getTabTitle() {
		return UILocale.getLabel("TextPaletteText"); //$NON-NLS-1$
	}

	@Override
	public void initialize() {
		((TextPaletteView) getView()).initialize();
	}

	@Override
	public void loadData() {
		view.refresh();
		((TextPaletteModel) getModel()).loadData();
		TextPaletteView tView = (TextPaletteView) getView();
		tView.loadView();
		// Cleared last so that filling the widgets during loading is not taken as a user edit.
		tView.setModifiedState(false);
	}

	/**
	 * Returns true if this palette can be applied to the current selection.
	 */
	@Override
	public boolean doesPaletteApply(ISelectedItem currentSelection,
			AbstractSpecification rootSpec, String paletteID) {
		boolean paletteApplies = false;
		// With no root specification the palette never applies; currentSelection is only used once
		// rootSpec is present.
		if (rootSpec != null) {
			StyleResolver styleResolver = currentSelection.getStyleResolver(rootSpec
					.getTop());
			paletteApplies = styleResolver.supportsText();
		}
		return paletteApplies;
	}

	@Override
	public void setEnableState() {
	}

	@Override
	public void apply() {
		if (isModified()) {
			SelectionModel selection = (SelectionModel) getEditorInfo().getSelection();
			HashMap newData = getView().getNewData();
			if (newData != null) {
				Enumeration enum1 = selection.elements();
				while (enum1.hasMoreElements()) {
					ISelectedItem item = (ISelectedItem) enum1.nextElement();
					StyleResolver styleResolver = item
							.getStyleResolver(editorInfo.getVisualizationSpecification());
					// Selected items that cannot hold text are skipped, so in a mixed selection
					// only part of it changes.
					if (styleResolver.supportsText()) {
						styleResolver.setStyleAttributes(newData, true);
					}
				}
				// the following mark canvas dirty; should do it only once
				getEditorInfo().setChartDirt(true);
			}
		}
	}

	public String stripFontSizeUnit(String val) {
		char[] pt = val.toCharArray();
		int j = 0;
		String fontSize = val;
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(UILocale.getLocale());
		// position of the first character that is neither a digit nor the decimal separator
		for (int k = 0; k < pt.length; k++) {
			// The decimal separator comes from the UI locale, so a size such as "10.5pt" splits
			// only where the locale uses that separator.
			if (!Character.isDigit(pt[k]) && ((pt[k]) != dfs.getDecimalSeparator())) {
				j = k;
				break;
			}
		}
		// Worked case: "12pt" stops at index 2, returns "12" and sends "pt" to the view. An
		// all-digit value or one starting with a non-digit leaves j at 0, so the whole string is
		// returned and the view's unit is left unchanged.
		if (j > 0) {
			fontSize = val.substring(0, j);
			String fontSizeUnit = val.substring(j);
			((TextPaletteView) getView()).setFontSizeUnit(fontSizeUnit);
		}
		return fontSize;
	}

}
