/*
 * Builds the variable-importance view in one of two forms, chosen by the view type. For
 * PREDICTIVEPOWER, getPredictivePowerSource turns the first page of recommended features into an
 * ArraySource, and getSpecification loads predictivepower.xml and adds icon mappings, titles, a
 * popup template and an optional footnote. For any other type, the mining-data source and a
 * two-resource template are used, and getActionToUpdateLabels fills in the labels. getSources
 * records an animation range in the start and end fields; showTopTenFields applies that range and
 * clears it, so the range appears only when getSources ran before getSpecification.
 */
package com.qualara.vis.modelviewer.view.common;

import com.qualara.vis.Source;
import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.guide.SetLabelAction;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.modelviewer.NameType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.FieldExtendedInfo;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArrayComparator;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.modelviewer.view.adp.FieldExtendedInfoComaprator;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ImageAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StringMappingSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VariableImportance extends View {

	private ViewType type;

	// keep variables to be used during source creation so they can be used when
	// returning the specification
	private String start = null; // start of animation range
	private String end = null; // end of animation range

	/**
	 * @param type
	 *            the view type
	 * @param model
	 *            the data model
	 * @return view
	 */
	public static View makeView(ViewType type, DataModel model) {
		return new VariableImportance(type, model);
	}

	private VariableImportance(ViewType type, DataModel model) {
		super(type, model);
		this.type = type;

		// Marks three palette sections as UNAVAILABLE in the behavior map inherited from View.
		paletteBehavior.put("navigation", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("property", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("categories", GraphboardToolBar.Behavior.UNAVAILABLE);
	}

	@Override
	public List<Source> getSources(Locale locale) {
		List<Source> sources = new ArrayList<Source>();
		Source source;
		int startIndex;
		int correctIndex;

		// Each branch picks its source and two indices. startIndex selects the array whose last
		// ten entries bound the animation. correctIndex is the length that array[0] must exceed
		// before a range is recorded: 20 for predictive power and 10 otherwise.
		if (getType() == ViewType.PREDICTIVEPOWER) {

			// Without any non-null predictive power the list stays empty, and start and end keep
			// whatever values they already held.
			if (!hasPredictivePowers()) {
				return sources;
			}

			source = getPredictivePowerSource("embeddedSource", locale);
			startIndex = 2;
			correctIndex = 20;
		} else {
			// nothing to show without a mining schema
			if (dataModel.getMiningSchema() == null) {
				return sources;
			}
			source = getMiningDataSource("source_659", false, false, locale);
			startIndex = 3;
			correctIndex = 10;
		}

		if (source != null) {
			String array[][] = ((ArraySource) source).getData();
			// animation range covers the last ten entries of the column
			if (null != array) {
				// With a sourceLength of 25, start takes entry 15 and end takes entry 24. Both
				// values stay in the fields until showTopTenFields reads and clears them.
				if (array[0].length > correctIndex) {
					int sourceLength = array[startIndex].length;
					start = array[startIndex][sourceLength - 10];
					end = array[startIndex][sourceLength - 1];
				}
			}
			sources.add(source);
		}
		return sources;

	}

	/**
	 * Collects the label changes into one CompositeAction. The subtitle shows the target only when
	 * Targets has a non-empty first entry, and the second label found in the spec receives the
	 * localized view title. Returns null when the spec has fewer than two label specifications.
	 */
	private SpecificationAction getActionToUpdateLabels(
			VisualizationSpecification spec, Locale locale) {

		List<SpecificationAction> actions = new LinkedList<SpecificationAction>();

		// target label
		if (this.Targets.length > 0 && Targets[0] != null
				&& !this.Targets[0].equals("")) {

			// the subtitle label shows the target
			LabelSpecification targetLabel = (LabelSpecification) spec
					.getSpecification("subtitle");

			String mappedTarget = null;

			// The second entry is used unless it is empty: {"churn", "Churn flag"} gives "Churn
			// flag", and {"churn", ""} gives "churn". With a single entry, mappedTarget stays
			// null.
			if (Targets.length > 1) {
				if (Targets[1].equals("")) {
					mappedTarget = Targets[0];
				} else {
					mappedTarget = Targets[1];
				}
			}
			actions.add(new SetLabelAction(targetLabel,
					ModelViewerInternationalization.getLocalizedMessage(
							"targets", new Object[] { mappedTarget }, locale)));
		}

		// variable importance main title

		LabelSpecification[] labelSpecs = spec
				.findDescendantsOfType(LabelSpecification.class);
		String info = "";
		String variableLabel = ModelViewerInternationalization
				.getLocalizedMessage("variableImportanceViewTitle", locale);

		if (labelSpecs != null && labelSpecs.length > 1) {
			SetLabelAction labelvarImportanceAction = new SetLabelAction(
					labelSpecs[1], variableLabel);

			VariableSpecification visNode = (VariableSpecification) spec
					.getSpecification("node");
			// the node variable is labelled with the display name
			VariableSpecification tooltipVar = (VariableSpecification) spec
					.getSpecification(NameType.DISPLAYNAME.toString());
			visNode.setLabelVariable(tooltipVar);
			actions.add(labelvarImportanceAction);
		} else {
			return null;
		}

		// action to execute all the changes in the visualization specification
		SpecificationAction actionToExecute = new CompositeAction(
				actions.toArray(new SpecificationAction[actions.size()]));

		return actionToExecute;

	}

	/**
	 * Create the visualization specification.
	 * 
	 * @param locale
	 *            the locale for the labels
	 */
	@Override
	public VisualizationSpecification getSpecification(Locale locale)
			throws VisualizationException {

		VisualizationSpecification spec;

		// The predictive-power branch never calls getSources, so its animation range exists only
		// if getSources was called earlier. The other branch calls getSources itself, which also
		// refreshes start and end before showTopTenFields runs.
		if (getType() == ViewType.PREDICTIVEPOWER) {
			if (!hasPredictivePowers()) {
				return makeNoViewSpecification(ModelViewerInternationalization
						.getLocalizedMessage("noPredictivePower", locale));
			}

			spec = makeSpecFromResource("predictivepower.xml");

			addStringMapping(spec, locale);
			this.modifyTitle(spec, locale);

			PopupSpecification[] popups = spec
					.findTrueDescendantsOfType(PopupSpecification.class);
			// The template is expected to hold at least one popup. The first popup gets the
			// localized title followed by the $[1]$ placeholder.
			PopupSpecification pop = popups[0];
			pop
					.setOutputTemplate(ModelViewerInternationalization
							.getLocalizedMessage(
									"predictivePowerViewTitle", locale)
							+ ": $[1]$");

			int size = dataModel.getRecommendedFeatures().size();
			int pageSize = dataModel.getPageSize();

			// When there are more features than fit on one page, a footnote gives both counts: 30
			// features with a page size of 25 give the arguments "25" and "5".
			if (size > pageSize) {

				String noteForExcluded = ModelViewerInternationalization
						.getLocalizedMessage("footNoteForexcludedFields1",
								new String[]{"" + pageSize,
										"" + (size - pageSize)}, locale);

				SetPageTitleAction footNote = new SetPageTitleAction(
						noteForExcluded, LabelPurposeType.FOOTNOTE);
				footNote.modify(spec);

			}

		} else {
			if (dataModel.getMiningSchema() == null
					|| getSources(locale).size() == 0) {
				return makeNoViewSpecification(ModelViewerInternationalization
						.getLocalizedMessage("noImportance", locale));
			}

			spec = makeSpecFromTwoResources("variableImportanceTemplate.xml",
					"variableImportanceTemplate.vizstyle");
			SpecificationAction execute = getActionToUpdateLabels(spec, locale);
			execute.modify(spec);
		}

		showTopTenFields(spec);
		return spec;
	}

	/**
	 * Applies the stored range to the first animation in the spec, then nulls both fields. A range
	 * is therefore used once, and a later spec built without a fresh getSources call gets no
	 * range.
	 */
	private void showTopTenFields(VisualizationSpecification spec) {
		if (null != start && null != end) {
			AnimationSpecification[] animationSpecs = spec
					.findTrueDescendantsOfType(AnimationSpecification.class);
			AnimationSpecification animation = animationSpecs[0];

			animation.setStart(new DataValue(start));
			animation.setEnd(new DataValue(end));

			start = null;
			end = null;

		}

	}

	/**
	 * Maps each localized type name (continuous, ordinal, categorical) to an icon path on the
	 * first image aesthetic. These keys match the localized variableType column that
	 * getPredictivePowerSource writes when the optype is one of these message keys. If two
	 * translations are identical, the HashMap keeps only the icon put later.
	 */
	private void addStringMapping(VisualizationSpecification spec, Locale locale) {
		ImageAestheticSpecification aesthSpec = spec
				.findTrueDescendantsOfType(ImageAestheticSpecification.class)[0];

		Map<String, String> localeSppecificName = new HashMap<String, String>();

		localeSppecificName.put(ModelViewerInternationalization
				.getLocalizedMessage("continuous", locale), "Continuous.png");
		localeSppecificName.put(ModelViewerInternationalization
				.getLocalizedMessage("ordinal", locale), "Ordered Set.png");
		localeSppecificName.put(ModelViewerInternationalization
				.getLocalizedMessage("categorical", locale), "Set.png");

		for (String from : localeSppecificName.keySet()) {
			StringMappingSpecification stringMapp = new StringMappingSpecification();

			stringMapp.setFrom(new DataValue(from));

			String toPath = ViewUtil.getPathforImageIcon(localeSppecificName
					.get(from));

			stringMapp.setToAesthetic(toPath);

			aesthSpec.addAestheticMapping(stringMapp);

		}

	}

	private void modifyTitle(VisualizationSpecification spec, Locale locale) {

		TextSpecification titleSpecs = (TextSpecification) spec
				.getSpecification("title");
		titleSpecs.setText(ModelViewerInternationalization
				.getLocalizedMessage("predictivePowerSubTitle", locale));

		TextSpecification subtitleSpecs = (TextSpecification) spec
				.getSpecification("subTitle");
		subtitleSpecs.setText(ModelViewerInternationalization
				.getLocalizedMessage("predictivePowerViewTitle", locale));

		TextSpecification targetSpecs = (TextSpecification) spec
				.getSpecification("target");
		// A missing target shows as an empty name in the localized targets text.
		String targetVariable = dataModel.getTarget() == null ? ""
				: dataModel.getTarget();
		targetSpecs.setText(ModelViewerInternationalization
				.getLocalizedMessage("targets", new Object[]{targetVariable},
						locale));

	}

	/**
	 * Reads only the first page of recommended features, as returned by
	 * FieldExtendedInfoComaprator for the model's page size. The features beyond that page are the
	 * ones the footnote in getSpecification counts.
	 */
	private Source getPredictivePowerSource(String name, Locale locale) {

		List<String[]> rowList = new ArrayList<String[]>();

		List<FieldExtendedInfo> firstPagesField = FieldExtendedInfoComaprator
				.getSortedPage(dataModel.getRecommendedFeatures(), dataModel
						.getPageSize(), 0);
		for (Iterator<FieldExtendedInfo> iterator = firstPagesField.iterator(); iterator
				.hasNext();) {

			String variableType;
			FieldExtendedInfo field = iterator.next();

			// Derived fields take their optype from the derived-field definition and all others
			// from the data field. The raw optype then serves as a message key for localization.
			if (field.isDerived()) {

				variableType = dataModel.getDerivedField(
						field.getVariableName()).getOptype();
			} else {

				variableType = dataModel.getDataField(field.getVariableName())
						.getOptype();

			}

			variableType = ModelViewerInternationalization
					.getLocalizedMessage(variableType, locale);
			String variableName = field.getVariableName();
			String origFldName = dataModel.getFieldOriginalName(variableName);
			String displayName = dataModel.getDisplayName(origFldName);
			// For derived fields, the variable name replaces the display name found through the
			// original-name lookup above.
			if (field.isDerived()) {
				displayName = variableName;
			}

			Double predictivePower = field.getPredictivePower();
			// each field gets a "yes" row with its importance and a "no" row
			// with its variable type
			String graphType = "yes";

			// A field with power 0.42 yields {"yes", "0.42", name, null}. A null power gives an
			// empty importance string.
			rowList.add(new String[]{graphType, (predictivePower == null) ? ""
					: Double.toString(predictivePower), displayName, null});

			rowList.add(new String[]{"no", "", displayName, variableType});

		}

		Collections.sort(rowList, ArrayComparator.getStringArrayComparator());
		String[] columns = new String[]{"graphType", "importance",
				"displayName", "variableType"};
		return new ArraySource(columns, rowList, name);
	}

	/**
	 * Returns true when at least one recommended feature has a non-null predictive power; a null
	 * or empty list gives false. The loop visits every field even after a match, which gives the
	 * same result.
	 */
	private boolean hasPredictivePowers() {
		List<FieldExtendedInfo> fields = dataModel.getRecommendedFeatures();
		if (null == fields || fields.isEmpty()) {
			return false;
		}

		boolean result = false;
		for (Iterator<FieldExtendedInfo> iterator = fields.iterator(); iterator
				.hasNext();) {
			FieldExtendedInfo model = iterator.next();
			if (model.getPredictivePower() != null) {
				result = true;
			}
		}
		return result;
	}

}
