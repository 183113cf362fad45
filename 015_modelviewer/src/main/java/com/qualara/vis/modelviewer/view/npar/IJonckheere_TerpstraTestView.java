/*
 * Box-plot view for the Jonckheere-Terpstra test that changes only the chart specification: it
 * sets a localized title and relabels the Category variable's index values through the x
 * variable's value index map.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.Locale;

public class IJonckheere_TerpstraTestView extends BoxPlotView {

	public IJonckheere_TerpstraTestView(DataModel dataModel) {
		super(dataModel);
	}
	
	@Override 
	protected void modifySpecification(VisualizationSpecification visualSpec, Locale locale) {
		
		ViewUtil.i18nLabelTextFromResource(visualSpec, locale, "titleText", "Jonckheere_TerpstraTestView");
		FormatUtil.setVariableIndexValueRelabeling(visualSpec, "Category", xVariable.getValueIndexMap());
	}
}
