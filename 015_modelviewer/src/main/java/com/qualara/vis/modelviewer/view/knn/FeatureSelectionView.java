/*
 * Embedded KNN view that lists the feature selection table. makeView returns a view only when the
 * model has a "FeatureSelection" simple table, getSpecification loads featureSelection.xml, and
 * getSources returns the single source from getSource. getSource swaps feature names for display
 * names in the table's own rows, then copies each row and rewrites rows whose model value is "0".
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.KnnModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.common.DataDictionary;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This view is only applied for KNN modeler, which can be used as the embedded view in the KNN chart.
 * 
 */
public class FeatureSelectionView extends AbstractSelectionView {
	
	private KnnModel knnModel;
    
    public FeatureSelectionView(DataModel dataModel) {
    	super(ViewType.KNN_FEATURESELETION, dataModel);
    	knnModel = dataModel.getKnnDataModel();
    }
    
    public static View makeView(DataModel dataModel) {
        KnnModel model = dataModel.getKnnDataModel();
        SimpleTable simpleTable = model.getSimpleTables().get(
                "FeatureSelection");

        if (null == simpleTable) {
            return null;
        }

        return new FeatureSelectionView(dataModel);
    }
	@Override
	public List<Source> getSources(Locale locale) {
		List<Source> sourceList = new ArrayList<Source>();
		sourceList.add(getSource(locale));
		return sourceList;
	}
	
	/**
	 * The chart sepc can be "featureSelection.xml"
	 */
	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
        // Template file, localized model label and title key used to build the chart
        // specification.
        return createVisualizationSpecification( "featureSelection.xml",
        		ModelViewerInternationalization.getLocalizedMessage("model", locale), "featureSelectionTitle", 
            locale);
    }
	
	/**
	 * The header and rows for feature selection table
	 */
	private Source getSource(Locale locale) {
		
		SimpleTable featureSelectionTable = knnModel.getSimpleTables().get("FeatureSelection");
		// Returns null if the table is absent, so getSources would then hold a single null entry.
		if(featureSelectionTable == null)
			return null;
		
		DataDictionary dataDict = dataModel.getDataDictionary();
		List<String[]> featureSelectionRows = featureSelectionTable.getRowList();
		// typeItem is the array held by the SimpleTable, so the display name replaces column 1 in
		// the model's table itself, and only when it is non-empty.
		for(String[] typeItem :featureSelectionRows){
			
			DataField fieldOptional = dataDict.get(typeItem[1]);
			if(null != fieldOptional)
		        {
		                  String label = fieldOptional.getDisplayName();
		                  if(null != label && !label.equals(""))
		                          typeItem[1] = label;
		        }
		}
		List<String[]> featureSelectionRows2 = new ArrayList<String[]>();
		// Rows are expected to have at least four columns, because row[3] is written on every
		// copy.
		String[] feaKSelHeaders = { "Model", "Feature", "Error", "Popfeature" };
		String[] row ;
		for (int i = 0; i < featureSelectionRows.size(); i++) {
			String[] rowSrc = featureSelectionRows.get(i);
			row = new String[rowSrc.length];
			System.arraycopy(rowSrc, 0 , row, 0, rowSrc.length);
			// For a "0" model row the Popfeature column gets the feature text with "+" turned into
			// ",", for example "age+income" becomes "age,income", and the feature column shows the
			// localized forced-feature label; other rows get an empty Popfeature.
			if(row[0].equals("0")){
				row[3] = rowSrc[1].replace("+", ",");
				row[1] = ModelViewerInternationalization.getLocalizedMessage("forcedFeature", locale);
			}else{
				row[3]="";
			}
			featureSelectionRows2.add(row);
		}
		ArraySource dataSource = new ArraySource(feaKSelHeaders, featureSelectionRows2, "embeddedSource");
		return dataSource;
	}

}
