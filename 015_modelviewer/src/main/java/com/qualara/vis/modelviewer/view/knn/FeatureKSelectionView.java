/*
 * Embedded KNN view that lists the combined feature and k selection table. makeView returns a view
 * only when the model has a "FeatureKSelection" simple table, getSpecification loads
 * featureKSelection.xml, and getSources returns the one source from getDataSource. getDataSource
 * first swaps feature names for display names in the table's own rows, then copies each row,
 * rewrites rows whose model value is "0", and localizes the K column.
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
public class FeatureKSelectionView extends AbstractSelectionView {
	
	private KnnModel knnModel;
    
    public FeatureKSelectionView(DataModel dataModel) {
    	super(ViewType.KNN_FEATUREKSELETION, dataModel);
    	knnModel = dataModel.getKnnDataModel();
    }
    
    
    public static View makeView(DataModel dataModel) {
        KnnModel model = dataModel.getKnnDataModel();
        SimpleTable simpleTable = model.getSimpleTables().get(
                "FeatureKSelection");

        if (null == simpleTable) {
            return null;
        }

        return new FeatureKSelectionView(dataModel);
    }
	@Override
	public List<Source> getSources(Locale locale) {
		List<Source> sourceList = new ArrayList<Source>();
		sourceList.add(getDataSource(locale));
		return sourceList;
	}
	
	/**
	 * The chart sepc can be "featureKSelection.xml"
	 */
	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
        // Template file, localized model label and title key used to build the chart
        // specification.
        return createVisualizationSpecification( "featureKSelection.xml",
        		ModelViewerInternationalization.getLocalizedMessage("model", locale), "featureKSelectionTitle", 
            locale);
    }
	
	private static final String EMBEDDED_SOURCE_ID = "embeddedSource"; 
	
	/**
	 * Returns null if the table is absent, so getSources would then hold a single null entry.
	 */
	private Source getDataSource(Locale locale) {
		ArraySource dataSource = null;
		SimpleTable feaKSelTable = knnModel.getSimpleTables().get("FeatureKSelection");
		if(feaKSelTable == null)
			return null;
		List<String[]> feaKSelRowList = feaKSelTable.getRowList();
		DataDictionary dataDict = dataModel.getDataDictionary();
		// typeItem is the array held by the SimpleTable, so this replaces column 1 in the model's
		// table itself; it is replaced only when the dictionary has a field with a non-empty
		// display name.
		for(String[] typeItem :feaKSelRowList )
		{	
			DataField fieldOptional = dataDict.get(typeItem[1]);
			if(null != fieldOptional)
		        {
		                  String label = fieldOptional.getDisplayName();
		                  if(null != label && !label.equals(""))
		                          typeItem[1] = label;
		        }
		}
		List<String[]> feaKSelRowListLabel = new ArrayList<String[]>();
		// Rows are expected to have at least five columns, because row[4] is written on every
		// copy.
		String[] feaKSelHeaders = { "Model", "Features", "K", "Error", "Popfeature" };
		String[] row ;
		for (int i = 0; i < feaKSelRowList.size(); i++) {
			String[] rowSrc = feaKSelRowList.get(i);
			row = new String[rowSrc.length];
			System.arraycopy(rowSrc, 0 , row, 0, rowSrc.length);
			// For a "0" model row the Popfeature column gets the feature text with "+" turned into
			// ",", for example "age+income" becomes "age,income", and the feature column shows the
			// localized forced-feature label; other rows get an empty Popfeature.
			if(row[0].equals("0")){
				row[4] = rowSrc[1].replace("+", ",");
				row[1] = ModelViewerInternationalization.getLocalizedMessage("forcedFeature", locale);
			}else{
				row[4]="";
			}
			// The raw K value becomes the parameter of the localized "panelLables" message.
			row[2] = ModelViewerInternationalization.getLocalizedMessage("panelLables", new Object[]{rowSrc[2]}, locale);
			feaKSelRowListLabel.add(row);
		}
		dataSource = new ArraySource(feaKSelHeaders, feaKSelRowListLabel, EMBEDDED_SOURCE_ID);
		return dataSource;
	}

}
