/*
 * Builds a panel that compares one data-preparation field before and after transformation. It
 * shows side-by-side distribution charts, missing-value bars, predictive power and a table of
 * processing steps. The field name comes from the current hyperlink on FieldsMainView. construct
 * resolves that name into an original (left) and a transformed (right) FieldExtendedInfo, and the
 * make*Source methods turn their statistics into ArraySource tables whose ids match the layout
 * loaded from fieldLinkView.xml. That layout is then pruned and re-laid out for the sides that
 * exist, relabeled, localized and merged with a ProcessingTableView table. getSources and
 * getSpecification share one toggle flag, so a pair of calls builds once and both return the same
 * build.
 */
package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.Source;
import com.qualara.vis.action.general.AddVisualizationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.Action;
import com.qualara.vis.modelviewer.datamodel.Array;
import com.qualara.vis.modelviewer.datamodel.ContStats;
import com.qualara.vis.modelviewer.datamodel.Counts;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.DiscrStats;
import com.qualara.vis.modelviewer.datamodel.FieldExtendedInfo;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.datamodel.NumericInfo;
import com.qualara.vis.modelviewer.datamodel.StepSummary;
import com.qualara.vis.modelviewer.datamodel.UnivariateStats;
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
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * View for the field-link panel. Its instance fields are reset and refilled by construct on each
 * build, and the private helpers read them afterwards, so the helpers only make sense after
 * construct has set them.
 */
public class FieldLinkView extends View {
	
	/**
	 * Ids given to the ArraySource tables created here; each has to match a source id referenced
	 * by the loaded specification so the charts bind to these rows.
	 */
	private static final String ID_SOURCE_DISTLEFT = "distLeftSource";
	private static final String ID_SOURCE_DISTRIGHT = "distRightSource";
	private static final String ID_SOURCE_MISSING = "missingSource";
	private static final String ID_SOURCE_PREDICTIVEPOWER = "ppSource";
	
	/**
	 * Ids of source-variable nodes in the loaded specification, looked up to switch a side to
	 * continuous, to apply value relabeling and to localize the before/after groups of the missing
	 * panel.
	 */
	private static final String ID_SOURCEVARIABLE_DISTRIBUTIONLEFT = "distributionLeft";
	private static final String ID_SOURCEVARIABLE_DISTRIBUTIONRIGHT = "distributionRight";
	private static final String ID_SOURCEVARIABLE_MISSINGPANEL = "missingPanel";

	/**
	 * Container frames: the main chart area, whose edges are moved when panels are dropped, and
	 * the predictive-power panel, removed when no side has a predictive power value.
	 */
	private static final String ID_CONTAINER_MAIN = "mainContainer";
	private static final String ID_CONTAINER_PP = "ppContainer";

	/**
	 * Graph ids for the facet title and the two distribution charts; the left and right graphs are
	 * removed, resized or stripped of statistics depending on which side has statistics and
	 * whether it is categorical.
	 */
	private static final String ID_GRAPH_FACETTITLE = "facetTitleGraph";
	private static final String ID_GRAPH_DISTGRAPHLEFT = "distGraphLeft";
	private static final String ID_GRAPH_DISTGRAPHRIGHT = "distGraphRight";

	/**
	 * Mean line element and line guide of each chart; both are removed for a categorical side, and
	 * the guide is positioned at the mean for a continuous one.
	 */
	private static final String ID_ELEMENT_DISTRIBUTIONLINELEFT = "distLineLeft";
	private static final String ID_ELEMENT_DISTRIBUTIONLINERIGHT = "distLineRight";

	private static final String ID_LINEGUIDE_DISTRIBUTIONLEFT = "distLineGuideLeft";
	private static final String ID_LINEGUIDE_DISTRIBUTIONRIGHT = "distLineGuideRight";

	/**
	 * Label frames whose texts are replaced in internationalizeLabels; some are removed first by
	 * removeUnavailable, which is why the localization code checks each lookup for null.
	 */
	private static final String ID_LABELFRAME_TITLE = "titleLabelFrame";
	private static final String ID_LABELFRAME_DISTRIBUTIONTITLE = "distLabelFrame";
	private static final String ID_LABELFRAME_DISTLEFTLABELUP = "distLeftLabelUp";
	private static final String ID_LABELFRAME_DISTLEFTLABELDOWN = "distLeftLabelDown";
	private static final String ID_LABELFRAME_DISTRIGHTLABELUP = "distRightLabelUp";
	private static final String ID_LABELFRAME_DISTRIGHTLABELDOWN = "distRightLabelDown";
	private static final String ID_LABELFRAME_MISSINGTITLE = "missingLabelFrame";
	private static final String ID_LABELFRAME_MISSINGLEFTLABEL = "missingLeftLabel";
	private static final String ID_LABELFRAME_MISSINGRIGHTLABEL = "missingRightLabel";
	private static final String ID_LABELFRAME_PREDICTIVEPOWER = "ppLabelFrame";
	private static final String ID_LABELFRAME_TABLETITLE = "tableTitleLabelFrame";
	
	/**
	 * Popup ids; their output templates are set in internationalizeLabels, and the whole set is
	 * removed when the step table is shown without charts.
	 */
	private static final String ID_POPUP_DISTLEFT = "distLeftPopup";
	private static final String ID_POPUP_DISTRIGHT = "distRightPopup";
	private static final String ID_POPUP_MISSING = "missingPopup";
	private static final String ID_POPUP_PREDICTIVEPOWER = "ppPopup";

	/**
	 * Shared date and time format settings, filled once by the static block below.
	 */
	private static FormatSpecification dateFormat = new FormatSpecification();
	private static FormatSpecification timeFormat = new FormatSpecification();
	
	/**
	 * Name of the field last linked from FieldsMainView. needsRebuildForChange compares new clicks
	 * against it, and construct overwrites it at the start of every build.
	 */
	private String recentLinkField;

	/**
	 * Alternates on each getSources or getSpecification call: false means the next call rebuilds,
	 * true means the last build is returned once more and the flag drops back to false.
	 */
	private boolean constructed = false;

	/**
	 * Outputs of construct, handed out by the two getters; both are replaced on every build.
	 */
	private VisualizationSpecification spec;
	private List<Source> sources;

	/**
	 * Replacement value reported by ProcessingTableView, appended to the right missing label when
	 * not null.
	 */
	private String replacement;
	/**
	 * Set by makePPSource and read by removeUnavailable, so the predictive-power source has to be
	 * built before the layout is pruned; construct resets it to false first.
	 */
	private boolean hasPredictivePower;

	/**
	 * Left (original) and right (transformed) side of the comparison, with their fields and
	 * statistics. Any of these may be null, and a null info or null statistics hides the matching
	 * chart.
	 */
	private FieldExtendedInfo originalFieldInfo;
	private FieldExtendedInfo transformedFieldInfo;
	private Field originalField;
	private Field transformedField;
	private UnivariateStats originalStats;
	private UnivariateStats transformedStats;

	static {
		dateFormat.setBaseFormat(DateTimeType.DATE);
		dateFormat.setYearAbbreviation(false);
		dateFormat.setMonth(MonthRepresentationType.NUMBER);
		dateFormat.setDayType(DayRepresentationType.MONTH);
		timeFormat.setBaseFormat(DateTimeType.TIME);
		timeFormat.setHourFormat(HourRepresentationType.AS_24);
		timeFormat.setHourPadding(true);
		timeFormat.setMinutePadding(true);
		timeFormat.setSecondPadding(true);
	}

	/**
	 * Private: instances come from makeView. The coordinates, properties, navigation and
	 * interactions palette sections are marked unavailable for this view.
	 */
	private FieldLinkView(ViewType viewType, DataModel dataModel) {

		super(viewType, dataModel);
		paletteBehavior.put("coordinates",
				GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior
				.put("properties", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("navigation", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("interactions", GraphboardToolBar.Behavior.UNAVAILABLE);
	}

	/**
	 * Navigation mode reported by getMethod. construct sets it to SIZE_TO_FIT for the no-field
	 * placeholder and to SCROLL otherwise.
	 */
	private ComponentNavigation.Method method = ComponentNavigation.Method.SCROLL;

	/**
	 * Factory that fixes the view type to ADP_FIELDLINK.
	 */
	public static FieldLinkView makeView(DataModel dataModel) {
		return new FieldLinkView(ViewType.ADP_FIELDLINK, dataModel);
	}

	/**
	 * Builds on the first of a pair of calls and reuses the result on the second. Example:
	 * getSources builds and sets the flag, then getSpecification sees the flag, skips construct
	 * and returns the matching spec while clearing the flag, so the next getSources rebuilds.
	 */
	@Override
	public List<Source> getSources(Locale locale) throws VisualizationException {
		if (!constructed) {
			construct(locale);
			constructed = true;
		} else {
			constructed = false;
		}
		return sources;
	}

	/**
	 * Same toggle as getSources, so whichever getter is called first does the build for both.
	 */
	@Override
	public VisualizationSpecification getSpecification(Locale locale)
			throws VisualizationException {
		if (!constructed) {
			construct(locale);
			constructed = true;
		} else {
			constructed = false;
		}
		return spec;
	}

	/**
	 * For a click or filter on the fields main view, a rebuild is forced only when the linked
	 * field name differs from recentLinkField. In that case the new name is stored and NORMAL is
	 * returned; a repeat click on the same field defers to the superclass. A null link name never
	 * equals anything here, so it also forces NORMAL and stores null.
	 */
	@Override
	public RebuildMethod needsRebuildForChange(DataModelChangeType changeType) {
		if (DataModelChangeType.CLICK_FIELD_ON_FIELDMAINVIEW == changeType
				|| DataModelChangeType.FILTER_FIELD_ON_FIELDMAINVIEW == changeType) {

			String clickedFieldName = getHyperlinkContent();

			if ((recentLinkField != null)
					&& (recentLinkField.equals(clickedFieldName))) {
				return super.needsRebuildForChange(changeType);

			} else {

				recentLinkField = clickedFieldName;
				return RebuildMethod.NORMAL;
			}

		} else {

			return super.needsRebuildForChange(changeType);
		}

	}

	/**
	 * Returns the mode last chosen by construct, or SCROLL before the first build.
	 */
	@Override
	public ComponentNavigation.Method getMethod() {
		return method;
	}

	/**
	 * Asks for tooltips on trimmed table cells; construct adds them through ViewUtil.
	 */
	@Override
	public boolean needAddTooltipForTableCellIfBeenTrimmed(){
		return true;
	}

	/**
	 * Resolves the linked field into left and right sides, builds all sources, loads and edits the
	 * layout, then merges in the processing-step table. Order matters. makePPSource must run
	 * before removeUnavailable, and removeUnavailable must run before the label steps, because
	 * those skip elements it removed.
	 */
	private void construct(Locale locale) throws VisualizationException {

		recentLinkField = getHyperlinkContent();

		// With no linked field, the spec becomes a localized note with no data and the view sizes
		// to fit; the method returns before the per-field state is touched.
		if (null == recentLinkField) {
			spec = makeNoViewSpecification(ModelViewerInternationalization
					.getLocalizedMessage("fieldsDetailsNote", locale));
			sources = new ArrayList<Source>();
			method = ComponentNavigation.Method.SIZE_TO_FIT;
			return;
		} else {
			method = ComponentNavigation.Method.SCROLL;
		}

		// The same object is rebuilt for different fields, so every per-field value is cleared to
		// keep values from the previous field out of this build.
		hasPredictivePower = false;
		replacement = null;
		originalFieldInfo = null;
		transformedFieldInfo = null;
		originalField = null;
		transformedField = null;
		originalStats = null;
		transformedStats = null;

		// Index 0 is treated as the transformed end and the last entry as the original. Example:
		// [derivedAge, age] gives transformed derivedAge and original age. A single entry goes to
		// the right side if it is derived, otherwise to the left.
		List<FieldExtendedInfo> list = dataModel
				.getFieldTransformingReversedList(recentLinkField);

		if (list.size() == 1) {
			FieldExtendedInfo info = list.get(0);
			if (info.isDerived()) {
				originalFieldInfo = null;
				transformedFieldInfo = info;
			} else {
				originalFieldInfo = info;
				transformedFieldInfo = null;
			}
		} else {
			transformedFieldInfo = list.get(0);
			originalFieldInfo = list.get(list.size() - 1);
		}

		// if it's recoded from date / time
		if (null != originalFieldInfo) {
			// An original whose first action is DateAndTimeFeatures is dropped, so only the right
			// side is shown. Otherwise the list is scanned for entries whose first action is
			// CheckType; the last match in list order replaces the original.
			List actionlist = originalFieldInfo.getActions();
			if (null != actionlist
					&& actionlist.size() > 0
					&& ((Action) actionlist.get(0)).getStepKey() == StepSummary.StepKey.DateAndTimeFeatures) {
				originalFieldInfo = null;
			} else {
				// check if the original field is recoded from other field
				FieldExtendedInfo recodeInfo = null;
				for (FieldExtendedInfo info : list) {
					if (info.getActions().size() > 0
							&& info.getActions().get(0).getStepKey() == StepSummary.StepKey.CheckType) {
						recodeInfo = info;
					}
				}

				if (null != recodeInfo) {
					originalFieldInfo = recodeInfo;
				}
			}

		}

		// if both sides point to the same field info, keep only one of them
		if (originalFieldInfo == transformedFieldInfo) {
			// This holds when both are null, or when the recode scan picked the transformed entry.
			// A derived shared entry is kept on the right only; otherwise it is kept on the left
			// only.
			if (null != originalFieldInfo && originalFieldInfo.isDerived()) {
				originalFieldInfo = null;
			} else {
				transformedFieldInfo = null;
			}
		}

		// if any of those two exists, get their info
		if(null != originalFieldInfo){
			// The left side reads a plain field and the right side a derived field. Statistics
			// come from the univariate map by variable name, and a side without an entry there
			// gets no chart.
			originalField = dataModel.getField(originalFieldInfo.getVariableName());
			originalStats = dataModel.getUnivarStatsMap().get(originalFieldInfo.getVariableName());
		}
		if(null != transformedFieldInfo){
			transformedField = dataModel.getDerivedField(transformedFieldInfo.getVariableName());
			transformedStats = dataModel.getUnivarStatsMap().get(transformedFieldInfo.getVariableName());
		}

		// Source order: left distribution, right distribution, missing, predictive power, then the
		// first table source from ProcessingTableView.
		sources = new ArrayList<Source>();

		Source distLeftSource = makeDistSource(true, locale);
		if (null != distLeftSource) {
			sources.add(distLeftSource);
		}

		Source distRightSource = makeDistSource(false, locale);
		if (null != distRightSource) {
			sources.add(distRightSource);
		}

		sources.add(makeMissingSource(locale));
		sources.add(makePPSource(locale));

		// The layout is reloaded on every build, because the steps below remove and move its parts
		// in place.
		spec = makeSpecFromResource("fieldLinkView.xml");

		// The step table is built for the same left/right pair. Its action count sizes the table
		// area, and its replacement value feeds the missing label.
		ProcessingTableView tableView = new ProcessingTableView(null,
				dataModel, originalFieldInfo, transformedFieldInfo);
		List<Source> tablesources = tableView.getSources(locale);
		VisualizationSpecification tablespec = tableView.getSpecification(locale);

		int actionCount = tableView.getActionNum();
			
		replacement = tableView.getReplacement();
		
		sources.add(tablesources.get(0));
		boolean isContinue = true;
		// With no actions the table is not merged into the spec. Otherwise the table share grows
		// with the action count. Example: 1 or 2 actions give 25; 5 actions give 60, plus 10 when
		// both sides exist for 70, so the length passed is 30 percent.
		if (actionCount > 0) {
			if (null != originalStats || null != transformedStats) {
				int areaForTable = 25;
				if (actionCount > 2) {
					areaForTable = actionCount * 12;
				}
				if (null != originalFieldInfo && null != transformedFieldInfo) {
					areaForTable += 10;
				}
				Length areaToFit = new Length(100 - areaForTable,
						UnitType.PERCENT);
				// add the table below the charts, its area growing with the number of actions
				spec = (VisualizationSpecification) new AddVisualizationAction(
						spec, LocationPartType.TOP,
						areaToFit, false).modifyWhole(tablespec);

			} else {
				// no statistics to show, so remove the chart panels and popups
				String[] removeItems = {ID_GRAPH_FACETTITLE, ID_CONTAINER_MAIN, ID_CONTAINER_PP, 
										ID_POPUP_DISTLEFT, ID_POPUP_DISTRIGHT, ID_POPUP_MISSING, ID_POPUP_PREDICTIVEPOWER};
				// Later steps look up chart ids removed here, so isContinue skips them. The table
				// offset is 10 percent per action; for example, 3 actions give 30 percent.
				removeSpecificationIfExist(removeItems);
				isContinue = false;

				// add the table, placed at 10 percent per action from the top
				spec = (VisualizationSpecification) new AddVisualizationAction(
						spec, LocationPartType.TOP,
						new Length(10 * actionCount, UnitType.PERCENT), false).modifyWhole(tablespec);
			}
		}

		// Runs when the charts remain: with statistics present, or when there were no actions at
		// all.
		if (isContinue) {
			removeUnavailable();
			relabelForDisplayValues();
			internationalizeLabels(locale);
		}
				
        // Any NviznModelException is dropped. If the tooltip step throws, the popup font step is
        // skipped too, and the spec is kept without both.
        try {
        	ViewUtil.addTooltipForTrimedTableCell(spec, sources, locale);   
        	setFontOfPopup();
        } catch (NviznModelException e) {
        }
	}

	/**
	 * Gives every popup in the spec the font family named below, creating a style for popups that
	 * have none; does nothing if no popups are found.
	 */
	@SuppressWarnings("unchecked")
	private void setFontOfPopup() {
		PopupSpecification[] popups = spec.findDescendantsOfType(PopupSpecification.class);
		
		if(null==popups||popups.length==0){
			return;
		}else{
			for(PopupSpecification popup:popups){
				StyleSpecification style=popup.getStyle();
				if(null==style){
					style= new StyleSpecification();
				}
				style.setFontFamily("Sans-serf");
				popup.setStyle(style);
			
			}
		}
	}

	/**
	 * Fills the distribution table for one side with rows of category or value, count and percent.
	 * A side without info or statistics yields an empty table that still carries its id.
	 */
	private Source makeDistSource(boolean getOriginal, Locale locale) {
		String [] cols = new String [] {"distribution","count","percent"};

		List<String[]> dataVec = new ArrayList<String[]>();

		FieldExtendedInfo info;
		UnivariateStats stat;

		if (getOriginal) {
			info = originalFieldInfo;
			stat = originalStats;
		} else {
			info = transformedFieldInfo;
			stat = transformedStats;
		}

		if (null != info && null != stat) {
			DiscrStats discrStats = stat.getDiscrStats();
			ContStats contStats = stat.getContStats();
			
			// Discrete statistics give one row per category, with its share of the summed
			// frequencies. Example: frequencies 30 and 10 sum to 40, giving 75.00% and 25.00% at
			// two decimals.
			if (discrStats != null) {
				int[] frequencys = discrStats.getFrequencyArray();
				int sum = 0;
				for (int freq : frequencys) {
					sum += freq;
				}

				String[] orgcats = discrStats.getCategoryArray();
				// Categories and frequencies are read by the same index, so both arrays need equal
				// length; the assert checks this only when assertions are enabled.
				assert (frequencys.length == orgcats.length);

				for (int i = 0; i < frequencys.length; i++) {

					// percent
					double percent = (double) frequencys[i] * 100.0 / sum;
					
					dataVec.add(new String[]{orgcats[i], frequencys[i] + "" ,
							FormatUtil.getFormattedValue(locale,percent, 2, 2) +"%"});
				}
			} else if (null != contStats) {
				// Continuous statistics read the first integer array as bin counts and the first
				// real array as bin midpoints. The field is fetched with getField even for the
				// right side, and the percent column stays empty.
				Field f = dataModel.getField(info.getVariableName());
				DataType dataType = f.getDataTypeAsObject();
				Array frequencies = contStats.getArraysOfType(Array.ArrayType.INT).get(0);
				Array midpoints = contStats.getArraysOfType(Array.ArrayType.REAL).get(0);
				
				String[] freqs = frequencies.toStringArray();
				String[] mids = midpoints.toStringArray();
				
				for (int i=0;i<freqs.length;i++){
					// Bins with a zero count are skipped. Midpoints of formatted or date/time
					// fields are converted with DataType.transfer so the axis receives values in
					// the field's own form.
					if(!"0".equals(freqs[i])){
						String value = mids[i];
						if(DataType.needFormat(f)||dataType.isDateOrTime()){
							value = DataType.transfer(f, value);
						}
						dataVec.add(new String[]{value, freqs[i], ""});
					}
				}
			}
		}

		return new ArraySource(cols, dataVec, getOriginal?ID_SOURCE_DISTLEFT:ID_SOURCE_DISTRIGHT);
	}

	/**
	 * Builds two rows per side that has statistics: isMissing 1 with the missing count and 0 with
	 * the rest, both carrying the missing count and percent. Example: total 200, missing 10 gives
	 * (before,1,10,10,5.00%) and (before,0,190,10,5.00%).
	 */
	private Source makeMissingSource(Locale locale) {
		String [] missingcols = new String [] {"group","isMissing","value","missing","percent"};

		List<String[]> dataVec = new ArrayList<String[]>();

		if (null != originalStats) {
			Counts counts = originalStats.getCounts();
			int total = counts.getTotalFreq();
			int missing = counts.getMissingFreq();
			
			String percent = FormatUtil.getFormattedValue(locale,(double) missing * 100 / total, 2, 2) + "%";
			
			// The group strings before and after are matched in internationalizeLabels, which
			// relabels them to localized Original and Transformed.
			dataVec.add(new String[] { "before", "1", missing+"",  missing+"",percent });
			dataVec.add(new String[] { "before", "0", (total - missing)+"",  missing+"", percent});
		}
		
		if (null != transformedStats) {
			Counts counts = transformedStats.getCounts();
			int total = counts.getTotalFreq();
			int missing = counts.getMissingFreq();
			
			String percent = FormatUtil.getFormattedValue(locale,(double) missing * 100 / total, 2, 2) + "%";
			dataVec.add(new String[] { "after", "1", missing+"",  missing+"", percent});
			dataVec.add(new String[] { "after", "0", (total - missing)+"",  missing+"", percent});
		}

		return new ArraySource(missingcols, dataVec,ID_SOURCE_MISSING);
	}

	/**
	 * One row per side whose predictive power is not null, labeled before or after. At least one
	 * row sets hasPredictivePower; the flag is never cleared here, since construct resets it.
	 */
	private Source makePPSource(Locale locale) {
		String [] ppcols = new String [] {"group","value"};

		List<String[]> dataVec = new ArrayList<String[]>();

		if (null != originalFieldInfo) {
			if (originalFieldInfo.getPredictivePower() != null) {
				dataVec.add(new String[] { "before",
						originalFieldInfo.getPredictivePower().toString() });
			}
		}

		if (null != transformedFieldInfo) {
			if (transformedFieldInfo.getPredictivePower() != null) {
				dataVec.add(new String[] { "after",
						transformedFieldInfo.getPredictivePower().toString() });
			}
		}
		if (dataVec.size()>0){
			hasPredictivePower = true;
		}
		return new ArraySource(ppcols, dataVec,ID_SOURCE_PREDICTIVEPOWER);
	}

	/**
	 * Removes chart parts for absent data and shifts the remaining ones to fill the space. Most
	 * lookups cast and use the result directly, so the ids used that way must be present in
	 * fieldLinkView.xml.
	 */
	private void removeUnavailable() {
		// Without predictive power the panel and its popup go, and the main container's bottom
		// edge is fixed at 95 percent.
		if (!hasPredictivePower) {
			// no panel
			String[] ppElements = { ID_CONTAINER_PP,
					ID_POPUP_PREDICTIVEPOWER };
			removeSpecificationIfExist(ppElements);

			// layout
			ContainerFrameSpecification frame = (ContainerFrameSpecification) spec.getSpecification(ID_CONTAINER_MAIN);
			frame.getLocation(LocationPartType.BOTTOM).setFixedValue(new Length(95.0f, UnitType.PERCENT));
		}

		// Without left statistics the left graph, its labels and popup go. The missing title
		// attaches below the right graph, which starts at 10 percent, and the right labels end at
		// 90 percent.
		if (null == originalStats) {
			// text
			String[] leftElements = { ID_GRAPH_DISTGRAPHLEFT,
					ID_LABELFRAME_DISTLEFTLABELUP, ID_LABELFRAME_DISTLEFTLABELDOWN, ID_POPUP_DISTLEFT};
			removeSpecificationIfExist(leftElements);

			// layout
			// missing title attached below the right graph
			LabelFrameSpecification lf = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_MISSINGTITLE);
			lf.getLocation(LocationPartType.TOP).setAttachedTo((FrameSpecification) spec.getSpecification(ID_GRAPH_DISTGRAPHRIGHT));

			// right graph left to 10%
			GraphSpecification gs = (GraphSpecification) spec.getSpecification(ID_GRAPH_DISTGRAPHRIGHT);
			gs.getLocation(LocationPartType.LEFT).setFixedValue(new Length(10.0f, UnitType.PERCENT));

			// right label frames end at 90%
			lf = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_DISTRIGHTLABELUP);
			lf.getLocation(LocationPartType.RIGHT).setFixedValue(new Length(90.0f, UnitType.PERCENT));
			lf = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_DISTRIGHTLABELDOWN);
			lf.getLocation(LocationPartType.RIGHT).setFixedValue(new Length(90.0f, UnitType.PERCENT));

			// missing panel remove original
			spec.remove(spec.getSpecification(ID_LABELFRAME_MISSINGLEFTLABEL));

			lf = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_MISSINGRIGHTLABEL);
			lf.getLocation(LocationPartType.WIDTH).setFixedValue(new Length(90.0f, UnitType.PERCENT));
		} else if (this.originalField.isCategorical()) {
			String[] refElement = { ID_LABELFRAME_DISTLEFTLABELUP, ID_LABELFRAME_DISTLEFTLABELDOWN, ID_ELEMENT_DISTRIBUTIONLINELEFT, ID_LINEGUIDE_DISTRIBUTIONLEFT };
			removeSpecificationIfExist(refElement);

			// remove all the statistics if left graph is a categorical
			GraphSpecification gs = (GraphSpecification) spec.getSpecification(ID_GRAPH_DISTGRAPHLEFT);
			IntervalSpecification is = gs.findDescendantsOfType(IntervalSpecification.class)[0];
			Specification[] specs = is.findDescendantsOfType(StatisticSpecification.class);
			for(Specification s: specs){
				is.remove(s);
			}
		} else { // continuous
			// Continuous left side: the source variable is marked non-categorical. The first
			// axis's major ticks get the field's own format, or a format built from its date/time
			// type.
			SourceVariableSpecification sourceSpec = (SourceVariableSpecification) spec.getSpecification(ID_SOURCEVARIABLE_DISTRIBUTIONLEFT);
			sourceSpec.setCategorical(false);
			GraphSpecification gs = (GraphSpecification) spec.getSpecification(ID_GRAPH_DISTGRAPHLEFT);
			MajorTicksSpecification mts = gs.getCoordinatesSpecifications()[0].getDimensionSpecifications()[0]
					.getAxisSpecifications()[0].getMajorTickChild();
			
			// Apply formating if it exists
			if (DataType.needFormat(originalField)) {
				DataField dataField = (DataField) originalField;
				FormatSpecification fs = new FormatSpecification();
				FormatUtil.getFormatSpecification(dataField.getFormatMap(), fs);
				sourceSpec.setInputDateFormatPattern(DataType.getInputString(originalField));
				mts.setLabelFormatChild(fs);
			}else if(originalField.getDataTypeAsObject().isDateOrTime()){
				sourceSpec.setInputDateFormatPattern(DataType.getInputString(originalField));
				FormatSpecification fs = new FormatSpecification(); 
				fs.setBaseFormat(originalField.getDataTypeAsObject().getDateTimeType());
				mts.setLabelFormatChild(fs);
			}
			
			LineGuideSpecification lgs =(LineGuideSpecification) spec.getSpecification(ID_LINEGUIDE_DISTRIBUTIONLEFT);
			DataType dataType = originalField.getDataTypeAsObject();
			// Reads the same mean as originalStats through the map. Dates are converted from the
			// truncated long mean, and times are wrapped as a 1970-01-01 timestamp with
			// milliseconds, so the guide sits on a date or time axis; otherwise the plain number
			// is used.
			double orimean = dataModel.getUnivarStatsMap().get(originalFieldInfo.getVariableName()).getNumericInfo().getMean();
			DataValue dateValue = null;
			if(dataType.isDate()){

				dateValue =new DataValue(dataType.toDateOrTime(((long)orimean)+""));
			}else if(dataType.isTime()){
				
				dateValue=  new DataValue( "1970-01-01"+"T"+dataType.toDateOrTime(((long)orimean)+"") + ".000");
			}else{

				dateValue = new DataValue(orimean);
			}
			lgs.setX(dateValue);
			
		
		}

		// Mirror of the left handling. When the right side is missing, the left graph and its
		// labels stretch to 90 percent and the right missing label is removed.
		if (null == transformedStats) {
			String[] rightElements = {ID_GRAPH_DISTGRAPHRIGHT,
					ID_LABELFRAME_DISTRIGHTLABELUP, ID_LABELFRAME_DISTRIGHTLABELDOWN, ID_POPUP_DISTRIGHT};
			removeSpecificationIfExist(rightElements);

			GraphSpecification gs = (GraphSpecification) spec.getSpecification(ID_GRAPH_DISTGRAPHLEFT);
			gs.getLocation(LocationPartType.RIGHT).setFixedValue(new Length(90.0f, UnitType.PERCENT));

			LabelFrameSpecification lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_DISTLEFTLABELUP);
			if (null != lfs) {
				lfs.getLocation(LocationPartType.RIGHT).setFixedValue(new Length(90.0f, UnitType.PERCENT));
			}
			lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_DISTLEFTLABELDOWN);
			if (null != lfs) {
				lfs.getLocation(LocationPartType.RIGHT).setFixedValue(new Length(90.0f, UnitType.PERCENT));
			}

			// missing panel remove right
			spec.remove(spec.getSpecification(ID_LABELFRAME_MISSINGRIGHTLABEL));
			
			LabelFrameSpecification lf = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_MISSINGLEFTLABEL);
			lf.getLocation(LocationPartType.WIDTH).setFixedValue(new Length(90.0f, UnitType.PERCENT));
		} else if (transformedField.isCategorical()) {
			String[] refElement = { ID_LABELFRAME_DISTRIGHTLABELUP, ID_LABELFRAME_DISTRIGHTLABELDOWN, ID_ELEMENT_DISTRIBUTIONLINERIGHT, ID_LINEGUIDE_DISTRIBUTIONRIGHT };
			removeSpecificationIfExist(refElement);

			// remove all the statistics if right graph is a categorical
			GraphSpecification gs = (GraphSpecification) spec.getSpecification(ID_GRAPH_DISTGRAPHRIGHT);
			IntervalSpecification is = gs.findDescendantsOfType(IntervalSpecification.class)[0];
			Specification[] specs = is.findDescendantsOfType(StatisticSpecification.class);
			for(Specification s: specs){
				is.remove(s);
			}
		} else { 
			// A continuous right side gets no tick formatting here; its mean guide always uses the
			// plain numeric mean.
			SourceVariableSpecification sourceSpec = (SourceVariableSpecification) spec.getSpecification(ID_SOURCEVARIABLE_DISTRIBUTIONRIGHT);
			sourceSpec.setCategorical(false);
			
			LineGuideSpecification lgs =(LineGuideSpecification) spec.getSpecification(ID_LINEGUIDE_DISTRIBUTIONRIGHT);
			double mean = dataModel.getUnivarStatsMap().get(transformedFieldInfo.getVariableName()).getNumericInfo().getMean();
			lgs.setX(new DataValue(mean));
		}

		// With only one side there is no facet title, so the main container attaches directly
		// below the title label.
		if (null == originalFieldInfo || null == transformedFieldInfo) {
			String[] elements = { ID_GRAPH_FACETTITLE};
			removeSpecificationIfExist(elements);

			ContainerFrameSpecification frame = (ContainerFrameSpecification) spec.getSpecification(ID_CONTAINER_MAIN);
			frame.getLocation(LocationPartType.TOP).setAttachedTo((FrameSpecification) spec.getSpecification(ID_LABELFRAME_TITLE));
		}

		// These removals may repeat earlier ones; removeSpecificationIfExist ignores ids that are
		// already gone.
		if (null == originalFieldInfo) {
			String[] element = { ID_LABELFRAME_MISSINGLEFTLABEL};
			removeSpecificationIfExist(element);

		}

		if (null == transformedFieldInfo) {
			String[] element = { ID_LABELFRAME_MISSINGRIGHTLABEL };
			removeSpecificationIfExist(element);
		}
	}

	
	
	/**
	 * Only a non-derived categorical left field is relabeled. Raw values map to display values,
	 * entries with a null display value are skipped, and the map is applied to the left
	 * distribution variable.
	 */
	@SuppressWarnings("unchecked")
	private void relabelForDisplayValues() {
		if (null != originalFieldInfo && !originalFieldInfo.isDerived() && null != originalField
				&& originalField.isCategorical()) {
			if (originalField.getValueArray() != null) {
				ArrayList<Value> values = originalField.getValueArray();
				Map<String, String> replaceMap = new HashMap<String, String>();

				Iterator<Value> iterator = values.iterator();

				while (iterator.hasNext()) {
					Value v = iterator.next();
					if (null != v.getDisplayValue())
						replaceMap.put(v.getValue(), v.getDisplayValue());
				}

				FormatUtil.setVariableRelabeling(spec,ID_SOURCEVARIABLE_DISTRIBUTIONLEFT,replaceMap);
			}
		}
	}

	/**
	 * Sets localized text on every remaining label and popup template. Lookups that may have been
	 * removed are checked for null before use.
	 */
	private void internationalizeLabels(Locale locale) {
		// title
		LabelFrameSpecification lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_TITLE);
		// The title shows the display name of the field chosen by getFieldNameInTitle, which may
		// differ from the linked name.
		String title = getFieldNameInTitle();
		String titleFormat = ModelViewerInternationalization.getLocalizedMessage("fieldLinkTitle",new Object[]{dataModel.getDisplayName(title)}, locale);
		TextSpecification ts = lfs.getLabelChild().getTextSpecifications()[0];
		ts.setText(titleFormat);
		
		// missing panel
		SourceVariableSpecification sv = (SourceVariableSpecification) spec.getSpecification(ID_SOURCEVARIABLE_MISSINGPANEL);
		FormatSpecification tfs = sv.getDisplayFormatChild();
		RelabelSpecification[] rfs = tfs.getRelabeling();
		// Maps the before/after group values written by makeMissingSource to localized Original
		// and Transformed.
		for (RelabelSpecification rf : rfs) {
			if (rf.getFrom().equals("before")) {
				rf.setTo(ModelViewerInternationalization.getLocalizedMessage("Original", locale));
			} else if (rf.getFrom().equals("after")) {
				rf.setTo(ModelViewerInternationalization.getLocalizedMessage("Transformed", locale));
			}
		}

		// labels
		lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_DISTRIBUTIONTITLE);
		if (null != lfs) {
			ts = lfs.getLabelChild().getTextSpecifications()[0];
			ts.setText(ModelViewerInternationalization.getLocalizedMessage("fieldLinkDistLabel", locale));
		}

		lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_MISSINGTITLE);
		if (null != lfs) {
			ts = lfs.getLabelChild().getTextSpecifications()[0];
			ts.setText(ModelViewerInternationalization.getLocalizedMessage("fieldLinkMissingLabel", locale));
		}

		lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_PREDICTIVEPOWER);
		if (null != lfs) {
			ts = lfs.getLabelChild().getTextSpecifications()[0];
			ts.setText(ModelViewerInternationalization.getLocalizedMessage("fieldLinkPPLabel", locale));
		}

		lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_TABLETITLE);
		if (null != lfs) {
			ts = lfs.getLabelChild().getTextSpecifications()[0];
			ts.setText(ModelViewerInternationalization.getLocalizedMessage("fieldLinkTableLabel", locale));
		}

		// Skewness and SD are filled only for continuous sides, so categorical sides get empty
		// label text below. The missing share is a ratio; for example, 10 of 200 gives 0.05, shown
		// later as 5.0%.
		Double originalSkewness = null;
		Double transformedSkewness = null;
		Double originalSD = null;
		Double transformedSD = null;
		Double originalMissing = null;
		Double transformedMissing = null;
		if (null != originalStats) {
			if (!originalField.isCategorical()) { // continuous
				NumericInfo numInfo = originalStats.getNumericInfo();
				originalSkewness = numInfo.getSkewness();
				originalSD = numInfo.getStandardDeviation();
			}
			originalMissing = (double) originalStats.getCounts().getMissingFreq() / originalStats.getCounts().getTotalFreq();
		}
		
		if (null != transformedStats) {
			if (!transformedField.isCategorical()) { // continuous
				NumericInfo numInfo = transformedStats.getNumericInfo();
				transformedSkewness = numInfo.getSkewness();
				transformedSD = numInfo.getStandardDeviation();
			}
			transformedMissing = (double) transformedStats.getCounts().getMissingFreq() / transformedStats.getCounts().getTotalFreq();
		}
		
		lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_DISTLEFTLABELUP);		
		if (null != lfs) {
			ts = lfs.getLabelChild().getTextSpecifications()[0];
			if (null != originalSkewness) {
				ts.setText(ModelViewerInternationalization.getLocalizedMessage("fieldLinkSkewness",
						new String[] { FormatUtil.getFormattedValue(locale, originalSkewness, 2, 2)}, locale));
			} else {
				ts.setText("");
			}
		}

		lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_DISTLEFTLABELDOWN);
		if (null != lfs) {
			ts = lfs.getLabelChild().getTextSpecifications()[0];
			if (null != originalSD) {
				ts.setText(ModelViewerInternationalization.getLocalizedMessage("fieldLinkSD",
						new String[]{ FormatUtil.getFormattedValue(locale, originalSD, 2, 2) }, locale));
			} else {
				ts.setText("");
			}
		}

		lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_DISTRIGHTLABELUP);
		if (null != lfs) {
			ts = lfs.getLabelChild().getTextSpecifications()[0];
			if (null != transformedSkewness) {
				ts.setText(ModelViewerInternationalization.getLocalizedMessage("fieldLinkSkewness",
						new String[]{ FormatUtil.getFormattedValue(locale, transformedSkewness, 2, 2) }, locale));
			} else {
				ts.setText("");
			}
		}

		lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_DISTRIGHTLABELDOWN);
		if (null != lfs) {
			ts = lfs.getLabelChild().getTextSpecifications()[0];
			if (null != transformedSD) {
				ts.setText(ModelViewerInternationalization.getLocalizedMessage("fieldLinkSD",
						new String[]{ FormatUtil.getFormattedValue(locale, transformedSD, 2, 2) }, locale));
			} else {
				ts.setText("");
			}
		}

		// removeUnavailable deletes this label whenever originalStats is null, so originalMissing
		// is set whenever the label is found; the same link holds on the right side.
		lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_MISSINGLEFTLABEL);
		if (null != lfs) {
			ts = lfs.getLabelChild().getTextSpecifications()[0];
			ts.setText(FormatUtil.getFormattedValue(locale,originalMissing * 100, 1, 1) + "%");
		}

		lfs = (LabelFrameSpecification) spec.getSpecification(ID_LABELFRAME_MISSINGRIGHTLABEL);
		if (null != lfs) {
			ts = lfs.getLabelChild().getTextSpecifications()[0];
			String content = FormatUtil.getFormattedValue(locale,transformedMissing * 100, 1, 1) + "%";
			// The replacement value goes on a second line under the right missing percentage.
			if(null!=replacement){
				content += "\n"+ModelViewerInternationalization.getLocalizedMessage("fieldLinkReplacementValue", new String[]{replacement}, locale);
			}
			ts.setText(content);
		}

		// popup
		String formatter0 = ModelViewerInternationalization.getLocalizedMessage("fieldLinkPopupDist", locale) + ": $[1]$ ($[2]$)";
		String formatter1 = ModelViewerInternationalization.getLocalizedMessage("fieldLinkPopupDistMean", locale) + ": ";

		// labels
		if (null != originalField && null != originalStats) {
			if (originalField.isCategorical()) {
				PopupSpecification pspec = (PopupSpecification) spec.getSpecification(ID_POPUP_DISTLEFT);
				if (null != pspec) {
					pspec.setOutputTemplate(formatter0);
				}
			} else {
				// Continuous left popup: the mean is formatted with DataType.format for formatted
				// or date/time fields, and with two decimals if that gives null. The second token
				// mapping is removed and the first is given a SUM summary.
				PopupSpecification pspec = (PopupSpecification) spec.getSpecification(ID_POPUP_DISTLEFT);
				if (null != pspec) {
					double dataValue = originalStats.getNumericInfo().getMean();
					String valueStr = null;
					if (originalField instanceof DataField && (DataType.needFormat((DataField) originalField)||originalField.getDataTypeAsObject().isDateOrTime())) {
						valueStr = DataType.format(String.valueOf(dataValue), (DataField) originalField,locale);
					}					
					if (valueStr == null) {
						valueStr = FormatUtil.getFormattedValue(locale,originalStats.getNumericInfo().getMean(), 2, 2);
					}
					
					pspec.setOutputTemplate(formatter1 + valueStr);

					TokenMappingSpecification[] tms = pspec.getTokenMappings();
					pspec.remove(tms[1]);
					tms[0].setSummaryChild(new SummaryStatisticSpecification(SummaryType.SUM));
				}
			}
		}
		if (null != transformedField && null != transformedStats) {
			if (transformedField.isCategorical()) {
				PopupSpecification pspec = (PopupSpecification) spec.getSpecification(ID_POPUP_DISTRIGHT);
				if (null != pspec) {
					pspec.setOutputTemplate(formatter0);
				}
			} else {
				// The right continuous popup uses the same token changes but always formats the
				// mean as a plain two-decimal number.
				PopupSpecification pspec = (PopupSpecification) spec.getSpecification(ID_POPUP_DISTRIGHT);
				if (null != pspec) {
					pspec.setOutputTemplate(formatter1	+ FormatUtil.getFormattedValue(locale,transformedStats
							.getNumericInfo().getMean(), 2, 2));

					TokenMappingSpecification[] tms = pspec.getTokenMappings();
					pspec.remove(tms[1]);
					tms[0].setSummaryChild(new SummaryStatisticSpecification(SummaryType.SUM));
				}
			}
		}

		// The missing popup shows two tokens and the predictive-power popup shows one, each after
		// its localized label.
		PopupSpecification pspec = (PopupSpecification) spec.getSpecification(ID_POPUP_MISSING);
		if (null != pspec) {
			pspec.setOutputTemplate(ModelViewerInternationalization.getLocalizedMessage("fieldLinkMissingLabel", locale) + ": $[1]$ ($[2]$)");
		}
		
		pspec = (PopupSpecification) spec.getSpecification(ID_POPUP_PREDICTIVEPOWER);
		if (null != pspec) {
			pspec.setOutputTemplate(ModelViewerInternationalization.getLocalizedMessage("fieldLinkPPLabel", locale) + ": $[1]$");
		}
	}

	/**
	 * Returns the string form of the current FieldsMainView link content, or null when there is no
	 * link or no content.
	 */
	private String getHyperlinkContent() {
		Hyperlink link = dataModel.getCurrentLink(FieldsMainView.class);
		String variableName = null;

		if (null != link) {
			if (link.getContent() != null) {
				variableName = link.getContent().toString();
			}
		}

		return variableName;
	}
	
	/**
	 * With one entry, the linked name is kept. With more, the last entry's name is used unless its
	 * first action is DateAndTimeFeatures. Example: [derivedAge, age] gives age.
	 */
	private String getFieldNameInTitle() {
		List<FieldExtendedInfo> list = dataModel
				.getFieldTransformingReversedList(recentLinkField);
		String toreplace = recentLinkField;

		boolean isReplaced = false;
		if (list.size() == 1) {
			isReplaced = false;
		} else {
			FieldExtendedInfo info = list.get(list.size() - 1);
			List actionlist = info.getActions();
			if (null != actionlist
					&& actionlist.size() > 0
					&& ((Action) actionlist.get(0)).getStepKey() == StepSummary.StepKey.DateAndTimeFeatures) {
				isReplaced = false;
			} else {
				isReplaced = true;
				toreplace = list.get(list.size() - 1).getVariableName();
			}
		}
		if (isReplaced) { // the name shown on the top the view is a
							// transformed field name
			toreplace = list.get(list.size() - 1).getVariableName();
		}
		return toreplace;
	}

	/**
	 * Detaches each found element from its parent. Ids not found, or found without a parent, are
	 * skipped, so repeated removals have no effect.
	 */
	private void removeSpecificationIfExist(String... elements) {
		for (String element : elements) {
			Specification spec_ = spec.getSpecification(element);
			if (null != spec_) {
				if (spec_.getParent() != null) {
					spec_.getParent().remove(spec_);
				}
			}
		}
	}
}
