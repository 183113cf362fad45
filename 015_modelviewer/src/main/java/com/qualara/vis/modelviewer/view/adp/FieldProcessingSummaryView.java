/*
 * Shows a fixed eight-row table of field counts from the data model's processing summary, grouped
 * into three label bands, where some labels act as hyperlinks to other views. The constructor
 * reads the counts once into valueMap, collects the nonzero ones in positiveNValueSet, and uses
 * that set to give row and band keys their link types in linkClassificationMap. Each specification
 * build first localizes the labels into maps that keep each label's link type, so
 * translateLinkedFPS can turn clicked label text back into a link type. customizeTable relabels
 * rows, styles link labels by the current link and adds warnings.
 */
package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.interactivity.FieldProcessingSummaryFocusHandler;
import com.qualara.vis.modelviewer.interactivity.ViewFocusTraversalHandler;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FacetTableUtil;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.modelviewer.view.common.VariableImportance;
import com.qualara.vis.modelviewer.view.common.WhereCondition4CellProperty;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * View for field processing summary. 
 *
 */
public class FieldProcessingSummaryView extends TableBasedView {
	
	/* Link types per row key. E.g. "0", "1", "c2" ...
	 * 
	 * **/
	private Map<String, FPSHyperLinkType> linkClassificationMap;
	
	
	/* Map used to store localized String and its corresponding link type.
	 * key ==> fpsKey. E.g. "0", "1", "c2" ...
	 * value ==> {localized_String, link_type} **/
	private Map<String, Map<String, FPSHyperLinkType>> localizadRowPane1Map = new HashMap<String, Map<String, FPSHyperLinkType>>();	
	
	/* This map is only for the label band, where rows are "c1", "c2" and "c3".**/
	private Map<String, Map<String, FPSHyperLinkType>> localizadRowPane2Map = new HashMap<String, Map<String, FPSHyperLinkType>>();
	
	/**
	 * Row index 0 to 7 mapped to the text of its summary count; filled once in the constructor and
	 * read by getSource.
	 */
	private Map<Integer, String> valueMap;	
	/**
	 * Row key mapped to the message key of its label; keys 0 to 7 match the row values written by
	 * getSource.
	 */
	private static final Map<String, String> rowPane1RelabelMap;
	/**
	 * Label band key mapped to a message key; a null message key gives the band an empty label.
	 */
	private static final Map<String, String> rowPane2RelabelMap;
	
	/* Keys whose corresponding value (in valueMap) is not 0, plus "c2" if any recommended row is not 0. **/
	private Set<String> positiveNValueSet;
	
	
	/** Navigation **/
	private ViewFocusTraversalHandler focusTraveralHandler;	
	
	static {
		rowPane1RelabelMap = new HashMap<String, String>();
		rowPane1RelabelMap.put("0", "labelForTarget");
		rowPane1RelabelMap.put("1", "labelForOriginalFields");
		
		rowPane1RelabelMap.put("2", "labelForRecommendedTotalFields");
		rowPane1RelabelMap.put("3", "labelForRecommendedOriginalFields");
		rowPane1RelabelMap.put("4", "labelForRecommendedTransformationsFields");
		rowPane1RelabelMap.put("5", "labelForDerivedDates");
		
		rowPane1RelabelMap.put("6", "labelForConstructedFiels");
		rowPane1RelabelMap.put("7", "labelForNotUsedOriginalFields");
		
		rowPane2RelabelMap = new HashMap<String, String>();
		// Bands c1 and c3 have no text of their own, so only c2 carries a visible band label.
		rowPane2RelabelMap.put("c1", null);
		rowPane2RelabelMap.put("c2", "labelForRecommendedUsedInAnalysis");
		rowPane2RelabelMap.put("c3", null);
	}
	
	/**
	 * Factory that creates the view with the field processing summary view type.
	 */
	public static View makeView(DataModel dataModel) {
		return new FieldProcessingSummaryView(ViewType.ADP_FIELDPROCESSINGSUMMARY, dataModel);
	}

	
	@Override
	public Class getLinkedView() {	
		// Only the recommended-fields link leads to VariableImportance; no current link and every
		// other link type lead to FeaturesTableView.
		Hyperlink link = dataModel.getCurrentLink(FieldProcessingSummaryView.class);
		if (null == link)
			return FeaturesTableView.class;
		else if (link.getContent().equals(FPSHyperLinkType.LINKFORRECOMMENDEDFIELDS))
			return VariableImportance.class;
		else
			return FeaturesTableView.class;
	}
	
	@Override
	public ViewFocusTraversalHandler getFocusTraveralHandler() {
		// Built on first request and then reused; when no label has a nonzero count the handler
		// stays null and null is returned.
		if(null == focusTraveralHandler && positiveNValueSet.size() > 0) {
			List<FPSHyperLinkType> types = new ArrayList<FPSHyperLinkType>();
			// Keys are visited in row order (target, original fields, recommended band, not used),
			// and any key found in positiveNValueSet maps to a real link type, never NOLINK.
			for (String key : new String [] {"0", "1", "c2","7"}) {
				if (positiveNValueSet.contains(key))
					types.add(linkClassificationMap.get(key));
			}
			focusTraveralHandler = new FieldProcessingSummaryFocusHandler(this, types);			
		}
		return focusTraveralHandler;
	}
	

	
	@Override
	public RebuildMethod needsRebuildForChange(DataModelChangeType type) {
		// Only a processing summary change asks for a normal rebuild; every other change leaves
		// the table as is.
		return type.equals(DataModelChangeType.GETPROCESSINGSUMMARY) ? RebuildMethod.NORMAL : RebuildMethod.NONE;
	}

	public FieldProcessingSummaryView(ViewType type, DataModel dm) {		
		// Rows nest the row key and the label band, with one column variable and one value
		// variable; these names match the headers of the source built in getSource.
		super(
				type, 
				dm, 
				new String [] {"row", "rowPane1"}, 
				new String [] {"column"}, 
				new String [] {"value"}, 
				new VariableType[] {VariableType.SET}
			);
		
		// Order matters: the link classification reads positiveNValueSet, so the values must be
		// read first. The recommended-fields link is then made current, which getLinkedView and
		// customizeTable both consult.
		initValueMapAndNonZeroSet();
		initLinkClassificationMap();
		dm.setCurrentLink(this.getClass(), new Hyperlink(FPSHyperLinkType.LINKFORRECOMMENDEDFIELDS));
	}
	
	
	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
		// Both localized maps are rebuilt for the requested locale before the inherited build,
		// since customizeTable relabels rows from them and translateLinkedFPS matches clicked text
		// against them; before the first call both are empty.
		localizadRowPane1Map = loadlocalizadMessageMap(rowPane1RelabelMap, locale);
		localizadRowPane2Map = loadlocalizadMessageMap(rowPane2RelabelMap, locale);
		return super.getSpecification(locale);
	}
	
 	public FPSHyperLinkType translateLinkedFPS(String localizedString) {
		// Row labels are searched before band labels. A label shown without a link yields NOLINK,
		// while null means the text matched no label. Example: the localized labelForTarget text
		// with a nonzero target count yields LINKFORTARGET.
		FPSHyperLinkType type = getLinkClassificationForTarget(localizadRowPane1Map, localizedString);		
		if (null == type) {
			type = getLinkClassificationForTarget(localizadRowPane2Map, localizedString);
		}
		return type;
	}
	
	private FPSHyperLinkType getLinkClassificationForTarget(Map localizedFPSMap, String localized) {
		FPSHyperLinkType types = null;
		// On the outer map each value is an inner map, so the loop recurses into each until one
		// yields a type; on an inner map, built with a single entry, the type is looked up
		// directly by the localized text.
		for(Object object : localizedFPSMap.values()) {
			if (object instanceof Map) {
				types = getLinkClassificationForTarget((Map)object,localized);
				if(null != types ) break;
			} else {
				// A missing entry leaves types null, so the search goes on to the next inner map.
				if ( null != localizedFPSMap.get(localized)) {
					types = (FPSHyperLinkType) localizedFPSMap.get(localized);
				}		
			}
		} 
		return types;
	}
	 
 	
	private void initValueMapAndNonZeroSet() {
		valueMap = new HashMap<Integer, String>();
		// Each count is stored as its string form, keyed by the row index it is shown in.
		valueMap.put(0, String.valueOf( dataModel.getProcessingSummary().getTarget()));
		valueMap.put(1, String.valueOf( dataModel.getProcessingSummary().getOriginalInputFields()));
		valueMap.put(2, String.valueOf( dataModel.getProcessingSummary().getRecommendedTotal()));
		valueMap.put(3, String.valueOf( dataModel.getProcessingSummary().getRecommendedOriginalFields()));
		valueMap.put(4, String.valueOf( dataModel.getProcessingSummary().getRecommendedTransformationsOfOriginalFields()));
		valueMap.put(5, String.valueOf( dataModel.getProcessingSummary().getRecommendedDerivedFromDateTime()));
		valueMap.put(6, String.valueOf( dataModel.getProcessingSummary().getRecommendedConstructed()));
		valueMap.put(7, String.valueOf( dataModel.getProcessingSummary().getOriginalFieldsNotUsed()));

		positiveNValueSet = new HashSet<String>();
		Integer key;
		String value;
		boolean flag = false;
		for (Iterator<Integer> i = valueMap.keySet().iterator(); i.hasNext(); ) {
			key = i.next();
			value = valueMap.get(key);
			
			// Empty values and the exact text 0 count as zero and give no link.
			if (null == value || value.length() ==0 ) continue;
			if (value.equals("0")) continue;
			
			// Rows 0, 1 and 7 each get their own link; any nonzero row from 2 to 6 instead marks
			// the whole band c2. Example: target 1, original 12, recommended original 5 and the
			// rest 0 give the set 0, 1, c2.
			if (key ==0 || key ==1 || key==7 ) {
				positiveNValueSet.add(String.valueOf(key));
			} else {
				flag = true;
			}
			
		}
		if (flag) positiveNValueSet.add("c2");		
	}
	
	private void initLinkClassificationMap () {
		// Must run after initValueMapAndNonZeroSet. Rows 0, 1, 7 and band c2 get a link type only
		// when positiveNValueSet holds them; rows 2 to 6 and bands c1 and c3 never link.
		linkClassificationMap = new HashMap<String, FPSHyperLinkType>();
		linkClassificationMap.put("0", positiveNValueSet.contains("0") ? FPSHyperLinkType.LINKFORTARGET : FPSHyperLinkType.NOLINK);
		linkClassificationMap.put("1", positiveNValueSet.contains("1") ? FPSHyperLinkType.LINKFORORIGINALFIELDS: FPSHyperLinkType.NOLINK);
		
		linkClassificationMap.put("2", FPSHyperLinkType.NOLINK);
		linkClassificationMap.put("3", FPSHyperLinkType.NOLINK);
		linkClassificationMap.put("4", FPSHyperLinkType.NOLINK);
		linkClassificationMap.put("5", FPSHyperLinkType.NOLINK);
		linkClassificationMap.put("6", FPSHyperLinkType.NOLINK);
		
		
		linkClassificationMap.put("7", positiveNValueSet.contains("7") ?FPSHyperLinkType.LINKFORORIGINALNOTUSEDFIELDS: FPSHyperLinkType.NOLINK);
		linkClassificationMap.put("c1", FPSHyperLinkType.NOLINK);
		linkClassificationMap.put("c2", positiveNValueSet.contains("c2")?FPSHyperLinkType.LINKFORRECOMMENDEDFIELDS:FPSHyperLinkType.NOLINK);
		linkClassificationMap.put("c3", FPSHyperLinkType.NOLINK);	
		
	}
	 

	 
	@Override
	protected void customizeTable(VisualizationSpecification spec, Locale locale) throws VisualizationException {
		super.customizeTable(spec, locale);
		
		// table width
		LocationSpecification width = new LocationSpecification(LocationPartType.WIDTH);
		// The table fills its container's width but is capped at 500 pixels.
		width.setMin(new Length(100.0F, UnitType.PERCENT));
		width.setMax(new Length(500.0F, UnitType.PX));
		setLocation(spec, width, false);
		
		// distribute vertically
		LocationSpecification topLS = new LocationSpecification( LocationPartType.TOP);
		// Top at 0 percent and bottom at 100 percent stretch the table over the full height.
		topLS.setFixedValue(new Length(0.0F, UnitType.PERCENT));
		LocationSpecification bottomLS = new LocationSpecification( LocationPartType.BOTTOM);
		bottomLS.setFixedValue(new Length(100.0F, UnitType.PERCENT));
		setLocation(spec, topLS, true);
		setLocation(spec, bottomLS, true);
		
		// text
		setTitle(spec, ModelViewerInternationalization.getLocalizedMessage("fieldProcessingSummary", locale),true);
		setCornerText(ModelViewerInternationalization.getLocalizedMessage("labelForFields", locale), spec);

		//set row labels, translation and hyperlinks
		addRelabelToVariableSpecification(spec, localizadRowPane1Map, "row", locale);
		addRelabelToVariableSpecification(spec, localizadRowPane2Map, "row1", locale);			
		
		//set label cell styles (links)
		Map linkStylesMapForNonValueCell = new HashMap();
		Map rowStyles = new HashMap();
		Map labelBandStyles = new HashMap();
		
		WhereCondition4CellProperty condition1 ;
		WhereCondition4CellProperty condition2;				
		Hyperlink currentLink = dataModel.getCurrentLink(this.getClass()); 
		
		// for label band
		WhereCondition4CellProperty c2Condition = createWhereCondition4CellProperyt(positiveNValueSet, "row1", new String [] {"c2"});			
		
		// getHyperLinkStyle(true) marks the label of the current link and getHyperLinkStyle(false)
		// the other live links; labels with no link get no entry, because
		// createWhereCondition4CellProperyt returns null for them.
		if (null == currentLink) {
			// no current link, all links in normal style
			condition1 = createWhereCondition4CellProperyt(positiveNValueSet, "row", new String[] {"0", "1", "7"});
			if (null != condition1 )
				rowStyles.put(getHyperLinkStyle(false), condition1);
			if (null != c2Condition) 
				labelBandStyles.put(getHyperLinkStyle(false), c2Condition);
		} else {					
			Object current = currentLink.getContent();
			if (FPSHyperLinkType.LINKFORRECOMMENDEDFIELDS.equals(current)) {				
				condition1 = createWhereCondition4CellProperyt(positiveNValueSet, "row", new String[] {"0", "1", "7"});
				if (null != condition1)
					rowStyles.put(getHyperLinkStyle(false), condition1);
				if (null != c2Condition) 
					labelBandStyles.put(getHyperLinkStyle(true), c2Condition);
			} else {
				//mark the label of the current link classification
				if (FPSHyperLinkType.LINKFORTARGET.equals(current)) {
					condition1 = createWhereCondition4CellProperyt(positiveNValueSet, "row", new String[] {"0"});
					condition2 = createWhereCondition4CellProperyt(positiveNValueSet, "row", new String[] {"1", "7"});
				} else if (FPSHyperLinkType.LINKFORORIGINALFIELDS.equals(current)){
					// Example: with LINKFORORIGINALFIELDS current and positiveNValueSet holding 0
					// and 1, condition1 covers row 1 and condition2 covers only row 0.
					condition1 = createWhereCondition4CellProperyt(positiveNValueSet, "row", new String[] {"1"});
					condition2 = createWhereCondition4CellProperyt(positiveNValueSet, "row", new String[] {"0", "7"});
				} else {
					// Any other current link type is treated as the not-used-fields link on row 7.
					condition1 = createWhereCondition4CellProperyt(positiveNValueSet,  "row", new String [] {"7"});
					condition2 = createWhereCondition4CellProperyt(positiveNValueSet, "row", new String[] {"0", "1"});
				}
				
				if (null != condition1)	rowStyles.put(getHyperLinkStyle(true), condition1);
				if (null != condition2) rowStyles.put(getHyperLinkStyle(false), condition2);
				
				if (null != c2Condition) labelBandStyles.put(getHyperLinkStyle(false), c2Condition);					
			}	
		}
		
		// Row label styles go under key 2 and band label styles under key 3 of the map passed with
		// index 0.
		linkStylesMapForNonValueCell.put(2, rowStyles);
		linkStylesMapForNonValueCell.put(3, labelBandStyles);
		
		FacetTableUtil.setNonValueCellProperty(spec, 0, linkStylesMapForNonValueCell);
		
		//set N column
		String [][] numberColumns = new String[1][]; numberColumns[0] = new String [] { ModelViewerInternationalization.getLocalizedMessage("labelForN", locale)};
		setNumberColumns(spec, numberColumns);

		//warnings		
		if (dataModel.getProcessingSummary().isNoConstructedField() || dataModel.getProcessingSummary().isNoRecommendedField()) {
			//derived data need warnings
			String footNote = ""; 
			String [] warnRows = null;
			// No recommended fields warns all rows 2 to 6; only no constructed fields warns just
			// row 6. Example: with both flags set the footnote holds both messages separated by a
			// blank line and rows 2 to 6 are warned, because warnRows is already set.
			if (dataModel.getProcessingSummary().isNoRecommendedField()) {
				footNote =(
						"-  " + ModelViewerInternationalization.getLocalizedMessage("fieldProcessingSummaryNoRecommendedWarning", locale));
				warnRows = new String [] {"2","3","4","5","6"};
				
			}
			if (dataModel.getProcessingSummary().isNoConstructedField()) {
				footNote = footNote + "\n\n" +
									"-  " + ModelViewerInternationalization.getLocalizedMessage("fieldProcessingSummaryNoConstructedWarning", locale);
				
				if (null == warnRows) {
					warnRows = new String [] {"6"};
				}
			}
				
			// footnote
			setFootNote(spec, footNote, true, TextAlignmentType.LEFT);
			// red font for warning
			WhereSpecification ws = new WhereSpecification ( 
					(VariableSpecification)spec.getSpecification("row"), warnRows
				);
			
			// Warned rows are drawn in red and right-aligned.
			StyleSpecification style = new StyleSpecification();
			style.setColor(Color.red);
			style.setTextAlignment(TextAlignmentType.RIGHT);
			
			UnionSpecification us = new UnionSpecification(ws);
			setCellStyle(us, style, true, spec);
		} 
	}
	
	private Map<String, Map<String, FPSHyperLinkType>> loadlocalizadMessageMap(Map<String, String> relabelMap, Locale locale) {
		// Maps each fpsKey to a one-entry map from localized text to link type. It reads
		// linkClassificationMap, which must already be filled. Example: key 1 becomes the
		// localized labelForOriginalFields text mapped to LINKFORORIGINALFIELDS or NOLINK.
		Map<String, Map<String, FPSHyperLinkType>> map = new HashMap<String, Map<String, FPSHyperLinkType>>();
		String fpsKey = null; // such as "0", "1", ..
		String msgKey = null; // such as "labelForTarget"
		String localizedMsg = null;
		FPSHyperLinkType fpsLinkType;
		
		for(Iterator<String> i = relabelMap.keySet().iterator(); i.hasNext(); ) {
			fpsKey= i.next();
			msgKey = relabelMap.get(fpsKey);
			if(null == msgKey) {
				localizedMsg = "";
			} else {
				localizedMsg = ModelViewerInternationalization.getLocalizedMessage(msgKey, locale);
			}
			fpsLinkType = linkClassificationMap.get(fpsKey);
			HashMap<String, FPSHyperLinkType> stringHyperlinkTypeMap = new HashMap<String, FPSHyperLinkType>();
			stringHyperlinkTypeMap.put(localizedMsg, fpsLinkType);
			map.put(fpsKey, stringHyperlinkTypeMap);
		}
		
		return map;
	}
	
	private WhereCondition4CellProperty createWhereCondition4CellProperyt(Set<String> source, String aliasVariableName, String [] targetNonZeros) {
		WhereCondition4CellProperty wc = null;
		List<String> keys = new ArrayList<String> ();
		
		// Keeps only the target keys found in source and returns null when none remain. Example:
		// source holding 0 and 7 with targets 0, 1, 7 gives a condition on the alias with 0 and 7.
		for(String nonZero : targetNonZeros) {
			if ( source.contains(nonZero)) keys.add(nonZero);
		}
		if (keys.size() > 0) wc = new WhereCondition4CellProperty(aliasVariableName, keys.toArray(new String [keys.size()]));
		return wc;		
	}
	
	/**
	 * Edit row labels in tables. 
	 * 
	 * @param spec Specification to be edited.
	 * @param localizedMap Localized strings and their corresponding link types. 
	 * @param variableName Name of the variable.
	 */
	private void addRelabelToVariableSpecification(VisualizationSpecification spec, Map<String, Map<String, FPSHyperLinkType>> localizedMap, String variableName, Locale locale) {
		Map<String, String> map = new HashMap<String, String>();
		String msg;
		
		for (String fpsKey : localizedMap.keySet()) {
			// Each inner map holds a single entry, so its first key is the label.
			msg = (String)localizedMap.get(fpsKey).keySet().toArray()[0]; // Note: only the key, the localized string, is needed. 
			map.put(fpsKey, msg);
		}
		FormatUtil.setVariableRelabeling(spec, variableName, map);	
	}
	
	
	@Override
	protected Source getSource(Locale locale) {				
		// Header order must match the order of the fields in each row array built below.
		String [] headers = {"column", "row", "rowPane1", "value"};
		List<String []> data = new ArrayList<String []>();
		
		String [] colName = new String [] {
				ModelViewerInternationalization.getLocalizedMessage("labelForN", locale)
		};
		
		String [] row = null;
		// one table row per summary value, rows 0-7
		for (int i = 0; i < 8; i++) {
			row = new String[4];
			
			row[0] = colName[0];
			row[1] = String.valueOf(i);						
			// i is a single digit, so indexOf finds it only when it is one of the listed digits;
			// for example, i equal to 3 falls in band c2.
			if ("0,1".indexOf(String.valueOf(i)) != -1)// rows 0, 1
				row[2] = "c1";
			else if ("2,3,4,5,6".indexOf(String.valueOf(i)) != -1) // rows 2, 3, 4, 5, 6
				row[2] = "c2";
			else // row 7
				row[2] = "c3";
			// Value text comes straight from valueMap, so it reflects the summary as read at
			// construction.
			row[3] = valueMap.get(i);
			data.add(row);
		}
		
		return new ArraySource(headers, data, "tableSource");
	}
	
	@Override
	public ComponentNavigation.Method getMethod() {
        return ComponentNavigation.Method.SCROLL;
    }
	/**
	 * @return the link classification map
	 */
	public Map<String, FPSHyperLinkType> getLinkClassificationMap() {
		// Returns the map instance itself, so callers share the link types this view styles and
		// translates with.
		return this.linkClassificationMap;
	}

	/* Types for field processing summary table. */
	public enum FPSHyperLinkType {
		/**
		 * NOLINK marks a label shown as plain text; the other values name the clickable row and
		 * band labels.
		 */
		LINKFORTARGET, LINKFORORIGINALFIELDS, LINKFORRECOMMENDEDFIELDS, LINKFORORIGINALNOTUSEDFIELDS, NOLINK
	}
	
}
