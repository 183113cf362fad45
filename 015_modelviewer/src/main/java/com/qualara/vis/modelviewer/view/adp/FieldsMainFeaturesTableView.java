/*
 * Builds a table of the fields on the fields main page: one row per field, holding a
 * version-to-use combo box, the field's name, its localized type and, when the data model has a
 * target, its predictive power. getSource empties the shared maps, and SourceBuilder then fills
 * the table cells plus four lookup maps: name cells to names, version cells to combo boxes, fields
 * to combo boxes, and source fields to constructed features. customizeTable, the hyperlink
 * highlighting and getUserController read these maps afterwards. VersionToUseAction listens to the
 * combo boxes and enables or disables fields in the data model according to each field's kind. It
 * refuses choices that clash with an enabled constructed feature and notifies the root UI
 * component of real changes. When no fields are shown, getSpecification returns a warning page
 * instead of the table.
 */
package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.Source;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.component.ModelViewerOptionPane;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.datamodel.Action;
import com.qualara.vis.modelviewer.datamodel.ClassOfField;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.FieldExtendedInfo;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.datamodel.StepSummary;
import com.qualara.vis.modelviewer.interactivity.FieldsFilterInteraction;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FacetTableUtil;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.WhereCondition4CellProperty;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.interaction.FacetSortControllerSpecification;
import com.qualara.vis.specification.interaction.SwingControllerSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * The four maps below are rebuilt by every getFeaturesTableData call and shared by customizeTable,
 * VersionToUseAction and getUserController, so each of those reads whatever the most recent build
 * produced.
 */
public class FieldsMainFeaturesTableView extends AbstractFeaturesTableView {

    /**
     * Cells written per field when a target exists: version, name, type and predictive power. Keys
     * in realNameMap and comboBoxMap are computed as rowIndex times this count.
     */
    private static final int COLUMN_NUM_WITH_TARGET = 4;
    /**
     * Without a target the predictive power cell is left out, so each field takes three cells and
     * the key arithmetic uses this count instead.
     */
    private static final int COLUMN_NUM_NO_TARGET = 3;

    // used to register the maping relationship between row of table and row
    // index
    // for user selection. Key: row index, value: the real name of row content.
    private Map<Integer, String> realNameMap;
    /**
     * Keys are the index of a field's version cell in the row list (rowIndex times cells per
     * field), and values are that field's VersionToUseComboBox. For example, with a target the
     * third field's box sits under key 8. getUserController hands this map to ComboBoxController.
     */
    private Map<Object, JComponent> comboBoxMap;

    /**
     * If a field is used by constructed field, there will be an entry in the
     * map, where key is field variable name, value is construted field variable
     * name
     */
    private Map<String, String> constructedFeatureMap;

    /**
     * Used to for action. key is field variable name, value is the combo box
     */
    private Map<String, VersionToUseComboBox> FieldComboBoxMap;

    /**
     * Registers the view with the base class as ViewType.ADP_FIELDSMAIN. All four maps stay null
     * until the first data build.
     */
    public FieldsMainFeaturesTableView(DataModel dataModel) {
        super(ViewType.ADP_FIELDSMAIN, dataModel);
    }

    @Override
    protected Source getSource(Locale locale) throws VisualizationException {
        // Empties the previous build's maps in place. A non-empty field list then installs fresh
        // maps from a new SourceBuilder, while an empty list leaves these emptied maps, so old
        // names and combo boxes are never reused.
        clear();
        return getFeaturesTableSource(locale);
    }

    /*
     * For warning case, overwrite it to modify the title, and add a warning
     * message
     */
    @Override
    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
        // With at least one shown field the base class builds the normal table spec; otherwise a
        // hand-made warning page replaces it.
        int shownFields = FieldsMainView.getFieldsCount(dataModel);
        if (shownFields > 0) {
            return super.getSpecification(locale);
        } else {
            VisualizationSpecification visSpec = new VisualizationSpecification();
            String title = ModelViewerInternationalization.getLocalizedMessage(
                    "warningForNoRecommended", locale);
            // The localized warning becomes the page title through SetPageTitleAction. That action
            // adds the label frame that the following lines look up as the title frame.
            SetPageTitleAction action = new SetPageTitleAction(title,
                    LabelPurposeType.FOOTNOTE);
            action.modify(visSpec);

            // create text frame for warning text and put below the title frame
            LabelFrameSpecification titleFrame = visSpec
                    .findTrueDescendantsOfType(LabelFrameSpecification.class)[0];
            // An empty, left-aligned label frame is placed below the title with its left edge
            // matching the title's. It only hosts the filter interaction, so the filter control
            // stays available on the warning page.
            LabelFrameSpecification textFrame = new LabelFrameSpecification("");
            StyleSpecification style = new StyleSpecification();
            style.setTextAlignment(TextAlignmentType.LEFT);
            textFrame.getLabelChild().setMainStyle(style);
            LocationSpecification bottom = new LocationSpecification(
                    LocationPartType.BOTTOM);
            bottom.setAttachedTo(titleFrame);
            LocationSpecification left = new LocationSpecification(
                    LocationPartType.LEFT);
            left.setSameAs(titleFrame);
            textFrame.addLocation(bottom);
            textFrame.addLocation(left);
            // The cast assumes the title frame sits in a container frame. The new frame joins the
            // same container so its locations can refer to the title.
            ContainerFrameSpecification parent = (ContainerFrameSpecification) titleFrame
                    .getParent();
            parent.addFrame(textFrame);

            // This is the same FieldsFilterInteraction controller that addFilterCheckBoxController
            // installs on the normal table page.
            SwingControllerSpecification controllerSpec = new SwingControllerSpecification(
                    textFrame);
            controllerSpec.setFunction(FieldsFilterInteraction.class.getName());
            visSpec.addInteraction(controllerSpec);

            return visSpec;
        }
    }

    @Override
    protected void customizeTable(VisualizationSpecification spec, Locale locale)
            throws VisualizationException {
        // Column labels are localized. The sort order, number columns and hyperlink conditions
        // below compare against them, so they must come from the same locale that SourceBuilder
        // used when writing the cells.
        String name_column = getNameColumn(locale);
        String type_column = getTypeColumn(locale);
        String version_column = getVersiontoUseColumn(locale);
        String PredictivePower_column = getPredictivePowerColumn(locale);

        boolean isMultiRow = true;
        boolean always = true;

        String columnLabel = ModelViewerInternationalization
                .getLocalizedMessage("labelForFeatures", locale);
        // First column facet variable. Its id keys the custom column sort set below.
        VariableSpecification columns = FacetTableUtil.getFacetVariable(spec,
                0, FacetType.COLUMN, 0)[0];
        hideAxis(FacetType.ROW, 1, spec);
        setTitleAndRelayout(columnLabel, spec);
        // Attaches the filter control to the first label frame found in the spec, after the title
        // has been set.
        addFilterCheckBoxController(spec);

        // set points
        addPoint(spec, new String[] { type_column },
                new String[] { name_column, version_column,
                        PredictivePower_column }, isMultiRow, always, locale);
        // align number to right
        setNumberColumns(spec, new String[][] { { PredictivePower_column } });

        // custom sort
        List<String> sortOrder = Arrays.asList(new String[] { version_column,
                name_column, type_column, PredictivePower_column });
        // Columns appear in the order version, name, type, predictive power. The list holds the
        // localized labels, so it matches the first slot of each cell written by SourceBuilder.
        setCustomVariableSort(spec, columns.getId(), sortOrder);
        setPaddingForSortController(spec);

        // add sort controller for re-sorting
        GraphSpecification graphSpecification = spec.findDescendantsOfType(
                GraphSpecification.class)[0];
        // Takes the first graph in the spec as the target of the re-sorting controller.
        FacetSortControllerSpecification sortSpecification = new FacetSortControllerSpecification(
                graphSpecification);
        spec.addInteraction(sortSpecification);

        // Starts empty and stays empty when there is no current link and no rows have been built,
        // so in that case no hyperlink styling is passed on.
        Map<StyleSpecification, List<WhereCondition4CellProperty>> conditionTable = new HashMap<StyleSpecification, List<WhereCondition4CellProperty>>();

        // highlight row which has been linked
        Hyperlink hyperlink = this.dataModel
                .getCurrentLink(FieldsMainFeaturesTableView.class);
        // No link yet, so the first row is linked. Key 1 is row 0's name cell (0 times cells plus
        // 1) with or without a target, so realNameMap.get(1) is the first field's name. Both this
        // view and FieldsMainView receive the link, so they agree on the selected field.
        if (null == hyperlink) {
            if (null != realNameMap && realNameMap.size() > 0) {
                this.dataModel.setCurrentLink(FieldsMainView.class,
                        new Hyperlink(realNameMap.get(1)));
                this.dataModel.setCurrentLink(
                        FieldsMainFeaturesTableView.class, new Hyperlink(
                                realNameMap.get(1), 1));
                conditionTable = createCellProp4Hyperlink(spec,
                        new Integer[] { 1 }, locale);
            }
        } else {
            // Linked case: first mark every row's name cell as a link, then replace that with a
            // single-row highlight if the linked name is found.
            Integer[] nullarray = {};
            conditionTable = createCellProp4Hyperlink(spec, nullarray, locale);
            // The link content is cast to String and compared with realNameMap values. Those hold
            // each field's own name, which for a derived field differs from the original name
            // shown in its name cell.
            String var_hyperlinked = (String) hyperlink.getContent();
            Integer rowOfTable = -1;
            if (null != realNameMap && realNameMap.size() > 0) {
                Set<Integer> keySet = realNameMap.keySet();
                // HashMap iteration order is unspecified. If two rows carry the same name, the
                // highlighted one is whichever key comes up first. If no value matches, the
                // all-rows link styling from above stays.
                for (Integer variable_key : keySet) {
                    String var_inmap = realNameMap.get(variable_key);
                    if (var_inmap.equals(var_hyperlinked)) {
                        rowOfTable = variable_key;
                        Integer[] rowarray = { rowOfTable };
                        conditionTable = createCellProp4Hyperlink(spec, rowarray,
                                locale);
                        break;
                    }
                }
            }
        }
        // Hands the collected style-to-conditions map to the table under the "labeling" cell
        // property.
        FacetTableUtil
                .setValueCellProperty(spec, "labeling", conditionTable);
    }

    /**
     * Builds the hyperlink cell styles: highlights the given row when exactly
     * one row is passed, otherwise marks all rows of the name column as links.
     * 
     * @param spec
     * @param integers
     * @param locale
     * @return
     */
    private Map<StyleSpecification, List<WhereCondition4CellProperty>> createCellProp4Hyperlink(
            VisualizationSpecification spec, Integer[] integers, Locale locale) {
        Map<StyleSpecification, List<WhereCondition4CellProperty>> prmTable = new HashMap<StyleSpecification, List<WhereCondition4CellProperty>>();
        List<WhereCondition4CellProperty> conditionList = new ArrayList<WhereCondition4CellProperty>();
        List<WhereCondition4CellProperty> cornerConditionList = new ArrayList<WhereCondition4CellProperty>();
        VariableSpecification columnsFacetVariable = FacetTableUtil
                .getFacetVariable(spec, 0, FacetType.COLUMN, 0)[0];

        VariableSpecification rowsFacetVariable = FacetTableUtil
                .getFacetVariable(spec, 0, FacetType.ROW, 0)[0];
        // A single key selects one row. Its row value comes from caseID2VarValueForFeatureTable,
        // so the key must be a name-cell index such as 1, 5 or 9 with a target. Two style entries
        // are built for that row's name cell: getHyperLinkStyle(true) with plain conditions, and
        // getHyperLinkStyle(false) whose row condition carries the extra false argument.
        if (integers.length == 1) {
            WhereCondition4CellProperty condition = new WhereCondition4CellProperty(
                    rowsFacetVariable.getId(),
                    caseID2VarValueForFeatureTable(integers[0]));
            cornerConditionList
                    .add(condition);
            cornerConditionList.add(new WhereCondition4CellProperty(
                    columnsFacetVariable.getId(),
                    new String[] { getNameColumn(locale) }));
            conditionList.add(new WhereCondition4CellProperty(rowsFacetVariable
                    .getId(), caseID2VarValueForFeatureTable(integers[0]), false));
            conditionList.add(new WhereCondition4CellProperty(
                    columnsFacetVariable.getId(), new String[] { getNameColumn(locale) }));
            prmTable.put(getHyperLinkStyle(false), conditionList);
            prmTable.put(getHyperLinkStyle(true), cornerConditionList);
        } else {
            // Any other array length, including the empty array passed by customizeTable, styles
            // the name cell of every row index returned by getHyperLinkSet.
            conditionList.add(new WhereCondition4CellProperty(rowsFacetVariable
                    .getId(), getHyperLinkSet()));
            conditionList.add(new WhereCondition4CellProperty(
                    columnsFacetVariable.getId(), new String[] { getNameColumn(locale) }));
            prmTable.put(getHyperLinkStyle(false), conditionList);
        }
        return prmTable;
    }

    /**
     * Get variable value which will be displayed in this table
     * 
     * @param caseID
     * @return
     */
    private String[] caseID2VarValueForFeatureTable(int caseID) {
        String target = dataModel.getTarget();
        boolean hasTarget = null != target;
        List<String> varValueList = new ArrayList<String>();
        if (hasTarget) {
            // Turns a name-cell key back into the row index used as the row facet value. Keys from
            // SourceBuilder are rowIndex * 4 + 1, so key 9 gives 9 % 4 == 1 and 9 / 4 == 2,
            // yielding "2". A key that is not a name cell yields an empty array.
            if (1 == caseID % COLUMN_NUM_WITH_TARGET) {
                varValueList.add(String
                        .valueOf((caseID / COLUMN_NUM_WITH_TARGET)));
            }

        } else {
            // Same mapping with three cells per field: key 7 gives 7 % 3 == 1 and 7 / 3 == 2, so
            // row "2".
            if (1 == caseID % COLUMN_NUM_NO_TARGET) {
                varValueList.add(String
                        .valueOf((caseID / COLUMN_NUM_NO_TARGET)));
            }
        }

        return varValueList.toArray(new String[varValueList.size()]);
    }

    /**
     * Get all rows items for hyper link
     * 
     * @return
     */
    private String[] getHyperLinkSet() {
        // Row indices run from 0 to size-1 because realNameMap holds exactly one name-cell entry
        // per built row. The TreeSet orders them as strings, so "10" comes before "2".
        Set<String> varValueList = new TreeSet<String>();
        if (realNameMap != null && realNameMap.size() > 0) {
            for (int index = 0; index < realNameMap.size(); ++index) {
                varValueList.add(String.valueOf(index));
            }
        }
        return varValueList.toArray(new String[varValueList.size()]);
    }

    private Source getFeaturesTableSource(Locale locale) {
        String sourceDesc = "tableSource";
        // Wraps the cell list from getFeaturesTableData, together with the inherited names, into
        // an ArraySource described as "tableSource".
        return new ArraySource(names, getFeaturesTableData(locale), sourceDesc);
    }

    private List<String[]> getFeaturesTableData(Locale locale) {
        // A null target means no predictive power column, and SourceBuilder then uses three cells
        // per field.
        boolean hasTarget = true;
        String target = dataModel.getTarget();
        if (target == null) {
            hasTarget = false;
        }
        List<FieldExtendedInfo> list = FieldsMainView
                .getShownFields(dataModel);
        // empty table
        if (list == null || list.size() == 0) {
            // Returning early skips building, so the maps keep the state getSource left them in:
            // emptied, or still null before any build. getUserController then adds no controller
            // and customizeTable links no row.
            return new ArrayList<String[]>();
        }

        // fetch page
        int page = 0;
        int pageSize = dataModel.getPageSize();
        // Only page 0 of the sorted list is built. Only fields on that page get combo boxes or
        // constructed-feature entries, which limits the conflict checks in VersionToUseAction to
        // those fields.
        List<FieldExtendedInfo> pageList = FieldExtendedInfoComaprator
                .getSortedPage(list, pageSize, page);

        SourceBuilder sourceBuilder = new SourceBuilder(locale, hasTarget);
        String targetName = dataModel.getTarget();

        for (FieldExtendedInfo info : pageList) {
            // Null entries and the target field itself are skipped. The builder's rowIndex
            // advances only for kept fields, so keys stay contiguous. With no target, targetName
            // is null and no field is skipped by name.
            if (null!=info && !info.getVariableName().equals(targetName)) {
                sourceBuilder.buildSourceFromFieldExtendInfo(info, locale);
            }
        }
        // The builder's maps replace these fields outright rather than being merged.
        // VersionToUseAction reads constructedFeatureMap and FieldComboBoxMap through the outer
        // instance, so listeners always see the latest build.
        comboBoxMap = sourceBuilder.getComboBoxMap();
        realNameMap = sourceBuilder.getRealNameMap();
        constructedFeatureMap = sourceBuilder.constructedFeatureMap;
        FieldComboBoxMap = sourceBuilder.FieldComboBoxMap;
        return sourceBuilder.getRowList();
    }

    /**
     * Get field name by field variable name
     * 
     * @param variableName
     * @return
     */
    private String getNameByFieldName(String variableName) {
        // Returns the data model field's display name. realNameMap and the hyperlink content are
        // compared against this value.
        return dataModel.getField(variableName).getName();
    }

    /**
     * Get the localized optype of a field by field variable name
     * 
     * @param variableName
     * @return
     */
    private String getTypeByFieldName(String variableName, Locale locale) {
        // The field's optype string is used as a message key, so the type cell shows its localized
        // text.
        return ModelViewerInternationalization.getLocalizedMessage(
                dataModel.getField(variableName).getOptype(), locale);
    }

    private boolean isEnable(FieldExtendedInfo info) {
        // A field counts as in use when its display usage type is "enable", ignoring case. Every
        // setter in this class writes lowercase "enable" or "disable".
        return info.getDisplayUsageType().equalsIgnoreCase("enable");
    }

    /**
     * Classifies a field as original (date/time or not), derived date/time,
     * constructed feature or other derived field.
     * 
     * @param fieldInfo
     * @return
     */
    private FieldType getFieldType(FieldExtendedInfo fieldInfo) {
        String varName = fieldInfo.getVariableName();
        FieldType fieldType;
        // Non-derived fields are split only by whether the data model reports a date or time data
        // type.
        if (!fieldInfo.isDerived()) {
            // original field
            boolean isDateTime = dataModel.getField(varName)
                    .getDataTypeAsObject().isDateOrTime();
            if (isDateTime) {
                fieldType = FieldType.originalDateTime;
            } else {
                fieldType = FieldType.original;
            }
        } else {
            // case 1: derived field is date time
            String originalName = dataModel.getFieldOriginalName(varName);
            FieldExtendedInfo originalInfo = dataModel
                    .getVariableInfo(originalName);
            List<Action> actionList = originalInfo.getActions();
            if (actionList.size() == 1
                    && actionList.get(0).getStepKey().equals(
                            StepSummary.StepKey.DateAndTimeFeatures)) {
                fieldType = FieldType.derivedDateTime;
            } else {
                // case 2: derived field is a constructed feature
                ClassOfField classOfField = fieldInfo.getClassOfField();
                // A missing class of field, or any value other than CONSTRUCTED_FEATURE, falls
                // through to plain derived.
                if (null != classOfField
                        && classOfField.getValue() == ClassOfField.ClassOfFieldValues.CONSTRUCTED_FEATURE) {
                    fieldType = FieldType.constructedFeature;
                } else {
                    // a slightly transformed field
                    fieldType = FieldType.derived;
                }
            }

        }
        return fieldType;
    }

    /**
     * Clears the maps built for the current table.
     */
    public void clear() {
        // Maps are emptied in place, so a reference obtained earlier through getRealNameMap sees
        // the clear as well.
        if (comboBoxMap != null) {
            comboBoxMap.clear();
        }
        if (constructedFeatureMap != null) {
            constructedFeatureMap.clear();
        }
        if (FieldComboBoxMap != null) {
            FieldComboBoxMap.clear();
        }
        if (realNameMap != null) {
            realNameMap.clear();
        }
    }

    private void addFilterCheckBoxController(VisualizationSpecification visSpec) {
        LabelFrameSpecification[] labelFrames = visSpec
                .findTrueDescendantsOfType(LabelFrameSpecification.class);

        // The first label frame found in the spec is the anchor, and its width is set to fit its
        // content.
        LabelFrameSpecification labelFrame = labelFrames[0];
        LocationSpecification widthLocation = new LocationSpecification(
                LocationPartType.WIDTH);
        widthLocation.setSizeToContent();
        labelFrame.addLocation(widthLocation);

        // add text frame for check box on the left of the title frame
        LabelFrameSpecification cBFrame = new LabelFrameSpecification("");
        // The new empty, left-aligned frame attaches to the anchor and copies its top and height,
        // so the filter control sits in the same horizontal band as that label.
        StyleSpecification style = new StyleSpecification();
        style.setTextAlignment(TextAlignmentType.LEFT);
        cBFrame.getLabelChild().setMainStyle(style);
        LocationSpecification leftOf = new LocationSpecification(
                LocationPartType.LEFT);
        leftOf.setAttachedTo(labelFrame);
        LocationSpecification topTo = new LocationSpecification(
                LocationPartType.TOP);
        topTo.setSameAs(labelFrame);
        LocationSpecification heightTo = new LocationSpecification(
                LocationPartType.HEIGHT);
        heightTo.setSameAs(labelFrame);
        cBFrame.addLocation(leftOf);
        cBFrame.addLocation(topTo);
        cBFrame.addLocation(heightTo);
        ContainerFrameSpecification parent = (ContainerFrameSpecification) labelFrame
                .getParent();
        parent.addFrame(cBFrame);

        // The controller is bound to the new frame and names FieldsFilterInteraction as its
        // function, the same way as on the warning page.
        SwingControllerSpecification controller = new SwingControllerSpecification(
                cBFrame);
        controller.setFunction(FieldsFilterInteraction.class.getName());
        visSpec.addInteraction(controller);
    }

    /**
     * Action when a combo box is selected
     */
    private class VersionToUseAction implements ItemListener {
        /**
         * Used both for the labels compared against combo selections and for warning texts. It
         * must match the locale the combo items were built with, or no selection will equal any
         * label.
         */
        Locale locale;
        /**
         * Root view component found by walking up the parents. It owns the dialogs and receives
         * the change notification.
         */
        ModelViewerUIComponentImpl uiComponent;

        private String versiontoUseDoNotUse;
        private String versiontoUseTransformed;
        private String versiontoUseOriginal;

        /**
         * Resolves the root component once, when the listener is created, and caches the three
         * localized item labels.
         */
        VersionToUseAction(Locale locale, VisualizationComponent visComponent) {
            this.locale = locale;
            JComponent jComponent = visComponent.getJComponent();
            // uiComponent, get the root component
            this.uiComponent = findComponentAncestor(jComponent);

            this.versiontoUseDoNotUse = ModelViewerInternationalization
                    .getLocalizedMessage("versiontoUseDoNotUse", locale);
            this.versiontoUseTransformed = ModelViewerInternationalization
                    .getLocalizedMessage("versiontoUseTransformed", locale);
            this.versiontoUseOriginal = ModelViewerInternationalization
                    .getLocalizedMessage("versiontoUseOriginal", locale);
        }

        /**
         * Recursive walk up getParent(). Returns null when no ancestor is a
         * ModelViewerUIComponentImpl.
         */
        ModelViewerUIComponentImpl findComponentAncestor(Component component) {
            if (null == component) {
                return null;
            }
            if (component instanceof ModelViewerUIComponentImpl) {
                return (ModelViewerUIComponentImpl) component;
            } else {
                return findComponentAncestor(component.getParent());
            }
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // A selection change fires DESELECTED for the old item and SELECTED for the new one.
            // Handling only the latter processes each change once.
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }

            if (!(e.getSource() instanceof VersionToUseComboBox)) {
                return;
            }
            VersionToUseComboBox source = (VersionToUseComboBox) e.getSource();
            // isPerformed is false while setCombobox changes the selection from code, so those
            // resets do not re-enter this handler.
            if (!source.isPerformed) {
                return;
            }
            FieldExtendedInfo fieldExtendedInfo = source.fieldExtendedInfo;
            FieldType fieldType = source.fieldType;
            boolean changedSomething = false;
            // The allowed choices depend on the field kind stored in the box at build time.
            // originalDateTime reaches default and does nothing; its box is disabled and offers
            // only do-not-use.
            switch (fieldType) {
            case original:
                // enableOriginalField may refuse the original choice when an enabled constructed
                // feature uses this field. The transformed label is not an item in this box, so
                // the final else is never reached by a user choice.
                if (source.getSelectedItem().equals(this.versiontoUseOriginal)) {
                    changedSomething = enableOriginalField(fieldExtendedInfo);
                } else if (source.getSelectedItem().equals(
                        this.versiontoUseDoNotUse)) {
                    changedSomething = diableField(fieldExtendedInfo);
                } else {
                    // Do nothing
                }
                break;
            case constructedFeature:
                // Turning a constructed feature on is checked against its inputs. Turning it off
                // asks the user whether to restore those inputs.
                if (source.getSelectedItem().equals(
                        this.versiontoUseTransformed)) {
                    changedSomething = enableConstructedField(fieldExtendedInfo);
                } else if (source.getSelectedItem().equals(
                        this.versiontoUseDoNotUse)) {
                    changedSomething = diableConstructedField(fieldExtendedInfo);
                } else {
                    // Do nothing
                }
                break;
            case derivedDateTime:
                // A date-time derived field cannot be switched on while an enabled constructed
                // feature uses it. The user is warned and the box goes back to do-not-use without
                // touching the model.
                String transformedName = fieldExtendedInfo.getVariableName();
                if (source.getSelectedItem().equals(
                        this.versiontoUseTransformed)) {
                    String constructedName = getEnableCostructedFeature(transformedName);
                    if (constructedName != null) {
                        showWaringForContructedFeature(constructedName);
                        setCombobox(source, this.versiontoUseDoNotUse);
                        changedSomething = false;
                    } else {
                        changedSomething = enableField(fieldExtendedInfo);
                    }
                } else if (source.getSelectedItem().equals(
                        this.versiontoUseDoNotUse)) {
                    changedSomething = diableField(fieldExtendedInfo);
                } else {
                    // Do nothing
                }
                break;
            case derived:
                // Both versions are checked for an enabled constructed feature, the transformed
                // name first and then the original. A hit blocks choosing either version.
                transformedName = fieldExtendedInfo.getVariableName();
                String originalName = dataModel
                        .getFieldOriginalName(transformedName);
                FieldExtendedInfo originalFieldInfo = dataModel
                        .getVariableInfo(originalName);
                // check case if it's a constructed field
                String constructedName = getEnableCostructedFeature(transformedName);
                if (constructedName == null) {
                    constructedName = getEnableCostructedFeature(originalName);
                }

                if (source.getSelectedItem().equals(
                        this.versiontoUseTransformed)) {
                    // constructed field is a kind transformed field
                    if (constructedName != null) {
                        showWaringForContructedFeature(constructedName);
                        setCombobox(source, this.versiontoUseDoNotUse);
                        changedSomething = false;
                    } else {
                        // The transformed and original versions are exclusive: enabling one always
                        // disables the other.
                        enableField(fieldExtendedInfo);
                        diableField(originalFieldInfo);
                        changedSomething = true;
                    }
                } else if (source.getSelectedItem().equals(
                        this.versiontoUseOriginal)) {
                    if (constructedName != null) {
                        showWaringForContructedFeature(constructedName);
                        setCombobox(source, this.versiontoUseDoNotUse);
                        changedSomething = false;
                    } else {
                        diableField(fieldExtendedInfo);
                        enableField(originalFieldInfo);
                        changedSomething = true;
                    }
                } else if (source.getSelectedItem().equals(
                        this.versiontoUseDoNotUse)) {
                    // Do-not-use always succeeds and switches both versions off, even when a
                    // constructed feature uses them.
                    diableField(fieldExtendedInfo);
                    diableField(originalFieldInfo);
                    changedSomething = true;
                } else {
                    // Do nothing
                }
                break;
            default:
                break;
            }
            // Only real model changes notify the UI component. Refused choices just reset the box.
            if (changedSomething) {
                uiComponent
                        .dataModelChanged(DataModelChangeType.CLICK_VERSIONTOUSE_ON_FIELDMAINVIEW);
            }
        }

        /**
         * Returns the enable constructed field for a given field.
         * 
         * @param variableName
         *            field name
         * @return null if the field is not used by any enable constructed field
         */
        private String getEnableCostructedFeature(String variableName) {
            // Only one constructed feature is remembered per source field, because SourceBuilder
            // overwrites the entry, so the one built last on the page wins. A recorded constructed
            // feature that is disabled does not block.
            if (constructedFeatureMap.containsKey(variableName)) {
                String constructedName = constructedFeatureMap
                        .get(variableName);
                FieldExtendedInfo constructedFieldInfo = dataModel
                        .getVariableInfo(constructedName);
                if (isEnable(constructedFieldInfo)) {
                    return constructedName;
                }
            }
            return null;
        }

        /**
         * Always returns true so callers can assign the result straight to changedSomething.
         */
        private boolean diableField(FieldExtendedInfo fieldExtendedInfo) {
            fieldExtendedInfo
                    .setDisplayUsageType("disable");
            return true;
        }

        private boolean enableField(FieldExtendedInfo fieldExtendedInfo) {
            fieldExtendedInfo
                    .setDisplayUsageType("enable");
            return true;
        }

        private void showWaringForContructedFeature(String constructedName) {
            String warnningMes = ModelViewerInternationalization
                    .getLocalizedMessage("warningForConstructed1",
                            new String[] { constructedName }, locale);
            // Shows the "warningForConstructed1" message naming the blocking constructed feature,
            // with the root component as dialog owner.
            ModelViewerOptionPane.showMessageDialog(uiComponent, warnningMes);
        }

        private boolean enableOriginalField(FieldExtendedInfo info) {
            String constructedName = null;
            String transformedName = info.getVariableName();
            // First check: whether this field itself is a recorded source of an enabled
            // constructed feature.
            if (constructedFeatureMap.containsKey(transformedName)) {
                constructedName = constructedFeatureMap.get(transformedName);
            }
            FieldExtendedInfo constructedFieldInfo = null;
            if (constructedName != null) {
                constructedFieldInfo = dataModel
                        .getVariableInfo(constructedName);
            }
            if (constructedFieldInfo != null
                    && isEnable(constructedFieldInfo)) {
                String warnningMes = ModelViewerInternationalization
                        .getLocalizedMessage("warningForConstructed1",
                                new String[] { constructedName }, this.locale);
                ModelViewerOptionPane.showMessageDialog(uiComponent,
                        warnningMes);
                // transformedName holds this original field's own name here, so the reset targets
                // the box the user just changed.
                setCombobox(FieldComboBoxMap.get(transformedName),
                        this.versiontoUseDoNotUse);
                return false;
            } else {
                // also check other enabled constructed features to see if they
                // utilize
                // the original field
                Set<String> keys = constructedFeatureMap.keySet();
                // Second check: a constructed feature may be built from a transformed version of
                // this field. Each recorded source field whose constructed feature is enabled is
                // mapped back to its original name and compared with this field. If, for example,
                // an enabled constructed feature uses a derived field whose original is this
                // field, enabling this field is refused.
                for (String fieldName : keys) {
                    String str = constructedFeatureMap.get(fieldName);
                    if (null == str) {
                        continue;
                    }
                    FieldExtendedInfo constructedInfo = dataModel
                            .getVariableInfo(str);
                    if (constructedInfo != null && isEnable(constructedInfo)) {
                        String temp = dataModel.getFieldOriginalName(fieldName);
                        if (temp != null && temp.equals(transformedName)) {
                            String warnningMes = ModelViewerInternationalization
                                    .getLocalizedMessage(
                                            "warningForConstructed1",
                                            new String[] { str }, this.locale);
                            ModelViewerOptionPane.showMessageDialog(
                                    uiComponent, warnningMes);
                            setCombobox(FieldComboBoxMap.get(transformedName),
                                    this.versiontoUseDoNotUse);
                            return false;
                        }
                    }
                }
                // No conflict was found, so only this field is switched on.
                info.setDisplayUsageType("enable");
                return true;
            }

        }

        private boolean enableConstructedField(FieldExtendedInfo fieldExtendedInfo) {
            // Collects every source field, and each source's original, that is currently enabled.
            // A constructed feature may only be turned on while none of its inputs are in use,
            // which mirrors the checks that block those inputs while it is on.
            List<FieldExtendedInfo> conflictFieldInfoList = new ArrayList<FieldExtendedInfo>();
            for (String variableName : fieldExtendedInfo.getSourceFields()) {
                FieldExtendedInfo sourceFieldInfo = dataModel
                        .getVariableInfo(variableName);
                if (isEnable(sourceFieldInfo)) {
                    conflictFieldInfoList.add(sourceFieldInfo);
                }
                // for transformed field, has to check original field as well.
                String originalName = dataModel
                        .getFieldOriginalName(variableName);
                FieldExtendedInfo originalFieldInfo = dataModel
                        .getVariableInfo(originalName);
                if (isEnable(originalFieldInfo)) {
                    conflictFieldInfoList.add(originalFieldInfo);
                }
            }

            // check case
            if (conflictFieldInfoList.size() > 0) {
                String warnningMes = ModelViewerInternationalization
                        .getLocalizedMessage("warningForConstructed1",
                                new String[] { fieldExtendedInfo
                                        .getVariableName() }, this.locale);
                ModelViewerOptionPane.showMessageDialog(uiComponent,
                        warnningMes);
                setCombobox(FieldComboBoxMap.get(fieldExtendedInfo
                        .getVariableName()), this.versiontoUseDoNotUse);
                return false;
            } else {
                fieldExtendedInfo
                        .setDisplayUsageType("enable");
                return true;
            }
        }

        private boolean diableConstructedField(FieldExtendedInfo fieldExtendedInfo) {
            String constructedName = fieldExtendedInfo.getVariableName();
            // Asks the user whether to restore the inputs. NO only disables the constructed
            // feature. YES also switches each source field back on. Any other answer keeps it
            // enabled and resets its box to transformed.
            String warningMes = ModelViewerInternationalization
                    .getLocalizedMessage("warningForConstructed2",
                            new String[] { constructedName }, this.locale);
            int result = ModelViewerOptionPane.showConfirmDialog(uiComponent,
                    warningMes);
            if (result == JOptionPane.NO_OPTION) {
                fieldExtendedInfo
                        .setDisplayUsageType("disable");
                return true;
            } else if (result == JOptionPane.YES_OPTION) {
                fieldExtendedInfo
                        .setDisplayUsageType("disable");
                // enable all source fields of the constructed one
                for (String variableName : fieldExtendedInfo.getSourceFields()) {
                    FieldExtendedInfo sourceFieldInfo = dataModel
                            .getVariableInfo(variableName);
                    // The box is null when the source field is not on the current page.
                    // setCombobox then does nothing, while the model is still updated.
                    VersionToUseComboBox comboBox = FieldComboBoxMap
                            .get(sourceFieldInfo.getVariableName());

                    FieldType fieldType = getFieldType(sourceFieldInfo);

                    switch (fieldType) {
                    // Original sources are simply switched on and shown as Original.
                    case original:
                    case originalDateTime:
                        sourceFieldInfo
                                .setDisplayUsageType("enable");
                        setCombobox(comboBox, this.versiontoUseOriginal);
                        break;
                    // For a transformed source, the original version is restored instead, matching
                    // the Original label set on its box.
                    case derived:
                        // transformed field should be disabled in this case
                        sourceFieldInfo
                                .setDisplayUsageType("disable");

                        // enable the original field
                        String originalName = dataModel
                                .getFieldOriginalName(sourceFieldInfo
                                        .getVariableName());
                        FieldExtendedInfo originalFieldInfo = dataModel
                                .getVariableInfo(originalName);
                        originalFieldInfo
                                .setDisplayUsageType("enable");
                        setCombobox(comboBox, this.versiontoUseOriginal);
                        break;
                    // A date-time derived source has no original option, so it is enabled directly
                    // and shown as Transformed. A constructed-feature source falls through to
                    // default and is left unchanged.
                    case derivedDateTime:
                        sourceFieldInfo
                                .setDisplayUsageType("enable");
                        setCombobox(comboBox, this.versiontoUseTransformed);
                        break;
                    default:
                        break;
                    }

                }
                return true;
            } else {
                setCombobox(
                        FieldComboBoxMap.get(constructedName),
                        this.versiontoUseTransformed);
                return false;
            }
        }

        /**
         * Null-safe. The flag is dropped around setSelectedItem so the resulting item events
         * return early in itemStateChanged, then restored so later user choices are handled.
         */
        private void setCombobox(VersionToUseComboBox comboBox,
                String versionToUse) {
            if (comboBox != null) {
                comboBox.setPerformed(false);
                comboBox.setSelectedItem(versionToUse);
                comboBox.setPerformed(true);
            }
        }
    };

    private class SourceBuilder {
        /**
         * One String[] per table cell: {column label, row index as text, value, extra}, where
         * extra is set only for a non-null type cell. Each field adds its cells consecutively, so
         * cell i belongs to row i / cells per field.
         */
        private List<String[]> rowList;

        // row index of the table
        private int rowIndex;

        /**
         * Maps a name-cell index to the field's own name; see rowIndexInMap.
         */
        private Map<Integer, String> realNameMap;
        private Map<Object, JComponent> comboBoxMap;

        /**
         * True when the model has a target. It adds the fourth cell and switches the key
         * arithmetic to COLUMN_NUM_WITH_TARGET.
         */
        private boolean showPredictivePower;

        private String nameColumn;
        private String typeColumn;
        private String versionColumn;
        private String predictivePowerColumn;
        private String versiontoUseDoNotUse;
        private String versiontoUseTransformed;
        private String versiontoUseOriginal;

        /**
         * If a field is used by constructed field, there will be an entry in
         * the map, where key is field variable name, value is construted field
         * variable name
         */
        private Map<String, String> constructedFeatureMap;
        /**
         * Field variable name to its box, used by VersionToUseAction to reset boxes other than the
         * one that fired.
         */
        private Map<String, VersionToUseComboBox> FieldComboBoxMap;

        /**
         * Two decimals with at least one integer digit. It is built with the default locale, not
         * the table locale, so the decimal separator follows the JVM default.
         */
        private NumberFormat formatter;

        /**
         * Fetches the same localized labels as the outer class and the action, so the version cell
         * text and the action's comparisons use the same strings.
         */
        public SourceBuilder(Locale locale, boolean hasTarget) {
            this.nameColumn = getNameColumn(locale);
            this.typeColumn = getTypeColumn(locale);
            this.versionColumn = getVersiontoUseColumn(locale);
            this.predictivePowerColumn = getPredictivePowerColumn(locale);

            this.versiontoUseDoNotUse = ModelViewerInternationalization
                    .getLocalizedMessage("versiontoUseDoNotUse", locale);
            this.versiontoUseTransformed = ModelViewerInternationalization
                    .getLocalizedMessage("versiontoUseTransformed", locale);
            this.versiontoUseOriginal = ModelViewerInternationalization
                    .getLocalizedMessage("versiontoUseOriginal", locale);
            this.showPredictivePower = hasTarget;

            rowList = new ArrayList<String[]>();
            realNameMap = new HashMap<Integer, String>();
            comboBoxMap = new HashMap<Object, JComponent>();
            rowIndex = 0;

            constructedFeatureMap = new HashMap<String, String>();
            FieldComboBoxMap = new HashMap<String, VersionToUseComboBox>();

            formatter = new DecimalFormat("#0.00");
        }

        /**
         * Adds the table rows (version, name, type and, with a target,
         * predictive power) for one field and creates its combo box.
         * 
         * @param fieldExtendedInfo
         * @param locale
         */
        private void buildSourceFromFieldExtendInfo(
                FieldExtendedInfo fieldExtendedInfo, Locale locale) {
            String varName = fieldExtendedInfo.getVariableName();
            FieldType fieldType = getFieldType(fieldExtendedInfo);

            String name = getNameByFieldName(varName);
            int rowIndexInMap;
            // Index of this field's name cell in rowList: version is written first at rowIndex *
            // cells, and name comes right after. With a target, rowIndex 2 gives 2 * 4 + 2 - 1 =
            // 9.
            if (showPredictivePower) {
                rowIndexInMap = rowIndex * COLUMN_NUM_WITH_TARGET + 2 - 1;
            } else {
                rowIndexInMap = rowIndex * COLUMN_NUM_NO_TARGET + 2 - 1;
            }
            realNameMap.put(rowIndexInMap, name);

            int mapKey1;
            if (showPredictivePower) {
                // Index of the version cell, 2 * 4 + 1 - 1 = 8 in the same example. The combo box
                // is stored under this key.
                mapKey1 = rowIndex * COLUMN_NUM_WITH_TARGET + 1 - 1;
            } else {
                mapKey1 = rowIndex * COLUMN_NUM_NO_TARGET + 1 - 1;
            }

            Object mapValue1 = null;
            VersionToUseComboBox comboBox = null;

            // Each kind gets its own item list, and the initial selection mirrors the model's
            // current usage, so the version cell reflects the data model.
            switch (fieldType) {
            case original:
                comboBox = new VersionToUseComboBox(fieldExtendedInfo,
                        fieldType, new String[] { this.versiontoUseOriginal,
                                this.versiontoUseDoNotUse });

                if (isEnable(fieldExtendedInfo)) {
                    comboBox.setSelectedItem(this.versiontoUseOriginal);
                } else {
                    comboBox.setSelectedItem(this.versiontoUseDoNotUse);
                }
                break;
            case derived:
                comboBox = new VersionToUseComboBox(fieldExtendedInfo,
                        fieldType, new String[] { this.versiontoUseOriginal,
                                this.versiontoUseTransformed,
                                this.versiontoUseDoNotUse });
                // A disabled transformed field shows Original when its original is enabled,
                // otherwise do-not-use. If both are enabled, Transformed is shown because that
                // check comes first.
                if (isEnable(fieldExtendedInfo)) {
                    comboBox.setSelectedItem(this.versiontoUseTransformed);
                } else {
                    String originalName = dataModel
                            .getFieldOriginalName(fieldExtendedInfo
                                    .getVariableName());
                    FieldExtendedInfo originalFieldInfo = dataModel
                            .getVariableInfo(originalName);
                    if (isEnable(originalFieldInfo)) {
                        comboBox.setSelectedItem(this.versiontoUseOriginal);
                    } else {
                        comboBox.setSelectedItem(this.versiontoUseDoNotUse);
                    }
                }
                break;
            case derivedDateTime:
                comboBox = new VersionToUseComboBox(fieldExtendedInfo,
                        fieldType, new String[] {
                                this.versiontoUseTransformed,
                                this.versiontoUseDoNotUse });
                if (isEnable(fieldExtendedInfo)) {
                    comboBox.setSelectedItem(this.versiontoUseTransformed);
                } else {
                    comboBox.setSelectedItem(this.versiontoUseDoNotUse);
                }
                break;
            case originalDateTime:
                // Offers only do-not-use and is disabled, so an original date/time field cannot be
                // switched on from this table.
                comboBox = new VersionToUseComboBox(fieldExtendedInfo,
                        fieldType, new String[] { this.versiontoUseDoNotUse });
                comboBox.setSelectedItem(this.versiontoUseDoNotUse);
                comboBox.setEnabled(false);
                break;
            case constructedFeature:
                // record which constructed field uses each source field
                for (String variableName : fieldExtendedInfo.getSourceFields()) {
                    constructedFeatureMap.put(variableName,
                            fieldExtendedInfo.getVariableName());
                }
                comboBox = new VersionToUseComboBox(fieldExtendedInfo,
                        fieldType, new String[] {
                                this.versiontoUseTransformed,
                                this.versiontoUseDoNotUse });
                if (isEnable(fieldExtendedInfo)) {
                    comboBox.setSelectedItem(this.versiontoUseTransformed);
                } else {
                    comboBox.setSelectedItem(this.versiontoUseDoNotUse);
                }
                break;
            }
            // The switch covers every FieldType, so comboBox is always set by this point.
            comboBoxMap.put(mapKey1, comboBox);
            // record field variable name and combo box
            FieldComboBoxMap.put(varName, comboBox);
            // The version cell shows the selected label, which also decides the type and power
            // shown for derived fields below.
            String version = comboBox.getSelectedItem().toString();
            rowList.add(new String[] { this.versionColumn, rowIndex + "",
                    version, null });

            // A derived row displays the original field's name, while realNameMap above keeps the
            // derived field's own name.
            if(fieldType == FieldType.derived){
            	String fieldOriginalName = dataModel.getFieldOriginalName(varName);
            	name = getNameByFieldName(fieldOriginalName);
            }
            rowList.add(new String[] { this.nameColumn, rowIndex + "", name,
                    null });

            String type = getTypeByFieldName(varName, locale);
            String ppower = getPredictivePower(fieldExtendedInfo);
            // For a derived field, type and power follow the chosen version: none for do-not-use,
            // the original field's values for Original, and its own values for Transformed.
            if (fieldType == FieldType.derived) {
                if (version.equals(this.versiontoUseDoNotUse)) {
                    type = null;
                    ppower = null;
                } else if (version.equals(this.versiontoUseOriginal)) {
                    String originalName = dataModel
                            .getFieldOriginalName(fieldExtendedInfo
                                    .getVariableName());
                    FieldExtendedInfo originalFieldInfo = dataModel
                            .getVariableInfo(originalName);
                    type = getTypeByFieldName(originalName, locale);
                    ppower = getPredictivePower(originalFieldInfo);
                }
            }
            // A null type is written with a null value and null extra. Otherwise the type fills
            // both slots.
            if (type == null) {
                rowList.add(new String[] { this.typeColumn, rowIndex + "",
                        null, null });
            } else {
                rowList.add(new String[] { this.typeColumn, rowIndex + "",
                        type, type });
            }
            // The predictive power cell exists only with a target, which keeps each field at
            // exactly the cell count used for the keys.
            if (showPredictivePower) {
                rowList.add(new String[] { this.predictivePowerColumn,
                        rowIndex + "", ppower, null });
            }

            // Advances only after all cells are written, so every cell of this field carries the
            // same row index.
            rowIndex++;
        }

        private String getPredictivePower(FieldExtendedInfo originalFieldInfo) {
            // A missing power yields an empty cell. Otherwise the value is formatted to two
            // decimals, e.g. 0.4567 becomes "0.46" and 3 becomes "3.00". Any exception also yields
            // "".
            Double ppower = originalFieldInfo.getPredictivePower();
            if (ppower == null) {
                return "";
            } else {
                String raw = ppower.toString();
                try {
                    return formatter.format(Double.parseDouble(raw));
                } catch (Exception e) {
                    return "";
                }
            }
        }

        public List<String[]> getRowList() {
            return rowList;
        }

        public Map<Integer, String> getRealNameMap() {
            return realNameMap;
        }

        public Map<Object, JComponent> getComboBoxMap() {
            return comboBoxMap;
        }
    }

    /**
     * Swing combo box that carries its field and FieldType for VersionToUseAction, plus an
     * isPerformed flag. The flag starts true and is turned off only by setCombobox while code
     * changes the selection. Space is bound in its input map to the togglePopup action.
     */
    public class VersionToUseComboBox extends JComboBox {
        FieldExtendedInfo fieldExtendedInfo;
        FieldType fieldType;
        boolean isPerformed = true;

        VersionToUseComboBox(FieldExtendedInfo fieldExtendedInfo2,
                FieldType fieldType2, String[] items) {
            super(items);
            fieldExtendedInfo = fieldExtendedInfo2;
            fieldType = fieldType2;

            // Binds Space, with no modifiers, to the togglePopup action name, so the keyboard can
            // open and close the list while the box has focus.
            this.getInputMap().put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "togglePopup");
        }

        public boolean isPerformed() {
            return isPerformed;
        }

        public void setPerformed(boolean isPerformed) {
            this.isPerformed = isPerformed;
        }
    }

    /**
     * Field kinds produced by getFieldType. Each decides which items its combo box offers and
     * which transitions VersionToUseAction allows.
     */
    enum FieldType {
        original, derived, originalDateTime, derivedDateTime, constructedFeature;
    };

    @Override
    public List<Controller> getUserController(Locale locale,
            VisualizationComponent visComponent) {
        List<Controller> list = new ArrayList<Controller>();
        // With no combo boxes, either before any build or with no shown fields, an empty list is
        // returned.
        if (comboBoxMap != null && comboBoxMap.size() > 0) {
            ComboBoxController comboBoxCon = new ComboBoxController(
                    visComponent);
            // One listener instance serves every box. It locates the root UI component from
            // visComponent when it is created here.
            VersionToUseAction action = new VersionToUseAction(locale,
                    visComponent);
            Collection<JComponent> comboBoxs = comboBoxMap.values();
            for (JComponent component : comboBoxs) {
                // The cast holds because SourceBuilder only puts VersionToUseComboBox values into
                // this map.
                VersionToUseComboBox selectBox = (VersionToUseComboBox) component;
                selectBox.addItemListener(action);
            }
            comboBoxCon.setComponentMap(comboBoxMap);
            list.add(comboBoxCon);
        }
        return list;
    }

    /**
     * Returns the map itself, not a copy. It is replaced on each non-empty build and emptied by
     * clear().
     */
    public Map<Integer, String> getRealNameMap() {
        return realNameMap;
    }
}
