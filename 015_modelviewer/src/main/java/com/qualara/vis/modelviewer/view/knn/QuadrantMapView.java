package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.guide.AddLineGuideAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.datamodel.KnnDataRow;
import com.qualara.vis.modelviewer.datamodel.KnnModel;
import com.qualara.vis.modelviewer.datamodel.Neighbor;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.interactivity.FeatureSelectController;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A quadrantMap view displays the focal cases and their peers, with the
 * response on the vertical axis and the selected continuous features on
 * the horizontal axis. If there are no focal cases, a chart without
 * focal points is displayed.
 */
public class QuadrantMapView extends View {
	/**
	 * Source ID shared between the ArraySource built in getDataSource and the source lookup in
	 * addXVariableSpec; both must use the same value or the feature variables bind to nothing.
	 */
	private static final String EMBEDDED_SOURCE_ID 						= "embeddedSource";
	/** ID for style used for vertical line guides on quadrant map */
	private static final String X_LINE_GUIDE_STYLE 						= "lineGuideStyle2";
	
	/** ID for style used for horizontal line guides on quadrant map */
	private static final String Y_LINE_GUIDE_STYLE 						= "lineGuideStyle";
	
	/** ID for style used for conditional style within line guides on quadrant map */
	private static final String CONDITIONAL_STYLE_STYLE 				= "conditionalStyleStyle";	
	
	/**
	 * Constructor
	 */
	public QuadrantMapView( DataModel dataModel ) {
		super( ViewType.KNN_QUADRANTMAP, dataModel );
	}
	
	
	/**
	 * Creates a quadrant map for nearest neighbor analysis if the data model
	 * has a response and contains at least one continuous feature.
	 * @param dataModel
	 * @return a new quadrant map view, or null
	 */
	public static View makeView( DataModel dataModel ) {
		// Without a response there is no vertical axis, and without a continuous feature there is
		// nothing to place on the horizontal axis, so no view is offered.
		if(dataModel.getKnnDataModel().getResponseName() == null)
			return null;
		if( dataModel.getKnnDataModel().getContinuousFeatureList().size() == 0 )
			return null;	
		return new QuadrantMapView( dataModel );
	}
	
	@Override
	public List<Source> getSources( Locale locale ) {
		List<Source> sources = new ArrayList<Source>();
		
		// The embedded source is built only when a response exists, which makeView already
		// requires, so in practice the list always holds that one source.
		if( null != dataModel.getKnnDataModel().getResponseName() ){
			sources.add( getDataSource() );
		}
		
		return sources;
	}

	@Override
	public VisualizationSpecification getSpecification( Locale locale ) throws VisualizationException {
		VisualizationSpecification spec = null;
		// With no focal cases the placeholder chart is shown and none of the feature, response or
		// line guide setup runs.
		if( dataModel.getKnnDataModel().getFocalCaseIDs().isEmpty() ) {
			// Use empty spec
			spec = makeSpecFromResource( "withoutFocalPoints.xml" );
			setTitle( spec, locale );
		} else {
			//vertical axis is response variable, horizontal axis is the value of each selected feature.
			spec = makeSpecFromResource( "quadrantMap.xml" );
			addXVariableSpec( dataModel.getKnnDataModel().getUsedFeaturesListInQuadrantMap(), spec );
			addYVariableSpec( spec );	
			addYDimensionDomain( spec );
			addPopupInteraction( spec,locale);
			
			//remove previous line guides, then add new line guides.
			removePreviousLineGuides( spec );
			addXLineGuideForQuadrantMap( dataModel.getKnnDataModel().getUsedFeaturesListInQuadrantMap(), spec );
			addYLineGuideForQuadrantMap( dataModel.getKnnDataModel().getResponseName(), spec );
			
			KnnSpecUtilities.setViewTitle( spec, LabelPurposeType.TITLE, 
					locale, 
					"quadrantMapTitle" );
			KnnSpecUtilities.setViewTitle( spec, LabelPurposeType.SUB_TITLE, 
					locale, 
					"quadrantMapSubTitle" );
			KnnSpecUtilities.setLegendTitle( spec, locale, 
					                   null );
			KnnSpecUtilities.setLegendLabel(spec, locale);
				
			KnnSpecUtilities.addRelabelingForSourceVariable( spec, dataModel );
		}
		
		// Runs for both the placeholder and the full chart, so the feature selection controller is
		// bound whichever resource was loaded.
		ensureSwingInteractionHasCorrectTarget( FeatureSelectController.class, 0, spec );
		
		applyStyle( "quadrantMap.vizstyle", spec );
		// Runs after applyStyle, so the date input pattern and format set here on the response
		// variable are the last values applied.
		updateResponseVariable(spec); //Update the date format for date variables.
		
		return spec;
	}

/**
 * Update format for response variable if response variable is date variable.
 * @param spec
 */
private void updateResponseVariable(VisualizationSpecification spec) {
	  // Each null check makes the method a no-op, leaving the spec unchanged, when there is no
	  // response, no matching data field or no data type.
	  String responseName = dataModel.getKnnDataModel().getResponseName();
	  if(responseName != null){
		  DataField responseField = dataModel.getDataField(responseName);
		  if(responseField != null){
			  DataType responseDataType = responseField.getDataTypeAsObject();
			  if(responseDataType != null){
				  String[] fixedNames = getFixedNames();
				  String[] allNames = getAllNames(fixedNames);
				  String name = null;
				  if(dataModel.getKnnDataModel().getResponseName() != null){
						name = dataModel.getKnnDataModel().getResponseName();
					}else{
						// Unreachable given the check above, because a response name exists at
						// this point.
						name = allNames[ 4 ];
					}
				  // The cast assumes the spec entry with the response name is a source variable; a
				  // missing entry is skipped.
				  SourceVariableSpecification sourceVariableSpec = (SourceVariableSpecification)spec.getSpecification(name);
				  if(sourceVariableSpec != null){
					  String inputFormat=DataType.getInputString(dataModel.getDataField(responseName));
					  sourceVariableSpec.setInputDateFormatPattern(inputFormat);
					  FormatUtil.updateVariableFormat(sourceVariableSpec, responseField);

				  }
			  }
		  }
	  }	
 }


	@Override
	public RebuildMethod needsRebuildForChange(DataModelChangeType change) {
		// These changes alter which rows, features or neighbors are plotted, so the spec and data
		// source are rebuilt; any other change is handled by the base view.
		if (change == DataModelChangeType.K 
				|| change == DataModelChangeType.FOCALCASELIST
				|| change == DataModelChangeType.FEATURES
				|| change == DataModelChangeType.ADDITIONALSOURCE) {
		  return RebuildMethod.NORMAL;
		}
		else {
			return super.needsRebuildForChange( change );
		}
	}
	
	
	/**
	 * Add popup interaction to display "Feature", "Response" and "Focal" value of each point.
	 * @param spec
	 * @param locale 
	 */
	private void addPopupInteraction(VisualizationSpecification spec, Locale locale) {
		PopupSpecification popSpec = new PopupSpecification();
	    popSpec.setTarget((ElementSpecification)spec.getSpecification( "point" ));
	    // Tokens $[1]$ to $[5]$ are filled by the token mappings below, in the same order: feature
	    // name, feature value, response, focal flag and data type.
	    popSpec.setOutputTemplate( "$[1]$ = $[2]$\n" + ModelViewerInternationalization.getLocalizedMessage("response", locale) + "= $[3]$\n" + ModelViewerInternationalization.getLocalizedMessage("focal", locale) + "= $[4]$\n" + ModelViewerInternationalization.getLocalizedMessage("dataType", locale)+"=$[5]$");
	    popSpec.addTokenMapping( new TokenMappingSpecification(ActionHelper.getVariableByID( spec, "allFeatureName" ), "1" ) );
	    popSpec.addTokenMapping( new TokenMappingSpecification(ActionHelper.getVariableByID( spec, "all" ), "2" ) );
	    popSpec.addTokenMapping( new TokenMappingSpecification(ActionHelper.getVariableByID( spec, "response" ), "3" ) );
	    popSpec.addTokenMapping( new TokenMappingSpecification(ActionHelper.getVariableByID( spec, "focal" ), "4" ) );
	    popSpec.addTokenMapping( new TokenMappingSpecification(ActionHelper.getVariableByID( spec, "type" ), "5" ) );
	    spec.addInteraction( popSpec );
	}
	
	/**
	 * Add vertical line guide for quadrant map. (Vertical is mean value of features)
	 * @param usedFeaturesList: features used for quadrant map.
	 * @param spec
	 * @throws VisualizationException
	 */
	private void addXLineGuideForQuadrantMap( List<Feature> usedFeaturesList, VisualizationSpecification spec )
	throws VisualizationException{
		// One vertical guide is added per continuous feature. Each is hidden in every facet except
		// the one whose facet1 value equals the feature display name, so a guide shows only in its
		// own panel.
		for(int i=0; i<usedFeaturesList.size(); i++){
			Feature feature = usedFeaturesList.get( i );
			if( feature.isCategorical() ) continue;
			try{
				double mean = computerVariableMeanValue( feature.getFeatureName() );
											
				StyleSpecification hidden = new StyleSpecification();
				hidden.setVisible( false );
				StringBuffer conditionExpression = new StringBuffer();
				// Builds, for example, facet1!="Age"; a display name containing a quote would
				// break the expression.
				conditionExpression.append( "facet1!=\"" );
				conditionExpression.append( feature.getDisplayName() );
				conditionExpression.append( "\"" );
				ConditionalStyleSpecification conditionalSpec = new ConditionalStyleSpecification((StyleSpecification)spec.getSpecification( CONDITIONAL_STYLE_STYLE ), conditionExpression.toString());
				AddLineGuideAction action =  new AddLineGuideAction( new DataValue( mean ), DimensionType.X, conditionalSpec );
				action.setStyle( (StyleSpecification)spec.getSpecification( X_LINE_GUIDE_STYLE ) );
				action.modify( spec );
			}catch(VisualizationException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Add horizontal line guide for quadrant map. (Horizontal is response value)
	 * @param responseName
	 * @param spec
	 * @throws VisualizationException
	 */
	private void addYLineGuideForQuadrantMap( String responseName, VisualizationSpecification spec )
	throws VisualizationException{
		try{
			// A categorical response has no meaningful numeric mean, so no horizontal guide is
			// drawn.
			if( dataModel.getKnnDataModel().isResponseCategorical() ){
				return; //We do not add y line guide responseType is categorical.
			}
			double mean = computerVariableMeanValue( responseName );						
			AddLineGuideAction action =  new AddLineGuideAction( new DataValue( mean ), DimensionType.Y);
			action.setStyle( (StyleSpecification)spec.getSpecification( Y_LINE_GUIDE_STYLE ) );
			action.modify( spec );
		}catch(VisualizationException e){
			e.printStackTrace();
		}
	}
	
	private void removePreviousLineGuides( VisualizationSpecification spec ) throws VisualizationException {
		// Each guide is removed on its own, so one failed removal does not stop the rest.
		LineGuideSpecification[] regions = spec.findDescendantsOfType( LineGuideSpecification.class );
		for( LineGuideSpecification region : regions ) {
			try {
				RemoveTargetAction removeAction = new RemoveTargetAction( region );
				removeAction.modify( spec );
			} 
			catch( VisualizationException e ) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Compute variable's mean value.
	 * @param variableName
	 * @return
	 * @throws VisualizationException 
	 */
	private double computerVariableMeanValue( String variableName ) throws VisualizationException {
		double mean = 0.0;
		KnnModel knn = dataModel.getKnnDataModel();                        //retrieve knn object from dataModel
		int k = knn.getK();                                              //store knn value for ititeration purpose
		List <Double> values = new ArrayList<Double>();
		SummaryStatistic median = SummaryStatistic.getInstance( new SummaryStatisticSpecification() );
		
		Set <String> peerIDsSet = new HashSet<String>();               //Contains the unique peerIDs
		List <String> focalCases = knn.getFocalCaseIDs();            //retrieve List of focal cases
		
		//populating peerIDsSet
		for(String str : focalCases){
			KnnDataRow focalCaseData = knn.getRowMap().get( str );
			if(focalCaseData == null) continue;
            ArrayList <Neighbor> neighborInfoList = focalCaseData.getNeighborInfo();
            // This assumes every focal row has at least k neighbors and every neighbor ID is
            // present in the row map; otherwise an exception is thrown here.
            for(int y=0; y< k; y++){
                Neighbor record = neighborInfoList.get(y);          //store current record
                String neighborIdString = record.getNeighborId();//store current peer id for this particular neighbor record
                //if neighbor is not a focal, add to the peerIDsSet
                KnnDataRow row = knn.getRowMap().get(neighborIdString);
                // Focal cases that appear as neighbors of other focal cases are excluded, so the
                // guide reflects peers only.
                if( !row.getFocal().equals( KnnDataRow.FOCAL_STR ) ) { 
                	peerIDsSet.add(neighborIdString);
                }
             }//end for y
		}//end for str
			
       for(String str: peerIDsSet){
        	String currentValue = knn.getRowMap().get(str).getDataMap().get( variableName );
        	try {
				values.add( StringUtilities.parseDouble( currentValue ) );
			} 
        	catch( Exception e ) {
				// A missing or unparsable value becomes NaN instead of being dropped, so it is
				// still passed to the statistic.
				values.add( Double.NaN  );
			}
        }
		
		double [] arrayValues = new double[ values.size() ]; //store values
		for(int j=0; j < values.size(); j++){
			arrayValues[j] = values.get(j);
		}
       
        try {
			double [] result = median.compute( arrayValues, null , 0, new int [] {}, new double [] {} ).getValues();
			mean=result[0];
		} 
        catch (VisualizationException e) {
		}
       
        return mean;
	}
	
	/**
	 * Create data source based on a string arrays
	 */
	private Source getDataSource() { 
		String[] fixedNames = getFixedNames();
	    String[] allNames = getAllNames( fixedNames );
	    KnnModel knn = dataModel.getKnnDataModel();
	    int k = knn.getK();
	    List <String> holdbackCases = knn.getFocalCaseIDs(); //retrieve a List of holdback cases
	    
	    List<String[]> records = new ArrayList<String[]>();
	    
	    	Set peerIDsSet = new HashSet<String>();
	    
	    	//add all holdback cases and peers
	    	for(String str: holdbackCases ){
	    		KnnDataRow focalCaseData = knn.getRowMap().get( str );
	    		if( null != focalCaseData ) {	    			
	    			peerIDsSet.add( str );
	    			ArrayList <Neighbor> neighborInfoList = focalCaseData.getNeighborInfo();
	                for(int y=0; y< k; y++){
	                    Neighbor record = neighborInfoList.get(y); //store current record
	                    peerIDsSet.add( record.getNeighborId() );
	                }//end for y
	    		}
	    	}
	    	
	    	Iterator iter = knn.getRowMap().values().iterator();
	        while( iter.hasNext() ){
	        	KnnDataRow krow = (KnnDataRow) iter.next();
	        	if( !peerIDsSet.contains( krow.getId() ) ){
	        		continue;
	        	}

	        	// The column order must match getAllNames: Type, Focal, ID, Label, RespondValue,
	        	// and then one column per used feature. Spec variables read columns by these
	        	// names.
	        	String[] record = new String[ allNames.length ];
				record[ 0 ] = krow.getType();
				record[ 1 ] = krow.getFocal();
				record[ 2 ] = krow.getId();
				record[ 3 ] = krow.getLabel();
				
				if(null != knn.getResponseName()){
					record[4 ] = krow.getDataMap().get(knn.getResponseName());
				}
				else{
					record[ 4 ] = krow.getDataMap().get( allNames[ 4 ] );
				}
				// Feature values start at index 5, which assumes a RespondValue column at index 4;
				// makeView ensures a response exists.
				for(int j=5; j < allNames.length; j++){ //p: populating features and labels
					record[ j ] = krow.getDataMap().get( allNames[ j ] );;
				}
				records.add( record );
			}//end outer while	    
	    
		return new ArraySource( allNames, records, EMBEDDED_SOURCE_ID );
	}

	/**
	 * Return string arrays of all variables.
	 * @param fixedNames
	 * @return
	 */
	private String[] getAllNames ( String[] fixedNames ) {
		List<String> names = new ArrayList<String>();
		
		names.addAll( Arrays.asList( fixedNames ) );
		List<Feature> usedFeaturesList = dataModel.getKnnDataModel().getUsedFeaturesListInQuadrantMap();
	    for( Feature f: usedFeaturesList ){
	    	names.add(f.getFeatureName());
	    }
	    // Fixed columns come first, so feature names begin after them. A feature named like a
	    // fixed column would produce a duplicate column name.
	    return names.toArray( new String [ names.size() ] );
	}
	
	/**
	 * Return an array of core features of data set.
	 * @return
	 */
	private String[] getFixedNames() {
	    List<String> fixedNames = new ArrayList<String>();
	    fixedNames.add(  "Type" );
	    fixedNames.add(  "Focal" );
	    fixedNames.add(  "ID" );
	    fixedNames.add(  "Label" );
	    if(null != dataModel.getKnnDataModel().getResponseName()){
	    	fixedNames.add(  "RespondValue" );
	    }

	    
	    return fixedNames.toArray( new String [ fixedNames.size() ] );
	}

	
	/**
	 * Sets the title for this KNN view, this is used for the case where there are no holddoff cases
	 * 
	 * @param spec
	 * @param locale
	 */
	private void setTitle( VisualizationSpecification spec, Locale locale ) {
		String titleNoFocalsGraph = ModelViewerInternationalization.getLocalizedMessage( "noFocalsGraphTitle", locale );
		
		// Insert the correct text at title
		LabelSpecification[] labels = spec.findDescendantsOfType( LabelSpecification.class );
		for( LabelSpecification label : labels ) {
			// Only the first label with id "title" is updated; the loop stops there even if that
			// label has no text.
			if( !label.getId().equals( "title" ) ) continue;
			
			TextSpecification[] texts = label.getTextSpecifications();
			if( texts != null && texts.length > 0 )
				texts[0].setText( titleNoFocalsGraph );
			break;
		}
	}
	
	/**
	 * Adds a source variable and a label variable for each feature and sets
	 * the "all" and "allFeatureName" expressions from them.
	 * @param features
	 * @param spec
	 * @throws VisualizationException 
	 */
	private void addXVariableSpec( List<Feature> features, VisualizationSpecification spec  ) throws VisualizationException {
		Map<Feature, Integer> duplicatedFeatureMap = new HashMap<Feature, Integer>();
		// Expression combining the values of all features
	    ExpressionVariableSpecification allID = (ExpressionVariableSpecification) ActionHelper.getVariableByID(spec, "all");
	    // Expression for displaying feature name
	    ExpressionVariableSpecification featureName = (ExpressionVariableSpecification) ActionHelper.getVariableByID(spec, "allFeatureName");
	    
	    String allIDExpression = "";
	    String featureNameExpression = "";
	    
	    // Each feature gets a source variable featureN and a derived label variable. For example,
	    // two features give the expression feature0/d0+feature1/d1 for "all", where d0 and d1 are
	    // the derived IDs. The "+" joins the per-feature values into one axis.
	    for (int i = 0; i<features.size(); i++) {
	      Feature feature = features.get( i );
	          
		  SourceVariableSpecification sourceVariableSpecification = 
				  new SourceVariableSpecification( "feature" + i,
				    			ActionHelper.getSourceByID( spec, EMBEDDED_SOURCE_ID ) );
		  sourceVariableSpecification.setSourceName( feature.getFeatureName() );
		  sourceVariableSpecification.setCategorical( false );
		  sourceVariableSpecification.setMeasurementLevel( MeasurementLevel.ratio );
		  // The duplicate map is shared across the loop so that features with the same display
		  // label get labels that can be told apart.
		  sourceVariableSpecification.setLabel( KnnSpecUtilities.getDuplicatedFeatureLabel( feature, features, duplicatedFeatureMap ) );
		  
		  
		  DerivedVariableSpecification devVariableSpec = new DerivedVariableSpecification();
		  devVariableSpec.setCategorical( false );
		  devVariableSpec.setValue( "label("+sourceVariableSpecification.getId() + ")" );
		  // The derived variable's ID is read below to build the expressions, after both variables
		  // are added to the spec.
		  spec.addVariable( sourceVariableSpecification );
		  spec.addVariable( devVariableSpec );	
		  
		  if( 0 == i ) {
			  allIDExpression = sourceVariableSpecification.getId() + "/" + devVariableSpec.getId();
			  featureNameExpression = devVariableSpec.getId();
		  }
		  else {
			  allIDExpression = allIDExpression + "+" + sourceVariableSpecification.getId() + "/" + devVariableSpec.getId();
			  featureNameExpression = featureNameExpression + "+" + devVariableSpec.getId();
		  }
		  // The expressions are rewritten on each pass, so they always cover every feature
		  // processed so far. With an empty list, both expressions keep the values from the
		  // resource.
		  allID.setExpression( allIDExpression );
		  featureName.setExpression( featureNameExpression );
	    }
	}
	
	/**
	 * Sets the Y variable spec depending on whether the response is categorical of numeric
	 * @param spec
	 */
	private void addYVariableSpec( VisualizationSpecification spec ) {
		VariableSpecification responseSpec = ActionHelper.getVariableByID( spec, "response" );
		// Both response variables must agree on categorical or continuous, or the axis and the
		// popup would treat the response differently.
		responseSpec.setCategorical( dataModel.getKnnDataModel().isResponseCategorical() );
		
		VariableSpecification derivedResponseSpec = ActionHelper.getVariableByID( spec, "derivedResponse" );
		derivedResponseSpec.setCategorical( dataModel.getKnnDataModel().isResponseCategorical() );
		
		//Retrieve the label of the response variable.
		String strResponseVariable = dataModel.getKnnDataModel().getResponseName();
		// The raw response name is used as the axis label when the dictionary or its field is
		// missing.
		if(null != dataModel.getDataDictionary()){
		    	DataField df =  dataModel.getDataDictionary().get( dataModel.getKnnDataModel().getResponseName() );
		    	if( null != df ){
		    		strResponseVariable = df.getDisplayName();
		    	}
		 }
		
		derivedResponseSpec.setLabel( strResponseVariable );
	}
	
	/**
	 * Sets the Y dimension domain based on if the response is nominal/ordinal or scale
	 * @param spec
	 */
	private void addYDimensionDomain( VisualizationSpecification spec ) {
    	if( dataModel.getKnnDataModel().isResponseCategorical() ) {
    		// True for nominal and ordinal
    		
	    	
	    	DimensionSpecification[] dimensionSpec = 
	    		spec.findTrueDescendantsOfType( DimensionSpecification.class );
		    
	    	// find the vertical (Y) dimension
	    	if( dimensionSpec.length == 2 ) {
			    DimensionSpecification yDimensionSpec = dimensionSpec[1];
		    	
			    CategoricalDomainSpecification categoricalDomain = new CategoricalDomainSpecification();
			    
			    // get all the possible values for the response from the values map
			    DataField responseDataField = dataModel.getDataField( dataModel.getKnnDataModel().getResponseName() );
			    // Category order follows the key order of the value map, which sets the order of
			    // categories on the Y axis.
			    List<String> responseValuesList = new ArrayList<String>( responseDataField.getValueMap().keySet() );
			    
			    FixedCategorySpecification fixedCategory = new FixedCategorySpecification(
			    		responseValuesList.toArray( new String[ responseValuesList.size() ] ));
			    
			    categoricalDomain.addDomainCategory( fixedCategory );
			    
			    yDimensionSpec.setDomain( categoricalDomain );
			}
	    	
    		
    	}
	}

	

}
