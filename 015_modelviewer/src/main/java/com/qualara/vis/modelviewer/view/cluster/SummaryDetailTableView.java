/*
 * Builds the three-row summary table for a clustering model: the smallest cluster size, the
 * largest, and their ratio, each formatted for a given locale. makeView creates the view only when
 * the data model holds a clustering model. getSource then reads the current clusters, and
 * ClusterSizes finds the minimum, maximum and total size in one pass. getTableSource turns those
 * numbers into localized labels and value strings wrapped in an ArraySource.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Creates the table that provides summary of the resulting clusters.
 */
class SummaryDetailTableView extends SummaryBasedTableView {

	/**
	 * Make this view from a data model.
	 * 
	 * @return a <code>View</code> object, or null if there is no clustering model
	 */
    public static View makeView( DataModel dataModel ) {
		// Callers must handle a null result, because without a clustering model getSource would
		// have no clusters to read.
		if (dataModel.getClusteringModel() != null) {
			return new SummaryDetailTableView( dataModel );
		}
		return null;
    }
    
    SummaryDetailTableView( DataModel dataModel ) {
    	super(ViewType.CLUSTERSUMMARYDETAIL, dataModel);
    }
	/**
	 * Returns correct source for the given locale.
	 */
    @Override
    protected Source getSource( Locale locale ) throws VisualizationException {
        // Clusters are read on every call, so the table follows the model's current state and the
        // requested locale.
        ArrayList<Cluster> clusters = dataModel.getClusteringModel().getClusters();
        return getTableSource( clusters, locale );
    }
   
    private Source getTableSource( ArrayList<Cluster> clusters, Locale lcl ) throws VisualizationException {
    	ClusterSizes sizes = new ClusterSizes( clusters );
		int nBcSize = sizes.getMin();
		String strBsize = FormatUtil.calculateFormattedPercent(lcl, (float) nBcSize, sizes.getTotal(), 0, 1);
		
		int nScSize = sizes.getMax();
		String strSsize = FormatUtil.calculateFormattedPercent(lcl, (float) nScSize, sizes.getTotal(), 0, 1);
		
		// This is float division: for sizes 10, 30 and 60 the minimum is 10, the maximum is 60 and
		// the ratio is 6.0 before FormatUtil formats it.
		float ratio = (float) nScSize / nBcSize;
		
		String strBigsmall = nBcSize + " (" + strBsize +")";
		String strSmallbig = nScSize + " (" + strSsize +")";
		String strRatio = FormatUtil.getFormattedValue(lcl, (Float) ratio, 2, 2);
        List table = new ArrayList();
        
        String smallestClusterLabel = ModelViewerInternationalization.getLocalizedMessage("smallestClusterSize", lcl);
        String largestClusterLabel = ModelViewerInternationalization.getLocalizedMessage("largestClusterSize", lcl);
        String ratioLabel = ModelViewerInternationalization.getLocalizedMessage("largestToSmallestRatio", lcl);
        
        // Each row holds the localized label, a fixed "0" second column and the value text; the
        // size rows show the count followed by its formatted share of the total in parentheses.
        table.add(new String[]{smallestClusterLabel, "0", strBigsmall});
        table.add(new String[]{largestClusterLabel, "0", strSmallbig});
        table.add(new String[]{ratioLabel, "0", strRatio});
        
        // varNames is inherited from SummaryBasedTableView and names the columns of these
        // three-element rows.
        return new ArraySource( varNames, table, "tableSource" );
	}
	
	class ClusterSizes{
		/**
		 * Starting at Integer.MAX_VALUE lets the first cluster set the minimum; for an empty list
		 * min stays MAX_VALUE while max and total stay 0.
		 */
		private int min = Integer.MAX_VALUE;
		private int max = 0;
		private int total = 0;
		
		ClusterSizes(ArrayList<Cluster> clusters){
	        Iterator iter = clusters.iterator();
	        while( iter.hasNext() ) {
	            Cluster inst = (Cluster)iter.next();
	            
	            int size = inst.getSize();
	            total = total + size;
		    	if ( size < min ) {
		    		min = size;
		    	}
		    	if ( size > max ) {
		    		max = size;
		    	}
	        }
		}
		
		public int getMin(){
			return min;
		}
		
		public int getMax(){
			return max;
		}
		
		public int getTotal(){
			return total;
		}

	}    
}
