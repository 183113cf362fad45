/*
 * Shows the KNN model's error as a small table whose rows are partitions (training, holdout),
 * whose column is the error measure and whose cell is the formatted value. makeView creates the
 * view only when the model has a response name and error summaries. customizeTable orders training
 * before holdout and sets the title and the row header text. getSource builds the rows: for a
 * categorical response, percent incorrect for training from the error summary, plus holdout
 * computed from the testing confusion matrix when one exists; otherwise one sum-of-squares row per
 * error summary entry.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.ConfusionMatrixTable;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.KnnDataRow;
import com.qualara.vis.modelviewer.datamodel.KnnModel;
import com.qualara.vis.modelviewer.datamodel.ModelQualityTable;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * KNN model error summary view.
 * <p>
 * {@link KnnModel} is used and there is no chart. For more detail information,
 * please refer to {@link TableBasedView}.
 * 
 */

public class ErrorSummaryView extends TableBasedView {
        
		private KnnModel knnModel;
		public ErrorSummaryView(DataModel dataModel) {
			// The variable names given here must match the headings built in getSource.
			super(ViewType.KNN_ERROR_SUMMARY_TABLE, dataModel, new String[] { "rowVar1" },
					new String[] { "colVar1" }, new String[] {"cellValue"} , 
					new VariableType[] { VariableType.SET });
			knnModel = dataModel.getKnnDataModel();
		}

		public static View makeView(DataModel dataModel) {
			//create view only when there is a response and an error summary
			View view = null;
			// Returns null when either part is missing, so no view is made.
			if(dataModel.getKnnDataModel().getResponseName() != null && dataModel.getKnnDataModel().getErrorSummarys() != null)
				view = new ErrorSummaryView(dataModel);
			
			return view;
		}
		
		protected void customizeTable(VisualizationSpecification spec, Locale locale) throws VisualizationException{
	        super.customizeTable(spec, locale);
	        
	        String training = ModelViewerInternationalization.getLocalizedMessage("partitionTraining", locale);
			String holdout = ModelViewerInternationalization.getLocalizedMessage("partitionHoldout", locale);		
			// Uses the same localized strings that createRowArray writes into rowVar1, so the sort
			// only matches when both come from the same keys and locale.
			setCustomVariableSort(spec,"rowVar1",Arrays.asList(new String[]{training,holdout}));
			KnnSpecUtilities.setViewTitle(spec, LabelPurposeType.TITLE, locale, "errorSummaryTitle");
			
			String partitionCornet = ModelViewerInternationalization.getLocalizedMessage("partitionCornet", locale);
			// Sets the header text of row dimension 1 to the localized partition label.
			setRowDimensionText(partitionCornet, 1, true, spec);
		}

		/**
		 * Get the {@link Source} of ErrorSummary being used by table view
		 * Each row
		 * partition name
		 * Sum of Square Error
		 * Percent Incorrectly
		 * 
		 * For Categorical data if the test data set is not provide
		 * one row for the training
		 * @return {@link Source} the Source object
		 */
		@Override
		protected Source getSource(Locale locale) {	
			
			ArraySource source = null;
			// With no response name the method returns null instead of a source.
			if(null != knnModel.getResponseName()) {
				// Heading order matches the element order of createRowArray: measure name,
				// partition name, value.
				String[] headings = new String[]{"colVar1", "rowVar1", "cellValue"};
				
				List rows = new ArrayList();
				
				boolean categorical = knnModel.isResponseCategorical();
				if(categorical) {					
					// In the categorical branch the training row is read from the error summary
					// map, while the holdout row comes from the testing confusion matrix through
					// ModelQualityTable.
					rows.add(createRowArray(FormatUtil.calculateFormattedPercent(locale, 
							knnModel.getErrorSummarys().get(KnnDataRow.TRAINING_STR), Integer.valueOf(1), 3, 3), false, locale));
					
					ConfusionMatrixTable testConfusionMatrix = knnModel.getConfusionMatrixTables().get(KnnDataRow.TESTING_STR);
					
					// Without a testing confusion matrix the table has only the training row.
					if(null != testConfusionMatrix) {
						Map columnMap = testConfusionMatrix.getColumnMap();
						String[] rowNames = testConfusionMatrix.getRowNames();
						String[] columnNames = testConfusionMatrix.getColumnNames();
						ModelQualityTable modelQualityTable = new ModelQualityTable(columnMap, rowNames, columnNames,locale);
						
						rows.add(createRowArray(modelQualityTable.getPercentIncorrect(), true, locale));
						
					}
					
				}else {
					
					// One row per error summary key; any key other than TESTING_STR is labeled as
					// training, and display order comes from the sort set in customizeTable.
					for(String key: knnModel.getErrorSummarys().keySet()) {
						
						rows.add(createRowArray(FormatUtil.getFormattedValue(locale, knnModel.getErrorSummarys().get(key), 3, 3), key.equals(KnnDataRow.TESTING_STR), locale));
					}
				}
				
				
				source = new ArraySource(headings, rows, "tableSource");
			}
			
			return source;
		}


		/**
		 * Builds one table row: measure name, partition name and value.
		 */
		private String[] createRowArray(String rowCells, boolean testing, Locale locale) {
			String[] rowArray = new String[3];
			
			if(knnModel.isResponseCategorical()){
			    rowArray[0] = ModelViewerInternationalization.getLocalizedMessage("percentIncorrectlyCases", locale);
			}else{
			    rowArray[0] = ModelViewerInternationalization.getLocalizedMessage("sumOfSquareError", locale);
			}
			
			 setNumberColumns(new String[][] {
	                    { rowArray[0] }, });		    
			
			String holdout = ModelViewerInternationalization.getLocalizedMessage("partitionHoldout", locale);
			String training = ModelViewerInternationalization.getLocalizedMessage("partitionTraining", locale);
			
			// The testing flag alone picks the partition label.
			rowArray[1] = testing ? holdout : training;
		    		    
		    rowArray[2] = rowCells;		    
			return rowArray;
		}

}
