/*
 * Decides which selected chart parts can take a number format and writes the view's edited values
 * into the chart specification through a NumberFormatPaletteModel. The constructor gives the view
 * and the palette the same model. apply reads the changed values from the view, walks the editor's
 * selection, looks up each item's specification by name, and filters it with doesPaletteApply.
 * Items that pass go to the model, and the chart is flagged for re-render and as dirty. Items that
 * pass are scalar, non-date axes with major ticks (or those major ticks), and element labelings
 * showing counts, scalar formatted numbers, or the special source variables; gridlines and SPLOM
 * charts are excluded.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

public class NumberFormatPalette extends Palette {
	private static final String NUMBER_PALETTE_TAB = "NumberPaletteTab";

	public NumberFormatPalette(EditorInfo editorInfo, ActionListener changeMediator) {
		super(23, 207, editorInfo, changeMediator);
		NumberFormatPaletteModel model = new NumberFormatPaletteModel();
		// The view and the palette hold the same model instance, so values the model loads are the
		// ones the view shows.
		NumberFormatPaletteView view = new NumberFormatPaletteView(23, changeMediator);
		view.setModel(model);
		setModel(model);
		setView(view);

	}

	/**
	 * Applies the changes from the NumberFormatPaletteView to the selected items in the ChartCanvas
	 */
	@Override
	public void apply() {
		HashMap holder = this.getView().getNewData();
		// A null or empty map means nothing was edited, so no specification is touched and neither
		// the render nor the dirty flag is raised.
		if (holder == null || holder.isEmpty())
			return;
		NumberFormatPaletteModel nfpm = (NumberFormatPaletteModel) getModel();
		EditorInfo info = getEditorInfo();
		Enumeration selectionEnumeration = info.getSelection().elements();
		ISelectedItem sel = null;
		while (selectionEnumeration.hasMoreElements()) {
			sel = (ISelectedItem) selectionEnumeration.nextElement();

			String keyword = sel.getName();
			String itemPartName = sel.getItemPart();

			// A name that does not resolve yields null, which doesPaletteApply rejects.
			AbstractSpecification aSpec = (AbstractSpecification) info.getVisualizationSpecification()
					.getSpecification(keyword);

			// Each selected item is checked on its own, so a mixed selection updates only the
			// parts that accept number formats.
			if (doesPaletteApply(sel, aSpec, itemPartName)) {
				nfpm.apply(holder, aSpec, sel);
				info.setRenderNeeded(true); // force re-render
				info.setChartDirt(true); // Set the chart is dirty so it gets
											// saved.

			}
		}
	}

	@Override
	public void loadData() {
		getModel().loadData();
		getView().loadView();

		// Cleared after loading, so freshly loaded values do not count as user edits.
		setModifiedState(false);

	}

	@Override
	public String getTabTitle() {
		return UILocale.getLabel(NUMBER_PALETTE_TAB);
	}

	@Override
	public boolean doesPaletteApply(ISelectedItem selection, AbstractSpecification aSpec, String itemPartName) {

		if (aSpec == null) {
			return false;
		}

		if ("majorGridLines".equalsIgnoreCase(itemPartName)) {
			return false;
		}

		if ("minorGridLines".equalsIgnoreCase(itemPartName)) {
			return false;
		}

		// SPLOM charts get no number format changes
		if (TrinityUtil.isSPLOMChart(TrinityUtil.getGraphSpec(aSpec.getTop()))) {
			return false;
		}

		// A major-ticks node is judged by its parent axis; the cast requires that parent to be an
		// AxisSpecification.
		if (aSpec instanceof MajorTicksSpecification) {
			return doesPaletteApplyToAxis((AxisSpecification) aSpec.getParent());

		}
		else if (aSpec instanceof AxisSpecification) {
			return doesPaletteApplyToAxis((AxisSpecification) aSpec);
		}
		else if (aSpec instanceof ElementSpecification) {
			return doesPaletteApplyToElement(selection, (ElementSpecification) aSpec, itemPartName);
		}
		return false;
	}

	private boolean doesPaletteApplyToAxis(AxisSpecification axis) {
		if (!AxisUtil.isScalarAxis(axis))
			return false;

		if (AxisUtil.isDateAxis(axis, this.getEditorInfo())) {
			return false;
		}
		if (axis.getMajorTickChild() == null) {
			return false;
		}
		return true;
	}

	private boolean doesPaletteApplyToElement(ISelectedItem selection, ElementSpecification elementSpec,
			String itemPartName) {
		// Only the labeling part of an element qualifies; any other item part is rejected.
		if (!itemPartName.equals("Labeling"))
			return false;
		LabelingSpecification elementLabelings[] = elementSpec
				.findDescendantsOfType(LabelingSpecification.class);
		// an index of -1 means all labelings are selected
		int itemSubPartIndex = selection.getItemSubPartIndex();
		// With all labelings selected, every one must qualify; an element with no labelings
		// passes, because the loop never runs.
		if (itemSubPartIndex == -1) {
			for (int i = 0; i < elementLabelings.length; i++) {
				if (!doesPaletteAppyToLabeling(elementLabelings[i]))
					return false;
			}
			return true;
		}
		// The sub-part index must lie within 0..length-1 of the labelings array.
		return doesPaletteAppyToLabeling(elementLabelings[itemSubPartIndex]);
	}

	private boolean doesPaletteAppyToLabeling(LabelingSpecification labeling) {
		// A COUNT summary qualifies at once, without looking at the labeling's variable.
		if (hasCountStatistic(labeling))
			return true;
		VariableSpecification var = labeling.getVariable();
		// For example, a scalar variable with a date format fails unless its source is $COUNT or
		// $CASENUM, while a categorical variable always fails here.
		return isScalar(var) && (hasNumberFormat(labeling) || isSpecial(var));
	}

	private boolean hasCountStatistic(LabelingSpecification labeling) {
		SummaryStatisticSpecification stat = labeling.getSummaryChild();
		if (stat == null)
			return false;
		return SummaryType.COUNT.equals(stat.getMethod());
	}

	private boolean isScalar(VariableSpecification var) {
		// Boolean.FALSE.equals treats a null categorical flag as not scalar.
		return Boolean.FALSE.equals(var.getCategorical());
	}

	private boolean hasNumberFormat(LabelingSpecification labeling) {
		return VariableUtil.getFormatForLabeling(labeling) instanceof NumberFormatSpecification;
	}

	private boolean isSpecial(VariableSpecification var) {
		if (!(var instanceof SourceVariableSpecification))
			return false;
		String source = ((SourceVariableSpecification) var).getSourceName();
		return source.equals("$COUNT") || source.equals("$CASENUM");
	}
}
