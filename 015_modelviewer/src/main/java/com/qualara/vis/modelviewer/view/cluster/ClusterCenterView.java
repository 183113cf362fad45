/*
 * Builds the cluster-center table and the chart specification that shows it. fillInTableData
 * writes one row per cluster for the label, and optionally for the description and membership. It
 * then writes one row per cluster for each displayed input feature and each selected evaluation
 * field: the mean for continuous features, or the most frequent category with its share for
 * categorical ones. getTableSource then reorders feature rows and clusters by the data model's
 * sort settings and wraps the rows in an ArraySource. getSpecification loads clusterCenters.xml
 * and fills in localized titles, category order, corner label and popup templates.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.ClusteringModel;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.datamodel.NumericInfo;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.label.TextSpecification;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * View showing the cluster centers: one column per cluster with its label,
 * description, membership and the center of each feature.
 * 
 */
public class ClusterCenterView extends AbstractClustersMainView {
	/**
	 * Dataset id given to the ArraySource built by getTableSource.
	 */
	public static final String tableDataSetId = "tableData";

	/**
	 * Every row built in fillInTableData has these 11 entries in this order; the sorts address
	 * columns by index: 2 for the cluster name, 3 for importance and 5 for the feature display
	 * name.
	 */
	protected static final String[] tableVarNames = { 
	/* 0 */	 "Row1", 
	/* 1 */	 "Cluster1", 
	/* 2 */	 "ClusterLabel1", 
	/* 3 */	 "importance",
	/* 4 */	 "Color1",
	/* 5 */	 "cellText1",
	/* 6 */	 "popup", 
	/* 7 */	 "cellNumeric1", 
	/* 8 */	 "inputFeatures1", 
	/* 9 */	 "evaluation",
	/* 10 */	"statistic" };

	/**
	 * Written to the Color1 column for header rows and for features whose importance is null.
	 */
	protected static final String fullyTransparent = "";

	// is an evaluation field or not
	protected static final String notEvaluation = "0";
	/**
	 * Written to column 9 for evaluation-field rows; input-feature and header rows get
	 * notEvaluation.
	 */
	private static final String isEvaluation = "1";


	/**
	 * Rows 1 to 3 hold label, description and membership, so feature row numbers begin at
	 * TABLE_START_ROW = 4.
	 */
	public ClusterCenterView(ViewType viewType, DataModel dataModel) {
		super(viewType, dataModel);
		paletteBehavior.put("clustering", GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);
		// feature rows start at row 4
		TABLE_START_ROW = 4;
	}

	/**
	 * Returns null when there is no clustering model, so callers must check before using the view.
	 */
	public static AbstractClustersMainView makeView(DataModel dataModel) {
		if (dataModel.getClusteringModel() == null)
			return null;
		return new ClusterCenterView(ViewType.CLUSTERSBASIC, dataModel);
	}

	@Override
    public List<Source> getSources(Locale locale) {
		List<Source> sources;
		sources = new ArrayList<Source>();
		sources.add(getTableSource(locale));
		sources.add(getMembershipSource(locale));

		return sources;
	}

	@Override
    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
		VisualizationSpecification vizSpec;
		// The resource name comes from getVizfileName, so a subclass can swap the spec file.
		vizSpec = makeSpecFromResource(getVizfileName());

		CategoricalDomainSpecification dom;
		
		// modify the sort order of the domain
		dom = (CategoricalDomainSpecification) vizSpec
				.getSpecification("inputDomain");
		// The custom order matches the group strings that fillInTableData writes into column 8, so
		// label rows come first and evaluation fields last.
		if (dom != null) {
			SimpleSortSpecification sort = new SimpleSortSpecification(
					SortMethodType.CUSTOM);
			sort.setCategoryOrder(new String[] { getLabelString(locale),
					getDescriptionString(locale),
					getMembershipString(locale), getFeaturesString(locale),
					getEvaluationFieldsString(locale) });
			dom.setSortChild(sort);
		}

		TextSpecification txt;

		// titleText, legendTitle and tableLayout are cast and used without a null check, so the
		// spec file must define them.
		txt = (TextSpecification) vizSpec
				.getSpecification("titleText");
		txt.setText(ModelViewerInternationalization.getLocalizedMessage(
            "clustersTitle", locale));

		txt = (TextSpecification) vizSpec
				.getSpecification("legendTitle");
		txt.setText(ModelViewerInternationalization.getLocalizedMessage(
            "featureImportance", locale));

		TableLayoutSpecification tableLayout;
		TextSpecification[] tspecs;

		tableLayout = (TableLayoutSpecification) vizSpec
				.getSpecification("tableLayout");
		tspecs = tableLayout.getCornerLabelChild().getTextSpecifications();

		// Only the first corner label text is replaced; any further ones keep the text from the
		// spec file.
		if (tspecs.length > 0)
			tspecs[0].setText(ModelViewerInternationalization
					.getLocalizedMessage("cluster", locale));

		modifyRowDomains(vizSpec, "rowDomain",
				"inputDomain");
		modifyColumnDomain(vizSpec,
				"columnDomain");

		PopupSpecification popup;

		popup = (PopupSpecification) vizSpec
				.getSpecification("popup1");
		// When the localized label is missing or empty, the template from the spec file is left
		// unchanged. The full popup shows feature, importance, statistic and cell value;
		// popup1Light is used only when popup1 is absent.
		if (popup != null) {
			String importLabel = ModelViewerInternationalization
					.getLocalizedMessage("Importance", locale);
			if (importLabel != null && importLabel.length() > 0) {
				String template = "$[feature]$\n"
						+ importLabel
						+ " = $[importance]$\n$[statistic]$: $[cell]$";
				popup.setOutputTemplate(template);
			}
		} else {
			// no full popup in the spec - fall back to the light popup
			popup = (PopupSpecification) vizSpec
					.getSpecification("popup1Light");
			if (popup != null) {
				String importLabel = ModelViewerInternationalization
						.getLocalizedMessage("Importance", locale);
				if (importLabel != null && importLabel.length() > 0) {
					String template = "$[feature]$\n"
							+ importLabel
							+ " = $[importance]$";
					popup.setOutputTemplate(template);
				}
			}
		}
		popup = (PopupSpecification) vizSpec
				.getSpecification("popup2");
		// The membership popup is set only when both localized labels are non-empty.
		if (popup != null) {
			String clusterLabel = ModelViewerInternationalization.
                getLocalizedMessage("cluster", locale);
			String membershipLabel = ModelViewerInternationalization
					.getLocalizedMessage("membership", locale);
			if (clusterLabel != null && clusterLabel.length() > 0
					&& membershipLabel != null && membershipLabel.length() > 0) {
				String template = clusterLabel + ": $[cluster]$\n"
						+ membershipLabel + ": $[size]$ $[percent]$";
				popup.setOutputTemplate(template);
			}

		}

		return vizSpec;
	}
	
	protected String getVizfileName() {
		return "clusterCenters.xml";
	}

	protected Source getTableSource(Locale locale) {

		List<String[]> tableData;
		tableData = new ArrayList<String[]>();
		// Rows must be filled before sorting, because fillInTableData sets lastFeatureRowIndex,
		// which bounds the feature sorts.
		fillInTableData(tableData, locale);
		DataModel.ClusterViewType sortType;
		sortType = dataModel.getClusterSortFeatureType();
		// Feature sorts act only on rows TABLE_START_ROW to lastFeatureRowIndex, so header and
		// evaluation rows keep their places. The within-cluster sort keys on column 2, the cluster
		// name.
		if (sortType == DataModel.ClusterViewType.sortFeaturesByOverall) {
			sortFeaturesByImportance(tableData, locale);
		} else if (sortType == DataModel.ClusterViewType.sortFeaturesByWithinCluster) {
			// column index is 2
			sortFeaturesByWithinCluster(tableData, 2, TABLE_START_ROW,
					lastFeatureRowIndex);
		} else if (sortType == DataModel.ClusterViewType.sortFeaturesByDataOrder) {
			sortFeaturesByDataOrder(tableData);
		} else if (sortType == DataModel.ClusterViewType.sortFeaturesByName) {
			sortFeaturesByName(tableData, locale);
		}

		// The cluster ordering is chosen separately and always runs after the feature ordering.
		// Any other setting leaves clusters in model order.
		sortType = dataModel.getClusterSortClusterType();
		if (sortType == DataModel.ClusterViewType.sortClustersBySize) {
			sortClustersBySize(tableData, 2);
		} else if (sortType == DataModel.ClusterViewType.sortClustersByName) {
			sortClustersByName(tableData, 2);
		} else if (sortType == DataModel.ClusterViewType.sortClustersByLabel) {
			sortClustersByLabel(tableData, 2);
		}

		ArraySource source = new ArraySource(tableVarNames, tableData,
				tableDataSetId);
		return source;
	}

	protected void fillInTableData(List<String[]> tableData, Locale locale) {
		// lastFeatureRowIndex is reset here so a stale value from an earlier call can't bound the
		// sorts.
		lastFeatureRowIndex = 0;
		// A null locale falls back to the JVM default, which both the number format and the
		// localized strings then use.
		if (locale == null) {
			locale = Locale.getDefault();
		}

		// -- Prepare cluster names and sizes --
		nameSizeMap.clear();
		nameLabelMap.clear();
		clusterImportances.clear();
		// These localized group names go into column 8 of the header rows; the spec's custom
		// category order sorts on them.
		String noLabel = getLabelString(locale);
		String noDescription = getDescriptionString(locale);
		String noMember = getMembershipString(locale);

		ClusteringModel clusterModel;
		clusterModel = dataModel.getClusteringModel();

		ArrayList<Cluster> clusters;
		clusters = clusterModel.getClusters();

		int clusterNumber;
		NumberFormat format;
		format = NumberFormat.getNumberInstance(locale);

		format.setMaximumFractionDigits(1);
		format.setMinimumFractionDigits(1);
		clusterNumber = 1;
		for (Cluster cluster : clusters) {
			String theName;
			theName = cluster.getClusterName();
			// remember the importances of each cluster
			clusterImportances.put(theName, cluster.getImportances());
			int totalClusterSize = clusterModel.getTotalClusterSize();

			String row = String.valueOf(clusterNumber);
			// Label row "1". The popup column gets nullIfShort applied to the label with a limit
			// of 10; the description row below uses a limit of 20.
			tableData.add(new String[] { "1", row, theName, null,
					fullyTransparent, cluster.getLabel(),
					nullIfShort(cluster.getLabel(), 10), null, noLabel,
					notEvaluation, null, });
			if (dataModel.isClusterShowDescription()) {
				tableData.add(new String[] { "2", row, theName, null,
						fullyTransparent, cluster.getCustomDescription(),
						nullIfShort(cluster.getCustomDescription(), 20), null,
						noDescription, notEvaluation, null, });
			}

			// For example, size 25 of a total of 200 gives 12.5, formatted as "12.5%" with exactly
			// one fraction digit. A total of 0 makes the double division yield Infinity or NaN
			// rather than throw.
			double percent = cluster.getSize() * 100. / totalClusterSize;

			//  for drawing legend that shows the name and color
			nameSizeMap.put(theName, cluster.getSize());
			nameLabelMap.put(theName, cluster.getLabel());

			if (dataModel.isClusterShowMembership()) {
				// Membership row "3": the percent text goes into cellText and the raw size, for
				// example "(25)", goes into cellNumeric.
				tableData.add(new String[] { "3", row, theName, null,
						fullyTransparent, format.format(percent) + "%", null,
						"(" + String.valueOf(cluster.getSize()) + ")",
						noMember, notEvaluation, null, });
			}

			clusterNumber++;
		}

		// now, add in the features
		String theFeatures;
		theFeatures = getFeaturesString(locale);
		String theEvalFeatures;
		theEvalFeatures = getEvaluationFieldsString(locale);

		// feature rows are numbered from TABLE_START_ROW on
		int featureRowNumber = TABLE_START_ROW;
		if (dataModel.isClusterShowFeature()) {
			List<Feature> theList;
			theList = dataModel.getClusterFeatureList();

			for (Feature feature : theList) {
				if (!feature.isDisplayed()) {
					// skip the hidden feature
					continue;
				}
				
				String fname = feature.getFeatureName();
				if (!feature.isDisplayed()) {
					continue;
				}
				
				// fill in one input feature's a set of rows, each cluster has one row in the table 	
				fillInTableDataForAFeature(String.valueOf(featureRowNumber), fname, 
						tableData, theFeatures, false, locale);
				
				featureRowNumber++;
			}
		}	
		// This is the last input-feature row number. With no shown features it is 3, below the
		// start row, so the feature sorts get an empty range.
		lastFeatureRowIndex = featureRowNumber-1;

		if (dataModel.isClusterShowEvaluationField()) {
			List<Feature> evalFeatureList;
			evalFeatureList = dataModel.getSelectedEvalFeatureList();
			// Nothing follows the evaluation loop, so returning here skips only the evaluation
			// rows.
			if (evalFeatureList == null || evalFeatureList.size() == 0) {
				return;
			}
			
			for (Feature feature : evalFeatureList) {
				if (!feature.isDisplayed()) {
					// skip the hidden feature
					continue;
				}
				String fname = feature.getFeatureName();

				// fill in one eval feature's a set of rows, each cluster has one row in the table 			
				fillInTableDataForAFeature(String.valueOf(featureRowNumber), fname, 
						tableData, theEvalFeatures, true, locale);
				
				featureRowNumber++;
			}
		}
	}
	
	// adds one row per cluster for a single feature: its mean or its most frequent category

	protected void fillInTableDataForAFeature(String row, String feature, 
			List<String[]> tableData, String theFeatures, boolean isEval, Locale locale) {
		// Statistic captions for column 10: the mean caption for continuous features and the
		// most-frequent-category caption for categorical ones.
		String stat = ModelViewerInternationalization.getLocalizedMessage("step9Mean", locale);
		// statistic label for categorical features
		String stat1 = ModelViewerInternationalization.getLocalizedMessage("MostFrequentCategory", locale);

		String theName;
				
		int clusterNumber;
		clusterNumber = 1;
		
		ClusteringModel clusterModel;
		clusterModel = dataModel.getClusteringModel();
		ArrayList<Cluster> clusters;
		clusters = clusterModel.getClusters();  

		String theCol;
		String importance;
		// The importance is taken from the mining schema entry for this feature, which must exist.
		// A null importance becomes "." in column 3 and an empty Color1 entry.
		Double im = dataModel.getMiningSchema().get(feature).getImportance();
		if (im != null) {
			importance = im.toString();
			theCol = importance;
		}else {
			importance = ".";
			theCol = fullyTransparent;
		}
				
		String displayName = dataModel.getDisplayName(feature);
		dataModel.getDataField(feature);
		
		for (Cluster cluster : clusters) {
			String row1 = String.valueOf(clusterNumber);
			theName = cluster.getClusterName();
						
			// it is a continuous feature
			if (dataModel.isSubsetContinuous(feature)) {
				NumericInfo ni = dataModel.getSubsetNumericInfo(feature, cluster.getClusterName());
    			if (ni != null) {
					String data = DataType.format(String.valueOf(ni.getMean()), feature, dataModel, locale);
					if (!data.equals("NaN")) { 
						tableData.add(new String[] { row , row1, theName, importance, theCol, displayName, null,
								data, theFeatures, isEval ? isEvaluation : notEvaluation, stat});
					} else {
						tableData.add(new String[] { row , row1, theName, importance, theCol, displayName, null,
								".", theFeatures, isEval ? isEvaluation : notEvaluation, stat});
					}
    			}else {
					tableData.add(new String[] { row , row1, theName, importance, theCol, displayName, null,
							".", theFeatures, isEval ? isEvaluation : notEvaluation, stat});
    			}
			} else {
				// categorical feature, add the mode here 
				modeInfo modeInfo = getMode(feature, cluster.getClusterName());		
				// The cell reads as the mode followed by its formatted share in parentheses; a NaN
				// share shows ".". With no mode info, the display name, value and statistic
				// columns stay null.
				if (modeInfo != null) {		
					String modePercent = Double.isNaN(modeInfo.getPercentSet()) ? null : 
						FormatUtil.calculateFormattedPercent(locale, modeInfo.getPercentSet(), 1,1,1);
					String modeFinal = modePercent != null ? modeInfo.getMode() + " (" + modePercent + ")" : ".";
					tableData.add(new String[] { row , row1, theName, importance, theCol, displayName, null,
							modeFinal, theFeatures, isEval ? isEvaluation : notEvaluation, stat1});
    			}else {
					tableData.add(new String[] { row , row1, theName, importance, theCol, null, null,
							null, theFeatures, isEval ? isEvaluation : notEvaluation, null});
    			}
			}
		}
	} 
	
	// get the mode name and percent of this mode  for the feature of one cluster
	private modeInfo getMode(String feature, String clusterName){
		modeInfo modeInfo  = null;
		
		// Counts arrive as strings and are parsed with Integer.parseInt, so a non-numeric entry
		// throws NumberFormatException.
		String[] freqs = dataModel.getFrequencyDistribution(feature, clusterName);

		if (freqs != null) {

			// find the index of the mode 
			int index = 0;
			int biggest = -1;
			int totalcount = 0;
			for (int i = 0; i < freqs.length; i++) {
				int count = Integer.parseInt(freqs[i]);
				totalcount += count;
				// A strict comparison keeps the first maximum. For counts {3, 7, 7} the index is
				// 1, the total is 17 and percentSet is 7/17, about 0.41. All-zero counts give 0/0
				// = NaN, which the caller renders as ".".
				if (count > biggest) {
					biggest = count;
					index = i;
				}
			}
			double percentSet = (biggest/(double) totalcount);
			
			DataField df1 = dataModel.getDataField(feature);

			if (df1 != null) {
				ArrayList<?> values = df1.getValueArray();
				
				// The frequency index is matched by position to the data field's value list. The
				// result stays null when the field is missing or the list is shorter.
				if (values.size() > index) {
					modeInfo = new modeInfo();
					Value dataValue = (Value) values.get(index);
					String modeVal = dataValue.getDisplayValue();
					// The display value is preferred; the raw value is used when the display value
					// is null or empty.
					if (modeVal == null || modeVal.length() == 0) {
						modeVal = dataValue.getValue();
					}
					
					modeInfo.setMode(modeVal);
					modeInfo.setPercentSet(percentSet);

				}
			
			}
		}

		return modeInfo;
	}
	
	// mode and its percent(membership) in the cluster for the specified feature 
	private class modeInfo {
		String mode;
		/**
		 * Holds a fraction between 0 and 1 (the mode count over the total count), not a
		 * percentage.
		 */
		double percentSet;

		public void setMode(String Mode){
			mode = Mode;
		}
		
		public void setPercentSet(double PercentSet){
			percentSet = PercentSet;
		}

		public String getMode(){
			return mode;
		}
		
		public double getPercentSet(){
			return percentSet;
		}

	}
	
	// sort features by the overall importance and the name
	private void sortFeaturesByImportance(List<String[]> tableData, Locale locale) {
		// first, sort them by name
		sortFeaturesByName(tableData, locale);
		// Rows are first ordered by name (column 5) and then by overall importance in column 3.
		int col;
		col = 3;
		
		// column index is 3
		sortFeatureByOverallImportance(tableData, col, TABLE_START_ROW,
				lastFeatureRowIndex);
	}

	// features keep the order in which they were added
	private void sortFeaturesByDataOrder(List<String[]> tableData) {
	}
	
	// sort the feature rows by name; evaluation rows are left after them
	private void sortFeaturesByName(List<String[]> tableData, Locale locale) {
		int col;
		col = 5;

		StringNoCaseComparator comp = new StringNoCaseComparator(locale);

		// Limited to rows TABLE_START_ROW to lastFeatureRowIndex, so evaluation rows stay after
		// the input features.
		sortFeatureByRowIndex(tableData, col, TABLE_START_ROW,	lastFeatureRowIndex, comp);
	}


}
