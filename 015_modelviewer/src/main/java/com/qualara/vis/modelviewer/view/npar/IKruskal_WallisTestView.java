/*
 * Box-plot view for the Kruskal-Wallis test that emits one row per group holding the group index
 * and its locale-formatted mean rank. The specification then gets a localized title, category
 * relabeling and a mean-rank tooltip, and the first popup is moved to the box median.
 * modifySpecification needs the specification to already hold at least one graph and one popup,
 * because it takes the first of each by index.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.BoxPlotPartType;
import com.qualara.vis.specification.interaction.PopupSpecification;

import java.util.Locale;

public class IKruskal_WallisTestView extends BoxPlotView {
	public IKruskal_WallisTestView(DataModel dataModel) {
		super(dataModel);	
	}

	@Override
	protected String[] getNames() {
		return new String[]{"Value","Label","Category","Tooltips"}; 
	}
	
	@Override
	protected String[] createRowValues(StructuredTable structuredTable, Locale locale) {
		String index = structuredTable.getAttributeValueByName("GroupIndex");
		// The mean rank is formatted for the given locale before it enters the row, so the tooltip
		// shows localized text and not the raw attribute string.
		String meanOfRank = FormatUtil.getFormattedValue(locale, structuredTable.getAttributeValueByName("MeanOfRank"), 2,2);
		
		return new String[]{index, meanOfRank};
	}
	
	@Override 
	protected void modifySpecification(VisualizationSpecification visualSpec, Locale locale) 
		throws VisualizationException {
		
		ViewUtil.i18nLabelTextFromResource(visualSpec, locale, "titleText", "Kruskal_WallisTestView");
		FormatUtil.setVariableIndexValueRelabeling(visualSpec, "Category", xVariable.getValueIndexMap());
		
		String tooltipsInfo = ModelViewerInternationalization.getLocalizedMessage("MeanRank", locale);
		DefineSourceVariableAction defineToolTipsField = new DefineSourceVariableAction("Tooltips", 
				Boolean.valueOf(true), "embeddedSource", "Tooltips");
		GraphSpecification graphSpec = visualSpec.findDescendantsOfType(GraphSpecification.class)[0]; 
		// The tooltip reads the Tooltips column of the embedded source, and its text is the
		// localized MeanRank label followed by the =$[1]$ placeholder.
		ViewUtil.addTooltipsForTarget(new DefineSourceVariableAction[]{defineToolTipsField}, tooltipsInfo + "=$[1]$", graphSpec, visualSpec);
		
		PopupSpecification[] allPopupSpeclList	= visualSpec.findTrueDescendantsOfType(PopupSpecification.class);
		// Index 0 requires at least one popup in the specification; that popup is attached to the
		// median part of the box.
		allPopupSpeclList[0].setPart(BoxPlotPartType.MEDIAN);
	}
}
