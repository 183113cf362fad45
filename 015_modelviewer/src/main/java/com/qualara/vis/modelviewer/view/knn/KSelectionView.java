/*
 * Turns the kNN model's KSelection table into a chart of error against K, with an added Highlight
 * column that marks the K with the lowest error. makeView returns null when that table is absent,
 * so the view is only built when the data exists. getSpecification fills the kSelection.xml
 * template with a localized axis label and title.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.KnnModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KSelectionView extends AbstractSelectionView {
	private KnnModel knnModel;

	public static View makeView(DataModel dataModel) {
		if (dataModel.getKnnDataModel().getSimpleTables().get("KSelection") == null) {
			return null;
		}
		else {
			return new KSelectionView(dataModel);
		}
	}

	public KSelectionView(DataModel dataModel) {
		super(ViewType.KNN_KSELECTION, dataModel);
		this.knnModel = dataModel.getKnnDataModel();
	}
	
	@Override
	public List<Source> getSources(Locale locale) {
		List<Source> sources = new ArrayList<Source>();
		sources.add(getSource(locale));
		return sources;
	}

	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
		return createVisualizationSpecification("kSelection.xml",
		 ModelViewerInternationalization.getLocalizedMessage("numberofnn", locale),
		 "kSelectionTitle", locale);
	}

	/* get the original source and add column to highlight best K */
	private Source getSource(Locale locale) {
		SimpleTable table = knnModel.getSimpleTables().get("KSelection");
		if (table == null) {
			return null;
		}
		String[] originalKColumn = table.getColumnByName("K");
		String[] originalErrorColumn = table.getColumnByName("error");
		if (null == originalKColumn || null == originalErrorColumn) {
			return null;
		}
		// The scan starts from the first row, and the strict comparison keeps the earliest K on
		// ties. For example, K 1,3,5 with errors 0.2,0.1,0.1 gives bestK 3.
		String bestK= originalKColumn[0];
		double bestError = StringUtilities.parseDouble(originalErrorColumn[0].trim());
		for (int i=0;i<originalKColumn.length;i++) {
			double error = StringUtilities.parseDouble(originalErrorColumn[i]);
			if (bestError>error) {
				bestError = error;
				bestK = originalKColumn [i];
			}
		}	
		String[][]values = new String[3][originalKColumn.length];		
		for (int i=0;i<originalKColumn.length;i++) {
			values[0][i] = originalKColumn [i];
			values[1][i] = originalErrorColumn [i];
			// Rows are matched on the K text, so every row whose K string equals bestK gets 1. For
			// the example above, Highlight is 0,1,0.
			if (originalKColumn [i].equals(bestK)) {
				values [2][i] = "1";
			}
			else {
				values [2][i] = "0";
			}
			
		}
		// The three inner arrays become the columns K, Error and Highlight, in that order, under
		// the source id embeddedSource.
		return new ArraySource(new String[] { "K","Error","Highlight" }, 
				values, "embeddedSource");
	}

}
