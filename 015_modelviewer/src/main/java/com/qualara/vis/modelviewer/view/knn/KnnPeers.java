/*
 * Builds the k-nearest-neighbor peers view, which draws each focal case and its nearest neighbors
 * as points, with one small graph for the response and one for each feature in use.
 * getSpecification picks one of two XML templates depending on whether focal cases exist. With
 * focal cases, updateVisualzation creates one graph per feature through createGraphSpec and its
 * helpers, adds a legend frame beside them, and then relabels coded values. getDataSource supplies
 * the rows as an ArraySource with the id EMBEDDED_SOURCE_ID, and the variables created per graph
 * look up that same source by id.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.datamodel.KnnDataRow;
import com.qualara.vis.modelviewer.datamodel.KnnModel;
import com.qualara.vis.modelviewer.datamodel.Neighbor;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.interactivity.FeatureSelectController;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.element.ClipType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class KnnPeers extends View{
	/**
	 * KNN model taken from the data model at construction; the data source, feature list and graph
	 * layout are all read from it.
	 */
	private KnnModel knnDataModel;
	/**
	 * Id given to the ArraySource built in getDataSource; createVariableAndDerivedVariable finds
	 * the source by this id, so the two must match.
	 */
	private static final String EMBEDDED_SOURCE_ID = "embeddedSource";
	/**
	 * Id of the template variable that carries each row's type; it drives the point shape and
	 * popup token 4.
	 */
	private static final String DATA_TYPE_ID = "type";
	/**
	 * Id of the template variable that carries each row's focal flag; it drives the point color
	 * and popup token 3.
	 */
	private static final String FOCAL_VARIABLE_ID = "focal";
	
	/**
	 * Factory that returns null instead of a view when the KNN model has no row map, because
	 * getDataSource reads every row from that map.
	 */
	public static View makeView(DataModel dataModel){
		//if there is no row map we don't make the view
		if(dataModel.getKnnDataModel().getRowMap() == null){
			return null;
		}
		return new KnnPeers(dataModel);
	}

	public KnnPeers(DataModel dataModel) {
		super(ViewType.KNN_PEERS, dataModel);
		this.knnDataModel = dataModel.getKnnDataModel();
	}
	@Override
	public List<Source> getSources(Locale l) {
		List<Source> sources = new ArrayList<Source>();
		Source s = this.getDataSource(l);
		sources.add(s);
		return sources;
	}
	
	@Override
	public RebuildMethod needsRebuildForChange(DataModelChangeType changeType) {		
		// Changes to k, the focal case list, the feature selection or an added source alter the
		// rows or the graph set, so they force a normal rebuild; any other change is left to the
		// base class.
		if(changeType == DataModelChangeType.K || changeType == DataModelChangeType.FOCALCASELIST || changeType == DataModelChangeType.FEATURES || changeType == DataModelChangeType.ADDITIONALSOURCE){
			return RebuildMethod.NORMAL;}
		return super.needsRebuildForChange(changeType);	
	}
	
	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException{
		VisualizationSpecification spec;
		List<String> focalCaseIDs = knnDataModel.getFocalCaseIDs();

		// A null or empty focal list falls back to a template that only shows a title, so none of
		// the per-feature graphs are built.
		if(focalCaseIDs == null || focalCaseIDs.isEmpty()){
			spec = makeSpecFromResource("withoutFocalPoints.xml");
			this.setTitleForNoFocals(spec, locale);
		}else{
			spec = makeSpecFromResource("peers.xml");
			
			List<Feature> updatedFeatureList = new ArrayList<Feature>();
			// The response, when one is named, becomes the first entry, so it is drawn as graph 0,
			// the main graph that the others align to. Its display name comes from the data
			// dictionary, which must therefore hold an entry for the response.
			if(knnDataModel.getResponseName() != null){				
				Feature f = new Feature(knnDataModel.getResponseName(), null);
				f.setCategorical(knnDataModel.isResponseCategorical());
				String displayName = dataModel.getDataDictionary().get(dataModel.getKnnDataModel().getResponseName()).getDisplayName();
				f.setDisplayName(displayName);
				updatedFeatureList.add(f);
			}
			updatedFeatureList.addAll(knnDataModel.getUsedFeatureListInPeers());
			updateVisualzation(updatedFeatureList, spec, locale);

			KnnSpecUtilities.setViewTitle(spec, LabelPurposeType.TITLE, locale, "knnPeersTitle", new Object[]{});
			KnnSpecUtilities.setViewTitle(spec, LabelPurposeType.SUB_TITLE, locale, "knnPeersSubTitle", new Object[]{});
			KnnSpecUtilities.setLegendTitle(spec, locale);
			KnnSpecUtilities.setLegendLabel(spec, locale);
			
			addRelabelingForSourceVariable(spec);
		}
		// Runs for both templates, so the feature selection interaction is retargeted whichever
		// template was loaded.
		ensureSwingInteractionHasCorrectTarget(FeatureSelectController.class, 0, spec);
		return spec;
	}
	/**
	 * Builds one row per distinct case, covering each focal case and its first k neighbors, with
	 * columns in the order given by getAllNames.
	 */
	private Source getDataSource(Locale locale) {
		String [] fixedNames = getFixedNames();
		String [] allNames = getAllNames(fixedNames);
		KnnModel knn = dataModel.getKnnDataModel();
		int k = knn.getK();
		List<String> forcalIds = knn.getFocalCaseIDs();
		List<String[]> dataLines = new ArrayList<>();
		//create datalines
		Set<String> idsForPeers = new HashSet<>();
		// Focal ids missing from the row map are skipped. For a found focal row, its first k
		// entries from getNeighborInfo are taken.
		for(String forcalId : forcalIds){
			KnnDataRow forcalRow = knn.getRowMap().get(forcalId);
			if(forcalRow != null){
				idsForPeers.add(forcalId);
				ArrayList<Neighbor> neighbors = forcalRow.getNeighborInfo();
				for(int i=0; i<k; i++){
					idsForPeers.add(neighbors.get(i).getNeighborId());
				}
			}
		}
		// Because the ids are collected in a set, a case appears once even when it is both focal
		// and a neighbor, or a neighbor of several focal cases. For example, focals A and B with
		// k=2, where A has neighbors B and C and B has neighbors A and C, give rows A, B and C.
		// Row order follows set iteration and is not defined.
		for(String idForPeers : idsForPeers){
			KnnDataRow row = knn.getRowMap().get(idForPeers);
			String [] dataLine = new String[allNames.length]; 
			// Positions 0 to 3 must stay in step with the first four names that getFixedNames adds
			// (Type, Focal, ID, Label).
			dataLine[0] = row.getType();
			dataLine[1] = row.getFocal();
			dataLine[2] = row.getId();
			dataLine[3] = row.getLabel();
			// From index 4 on, the column is the response (if any) followed by the used features,
			// and each value is read from the row's data map by that column name.
			for(int i=4; i<allNames.length; i++){
				String dataItemName = allNames[i];
				String dataValue = row.getDataMap().get(dataItemName);
				// The response takes its categorical flag from the model. Any other column is
				// treated as categorical when it is flagged so, or when it cannot be found in the
				// used feature list.
				boolean isCategorical = false;
				if(dataItemName.equals(dataModel.getKnnDataModel().getResponseName())){
					if(dataModel.getKnnDataModel().isResponseCategorical()){
						isCategorical = true;
					}
				}else{
					Feature feature = this.getUsedFeature(knn, dataItemName);
					if(feature == null || feature.isCategorical()){
						isCategorical = true;
					}
				}
				if(isCategorical){
					dataLine[i] = dataValue;
				}else{
					dataLine[i] = dataValue;
				}
			}
			dataLines.add(dataLine);
		}
		//create datasource with above values
		return new ArraySource(allNames, dataLines, EMBEDDED_SOURCE_ID);
	}

	/**
	 * Linear search of the used feature list by exact name, returning the first match or null.
	 */
	private Feature getUsedFeature(KnnModel knn, String dataItemName) {
		List<Feature> features = knn.getUsedFeatureListInPeers();
		for(Feature feature : features){
			if(feature.getFeatureName().equals(dataItemName)){
				return feature;
			}
		}
		return null;
	}

	/**
	 * Column names for the data source: the fixed names, then every used feature in list order.
	 */
	private String[] getAllNames(String[] fixedNames){
		List<String> allNames = new ArrayList<>();
		allNames.addAll(Arrays.asList(fixedNames));
		List<Feature> features = knnDataModel.getUsedFeatureListInPeers();
		for(Feature feature : features){
			allNames.add(feature.getFeatureName());
		}
		return allNames.toArray(new String[allNames.size()]);
	}
	/**
	 * The four fixed columns come first, followed by the response name only when one is set, so a
	 * model with a response yields five fixed names.
	 */
	private String[] getFixedNames(){
		List<String> allNames = new ArrayList<>();
		allNames.add("Type");
		allNames.add("Focal");
		allNames.add("ID");
		allNames.add("Label");
		if(dataModel.getKnnDataModel().getResponseName() != null){			
			allNames.add(dataModel.getKnnDataModel().getResponseName());
		}
		
		return allNames.toArray(new String[allNames.size()]);
	}
	/**
	 * For each data dictionary field whose display name matches a source variable in the spec,
	 * attaches relabeling of coded values to their display text. Fields without a matching
	 * variable, or with an empty or null value map, are left untouched.
	 */
	private void addRelabelingForSourceVariable(VisualizationSpecification spec){
		Set<String> dataDictionaryKeys = dataModel.getDataDictionary().keySet();
		for(String feature : dataDictionaryKeys){
			DataField field = dataModel.getDataDictionary().get(feature);
			SourceVariableSpecification varSpec = KnnSpecUtilities.getVariableSpecification(dataModel, spec, field.getDisplayName());
			if(varSpec != null){
				Map<String, Value> valueMap = field.getValueMap();
				if(valueMap != null && valueMap.size() > 0){
					FormatSpecification formatSpec = createFormatSpecFromValueMap(varSpec.getSourceName(), valueMap);
					varSpec.setDisplayFormatChild(formatSpec);
				}
			}			
		}
	}
	/**
	 * Turns each value map key into a relabel from that key to the value's display text, one
	 * RelabelSpecification per entry.
	 */
	private FormatSpecification createFormatSpecFromValueMap(String varName, Map<String, Value> valueMap){
		FormatSpecification formatSpec = new FormatSpecification();
		Set<String> keys = valueMap.keySet();
		for(String key : keys){
			Value value = valueMap.get(key);
			RelabelSpecification relabelSpec = new RelabelSpecification(key, value.getValueToDisplay());
			formatSpec.addRelabeling(relabelSpec);
		}
		return formatSpec;
	}
	private void setTitleForNoFocals(
			VisualizationSpecification spec, Locale locale) {
		LabelSpecification[] labels = spec.findDescendantsOfType(LabelSpecification.class);
		
		//separate text without focal points (e.g. Load peer data ...)
		String noFocalsGraphTitleStr =  ModelViewerInternationalization.getLocalizedMessage("noFocalsGraphTitle", locale);
		// Only the first label with id "title" is changed, and only its first text; the loop stops
		// at that label even when it has no texts.
		for(LabelSpecification labelSpec : labels){
			if(labelSpec.getId().equals("title")){
				TextSpecification[] texts = labelSpec.getTextSpecifications();
				if(texts != null && texts.length > 0){
					texts[0].setText(noFocalsGraphTitleStr);
				}
				break;
			}
		}
	}
	/**
	 * Builds the per-feature graphs and the legend frame and adds both to the spec. It expects a
	 * non-empty feature list, because the legend reads the first graph.
	 */
	private void updateVisualzation(List<Feature> featureList, VisualizationSpecification spec, 
			Locale locale) throws VisualizationException{
		ContainerFrameSpecification containerSpec = new ContainerFrameSpecification();
		HashMap<Feature, Integer> duplicatedFeatrueCount = new HashMap<>();
		
		//Remove all popup specification in above. We add them only graph specification in below for loop.
		InteractionSpecification[] specs = spec.getInteractionSpecifications();
		GraphSpecification mainGraphSpec = null;
		// Any popups already in the template are removed here, because each graph adds its own
		// popup in createGraphSpec.
		for(InteractionSpecification interactionSpec : specs){
			if(interactionSpec instanceof PopupSpecification){
				spec.remove((PopupSpecification)interactionSpec);
			}
		}
		//create graph specifications for each features specified. 
		for(int i=0; i<featureList.size(); i++){
			Feature f = featureList.get(i);			
			GraphSpecification graph = createGraphSpec(spec, f, duplicatedFeatrueCount, i, locale);
			// Graph 0 is the reference for alignment: every later graph aligns with it both
			// horizontally and vertically.
			if(i == 0){
				mainGraphSpec = graph;
			}else{
				graph.setAlignWithHorizontally(mainGraphSpec);
				graph.setAlignWithVertically(mainGraphSpec);
			}
			containerSpec.addFrame(graph);
		}
		//create legend frame
		ContainerFrameSpecification legendSpec = createLegendForGraph(spec, containerSpec);
		
		//put containerSpec (graph) on the left of legendSpec
		containerSpec.addLocation(
				ViewUtil.createLocationSpecificationWithTarget(
						LocationPartType.RIGHT, legendSpec, true));		
		
		//add all created frame specifications to spec
		spec.addFrame(containerSpec);
		spec.addFrame(legendSpec);

	}
	/**
	 * Builds one graph for a feature. It first registers the source, derived and expression
	 * variables on the spec, then adds coordinates, a facet layout, the point element, a location
	 * from getGraphRect(index) and a popup.
	 */
	private GraphSpecification createGraphSpec(
			VisualizationSpecification spec,
			Feature f, HashMap<Feature, Integer> duplicatedFeatrueCount, int index, Locale locale) {
		Map<SourceVariableSpecification, DerivedVariableSpecification> variablePair = createVariableAndDerivedVariable(f, duplicatedFeatrueCount, spec);
		Map<ExpressionVariableSpecification, ExpressionVariableSpecification> expPair = createExpressionVariable(variablePair, spec);		
		//Graph and its sub specifications
		GraphSpecification graphSpec = new GraphSpecification();
		CoordinatesSpecification coorSpec = createGraphCoorSpec(f);
		FacetLayoutSpecification facetLayoutSpec = createGraphFacetLayoutSpec();
		ElementSpecification elementSpec = createGraphElementSpec(spec, coorSpec, expPair);
		List<LocationSpecification> graphLocSpecList = createGraphLocationSpecs(index);
		
		graphSpec.addCoordinates(coorSpec);
		graphSpec.setFacetLayoutChild(facetLayoutSpec);
		graphSpec.addElement(elementSpec);
		for(LocationSpecification graphLocSpec : graphLocSpecList){
			graphSpec.addLocation(graphLocSpec);
		}
		addPopupInteraction(spec, graphSpec, expPair, locale);
		return graphSpec;
	}
	/**
	 * Converts the rectangle from getGraphRect into width, height, left and top locations, all in
	 * percent.
	 */
	private List<LocationSpecification> createGraphLocationSpecs(int index) {
		
		List<LocationSpecification> locationSpecs = new ArrayList<>();
		Rectangle2D rect = this.getGraphRect(index);
		LocationSpecification widthLoc = new LocationSpecification(
				LocationPartType.WIDTH, 
				new Length(Double.valueOf(rect.getWidth()).floatValue(), UnitType.PERCENT), 
				true);
		LocationSpecification heightLoc = new LocationSpecification(
				LocationPartType.HEIGHT, 
				new Length(Double.valueOf(rect.getHeight()).floatValue(), UnitType.PERCENT), 
				true);
		LocationSpecification leftLoc = new LocationSpecification(
				LocationPartType.LEFT, 
				new Length(Double.valueOf(rect.getX()).floatValue(), UnitType.PERCENT), 
				true);
		LocationSpecification topLoc = new LocationSpecification(
				LocationPartType.TOP, 
				new Length(Double.valueOf(rect.getY()).floatValue(), UnitType.PERCENT), 
				true);

		locationSpecs.add(widthLoc);
		locationSpecs.add(heightLoc);
		locationSpecs.add(leftLoc);
		locationSpecs.add(topLoc);
		
		return locationSpecs;
	}
	/**
	 * Transposed coordinates with one dimension, 5 percent margins at both ends and an axis. For
	 * categorical features the domain is fixed to the data field's value map keys, in their
	 * iteration order, so the data field must have a value map.
	 */
	private CoordinatesSpecification createGraphCoorSpec(Feature f) {
		CoordinatesSpecification coordinatesSpec = new CoordinatesSpecification();
		TransposeCoordinateSpecification transposeSpec = new TransposeCoordinateSpecification();
		DimensionSpecification dimensionSpec = new DimensionSpecification();
		Length lengthSpec = new Length(5, UnitType.PERCENT);
		dimensionSpec.setLowerMargin(lengthSpec);
		dimensionSpec.setUpperMargin(new Length(5, UnitType.PERCENT));
		
		AxisSpecification axisSpec = new AxisSpecification(true);
		dimensionSpec.addAxis(axisSpec);
		if(f.isCategorical()){
			CategoricalDomainSpecification catDomainSpec = new CategoricalDomainSpecification();
			
			DataField field = dataModel.getDataField(f.getFeatureName());
			List<String> userMissingValues = new ArrayList<>();
			for(String value : field.getValueMap().keySet()){
				userMissingValues.add(value);
			}
			FixedCategorySpecification fixedCategorySpec = 
					new FixedCategorySpecification(userMissingValues.toArray(new String[userMissingValues.size()]));
			catDomainSpec.addDomainCategory(fixedCategorySpec);
			dimensionSpec.setDomain(catDomainSpec);
		}
		
		coordinatesSpec.addCoordinateTransform(transposeSpec);
		coordinatesSpec.addDimension(dimensionSpec);
		return coordinatesSpec;
	}
	/**
	 * One facet level whose axis is set to the opposite side.
	 */
	private FacetLayoutSpecification createGraphFacetLayoutSpec() {
		FacetLayoutSpecification facetLayoutSpec = new FacetLayoutSpecification();
		FacetLevelSpecification lavelSpec = new FacetLevelSpecification(1);
		AxisSpecification axisSpec = new AxisSpecification(true);
		axisSpec.setOpposite(true);
		lavelSpec.addAxis(axisSpec);
		facetLayoutSpec.addFacetLevel(lavelSpec);
		return facetLayoutSpec;
	}
	/**
	 * Point element colored by the focal variable, shaped by the type variable and labeled by the
	 * template's "label" variable, without clipping and with dodged positions. Its aesthetics are
	 * added as color, shape, then labeling, and createLegendForGraph depends on that order.
	 */
	private ElementSpecification createGraphElementSpec(VisualizationSpecification spec,
			CoordinatesSpecification coordinatesSpec,
			Map<ExpressionVariableSpecification, ExpressionVariableSpecification> expressionVariablePairs) {
		
		PointSpecification pointSpec = new PointSpecification();
		
		VariableSpecification focalValueVar = ActionHelper.getVariableByID(spec, FOCAL_VARIABLE_ID);
		StyleCycleSpecification colorCycleSpec = (StyleCycleSpecification)spec.getSpecification("color_cycle");
		AestheticSpecification colorAesthitcSpec1 = createAestheticSpec(
				AestheticType.COLOR, focalValueVar, colorCycleSpec);

		VariableSpecification typeValueVar = ActionHelper.getVariableByID(spec, DATA_TYPE_ID);
		StyleCycleSpecification shapeCycleSpec = (StyleCycleSpecification)spec.getSpecification("shape_cycle");
		AestheticSpecification shapeAesthiticSpec2 = createAestheticSpec(
				AestheticType.SHAPE, typeValueVar, shapeCycleSpec);
		
		VariableSpecification labelVar = (VariableSpecification)spec.getSpecification("label");
		LabelingSpecification labelingSpec = new LabelingSpecification(labelVar);

		pointSpec.setClip(ClipType.NONE);
		pointSpec.setCoordinates(coordinatesSpec);
		pointSpec.setPositionModifier(PositionModifierType.DODGE);
		pointSpec.addAesthetic(colorAesthitcSpec1);
		pointSpec.addAesthetic(shapeAesthiticSpec2);
		pointSpec.addAesthetic(labelingSpec);
		
		// The map built in createExpressionVariable holds exactly one pair here, because
		// createVariableAndDerivedVariable returns a single entry, so the only key becomes the x
		// variable.
		ExpressionVariableSpecification exprVar2Axis0 = expressionVariablePairs.keySet().iterator().next();		
		pointSpec.setX(exprVar2Axis0);
		return pointSpec;
	}
	/**
	 * Builds a color aesthetic (main color) or a shape aesthetic with the given cycle; any other
	 * type gives null.
	 */
	private AestheticSpecification createAestheticSpec(AestheticType aestheticType, VariableSpecification variableSpec, StyleCycleSpecification cycleSpec) {
		Object aestheticSpec = null;
		if(AestheticType.COLOR == aestheticType){
			aestheticSpec = new ColorAestheticSpecification(variableSpec);
			((ColorAestheticSpecification)aestheticSpec).setAffect(ColorAffectType.MAIN);
			((ColorAestheticSpecification)aestheticSpec).setCycle(cycleSpec);
		}else if(AestheticType.SHAPE == aestheticType){
			aestheticSpec = new ShapeAestheticSpecification(variableSpec);
			((ShapeAestheticSpecification)aestheticSpec).setCycle(cycleSpec);
		}
		
		return (AestheticSpecification)aestheticSpec;
	}
	/**
	 * Registers a source variable for the feature, bound to the embedded source and labeled with
	 * KnnSpecUtilities' duplicate-aware label. It also registers a derived variable whose value is
	 * "label(<source id>)". Both are added to the spec and returned as a one-entry map.
	 */
	private Map<SourceVariableSpecification, DerivedVariableSpecification> createVariableAndDerivedVariable(Feature f, HashMap<Feature, Integer> duplicatedFeatrueCount,
			VisualizationSpecification spec) {
		Map<SourceVariableSpecification, DerivedVariableSpecification> expressionVariablePairs = new HashMap<SourceVariableSpecification, DerivedVariableSpecification>();
		
		SourceVariableSpecification variableSpec = new SourceVariableSpecification(f.getFeatureName(),
				ActionHelper.getSourceByID(spec, EMBEDDED_SOURCE_ID));
		Boolean isCategorical = f.isCategorical();
		variableSpec.setSourceName(f.getFeatureName());
		variableSpec.setCategorical(isCategorical);
		variableSpec.setLabel(KnnSpecUtilities.getDuplicatedFeatureLabel(f, knnDataModel.getUsedFeatureListInPeers(), duplicatedFeatrueCount));		
		spec.addVariable(variableSpec);
		
		DerivedVariableSpecification derivedVarSpec = new DerivedVariableSpecification();
		derivedVarSpec.setCategorical(isCategorical);
		derivedVarSpec.setValue("label(" + variableSpec.getId() + ")");
		spec.addVariable(derivedVarSpec);
		
		expressionVariablePairs.put(variableSpec, derivedVarSpec);
		return expressionVariablePairs;
	}
	private Map<ExpressionVariableSpecification,ExpressionVariableSpecification> createExpressionVariable(
			Map<SourceVariableSpecification, DerivedVariableSpecification> variablePairs,
			VisualizationSpecification spec) {
		Map<ExpressionVariableSpecification,ExpressionVariableSpecification> exprPairs = new HashMap<>();
		Set<SourceVariableSpecification> keys = variablePairs.keySet();
		// For each pair, the axis 0 expression joins the source and derived ids with "/", and the
		// axis 1 expression is the derived id alone. With ids v1 and v2 this gives "v1/v2" and
		// "v2". Both copy the source variable's categorical flag.
		for(SourceVariableSpecification key : keys){
			String expr2Axis0 = "";
			String expr2Axis1 = "";
			ExpressionVariableSpecification exprVar2Axis0 = new ExpressionVariableSpecification();
			ExpressionVariableSpecification exprVar2Axis1 = new ExpressionVariableSpecification();			
			expr2Axis0 = key.getId() + "/" + variablePairs.get(key).getId();
			expr2Axis1 = variablePairs.get(key).getId();
			exprVar2Axis0.setExpression(expr2Axis0);
			exprVar2Axis0.setCategorical(key.getCategorical());
			exprVar2Axis1.setExpression(expr2Axis1);
			exprVar2Axis1.setCategorical(key.getCategorical());
			
			spec.addVariable(exprVar2Axis0);
			spec.addVariable(exprVar2Axis1);
			exprPairs.put(exprVar2Axis0, exprVar2Axis1);
		}
		return exprPairs;
	}
	/**
	 * The legend frame spans the graph container's top and bottom edges, sits at 100 percent on
	 * the right and is at most 30 percent wide.
	 */
	private ContainerFrameSpecification createLegendForGraph(
			VisualizationSpecification spec,
			ContainerFrameSpecification containerSpec) {
		ContainerFrameSpecification legendFrameSpec = new ContainerFrameSpecification();
		legendFrameSpec.addLocation(ViewUtil.createLocationSpecificationWithTarget(
				LocationPartType.TOP, containerSpec, false));
		legendFrameSpec.addLocation(ViewUtil.createLocationSpecificationWithTarget(
				LocationPartType.BOTTOM, containerSpec, false));
		legendFrameSpec.addLocation(ViewUtil.cteateLocationSpecification(
				LocationPartType.RIGHT, new Length(100,  UnitType.PERCENT)));
		LocationSpecification widthSpec = ViewUtil.cteateLocationSpecification(LocationPartType.WIDTH, null);
		widthSpec.setMax(new Length(30, UnitType.PERCENT));
		legendFrameSpec.addLocation(widthSpec);

		// Legends are built from the first graph only, which is enough because
		// createGraphElementSpec gives every graph the same three aesthetics. This needs at least
		// one graph in the container.
		GraphSpecification graphSpec = (GraphSpecification)containerSpec.getFrameSpecifications()[0];
		ElementSpecification elementSpec = graphSpec.getElementSpecifications()[0];
		AestheticSpecification[] aestheticSpecs = elementSpec.getAestheticSpecifications();
		for(int i=0; i<aestheticSpecs.length; i++){
			// The labeling aesthetic gets no legend. With aesthetics ordered color, shape,
			// labeling, the legends sit at 0 px and 60 px from the top.
			if(!(aestheticSpecs[i] instanceof LabelingSpecification)){
				LegendSpecification legendSpec = new LegendSpecification();
				legendSpec.addLocation(ViewUtil.cteateLocationSpecification(LocationPartType.WIDTH, null));
				legendSpec.addLocation(ViewUtil.cteateLocationSpecification(LocationPartType.HEIGHT, null));
				legendSpec.addLocation(ViewUtil.cteateLocationSpecification(LocationPartType.LEFT, new Length(0, UnitType.PX)));
				//Currently position of legend item is determined by the index of the aesthetic
				legendSpec.addLocation(ViewUtil.cteateLocationSpecification(LocationPartType.TOP, new Length(60 * i, UnitType.PX)));
				legendSpec.setTitleChild(new LabelSpecification());
				legendSpec.addLegendTarget(aestheticSpecs[i]);
				legendFrameSpec.addFrame(legendSpec);
			}
		}
		return legendFrameSpec;
	}
	/**
	 * Adds a popup on the graph's default element. Token 1 is the axis 1 expression (the derived
	 * label variable) and token 2 is the axis 0 expression. Tokens 3 and 4 are the template's
	 * focal and type variables, each shown after its localized caption.
	 */
	private void addPopupInteraction(VisualizationSpecification spec, GraphSpecification graphSpec, Map<ExpressionVariableSpecification, ExpressionVariableSpecification> expPair, Locale locale) {
		ElementSpecification targetElement = ActionHelper.getDefaultTargetElement(graphSpec);
		PopupSpecification popupSpec = new PopupSpecification();
		popupSpec.setTarget(targetElement);
		String outputTemplate = "$[1]$ = $[2]$\n" + ModelViewerInternationalization.getLocalizedMessage("focal", locale) +"= $[3]$\n"
				+ ModelViewerInternationalization.getLocalizedMessage("dataType", locale) + "=$[4]$";
		popupSpec.setOutputTemplate(outputTemplate);
		popupSpec.addTokenMapping(
				new TokenMappingSpecification(expPair.values().iterator().next(), "1" ));
		popupSpec.addTokenMapping(
				new TokenMappingSpecification(expPair.keySet().iterator().next(), "2"));

		popupSpec.addTokenMapping(
				new TokenMappingSpecification(ActionHelper.getVariableByID(spec, FOCAL_VARIABLE_ID), "3"));
		popupSpec.addTokenMapping(
				new TokenMappingSpecification(ActionHelper.getVariableByID(spec, DATA_TYPE_ID), "4"));
		spec.addInteraction(popupSpec);
	}
	
	/**
	 * Lays graphs out in two columns in percent units. n is the number of used features plus one,
	 * so each row gets 90 / ceil(n/2) percent of the height, with a 10 percent gap between columns
	 * and a 5 percent gap between rows. For example, three features give n=4, two rows of height
	 * 45, and index 3 at x=50, y=50, width 40. With no features, the single graph at index 0 is 80
	 * wide and 90 high.
	 */
	private Rectangle2D getGraphRect(int currentIndex){
		
		//presume that the total number of features to be displayed is n. 
		//n is calculated from number of features selected in features view + 1 (dependent variable) 		
		int numOfFeaturesSelected = knnDataModel.getUsedFeatureListInPeers().size() + 1;
		//graphs are laid out in two columns
		int rowNum = currentIndex / 2; int columuNum = currentIndex % 2;

		//If number of features selected is 0, graph is set to be larger (80%)
		double graphWidth = (knnDataModel.getUsedFeatureListInPeers().size() == 0) ? 80.0 : 40.0;
		
		//height is shared among the rows
		double graphHeight = 90.0 / Math.ceil(numOfFeaturesSelected / 2.0);
		
		//create graph rectangle with parameters. The horizontal margin is 10 and the vertical margin is 5. 
		return new Rectangle2D.Double(graphWidth * columuNum + columuNum * 10, graphHeight * rowNum + rowNum * 5, graphWidth, graphHeight);
	}
}
