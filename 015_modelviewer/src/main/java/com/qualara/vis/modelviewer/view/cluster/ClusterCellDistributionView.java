package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.ClusterCellInfo;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.NumericInfo;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.datamodel.common.Field;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.FontWeightType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** 
 *
 * Model Viewer View for displaying the cluster cell distribution.
 * This view is different depending on the mainViewType chosen and whether the data is continuous or categorical.
 */
public class ClusterCellDistributionView extends View {
	
	// number of sources (set by getSources to be used in getSpecification) 
	private int sourceSize = 0;
	
	public static View makeView(DataModel dataModel){
		if (dataModel.getClusteringModel() == null)
			return null;
		return new ClusterCellDistributionView(ViewType.CLUSTER_CELL_DISTRIBUTION, dataModel);
	}

	public ClusterCellDistributionView(ViewType type, DataModel dataModel) {
		super(type, dataModel);
		
	}
	
	@Override
	public List<Source> getSources(Locale locale) throws VisualizationException {
		// The source will be built based on whether the data is continuous and what is chosen as main view type. 
		// For cellsAbsolute, cellsBasic and cellsMinimal a histogram source is built for continuous data and a bar source otherwise.
		// For cellsRelative a relative histogram or relative bar source is built.
		
		
		// do nothing if no list
		List<Source> list = new ArrayList<Source>();
		Source source = null;
        ClusterCellInfo cellInfo = this.dataModel.getClusterCellInfo();
        if (cellInfo == null || this.dataModel.getDataDictionary().get(cellInfo.getCellFeatureName()) == null) {
           this.sourceSize = list.size();
           return list;
        }
        if (cellInfo.getMainViewType() == DataModel.ClusterViewType.cellsAbsolute || cellInfo.getMainViewType() == DataModel.ClusterViewType.cellsBasic || cellInfo.getMainViewType() == DataModel.ClusterViewType.cellsMinimal) {
            if ( this.dataModel.isSubsetContinuous(cellInfo.getCellFeatureName()))
                source = getSourceForHistogram(locale);              // continuous => create a histogram
            else
                source = getSourceForBar(locale);
        }
        else if (cellInfo.getMainViewType() == DataModel.ClusterViewType.cellsRelative) {
            if (this.dataModel.isSubsetContinuous(cellInfo.getCellFeatureName()))
                source = getSourceForRelativeHistogram();
            else
    		    source = getSourceForRelativeBar(locale);
        }
        
        if (source != null)
            list.add(source);

		this.sourceSize = list.size();
		return list;
	
	}

	// x-axis: the possible values for this nominal component, y-axis: frequency
	// (E.g., M, F, H, etc for GENDER) Group variable: overall vs. cluster 
	private Source getSourceForBar(Locale locale) throws VisualizationException {
       String name =  "detailBarData";
       String[] keys = {"x", "$COUNT", "xLabel", "cat"};
       List<String[]> values = new ArrayList<String[]>();
       
       ClusterCellInfo cellInfo = this.dataModel.getClusterCellInfo();
       
       // Read in the values for frequency
       String[] freqOverall = this.dataModel.getFrequencyDistribution(cellInfo.getCellFeatureName());
       String[] freqCluster = this.dataModel.getFrequencyDistribution(cellInfo.getCellFeatureName(), cellInfo.getCellClusterName());
       
       // Read in the values for the bar fields
       DataField field = this.dataModel.getDataDictionary().get(cellInfo.getCellFeatureName());
       
       Map<String,Value> mapValue = field.getValueMap();

       //preserve the nominal order of the categories as read from the keys of the value map	   
       ArrayList<String> aLabel = new ArrayList<String>(mapValue.keySet());      
       
       int nmaxcategories = this.dataModel.getClusterMaxCategories();
       
       String sOther = ModelViewerInternationalization.getLocalizedMessage("other", locale);
       Value val = null;
       String lbl = null;
       int nOtherOverall = 0;
    		   
       int end = Math.min(freqOverall.length, aLabel.size());
       for(int i=0; i<end; i++) {
    		lbl = aLabel.get(i);
    		val = mapValue.get(lbl);
    		if (val != null && val.getDisplayValue() != null)
    			lbl = val.getDisplayValue();
    		String freq = freqOverall[i];
    	   // Indices from nmaxcategories-1 onward fold into one "other" bar, but only when the
    	   // categories outnumber nmaxcategories. Example: with nmaxcategories 5 and end 8,
    	   // indices 0..3 get their own bars and indices 4..7 are summed. With end 5, every index
    	   // gets a bar, because the second condition fails.
    	   if (i+1 >= nmaxcategories && nmaxcategories < end){
    		   nOtherOverall += Integer.parseInt(freq);
    	   }
    	   else{
    		    // Frequencies are matched to categories by position, so freqOverall[i] must follow
    		    // the key order of the value map. val is dereferenced here, so every label from
    		    // the key set needs a non-null Value.
    		    String[] aTmp = {val.getValue(), freq, lbl, "1"};   
    	        values.add(aTmp);
    	   }
       }
       if(nOtherOverall>0){
    		 // The "other" bar's x key is nmaxcategories as a string, so it stays apart from the
    		 // real category values. Group "1" marks the overall distribution.
    		 String[] aTmp = {String.valueOf(nmaxcategories), Integer.toString(nOtherOverall), sOther, "1"};   
    	     values.add(aTmp);
       }
       int nOtherCluster = 0;
       // The cluster frequency array may be shorter than the overall one, so it is cut to its own
       // length. The "other" cutoff is then tested against this end, which may differ from the
       // overall pass.
       end = Math.min(freqCluster.length, aLabel.size());
       
       for(int i=0; i<end; i++) {
    		lbl = aLabel.get(i);
    		val = mapValue.get(lbl);
    		if (val != null && val.getDisplayValue() != null)
    			lbl = val.getDisplayValue();
    	   if (i+1 >= nmaxcategories && nmaxcategories < end){
    		   nOtherCluster += Integer.parseInt(freqCluster[i]);
    	   }
    	   else{
     		    String[] aTmp = {val.getValue(), freqCluster[i], lbl, "2"};   
          	    values.add(aTmp);
    	   }
       }
       if (nOtherCluster>0){
    		 // Group "2" marks the selected cluster. The specification relabels it with the
    		 // cluster's displayed label.
    		 String[] aTmp = {String.valueOf(nmaxcategories), Integer.toString(nOtherCluster), sOther, "2"};   
     	    values.add(aTmp);   
       }
       
       return new ArraySource(keys, values, name);
      	
	}
    
    
    // Need to read the frequency and the centroids.
	// Groups may have different lengths, so each is read up to its shorter array
		private Source getSourceForHistogram(Locale locale) throws VisualizationException {		
           String name =  "detailHistogramData";
           String[] keys = {"weight", "hist", "facet"};
           List<String[]> values = new ArrayList<String[]>();
           
           ClusterCellInfo cellInfo = this.dataModel.getClusterCellInfo();
           
    	   // Read in the values for frequency and categories
           String[] freqOverall = this.dataModel.getFrequencyDistribution(cellInfo.getCellFeatureName());
           String[] categoryOverall = this.dataModel.getCentroidDistribution(cellInfo.getCellFeatureName());
           Field dataField = this.dataModel.getField(cellInfo.getCellFeatureName());
           DataType.transfer(categoryOverall, dataField);
           
           String[] freqCluster = this.dataModel.getFrequencyDistribution(cellInfo.getCellFeatureName(), cellInfo.getCellClusterName());
           String[] categoryCluster = this.dataModel.getCentroidDistribution(cellInfo.getCellFeatureName(), cellInfo.getCellClusterName());
           DataType.transfer(categoryCluster, dataField);
     	   
    	   // This null check comes after the DataType.transfer calls, so a null array reaches
    	   // transfer before it is rejected.
    	   if (freqOverall == null || categoryOverall == null || freqCluster == null || categoryCluster == null) {
    		   return null;
    	   }

      	  // Overall and cluster arrays may differ in length. Each pair is read only up to its
      	  // shorter array.
      	  int end = Math.min(freqOverall.length, categoryOverall.length);
          for(int i=0; i<end; i++) {
          	// Zero-frequency bins are skipped. This matches the literal "0" only, so a value like
          	// "0.0" is still kept.
          	if (!freqOverall[i].equals("0")) {
          		String[] aValue = {freqOverall[i], categoryOverall[i], "1"};
          		values.add(aValue);
          	}
          }
      	   
      	  end = Math.min(freqCluster.length, categoryCluster.length);
          for(int i=0; i<end; i++) {
           	if (!freqCluster[i].equals("0")) {
           		String[] aValue = {freqCluster[i], categoryCluster[i], "2"};
           		values.add(aValue);
           	}
          }
          
          // Returning null leaves the source list empty, so getSpecification shows the no-data
          // message.
          if (values.size() == 0) {
              // no non-zero frequencies to display
        	  return null;
          }
           return new ArraySource(keys, values, name);
		}

    // source for relative bar view: cluster frequencies relative to overall frequencies
	private Source getSourceForRelativeBar(Locale locale) throws VisualizationException {
       String name =  "detailBarData";
       String[] keys = {"x", "$COUNT", "xLabel", "cat"};
       List<String[]> values = new ArrayList<String[]>();
       
       ClusterCellInfo cellInfo = this.dataModel.getClusterCellInfo();
       
       // Read in the values for frequency
       String[] freqOverall = this.dataModel.getFrequencyDistribution(cellInfo.getCellFeatureName());
       String[] freqCluster = this.dataModel.getFrequencyDistribution(cellInfo.getCellFeatureName(), cellInfo.getCellClusterName());
       
       // Read in the values for the bar fields
       DataField field = this.dataModel.getDataDictionary().get(cellInfo.getCellFeatureName());
       
       Map<String,Value> mapValue = field.getValueMap();

       //preserve the nominal order of the categories as read from the keys of the value map	   
       ArrayList<String> aLabel = new ArrayList<String>(mapValue.keySet());      
       
       int nmaxcategories = this.dataModel.getClusterMaxCategories();
       
       String sOther = ModelViewerInternationalization.getLocalizedMessage("other", locale);
       Value val = null;
       String lbl = null;
       int nOtherOverall = 0;
    
       int end = Math.min(freqOverall.length, aLabel.size());
       for(int i=0; i<end; i++) {
    		lbl = aLabel.get(i);
    		val = mapValue.get(lbl);
    		if (val != null && val.getDisplayValue() != null)
    			lbl = val.getDisplayValue();
    		String freq = freqOverall[i];
    	   // The folding rule here has to match getSourceForBar, so the absolute and relative
    	   // views group the same categories into "other".
    	   if (i+1 >= nmaxcategories && nmaxcategories < end){
    		   nOtherOverall += Integer.parseInt(freq);
    	   }
    	   else{
    		   // overall is the reference, so its relative value is always 1
    		   String[] aTmp = {val.getValue(), "1", lbl, "1"};   
    	       values.add(aTmp);
    	   }
       }
       if(nOtherOverall>0){
    		 String[] aTmp = {String.valueOf(nmaxcategories), "1", sOther, "1"};   
    	     values.add(aTmp);
       }
       int nOtherCluster = 0;
       end = Math.min(freqCluster.length, aLabel.size());
       
       for(int i=0; i<end; i++) {
    		lbl = aLabel.get(i);
    		val = mapValue.get(lbl);
    		if (val != null && val.getDisplayValue() != null)
    			lbl = val.getDisplayValue();
    	   if (i+1 >= nmaxcategories && nmaxcategories < end){
    		   nOtherCluster += Integer.parseInt(freqCluster[i]);
    	   }
    	   else{
    		    // The overall frequency is read by the same index i from freqOverall, since the
    		    // cluster pass may keep entries that the overall pass folded.
    		    String freq = freqOverall[i];
    		    // Cluster count divided by overall count, as a float. Example: 12 cluster cases
    		    // over 48 overall gives 0.25. An overall count of "0" gives Infinity or NaN, not
    		    // an exception.
    		    float fRel = (Float.parseFloat(freqCluster[i]))/(Float.parseFloat(freq));
     		    String[] aTmp = {val.getValue(), String.valueOf(fRel), lbl, "2"};   
          	    values.add(aTmp);
    	   }
       }
       if (nOtherCluster>0){
    	   // The "other" ratio is the summed cluster count over the summed overall count. Example:
    	   // 6 over 30 gives 0.2. It is reached only when nOtherCluster is above 0.
    	   String[] aTmp = {String.valueOf(nmaxcategories), String.valueOf(((float)nOtherCluster)/((float)nOtherOverall)), sOther, "2"};   
     	    values.add(aTmp);   
       }
       return new ArraySource(keys, values, name);
	}
    
    /**
     * Reads the histogram from the data model, bins it and sets it in the form used for the view's source.
     */
    private Source getSourceForRelativeHistogram() throws VisualizationException {
       String name =  "detailHistogramData";
       String[] keys = {"Y", "X", "group"};
       List<String[]> values = new ArrayList<String[]>();
       
       ClusterCellInfo cellInfo = this.dataModel.getClusterCellInfo();       
    		   
	   // Read in the values for frequency and categories
       String[] freqOverall = this.dataModel.getFrequencyDistribution(cellInfo.getCellFeatureName());
       String[] categoryOverall = this.dataModel.getCentroidDistribution(cellInfo.getCellFeatureName());
       
       String[] freqCluster = this.dataModel.getFrequencyDistribution(cellInfo.getCellFeatureName(), cellInfo.getCellClusterName());
       String[] categoryCluster = this.dataModel.getCentroidDistribution(cellInfo.getCellFeatureName(), cellInfo.getCellClusterName());
	   
	   if (freqOverall == null || categoryOverall == null || freqCluster == null || categoryCluster == null) {
		   return null;
	   }

	   ArrayList<ClusterRelativeDistributionView.WeightCountPair> aOverall = new ArrayList<ClusterRelativeDistributionView.WeightCountPair>();
	   ArrayList<ClusterRelativeDistributionView.WeightCountPair> aCluster = new ArrayList<ClusterRelativeDistributionView.WeightCountPair>();

       // The feature must have an entry in the univariate stats map. Its minimum and maximum set
       // the binned range.
       NumericInfo info = dataModel.getUnivarStatsMap().get(cellInfo.getCellFeatureName()).getNumericInfo();
       double dmin = info.getMinimum();
       double dmax = info.getMaximum();
       
       boolean boolNonZeroValues = false;
       
	  int iLimit = Math.min(freqOverall.length, categoryOverall.length);
      for(int i=0; i<iLimit; i++) {
    	  String sCentroid = categoryOverall[i];
          // Centroids outside [dmin, dmax] are dropped, so binData only gets points inside the
          // binned range.
          if (Double.parseDouble(sCentroid) >= dmin && Double.parseDouble(sCentroid) <= dmax) {          
              	String sFreq = freqOverall[i];
              	aOverall.add(new ClusterRelativeDistributionView.WeightCountPair(sFreq, sCentroid));
              	if (!sFreq.equals("0"))
              		boolNonZeroValues = true;
          	}
      }
      
      // don't draw x axis if no points plotted
      if (!boolNonZeroValues)
      		return null;
       
      iLimit = Math.min(freqCluster.length, categoryCluster.length);
      for(int i=0; i<iLimit; i++) {
    	  String sCentroid = categoryCluster[i];
          if (Double.parseDouble(sCentroid) >= dmin && Double.parseDouble(sCentroid) <= dmax) { 
              	aCluster.add(new ClusterRelativeDistributionView.WeightCountPair(freqCluster[i], sCentroid));
          	}
      }

	// now bin into 40 intervals and create arrays of weights for each bin,
	// for overall and cluster.
	double dbinwidth = (dmax-dmin)/40;
	int[] aOverallFreq = new int[41];
	int[] aClusterFreq = new int[41];
    // binData fills aOverallFreq and aClusterFreq in place, indexed by bin edge.
    ClusterRelativeDistributionView.binData(aOverall, aCluster, aOverallFreq, aClusterFreq, dmin, dmax, dbinwidth);
	
    Field field = this.dataModel.getField(cellInfo.getCellFeatureName());
    
	// Group "1" places all 41 edges at Y=1, as the reference line the cluster ratios are read
	// against.
	for (int i=0;i<41;i++){
		     // put the bin value in the field's format, so date and time fields display correctly
		     String sTmp = DataType.transfer(field, String.valueOf(dmin + i*(dbinwidth)));
             
		     String[] aTmp = {"1", sTmp, "1"};
             values.add(aTmp);
       }
       for (int i=0;i<41;i++){
    	   // Bins with no overall weight are left out, so the division below never has a zero
    	   // divisor.
    	   if (aOverallFreq[i] > 0) {
		     // The cluster weight over the overall weight per bin. Example: 3 over 12 gives 0.25,
		     // plotted at that bin's x value.
		     String[] aTmp = {String.valueOf(((float)aClusterFreq[i])/((float)aOverallFreq[i])), DataType.transfer(field, String.valueOf(dmin + i*(dbinwidth))), "2"};
             values.add(aTmp);
    	   }
       }
       return new ArraySource(keys, values, name);
    	
	}
	

    
	// get visualization specification
	// first check for data error and return noviewspecification if error
	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
		// sourceSize depends on getSources
		// display nothing if no data
		VisualizationSpecification viz = null;
		
		ClusterCellInfo cellInfo = this.dataModel.getClusterCellInfo();
		if (cellInfo == null)
			return makeNoViewSpecification(
	        	      ModelViewerInternationalization.getLocalizedMessage("noCellDistribution", locale));
			
		if (this.dataModel.getDataDictionary().get(cellInfo.getCellFeatureName()) == null )
			return makeNoViewSpecification(
		        	      ModelViewerInternationalization.getLocalizedMessage("noCellDistribution", locale));

		// sourceSize is set only by getSources. getSources must run before this method, or a stale
		// or zero count decides whether the no-data message is shown.
		if (this.sourceSize == 0)
			return makeNoViewSpecification(
		        	      ModelViewerInternationalization.getLocalizedMessage("noDataAvailable", locale));
		     

	    // get the type of view to display. Then get data (info) and build spec from the appropriate view template			
		boolean contin = this.dataModel.isSubsetContinuous(cellInfo.getCellFeatureName());

	    // histogram or bar spec for absolute/basic/minimal, 
	    // relative histogram or relative bar spec for relative
		if (cellInfo.getMainViewType() == DataModel.ClusterViewType.cellsAbsolute || cellInfo.getMainViewType() == DataModel.ClusterViewType.cellsBasic || cellInfo.getMainViewType() == DataModel.ClusterViewType.cellsMinimal) {
			// The branch choice repeats getSources, so the specification built here matches the
			// source's keys and name.
			if (contin)
				viz =  getSpecificationForAbsoluteHistogram(locale);
			else
              viz =  getSpecificationForAbsoluteBar(locale);
		}
		else if (cellInfo.getMainViewType() == DataModel.ClusterViewType.cellsRelative) {
			if (contin)
				viz =  getSpecificationForRelativeHistogram(locale);
			else
                viz =  getSpecificationForRelativeBar(locale);
		}
		
		// A view type that is neither absolute, basic, minimal nor relative returns null.
		return viz;	

	}
	
	private VisualizationSpecification getSpecificationForAbsoluteHistogram(Locale locale) throws VisualizationException {
		VisualizationSpecification viz = this.makeSpecFromResource("histogram.xml");
		
		// set the graph title
		TextSpecification title = (TextSpecification)viz.getSpecification("titleText");
		title.setText(ModelViewerInternationalization.getLocalizedMessage("clusterCellDistribution", locale));
		
		// set the y axis title
		TextSpecification yTitle = (TextSpecification)viz.getSpecification("YAxis");
		yTitle.setText(ModelViewerInternationalization.getLocalizedMessage("frequency", locale));
		
		ClusterCellInfo cellInfo = this.dataModel.getClusterCellInfo();
		
		
		// cellInfo is already checked non-null by getSpecification. The guard protects direct
		// callers.
		if (cellInfo != null) {
			// set the x label caption based on nominal feature name
			String featureName = cellInfo.getCellFeatureName();
			String displayName = this.dataModel.getDisplayName(featureName);
			if (displayName == null || displayName.length() == 0)
				displayName = featureName;
			SourceVariableSpecification xVar = (SourceVariableSpecification) viz.getSpecification("hist");
			xVar.setLabel(displayName);
			
			// set the xvariable display format
			FormatUtil.updateVariableFormat(xVar, dataModel.getDataField(featureName));
					
			// set the cluster label
			Cluster cluster = this.dataModel.getClusteringModel().getCluster(cellInfo.getCellClusterName());
	
			// change the layer labels/categories
			RelabelSpecification yRelabel = (RelabelSpecification) viz.getSpecification("categoryRelabel");
			// The relabel ids in histogram.xml must exist. The cluster name must resolve, or
			// getDisplayedLabel throws.
			yRelabel.setTo(cluster.getDisplayedLabel());
			
			// Set label for overall cluster
			yRelabel = (RelabelSpecification) viz.getSpecification("OverallRelabel");
			yRelabel.setTo(
					ModelViewerInternationalization.getLocalizedMessage("overallCluster", locale));
		}
		return viz;
	}
	
	private VisualizationSpecification getSpecificationForAbsoluteBar(Locale locale) throws VisualizationException {
		VisualizationSpecification viz = this.makeSpecFromResource("barchart.xml");
		
        // set the graph title
		TextSpecification title = (TextSpecification) viz.getSpecification("titleText");
		title.setText(ModelViewerInternationalization.getLocalizedMessage("clusterCellDistribution", locale));
		
		VariableSpecification xVar = (VariableSpecification) viz.getSpecification("xVariable");
		String featureName = null;
		ClusterCellInfo cellInfo = this.dataModel.getClusterCellInfo();
		if (cellInfo != null) {
			// set the x label caption based on nominal feature name
			featureName = cellInfo.getCellFeatureName();
			String displayName = this.dataModel.getDisplayName(featureName);
			if (displayName == null || displayName.length() == 0)
				displayName = featureName;			
			xVar.setLabel(displayName);
			
			// set the cluster label
			Cluster cluster = this.dataModel.getClusteringModel().getCluster(cellInfo.getCellClusterName());
			// change the layer labels/categories
			RelabelSpecification group = (RelabelSpecification) viz.getSpecification("categoryRelabel");
			group.setTo(cluster.getDisplayedLabel());
			
			// Set label for overall cluster
			group = (RelabelSpecification) viz.getSpecification("OverallRelabel");
			group.setTo(
					ModelViewerInternationalization.getLocalizedMessage("overallCluster", locale));

			// set the y label caption
			VariableSpecification yVar = (VariableSpecification) viz.getSpecification("yVariable");
			String sLabel = ModelViewerInternationalization.getLocalizedMessage("barCount", locale);
			yVar.setLabel(sLabel);
		}

		return viz;
		}
		
	
		// relative histogram view
		private VisualizationSpecification getSpecificationForRelativeHistogram(Locale locale) throws VisualizationException {
		VisualizationSpecification viz = 
			makeSpecFromTemplate("RelativeHistogramTwoGroups.viztemplate", "detailHistogramData");
       
		String color = "#BF4C51";
		// "area_41490" is the element id inside the template. Renaming it in the template breaks
		// this cast lookup.
		AreaSpecification area = (AreaSpecification)viz.getSpecification("area_41490");
        StyleSpecification style = area.getStyle("");
        // The template may define no default style, so one is created and attached before
        // coloring.
        if (style== null) {
        	style = new StyleSpecification();
        	area.setStyle(style);
        }
        // makeRGBColor returns null on a badly formed string, so a color edit that is not
        // "#rrggbb" passes null to setColor.
        style.setColor(makeRGBColor(color));


        String sLabel = ModelViewerInternationalization.getLocalizedMessage("clusterCellDistribution", locale);
		String sYLabel = ModelViewerInternationalization.getLocalizedMessage("frequency", locale);
		new SetGraphTitleAction(sLabel, LabelPurposeType.TITLE).modify(viz);
		
		// set the y axis title
		TextSpecification yTitle = (TextSpecification)viz.getSpecification("yAxisText");
		yTitle.setText(sYLabel);
		
		ClusterCellInfo cellInfo = this.dataModel.getClusterCellInfo();
		String featureName = cellInfo.getCellFeatureName();
		
		// set the x label caption based on the feature's display name
		TextSpecification xText = (TextSpecification) viz.getSpecification("xAxisText");
		// Unlike the absolute views, there is no fallback to featureName when the display name is
		// empty.
		xText.setText(this.dataModel.getDisplayName(featureName));
			
		// set the xvariable display format - two fraction digits with grouping
		SourceVariableSpecification xVar = (SourceVariableSpecification) viz.getSpecification("X");
		FormatSpecification fxVar = new FormatSpecification();
		fxVar.setMaximumFractionDigits(2);
		fxVar.setMinimumFractionDigits(2);
		fxVar.setMinimumIntegerDigits(0);	
		fxVar.setUseGrouping(true);
		xVar.setDisplayFormatChild(fxVar);
		
		// This runs after the fixed two-digit format. The field's own format, such as date or
		// time, can then replace it.
		FormatUtil.updateVariableFormat(xVar, dataModel.getDataField(featureName));
		
		//set style properties of the labels
		StyleSpecification fontStyle= new StyleSpecification();
		fontStyle.setFontSize(new Length("11pt"));
		fontStyle.setFontWeight(FontWeightType.BOLD);
		LabelSpecification label = (LabelSpecification)viz.getSpecification("xAxisLabel");
		label.setStyle(fontStyle);
		label = (LabelSpecification)viz.getSpecification("yAxisLabel");
		label.setStyle(fontStyle);
				
		// set the cluster label/ add relabels
		Cluster cluster = this.dataModel.getClusteringModel().getCluster(cellInfo.getCellClusterName());
		
		// don't display group name, since only 2 values
		VariableSpecification groupVar = (VariableSpecification) viz.getSpecification("group");
		// With only two groups, the legend title is blank.
		groupVar.setLabel("");
		
		FormatSpecification fgroupVar = new FormatSpecification();;
		groupVar.setDisplayFormatChild(fgroupVar);
		
		// "1" and "2" must match the group values written by getSourceForRelativeHistogram.
		fgroupVar.addRelabeling(new RelabelSpecification("1", 
				ModelViewerInternationalization.getLocalizedMessage("overallCluster", locale)));
		fgroupVar.addRelabeling(new RelabelSpecification("2", cluster.getDisplayedLabel()));

 		return viz;	

		}
		
		private VisualizationSpecification getSpecificationForRelativeBar(Locale locale) throws VisualizationException {

		// The relative bar reuses the absolute bar chart. Only the tick label format changes,
		// since the source already holds ratios.
		VisualizationSpecification viz = this.getSpecificationForAbsoluteBar(locale);
		MajorTicksSpecification tickSpec = (MajorTicksSpecification)viz.getSpecification("majorTicks_147");

		FormatSpecification fticks = new FormatSpecification();

		// show tick labels as percentages for relative bar displays

		fticks.setScalingFactor(.01);
		fticks.setSuffix("%");
		tickSpec.setLabelFormatChild(fticks);

		return viz;	

		}
			
  	  /**
  	   * Return a java.awt.Color from a hex string in the form "#rrggbb"
  	   */
  	  private Color makeRGBColor(String color) {
  		  int start = 1;
  		  int length = 6;
  		  //not in proper format
  		  if (!color.startsWith("#") || color.length() != start + length)
  			  return null;
  		  int red, green, blue;
  		  try {
			red = Integer.parseInt(color.substring(start, start + 2), 16);
			 green = Integer.parseInt(color.substring(start + 2, start + 4), 16);
  		  blue = Integer.parseInt(color.substring(start+ 4, start + 6), 16);
  		  return new Color(red, green, blue);
  		  } catch (Exception e) {
			return null;
		}
  	  }
  	  
  	  // a change of the cluster main view type needs a normal rebuild
    @Override
    public RebuildMethod needsRebuildForChange(DataModelChangeType changeType) {
    	// The view type picks both the source and the template, so changing it needs a normal
    	// rebuild.
    	if (changeType == DataModelChangeType.CLUSTER_MAINVIEW_TYPE)
    		return RebuildMethod.NORMAL;
    	return super.needsRebuildForChange(changeType);
    	}

}
