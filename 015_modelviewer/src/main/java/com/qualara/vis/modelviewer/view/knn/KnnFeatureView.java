/*
 * Builds the kNN feature-space chart. getSources produces a point source with one row per model
 * data row, plus an edge source from EdgeSourceConstrutor. getSpecification loads a 1D, 2D or 3D
 * template and binds up to the first three used features to its X, Y and Z axes. Both methods read
 * the shared KnnModel from dataModel, and the spec refers to the point source by the id
 * pointSource and to its columns by the fixed names declared below. Titles, legend, popups,
 * footnotes and response formatting are added after the axes are bound.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.Source;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.datamodel.KnnDataRow;
import com.qualara.vis.modelviewer.datamodel.KnnModel;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.datamodel.common.MiningField;
import com.qualara.vis.modelviewer.interactivity.ChangeNeighborInteraction;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KnnFeatureView extends View {

	private static final String RESOURCE_KNN_PROPERTIES = "/com/qualara/vis/modelviewer/view/resource/knn.properties";
	private static final String RESPOND_VARIABLE_NAME = "RespondValue";
	private static final String POINTSOURCE_ID = "pointSource";
	public static final String ID_VARIABLE_NAME = "$$ID$$";
	private static final String LABEL_VARIABLE_NAME = "Label";
	private static final String TYPE_VARIABLE_NAME = "Type";
	private static final String FOCAL_VARIABLE_NAME = "Focal";
	private static final String TYPE_LABEL_VARIABLE_NAME = "TypeLabel";

	static {
		// Runs once when the class loads. It reads knn.properties into the shared graphboard
		// preferences, then sets a false flag keyed by each internal column name. Any exception is
		// swallowed, so class loading still succeeds without those settings.
		try {
			GraphboardPreferences.loadProperties(KnnFeatureView.class
					.getResourceAsStream(RESOURCE_KNN_PROPERTIES));
			GraphboardPreferences.setBoolean(ID_VARIABLE_NAME, false);
			GraphboardPreferences.setBoolean(LABEL_VARIABLE_NAME, false);
			GraphboardPreferences.setBoolean(TYPE_VARIABLE_NAME, false);
			GraphboardPreferences.setBoolean(FOCAL_VARIABLE_NAME, false);
			GraphboardPreferences.setBoolean(RESPOND_VARIABLE_NAME, false);
			GraphboardPreferences.setBoolean(TYPE_LABEL_VARIABLE_NAME, false);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Returns null when the model has no row map, so no feature view is made without data rows.
	 */
	public static View makeView(DataModel dataModel) {
		if (dataModel.getKnnDataModel().getRowMap() == null)
			return null;
		else
			return new KnnFeatureView(dataModel);
	}

	/**
	 * True when the model starts with no focal cases. It decides whether getSpecification adds the
	 * feature-view footnote, and setShowFootNote can change it later.
	 */
	private boolean showFootNote;

	public KnnFeatureView(DataModel dataModel) {
		super(ViewType.KNN_FEATURESPACE, dataModel);
		paletteBehavior.put("info", GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
		paletteBehavior.put("property", GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
		paletteBehavior.put("color", GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
		paletteBehavior.put("line", GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
		paletteBehavior.put("font", GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
		paletteBehavior.put("symbol", GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
		this.showFootNote = dataModel.getKnnDataModel().getFocalCaseIDs()
				.isEmpty();
	}

	@Override
	public List<Source> getSources(Locale locale) {
		List<Source> sources = new ArrayList<Source>();
		// Two sources are added: the points first, then the neighbor edges built from the used
		// features and K.
		Source mainSource = getMainSource(locale);
		sources.add(mainSource);
	
		sources.add(getEdgeSource(mainSource));
		return sources;
	}

	@Override
	public VisualizationSpecification getSpecification(Locale locale)
			throws VisualizationException {
		KnnModel knnModel = dataModel.getKnnDataModel();
		VisualizationSpecification specification;
		// The template is chosen by the selected-feature count: 1 gives 1D, 2 gives 2D, and any
		// other count, including 0 or more than 3, gives the 3D template.
		if (knnModel.getNumberOfSelectedFeatures()==1){
			specification = makeSpecFromResource("featureSpace_1D.xml");
		}else if(knnModel.getNumberOfSelectedFeatures()==2){
			specification = makeSpecFromResource("featureSpace_2D.xml");
		}
		else{
			specification = makeSpecFromResource("featureSpace_3D.xml");
		}
		List<MiningField> allFields = new ArrayList<MiningField>(
				dataModel.getMiningSchema().values());
		// matchSelected aligns mining fields to used features by index, so matchSelected.get(i) is
		// the field for axis i.
		List<MiningField> matchSelected = matchSelected(allFields);
		DataSpecification dataSource = (DataSpecification) specification
				.getSpecification(POINTSOURCE_ID);
		ElementSpecification pointSpec = (ElementSpecification) specification
				.getSpecification("point");
		// Each axis block binds one feature. It creates a source variable on pointSource named
		// after the field and labelled with its display name, sets it on the point element, and
		// copies the field's format map into that axis format. With 2 selected features, only the
		// X and Y blocks run.
		if (knnModel.getNumberOfSelectedFeatures() >= 1) {
			DataField xField = dataModel.getDataField(matchSelected.get(0)
					.getName());
			SourceVariableSpecification newVariable = new SourceVariableSpecification(
					xField.getName(), dataSource, xField.isCategorical());
			newVariable.setLabel(xField.getDisplayName());
			specification.addVariable(newVariable);
			pointSpec.setX(newVariable);
			FormatSpecification fSpec = (FormatSpecification) specification
					.getSpecification("xAxisFormat");
			FormatUtil.getFormatSpecification(xField.getFormatMap(), fSpec);
		}

		if (knnModel.getNumberOfSelectedFeatures() >= 2) {
			DataField yField = dataModel.getDataField(matchSelected.get(1)
					.getName());
			SourceVariableSpecification newVariable = new SourceVariableSpecification(
					yField.getName(), dataSource, yField.isCategorical());
			newVariable.setLabel(yField.getDisplayName());
			specification.addVariable(newVariable);
			pointSpec.setY(newVariable);
			FormatSpecification fSpec = (FormatSpecification) specification
					.getSpecification("yAxisFormat");
			FormatUtil.getFormatSpecification(yField.getFormatMap(), fSpec);
		}

		if (knnModel.getNumberOfSelectedFeatures() >= 3) {
			DataField zField = dataModel.getDataField(matchSelected.get(2)
					.getName());
			SourceVariableSpecification newVariable = new SourceVariableSpecification(
					zField.getName(), dataSource, zField.isCategorical());
			newVariable.setLabel(zField.getDisplayName());
			specification.addVariable(newVariable);
			pointSpec.setZ(newVariable);
			FormatSpecification fSpec = (FormatSpecification) specification
					.getSpecification("zAxisFormat");
			FormatUtil.getFormatSpecification(zField.getFormatMap(), fSpec);
		}
		new AutoTitleAction(true).modify(specification);
		ensureSwingInteractionHasCorrectTarget(ChangeNeighborInteraction.class,
				0, specification);
		KnnSpecUtilities.setViewTitle(specification, LabelPurposeType.TITLE,
				locale, "featureSpaceTitle", new Object[0]);
		// The subtitle arguments are the selected-feature count and K, for example 2 and 5 for a
		// 2D view with five neighbors.
		KnnSpecUtilities.setViewTitle(specification,
				LabelPurposeType.SUB_TITLE, locale,
				"featureSpaceSubTitle",
				new Object[] { knnModel.getNumberOfSelectedFeatures(), knnModel.getK() });
		String responseName = knnModel.getResponseName();

		KnnSpecUtilities.setLegendTitle(specification, locale,
				KnnSpecUtilities.getDisplayName(dataModel, responseName));

		// Categorical flags and formats on the response, from/to and expression variables are set
		// here, before the legend labels and relabeling are applied.
		updateVariableType(specification);

		KnnSpecUtilities.setLegendLabel(specification, locale);

		KnnSpecUtilities.addRelabelingForSourceVariable(specification,
				dataModel);

		// The point popup is only added when there is a response. Token 1 is the label, 2 the type
		// label and 3 the response value, so a point shows its label on one line and "type label:
		// value" on the next.
		if (knnModel.getResponseName() != null) {
			PopupSpecification popupSpec = new PopupSpecification();
			String template = "$[1]$\n$[2]$: $[3]$";
			popupSpec.setTarget((ElementSpecification) specification
					.getSpecification("point"));
			popupSpec.setOutputTemplate(template);
			popupSpec
					.addTokenMapping(new TokenMappingSpecification(
							(VariableSpecification) specification
									.getSpecification("label"),
							"1"));
			popupSpec
					.addTokenMapping(new TokenMappingSpecification(
							(VariableSpecification) specification
									.getSpecification("typeLabel"),
							"2"));
			popupSpec
					.addTokenMapping(new TokenMappingSpecification(
							(VariableSpecification) specification
									.getSpecification(RESPOND_VARIABLE_NAME),
							"3"));
			specification.addInteraction(popupSpec);
		}
		
		PopupSpecification  popupEdge = (PopupSpecification) specification.getSpecification("edgePopup");
		if(popupEdge!=null) {
			String templat= ModelViewerInternationalization.getLocalizedMessage("distance",locale);
			// The edge popup keeps its template unless the localized distance text is non-empty.
			// In that case the template becomes that text followed by " = $[1]$".
			if (templat!=null && templat.length() >0) {
				popupEdge.setOutputTemplate(templat  +" = $[1]$");
			}
		}

		if (showFootNote) {
			String featureFootNote = ModelViewerInternationalization.getLocalizedMessage("featureViewFootnote",
					locale);
			new SetPageTitleAction(featureFootNote,
					LabelPurposeType.FOOTNOTE).modify(specification);
		}
		int numberOfAllFeatures = knnModel.getFeatureList().size();
		// Adds a projection note when the model has more features than are plotted, for example 5
		// features with 3 selected. The note is given the total count, 5.
		if (numberOfAllFeatures > knnModel.getNumberOfSelectedFeatures()) {
			String footNoteModelProjection = ModelViewerInternationalization.getLocalizedMessage(
					"featureViewFootnoteProjection",
					new String[] { String.valueOf(numberOfAllFeatures) },
					locale);
			new SetPageTitleAction(footNoteModelProjection,
					LabelPurposeType.SUB_SUB_FOOTNOTE).modify(specification);
		}

		String responseFieldName = dataModel.getKnnDataModel()
				.getResponseName();
		// Response formatting needs both a response field in the data model and a data type on
		// that field. The input date pattern and the display format both come from that field.
		if(responseFieldName != null) {
			DataField field = dataModel.getDataField(responseFieldName);
			if(field != null && field.getDataTypeAsObject() != null) {
				SourceVariableSpecification responseVariable = (SourceVariableSpecification) specification
						.getSpecification(RESPOND_VARIABLE_NAME);
				responseVariable.setInputDateFormatPattern(DataType.getInputString(dataModel.getDataField(responseFieldName)));
				FormatUtil.updateVariableFormat(responseVariable, field);
			}
		}
		return specification;
	}

	/**
	 * Returns one entry per used feature, in used-feature order. Each entry is the first mining
	 * field with the same name, or null where none matches; the order of the fields passed in does
	 * not matter.
	 */
	private List<MiningField> matchSelected(List<MiningField> fields) {
		List<MiningField> matches = new ArrayList<MiningField>(dataModel
				.getKnnDataModel().getUsedFeatures().size());
		for (Feature feature : dataModel.getKnnDataModel().getUsedFeatures()) {
			MiningField match = null;
			for (MiningField field : fields) {
				if (field.getName().equals(feature.getFeatureName())) {
					match = field;
					break;
				}
			}
			matches.add(match);
		}
		return matches;
	}

	/**
	 * Expects the chosen template to define RespondValue and, for every selected axis, the from,
	 * to and expressionVariable_ variables for that axis letter.
	 */
	private void updateVariableType(VisualizationSpecification specification) {
		SourceVariableSpecification responseVariable = (SourceVariableSpecification) specification
				.getSpecification(RESPOND_VARIABLE_NAME);
		responseVariable.setCategorical(dataModel.getKnnDataModel()
				.isResponseCategorical());
		int features = dataModel.getKnnDataModel().getNumberOfSelectedFeatures();
		for (int i = 0; i < features; i++) {
			String suffixInSpec = getAxis(i);
			SourceVariableSpecification fromVariable = (SourceVariableSpecification) specification
					.getSpecification("from" + suffixInSpec);
		
			DataField dataField = dataModel
					.getDataField(dataModel.getKnnDataModel().getUsedFeatures()
							.get(i).getFeatureName());
			// Both edge endpoint variables take the same feature's format and categorical flag, so
			// the two ends of an edge are treated alike.
			FormatUtil.updateVariableFormat(fromVariable, dataField);
		
			SourceVariableSpecification toVariable = (SourceVariableSpecification) specification
					.getSpecification("to" + suffixInSpec);
			FormatUtil.updateVariableFormat(toVariable, dataField);
			if (dataModel.getKnnDataModel().getUsedFeatures().get(i)
					.isCategorical()) {
				fromVariable.setCategorical(true);
				toVariable.setCategorical(true);
				((VariableSpecification) specification
						.getSpecification("expressionVariable_"
								+ suffixInSpec.toLowerCase()))
						.setCategorical(true);
			} else {
				fromVariable.setCategorical(false);
				toVariable.setCategorical(false);
				((VariableSpecification) specification
						.getSpecification("expressionVariable_"
								+ suffixInSpec.toLowerCase()))
						.setCategorical(false);
			}
		}
	}

	/**
	 * Maps 0 to X and 1 to Y; every other index, not just 2, maps to Z.
	 */
	private String getAxis(int i) {
		switch (i) {
		case 0:
			return "X";
		case 1:
			return "Y";
		default:
			return "Z";

		}
	}

	/**
	 * Rows come from the model's row map in its iteration order. There is one column for every
	 * feature in the feature list, not only the selected ones.
	 */
	private Source getMainSource(Locale locale) {
		KnnModel knnModel = dataModel.getKnnDataModel();
		List<String> columnNames = new ArrayList<String>();
		columnNames.add(LABEL_VARIABLE_NAME);
		columnNames.add(TYPE_VARIABLE_NAME);
		columnNames.add(FOCAL_VARIABLE_NAME);
		columnNames.add(RESPOND_VARIABLE_NAME);
		columnNames.add(TYPE_LABEL_VARIABLE_NAME);
		List<Feature> featureList = knnModel.getFeatureList();
		for (Feature feature : featureList) {
			columnNames.add(feature.getFeatureName());
		}



		// column(0)=Label, column(1)=Type, column(2)=Focal, column(3)=responseValue,
		// column(4)=TypeLabel, then one column per feature
		List<String>[] columns = new List[columnNames.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new ArrayList<String>();
		}

		String knnTypeLabel = ModelViewerInternationalization.getLocalizedMessage(
				"labelForObservedVariable", locale);

		// Each row adds exactly one value to each column, which keeps every column as long as the
		// row map.
		for (KnnDataRow dataRow : knnModel.getRowMap().values()) {
			columns[0].add(dataRow.getLabel());
			columns[1].add(dataRow.getType());
			columns[2].add(dataRow.getFocal());
			// Without a response name, the response column holds empty strings instead of values.
			if (null == knnModel.getResponseName()) {
				columns[3].add("");
			} else {
				columns[3].add((dataRow.getDataMap().get(
						knnModel.getResponseName())));
			}
			// The same localized observed-variable label is put on every row.
			columns[4].add(knnTypeLabel);
			int colIndex = 5;

			for (Feature feature : featureList) {
				String featureName = feature.getFeatureName();
				String value = dataRow.getDataMap().get(featureName);
				columns[(colIndex++)].add(value);
			}

		}
	


		String[][] stringData2 = new String[columns.length][knnModel
				.getRowMap().size()];
		// Each column list becomes one inner array, so stringData2[i] holds the values of column
		// i.
		for (int i = 0; i < stringData2.length; i++) {
			stringData2[i] = columns[i].toArray(new String[columns[i].size()]);
		}
		ArraySource source = new ArraySource(columnNames
				.toArray(new String[columnNames.size()]), stringData2,
				POINTSOURCE_ID);
		// The response and each feature are typed SET when categorical and NUMBER otherwise.
		// Features also get their display names as labels.
		source.setVariableType(RESPOND_VARIABLE_NAME, dataModel
				.getKnnDataModel().isResponseCategorical() ? VariableType.SET
				: VariableType.NUMBER);
		
		// categorical variable
		for (Feature feature : dataModel.getKnnDataModel().getFeatureList()) {
			source.setLabel(feature.getFeatureName(), feature.getDisplayName());
			source.setVariableType(feature.getFeatureName(),
					feature.isCategorical() ? VariableType.SET
							: VariableType.NUMBER);
		}

		return source;

	}

	/**
	 * Maps each focal value to "1" when it parses to more than zero and "0" otherwise. For
	 * example, 2.5 gives 1, while 0 and -1 give 0. The result has the same length as the input.
	 */
	public static String[] transformFocal(String[] focals) {
		String[] strings = new String[focals.length];
		for (int i = 0; i < focals.length; i++) {
			double doubleValue = StringUtilities.parseDouble(focals[i]);
			if (doubleValue > 0)
				strings[i] = "1";
			else
				strings[i] = "0";
		}
		return strings;
	}

	@Override
	public RebuildMethod needsRebuildForChange(DataModelChangeType change) {
		// These four changes alter the data or axes shown, so they force a normal rebuild; any
		// other change falls back to View's decision.
		if (change == DataModelChangeType.K
				|| change == DataModelChangeType.FOCALCASELIST
				|| change == DataModelChangeType.FEATURES
				|| change == DataModelChangeType.ADDITIONALSOURCE) {
			return RebuildMethod.NORMAL;
		}
		return super.needsRebuildForChange(change);
	}

	/**
	 * Overrides the footnote choice made in the constructor, and takes effect at the next
	 * getSpecification call.
	 */
	public void setShowFootNote(boolean showFootNote) {
		this.showFootNote = showFootNote;
	}
	
	/**
	 * Passes up to the first three used feature names to EdgeSourceConstrutor, with null for any
	 * axis not in use, together with K. For one selected feature, f2 and f3 stay null.
	 */
	private Source getEdgeSource(Source mainSource) {
		try {
			List<Feature> features = dataModel.getKnnDataModel().getUsedFeatures();
			String f1=null;
			String f2=null;
			String f3=null;
			if (dataModel.getKnnDataModel().getNumberOfSelectedFeatures()>0) {
				f1 = features.get(0).getFeatureName();
			}
			if (dataModel.getKnnDataModel().getNumberOfSelectedFeatures()>1) {
				f2 = features.get(1).getFeatureName();
			}
			if (dataModel.getKnnDataModel().getNumberOfSelectedFeatures()>2) {
				f3 = features.get(2).getFeatureName();
			}
			EdgeSourceConstrutor edgeSourceHelper = new EdgeSourceConstrutor(dataModel,f1,f2,f3,dataModel.getKnnDataModel().getK());
			return edgeSourceHelper.getEdgeSource();
		} catch (VisualizationException e) {
			throw new VisualizationRuntimeException(e);
		}
		
	}

}
