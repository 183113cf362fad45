/*
 * Shows the confusion matrices of a KNN model whose response is categorical. makeView returns null
 * unless a response name, a categorical response and confusion-matrix tables all exist. getSource
 * flattens every partition's matrix into five-column rows. customizeTable then relabels the
 * missing-value row, fixes the row, partition and column sort orders and sets the corner texts and
 * title. A change of type ADDITIONALSOURCE forces a normal rebuild.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.ConfusionMatrixTable;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.KnnDataRow;
import com.qualara.vis.modelviewer.datamodel.ModelQualityTable;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClassificationTableView extends TableBasedView {

	public ClassificationTableView(DataModel dataModel) {
		// The base class receives two row variables, two column variables and one SET-typed cell
		// variable. Their names match the header that getSource writes.
		super(ViewType.KNN_CLASSIFICATION_TABLE, dataModel, new String[] {
				"rowVar1", "rowVar2" }, new String[] { "colVar1", "colVar2" },
				new String[] { "cellValue" },
				new VariableType[] { VariableType.SET });
	}

	public static View makeView(DataModel dataModel) {
		View view = null;
		// Returns null instead of throwing when any precondition fails, so callers must handle a
		// missing view.
		if (dataModel.getKnnDataModel().getResponseName() != null
				&& dataModel.getKnnDataModel().isResponseCategorical()
				&& dataModel.getKnnDataModel().getConfusionMatrixTables() != null) {
			view = new ClassificationTableView(dataModel);
		}
		return view;
	}

	@Override
	public List<Source> getSources(final Locale locale)
			throws VisualizationException {
		final List<Source> result = new LinkedList<Source>();
		result.add(getSource(locale));
		return result;
	}

	@Override
	protected void customizeTable(
			final VisualizationSpecification visualizationSpecification,
			final Locale locale) throws VisualizationException {
		super.customizeTable(visualizationSpecification, locale);

		final Map<String, String> row1Mapping = new HashMap<String, String>();
		// Only the raw "observedMissing" value is relabeled. Other row values keep their names.
		row1Mapping.put("observedMissing", ModelViewerInternationalization
				.getLocalizedMessage("observedMissing", locale));
		FormatUtil.setVariableRelabeling(visualizationSpecification, "row",
				row1Mapping);

		// row and column sort orders come from the training table
		final ConfusionMatrixTable trainingTable = dataModel
				.getKnnDataModel().getConfusionMatrixTables().get(
						KnnDataRow.TRAINING_STR);
		final String percentCorrectStr = ModelViewerInternationalization
				.getLocalizedMessage("observedOverallPercent", locale);
		final List<String> sortOrder = new ArrayList<String>();
		final String columnNames[] = dataModel.getKnnDataModel().getNames(
				trainingTable.getColumnNames());

		// Rows follow the training table's column order, then the missing row, then the
		// overall-percent row. For columns {A, B}, the order is A, B, observedMissing, percent. A
		// training table must exist under KnnDataRow.TRAINING_STR.
		sortOrder.addAll(Arrays.asList(columnNames));
		sortOrder.add("observedMissing");
		sortOrder.add(percentCorrectStr);
		final String trainingStr = ModelViewerInternationalization
				.getLocalizedMessage("partitionTraining", locale);
		final String testingStr = ModelViewerInternationalization
				.getLocalizedMessage("partitionHoldout", locale);

		setCustomVariableSort(visualizationSpecification, "row", sortOrder);
		setCustomVariableSort(visualizationSpecification, "row1", Arrays
				.asList(new String[] { trainingStr, testingStr }));
		setCustomVariableSort(visualizationSpecification, "column", Arrays
				.asList(dataModel.getKnnDataModel().getNames(
						trainingTable.getColumnNames())));

		// Corner texts go to row dimensions 1 and 2: the observed title and the partition title.
		setRowDimensionText(ModelViewerInternationalization
				.getLocalizedMessage("observedCorner", locale), 1, true,
				visualizationSpecification);
		setRowDimensionText(ModelViewerInternationalization
				.getLocalizedMessage("partitionCornet", locale), 2, true,
				visualizationSpecification);

		KnnSpecUtilities.setViewTitle(visualizationSpecification,
				LabelPurposeType.TITLE, locale, "classificationTableTitle",
				new Object[0]);

	}

	@Override
	public Source getSource(final Locale locale) throws VisualizationException {
		ArraySource source = null;

		if (null != dataModel.getKnnDataModel().getResponseName()
				&& dataModel.getKnnDataModel().isResponseCategorical()) {
			final List<String[]> data = new ArrayList<String[]>();
			final String header[] = { "colVar1", "colVar2", "rowVar1",
					"rowVar2", "cellValue" };
			// Every partition's table adds rows to one shared source. Only the TESTING_STR key is
			// labeled holdout; every other key is labeled training.
			for (final String type : dataModel.getKnnDataModel()
					.getConfusionMatrixTables().keySet()) {
				final ConfusionMatrixTable crossTable = dataModel
						.getKnnDataModel().getConfusionMatrixTables()
						.get(type);
				final Map columnMap = crossTable.getColumnMap();

				final String[] rowNames = crossTable.getRowNames();
				final String columnNames[] = crossTable.getColumnNames();
				final ModelQualityTable modelDetailsTable = new ModelQualityTable(
						columnMap, rowNames, columnNames, locale);

				data.addAll(createRowList(header, modelDetailsTable, type
						.equals(KnnDataRow.TESTING_STR), locale));
			}
			source = new ArraySource(header, data, "tableSource");
		}
		return source;
	}

	/**
	 * Rebuilds in the normal way when an additional source arrives. All other change types defer
	 * to the superclass.
	 */
	@Override
	public RebuildMethod needsRebuildForChange(final DataModelChangeType whatChange) {

		if (whatChange == DataModelChangeType.ADDITIONALSOURCE) {
			return RebuildMethod.NORMAL;
		}
		return super.needsRebuildForChange(whatChange);
	}

	/**
	 * Writes each row in header order: column name, predicted label, row name, partition label,
	 * then the cell value. The mapped name arrays are assumed to keep the table's index order.
	 */
	private List<String[]> createRowList(final String[] header,
			final ModelQualityTable modelDetailsTable, final boolean testing, final Locale locale) {
		final String[] rowNames = dataModel.getKnnDataModel().getNames(
				modelDetailsTable.getRowNames());
		final String[] columnNames = dataModel.getKnnDataModel().getNames(
				modelDetailsTable.getColumnNames());
		final List<String[]> rowList = new ArrayList<String[]>();
		final String predictedStr = ModelViewerInternationalization
				.getLocalizedMessage("predictedColumnTitle", locale);
		final String partitionHoldOut = ModelViewerInternationalization
				.getLocalizedMessage("partitionHoldout", locale);
		final String partitionTraining = ModelViewerInternationalization
				.getLocalizedMessage("partitionTraining", locale);
		// Produces one row per cell. A table with 2 row names and 3 column names yields 6 rows for
		// that partition.
		for (int i = 0; i < rowNames.length; i++) {
			for (int j = 0; j < columnNames.length; j++) {
				final String row[] = new String[header.length];
				row[0] = columnNames[j];
				row[1] = predictedStr;
				row[2] = rowNames[i];
				row[3] = testing ? partitionHoldOut : partitionTraining;
				row[4] = modelDetailsTable.getValueByRowAndColumn(i, j);
				rowList.add(row);
			}
		}
		// Collects a (column name, predicted label) pair for each column and passes the list to
		// setNumberColumns.
		final List<String[]> countList = new ArrayList<String[]>();
		for (String columnName : columnNames) {
			countList.add(new String[] { columnName, predictedStr });
		}

		setNumberColumns(countList);
		return rowList;
	}
}
