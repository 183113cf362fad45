/*
 * Builds and holds a k-nearest-neighbour view: rows keyed by case ID, each with its data values,
 * focal flag and neighbour list, plus feature lists, confusion matrices and error summaries keyed
 * by training or testing type. caseID, caseLabel and focalVar must be set before tables are
 * loaded, since they pick which columns become each row's ID, label and focal flag.
 * addOriginalDataTable must run before addNeighborsDistanceTable, which looks rows up by ID and
 * counts neighborsNumber, and addTestingSource reuses that count. Focal IDs and feature selections
 * are written to and read back from object streams in a fixed order.
 */
package com.qualara.vis.modelviewer.datamodel;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.exception.StateSerializeException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KnnModel {
	/**
	 * Keeps the table's row order; a later row with an ID that is already present replaces the
	 * earlier one.
	 */
	private LinkedHashMap<String, KnnDataRow> rowMap = new LinkedHashMap<String, KnnDataRow>();
	private String focalVar;
	private String caseID;
	private String caseLabel;
	private List<Feature> featureList;
	private String responseName;
	private boolean responseCategorical;
	/**
	 * Counted from the columns of the neighbour-distance table and reused when testing rows are
	 * read.
	 */
	private int neighborsNumber;
	private Map<String, String> nameMap;
	private int k;
	private int numberOfSelectedFeatures;

	private List<Feature> continuousFeatureList;
	private List<Feature> usedFeatures;
	private List<Feature> usedFeaturesListInQuadrantMap;
	private List<Feature> usedFeatureListInPeers;
	
	private Map<String, SimpleTable> simpleTables;
	/**
	 * Keyed by row type: getConfusionMatrixTableForTesting reads the TRAINING_STR entry for its
	 * category order, and addTestingSource stores the TESTING_STR entry, so this map must be set
	 * before it runs for a categorical response, as must errorSummarys for a continuous one.
	 */
	private Map<String, ConfusionMatrixTable> confusionMatrixTables;
	private Map<String, String> errorSummarys;
	
	/**
	 * Column names read from a testing Source for each row's ID, focal flag and label.
	 */
	public static final String TESTING_ID_COLUMN="ID";
	public static final String TESTING_FOCAL_COLUMN="Focal";
	public static final String TESTING_LABEL_COLUMN="Label";
	private static final String KNN_COLUMN_PREDICTION="prediction";
	private static final String KNN_COLUMN_DISTANCE="distance";
	private static final String KNN_COLUMN_NEIGHBOR="neighbor";
	
	public LinkedHashMap<String, KnnDataRow> getRowMap() {
		return rowMap;
	}

	public void setRowMap(LinkedHashMap<String, KnnDataRow> rowMap) {
		this.rowMap = rowMap;
	}

	public void setFocalVar(String var) {
		focalVar = var;
	}

	public void setCaseID(String caseID) {
		this.caseID = caseID;
	}

	public void setCaseLabel(String caseLabel) {
		this.caseLabel = caseLabel;
	}

	public String getFocalVar() {
		return focalVar;
	}

	public String getCaseID() {
		return caseID;
	}

	public String getCaseLabel() {
		return caseLabel;
	}

	public List<Feature> getFeatureList() {
		return featureList;
	}

	public void setFeatureList(List<Feature> featureList) {
		this.featureList = featureList;
	}

	public void setResponse(String responseName, boolean isCategorical) {
		this.responseName = responseName;
		this.responseCategorical = isCategorical;
	}

	public String getResponseName() {
		return responseName;
	}

	public boolean isResponseCategorical() {
		return responseCategorical;

	}

	public int getNeighborsNumber() {
		return neighborsNumber;
	}

	/**
	 * Collects, in rowMap order, the IDs of rows whose focal flag is FOCAL_STR; every row needs a
	 * non-null focal value here.
	 */
	public List<String> getFocalCaseIDs() {
		List<String> ret = new ArrayList<String>();
		Collection<KnnDataRow> vec = rowMap.values();
		KnnDataRow r = null;

		for (Iterator<KnnDataRow> iter = vec.iterator(); iter.hasNext();) {
			r = iter.next();
			if (r.getFocal().equals(KnnDataRow.FOCAL_STR)) {
				ret.add(r.getId());
			}
		}
		return ret;
	}

	public void setNameMap(Map<String, String> nameMap) {
		this.nameMap = nameMap;
	}

	/**
	 * Maps each name through nameMap and keeps the original where there is no entry; e.g. with
	 * nameMap {a→Age}, [a, b] gives [Age, b]. With no nameMap the input array itself is returned.
	 */
	public String[] getNames(String[] names) {
		if (nameMap == null) {
			return names;
		}
		String[] newNames = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			if (nameMap.get(names[i]) != null) {
				newNames[i] = nameMap.get(names[i]);
			} else {
				newNames[i] = names[i];
			}
		}
		return newNames;
	}

	public void setK(int k) {
		this.k = k;
	}
	
	public void setNumberOfSelectedFeatures(int n){
		numberOfSelectedFeatures=n;
	}

	public int getK() {
		return k;
	}
	
	public int getNumberOfSelectedFeatures(){
		return numberOfSelectedFeatures;
	}

	public List<Feature> getContinuousFeatureList() {
		return continuousFeatureList;
	}

	public void setContinuousFeatureList(List<Feature> continuousFeatureList) {
		this.continuousFeatureList = continuousFeatureList;
	}

	public List<Feature> getUsedFeatures() {
		return usedFeatures;
	}

	public void setUsedFeatures(List<Feature> usedFeatures) {
		this.usedFeatures = usedFeatures;
	}

	public List<Feature> getUsedFeaturesListInQuadrantMap() {
		return usedFeaturesListInQuadrantMap;
	}

	public void setUsedFeaturesListInQuadrantMap(
			List<Feature> usedFeaturesListInMap) {
		this.usedFeaturesListInQuadrantMap = usedFeaturesListInMap;
	}

	public List<Feature> getUsedFeatureListInPeers() {
		return usedFeatureListInPeers;
	}

	public void setUsedFeatureListInPeers(List<Feature> usedFeatureListInPeers) {
		this.usedFeatureListInPeers = usedFeatureListInPeers;
	}
	
	public Map<String, ConfusionMatrixTable> getConfusionMatrixTables() {
		return confusionMatrixTables;
	}

	public void setConfusionMatrixTables(
			Map<String, ConfusionMatrixTable> confusionMatrixTables) {
		this.confusionMatrixTables = confusionMatrixTables;
	}

	public Map<String, String> getErrorSummarys() {
		return errorSummarys;
	}

	public void setErrorSummarys(Map<String, String> errorSummarys) {
		this.errorSummarys = errorSummarys;
	}

	public Map<String, SimpleTable> getSimpleTables() {
		return simpleTables;
	}

	public void setSimpleTables(Map<String, SimpleTable> simpleTables) {
		this.simpleTables = simpleTables;
	}

	public void addOriginalDataTable(SimpleTable dataTable) {
		String[] columnName = dataTable.getColumnNames();
		List<String[]> tableData = dataTable.getRowList();
		for (String[] row : tableData) {
			// Only rows with exactly one cell per column name become training rows; rows of any
			// other length are skipped.
			if (row.length != columnName.length) {
				continue;
			}
			Map<String, String> map = new LinkedHashMap<String, String>();
			KnnDataRow modelRow = new KnnDataRow();
			modelRow.setType(KnnDataRow.TRAINING_STR);
			// Starts at 1, so column 0 never enters the data map and never supplies the ID, label
			// or focal flag.
			for (int i = 1; i < columnName.length; i++) {
				String key = columnName[i];
				map.put(key, row[i]);
				// The caseID column's value becomes the rowMap key, so a row whose table has no
				// such column is stored under a null key.
				if (key.equals(caseID)) {
					modelRow.setId(row[i]);
				} else if (key.equals(caseLabel)) {
					// These two raw values are shown as DataModel.missingValueReplacement; any
					// other value, null included, is kept as the label.
					if (row[i]!=null && (row[i].equals("__MISSING__") || row[i].equals("-1.79769313486232e+308"))) {
						modelRow.setLabel(DataModel.missingValueReplacement);
					}else{
						modelRow.setLabel(row[i]);
					}
				} else if (key.equals(focalVar)) {
					modelRow.setFocal(row[i]);
				}
			}

			modelRow.setDataMap(map);
			rowMap.put(modelRow.getId(), modelRow);
		}
		
	}

	public void addNeighborsDistanceTable(SimpleTable neighborsDisTable) {
		neighborsNumber = 0;
		String[] columnName = neighborsDisTable.getColumnNames();
		Map<String, Integer> mapName2Index = new LinkedHashMap<String, Integer>();

		for (int i = 0; i < columnName.length; i++) {
			String col = columnName[i];
			mapName2Index.put(col, i);
			// A column counts only if it is longer than the bare word, so a plain neighbor column
			// is ignored; e.g. columns ID, neighbor1, distance1, neighbor2, distance2 give
			// neighborsNumber 2.
			if (col.length() > 8 && col.startsWith("neighbor") ) {
				neighborsNumber++;
			}
		}

		List<String[]> rowlist = neighborsDisTable.getRowList();
		for (String[] row : rowlist) {
			// Needs a column named caseID, and the value is looked up in rowMap, so that row must
			// already have been loaded by addOriginalDataTable.
			String rowid = row[mapName2Index.get(caseID)];
			if (rowid == null) {
				continue;
			}
			
			ArrayList<Neighbor> neighbors = new ArrayList<Neighbor>();
			// Expects neighborN and distanceN columns for N from 1 to neighborsNumber; predictionN
			// is optional and becomes an empty string when its column is absent.
			for (int i = 1; i <= neighborsNumber; i++) {
				String name = row[mapName2Index.get("neighbor" + i)];
				String distance = row[mapName2Index.get("distance" + i)];
				String prediction = "";
				if(mapName2Index.get("prediction" + i)!=null)
					prediction=row[mapName2Index.get("prediction" + i)];
				neighbors.add(new Neighbor(name, distance,prediction));
			}
			rowMap.get(rowid).setNeighborInfo(neighbors);
		}
		
	}

	/**
	 * Drops everything an earlier addTestingSource added, so loading test data again does not mix
	 * old and new rows or results.
	 */
	private void removeTestingSource() {
		//remove testing KnnDataRow from rowMap
		for (Iterator<KnnDataRow> iter = rowMap.values().iterator(); iter.hasNext();) {
			// Removal goes through the iterator, which is what allows deleting entries during the
			// scan.
			if(iter.next().getType().equals(KnnDataRow.TESTING_STR)){
				iter.remove();
			}
		}
		
		//remove testing confusionMatrixTable from confusionMatrixTables
		if(confusionMatrixTables!=null){
			for(String type: confusionMatrixTables.keySet()){
				if(type.equals(KnnDataRow.TESTING_STR)){
					confusionMatrixTables.remove(type);
				}
			}
		}
		
		//remove testing ErrorSummary from errorSummary
		if(null!=errorSummarys){
			for(String type: errorSummarys.keySet()){
				if(type.equals(KnnDataRow.TESTING_STR)){
					errorSummarys.remove(type);
				}
			}
		}
	}

	public void addTestingSource(Source source) throws VisualizationException {
		removeTestingSource();
		// Sized by source.size(); rows skipped for a null ID leave null entries at the end of both
		// arrays.
		String[][] labelPredicition=new String[2][source.size()];
		Integer rowIndex=0;
		for (Iterator iter = source.iterator(null); iter.hasNext();) {
			Row row = (Row)iter.next();
			String rowid=row.getString(TESTING_ID_COLUMN);
			if(rowid==null){
				continue;
			}
			KnnDataRow modelRow = new KnnDataRow();
			ArrayList<Neighbor> neighbors = new ArrayList<Neighbor>();
			modelRow.setId(rowid);
			// Focal and label fall back to an empty string only when reading the column throws; an
			// empty focal value counts as not focal.
			modelRow.setFocal(getStringNotNull(row, TESTING_FOCAL_COLUMN));
			modelRow.setType(KnnDataRow.TESTING_STR);
			modelRow.setLabel(getStringNotNull(row, TESTING_LABEL_COLUMN));
			Map<String, String> map=new HashMap<String,String>();
			// Only the response and the model's features are copied, whereas training rows carry
			// every column except the first.
			map.put(responseName, getStringNotNull(row, responseName));
			for (Feature f :featureList){
				String fName=f.getFeatureName();
				map.put(fName, getStringNotNull(row, fName));
			}

			modelRow.setDataMap(map);
			// Uses neighborsNumber from the last addNeighborsDistanceTable call; without that call
			// it is 0 and testing rows get no neighbours.
			for (int i = 1; i <= neighborsNumber; i++) {
				String name = row.getString("neighbor" + i);

				String distance = row.getString("distance" + i);

				String prediction = row.getString("prediction" + i);
				
				neighbors.add(new Neighbor(name, distance,prediction));
			}
			modelRow.setNeighborInfo(neighbors);
			rowMap.put(rowid, modelRow);
			
			String responseValue=row.getString(getResponseName());	
			// Array row 0 holds the observed response, with blank or null becoming
			// observedMissing; array row 1 holds the prediction at the largest neighbour count,
			// e.g. prediction3 with 3 neighbours.
			labelPredicition[0][rowIndex]= responseValue==null||responseValue.length()==0?"observedMissing":responseValue;
			labelPredicition[1][rowIndex]=row.getString("prediction"+ neighborsNumber);
			rowIndex++;
		}
		
		// A categorical response gets a confusion matrix, and a continuous one gets a sum of
		// squared errors.
		if(isResponseCategorical()){
			ConfusionMatrixTable testingCfTable=  getConfusionMatrixTableForTesting(labelPredicition);
			confusionMatrixTables.put(KnnDataRow.TESTING_STR, testingCfTable);
		}else{
			String testingErrorSummary=getErrorSummaryForTesting(labelPredicition);
			errorSummarys.put(KnnDataRow.TESTING_STR, testingErrorSummary);
		}
	}

	
	/**
	 * get ConfusionMatrixTable in testing data
	 * @param labelPredicition, 2d array, [0], lable in testing data, [1]: predicted label
	 * @return the confusion matrix of observed against predicted labels
	 */
	private ConfusionMatrixTable getConfusionMatrixTableForTesting(String[][] labelPredicition){
		
		// Categories and their order come from the training confusion matrix, so that entry must
		// already exist.
		List<String> conlumnName=Arrays.asList(confusionMatrixTables.get(KnnDataRow.TRAINING_STR).getColumnNames());
		List<String> trainingLabel=Arrays.asList(labelPredicition[0]);
		List<String> predictedLabel=Arrays.asList(labelPredicition[1]);
		
		
		//prepare raw frequency confusion matrix
		Map<String, int[]> rawFrequencyMap=new HashMap<String,int[]>();
		// Counts how often each observed label was predicted as each known category; e.g. observed
		// A with prediction B adds 1 to rawFrequencyMap[A][index of B]. Predictions that are null
		// or not training categories are not counted, and an observed label with no counted
		// prediction gets no entry.
		for(int i=0;i<labelPredicition[0].length;i++){
			String s1=trainingLabel.get(i);
			String s2=predictedLabel.get(i);
			int[] f=rawFrequencyMap.get(s1);
			if(null==f){
				f=new int[conlumnName.size()];
			}
			if(s2!=null && conlumnName.indexOf(s2)!=-1){
				f[conlumnName.indexOf(s2)]=f[conlumnName.indexOf(s2)]+1;
				rawFrequencyMap.put(s1, f);
			}	
		}
		
		//prepare 2d string array for ConfusionMatrixTable, therefore, covering missing value
		Map<String,String[]> matrix=new HashMap<String, String[]>();
		String missingCategory="observedMissing";
		// Result rows are predicted categories and columns are observed labels: cell (i, s) holds
		// how many rows observed as s were predicted as category i, and the last column does this
		// for observedMissing.
		for(int i=0;i<conlumnName.size();i++){
			for(String s: conlumnName){
				matrix=addColumns(conlumnName, matrix, i,rawFrequencyMap,s);
			}//counting missing
			matrix=addColumns(conlumnName, matrix, i,rawFrequencyMap,missingCategory);
			
		}
		// Columns get the extra observedMissing entry, while rows are only the training
		// categories.
		List<String> columns=new ArrayList<String>(conlumnName);
		columns.add(missingCategory);
		List<String> rows=new ArrayList<String>(conlumnName);
		return new ConfusionMatrixTable(matrix, columns.toArray(new String[columns.size()]), rows.toArray(new String[rows.size()]));
	}
	
	/**
	 * Fills one cell of the row for category i: the count of cases observed as column and
	 * predicted as category i, or "0" when that observed label was never counted. A column outside
	 * the category list, such as observedMissing, goes to the extra last slot, and the updated map
	 * is returned.
	 */
	private Map<String, String[]> addColumns(List<String> conlumnName, Map<String,String[]> matrix,int i,Map<String, int[]> rawFrequencyMap,String column){
		String[] r=matrix.get(conlumnName.get(i));
		if(null==r){
			r=new String[conlumnName.size()+1];
		}
		//nameIndex is index in confusion matrix table
		int nameIndex=conlumnName.indexOf(column)==-1?conlumnName.size():conlumnName.indexOf(column);
		if(null==rawFrequencyMap.get(column)){
			r[nameIndex]="0";
		}else{
			r[nameIndex]=String.valueOf(rawFrequencyMap.get(column)[i]);
		}
		matrix.put(conlumnName.get(i),r);
		return matrix;
	}
	
	
	/**
	 * Sums the squared differences of observed and predicted values, and a pair for which
	 * subtration throws NumberFormatException adds 0; e.g. observed 3 with prediction 1.5 adds
	 * 2.25. The total is rounded up to 3 decimals, so 2.2501 becomes 2.251.
	 */
	private String getErrorSummaryForTesting(String[][] labelPredicition){
		Double testingErrorSS= 0.0;
		for(int i=0;i<labelPredicition[0].length;i++){
			Double subtration=0.0;
			try{
				subtration= ModelQualityTable.subtration(labelPredicition[0][i], labelPredicition[1][i]);
			}catch(NumberFormatException nfe){
				subtration=0.0;
			}
			Double scale=Math.pow(Math.abs(subtration),2);
			testingErrorSS+=scale;
		}
		return String.valueOf(new BigDecimal(testingErrorSS).setScale(3, BigDecimal.ROUND_UP));
	}
	
	/**
	 * Returns an empty string only when reading the column throws VisualizationException; a null
	 * read from the row is returned unchanged.
	 */
	private String getStringNotNull(Row row,String column){
		String ret="";
		try {
			ret=row.getString(column);
			return ret;
		} catch (VisualizationException e) {
			return "";
		}
		
	}
	
	/**
	 * Clears every row's flag first, so the list replaces the selection instead of adding to it,
	 * and IDs not in rowMap are ignored. The flag strings pass through setFocal because they parse
	 * as 0 and 1.
	 */
	public void setFocalIDs(ArrayList<String> focalIDs) {
		KnnDataRow r = null;
		for (Iterator<KnnDataRow> iter = rowMap.values().iterator(); iter.hasNext();) {
			r = iter.next();
			r.setFocal(KnnDataRow.NOTFOCAL_STR);
		}
		for (String id : focalIDs) {
			r = rowMap.get(id);
			if (r != null) {
				r.setFocal(KnnDataRow.FOCAL_STR);
			}
		}
	}

	public void setUsedFeatureListInPeers(ArrayList<String> usedFeatuers) {
		usedFeatureListInPeers =selectedFeatureByName(usedFeatuers);
	}

	public void setUsedFeaturesListInQuadrantMap(
			ArrayList<String> usedFeatuers) {
		usedFeaturesListInQuadrantMap =selectedFeatureByName(usedFeatuers);
	}

	/**
	 * Follows the order of the given names and takes the first used feature with each name,
	 * dropping names with no match; usedFeatures must be set first.
	 */
	public ArrayList<Feature> selectedFeatureByName(ArrayList<String> usedFeatuers) {
		ArrayList<Feature> selected = new ArrayList<Feature>();
		for (String n : usedFeatuers) {
			for (Feature f : usedFeatures) {
				if (f.getFeatureName().equals(n)) {
					selected.add(f);
					break;
				}
			}
		}
		return selected;
	}

	/**
	 * Writes k, the focal IDs, the peer feature names and the quadrant-map feature names, in the
	 * order deserializeState reads them. A null quadrant-map list is written as empty, and any
	 * failure, a null peer list included, is wrapped in StateSerializeException.
	 */
	public void serializeState(ObjectOutputStream os) throws ModelViewerException {
			try {
				os.writeInt(getK());
				ArrayList<String> list = new ArrayList<String>();
				list.addAll(getFocalCaseIDs());
				os.writeObject(list);
				
				ArrayList<String> featuresNameFmPeer = new ArrayList<String>();
				for (Feature f : getUsedFeatureListInPeers()) {
					featuresNameFmPeer.add(f.getFeatureName());
				}
				os.writeObject(featuresNameFmPeer);
				
				ArrayList<String> featuresNameFmMap = new ArrayList<String>();
				if (getUsedFeaturesListInQuadrantMap() != null) {
					for (Feature f : getUsedFeaturesListInQuadrantMap()) {
						featuresNameFmMap.add(f.getFeatureName());
					}
				}
				os.writeObject(featuresNameFmMap);
			}catch (Exception e){
				throw new StateSerializeException(e);
			}
	}

	@SuppressWarnings("unchecked")
	public void deserializeState(ObjectInputStream is) throws ModelViewerException {
		try{
			setK(is.readInt());
			ArrayList<String> list = (ArrayList<String>) is.readObject();
			setFocalIDs(list);

			ArrayList<String> featuresNameFmPeer = (ArrayList<String>) is.readObject();
		
			setUsedFeatureListInPeers(featuresNameFmPeer);

			ArrayList<String> featuresNameFmMap = (ArrayList<String>) is.readObject();
			setUsedFeaturesListInQuadrantMap(featuresNameFmMap);
			
		}catch(Exception e){
			throw new StateSerializeException(e);
		}
	}

}
