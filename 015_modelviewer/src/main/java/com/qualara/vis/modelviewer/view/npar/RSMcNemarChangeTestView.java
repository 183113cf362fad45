/*
 * Builds the facet chart for the related-samples McNemar change test. For each cell of a square
 * crosstab it adds a tooltip row on top of the base facet chart rows, then recolors and relabels
 * the chart specification and gives it a popup. The two tooltip source names passed to the
 * superclass match the source variables that modifySpecification defines and binds to the popup
 * template tokens, so both lists must change together.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.StringUtilities;

import java.util.List;
import java.util.Locale;

public class RSMcNemarChangeTestView extends NparFacetChartView {

	/**
	 * Column names of the extra tooltip values. Their order fixes the array slots filled by
	 * makeRowCellValues (slot 0 observed, slot 1 hypothesized) and the token numbers used in the
	 * popup.
	 */
	private static final String[] TOOLTIPSOURCENAMES = { "ObservedTooltip",
			"HypothesizedTooltip" };

	public RSMcNemarChangeTestView(DataModel dataModel) {
		super(dataModel, TOOLTIPSOURCENAMES);

	}

	@Override
	protected void fillRowList(SimpleTable simpleTable, Integer i, Integer j,
			List<String[]> tableRowList, Locale locale) {
		// The superclass rows are added first; this method only appends a tooltip row for the same
		// cell indices.
		super.fillRowList(simpleTable, i, j, tableRowList, locale);
		try {
			if (i == j) {
				return;
			} else {
				// Otherwise the observed and hypothesized strings for this cell are formatted and
				// appended as a source row keyed by (i, j).
				String[] cellvalues = makeRowCellValues(simpleTable, i, j,
						locale);
				tableRowList.add(makeSourceRow(i, j, cellvalues, true));
			}
		} catch (NumberFormatException e) {
			// If a cell string cannot be parsed as a number, a row with no values is appended
			// instead, keyed with the indices swapped as (j, i).
			tableRowList.add(makeSourceRow(j, i, new String[] {}, true));
		}
	}

	@Override
	protected String[] makeRowCellValues(SimpleTable simpleTable,
			Integer rowIndex, Integer columnIndex, Locale locale) {
		// One slot per tooltip source name. When rowIndex and columnIndex match, only slot 0 is
		// filled and slot 1 stays null.
		String[] rowList = new String[TOOLTIPSOURCENAMES.length];

		// The observed value is the cell at (rowIndex, columnIndex) and the hypothesized value
		// reads the mirrored cell at (columnIndex, rowIndex), so the table must be square over
		// these indices.
		final Double observedValue = StringUtilities
				.parseDouble(simpleTable.getRowList().get(rowIndex)[columnIndex]);
		final Double hypothesizedValue = StringUtilities
				.parseDouble(simpleTable.getRowList().get(columnIndex)[rowIndex]);
		if (rowIndex == columnIndex) {
			rowList[0] = FormatUtil.getFormattedValue(locale, observedValue,
					0, 2);
		} else {
			rowList[0] = FormatUtil.getFormattedValue(locale, observedValue,
					0, 2);
			// Under the McNemar null hypothesis, each discordant cell is expected to hold the
			// average of the two discordant counts. For example, observed 10 and mirrored 4 give
			// (10 + 4) / 2 = 7 as the hypothesized tooltip.
			rowList[1] = FormatUtil.getFormattedValue(locale, (observedValue + hypothesizedValue) / 2,
					0, 2);
		}

		return rowList;
	}

	@Override
	protected void modifySpecification(VisualizationSpecification vizSpec,
			Locale locale) throws VisualizationException {
		// The base facet chart specification is built first, because the lookups below search its
		// intervals, legend targets and named styles.
		super.modifySpecification(vizSpec, locale);
		ViewUtil.i18nLabelTextFromResource(vizSpec, locale, "titleForGraph",
				"RMcNemarGraphTitle");

		GraphSpecification modelMapGraph = ActionHelper
				.getDefaultTargetGraph(vizSpec);
		// The second interval element found is the one that gets colored and relabeled; the same
		// index is looked up again as the popup target.
		IntervalSpecification interval1 = vizSpec
				.findDescendantsOfType(IntervalSpecification.class)[1];

		// Maps the two category values of the color aesthetic to fixed colors, one per legend
		// entry.
		SetAestheticAction setColor = new SetAestheticAction(AestheticType.COLOR, "category");
        setColor.addMapping("legendLabel0", ColorNaming.toColor("#0054a5"));
        setColor.addMapping("legendLabel1", ColorNaming.toColor("#00a650"));
        setColor.modifyElement(interval1, modelMapGraph, vizSpec);
        
        //custumize relabel for category
    	final SourceVariableSpecification sourceVariableSpecification = (SourceVariableSpecification) ActionHelper.getAestheticVariableFromElement(interval1, 0);
        // Each relabel target becomes the localized message keyed by "FacetChart" plus the source
        // value. For example, "legendLabel0" reads "FacetChartlegendLabel0", the same key the
        // popup template uses for its first line.
        for (final RelabelSpecification relabel : sourceVariableSpecification.getDisplayFormatChild().getRelabeling()) {
        	final String key = relabel.getFrom();
        	relabel.setTo(ModelViewerInternationalization.getLocalizedMessage("FacetChart" + key, locale));
        }
    	
    	// Only the first legend target is used; the variable it colors gets the localized legend
    	// title as its label.
    	final LegendTargetSpecification[] legendTargetSpecifications = vizSpec.findDescendantsOfType(LegendTargetSpecification.class);
        final LegendTargetSpecification legendTarget = legendTargetSpecifications[0];
        final VariableSpecification coloredVariable = legendTarget.getAesthetic().getVariable();
    	coloredVariable.setLabel(ModelViewerInternationalization.getLocalizedMessage("FacetChartLegendTitle", locale));
		
    	StyleSpecification graphStyle2 = (StyleSpecification) vizSpec
				.getSpecification("graphStyle2");
		graphStyle2.setWidth(BoundedLength.makeLength("100%,50pt,50%"));
		graphStyle2.setHeight(BoundedLength.makeLength("80%"));

		// Defines the two tooltip variables on the embedded source columns that fillRowList fills.
		// This must run before the getVariableByID lookups below, which find the variables by
		// these IDs.
		DefineSourceVariableAction action1 = new DefineSourceVariableAction(
				"ObservedTooltip", true, "embeddedSource", "observedtooltip");
		DefineSourceVariableAction action2 = new DefineSourceVariableAction(
				"HypothesizedTooltip", true, "embeddedSource",
				"hypothesizedtooltip");
		final SpecificationAction addTooltip = new CompositeAction(new SpecificationAction[]{action1, action2});
		addTooltip.modify(vizSpec);

		PopupSpecification popup = new PopupSpecification();
		IntervalSpecification targetInterval = vizSpec
				.findDescendantsOfType(IntervalSpecification.class)[1];
		VariableSpecification observedTooltip = ActionHelper.getVariableByID(
				vizSpec, "observedtooltip");
		VariableSpecification hypothesizedTooltip = ActionHelper.getVariableByID(
				vizSpec, "hypothesizedtooltip");
		// Two-line template with tokens $[0]$ and $[1]$. The token mappings below bind token 0 to
		// the observed tooltip and token 1 to the hypothesized tooltip.
		String pattern = ModelViewerInternationalization.getLocalizedMessage(
				"FacetChartlegendLabel0", locale)
				+ "=$[0]$ \n"
				+ ModelViewerInternationalization.getLocalizedMessage(
						"FacetChartlegendLabel1", locale) + "=$[1]$";
		popup.setTarget(targetInterval);
		popup.setOutputTemplate(pattern);
		popup.addTokenMapping(new TokenMappingSpecification(observedTooltip, "0"));
		popup.addTokenMapping(new TokenMappingSpecification(hypothesizedTooltip, "1"));
		vizSpec.addInteraction(popup);
		
	}

}
