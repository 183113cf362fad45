/*
 * Builds a two-column table of the nine automated data preparation steps, where a step's label
 * cell becomes a hyperlink only when the data model holds a summary for that step. getSource lays
 * out the rows and also refills the static maps that split step case ids 9 to 17 into linked and
 * unlinked sets. If no current link is set yet, it makes the first linked step the current link.
 * customizeTable and getFocusTraveralHandler read those maps, so they only reflect the data once
 * getSource has run. Because the maps are static, every instance shares them.
 */
package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.datamodel.StepSummary;
import com.qualara.vis.modelviewer.datamodel.StepSummary.StepKey;
import com.qualara.vis.modelviewer.interactivity.StepSummaryFocusHandler;
import com.qualara.vis.modelviewer.interactivity.ViewFocusTraversalHandler;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FacetTableUtil;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.modelviewer.view.common.WhereCondition4CellProperty;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Table-based for step summary view.
 */

public class StepSummaryView extends TableBasedView {
    
    /**
     * First of nine consecutive case ids, 9 to 17, one per step; row index 1 maps to 9 and index 9
     * to 17, matching the keys of stepKeyMap.
     */
    private static final int DEFAULT_TEXTFIELDLINK_CASEID = 9; 

    /**
     * Column value t2 is relabeled with the localized text for this message key, while t1 keeps
     * its raw value.
     */
    private static final Map<String, String> columnPane2RelabelMap = new HashMap<String, String>();
    /**
     * Keys are the cell values value_1 to value_9 written by getSource, in the same order as
     * stepKeyMap's ids 9 to 17.
     */
    private static final Map<String, String> valueRelabelMap = new HashMap<String, String>();
    private static final Map<String, StepKey> stepKeyMap = new HashMap<String, StepKey>();
    /**
     * Holds case ids whose step has a summary and is rebuilt on every getSource call; as a TreeMap
     * it yields ids in ascending order.
     */
    private static Map<Integer, StepKey> linkClassificationMap = new TreeMap<Integer, StepKey>(); 
    /**
     * Holds case ids whose step has no summary; its keys feed the unselected hyperlink rows in
     * createHyperLinkItems.
     */
    private static Map<Integer, StepKey> nonLinkClassificationMap = new TreeMap<Integer, StepKey>(); 
    
    /**
     * Built lazily on first request and kept afterwards, even if later data changes which steps
     * are linked.
     */
    private ViewFocusTraversalHandler focusTraveralHandler;
    
    static {
        columnPane2RelabelMap.put("t2", "labelForStep");
        valueRelabelMap.put("value_1", "labelForTextFields");
        valueRelabelMap.put("value_2", "labelForDateAndTimeFeatures");
        valueRelabelMap.put("value_3", "labelForScreenFeatures");
        valueRelabelMap.put("value_4", "labelForCheckType");
        valueRelabelMap.put("value_5", "labelForOutliers");
        valueRelabelMap.put("value_6", "labelForMissingValues");
        valueRelabelMap.put("value_7", "labelForTarget");
        valueRelabelMap.put("value_8", "labelForCategoricalFeatures");
        valueRelabelMap.put("value_9", "labelForContinuousFeatures");
        
        stepKeyMap.put("9", StepKey.TextFields);
        stepKeyMap.put("10", StepKey.DateAndTimeFeatures);
        stepKeyMap.put("11", StepKey.ScreenFeatures);
        stepKeyMap.put("12", StepKey.CheckType);
        stepKeyMap.put("13", StepKey.Outliers);
        stepKeyMap.put("14", StepKey.MissingValues);
        stepKeyMap.put("15", StepKey.Target);
        stepKeyMap.put("16", StepKey.CategoricalFeatures);
        stepKeyMap.put("17", StepKey.ContinuousFeatures);
    }
    
    /**
     * Create a automated data prep step summary view 
     * @param dataModel
     * @return View
     */
    public static View makeView(DataModel dataModel) {
        return new StepSummaryView(ViewType.ADP_STEPSUMMARY, dataModel);
    }
    
    /**
     * Maps a case id string such as "10" back to its step key, or returns null when that step has
     * no summary; a non-numeric id makes parseInt throw NumberFormatException.
     */
    public static StepKey translateLinkedSSV(String dataColumnId) {
        return linkClassificationMap.get(Integer.parseInt(dataColumnId));
    }

    public StepSummaryView(ViewType viewType, DataModel dataModel) {
        // One row variable, one column variable and one value variable of SET type, matching the
        // three fields of the array source built in getSource.
        super(viewType, dataModel,  new String[]{"row"}, new String[]{"column"},new String[]{"value"}, new VariableType[]{ VariableType.SET });
    }
    
    @Override
    public Class getLinkedView() {
        return StepSummaryLinkedViews.class;
    }

    
    @Override
    public ViewFocusTraversalHandler getFocusTraveralHandler() {
        // Stays null while no step is linked, so a later call, after getSource has found data, can
        // still build the handler.
        if (null == focusTraveralHandler) {
            if (linkClassificationMap.size() > 0) {
                List<String> linkClmList = new ArrayList<String>();
                // Ids 9 to 17 in ascending order; only those present in linkClassificationMap are
                // passed on, so focus moves through linked steps in table order.
                Integer[] colIds = new Integer[] { DEFAULT_TEXTFIELDLINK_CASEID, DEFAULT_TEXTFIELDLINK_CASEID + 1,
                        DEFAULT_TEXTFIELDLINK_CASEID + 2, DEFAULT_TEXTFIELDLINK_CASEID + 3, DEFAULT_TEXTFIELDLINK_CASEID + 4,
                        DEFAULT_TEXTFIELDLINK_CASEID + 5, DEFAULT_TEXTFIELDLINK_CASEID + 6, DEFAULT_TEXTFIELDLINK_CASEID + 7,
                        DEFAULT_TEXTFIELDLINK_CASEID + 8 };
                for (Integer colId: colIds) {
                    if (linkClassificationMap.containsKey(colId)) {
                        linkClmList.add(String.valueOf(colId));
                    }
                }
                focusTraveralHandler = new StepSummaryFocusHandler(this, linkClmList);
            }
        }   
        return focusTraveralHandler;
    }
    
    @Override
    public RebuildMethod needsRebuildForChange(DataModelChangeType changeType) {
        // Only a step summary change rebuilds this view; every other change type leaves it as it
        // is.
        return changeType.equals(DataModelChangeType.GETSTEPSUMMARY) ? RebuildMethod.NORMAL : RebuildMethod.NONE;
    }

    @Override
    protected void customizeTable(VisualizationSpecification spec, Locale locale) throws VisualizationException {
        super.customizeTable(spec, locale);
        setTitle(spec, ModelViewerInternationalization.getLocalizedMessage("titleForStepSummary", locale), true);

        // Column t1 holds the numeric row indexes, and its cells are hidden further down.
        setNumberColumns(new String[][] { new String[] { "t1" } });
        FormatUtil.setVariableRelabeling(spec, "column", FacetTableUtil.loadLocalizadMessageMap(columnPane2RelabelMap, locale));
        FormatUtil.setVariableRelabeling(spec, "value", FacetTableUtil.loadLocalizadMessageMap(valueRelabelMap, locale));
        // Keeps t1 ahead of t2 whatever the default sort would give.
        setCustomVariableSort(spec, "column", Arrays.asList("t1", "t2"));
        
        hideAxis(FacetType.ROW, 1, spec);
        Map<StyleSpecification, List<WhereCondition4CellProperty>> styleMap = new HashMap<StyleSpecification, List<WhereCondition4CellProperty>>();
        List<WhereCondition4CellProperty> whereConditionList = new ArrayList<WhereCondition4CellProperty>();
        List<WhereCondition4CellProperty> whereConditionListSelected = new ArrayList<WhereCondition4CellProperty>();
        // The current link holds the case id string stored by getSource, for example "9" when text
        // fields is the first step with a summary.
        Hyperlink cellLink = dataModel.getCurrentLink(getClass());
        
        // Without a current link, every t2 cell gets the unselected link style, but only when at
        // least one step is linked.
        if (null == cellLink) {
            //init
            if (linkClassificationMap.size() > 0) {
                whereConditionList.add(new WhereCondition4CellProperty("column", new String[] { "t2" }));
                styleMap.put(getHyperLinkStyle(false), whereConditionList);
            }
        } else {
            // Parsing expects numeric link content; for content "11" the selected row is 11 % 9 +
            // 1 = 3.
            Integer currentCaseId =  Integer.parseInt((String)cellLink.getContent());
            whereConditionListSelected.add(new WhereCondition4CellProperty("row", createHyperLinkItems(currentCaseId , true)));
            whereConditionListSelected.add(new WhereCondition4CellProperty("column", new String[] { "t2" }));
            
            // This row list joins the current row with the rows of all unlinked steps and is
            // passed with the extra false argument; the selected style above covers the current
            // row alone.
            whereConditionList.add(new WhereCondition4CellProperty("row", createHyperLinkItems(currentCaseId , false), false));
            whereConditionList.add(new WhereCondition4CellProperty("column", new String[] { "t2" }));
            
            styleMap.put(getHyperLinkStyle(false), whereConditionList);
            // Both styles share one map keyed by style, so the selected and unselected conditions
            // apply to t2 cells side by side.
            styleMap.put(getHyperLinkStyle(true), whereConditionListSelected);
        }

        FacetTableUtil.setValueCellProperty(spec, "labeling", styleMap);

        //hide the half of template graph 
        GraphSpecification graphSpecification = ActionHelper.getDefaultTargetGraph(spec);
        StyleSpecification hiddenStyle = new StyleSpecification();
        StyleSpecification widthStyle = new StyleSpecification();
        hiddenStyle.setVisible(false);
        widthStyle.setWidth(BoundedLength.makeLength("150%,100pt,250px"));
        WhereCondition4CellProperty hiddenCellWhere = new WhereCondition4CellProperty("column", new String[] { "t1" });
        FacetTableUtil.setValueCellProperty(spec, graphSpecification.getId(), hiddenStyle, hiddenCellWhere);
        graphSpecification.setCellStyle(widthStyle);
    }
    
    @Override
    protected Source getSource(Locale locale) {
        // Replaces both static maps rather than clearing them, so every instance sees the new
        // contents.
        linkClassificationMap = new TreeMap<Integer, StepKey>(); 
        nonLinkClassificationMap = new TreeMap<Integer, StepKey>();
        
        String[] fields = new String[]{"row", "column", "value"};

        List<String[]> rows = new ArrayList<String[]>();
        // First pass writes nine t1 rows whose value is the row index itself.
        for (int index = 1; index <= 9; index++) {
            String[] row = new String[3];
            row[0] = String.valueOf(index);
            row[1] = "t1";
            row[2] = String.valueOf(index);
            rows.add(row);
        }
        // Second pass writes nine t2 rows with value_1 to value_9 and classifies each step as
        // linked or unlinked.
        for (int index = 1; index <= 9; index++) {
            String[] row = new String[3];
            row[0] = String.valueOf(index);
            row[1] = "t2";
            row[2] = "value_"+String.valueOf(index);
            rows.add(row);            
            // Index 1 gives id 9 (text fields), and index 9 gives id 17 (continuous features).
            Integer dataColumId = DEFAULT_TEXTFIELDLINK_CASEID + index - 1; // Hard coded here
            StepKey stepKey = stepKeyMap.get(String.valueOf(dataColumId));
            if (null != getStepSummary(stepKey)) {
                // Only the first linked id in ascending order becomes the current link, and only
                // when no link was set before.
                if (linkClassificationMap.size() == 0
                        && null == dataModel.getCurrentLink(getClass())) {
                    // Indicate the first link col with data
                    dataModel.setCurrentLink(getClass(), new Hyperlink(String.valueOf(dataColumId)));
                }
                linkClassificationMap.put(dataColumId, stepKey);
            } else {
                nonLinkClassificationMap.put(dataColumId, stepKey);
            }
        }
        
        return new ArraySource(fields, rows, "tableSource");

    }
    
    /**
     * Turns case ids into row values via id % 9 + 1, so 9 maps to row 1, 13 to row 5 and 17 to row
     * 9. With currentId true only the current row is returned; otherwise it returns the current
     * row followed by each unlinked step's row in ascending order.
     */
    private String[] createHyperLinkItems(Integer dataColumnId, boolean currentId) {
        List<String> itemList = new ArrayList<String>(); // Hard coded here
        if (currentId) {
            itemList.add(String.valueOf(dataColumnId % 9 + 1));
        } else {
            itemList.add(String.valueOf(dataColumnId % 9 + 1));
            for (Integer id : nonLinkClassificationMap.keySet()) {
                itemList.add(String.valueOf(id % 9 + 1));
            }
        }
        return itemList.toArray(new String[itemList.size()]);
    }
    
    /**
     * Scans the model's summaries in order, comparing keys by identity, and returns the first
     * match or null when the step has none.
     */
    private StepSummary getStepSummary(StepKey key) {
        for (StepSummary info : dataModel.getStepSummaries()) {
            if (info.getStepKey() == key) {
                return info;
            }
        }
        return null;
    }

    @Override
    public ComponentNavigation.Method getMethod() {
        // This table is navigated by scrolling rather than by pan and zoom.
        return ComponentNavigation.Method.SCROLL;
    }
}
