/*
 * Shows a classifier's confusion matrix as a table of counts, with actual class labels down the
 * rows and predicted labels across the columns. makeView returns null when the model has no
 * quality data. getSource flattens the matrix into three parallel arrays, and customizeTable adds
 * the localized corner text, title and subtitle.
 */
package com.qualara.vis.modelviewer.view.bayesian;

import com.qualara.vis.Source;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.ConfusionMatrix;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.ModelQuality;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.Locale;

public class ConfusionMatrixView extends TableBasedView {
	/**
	 * Facet names, also used as the source's variable names: index 0 is the row facet, 2 the
	 * column facet and 1 the cell value.
	 */
	protected static final String[] names = new String[] { "Actual Value",
		"Counts", "Predicted Value" };
	
	public static View makeView(DataModel dataModel) {
		if ( dataModel.getModelQuality() == null) {
			return null;
		}
		return new ConfusionMatrixView(dataModel);
	}
	
	public ConfusionMatrixView(DataModel dataModel) {
		super(ViewType.ACCURACYMODEL, dataModel, new String[] { names[0] },
				new String[] { names[2] }, new String[] { names[1] },
				new VariableType[] { VariableType.SET });
	}

	@Override
	protected Source getSource(Locale locale) throws VisualizationException {
		return getConfusionMatrixSource("tableSource"); //$NON-NLS-1$
	}

	@Override
	protected void customizeTable(VisualizationSpecification specification, Locale locale) throws VisualizationException {
		setCornerText(ModelViewerInternationalization.getLocalizedMessage("cornerLabelOfConfusionMatrixTable",locale), specification);
		new SetPageTitleAction(ModelViewerInternationalization.getLocalizedMessage("titleOfConfusionMatrixTable", locale), LabelPurposeType.TITLE).modify(specification);
		new SetPageTitleAction(ModelViewerInternationalization.getLocalizedMessage("subTitleOfConfusionMatrixTable", locale), LabelPurposeType.SUB_TITLE).modify(specification);
	}
	
	private Source getConfusionMatrixSource(String sourceName) {
		ModelQuality mq = dataModel.getModelQuality();
		// These names must stay in the same order as the arrays built by getData: actual, count,
		// predicted.
		return new ArraySource(new String[] { "Actual Value", "Counts", "Predicted Value" }, getData(mq.getConfusionMatrix()), sourceName);
	}
	
	private String[][] getData(ConfusionMatrix cm){
		String[] classLabels = cm.getClassLabels();
		// One entry per matrix cell, so n class labels give n squared entries.
		String[][] data = new String[3][classLabels.length*classLabels.length];
		// Cell i is matrix row i / n (actual label) and column i % n (predicted label); with
		// labels a and b, i = 1 gives actual a, predicted b and the count at row 0, column 1.
		for(int i=0; i<data[0].length; i++){
			data[0][i] = classLabels[i/(classLabels.length)];
			data[1][i] = cm.getMatrix().getRowList().get(i/classLabels.length)[i%classLabels.length];
			data[2][i] = classLabels[i%classLabels.length];
		}
		return data;
	}
}
