/*
 * Builds the detail table that opens from a link in the step summary view, filling one step's row
 * labels, per-row field counts and footnotes. The summary matching the current link's step key is
 * looked up and cached each time sources are requested. That cached summary picks which row
 * layout, numbers and labels are used, so customizeTable and getTilte need getSource or getSources
 * to have run first. Row layouts are fixed in `Item` tables built once in the constructor, each
 * row's numeric anchor matching its array index. In extra mode only the continuous-feature
 * preparation rows are shown.
 */
package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.Source;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.Action;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.datamodel.StepSummary;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.ValueMapEntrySpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Table views showing the details of the step summary linked from the step
 * summary view.
 */
public class StepSummaryLinkedTableViews extends TableBasedView {
	/**
	 * Platform line separator used to join the separate warning sentences in the date and time
	 * footnote onto their own lines.
	 */
	private static final String LINESEPARATOR = System
			.getProperty("line.separator");

	/**
	 * The single category every source row carries in the Column variable, so each table has one
	 * value column; it is also the anchor relabelled with the column header text.
	 */
	private static final String NUMBER = "N";
	/**
	 * Suffix appended to a row's localization key to pick the wording shown when that screening or
	 * recasting threshold has no parameter set.
	 */
	private static final String OFF = "Off";

	private static final String VAR_ROW = "Row";
	private static final String VAR_COLUMN = "Column";
	private static final String VAR_CELLVALUE = "CellValue";
	/**
	 * Order must match every String[] row built by the table sources: column category first, then
	 * row anchor, then cell value.
	 */
	private static final String[] SOURCE_VAR_NAMES = { VAR_COLUMN, VAR_ROW,
			VAR_CELLVALUE };

	/**
	 * Row layouts, one per step, each entry holding the row anchor string and the reason key to
	 * localization key mapping; an entry's anchor equals its index, and the last entry of the step
	 * 2, 3, 4 and 6 tables is the total row.
	 */
	private Item[] step1Items, step2Items, step3Items, step4Items, step5Items,
			step6Items, step7Items, step8Items, step9Items;
	/**
	 * Cached summary for the linked step; reset on each getSource or getSources call and read by
	 * customizeTable and getTilte, which rely on it being set beforehand.
	 */
	private StepSummary stepSummary = null;
	/**
	 * When true, the view ignores the step's own layout and shows only the step 9 construct and
	 * exclusion rows.
	 */
	private boolean isExtra = false;

	/**
	 * Creates the standard, non-extra variant.
	 */
	StepSummaryLinkedTableViews(DataModel model) {
		this(model, false);
	}

	StepSummaryLinkedTableViews(DataModel model, boolean isExtra) {
		// Registers Row as the row variable, Column as the column variable and CellValue as the
		// single numeric cell variable for the base table view.
		super(ViewType.ADP_STEPSUMMARY_LINKED, model, new String[] { VAR_ROW },
				new String[] { VAR_COLUMN }, new String[] { VAR_CELLVALUE },
				new VariableType[] { VariableType.NUMBER });
		this.isExtra = isExtra;
		// Row layouts do not depend on the data, so they are built once here and reused on every
		// rebuild.
		initItems();
	}

	@Override
	protected Source getSource(Locale locale) throws VisualizationException {
		// Refreshes the cached summary first because customizeTable reads it afterwards.
		stepSummary = getStepSummary();
		if (isExtra) {
			return getTableSourceExtra();
		}
		// Without a linked summary there is nothing to show; the extra branch above skips this
		// test and lets getTableSourceExtra return null itself.
		if (stepSummary == null)
			return null;
		return getTableSource();
	}

	/**
	 * Chooses the per-step customisation by the cached summary's step key and then sets the page
	 * title; extra mode returns before the title is set, keeping whatever title the document
	 * already had.
	 */
	@Override
	protected void customizeTable(VisualizationSpecification document,
			Locale locale) throws VisualizationException {
		if (isExtra) {
			updateVizmlExtra(document, locale);
			return;
		}

		// Dereferences the cached summary without a null test, so this is only reached when a
		// source was produced for a linked summary.
		StepSummary.StepKey key = stepSummary.getStepKey();
		if (key == StepSummary.StepKey.TextFields) {
			updateVizmlStep1(document, locale);

		} else if (key == StepSummary.StepKey.DateAndTimeFeatures) {
			updateVizmlStep2(document, locale);

		} else if (key == StepSummary.StepKey.ScreenFeatures) {
			updateVizmlStep3(document, locale);

		} else if (key == StepSummary.StepKey.CheckType) {
			updateVizmlStep4(document, locale);

		} else if (key == StepSummary.StepKey.Outliers) {
			updateVizmlStep5(document, locale);

		} else if (key == StepSummary.StepKey.MissingValues) {
			updateVizmlStep6(document, locale);

		} else if (key == StepSummary.StepKey.Target) {
			updateVizmlStep7(document, locale);

		} else if (key == StepSummary.StepKey.CategoricalFeatures) {
			updateVizmlStep8(document, locale);

		} else if (key == StepSummary.StepKey.ContinuousFeatures) {
			updateVizmlStep9(document, locale);
		}

		// set page title
		new SetPageTitleAction(getTilte(locale), LabelPurposeType.TITLE)
				.modify(document);

	}

	/**
	 * Maps the cached summary's step key to a localized title key; an unmatched key leaves the
	 * title empty.
	 */
	String getTilte(Locale locale){
		String title = "";
		StepSummary.StepKey key = stepSummary.getStepKey();
		if (key == StepSummary.StepKey.TextFields) {
			title = getString("labelForTextFields", locale);
			
		} else if (key == StepSummary.StepKey.DateAndTimeFeatures) {
			title = getString("labelForDateAndTimeFeatures", locale);
			
		} else if (key == StepSummary.StepKey.ScreenFeatures) {
			title = getString("labelForScreenFeatures", locale);
			
		} else if (key == StepSummary.StepKey.CheckType) {
			title = getString("labelForCheckType", locale);
			
		} else if (key == StepSummary.StepKey.Outliers) {
			title = getString("labelForOutliers", locale);
			
		} else if (key == StepSummary.StepKey.MissingValues) {
			title = getString("labelForMissingValues", locale);
			
		} else if (key == StepSummary.StepKey.Target) {
			title = getString("labelForTarget", locale);
			
		} else if (key == StepSummary.StepKey.CategoricalFeatures) {
			title = getString("labelForCategoricalFeatures", locale);
		
		} else if (key == StepSummary.StepKey.ContinuousFeatures) {
			title = getString("labelForContinuousFeatures", locale);
		
		}
		return title;
	}
	/**
	 * Each block resets index to 0 and passes index++ to setMap, so an item's anchor equals its
	 * array slot; items are created before setMap because the array starts with nulls.
	 */
	private void initItems() {
		int index = 0;
		// 0. Truncate string fields
		step1Items = new Item[1];
		// A one-row table with no total row.
		step1Items[index] = new Item();
		step1Items[index].setMap(index++, Action.ReasonKey.TrimTrailingBlanks,
				"step1TableTrimTrailingBlanks");

		// 1. Date & Time
		index = 0;
		// Twelve derivation rows, anchors 0 to 11, plus the total row at anchor 12; the value map
		// in updateVizmlStep2 groups rows by these same anchors.
		step2Items = new Item[13];
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveYears,
				"step2TableYears");
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveMonths,
				"step2TableMonths");
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveDays,
				"step2TableDays");
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveHours,
				"step2TableHours");
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveMinutes,
				"step2TableMinutes");
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveSeconds,
				"step2TableSeconds");
		// elements
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveYear,
				"step2TableYear");
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveMonth,
				"step2TableMonth");
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveDay,
				"step2TableDay");
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveHour,
				"step2TableHour");
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveMinute,
				"step2TableMinute");
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, Action.ReasonKey.DeriveSecond,
				"step2TableSecond");
		// The total row has a null reason key; getTableSource stops one short of it and writes the
		// sum itself.
		step2Items[index] = new Item();
		step2Items[index].setMap(index++, null, "stepTableTotal");

		// 2. Screen Features
		index = 0;
		// Four screening rules at anchors 0 to 3 and the total row at 4.
		step3Items = new Item[5];
		step3Items[index] = new Item();
		step3Items[index].setMap(index++,
				Action.ReasonKey.ScreenFeatureWithConstantValue,
				"step3TableConstantValue");
		step3Items[index] = new Item();
		step3Items[index].setMap(index++,
				Action.ReasonKey.ScreenFeatureWithTooManyMissing,
				"step3TableTooManyMissing");
		step3Items[index] = new Item();
		step3Items[index].setMap(index++,
				Action.ReasonKey.ScreenFeatureWithTooManyCasesInSingleCat,
				"step3TableTooManyCasesInSingleCat");
		step3Items[index] = new Item();
		step3Items[index].setMap(index++,
				Action.ReasonKey.ScreenFeatureWithTooManyCat,
				"step3TableTooManyCat");
		step3Items[index] = new Item();
		step3Items[index].setMap(index++, null, "stepTableTotal");

		// 3. Check data type
		index = 0;
		// Two recast rules and the total row at anchor 2.
		step4Items = new Item[3];
		step4Items[index] = new Item();
		step4Items[index].setMap(index++, Action.ReasonKey.Recast2Range,
				"step4TableRecast2Range");
		step4Items[index] = new Item();
		step4Items[index].setMap(index++, Action.ReasonKey.Recast2Orderedset,
				"step4TableRecast2Orderdset");
		step4Items[index] = new Item();
		step4Items[index].setMap(index++, null, "stepTableTotal");

		// 4. Outliers
		index = 0;
		// Two rows: a combined outlier treatment row and the row for features made constant after
		// outlier handling.
		step5Items = new Item[2];
		// Built with room for two keys because both outlier treatments share this one row.
		step5Items[index] = new Item(2);
		// Index is not advanced here, so both treatment keys are stored under anchor 0; only the
		// second call moves to the next slot.
		step5Items[index].setMap(index, Action.ReasonKey.OutlierTrim2ExtremeValue,
				"step5TableOutlierTrim2ExtremeValue");
		step5Items[index].setMap(index++, Action.ReasonKey.OutlierSet2MissingValue,
				"step5TableOutlierSet2MissingValue");
		step5Items[index] = new Item();
		step5Items[index].setMap(index++,
				Action.ReasonKey.ExcludeConstantAfterOutlier,
				"step5TableOutlierExcludeConstantAfterOutlier");

		// 5. Handle Missing Values
		index = 0;
		// Row 0 holds all target replacements, rows 1 to 3 the feature kinds, and row 4 the total.
		step6Items = new Item[5];
		// Three target reason keys share anchor 0 and map to the same localization key, so
		// whichever key has data gives the same label.
		step6Items[index] = new Item(3);
		step6Items[index].setMap(index, Action.ReasonKey.ReplaceMissingNominalTarget,
				"step6TableTarget");
		step6Items[index].setMap(index, Action.ReasonKey.ReplaceMissingOrdinalTarget,
				"step6TableTarget");
		step6Items[index].setMap(index++, Action.ReasonKey.ReplaceMissingScaleTarget,
				"step6TableTarget");
		step6Items[index] = new Item();
		step6Items[index].setMap(index++, Action.ReasonKey.ReplaceMissingNominalFeature,
				"step6TableSets");
		step6Items[index] = new Item();
		step6Items[index].setMap(index++,
				Action.ReasonKey.ReplaceMissingOrdinalFeature,
				"step6TableOrderedSets");
		step6Items[index] = new Item();
		step6Items[index].setMap(index++,
				Action.ReasonKey.ReplaceMissingScaleFeature,
				"step6TableContinuous");
		step6Items[index] = new Item();
		step6Items[index].setMap(index++, null, "stepTableTotal");

		// 6. Setup Target
		index = 0;
		// No total row; getTableSource fills either only row 0 or three fixed rows depending on
		// which target action exists.
		step7Items = new Item[2];
		step7Items[index] = new Item();
		step7Items[index].setMap(index++,
				Action.ReasonKey.TargetReorderCategories, "step7TableCategories");
		step7Items[index] = new Item();
		step7Items[index].setMap(index++, Action.ReasonKey.TargetRescale,
				"step7TableBox-Cox");

		// 7. Categorical Features
		index = 0;
		// Five rows at anchors 0 to 4; the value map in updateVizmlStep8 puts rows 1 and 2 into
		// the merge group.
		step8Items = new Item[5];
		step8Items[index] = new Item();
		step8Items[index].setMap(index++, Action.ReasonKey.ReorderCategories,
				"step8ReorderCategories");
		step8Items[index] = new Item();
		step8Items[index].setMap(index++,
				Action.ReasonKey.Merge4MaximizeAssociation,
				"step8Merge4MaximizeAssociation");
		step8Items[index] = new Item();
		step8Items[index].setMap(index++,
				Action.ReasonKey.Merge4HandleSpareCategories,
				"step8Merge4HandleSpareCategories");
		step8Items[index] = new Item();
		step8Items[index].setMap(index++,
				Action.ReasonKey.ExcludeLowAssociationCate,
				"step8ExcludeLowAssociationCate");
		step8Items[index] = new Item();
		step8Items[index].setMap(index++,
				Action.ReasonKey.ExcludeConstantAfterMerge,
				"step8ExcludeConstantAfterMerge");

		// 8. Continuous Features
		index = 0;
		// Used both by the extra variant's table and its labels; updateVizmlStep9 and the
		// ContinuousFeatures branch of getTableSource look up transform actions directly instead.
		step9Items = new Item[3];
		step9Items[index] = new Item();
		step9Items[index].setMap(index++, Action.ReasonKey.Construct,
				"step9Construct");
		step9Items[index] = new Item();
		step9Items[index].setMap(index++,
				Action.ReasonKey.ExcludeLowAssociationCont,
				"step9ExcludeLowAssociationCont");
		step9Items[index] = new Item();
		step9Items[index].setMap(index++,
				Action.ReasonKey.ExcludeConstantAfterBinning,
				"step9ExcludeConstantAfterBinning");
	}

	// ---------------------------------------------------------------------------
	// Data Quality Steps
	// ---------------------------------------------------------------------------
	private void updateVizmlStep1(VisualizationSpecification document,
			Locale locale) throws VisualizationException {
		// Text field table: relabels each row, sums the field counts of the step's actions, and
		// adds a centred footnote when that sum is zero.
		setCornerText(getString("step1TableTitle", locale), document);
		SourceVariableSpecification sourceVars = getSourceVariableSpecification(
				document, VAR_ROW);
		if (sourceVars == null)
			return;

		Action action = null;
		int totalColumns = 0;
		// Each pass installs a fresh format child on the row variable, replacing any earlier
		// relabelling of that variable with this item's label.
		for (int i = 0; i < step1Items.length; i++) {
			FormatSpecification formatAideSpec = new FormatSpecification();
			sourceVars.setDisplayFormatChild(formatAideSpec);
			formatAideSpec.addRelabeling(new RelabelSpecification(step1Items[i]
					.getNumKey(), getString(step1Items[i].getModelViewerKey(),
					locale)));
			action = stepSummary.getAction(step1Items[i].getReasonKey());
			if (action != null)
				totalColumns += action.getNumOfFields();
		}

		// add warnings
		if (totalColumns == 0) {
			// The zero-count footnote is added only when this localized text is non-empty, and it
			// is then substituted into the no-input message's first placeholder.
			String referenceDate = getString("step2referenceDate", locale);
			if (referenceDate != null && referenceDate.length() > 0) {
				String message = MessageFormat.format(getString(
						"step1Table1NoInput", locale), referenceDate);
				setFootNote(document, message, true, TextAlignmentType.CENTER);
			}
		}

		// Column header and numeric column marking are set last, after the row labels are in
		// place.
		setColumnName(document, locale);
	}

	private void updateVizmlStep2(VisualizationSpecification document,
			Locale locale) throws VisualizationException {
		// Date and time table: labels the 13 rows, groups them for faceting, and builds a footnote
		// that may join up to three warnings.
		setCornerText(getString("step2TableTitle", locale), document);
		SourceVariableSpecification sourceVars = getSourceVariableSpecification(
				document, VAR_ROW);
		Action action = null;
		int totalDurations = 0;
		int totalElements = 0;
		int totalColumns = 0;
		// totalColumns sums every row's field count, including the total row's lookup with its
		// null reason key; it drives the no-input warning.
		for (int i = 0; i < step2Items.length; i++) {
			// format
			setDisplayFormat(sourceVars, step2Items[i].getNumKey(),
					getString(step2Items[i].getModelViewerKey(), locale));
			action = stepSummary.getAction(step2Items[i].getReasonKey());
			if (action != null)
				totalColumns += action.getNumOfFields();
		}
		// count derived date and time fields
		action = stepSummary.getAction(Action.ReasonKey.DeriveYears);
		if (action != null)
			totalElements += action.getNumOfFields();
		action = stepSummary.getAction(Action.ReasonKey.DeriveMonths);
		if (action != null)
			totalElements += action.getNumOfFields();
		action = stepSummary.getAction(Action.ReasonKey.DeriveDays);
		if (action != null)
			totalElements += action.getNumOfFields();

		action = stepSummary.getAction(Action.ReasonKey.DeriveHours);
		if (action != null)
			totalDurations += action.getNumOfFields();
		action = stepSummary.getAction(Action.ReasonKey.DeriveMinutes);
		if (action != null)
			totalDurations += action.getNumOfFields();
		action = stepSummary.getAction(Action.ReasonKey.DeriveSeconds);
		if (action != null)
			totalDurations += action.getNumOfFields();

		// Derived grouping variable over the Row values; value maps assign each row anchor to a
		// group whose label becomes a facet heading.
		DerivedVariableSpecification filter = new DerivedVariableSpecification(
				"map(" + getSourceVariableSpecification(document, VAR_ROW).getId() + ")",
				true);
		document.addVariable(filter);
		setDisplayFormat(filter, "t1", getString("step2TableDurations", locale));
		setDisplayFormat(filter, "t2", getString("step2TableElements", locale));
		setDisplayFormat(filter, "t3", "");
		// Anchors 0 to 5 go to group t1, 6 to 11 to t2, and the total row 12 to t3, whose label is
		// empty so the total stands without a heading.
		filter
				.addValueMap(new ValueMapEntrySpecification(new String[] { "0",
						"1", "2", "3", "4", "5" }, "t1"));
		filter.addValueMap(new ValueMapEntrySpecification(new String[] { "6",
				"7", "8", "9", "10", "11" }, "t2"));
		filter.addValueMap(new ValueMapEntrySpecification(new String[] { "12" },
				"t3"));

		// add warnings
		boolean addSeparatorFlag = false;
		// Collects the footnote pieces; addSeparatorFlag records whether something has been
		// appended so the next piece starts on a new line.
		StringBuffer sbWarining = new StringBuffer();
		// The date warning needs a non-empty reference date from the summary, which fills the
		// message's placeholder; with no date the warning is dropped even when the count is zero.
		if (totalElements == 0) {
			String referenceDate = stepSummary.getReferenceDate();
			if (referenceDate != null && referenceDate.length() > 0) {
				sbWarining.append(MessageFormat.format(getString(
						"step2referenceDate", locale), referenceDate));
				addSeparatorFlag = true;
			}
		}
		// The line separator goes in front of the pattern before formatting, so the combined
		// string is formatted once with the reference time as its argument.
		if (totalDurations == 0) {
			String referenceTime = stepSummary.getReferenceTime();
			if (referenceTime != null && referenceTime.length() > 0) {
				StringBuffer sb = new StringBuffer();
				if (addSeparatorFlag) {
					sb.append(LINESEPARATOR);
				}
				sb.append(getString("step2referenceTime", locale));
				sbWarining.append(MessageFormat.format(sb.toString(),
						referenceTime));
				addSeparatorFlag = true;
			}
		}
		// Appended without MessageFormat because the no-input text takes no argument.
		if (totalColumns == 0) {
			// add warnings
			String warning = getString("step2Table1NoInput", locale);
			if (warning != null && warning.length() > 0) {
				StringBuffer sb = new StringBuffer();
				if (addSeparatorFlag) {
					sb.append(LINESEPARATOR);
				}
				sb.append(getString("step2Table1NoInput", locale));
				sbWarining.append(sb);
			}
		}
		// Only a non-empty buffer becomes a footnote, so a step with data in every group gets
		// none.
		if(sbWarining.length()>0){
			 //needs warning
   			setFootNote(document, sbWarining.toString(), true,
					TextAlignmentType.CENTER);
		}
		// add facting
		addFaceting2(document);
		// The grouping variable must already be in the document, since addFaceting2 uses the first
		// derived variable it finds.
		setColumnName(document, locale);
	}

	private void updateVizmlStep3(VisualizationSpecification document,
			Locale locale) throws VisualizationException {
		// Screening table: a rule with a parameter shows its label with the default threshold
		// digits replaced by the actual one, and a threshold rule without a parameter shows its
		// Off wording.
		setCornerText(getString("step3TableTitle", locale), document);
		SourceVariableSpecification sourceVars = getSourceVariableSpecification(
				document, VAR_ROW);
		Action action = null;
		// The loop includes the total row, whose null reason key falls through to the plain label
		// branch.
		for (int i = 0; i < step3Items.length; i++) {
			String text = null;
			action = stepSummary.getAction(step3Items[i].getReasonKey());
			// An action whose parameter is null or empty counts as having no threshold and goes to
			// the Off or plain branch.
			if (action != null
					&& action.getParameter() != null
					&& action.getParameter().length() > 0) {
				// has thresholds
				text = getString(step3Items[i].getModelViewerKey(), locale);
				// The two ratio thresholds are converted to percentages before replacing the
				// digits, for example a parameter of 0.6 replaces "50" with "60"; the category
				// count in the third case is inserted unchanged.
				if (step3Items[i].getReasonKey() == Action.ReasonKey.ScreenFeatureWithTooManyMissing) {
					text = text.replace("50", translateToPercentage(action
							.getParameter()));
				} else if (step3Items[i].getReasonKey() == Action.ReasonKey.ScreenFeatureWithTooManyCasesInSingleCat) {
					text = text.replace("90", translateToPercentage(action
							.getParameter()));
				} else if (step3Items[i].getReasonKey() == Action.ReasonKey.ScreenFeatureWithTooManyCat) {
					text = text.replace("100", action.getParameter());
				}
			} else if (step3Items[i].getReasonKey() == Action.ReasonKey.ScreenFeatureWithTooManyMissing
					|| step3Items[i].getReasonKey() == Action.ReasonKey.ScreenFeatureWithTooManyCasesInSingleCat
					|| step3Items[i].getReasonKey() == Action.ReasonKey.ScreenFeatureWithTooManyCat) {
				// Off
				text = getString(step3Items[i].getModelViewerKey() + OFF,
						locale);
			} else {
				// on
				text = getString(step3Items[i].getModelViewerKey(), locale);
			}
			// Each row gets exactly one relabelling, whichever branch produced the text.
			setDisplayFormat(sourceVars, step3Items[i].getNumKey(), text);
		}
		setColumnName(document, locale);
	}

	/**
	 * Returns the parameter scaled to a percentage when its magnitude is at most 1, for example
	 * "0.25" gives "25" and "1" gives "100"; larger numbers such as "75" and non-numeric text are
	 * returned unchanged.
	 */
	private String translateToPercentage(String inputString) {
		try {
			double d = Double.parseDouble(inputString);
			// Formatting uses the default locale's number format, not the view's locale argument.
			if (Math.abs(d) <= 1) {
				return NumberFormat.getNumberInstance().format(d * 100);
			}
			return inputString;
		} catch (NumberFormatException ne) {
			// not a number keep the original string
			return inputString;
		}
	}

	private void updateVizmlStep4(VisualizationSpecification document,
			Locale locale) throws VisualizationException {
		// Recast table: substitutes each rule's parameter into its label or uses the Off wording,
		// and warns when no field was recast.
		setCornerText(getString("step4TableTitle", locale), document);
		SourceVariableSpecification sourceVars = getSourceVariableSpecification(
				document, VAR_ROW);
		int totalCols = 0;
		Action action = null;
		for (int i = 0; i < step4Items.length; i++) {
			action = stepSummary.getAction(step4Items[i].getReasonKey());
			String text = null;
			if (action != null && action.getParameter() != null
					&& action.getParameter().length() > 0) {
				text = getString(step4Items[i].getModelViewerKey(), locale);
				// The parameter replaces the literal digits in the localized text, so the message
				// must contain "10" or "5" exactly once for the threshold to read correctly.
				if (step4Items[i].getReasonKey() == Action.ReasonKey.Recast2Range) {
					text = text.replace("10", action.getParameter());
				} else if (step4Items[i].getReasonKey() == Action.ReasonKey.Recast2Orderedset) {
					text = text.replace("5", action.getParameter());
				}
			} else if (step4Items[i].getReasonKey() == Action.ReasonKey.Recast2Range
					|| step4Items[i].getReasonKey() == Action.ReasonKey.Recast2Orderedset) {
				// Off
				text = getString(step4Items[i].getModelViewerKey() + OFF,
						locale);
			} else {
				// on
				text = getString(step4Items[i].getModelViewerKey(), locale);
			}
			setDisplayFormat(sourceVars, step4Items[i].getNumKey(), text);

			// Counts are summed whether or not the label came from the Off branch; the total row's
			// count is included too.
			if (action != null)
				totalCols += action.getNumOfFields();
		}
		// Warns only when every recast rule, total included, reports zero fields.
		if (totalCols == 0) {
			// add warnings
			String warning = getString("step4Table1NoInput", locale);
			if (warning != null && warning.length() > 0) {
				setFootNote(document, warning, true, TextAlignmentType.CENTER);
			}
		}
		setColumnName(document, locale);
	}

	private void updateVizmlStep5(VisualizationSpecification document,
			Locale locale) throws VisualizationException {
		// Outlier table: one row names whichever treatment was used, the second row covers
		// constants after outlier handling, and the footnote shows either the cutoff or a no-input
		// notice.
		setCornerText(getString("step5TableTitle", locale), document);
		SourceVariableSpecification sourceVars = getSourceVariableSpecification(
				document, VAR_ROW);

		// Set only when neither treatment action exists, which switches the footnote to the
		// no-input message.
		boolean noOutlier = false;
		Action action = stepSummary
				.getAction(Action.ReasonKey.OutlierSet2MissingValue);
		// A count of zero falls through to the trim check only when the trim action has fields.
		Action trim = stepSummary.getAction(Action.ReasonKey.OutlierTrim2ExtremeValue);
		// Example: set-to-missing with 0 fields and trim with 4 fields takes the else branch and
		// shows the trim label; set-to-missing with 0 fields and no trim action stays here.
		if (action != null && action.getNumOfFields() >= 0 && (action.getNumOfFields() > 0
				|| trim == null || trim.getNumOfFields() <= 0)) {
			setDisplayFormat(sourceVars, "0", getString(
					"step5TableOutlierSet2MissingValue", locale));
		} else {
			// From here on action refers to the trim action, so the footnote's cutoff parameter
			// comes from it.
			action = trim;
			if (action != null && action.getNumOfFields() >= 0) {
				setDisplayFormat(sourceVars, "0", getString(
						"step5TableOutlierTrim2ExtremeValue", locale));
			} else {
				setDisplayFormat(sourceVars, "0", getString(
						"step5TableOutlierSet2MissingValue", locale));
				// Neither treatment has usable data; row 0 keeps the set-to-missing label and
				// action stays null.
				noOutlier = true;
			}
		}

		// Row 1 is labelled unconditionally because getTableSource always emits it, using 0 when
		// its action is missing.
		setDisplayFormat(sourceVars, "1", getString(
				"step5TableOutlierExcludeConstantAfterOutlier", locale));

		// add footnote
		String message = null;
		// Exactly one footnote is always set for this step.
		if (noOutlier) {
			message = getString("step5Table1NoInput", locale);
		} else {
			// The chosen action's parameter replaces the literal "3.00" in the localized cutoff
			// message, formatted by FormatUtil for the locale; without a parameter the message
			// keeps its default wording.
			message = getString("step5OutlierCutoff", locale);
			if (action != null && action.getParameter() != null
					&& action.getParameter().length() > 0) {
				message = message.replace("3.00", FormatUtil.getFormattedValue(
						locale, action.getParameter(), 2, 2));
			}
		}
		setFootNote(document, message, true, TextAlignmentType.CENTER);

		setColumnName(document, locale);
	}

	private void updateVizmlStep6(VisualizationSpecification document,
			Locale locale) throws VisualizationException {
		// Missing value table: labels the target row from whichever target action has fields,
		// labels the feature and total rows, and groups the feature rows under one heading.
		setCornerText(getString("step6TableTitle", locale), document);
		SourceVariableSpecification sourceVars = getSourceVariableSpecification(
				document, VAR_ROW);
		Action action = null;
		// Walks all three target reason keys stored on row 0; all map to the same localization
		// key, so the row label is the same whichever one applies.
		Iterator it = step6Items[0].getReasonKeys();
		while (it.hasNext()) {
			Action.ReasonKey reasonKey = (Action.ReasonKey) it.next();
			action = stepSummary.getAction(reasonKey);
			// A target action with zero fields leaves row 0 unlabelled by this loop.
			if (action != null && action.getNumOfFields() > 0) {
				setDisplayFormat(sourceVars, step6Items[0].getNumKey(),
						getString(step6Items[0].getValue(reasonKey), locale));
			}
		}

		// Starts at 1 because row 0 was handled above; the loop includes the total row at anchor
		// 4.
		for (int i = 1; i < step6Items.length; i++) {
			setDisplayFormat(sourceVars, step6Items[i].getNumKey(),
					getString(step6Items[i].getModelViewerKey(), locale));
		}

		// Grouping: row 0 and the total row 4 get empty headings, rows 1 to 3 share the features
		// heading.
		DerivedVariableSpecification filter = new DerivedVariableSpecification(
				"map(" + sourceVars.getId()	+ ")", true);
		document.addVariable(filter);
		setDisplayFormat(filter, "t1", "");
		setDisplayFormat(filter, "t2", getString("labelForFeatures", locale));
		setDisplayFormat(filter, "t3", "");
		filter
				.addValueMap(new ValueMapEntrySpecification(new String[] { "0" },
						"t1"));
		filter.addValueMap(new ValueMapEntrySpecification(new String[] { "1",
				"2", "3" }, "t2"));
		filter.addValueMap(new ValueMapEntrySpecification(new String[] { "4" },
				"t3"));
		addFaceting2(document);
		setColumnName(document, locale);
	}

	private void updateVizmlStep7(VisualizationSpecification document,
			Locale locale) throws VisualizationException {
		// Target table: category reordering gives a single count row; otherwise a rescale gives
		// three rows whose cell values are relabelled as mean, standard deviation and lambda.
		SourceVariableSpecification sourceVars = getSourceVariableSpecification(
				document, VAR_ROW);
		// The repeated null test inside is redundant with this one and changes nothing.
		Action action = stepSummary.getAction(step7Items[0].getReasonKey());
		if (action != null) {
			if (action != null) {
				setCornerText(getString("step7TableCategoriesTitle", locale), document);
				setDisplayFormat(sourceVars, "0", getString(
						"step7TableCategories", locale));
				setColumnName(document, locale);
			}
		} else {
			// Runs only when no reordering action exists; getTableSource returns no source if the
			// rescale action is also missing, so this branch is reached with one present.
			action = stepSummary.getAction(step7Items[1].getReasonKey());
			setCornerText(getString("step7TableTransformation", locale), document);
			setDisplayFormat(sourceVars, "0", getString("step7TableMean",
					locale));
			setDisplayFormat(sourceVars, "1", getString(
					"step7TableStandardDeviation", locale));
			setDisplayFormat(sourceVars, "2", getString("step7TableLambda",
					locale));

			// Rows 0 and 1 share the criteria heading and row 2 gets an empty heading.
			DerivedVariableSpecification filter = new DerivedVariableSpecification(
					"map(" + sourceVars.getId() + ")", true);
			document.addVariable(filter);
			setDisplayFormat(filter, "t1", getString("step7TableCriteria",
					locale));
			setDisplayFormat(filter, "t2", "");
			filter.addValueMap(new ValueMapEntrySpecification(new String[] {
					"0", "1" }, "t1"));
			filter.addValueMap(new ValueMapEntrySpecification(
					new String[] { "2" }, "t2"));

			// Uses the cross with rows nested in the grouping variable first, requiring the filter
			// just added.
			addFaceting(document);

			setDisplayFormat(getSourceVariableSpecification(document, VAR_COLUMN),
					NUMBER, getString("step7TableBox-Cox", locale));

			// Called directly because setColumnName, which would overwrite the Box-Cox header, is
			// not used in this branch.
			setNumberColumns(new String[][] { { NUMBER } });

			// The three parameters become labels for cell values 0, 1 and 2, which getTableSource
			// writes into rows 0, 1 and 2, so each row shows its own statistic.
			String mean = action.getParameter();
			String standardDev = action.getParameter2();
			String lambda = action.getParameter3();

			// Relabelling now targets the cell value variable rather than the row variable.
			sourceVars = getSourceVariableSpecification(document, VAR_CELLVALUE);

			setDisplayFormat(sourceVars, "0", FormatUtil.getFormattedValue(
					locale, mean, 2, 2));
			setDisplayFormat(sourceVars, "1", FormatUtil.getFormattedValue(
					locale, standardDev, 2, 2));
			setDisplayFormat(sourceVars, "2", FormatUtil.getFormattedValue(
					locale, lambda, 2, 2));
		}
	}

	private void updateVizmlStep8(VisualizationSpecification document,
			Locale locale) throws VisualizationException {
		// Categorical table: labels five rows, groups the two merge rows under one heading, and
		// warns when no field was affected.
		setCornerText(getString("step8TableTitle", locale), document);
		SourceVariableSpecification sourceVars = getSourceVariableSpecification(
				document, VAR_ROW);
		Action action = null;
		int totalColumns = 0;
		// Every row is labelled and its field count summed; missing actions contribute nothing to
		// the sum.
		for (int i = 0; i < step8Items.length; i++) {
			setDisplayFormat(sourceVars, step8Items[i].getNumKey(),
					getString(step8Items[i].getModelViewerKey(), locale));
			action = stepSummary.getAction(step8Items[i].getReasonKey());
			if (action != null)
				totalColumns += action.getNumOfFields();
		}
		// Anchors 0, 3 and 4 get their own empty-headed groups, while 1 and 2 share the merge
		// heading.
		DerivedVariableSpecification filter = new DerivedVariableSpecification(
				"map(" + sourceVars.getId() + ")", true);
		document.addVariable(filter);
		setDisplayFormat(filter, "t1", "");
		setDisplayFormat(filter, "t2", getString("step8Merge4", locale));
		setDisplayFormat(filter, "t3", "");
		setDisplayFormat(filter, "t4", "");
		filter.addValueMap(new ValueMapEntrySpecification(new String[] { "0" },
				"t1"));
		filter.addValueMap(new ValueMapEntrySpecification(new String[] { "1",
				"2" }, "t2"));
		filter.addValueMap(new ValueMapEntrySpecification(new String[] { "3" },
				"t3"));
		filter.addValueMap(new ValueMapEntrySpecification(new String[] { "4" },
				"t4"));
		// The warning needs both a zero sum across all five actions and a non-empty localized
		// message.
		if (totalColumns == 0) {
			// add warnings
			String warning = getString("step8Table1NoInput", locale);
			if (warning != null && warning.length() > 0) {
				setFootNote(document, warning, true, TextAlignmentType.CENTER);
			}
		}
		// Grouping variable must be added before this call, which reads the first derived
		// variable.
		addFaceting2(document);
		setColumnName(document, locale);
	}

	private void updateVizmlStep9(VisualizationSpecification document,
			Locale locale) throws VisualizationException {
		// Continuous table: tries z-score, then min-max, then binning, labelling rows and
		// relabelling the cell values 0 to 2 with the count and the transform's two parameters.
		setCornerText(getString("step9TableTitle", locale), document);
		SourceVariableSpecification sourceVars = getSourceVariableSpecification(
				document, VAR_ROW);

		// The grouping is built before knowing which transform applies, so binning still adds it
		// even though addFaceting3 does not use it.
		DerivedVariableSpecification filter = new DerivedVariableSpecification(
				"map(" + sourceVars.getId() + ")", true);
		document.addVariable(filter);
		setDisplayFormat(filter, "t1", "");
		setDisplayFormat(filter, "t2", getString("step9Cariteria", locale));
		filter.addValueMap(new ValueMapEntrySpecification(new String[] { "0" },
				"t1"));
		filter.addValueMap(new ValueMapEntrySpecification(new String[] { "1",
				"2" }, "t2"));

		SourceVariableSpecification columnVars = getSourceVariableSpecification(
				document, VAR_COLUMN);
		// Example: a z-score action with 7 fields and parameters 0.5 and 1.2 shows 7 for row 0 and
		// those values, formatted for the locale, for rows 1 and 2.
		Action action = stepSummary.getAction(Action.ReasonKey.TransformZscore);
		if (action != null) {
			// Z transform
			setDisplayFormat(sourceVars, "0", getString(
					"step9NumberOfFeatures", locale));

			setDisplayFormat(sourceVars, "1", getString("step9Mean", locale));
			setDisplayFormat(sourceVars, "2", getString("step9StdDev", locale));

			addFaceting(document);

			setDisplayFormat(columnVars, NUMBER, getString(
					"step9TransformUnit", locale));
			// Row 0's cell value is 0 in the source, so relabelling anchor "0" replaces it with
			// the field count formatted without decimals.
			int count = action.getNumOfFields();
			String mean = action.getParameter();
			String standardDev = action.getParameter2();
			// Switching to the cell value variable makes the anchors refer to cell values rather
			// than row positions.
			sourceVars = getSourceVariableSpecification(document, VAR_CELLVALUE);
			setDisplayFormat(sourceVars, "0", FormatUtil.getFormattedValue(
					locale, Integer.valueOf(count), 0, 0));
			setDisplayFormat(sourceVars, "1", FormatUtil.getFormattedValue(
					locale, mean, 2, 2));
			setDisplayFormat(sourceVars, "2", FormatUtil.getFormattedValue(
					locale, standardDev, 2, 2));

		} else {
			// Min-max is only tried when no z-score action exists.
			action = stepSummary
					.getAction(Action.ReasonKey.TransformMinMax);
			if (action != null) {
				// adjust to normal
				setDisplayFormat(sourceVars, "0", getString(
						"step9NumberOfFeatures", locale));

				setDisplayFormat(sourceVars, "1", getString("step9Min", locale));
				setDisplayFormat(sourceVars, "2", getString("step9Max", locale));

				addFaceting(document);

				setDisplayFormat(columnVars, NUMBER, getString(
						"step9TransformRange", locale));
				int count = action.getNumOfFields();
				String min = action.getParameter();
				String max = action.getParameter2();
				sourceVars = getSourceVariableSpecification(document,
						VAR_CELLVALUE);
				setDisplayFormat(sourceVars, "0", FormatUtil.getFormattedValue(
						locale, Integer.valueOf(count), 0, 0));
				setDisplayFormat(sourceVars, "1", FormatUtil.getFormattedValue(
						locale, min, 2, 2));
				setDisplayFormat(sourceVars, "2", FormatUtil.getFormattedValue(
						locale, max, 2, 2));

			} else {
				// Binning shows a single row with the true field count in the cell, so no cell
				// relabelling is needed.
				action = stepSummary
						.getAction(Action.ReasonKey.BinValues);
				if (action != null) {
					// self binning
					setDisplayFormat(sourceVars, "0", getString(
							"step9NumberOfFeatures", locale));
					// Faceting without the grouping variable since only one row exists.
					addFaceting3(document);
					setDisplayFormat(columnVars, NUMBER, getString(
							"step9Binned", locale));
				}

			}
		}
		
		// Runs for every branch, including when no transform action matched.
		setNumberColumns(new String[][] { { NUMBER } });
	}

	// ---------------------------------------------------------------------------
	// Data Preparation Additional Steps
	// ---------------------------------------------------------------------------
	private void updateVizmlExtra(VisualizationSpecification document,
			Locale locale) throws VisualizationException {
		// Extra table: labels the three step 9 rows with their localization keys under their own
		// corner title.
		setCornerText(getString("step9TableTitle2", locale), document);
		SourceVariableSpecification sourceVars = getSourceVariableSpecification(
				document, VAR_ROW);
		// Row labels come from step9Items, matching the anchors written by getTableSourceExtra.
		for (int i = 0; i < step9Items.length; i++) {
			setDisplayFormat(sourceVars, step9Items[i].getNumKey(),
					getString(step9Items[i].getModelViewerKey(), locale));
		}
		setColumnName(document, locale);
	}

	// ---------------------------------------------------------------------------
	// Misc
	// ---------------------------------------------------------------------------
	private void setColumnName(VisualizationSpecification document, Locale locale) {
		// The trailing space is part of the header label passed to the relabelling.
		setDisplayFormat(getSourceVariableSpecification(document, VAR_COLUMN),
				NUMBER, getString("stepTableN", locale)+" ");
		setNumberColumns(new String[][] { { NUMBER } });
	}

	private String getString(String key, Locale locale) {
		// All labels come from the model viewer's localized message bundle for the given locale.
		return ModelViewerInternationalization.getLocalizedMessage(key, locale);
	}

	/**
	 * Only a step summary change rebuilds this view; every other data model change leaves it as
	 * is.
	 */
	@Override
	public RebuildMethod needsRebuildForChange(DataModelChangeType changeType) {
		if (DataModelChangeType.GETSTEPSUMMARY.equals(changeType))
			return RebuildMethod.NORMAL;
		else
			return RebuildMethod.NONE;
	}

	/**
	 * Returns the first summary whose step key equals the one decoded from the current link, or
	 * null when nothing matches.
	 */
	private StepSummary getStepSummary() {
		StepSummary ssummary = null;
		StepSummary.StepKey currentKey = getCurrentStepKey();
		// Iterates the data model's summaries in list order and stops at the first match.
		for (StepSummary s : dataModel.getStepSummaries()) {
			if (s.getStepKey() == currentKey) {
				ssummary = s;
				break;
			}
		}
		return ssummary;
	}

	/**
	 * Same selection as getSource but wrapped in a list; a missing summary or a null table source
	 * gives a null list rather than an empty one.
	 */
	@Override
	public List<Source> getSources(Locale locale)
			throws VisualizationException {
		// Refreshes the cached summary so a later customizeTable call sees the same step as the
		// returned source.
		stepSummary = getStepSummary();
		List<Source> sources = new ArrayList<Source>();
		// Extra mode delegates to getTableSourceExtra, which itself yields null when no summary is
		// linked.
		if (isExtra) {
			Source source = getTableSourceExtra();
			if (source == null)
				return null;
			sources.add(source);
			return sources;
		}
		if (stepSummary == null)
			return null;
		Source source = getTableSource();
		if (source == null)
			return null;
		sources.add(source);
		return sources;
	}

	/**
	 * Reads the current hyperlink recorded for StepSummaryView and has that view translate its
	 * content to a step key; with no link the key is null.
	 */
	private StepSummary.StepKey getCurrentStepKey() {
		StepSummary.StepKey key = null;
		Hyperlink link = dataModel.getCurrentLink(StepSummaryView.class);
		if (link != null) {
			// The link content's string form is what StepSummaryView.translateLinkedSSV decodes.
			String stepKeyString = link.getContent().toString();
			key = StepSummaryView.translateLinkedSSV(stepKeyString);
		}
		return key;
	}

	/**
	 * Builds one row per table line as {N, row anchor, cell value}, using 0 for missing actions;
	 * the target and continuous steps return null when none of their actions exist.
	 */
	private Source getTableSource() {
		List<String[]> sources = new ArrayList<String[]>();
		if (stepSummary == null)
			return null;
		Action action = null;
		StepSummary.StepKey key = stepSummary.getStepKey();

		// Every item gets a row, so the table always has its full height even with no data.
		if (key == StepSummary.StepKey.TextFields) {
			for (int i = 0; i < step1Items.length; i++) {
				action = stepSummary.getAction(step1Items[i].getReasonKey());
				if (action != null) {
					int numvalue = action.getNumOfFields();
					sources.add(new String[] { NUMBER, step1Items[i].getNumKey(),
							String.valueOf(numvalue) });
				} else {
					sources.add(new String[] { NUMBER, step1Items[i].getNumKey(),
							String.valueOf(0) });
				}
			}
		} else if (key == StepSummary.StepKey.DateAndTimeFeatures) {
			// Sums only rows with an action, then appends the total under anchor 12, the index of
			// the total item.
			int numvalue = 0;
			int sumvalue = 0;
			for (int i = 0; i < step2Items.length - 1; i++) {
				action = stepSummary.getAction(step2Items[i].getReasonKey());
				if (action != null) {
					numvalue = action.getNumOfFields();
					sumvalue += numvalue;
					sources.add(new String[] { NUMBER, step2Items[i].getNumKey(),
							String.valueOf(numvalue) });
				} else {
					sources.add(new String[] { NUMBER, step2Items[i].getNumKey(),
							String.valueOf(0) });
				}
			}
			// The total row's anchor is computed from the array length, so it stays aligned with
			// the total item placed last.
			sources.add(new String[] { NUMBER,
					String.valueOf(step2Items.length - 1), String.valueOf(sumvalue) });
		} else if (key == StepSummary.StepKey.ScreenFeatures) {
			int numvalue = 0;
			int sumvalue = 0;
			for (int i = 0; i < step3Items.length - 1; i++) {
				action = stepSummary.getAction(step3Items[i].getReasonKey());
				if (action != null) {
					numvalue = action.getNumOfFields();
					sumvalue += numvalue;
					sources.add(new String[] { NUMBER, step3Items[i].getNumKey(),
							String.valueOf(numvalue) });
				} else {
					sources.add(new String[] { NUMBER, step3Items[i].getNumKey(),
							String.valueOf(0) });
				}
			}
			sources.add(new String[] { NUMBER,
					String.valueOf(step3Items.length - 1), String.valueOf(sumvalue) });
		} else if (key == StepSummary.StepKey.CheckType) {
			int numvalue = 0;
			int sumvalue = 0;
			for (int i = 0; i < step4Items.length - 1; i++) {
				action = stepSummary.getAction(step4Items[i].getReasonKey());
				if (action != null) {
					numvalue = action.getNumOfFields();
					sumvalue += numvalue;
					sources.add(new String[] { NUMBER, step4Items[i].getNumKey(),
							String.valueOf(numvalue) });
				} else {
					sources.add(new String[] { NUMBER, step4Items[i].getNumKey(),
							String.valueOf(0) });
				}
			}
			sources.add(new String[] { NUMBER,
					String.valueOf(step4Items.length - 1), String.valueOf(sumvalue) });
		} else if (key == StepSummary.StepKey.Outliers) {
			// only show the one has content
			for (int i = 0; i < step5Items.length-1; i++) {
				// Row 0 is emitted for the first treatment key, in map iteration order, with a
				// positive count; when neither has one, row 0 is omitted entirely.
				Iterator<Action.ReasonKey> it = step5Items[i].getReasonKeys();
				while(it.hasNext()){
					action = stepSummary.getAction(it.next());
					if(action == null){
						continue;
					}
					int numvalue = action.getNumOfFields();
					// Zero or negative counts are skipped so the table shows only a treatment that
					// actually changed fields.
					if(numvalue > 0){
						sources.add(new String[] { NUMBER, step5Items[i].getNumKey(),
								String.valueOf(numvalue) });
						break;
					}
				}
			}
			// The last row is always present; a missing action or a negative count is shown as 0.
			action = stepSummary.getAction(step5Items[step5Items.length-1].getReasonKey());
			if(action == null){
				sources.add(new String[] { NUMBER, step5Items[step5Items.length-1].getNumKey(),"0" });
			}else{
				int numvalue = action.getNumOfFields();
				if(numvalue < 0){
					numvalue = 0;
				}
				sources.add(new String[] { NUMBER, step5Items[step5Items.length-1].getNumKey(),
						String.valueOf(numvalue) });
			}
		} else if (key == StepSummary.StepKey.MissingValues) {
			// total target
			int numvalue = 0;
			int sumvalue = 0;
			// Each target key with an action adds its own row under anchor 0 and its count goes
			// into the total.
			Iterator<Action.ReasonKey> it = step6Items[0].getReasonKeys();
			while (it.hasNext()) {
				action = stepSummary.getAction(it.next());
				if (action != null) {
					numvalue = action.getNumOfFields();
					sumvalue += numvalue;
					sources.add(new String[] { NUMBER, step6Items[0].getNumKey(),
							String.valueOf(numvalue) });
				}
			}
			// the feature rows
			for (int i = 1; i < step6Items.length - 1; i++) {
				// Feature rows 1 to 3 each get one row, 0 when their action is missing.
				action = stepSummary.getAction(step6Items[i].getReasonKey());
				if (action != null) {
					numvalue = action.getNumOfFields();
					sumvalue += numvalue;
					sources.add(new String[] { NUMBER, step6Items[i].getNumKey(),
							String.valueOf(numvalue) });
				} else {
					sources.add(new String[] { NUMBER, step6Items[i].getNumKey(),
							String.valueOf(0) });
				}
			}

			// total
			sources.add(new String[] { NUMBER,
					String.valueOf(step6Items.length - 1), String.valueOf(sumvalue) });

		} else if (key == StepSummary.StepKey.Target) {
			// Reordering gives one row with its field count; otherwise the rescale branch writes
			// cell values 0, 1 and 2 that updateVizmlStep7 relabels with the statistics.
			action = stepSummary.getAction(step7Items[0].getReasonKey());
			if (action != null) {
				sources.add(new String[] { NUMBER, String.valueOf(0),
						String.valueOf(action.getNumOfFields()) });
			} else {
				// Neither target action exists, so no source is produced and the view shows
				// nothing.
				action = stepSummary.getAction(step7Items[1].getReasonKey());
				if (action == null) {
					return null;
				} else {
					// These cell values are placeholders that serve as relabelling anchors rather
					// than counts.
					sources.add(new String[] { NUMBER, String.valueOf(0),
							String.valueOf(0) });
					sources.add(new String[] { NUMBER, String.valueOf(1),
							String.valueOf(1) });
					sources.add(new String[] { NUMBER, String.valueOf(2),
							String.valueOf(2) });
				}
			}

		} else if (key == StepSummary.StepKey.CategoricalFeatures) {
			// Every categorical row is emitted, 0 when its action is missing.
			for (int i = 0; i < step8Items.length; i++) {
				action = stepSummary.getAction(step8Items[i].getReasonKey());
				if (action != null) {
					int numvalue = action.getNumOfFields();
					sources.add(new String[] { NUMBER, step8Items[i].getNumKey(),
							String.valueOf(numvalue) });
				} else {
					sources.add(new String[] { NUMBER, step8Items[i].getNumKey(),
							String.valueOf(0) });
				}

			}
		} else if (key == StepSummary.StepKey.ContinuousFeatures) {
			// Z-score and min-max both emit three anchor rows whose cell values updateVizmlStep9
			// later relabels; binning emits one row with its real count.
			action = stepSummary.getAction(Action.ReasonKey.TransformZscore);
			if (action != null) {
				// 3 rows
				sources.add(new String[] { NUMBER, String.valueOf(0),
						String.valueOf(0) });
				sources.add(new String[] { NUMBER, String.valueOf(1),
						String.valueOf(1) });
				sources.add(new String[] { NUMBER, String.valueOf(2),
						String.valueOf(2) });
			} else {
				action = stepSummary
						.getAction(Action.ReasonKey.TransformMinMax);
				if (action != null) {
					sources.add(new String[] { NUMBER, String.valueOf(0),
							String.valueOf(0) });
					sources.add(new String[] { NUMBER, String.valueOf(1),
							String.valueOf(1) });
					sources.add(new String[] { NUMBER, String.valueOf(2),
							String.valueOf(2) });
				} else {
					action = stepSummary
							.getAction(Action.ReasonKey.BinValues);
					// No transform action at all yields no source for this step.
					if (action == null) {
						return null;
					} else {
						sources.add(new String[] {
								NUMBER, String.valueOf(0), String.valueOf(action.getNumOfFields()) });
					}
				}

			}
		}

		// An unmatched step key reaches here with an empty list, giving a source with no rows.
		return new ArraySource(SOURCE_VAR_NAMES, sources, "tableSource");
	}

	/**
	 * Builds the extra table's three rows from step9Items, using 0 for missing actions.
	 */
	private Source getTableSourceExtra() {
		// only the last step need to display
		List<String[]> sources = new ArrayList<String[]>();
		if (stepSummary == null)
			return null;

		Action action = null;
		// Rows keep the item order, so anchors 0, 1 and 2 line up with the labels set in
		// updateVizmlExtra.
		for (int i = 0; i < step9Items.length; i++) {
			action = stepSummary.getAction(step9Items[i].getReasonKey());
			if (action != null) {
				int numvalue = action.getNumOfFields();
				sources.add(new String[] { NUMBER, step9Items[i].getNumKey(),
						String.valueOf(numvalue) });
			} else {
				sources.add(new String[] { NUMBER, step9Items[i].getNumKey(),
						String.valueOf(0) });
			}
		}
		return new ArraySource(SOURCE_VAR_NAMES, sources, "tableSource");
	}

	/**
	 * Returns the first source variable in the document whose source name matches, or null when
	 * none does.
	 */
	private SourceVariableSpecification getSourceVariableSpecification(
			VisualizationSpecification document, String name) {
		SourceVariableSpecification[] vars = document
				.findDescendantsOfType(SourceVariableSpecification.class);
		for (SourceVariableSpecification var : vars) {
			// Matching is exact and case-sensitive against the names registered in the
			// constructor.
			if (name.equals(var.getSourceName())) {
				return var;
			}
		}
		return null;
	}

	/**
	 * Adds one anchor-to-label relabelling to a variable's display format, creating the format
	 * when the variable has none.
	 */
	private void setDisplayFormat(VariableSpecification var, String anchor,
			String label) {
		// Reusing the existing format lets repeated calls accumulate labels for different anchors
		// on the same variable.
		FormatSpecification formatAide = var.getDisplayFormatChild();
		if (formatAide == null) {
			formatAide = new FormatSpecification();
		}
		formatAide.addRelabeling(new RelabelSpecification(anchor, label));
		var.setDisplayFormatChild(formatAide);
	}

	/**
	 * Facets the first graph by a cross of the row variable nested with the grouping variable,
	 * then the column variable; used by the target and continuous steps.
	 */
	private void addFaceting(VisualizationSpecification spec) {
		GraphSpecification[] graphs = spec
				.findDescendantsOfType(GraphSpecification.class);
		// A document without graphs is left unchanged.
		if (graphs == null || graphs.length == 0) {
			return;
		}
		// Operand order here puts the row nest first, the reverse of addFaceting2.
		CrossSpecification cross = new CrossSpecification();
		NestSpecification nest1 = new NestSpecification();
		nest1.addOperand(getSourceVariableSpecification(spec, VAR_COLUMN));
		NestSpecification nest2 = new NestSpecification();
		nest2.addOperand(getSourceVariableSpecification(spec, VAR_ROW));
		// uses the first derived filter variable
		nest2
				.addOperand((spec
						.findDescendantsOfType(DerivedVariableSpecification.class))[0]);
		// The derived variable lookup above throws if no derived variable was added to the
		// document before this call.
		cross.addOperand(nest2);
		cross.addOperand(nest1);

		FacetingSpecification facting = new FacetingSpecification(cross);
		// Only the first graph found gets the faceting.
		graphs[0].setFacetingChild(facting);
	}

	/**
	 * Same operands as addFaceting, but the column nest is added to the cross before the row nest.
	 */
	private void addFaceting2(VisualizationSpecification spec) {
		// for steps 2, 6 and 8
		GraphSpecification[] graphs = spec
				.findDescendantsOfType(GraphSpecification.class);
		if (graphs == null || graphs.length == 0) {
			return;
		}
		CrossSpecification cross = new CrossSpecification();
		NestSpecification nest1 = new NestSpecification();
		nest1.addOperand(getSourceVariableSpecification(spec, VAR_COLUMN));
		NestSpecification nest2 = new NestSpecification();
		nest2.addOperand(getSourceVariableSpecification(spec, VAR_ROW));
		// uses the first derived filter variable
		nest2
				.addOperand((spec
						.findDescendantsOfType(DerivedVariableSpecification.class))[0]);
		// Column nest first, then rows nested with the grouping variable.
		cross.addOperand(nest1);
		cross.addOperand(nest2);

		FacetingSpecification facting = new FacetingSpecification(cross);
		graphs[0].setFacetingChild(facting);
	}

	/**
	 * Faceting with plain row and column variables, for tables that have no grouping variable.
	 */
	private void addFaceting3(VisualizationSpecification spec) {
		GraphSpecification[] graphs = spec
				.findDescendantsOfType(GraphSpecification.class);
		if (graphs == null || graphs.length == 0) {
			return;
		}
		CrossSpecification cross = new CrossSpecification();
		NestSpecification nest1 = new NestSpecification();
		nest1.addOperand(getSourceVariableSpecification(spec, VAR_COLUMN));
		NestSpecification nest2 = new NestSpecification();
		nest2.addOperand(getSourceVariableSpecification(spec, VAR_ROW));
		// Rows are placed before columns, matching addFaceting's order.
		cross.addOperand(nest2);
		cross.addOperand(nest1);

		FacetingSpecification facting = new FacetingSpecification(cross);
		graphs[0].setFacetingChild(facting);
	}

	/**
	 * One table row: its anchor string and a map from each reason key shown in that row to the
	 * localization key of its label; single-key items treat the map's only entry as the row's key
	 * and label.
	 */
	private class Item {
		/**
		 * Anchor as a string, since relabelling and source rows both use string values.
		 */
		private String numKey;
		/**
		 * Usually one entry; the outlier and missing value rows hold several keys sharing the
		 * anchor.
		 */
		private Map<Action.ReasonKey, String> map = null;

		/**
		 * Default capacity of one suits the single-key rows.
		 */
		public Item() {
			this(1);
		}

		/**
		 * The argument only sizes the map; it does not limit how many keys can be added.
		 */
		public Item(int num) {
			map = new HashMap<Action.ReasonKey, String>(num);
		}

		/**
		 * Returns the first key in HashMap iteration order, which for a single-entry item is its
		 * only key; an empty map throws NoSuchElementException.
		 */
		public Action.ReasonKey getReasonKey() {
			return map.keySet().iterator().next();
		}

		/**
		 * Used for rows that combine several reason keys under one anchor.
		 */
		public Iterator<Action.ReasonKey> getReasonKeys() {
			return map.keySet().iterator();
		}
		
		public String getNumKey() {
			return numKey;
		}

		/**
		 * Converts the index to the string form used as anchor.
		 */
		public void setNumKey(int key) {
			numKey = String.valueOf(key);
		}

		/**
		 * Returns the first value in iteration order; for multi-key items this may come from any
		 * of their keys.
		 */
		public String getModelViewerKey() {
			return map.values().iterator().next();
		}

		/**
		 * Each call overwrites the anchor, so calling it twice with the same number keeps the
		 * anchor and adds a second key.
		 */
		public void setMap(int num, Action.ReasonKey rkey, String key) {
			this.numKey = String.valueOf(num);
			this.map.put(rkey, key);
		}

		/**
		 * Looks up the label key for one specific reason key of a multi-key row; an absent key
		 * gives null.
		 */
		public String getValue(Action.ReasonKey key){
			return this.map.get(key);
		}
	}

}
