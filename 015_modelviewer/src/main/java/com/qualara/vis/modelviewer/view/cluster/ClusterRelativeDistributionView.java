package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.NumericInfo;
import com.qualara.vis.modelviewer.datamodel.UnivariateStats;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Represents the "Cluster Relative Distribution" view.
 * This view creates a matrix/table of grouped histograms (cluster center, a series of cluster cells) and bar charts (cluster overall, a series of clusters).
 */
public class ClusterRelativeDistributionView extends ClusterAbsDistributionView {
	
	/**
	 * Returns null when the data model has no clustering model, so callers must treat null as
	 * "view not available" rather than an error.
	 */
	public static AbstractClustersMainView makeView(DataModel dataModel) {
		if (dataModel.getClusteringModel() == null) {
			return null;
		}
		else {
			return new ClusterRelativeDistributionView(ViewType.CLUSTERSBASIC, dataModel);
		}
	}
		
    /**
     * Create a cluster relative distribution view.
     */
    public ClusterRelativeDistributionView(ViewType viewType, DataModel dataModel) {
    	super(viewType, dataModel);
    }
    
    /**
     * Gets the standard visualization sources for a ClusterRelativeDistributionView.
     */
    @Override
    public List<Source> getSources(Locale locale) {
    	// Make sources for visualization
        List<Source> theSources = new ArrayList<Source>();

    	// Make source for histograms
    	Source histSource = getHistSource(locale);
    	theSources.add(histSource);
    	
    	// Make source for bars
    	Source barSource = getBarSource(locale);
    	theSources.add(barSource);
    	
    	// Make source for membership info
    	Source membershipSource = getMembershipSource(locale);
    	theSources.add(membershipSource);
    	
    	// Make source for text
    	Source textSource = getTextSource(locale);
    	theSources.add(textSource);
    	
    	return theSources;
    }
    
    /**
     * Creates a specification for a cluster relative distribution view.
     */
    @Override
    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
    	VisualizationSpecification spec = makeSpecFromResource("clusterRelativeDist.xml");
    	modifySpecification(spec, locale);
    	return spec;
    }

    public static final int BIN_COUNT = 40;
    
    /**
     * Fill in the data for a given histogram
     */
    @Override
    protected void fillInHistDataForAFeature(String viewId, String fieldName,
            			List<String[]> theChartData) {

    	String[] countsAll = dataModel.getFrequencyDistribution(fieldName);
    	String[] centersAll = dataModel.getCentroidDistribution(fieldName);
    	NumericInfo numericInfoOfField = null;
    	UnivariateStats aStats = dataModel.getUnivarStatsMap().get(fieldName);
    	if (aStats != null) {
    		numericInfoOfField = aStats.getNumericInfo();
    	}

    	// Each cluster emits its own rows tagged with a 1-based clusterId in iteration order, so
    	// the id follows the order getClusters returns, not the cluster name.
    	ArrayList<Cluster> clusters = dataModel.getClusteringModel().getClusters();
    	Double importance = dataModel.getMiningSchema().get(fieldName).getImportance();
    	final String imp_str;
    	final String full_imp_str;
    	// A missing importance is written as "." into the MiningImp column so every row still has
    	// eight fields.
    	if(importance == null) {
    		imp_str = ".";
    		full_imp_str="";
    	} else {
    		imp_str = importance.toString();
    		full_imp_str = imp_str;
    	}
    	String displayName = dataModel.getDisplayName(fieldName);

    	int i = 1;  // index for Cluster
    	for (Cluster aCluster : clusters) {
    		final String clusterId = String.valueOf(i);
    		final String clusterName = aCluster.getClusterName();
    		
    		// The counts and centers for one cluster.
        	String[] countsOneCluster = dataModel.getFrequencyDistribution(fieldName, clusterName);
        	String[] centersOneCluster = dataModel.getCentroidDistribution(fieldName, clusterName);
        	boolean bIsSubsetContinuous = dataModel.isSubsetContinuous(fieldName);
        	NumericInfo clusNumericInfo = null;
        	// Non-continuous fields, or fields without overall numeric stats, get a single
        	// placeholder row with weight "0" and no X value, so the cell still exists in the
        	// grid.
        	if(numericInfoOfField == null || (! bIsSubsetContinuous)) {
        		theChartData.add(new String[]{viewId, clusterId, "0", null, "1", displayName, imp_str, clusterName}); 
        		i++;
        		continue; // this cluster finishes.
        	}
        	
        	clusNumericInfo = dataModel.getSubsetNumericInfo(fieldName, aCluster.getClusterName());
        	if (clusNumericInfo == null) {
        		// values show no data.
            	//No Data; no columns
        		theChartData.add(new String[]{viewId, clusterId, "0", null, "1", displayName, imp_str, clusterName});
        		i++;
        		continue; // this cluster finishes.
            }
        	
        	double minVal = numericInfoOfField.getMinimum();
        	double maxVal = numericInfoOfField.getMaximum();
        	
        	
        	double binWidth = 0.0;

        	//Group counts and Group centers
        	ArrayList<WeightCountPair> groupCounts = new ArrayList<WeightCountPair>();
        	
        	if (countsAll == null) { 
        		// nothing to do.
        	}
        	else {//Group counts and Group centers
            	if (centersAll == null) {
            		// fields : viewId, clusterSN, weight, XValue, Overall|Cluster, TheData, MiningImp, ClusterName
                	theChartData.add(new String[]{viewId, clusterId, "0", countsAll[0], "1", displayName, imp_str, clusterName}); 
            	}
            	else {
        			int length = Math.min ( countsAll.length, centersAll.length );
        			for (int target_index=0; target_index < length; target_index++)
        			{
        				// will not insert empty entries
        				if ( Double.parseDouble(centersAll[target_index]) >= minVal && minVal <= maxVal ) 
        				{
		        			String cat_count = countsAll[target_index];
		        			groupCounts.add(  new WeightCountPair( cat_count, centersAll[target_index] ));
        				}
        			}
            		// No valid data
            		if (groupCounts.size() == 0 && length > 0) {
            			theChartData.add(new String[]{viewId, clusterId, "0", centersAll[0],"1", displayName, imp_str, clusterName});
            		}
            	}
        	}
        	ArrayList<WeightCountPair> groupCountsOneCluster = new ArrayList<WeightCountPair>();
        	if (countsOneCluster == null) {
        		// nothing to do
        	}
        	else {//Group counts and Group centers
        		if (centersOneCluster == null) {
        			theChartData.add(new String[]{viewId, clusterId, "0", countsOneCluster[0], "2", displayName, imp_str, clusterName});
        		}
        		else {
        			int length = Math.min ( countsOneCluster.length, centersOneCluster.length );
        			for (int k=0; k < length; k++)
        			{
        				// will not insert empty entries
        				if ( Double.parseDouble(centersOneCluster[k]) >= minVal && minVal <= maxVal ) 
        				{
		        			String cat_count = countsOneCluster[k];
		        			groupCountsOneCluster.add(  new WeightCountPair( cat_count, centersOneCluster[k] ));
        				}
        			}
        		}
        	}
        	/**
        	 * Firstly, filtered data is grouped into BIN_COUNT bins as basic data, 
        	 * columns data count within each bin for the whole dataset in all cells of all clusters is computed.
        	 * Secondly, columns data count within each bin for data of this subject field in one cell of one cluster is computed.
        	 * Thirdly, (clusterCount * 100 / totalCount) for each bin of one cell in one cluster is calculated. 
        	 */
        	binWidth = (maxVal - minVal)/(double)BIN_COUNT;
        	
        	// BIN_COUNT+1 slots so that a value equal to maxVal, which maps to index BIN_COUNT,
        	// still has a bin.
        	int[] tempTotal = new int[BIN_COUNT+1];// store total count for each bin.
        	int[] tempCluster = new int[BIN_COUNT+1];// store cluster count for each bin.
        	binData(groupCounts, groupCountsOneCluster, tempTotal, tempCluster, minVal, maxVal, binWidth);
        	
        	for(int dd = 0; dd < BIN_COUNT+1; dd++) {
        		// Every bin gets an overall row of weight 100, so the overall series is a flat
        		// 100% reference line across all 41 bin positions.
        		theChartData.add(new String[]{viewId, clusterId, "100", String.valueOf(minVal + dd*binWidth), "1", displayName, imp_str, clusterName});
        	}
        	// calculate (clusterCount * 100 / totalCount) for each bin
        	for (int jj = 0; jj < BIN_COUNT+1; jj++) {
				// Bins with no overall count are skipped, which avoids division by zero and leaves
				// gaps in the cluster series.
				if(tempTotal[jj] > 0) {
	        		// Integer division truncates the percentage: 3 in the cluster out of 7 overall
	        		// gives 300/7 = 42.
	        		theChartData.add(new String[]{viewId, clusterId, String.valueOf((tempCluster[jj]*100)/tempTotal[jj]), String.valueOf(minVal + jj*binWidth), "2", displayName, imp_str, clusterName});
				} 				
			}
			i++;
		}
    }
	
	/**
	 * Fill in the data for a given bar chart
	 */
    @Override
    protected void filleInBarDataForAFeature(String viewId, String fieldName,
			List<String[]> theChartData) {
    	String[] countsAll = dataModel.getFrequencyDistribution(fieldName);
    	int theMaxCategoretiesToGroup = dataModel.getClusterMaxCategories();
    	
    	ArrayList<Cluster> clusters = dataModel.getClusteringModel().getClusters();
    	Double importance = dataModel.getMiningSchema().get(fieldName).getImportance();
    	final String imp_str;
    	final String full_imp_str;
    	if(importance == null) {
    		imp_str = ".";
    		full_imp_str="";
    	} else {
    		imp_str = importance.toString();
    		full_imp_str = imp_str;
    	}
    	String displayName = dataModel.getDisplayName(fieldName);
		
		int i = 1;
		for (Cluster aCluster : clusters) {
			final String clusterId = String.valueOf(i);
			final String clusterName = aCluster.getClusterName();
			
			String[] countsOneCluster = dataModel.getFrequencyDistribution(fieldName, clusterName);
			if(dataModel.isSubsetContinuous(fieldName)) {
				theChartData.add(new String[]{viewId, clusterId, "0", "1", "1", displayName, imp_str, clusterName, "1"});
				i++;
				continue; // finish this cluster.
			}
			
			// Clusters without a mode for this field get one placeholder row, matching the no-data
			// row shape of the continuous case.
			if (!hasMode(fieldName, aCluster.getClusterName())) {
				//No Data; no columns
				theChartData.add(new String[]{viewId, clusterId, "0", "1", "1", displayName, imp_str, clusterName, "1"});
				i++;
				continue; // finish this cluster.
			}
			
			// first group all cell data
			int otherTotal = 0;
			int categories = 0;
			
			// first group all cell count data
			if (countsAll != null) {
				categories = countsAll.length;
				for(int k=0; k<categories; k++){
					String category=transfer(fieldName,k);
					// Once the category count exceeds the maximum, the category at position max-1
					// and every later one are summed into one "other" bucket; with max 5 and 8
					// categories, indices 4 to 7 are merged.
					if(k+1 >= theMaxCategoretiesToGroup && theMaxCategoretiesToGroup < categories){
						// group categories exceed maximum value for all cells for all clusters
						otherTotal += Integer.parseInt(countsAll[k]);
					}
					else{
						// fields : viewId, clusterSN, weight, DataValue, Overall|Cluster, TheData, MiningImp, ClusterName, CategoryValue
						theChartData.add(new String[]{viewId, clusterId, "1", "1", "1", displayName, imp_str, clusterName, category});
					}
				}
				// group categories exceed maximum value for all cells for all clusters
				if(otherTotal > 0){
					// The "other" bucket is labelled with index max-1, the first merged position,
					// so it takes the place of that category.
					theChartData.add(new String[]{viewId, clusterId, "1", "1", "1", displayName, imp_str, clusterName, String.valueOf((theMaxCategoretiesToGroup-1))});
				}
			}
			
			// then group chosen cell data
			int otherTotalAll = otherTotal;
			otherTotal = 0;
			categories =0;
			
			if (countsOneCluster != null) {
				categories = countsOneCluster.length;
				for(int k=0; k<categories; k++){
					String category=transfer(fieldName,k);
					if(k+1 >= theMaxCategoretiesToGroup && theMaxCategoretiesToGroup < categories){
						// group categories exceed maximum value of this cell of this cluster
						otherTotal += Integer.parseInt(countsOneCluster[k]);
					}
					else{
						// The overall count is read by the same index k from countsAll, since the
						// cluster pass may keep categories that the overall pass grouped.
						String allCount = countsAll[k];
						// This is a plain ratio, not multiplied by 100, unlike the histogram
						// percentages; an overall count of 0 gives Infinity or NaN.
						float percentage=(Float.parseFloat(countsOneCluster[k]))/(Float.parseFloat(allCount));
						// ratio of this cluster's count to the overall count for each category
						theChartData.add(new String[]{viewId, clusterId, "1", String.valueOf(percentage), "2", displayName, imp_str, clusterName, category});
					}
				}
				// group categories exceed maximum value of this cell of this cluster
				if(otherTotal > 0){
					// The cluster's "other" bucket is a ratio to the overall "other" bucket, like the
					// per-category rows above.
					theChartData.add(new String[]{viewId, clusterId, "1", String.valueOf(otherTotal / (float) otherTotalAll), "2", displayName, imp_str, clusterName, String.valueOf((theMaxCategoretiesToGroup-1))});
				}
			}
			i++;
		}
	}
    

    
    /**
     * A mini data pair container for weight-count pair.
     */
    public static class WeightCountPair {
    	/**
		 * Construct WeightCountPair instance.
		 * @param weight
		 * @param count
		 */
		WeightCountPair(String weight, String count) {
			this.weight = weight;
			this.count = count;
		}
		final String weight;
    	final String count;
    }

    /**
     * Adds each pair's weight into total and cluster at index (value - minValue) / binWidth,
     * truncated; with minValue 0 and binWidth 2, a value of 5.3 lands in bin 2.
     */
    public static void binData(ArrayList<WeightCountPair> totalWeightCount, ArrayList<WeightCountPair> clusterWeightCount, 
    		int[] total, int[] cluster, 
    		double minValue, double maxValue, double binWidth) {
    	double absCenter = 0.0d;
    	double currValue = 0.0d;
    	int totalCount = 0;
    	int clusterCount = 0;

    	for (WeightCountPair wv : totalWeightCount) {
    		currValue = Double.parseDouble(wv.count);
			// Overall values outside [minValue, maxValue] are dropped, so the index stays within
			// 0..BIN_COUNT.
			if(currValue >= minValue && currValue <= maxValue) {
				totalCount = Integer.parseInt(wv.weight);
				absCenter = (currValue - minValue)/binWidth;
				total[(int)absCenter] += totalCount;
			} 
		}
    	
    	for (WeightCountPair wv : clusterWeightCount) {
    		currValue = Double.parseDouble(wv.count);
			absCenter = ((currValue - minValue)/binWidth);
			// Cluster values only get an upper-bound check; a value below minValue gives a
			// negative index, and truncation toward zero maps values just below minValue into bin
			// 0.
			if( (int)absCenter < cluster.length) {
				clusterCount = Integer.parseInt(wv.weight);
				cluster[(int)absCenter] += clusterCount;
			} 
		}

	}

}
