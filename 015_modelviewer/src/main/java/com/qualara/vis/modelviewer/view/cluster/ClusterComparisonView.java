/*
 * Turns the selected clusters of a clustering model into two tables for a side-by-side comparison,
 * then loads and localizes the layout that draws them. getSources walks the displayed cluster
 * features, and then the selected evaluation fields if enabled. Each feature gets one row number
 * shared by both tables: numeric features fill the quartile table, categorical features fill the
 * mode table, and each also gets a zero-filled placeholder row in the other table. Categories that
 * were never a selected cluster's mode are appended as empty rows. getSources sets
 * noAvailableData, which getSpecification reads, so the sources must be built before the
 * specification.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.ClusteringModel;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.datamodel.NumericInfo;
import com.qualara.vis.modelviewer.datamodel.PartitionFieldStats;
import com.qualara.vis.modelviewer.datamodel.UnivariateStats;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.datamodel.common.MiningSchema;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClusterComparisonView extends View
{
	
	/**
	 * Caps how many selected clusters add rows for each feature in addFeatureInfo;
	 * getSpecification shows a limit subtitle when more than this many are selected.
	 */
	private static final int MAX_CLUSTERS_SHOWN = 5;

	/**
	 * Maker method
	 */
	public static View makeView(DataModel model)
	{
		// Without a clustering model no view is built, so callers of makeView must handle a null
		// result.
		if (model.getClusteringModel() == null)
		{
			return null;
		}

		return new ClusterComparisonView(ViewType.CLUSTER_COMPARISON, model);
	}

	// There are two tables to be used in this view.
	// One for continuous and ordinal variables
	public final static String SOURCE_ID = "clusterData";
	/**
	 * Column order of the numeric table; the rows built in addFeatureInfo must follow it (19
	 * values), and getSources sorts on index 2 (FeatureLabel) and index 9 (importance).
	 */
	private final static String[] varNames =
		{"Feature", "Cluster", "FeatureLabel", "Q25", "Q75", "Median",
			"Q25Overall", "Q75Overall", "MedianOverall", "importance", "weight",
			"MinOverall", "MaxOverall", "Q25Label", "Q75Label", "MedianLabel", "Q25OverallLabel", "Q75OverallLabel", "MedianOverallLabel"};
	// The other for nominal variables
	public final static String CATSOURCE_ID = "catData";
	/**
	 * Column order of the categorical table (8 values); index 2 is the feature label and index 6
	 * the importance used for sorting.
	 */
	private final static String[] catVarNames =
		{"Feature", "Cluster", "FeatureLabel", "Freq", "Value", "Percent", "importance", "weight"};
		
	/**
	 * Set by getSources when no cluster feature produced a row, and read by getSpecification to
	 * pick the "no data" layout; it reflects only the latest getSources call.
	 */
	private  boolean noAvailableData = false; 
	public  ClusterComparisonView(ViewType type, DataModel model)
	{
		// The palette entries below change the map held by View, so they must follow the super
		// call.
		super(type, model);

		// Disable the Coordinates, Properties, Navigation and Interactions palettes
		paletteBehavior.put("coordinates", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("properties", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("navigation", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("interactions", GraphboardToolBar.Behavior.UNAVAILABLE);
	}

	@Override
	public List<Source> getSources(Locale locale) throws VisualizationException
	{
		List<Source> sources = new ArrayList<Source>();

		ArrayList<String[]> data = new ArrayList<String[]>();
		ArrayList<String[]> catData = new ArrayList<String[]>();

		// Get the feature list and display feature list
		List<Feature> featureList = dataModel.getClusterFeatureList();
		// save unused categories with their row numbers
		HashMap<String, featureCategory> unUsedCategories = new HashMap<String, featureCategory>();
		// One-based row number for each feature; it advances only when addFeatureInfo added rows,
		// so skipped features leave no gaps (features A hidden, B, C give B = 1, C = 2, counter
		// ends at 3).
		int counter = 1;
		noAvailableData = false;
		for (Feature f: featureList)
		{
			if (addFeatureInfo(f, data, catData, counter, unUsedCategories, locale))
				counter++;
		}
		// Only cluster features decide this flag; evaluation fields added afterwards do not clear
		// it.
		if (1 == counter)
			noAvailableData = true;
		// Last row number from cluster features; evaluation rows continue from counter, so passing
		// 1..lastClusterRow to the sorts below keeps evaluation rows out of the sorted range.
		int lastClusterRow = counter-1;
		if (dataModel.isClusterShowEvaluationField())
		{
			List<Feature> clusterSelectedEvalFeatureList = dataModel.getSelectedEvalFeatureList();
			for (Feature f: clusterSelectedEvalFeatureList)
			{
				if (addFeatureInfo(f,  data,  catData, counter, unUsedCategories, locale))
					counter++;
			}			
		}
		// add unused categories to data
		addEmptyCategories(catData, unUsedCategories);
		// By the time this runs, addEmptyCategories has already appended its rows, so the sorts
		// also see them. Both importance modes sort by label and then by importance.
		// sortFeaturesByDataOrder and any type not listed keep the model's feature order.
		final DataModel.ClusterViewType viewType = dataModel.getClusterSortFeatureType();
		if (viewType == DataModel.ClusterViewType.sortFeaturesByOverall 
		|| viewType == DataModel.ClusterViewType.sortFeaturesByWithinCluster)
		{
			// Sort continuous data order by feature label
			AbstractClustersMainView.sortFeatureByRowIndex(data, 2/*rowIndex*/, 1/*startRowNum*/, lastClusterRow/*endRowNum*/,new StringNoCaseComparator(locale));
			// Sort categorical data order by feature label
			AbstractClustersMainView.sortFeatureByRowIndex(catData, 2/*rowIndex*/, 1/*startRowNum*/, lastClusterRow,new StringNoCaseComparator(locale));
			// Sort continuous data order by overall importance
			AbstractClustersMainView.sortFeatureByOverallImportance(data, 9/*importanceRowIndex*/, 1/*startRowNum*/, lastClusterRow/*endRowNum*/);
			// Sort categorical data order by overall importance
			AbstractClustersMainView.sortFeatureByOverallImportance(catData, 6/*importanceRowIndex*/, 1/*startRowNum*/, lastClusterRow);
		}else if (viewType == DataModel.ClusterViewType.sortFeaturesByDataOrder )
		{
			// Already sorted by data order as it is saved.
		}else if (viewType == DataModel.ClusterViewType.sortFeaturesByName )
		{
			// Sort continuous data order by feature label
			AbstractClustersMainView.sortFeatureByRowIndex(data, 2/*rowIndex*/, 1/*startRowNum*/, lastClusterRow/*endRowNum*/,new StringNoCaseComparator(locale));
			// Sort categorical data order by feature label
			AbstractClustersMainView.sortFeatureByRowIndex(catData, 2/*rowIndex*/, 1/*startRowNum*/, lastClusterRow,new StringNoCaseComparator(locale));
		}

		// Both sources are always returned, even when empty, under the ids the layout refers to.
		sources.add(new ArraySource(varNames, data, SOURCE_ID));
		sources.add(new ArraySource(catVarNames, catData, CATSOURCE_ID));
		return sources;
	}

	/**
	 * Chooses between three results: the "no data" message when getSources found nothing, the
	 * selection instructions when no cluster is selected, or the localized comparison layout.
	 */
	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException
	{
		//If no features are selected or there are not features to be shown, display "no data available"
		if (noAvailableData){
			String message = ModelViewerInternationalization.getLocalizedMessage("noDataAvailable", locale);
			return makeNoViewSpecification(message);
		}
		String nLabel = ModelViewerInternationalization.getLocalizedMessage("labelForN", locale);
		String mode = ModelViewerInternationalization.getLocalizedMessage("mode", locale);

		// If there are no clusters selected, display the "No Data" template instead.
		List<String> selectedClusters = dataModel.getSelectedSubsets();
		if (selectedClusters == null || selectedClusters.size() == 0)
		{
			return getNoViewSpecification(locale);
		}
		
		// titleText, clusterSort and subtitleText are cast and used without a null check, so the
		// resource must define them; the popups are optional.
		VisualizationSpecification spec = makeSpecFromResource("ClusterComparison.xml");
		
		// Set the view title
		TextSpecification titleChild = (TextSpecification) spec.getSpecification("titleText");
		String comparisonText = ModelViewerInternationalization.getLocalizedMessage("clusterComparison", locale);
		titleChild.setText(comparisonText);

		// Localize popups
		String quantileLabel = ModelViewerInternationalization.getLocalizedMessage("quantile", locale);
		String medianLabel = ModelViewerInternationalization.getLocalizedMessage("median", locale);
		String overALlCluster = ModelViewerInternationalization.getLocalizedMessage("overallCluster", locale);
		// Each popup template is replaced only when its localized label is non-empty; otherwise
		// the resource's own template stays. With medianLabel "Median", popup1 becomes
		// "$[1]$\nMedian = $[2]$".
		PopupSpecification popup1 = (PopupSpecification) spec.getSpecification("popup1");
		if (popup1 != null)	{
			if (medianLabel != null && medianLabel.length() > 0)
				popup1.setOutputTemplate("$[1]$\n"+medianLabel+" = "+"$[2]$");
		}
		PopupSpecification popup2 = (PopupSpecification) spec.getSpecification("popup2");
		if (popup2 != null)	{
			if (quantileLabel != null && quantileLabel.length() > 0)
				popup2.setOutputTemplate("$[1]$\n"+quantileLabel+" 25 = "+"$[2]$\n"+quantileLabel+" 75 = "+"$[3]$\n");
		}
		PopupSpecification popup3 = (PopupSpecification) spec.getSpecification("popup3");
		if (popup3 != null)	{
			// popup3 is always replaced and uses named fields rather than positional $[n]$
			// placeholders.
			popup3.setOutputTemplate("$[cluster]$\n"+mode+ ": $[category]$ ($[percent]$%)\n"+nLabel+": $[frequency]$");
		}
		PopupSpecification popup4 = (PopupSpecification) spec.getSpecification("popup4");
		if (popup4 != null)	{
			if (quantileLabel != null && quantileLabel.length() > 0)
				popup4.setOutputTemplate(overALlCluster+"\n"+quantileLabel+" 25 = "+"$[1]$\n"+quantileLabel+" 75 = "+"$[2]$\n");
		}
		PopupSpecification popup5 = (PopupSpecification) spec.getSpecification("popup5");
		if (popup5 != null)	{
			if (quantileLabel != null && quantileLabel.length() > 0)
				popup5.setOutputTemplate(overALlCluster+"\n"+quantileLabel+" 25 = "+"$[1]$\n"+quantileLabel+" 75 = "+"$[2]$\n");
		}
		PopupSpecification popup6 = (PopupSpecification) spec.getSpecification("popup6");
		if (popup6 != null)	{
			if (medianLabel != null && medianLabel.length() > 0)
				popup6.setOutputTemplate(overALlCluster+"\n"+medianLabel+" = "+"$[1]$");
		}
		
		// Set the order of the selected clusters
		SimpleSortSpecification clusterSort = (SimpleSortSpecification) spec.getSpecification("clusterSort");
		// The chart's cluster order follows the order of the selection list.
		String[] selected = new String[selectedClusters.size()];
		selected = selectedClusters.toArray(selected);
		clusterSort.setCategoryOrder(selected);
		
		// Sets or hides the subtitle depending on how many clusters are selected
		TextSpecification subtitleText = (TextSpecification) spec.getSpecification("subtitleText");
		LabelSpecification labelParent = (LabelSpecification) subtitleText.getParent();
		TextStyle subtitleStyle = labelParent.getStyle();
		if (subtitleStyle != null)
		{
			// With six clusters selected, only the first five got rows in addFeatureInfo, so the
			// subtitle shows the limit message; with a null style nothing is toggled.
			if (dataModel.getSelectedSubsets().size() > MAX_CLUSTERS_SHOWN)
			{
				subtitleText.setText(ModelViewerInternationalization.getLocalizedMessage("selectedClustersLimit", locale));
				subtitleStyle.setVisible(true);
			}
			else
			{
				subtitleStyle.setVisible(false);
			}
		}

		return spec;
	}

	//**********************************************************************************************************
	// Private Internal Helpers
	//**********************************************************************************************************
	/**
	 * Appends variable information to either or both of the data and catData ArrayLists.  Returns true if any
	 * data (including catData) was added.
	 * 
	 * @param feature feature to add
	 * @param data ArrayList of String[] containing the data in the continuous table
	 * @param catData ArrayList of String[] containing the data in the categorical table
	 * @return boolean value indicating whether any data was added
	 */
	private boolean addFeatureInfo(Feature feature, 
			                       List<String[]> data, 
			                       List<String[]> catData,
			                       int counter,
			                       HashMap<String,featureCategory> unUsedCategories,
			                       Locale locale)
	{
		// For each selected cluster, up to MAX_CLUSTERS_SHOWN, this adds one row to each table for
		// the feature. The row in the table matching the feature's kind carries weight "1", and
		// the placeholder row in the other table carries weight "0". Every row uses the same
		// counter value.
		boolean dataRetuned = false;
		if (feature != null && feature.isDisplayed())
		{
			ClusteringModel model = dataModel.getClusteringModel();
			List<String> selectedSubsets = dataModel.getSelectedSubsets();
			if (selectedSubsets != null)
			{
				MiningSchema schema = dataModel.getMiningSchema();
				int count = 0; // Keep track of how many clusters have been added.  See MAX_CLUSTERS_SHOWN
				for (String subsetID : selectedSubsets)
				{
					// The count is raised before the cluster is looked up, so a missing cluster or
					// missing partition stats still uses up one of the slots.
					if (++count > MAX_CLUSTERS_SHOWN)
					{
						break;
					}

					Cluster cluster = model.getCluster(subsetID);
					if (cluster != null)
					{
						String clLabel = cluster.getLabel();
						// An empty or null label falls back to the subset id. A label in the
						// model's conflict set gets the cluster name appended, so "Young" with
						// name X becomes "Young(X)".
						if (clLabel == null || clLabel.length() == 0)
							clLabel = subsetID;
						else
						{
							if (model.getConflictLabels().contains(clLabel))
							{
								clLabel = clLabel + "(" + cluster.getClusterName() + ")";
							}
						}
						String fName = feature.getFeatureName();
						String fieldLabel = dataModel.getDisplayName(fName);
						// Without overall univariate stats the feature gets no rows for any
						// cluster, and the method returns false.
						UnivariateStats stats = dataModel.getUnivarStatsMap().get(fName);
						if (stats != null)
						{
							PartitionFieldStats pStats = dataModel.getPartition(subsetID).getPartitionFieldStatsMap().get(fName);
							
							// Just in case something is wrong and the partition is missing data
							if (pStats == null)
							{
								continue;
							}
							
							// A missing importance is written as "." in the importance column of
							// both tables.
							Double imp = schema.get(fName).getImportance();
							String impStr = imp == null ? "." : imp.toString();

							// Check if numeric
							NumericInfo nNumInfo = stats.getNumericInfo();
							// Overall numeric info decides the kind: if present, the feature is
							// treated as continuous and the partition's numeric info is read
							// without a null check.
							if (nNumInfo != null)
							{
								//For continuous var, compare partition's quartile info to overall distribution
								double all_median = nNumInfo.getMedian();
								double all_Q25 = nNumInfo.getQuantile25();
								double all_Q75 = nNumInfo.getQuantile75();
								double minValue = nNumInfo.getMinimum();
								double maxValue = nNumInfo.getMaximum();
								
								NumericInfo partNumInfo = pStats.getNumericInfo();

								double median = partNumInfo.getMedian();
								double Q25 = partNumInfo.getQuantile25();
								double Q75 = partNumInfo.getQuantile75();
								
								// Raw values go into the Q25/Q75/Median columns as String.valueOf
								// text, while these DataType-formatted strings fill the matching
								// *Label columns.
								String Q25Label = DataType.format(String.valueOf(Q25), fName, dataModel, locale);															
								String Q75Label = DataType.format(String.valueOf(Q75), fName, dataModel, locale);															
								String medianLabel = DataType.format(String.valueOf(median), fName, dataModel, locale);	
								
								String Q25OverALlLabel = DataType.format(String.valueOf(all_Q25), fName, dataModel, locale);															
								String Q75OverALlLabel = DataType.format(String.valueOf(all_Q75), fName, dataModel, locale);															
								String medianOverALlLabel = DataType.format(String.valueOf(all_median), fName, dataModel, locale);															

								data.add(new String[] {Integer.toString(counter), clLabel, fieldLabel,
							                      String.valueOf(Q25),
								                  String.valueOf(Q75), 
								                  String.valueOf(median), 
								                  String.valueOf(all_Q25), 
								                  String.valueOf(all_Q75), 
								                  String.valueOf(all_median),
								                  impStr,
								                  "1",
								                  String.valueOf(minValue),
								                  String.valueOf(maxValue),
								                  Q25Label, Q75Label, medianLabel, Q25OverALlLabel, Q75OverALlLabel, medianOverALlLabel});
								// Placeholder row keeping the categorical table aligned by row
								// number; weight "0" marks it as not real data.
								catData.add(new String [] {Integer.toString(counter), clLabel,fieldLabel,
										             "0"/*freqCount*/,
										             " "/*most frequent category*/,
										             "0" /*percentage*/,
										             impStr, 
										             "0"});
								dataRetuned = true;
							}
							else
							{
								// Check if categorical
								int maxFreqIndex = dataModel.getMostFrequencyIdx(fName, subsetID);
								// A negative index means no most-frequent category was found, so
								// nothing is added for this cluster.
								if (maxFreqIndex >= 0)
								{
								    String[] freqDist = dataModel.getFrequencyDistribution(fName, subsetID);
								    String maxFreqStr = freqDist[maxFreqIndex];
									DataField dataField = dataModel.getDataDictionary().get(fName);
									if (dataField != null)
									{
										ArrayList<Value> catArray = dataField.getValueArray();									
									    // An index beyond the field's category list is skipped,
									    // which also protects the catArray.get below.
									    if (maxFreqIndex < catArray.size())
										{
										    Double maxFreq = Double.parseDouble(maxFreqStr);
										    double totalFreq = pStats.getTotalFreq();
										    // Share of the partition that falls in the mode: a
										    // frequency of 30 with a total of 120 gives 25.0.
										    double percent = maxFreq * 100 / totalFreq;
										    Value mostFreqCat = catArray.get(maxFreqIndex);
										    String mostFreqCatStr = mostFreqCat.getDisplayValue();
										    // Falls back to the raw category value when there is
										    // no display value.
										    if (mostFreqCatStr == null || mostFreqCatStr.length() == 0)
										    	mostFreqCatStr = mostFreqCat.getValue();
										    catData.add(new String[] {Integer.toString(counter), clLabel, fieldLabel,
										             maxFreqStr,
										             mostFreqCatStr,
										             String.valueOf(percent),
										             impStr,
										             "1"});
										    // Numeric placeholder for a categorical feature: zeros
										    // for values and weight, and empty strings for the six
										    // label columns.
										    data.add(new String[] {Integer.toString(counter), clLabel,fieldLabel,
								                      "0",
									                  "0", 
									                  "0",
									                  "0",
									                  "0",
									                  "0",
									                  impStr,
									                  "0",
									                  "0",
									                  "0",
									                  "", "", "", "", "", ""});
										    dataRetuned = true;
											// save unused categories
										    saveUnUsedCategories(fieldLabel, catArray, mostFreqCat, counter,unUsedCategories);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return dataRetuned;
	}

	@Override
	public RebuildMethod needsRebuildForChange(DataModelChangeType dataModelChangeType)
	{
		// Cluster selection and main-view-type changes force a normal rebuild; other changes are
		// decided by View.
		switch (dataModelChangeType)
		{
			case CLUSTERS:
			case CLUSTER_MAINVIEW_TYPE:
				return RebuildMethod.NORMAL;
			default:
				return super.needsRebuildForChange(dataModelChangeType);
		}
	}	

	@Override
	public final ComponentNavigation.Method getMethod()
	{
		// Scroll navigation applies only while clusters are selected; with none, the "no
		// selection" layout uses the parent's method.
		List<String> selectedNodes = dataModel.getSelectedSubsets();
		if (selectedNodes == null || selectedNodes.size() == 0)
		{
			return super.getMethod();
		}
		return ComponentNavigation.Method.SCROLL;
	}

	/**
	 * Builds the "no cluster selected" layout from the instruction message. When it contains a
	 * label frame, a 12pt "cluster comparison" title frame, 0px from the top and 50px high, is
	 * added above it.
	 */
	public static VisualizationSpecification getNoViewSpecification(Locale locale) throws VisualizationException
	{
		// specification to show when no cluster is selected
		String instructions = ModelViewerInternationalization.getLocalizedMessage("clusterWithoutSelect", locale);

		VisualizationSpecification spec = makeNoViewSpecification(instructions);
		LabelFrameSpecification[] labelFrames = spec.findDescendantsOfType(LabelFrameSpecification.class);
		if (labelFrames.length > 0)
		{
			String text = ModelViewerInternationalization.getLocalizedMessage("clusterComparison", locale);
			LabelFrameSpecification labelFrame = new LabelFrameSpecification(text);                                                

		    StyleSpecification style = new StyleSpecification();
		    style.setFontSize(new Length("12pt"));
		    
		    LocationSpecification topLoc = new LocationSpecification(LocationPartType.TOP, new Length("0px"));
		    LocationSpecification heightLoc = new LocationSpecification(LocationPartType.HEIGHT, new Length("50px"));
		    labelFrame.addLocation(topLoc);
    	
		    labelFrame.addLocation(heightLoc);
		    labelFrame.getLabelChild().setStyle(style);
    	
		    // now add a location to attach the top of the existing labelFrame to the bottom of this frame
		    spec.addFrame(labelFrame);
		    LocationSpecification bottomOfPrev = new LocationSpecification(LocationPartType.TOP);
    	
		    bottomOfPrev.setAttachedTo(labelFrame);
		    // Only the first label frame found is re-anchored; any others keep their locations.
		    labelFrames[0].addLocation(bottomOfPrev);
		}
		return spec;
	}
	/**
	 * save unused categories of a nominal feature by featurename
	 * @param feature 
	 * @param catArray contains all possible categories
	 * @param save used category which should be removed
	 * @param num current row number
	 * @param unUsed all possible unused empty categories of a feature
	 */
	
	private void saveUnUsedCategories(String feature , ArrayList<Value> catArray, Value save, int num, HashMap<String, featureCategory> unUsed)
	{
		// The first call for a feature stores all of its categories minus this cluster's mode,
		// along with the row number. Later calls from other clusters only remove their own mode.
		// With categories a, b, c and modes a then b, {c} remains. List.remove drops only the
		// first matching entry.
		featureCategory fC = new featureCategory(num); 
		for (Value value: catArray)
			fC.categoryList.add(value.getValueToDisplay());
		fC.categoryList.remove(save.getValueToDisplay());
		featureCategory temp = unUsed.get(feature);
		if (null == temp)
			unUsed.put(feature, fC);
		else 
			temp.categoryList.remove(save.getValueToDisplay());
	}
	/**
	 * add empty unused categories to nominal data
	 * @param data
	 * @param unUsed all possible unused empty categories of a feature
	 */
	void addEmptyCategories(List<String[]> data, HashMap<String, featureCategory> unUsed)
	{
		// Any missing model or selection, or an empty selection, adds no rows.
		if (null == unUsed)
			return;
		ClusteringModel model = dataModel.getClusteringModel();
		if (null == model)
			return;
		List<String> selectedSubsets = dataModel.getSelectedSubsets();
		if (null == selectedSubsets)
			return;
		if (selectedSubsets.size() <= 0)
			return;
		// All empty rows take the first selected cluster's displayed label and the row number
		// stored by saveUnUsedCategories. Frequency, percent and importance are "0", and weight is
		// "1".
		Cluster cluster = model.getCluster(selectedSubsets.get(0));
		String clLabel =  cluster.getDisplayedLabel();
		for (Map.Entry<String, featureCategory> entry: unUsed.entrySet())
		{
			String feature = entry.getKey();
			featureCategory value = entry.getValue();
			for (String category: value.categoryList)
				data.add(new String [] {Integer.toString(value.rowNum), clLabel,feature,
			             "0", category, "0", "0", "1"});
		}
	}
	/**
	 * class to store an unused category
	 * number is the row number, category is all possible empty categories 
	 */
	private class featureCategory
	{
		/**
		 * Row number of the feature, taken from the first cluster that recorded it.
		 */
		private int rowNum;
		/**
		 * Display values of categories not yet seen as any processed cluster's mode.
		 */
		private ArrayList<String> categoryList;
		private featureCategory(int num) 
		{
			categoryList = new ArrayList<String>();
			rowNum = num;
		}
	}
}
