/*
 * Adapts the nonparametric facet chart for the marginal homogeneity test: it colors and enlarges
 * the observed-frequency panel and attaches a tooltip to it. The constructor registers one tooltip
 * source name, "ObservedTooltip". makeRowCellValues fills that single tooltip cell from the table
 * cell at the given row and column. modifySpecification applies the base changes first, then binds
 * that source variable and shows its value after the localized legend label.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.action.ActionHelper;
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
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.StringUtilities;

import java.util.Locale;

public class RSMarginalHomogeneityTestView extends NparFacetChartView {
	
	private static final String [] TOOLTIPSOURCENAMES = new String[]{"ObservedTooltip"};
	
	public RSMarginalHomogeneityTestView(DataModel dataModel) {
		super(dataModel, TOOLTIPSOURCENAMES);
	}
	
	@Override
	protected void  modifySpecification(VisualizationSpecification visSpec, Locale locale) throws VisualizationException {
		super.modifySpecification(visSpec, locale);
		ViewUtil.i18nLabelTextFromResource(visSpec, locale, "titleForGraph", "RMarginalHomogeneityGraphTitle");
		GraphSpecification graph = ActionHelper.getDefaultTargetGraph(visSpec);
		// Intervals are found by position, so the template must list the observed interval second.
		IntervalSpecification intervalObserved = visSpec.findDescendantsOfType(IntervalSpecification.class)[1];//Second interval in the file is observed frequency
		SetAestheticAction colorAction = new SetAestheticAction(AestheticType.COLOR, "category", false);
		// Only the "legendLabel0" category is given a fixed color.
		colorAction.addMapping("legendLabel0", ColorNaming.toColor("#0054a5")); 
		colorAction.modifyElement(intervalObserved, graph, visSpec);
		//increase observed panel size
		StyleSpecification styleObserved = (StyleSpecification)visSpec.getSpecification("graphStyle2");
		styleObserved.setWidth(BoundedLength.makeLength("20%,100pt,30%"));
		styleObserved.setHeight(BoundedLength.makeLength("60%,100pt,80%"));
		
		(new DefineSourceVariableAction("ObservedTooltip",Boolean.valueOf(true),"embeddedSource", "observedtooltip")).modify(visSpec);
		//tooltip
		PopupSpecification tooltip1 =  new PopupSpecification();
		// The tooltip targets the same second interval that was colored above.
		IntervalSpecification intv2 = visSpec.findDescendantsOfType(IntervalSpecification.class)[1];
		VariableSpecification var1 = ActionHelper.getVariableByID(visSpec, "observedtooltip");
		String i18nStr1 = ModelViewerInternationalization.getLocalizedMessage("FacetChartlegendLabel0" , locale);
		tooltip1.setTarget(intv2);
		// The $[0]$ token is filled from the observedtooltip variable, which is mapped to token
		// "0" on the next line.
		tooltip1.setOutputTemplate(i18nStr1+"="+"$[0]$");
		tooltip1.addTokenMapping(new TokenMappingSpecification(var1, "0"));
		visSpec.addInteraction(tooltip1);
	}
	
	@Override
	protected String[] makeRowCellValues(SimpleTable simpleTable,  Integer rowIndex, Integer colIndex, Locale locale) {
		// One cell per tooltip source name. The statistic text is parsed as a double and formatted
		// for the locale before being stored in the only cell.
		String[] result = new String[TOOLTIPSOURCENAMES.length];
		String stat=simpleTable.getRowList().get(rowIndex)[colIndex];
		result[0] = FormatUtil.getFormattedValue(locale,Double.valueOf(StringUtilities.parseDouble(stat)), 0, 2);
		return result;
	}
}
