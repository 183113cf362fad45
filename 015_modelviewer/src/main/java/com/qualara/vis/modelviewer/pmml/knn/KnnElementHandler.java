/*
 * Builds a nearest-neighbor view model from a parsed PMML DOM and attaches it to the shared data
 * model, and does nothing when the document has no NearestNeighborModel element. The process
 * method runs four steps in a fixed order on the one KnnModel this handler holds: parameter
 * values, then mining-schema features and the response, then the response's display-name map, then
 * the named SimpleTables. The order matters because setNameMap looks up the response that the
 * schema step records. The AnalysisOptions table, read last, can also replace the selected-feature
 * count that the schema step defaults.
 */
package com.qualara.vis.modelviewer.pmml.knn;

import com.qualara.vis.modelviewer.datamodel.ConfusionMatrixTable;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.datamodel.KnnDataRow;
import com.qualara.vis.modelviewer.datamodel.KnnModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.common.DataDictionary;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.MiningField;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.pmml.ElementHandler;
import com.qualara.vis.modelviewer.pmml.SimpleTableHandler;
import com.qualara.vis.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KnnElementHandler extends ElementHandler {
    /**
     * Created once per handler and filled in place by process, so a second process call on the
     * same handler writes into the same instance.
     */
    private KnnModel knnModel;
    /**
     * Number of leading features shown by default when the schema names a predicted field; when it
     * names none, one more feature is shown.
     */
    private static final int DEFAULT_DISPLAYFEATURE_WITHTARGET = 5;
    private static final int DEFAULT_DISPLAYFEATURE_WITHOUTTARGET = 6;
            
    public KnnElementHandler(DataModel dataModel) {
        super(dataModel);
        knnModel = new KnnModel();
    }

    @Override
    public void process(Document document) throws ModelViewerException {
        // Only presence is checked here; each later step looks up its own elements again.
        NodeList nodeList = document.getElementsByTagName(KnnPmmlTags.NEARESTNEIGHBORMODEL);
        boolean exists = (nodeList.getLength() > 0);
        if (!exists)
            return;
        
        processParameters(document);
        processMiningSchema();
        setNameMap();
        processSimpleTables(document);
        // The model is registered only after every parsing step returns, so any exception thrown
        // above leaves the data model's type and KNN model unset by this handler.
        dataModel.setModelType(DataModel.ModelType.KNN);
        dataModel.setKnnDataModel(knnModel);
        
        
    }    

    private void processSimpleTables(Document document) {

        String xpathSimpleTable1 = KnnPmmlTags.SIMPLETABLE;
        String xpathSimpleTable2 = KnnPmmlTags.SIMPLETABLE;


        Element rootElement = (Element)document.getElementsByTagName(KnnPmmlTags.NEARESTNEIGHBORMODEL).item(0);

        // Both names hold the same tag, but the first search covers the whole document and the
        // second covers only the first NearestNeighborModel element and its descendants.
        NodeList simpleTables1 = document.getElementsByTagName(xpathSimpleTable1);
        NodeList simpleTables2 = rootElement.getElementsByTagName(xpathSimpleTable2);

        // SimpleTables
        Map<String, SimpleTable> knnSimpleTables = new HashMap<String, SimpleTable>();
        // One table handler, given the shared data model, parses the tables of both loops.
        SimpleTableHandler simpleTableHandler = new SimpleTableHandler();
        simpleTableHandler.setDataModel(dataModel);

        // originalData tables anywhere in the document
        for (int i=0; i < simpleTables1.getLength() ; i++) {
            Element simpleTableElement = (Element)simpleTables1.item(i);
            String name = simpleTableElement.getAttribute(KnnPmmlTags.NAME_ATTRIBUTE);
            // originalData tables are collected from anywhere in the document and added in
            // document order.
            if (name.equals(KnnPmmlTags.SIMPLETABLE_ORIGINALDATA)) {
                SimpleTable st = simpleTableHandler.process(simpleTableElement);  
                String[] columnNames = st.getColumnNames();
                // When there are at least two columns and the first is named ID, that entry in the
                // returned name array becomes $ID$; a single-column table keeps ID.
                if (columnNames != null && columnNames.length >1 && columnNames[0].equals("ID"))
                    columnNames[0] = "$ID$";

                knnModel.addOriginalDataTable(st);
	    }
        }

        //others
        for (int i=0; i < simpleTables2.getLength() ; i++) {
            Element simpleTableElement = (Element)simpleTables2.item(i);
            String name = simpleTableElement.getAttribute(KnnPmmlTags.NAME_ATTRIBUTE);
            // Each table under the model is parsed before its name is checked. An originalData
            // table inside the model is reached by both loops, and here it matches none of the
            // names below, so it also lands in the generic map.
            SimpleTable simpleTable = simpleTableHandler.process(simpleTableElement);  

            if (name.equals(KnnPmmlTags.SIMPLETABLE_ANALYSISOPTIONS)) {
                processAnalysisOptionsSimpleTable(simpleTable);
            }
            else if (name.equals(KnnPmmlTags.SIMPLETABLE_NEIGHBORSDISTANCES)) {
		knnModel.addNeighborsDistanceTable(simpleTable);
            } else if(name.equals(KnnPmmlTags.SIMPLETABLE_CONFUSIONMATRIX)) {
                processConfusionMatrixSimpleTable(simpleTable);
	    } else if(name.equals(KnnPmmlTags.SIMPLETABLE_ERRORSUMMARY)) {
                processErrorSummarySimpleTable(simpleTable);
            } else {
                // Unrecognized tables are keyed by name, so a later table with the same name
                // replaces an earlier one.
                knnSimpleTables.put(name,simpleTable);
            }
        }
        // Set even when empty, so the model always receives a map from this step.
        knnModel.setSimpleTables(knnSimpleTables);

    }

    /**
     * Stores one training error value, the first row of the table's second column, under the
     * training label. The table needs at least two columns and one row. A null table stores an
     * empty map.
     */
    private void processErrorSummarySimpleTable(SimpleTable simpleTable) {
	Map<String,String> errorSummarys = new HashMap<String,String>();
	if (null != simpleTable) {
            String columnName = simpleTable.getColumnNames()[1];
	    String[] columns = simpleTable.getColumnByName(columnName);
	    String errorSummary = columns[0];
	    errorSummarys.put(KnnDataRow.TRAINING_STR, errorSummary);
        }
	knnModel.setErrorSummarys(errorSummarys);
    }
    
    /**
     * Builds the training confusion matrix by mapping each column name to that column's values.
     * The same column names serve as both the true and the predicted categories. A null table
     * stores an empty map.
     */
    private void processConfusionMatrixSimpleTable(SimpleTable simpleTable) {
        Map<String, ConfusionMatrixTable> confusionMatrixTables = new HashMap<String, ConfusionMatrixTable>();
	if (null != simpleTable) {
            String[] trueCategories = simpleTable.getColumnNames();
            Map<String, String[]> innersimpleTable = new HashMap<String, String[]>();
            for(String columnName: simpleTable.getColumnNames()) {
                String[] columns = simpleTable.getColumnByName(columnName);
                innersimpleTable.put(columnName, columns);
            }
                        
            ConfusionMatrixTable confusionMatrixTable = new ConfusionMatrixTable(innersimpleTable, 
                    trueCategories, trueCategories);
            confusionMatrixTables.put(KnnDataRow.TRAINING_STR, confusionMatrixTable);
        }
        knnModel.setConfusionMatrixTables(confusionMatrixTables);
    }

    /**
     * Options come from the first row, keyed by column name. K and selectedFeatures must both be
     * present and integer text, or trim or parseInt throws. Example: selectedFeatures 5 is stored
     * as 3, and 2 is stored as 2. A value of 0 or below leaves the count set by the schema step.
     */
    private void processAnalysisOptionsSimpleTable(SimpleTable simpleTable) {
        Map<String, String> options = new HashMap<String, String>();
        read(simpleTable, options);

        knnModel.setK(Integer.parseInt(options.get("K").trim()));

        // At most three selected features are used
        int numFeatures = Integer.parseInt(options.get("selectedFeatures").trim());
        if (numFeatures > 0)
        {
            if (numFeatures > 3)
                numFeatures = 3;
            knnModel.setNumberOfSelectedFeatures(numFeatures);
        }
    }  

    /**
     * Pairs column name i with entry i of the first row only, so the row needs at least as many
     * entries as there are names. With no rows the map is left untouched.
     */
    private void read(SimpleTable simpleTable, Map<String, String> hashtable) {
        String[] keys = simpleTable.getColumnNames();
        String[] s = null; 
        if (simpleTable.getNumRows() >= 1)
            s = simpleTable.getRowList().get(0);
        if (s != null) {
            for (int i = 0; i < keys.length; i++)
                hashtable.put(keys[i], s[i]);
        }
    }


    /**
     * Searches every Parameter element in the whole document, not only the model's, for three
     * names. The first match of each name wins, and the loop stops once all three are found. A
     * name never found stays null in the model. Each Parameter needs a name attribute, and a
     * matched one needs a value attribute; otherwise getNamedItem returns null and getNodeValue
     * throws.
     */
    private void processParameters(Document dom)
    {
        Log.info("KNN Construct Parameters fields Begin");
        NodeList parameters = dom.getElementsByTagName("Parameter");

        String focalVar = null;
        String caseID = null;
        String caseLabel = null;
        int length = parameters.getLength();

        for (int i = 0; i < length; i++)
        {
            Node node = parameters.item(i);
            String name = node.getAttributes().getNamedItem(
                    KnnPmmlTags.NAME_ATTRIBUTE).getNodeValue();

            if (focalVar == null && name.equals("FocalVar"))
            {
                focalVar = node.getAttributes().getNamedItem(
                        "value").getNodeValue();
            }
            else if (caseID == null && name.equals("CaseIDVar"))
            {

                caseID = node.getAttributes().getNamedItem(
                        "value").getNodeValue();
            }
            else if (caseLabel == null && name.equals("CaseLabelVar"))
            {
                caseLabel = node.getAttributes().getNamedItem(
                        "value").getNodeValue();
            }

            if (focalVar != null & caseID != null & caseLabel != null)
            {
                break;
            }
        }

        knnModel.setFocalVar(focalVar);
        knnModel.setCaseID(caseID);
        knnModel.setCaseLabel(caseLabel);

        Log.info("KNN Construct Parameters fields End");
    }    


    /**
     * Active mining fields become features, and a predicted field sets the response name and
     * whether it is categorical. The features are then ranked by importance and split into the
     * default display, peer and quadrant-map lists.
     */
    private void processMiningSchema()
    {
        ArrayList<Feature> activeFields = new ArrayList<Feature>();
        ArrayList<Feature> supplementaryFields = new ArrayList<Feature>();

        DataDictionary dataDictionary = dataModel.getDataDictionary();

        Iterator<MiningField> iter = dataModel.getMiningSchema().values()
                .iterator();
        while (iter.hasNext())
        {
            MiningField mf = iter.next();
            if (mf.getUsageType() == MiningField.FieldUsageType.active)
            {                
                activeFields.add(createFeature(mf, dataDictionary));
            }
            else if (mf.getUsageType() == MiningField.FieldUsageType.predicted)
            {
                String name = mf.getName();
                DataField df = dataModel.getDataField(name);                

                // Check whether the target is categorical or continuous
                boolean categorical = true;

                // The predicted field must exist in the data model with an optype. Any optype
                // other than exactly categorical is treated as continuous.
                String optype = df.getOptype();
                categorical = (optype.equals("categorical"));
                 
                knnModel.setResponse(name, categorical);
                
            }
            else if (mf.getUsageType() == MiningField.FieldUsageType.supplementary)
            {
                supplementaryFields.add(createFeature(mf, dataDictionary));
            }
        }
        
        // Sort active fields by descending importance
        Collections.sort(activeFields, new Comparator<Feature>()
                {
                    @Override
                    public int compare(Feature f2, Feature f1)
                    {
                        if (f1.getImportance() == null && f2.getImportance() != null)
                        {
                            return "0".compareTo(f2.getImportance().toString());
                        }
                        else if (f1.getImportance() != null && f2.getImportance() == null)
                        {
                            return f1.getImportance().toString().compareTo("0");
                        }
                        else if (f1.getImportance() != null && f2.getImportance() != null)
                        {
                            return f1.getImportance().compareTo(f2.getImportance());
                        }
                        else
                        {
                            return 0;
                        }
                    }
                });
        
        // Give feature index
        int size = activeFields.size();
        ArrayList<Feature> fullFeatureList = new ArrayList<Feature>();
        // Indexes are 1-based in importance order, so index 1 is the most important active
        // feature.
        for (int i=0; i<size; i++)
        {
            Feature f = activeFields.get(i);
            f.setFeatureIndex(i+1);
            fullFeatureList.add(i, f);
        }

        ArrayList<Feature> featureList = fullFeatureList;
        knnModel.setFeatureList(featureList);
                
        ArrayList<Feature> usedFeatureList = new ArrayList<Feature>();        
        int defaultSize = 0;
        // A null response name means the schema had no predicted field.
        if (knnModel.getResponseName() == null)
            defaultSize = DEFAULT_DISPLAYFEATURE_WITHOUTTARGET;
        else
            defaultSize = DEFAULT_DISPLAYFEATURE_WITHTARGET;

        // Example: 8 active features with a target gives 5 used features; 3 features without a
        // target gives all 3.
        int usedFeatureSize = Math.min(defaultSize, featureList.size());
        for (int i=0; i<usedFeatureSize; i++)
            usedFeatureList.add(featureList.get(i));
        knnModel.setUsedFeatures(usedFeatureList);

        // The default applies only while the model still reports 0. For example, 5 used features
        // gives 3 and 2 used features gives 2. A positive AnalysisOptions value read later
        // replaces it.
        if (knnModel.getNumberOfSelectedFeatures() == 0) {
        	int numSelected = usedFeatureList.size() > 3 ? 
        			3 : usedFeatureList.size();
            knnModel.setNumberOfSelectedFeatures(numSelected);            
        }
        knnModel.setUsedFeatureListInPeers(usedFeatureList);

        // The maximum number of used features is six, then extract the continuous 
        // features used in quadrantMap      
        List<Feature> continuousFeatureList = new ArrayList<Feature>();
        // Continuous features come from the full ranked list, not just the used ones, and the
        // quadrant map takes the first six of them.
        for (Feature feature : knnModel.getFeatureList()) 
        {
            if (!feature.isCategorical())
                continuousFeatureList.add(feature);
        }
        knnModel.setContinuousFeatureList(continuousFeatureList);
        List<Feature> usedFeaturesListInQuadrantMap = new ArrayList<Feature>();
        for (int i=0; i<Math.min(6, continuousFeatureList.size()); i++)
            usedFeaturesListInQuadrantMap.add(continuousFeatureList.get(i));
        
        // With no continuous features the setter is not called, so the model keeps its own
        // quadrant-map value.
        if (usedFeaturesListInQuadrantMap.size() > 0)
            knnModel.setUsedFeaturesListInQuadrantMap(usedFeaturesListInQuadrantMap);
    }

    /**
     * Maps each category id of the response field to its display value. The name map is left unset
     * when the lookup finds no field or the field has no values.
     */
    private void setNameMap()
    {
        DataField df = dataModel.getDataField(knnModel.getResponseName());
        if (df == null)
            return;
        

        Map<String, Value> valueMap = df.getValueMap();

        if (valueMap != null && valueMap.size() > 0)
        {
            Map<String, String> dataDisplayMap = new HashMap<String, String>();
            for(String valueId : valueMap.keySet())
            {
                Value value = valueMap.get(valueId);
                dataDisplayMap.put(valueId, value.getDisplayValue());
            }
            knnModel.setNameMap(dataDisplayMap);
        }
    }
}
