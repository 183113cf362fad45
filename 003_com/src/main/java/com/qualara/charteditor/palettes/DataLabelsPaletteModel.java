/*
 * Holds the state behind a data-labels palette: which variables label the selected chart element,
 * where the labels sit, and three display flags, and it writes palette edits back into the
 * specification tree. fillAttributeHolder must run first: it records the element, fills list model
 * 0 (variables that label it) and list model 1 (candidates that could), and stores per-element id
 * sets keyed by element id. Those keyed sets build up over successive calls until release, so a
 * multi-element selection can be compared. loadData then reads the flags and marks mixed entries.
 * apply takes a props map and changes labelings, styles and flags.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.IconPositionsPanel;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.charteditor.util.ToggleDataUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableFilter;
import com.qualara.charteditor.util.VariableObject;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelLocationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * Model for Data Labels palette
 * 
 */
public class DataLabelsPaletteModel extends PaletteModel {

    /**
     * Codes held in mImageType; fillAttributeHolder picks PIE_POSITION from the graph ancestor
     * first, then MARKER_POSITION for points and BAR_POSITION for intervals.
     */
    static final int MARKER_POSITION = 0;
    static final int BAR_POSITION = 1;
    static final int PIE_POSITION = 2;

    /**
     * Keys looked up in the props map given to apply; kDisplayAll and kDisplayLine are read as
     * String values, kDisplayColor as a Boolean.
     */
    static final String kThetaAlign = "label-location-theta";
    static final String kRadiusAlign = "label-location-r";
    private static final String kLabelingNodeName = "labeling";
    private static final String kStyleName = "style";
    static final String kDisplayAll = "showCollidingLabels";
    static final String kDisplayColor = "showLabelColor";
    static final String kDisplayLine = "connectingLines";

    /**
     * Chooses which location keys applyLabelingStyle reads and how setPosition maps a stored
     * location.
     */
    boolean mIsPie = false;
    /**
     * Index 0 is the include list and index 1 the exclude list; both are made once in the
     * constructor and only cleared afterwards, never replaced.
     */
    private DefaultListModel[] mListModels = new DefaultListModel[2];
    private ElementSpecification mSelectedElement;
    /**
     * Other element types keep whatever image type was set before.
     */
    private int mImageType = MARKER_POSITION;
    /**
     * 0 when no location is set, 1 when a label-location aesthetic drives it, 2 when the labeling
     * style holds an explicit text location; see loadPosition.
     */
    private int mPositionMode = 0;
    /**
     * Only changed by setPosition, which runs in mode 2, so it otherwise keeps 4 or its last
     * value.
     */
    private int mPosition = 4;
    private boolean mDisplayAll;
    private boolean mDisplayColor;
    private boolean mDisplayLine;

    /**
     * Keyed by element id; the include map holds that element's ordered Vector of include ids and
     * the all-variables map holds the Set of its include and exclude ids.
     */
    private HashMap mIncludeEleVarsMap = new HashMap();
    private HashMap mExcludeEleVarsMap = new HashMap();
    private HashMap mAllEleVarsMap = new HashMap();
    /**
     * Ids gathered for the element being filled; cleared at the start of each fillAttributeHolder
     * call.
     */
    private Vector mTmpIncludeVarNames = new Vector();
    private Vector mTmpExcludeVarNames = new Vector();
    /**
     * Set by processMixedState when the selected elements do not all have the same variable set.
     */
    private boolean mHasNoOverlap;

    private EditorInfo mEditorInfo;

    /**
 * Creates the model for the given editor
 */
    public DataLabelsPaletteModel(EditorInfo info) {
        mEditorInfo = info;
        for (int i = 0; i <= 1; i++) {
            mListModels[i] = new DefaultListModel();
        }
    }

    /**
 * @return the all list model
 */
    public DefaultListModel[] getListModels() {
        return mListModels;
    }

    @Override
    public void release() {
        // Clears every list and map so the next selection starts from empty lists, which makes the
        // loaders take their firstTime path.
        super.release();
        mSelectedElement = null;
        mIsPie = false;
        mHasNoOverlap = false;
        mIncludeEleVarsMap.clear();
        mExcludeEleVarsMap.clear();
        mAllEleVarsMap.clear();
        mTmpIncludeVarNames.clear();
        mTmpExcludeVarNames.clear();
        for (int i = 0; i <= 1; i++) {
            mListModels[i].clear();
        }
    }

    /**
 * @return the type of graph image
 */
    public int getImageType() {
        return mImageType;
    }

    /**
 * @return the position mode
 */
    public int getPosMode() {
        return mPositionMode;
    }

    /**
 * @return the saved position value
 */
    public int getPosition() {
        return mPosition;
    }

    /**
 * @return the whether to allow overlap in label
 */
    public boolean isDisplayAll() {
        return mDisplayAll;
    }

    /**
 * initialize the model associated with palette
 */
    void initialize() {
        // Only the overlap flag is reset here; processMixedState recomputes it from the maps.
        mHasNoOverlap = false;
    }

    @Override
    void fillAttributeHolder(ISelectedItem item, AbstractSpecification spec) {
        // Specs that are not elements are ignored and leave the earlier selection state in place.
        if (spec instanceof ElementSpecification) {
            ElementSpecification elem = (ElementSpecification) spec;

            VisualizationSpecification visSpec = elem.getTop();

            mSelectedElement = elem;
            GraphSpecification graphSpec = TrinityUtil.getGraphSpec(visSpec);
            mIsPie = TrinityUtil.isPieChart(graphSpec);
            // The include list must be loaded before the exclude list, because the exclude loaders
            // skip variables already in the include list; the map update needs both id lists, so
            // it comes last.
            mTmpIncludeVarNames.clear();
            mTmpExcludeVarNames.clear();
            loadIncludeListModel();
            loadExcludeListModel();
            AddToElementVariablesMap();
            GraphSpecification top = mSelectedElement.findAncestorOfType(GraphSpecification.class);
            if (TrinityUtil.isPieChart(top)) {
                mImageType = PIE_POSITION;
            } else if (spec instanceof PointSpecification) {
                mImageType = MARKER_POSITION;
            } else if (spec instanceof IntervalSpecification) {
                mImageType = BAR_POSITION;
            }
        }
    }

    /**
 * Loads data from given selected item
 */
    @Override
    public void loadData() {
        // Nothing to read until fillAttributeHolder has chosen an element.
        if (mSelectedElement == null) {
            return;
        }
        initialize();

        // With no explicit setting on the element, mDisplayAll keeps its earlier value.
        if (mSelectedElement.getShowCollidingLabels() != null) {
            mDisplayAll = mSelectedElement.getShowCollidingLabels();
        }
        // The line and color flags come from the first labeling only.
        LabelingSpecification labelingSpecification = (LabelingSpecification) TrinityUtil.getFirstSpecByName(mSelectedElement,
            kLabelingNodeName);
        // A missing labeling or a null or false flag gives false.
        mDisplayLine = (labelingSpecification != null) && (labelingSpecification.getConnectingLines() == Boolean.TRUE);
        mDisplayColor = ToggleDataUtil.getDVLColorFlag(labelingSpecification);

        // Runs last because it compares the sets stored for every selected element.
        processMixedState();
    }

    private void loadIncludeListModel() {
        // populate with visible values
        boolean firstTime = (mListModels[0].size() == 0);
        VisSpecificationList labelings = TrinityUtil.getSpecsByName(mSelectedElement, kLabelingNodeName);
        for (int i = 0; i < labelings.getLength(); i++) {
            LabelingSpecification labelingSpec = (LabelingSpecification) labelings.item(i);
            // Label position is read from the first labeling alone.
            if (i == 0) {
                loadPosition(labelingSpec);
            }
            // add the variable ref as the value
            VariableSpecification varSpec = labelingSpec.getVariable();
            if (varSpec != null) {
                VariableObject varObj = null;
                // is it percent or count?
                SummaryStatisticSpecification statistic = (SummaryStatisticSpecification) TrinityUtil.getFirstSpecByName(labelingSpec,
                    "summaryStatistic");
                // A percent or count statistic gets the localized label as its display name in
                // place of the variable name; any other method leaves summaryLabel null, so the
                // code falls through to the plain variable object.
                if (statistic != null) {
                    String summaryLabel = null;
                    if (statistic.getMethod() == SummaryType.PERCENT) {
                        summaryLabel = UILocale.getLabel("ValueLabelsPercent");
                    } else if (statistic.getMethod() == SummaryType.COUNT) {
                        summaryLabel = UILocale.getLabel("ValueLabelsCount");
                    }
                    String sourceName = null;
                    if (varSpec instanceof SourceVariableSpecification) {
                        sourceName = ((SourceVariableSpecification) varSpec).getSourceName();
                    }
                    if ((summaryLabel != null) && (summaryLabel.length() > 0)) {
                        varObj = new VariableObject(summaryLabel, summaryLabel, varSpec.getId(), sourceName, false);
                    }
                }
                if (varObj == null) {
                    varObj = VariableUtil.createVariableObject(varSpec, true);
                }
                if (varObj != null) {
                    // The id is recorded even when the list already holds an equal entry, so this
                    // element's ordered id list stays complete for the order check in
                    // processMixedState.
                    mTmpIncludeVarNames.add(varObj.getId());
                    if (firstTime) {
                        mListModels[0].addElement(varObj);
                    } else {
                        if (!isVarobjInList(varObj, mListModels[0])) {
                            mListModels[0].addElement(varObj);
                        }
                    }
                }
            }
        }
    }

    /**
     * An entry counts as included only when it is equal to a list entry and also has the same
     * label, so entries sharing an id but labeled percent and count stay distinct.
     */
    private boolean VarObjInIncludes(VariableObject varObj) {
        boolean inIncludes = false;
        VariableObject tmpvarObj = null;
        int size = mListModels[0].getSize();
        for (int i = 0; i < size; i++) {
            tmpvarObj = (VariableObject) mListModels[0].get(i);
            if (!(tmpvarObj instanceof VariableObject)) {
                continue;
            }
            if (varObj.equals(tmpvarObj)) {
                if (tmpvarObj.getLabel().equals(varObj.getLabel())) {
                    inIncludes = true;
                    break;
                }
            }
        }
        return inIncludes;
    }

    /**
     * Unlike the include check, only equals is compared here, not the label.
     */
    private boolean varObjInExcludes(VariableObject varObj) {
        boolean inExcludes = false;
        VariableObject tmpvarObj = null;
        int size = mListModels[1].getSize();
        for (int i = 0; i < size; i++) {
            tmpvarObj = (VariableObject) mListModels[1].get(i);
            if (!(tmpvarObj instanceof VariableObject)) {
                continue;
            }
            if (varObj.equals(tmpvarObj)) {
                inExcludes = true;
                break;
            }
        }
        return inExcludes;
    }

    private void addToExclude(SourceVariableSpecification var, boolean firstTime) {
        // Only external variables or variables whose extension statistic is numberOfCases qualify,
        // and only when not already in the include list.
        if (VariableUtil.isExternalVariable(var) || isCountOrPercentYAxis(var)) {
            VariableObject varObj = VariableUtil.createVariableObject(var, true);
            if (!VarObjInIncludes(varObj)) {
                mTmpExcludeVarNames.add(varObj.getId());
                if (firstTime) {
                    mListModels[1].addElement(varObj);
                } else {
                    if (!isVarobjInList(varObj, mListModels[1])) {
                        mListModels[1].addElement(varObj);
                    }
                }
            }
        }
    }

    /**
     * Adds a percent or count entry when the filter accepts the token and yields a summary
     * variable with an id; the entry shows the localized label and is added only if in neither
     * list. Its id is not recorded in mTmpExcludeVarNames.
     */
    private void addStatisticToExclude(String label, VariableFilter filter, String labelKey) {
        if (filter.include(label, null)) {
            VariableSpecification statisticsVar = filter.getSummaryVariable(label);
            if (statisticsVar != null) {
                String id = statisticsVar.getId();
                if (id != null) {
                    label = UILocale.getLabel(labelKey);
                    String sourceName = null;
                    if (statisticsVar instanceof SourceVariableSpecification) {
                        sourceName = ((SourceVariableSpecification) statisticsVar).getSourceName();
                    }
                    VariableObject varObj = new VariableObject(label, label, id, sourceName, false);
                    if (!VarObjInIncludes(varObj) && !varObjInExcludes(varObj)) {
                        mListModels[1].addElement(varObj);
                    }
                }
            }
        }
    }

    /**
     * Histogram variant: the filter's include test is skipped, and the entry is offered only when
     * the element already holds a summary statistic of the requested method.
     */
    private void addStatisticToExcludeForHistogram(String label, VariableFilter filter, String labelKey, SummaryType summaryType) {
        boolean allowLabeling = false;
        // look for a summary statistic of the requested type
        SummaryStatisticSpecification[] summarySpecs = mSelectedElement.findDescendantsOfType(SummaryStatisticSpecification.class);
        for (int i = 0; i < summarySpecs.length; i++) {
            if (summarySpecs[i].getMethod() == summaryType) {
                allowLabeling = true;
                break;
            }
        }

        if (allowLabeling == true) {
            VariableSpecification statisticsVar = filter.getSummaryVariable(label);
            if (statisticsVar != null) {
                String id = statisticsVar.getId();
                if (id != null) {
                    label = UILocale.getLabel(labelKey);
                    String sourceName = null;
                    if (statisticsVar instanceof SourceVariableSpecification) {
                        sourceName = ((SourceVariableSpecification) statisticsVar).getSourceName();
                    }
                    VariableObject varObj = new VariableObject(label, label, id, sourceName, false);
                    if (!VarObjInIncludes(varObj) && !varObjInExcludes(varObj)) {
                        mListModels[1].addElement(varObj);
                    }
                }
            }
        }
    }

    private void loadExcludeListModel() {
        boolean firstTime = (mListModels[1].size() == 0);

        // Without a graph ancestor or a variable filter the exclude list is left as it is.
        GraphSpecification graphSpec = (GraphSpecification) TrinityUtil.getParentSpecWithTagName(mSelectedElement,
            "graph");
        if (graphSpec == null) {
            return;
        }
        VariableFilter filter = VariableFilter.create(mSelectedElement, graphSpec);
        if (filter == null) {
            return;
        }
        // For non-histogram elements every sourceVariable in the whole visualization is offered,
        // then the percent and count entries; histograms offer only the two statistics.
        if (!TrinityUtil.isHistogramElement(mSelectedElement)) {
            // don't add source variables that are already in the include list
            VisualizationSpecification vis = mSelectedElement.getTop();
            VisSpecificationList sourceVars = TrinityUtil.getSpecsByName(vis, "sourceVariable");
            int count = sourceVars.getLength();
            for (int i = 0; i < count; i++) {
                SourceVariableSpecification var = (SourceVariableSpecification) sourceVars.item(i);
                addToExclude(var, firstTime);
            }
        }
        if (TrinityUtil.isHistogramElement(mSelectedElement)) {
            // ask for $PERCENT and $COUNT
            addStatisticToExcludeForHistogram("$PERCENT", filter, "ValueLabelsPercent",
                SummaryType.PERCENT);
            addStatisticToExcludeForHistogram("$COUNT", filter, "ValueLabelsCount",
                SummaryType.COUNT);

        } else {
            addStatisticToExclude("$PERCENT", filter, "ValueLabelsPercent");
            addStatisticToExclude("$COUNT", filter, "ValueLabelsCount");
        }
    }

    private void loadPosition(LabelingSpecification labelingSpec) {
        // Check values in the style
        String horzLoc = null;
        String vertLoc = null;
        StyleSpecification style = (StyleSpecification) labelingSpec.getStyle();

        // A label-location aesthetic wins over the style: mode 1 applies even when the style also
        // holds text locations.
        Specification[] align = labelingSpec.findDescendantsOfType(LabelLocationAestheticSpecification.class);
        if (align != null && align.length > 0) {
            mPositionMode = 1;
        } else if (style != null) {
            RelativeLocationType location = style.getTextLocationHorizontal();
            if (location != null) {
                horzLoc = location.toString();
            }
            location = style.getTextLocationVertical();
            if (location != null) {
                vertLoc = location.toString();
            }

            // Mode 2 needs at least one of the two locations; setPosition may then get one null
            // argument.
            if (horzLoc == null && vertLoc == null) {
                mPositionMode = 0;
            } else {
                mPositionMode = 2;
                setPosition(horzLoc, vertLoc);
            }
        } else {
            mPositionMode = 0;
        }
    }

    /**
     * On pie charts only the radial value is mapped: "positive" gives 3 and "center" gives 4, and
     * any other value, or none, leaves mPosition unchanged.
     */
    private void setPosition(String horz, String vert) {
        if (!mIsPie) {
            // Off pies both horizontal and vertical locations go through the icon panel's index
            // conversion.
            mPosition = IconPositionsPanel.convertToPositionIndex(horz, vert);
        } else {
            if ("positive".equals(vert)) {
                mPosition = 3;
            } else if ("center".equals(vert)) {
                mPosition = 4;
            }
        }
    }

    /**
     * Returns true when labeling or style was applied. Labeling runs only when doLabeling is the
     * string "true"; the labeling specs are then fetched again so the style step sees created
     * labelings and not deleted ones. Specs are read from mSelectedElement, while new labelings
     * are added to the selectedElement argument.
     */
    public boolean apply(ISelectedItem item, HashMap props, ElementSpecification selectedElement) {
        boolean updateHit = false;
        VisSpecificationList labelingSpecs = TrinityUtil.getSpecsByName(mSelectedElement, kLabelingNodeName);
        // Check for variable for labeling
        String labelingToggle = (String) props.get("doLabeling");
        if (labelingToggle != null && labelingToggle.equals("true")) {
            boolean updateLabelingHit = applyLabeling(labelingSpecs, selectedElement, true);
            updateHit |= updateLabelingHit;
            // re-get all the labeling specs so they now include the new / deleted ones
            labelingSpecs = TrinityUtil.getSpecsByName(mSelectedElement, kLabelingNodeName);
        }
        boolean updateStyleHit = applyLabelingStyle(item, props, labelingSpecs);
        updateHit |= updateStyleHit;
        applyOptionChange(props);
        applyLineChange(props);
        applyColorChange(props);
        return updateHit;
    }

    /**
     * Pairs include entries with existing labelings by index: reused labelings get their variable,
     * statistic and format reset, extra include entries get new labelings, and labelings beyond
     * the include count are deleted. Always returns true.
     */
    private boolean applyLabeling(VisSpecificationList labelingVector, ElementSpecification elementSpec,
        boolean needSummaryChild) {
        DefaultListModel includes = mListModels[0];
        // check if we operate based on change or creation
        int numCreated = labelingVector.getLength() - includes.getSize();
        // Formats are detached from their labelings here, before deleteOtherStats deletes the
        // remaining numberFormat nodes, so a reused labeling can get its old format back.
        Map variablenumberformatMap = getVariableNumberFormatPair(labelingVector);
        VisualizationSpecification visSpec = elementSpec.getTop();
        for (int i = 0; i < includes.size(); i++) {
            VariableObject varObj = (VariableObject) includes.elementAt(i);
            // variable
            String id = varObj.getId();
            VariableSpecification varSpec = (VariableSpecification) visSpec.getSpecification(id);

            // Percent and count entries are recognized by their display label, matching the
            // localized labels the loaders gave them.
            String percentVar = UILocale.getLabel("ValueLabelsPercent");
            boolean isPercent = varObj.getLabel().equals(percentVar);
            String countVar = UILocale.getLabel("ValueLabelsCount");
            boolean isCount = varObj.getLabel().equals(countVar);

            // A count label on an aggregate variable is handled as a plain variable.
            isCount = isCount && !ToggleDataUtil.isAggregate(varSpec);

            boolean addPercentItem = isPercent;
            boolean addCountItem = isCount;

            // A summary statistic child is only added when the visualization has no source
            // variable named $PERCENT or $COUNT.
            boolean bSumPercent = getVarSpecBySourceName(visSpec, "$PERCENT") == null;
            boolean bSumCount = getVarSpecBySourceName(visSpec, "$COUNT") == null;

            if (i < labelingVector.getLength()) {
                LabelingSpecification labelingSpec = (LabelingSpecification) labelingVector.item(i);
                labelingSpec.setVariable((VariableSpecification) visSpec.getSpecification(id));
                NumberFormatSpecification format = (NumberFormatSpecification) variablenumberformatMap.get(id);
                // Percent labelings take the format saved under the id plus "percent", so they
                // never pick up a plain labeling's format; null lets addPercentageNodes build a
                // default.
                if (isPercent) {
                    format = (NumberFormatSpecification) variablenumberformatMap.get(id + "percent");
                }
                // Clears every summaryStatistic and numberFormat under the labeling before the
                // statistic for the new variable is set.
                deleteOtherStats(labelingSpec);
                // remove the extra summary statistic if you need summaryStatistic
                ToggleDataUtil.setLabelingStatistics(mSelectedElement, labelingSpec, isCount);
                if (addPercentItem) {
                    addPercentageNodes(labelingSpec, bSumPercent, format);
                }
                if (addCountItem) {
                    addCountNodes(labelingSpec, bSumCount);
                } else if (!addPercentItem && format != null) {
                    // a plain labeling gets back the format its variable had, detached above
                    labelingSpec.setFormatChild(format);
                }
            } else {
                // must create with any required children
                LabelingSpecification labelingSpec = new LabelingSpecification(varSpec, null);
                // The new labeling gets an empty summary statistic child when the element has
                // statistics.
                if (elementSpec.getStatistics().length > 0) {
                    labelingSpec.setSummaryChild(new SummaryStatisticSpecification());
                }

                // give it an inheriting style
                int numLabelings = labelingVector.getLength();
                // A new labeling copies the first existing labeling's style; with none there, it
                // gets a 7.0-size black-on-white style, connecting lines on, colliding labels off,
                // and a white-on-black text frame style also added to the element's container.
                if (numLabelings > 0) {
                    StyleSpecification ss = (StyleSpecification) ((LabelingSpecification) labelingVector.item(0)).getStyle();
                    labelingSpec.setStyle((TextStyle) ss.clone());
                } else {
                    // give it a new default style
                    StyleSpecification style = new StyleSpecification();
                    style.setFontSize(new Length("7.0"));
                    style.setColor(Color.black);
                    style.setSecondaryColor(Color.white);
                    TrinityUtil.setStyleForSpecification(elementSpec.getTop(), labelingSpec, style, "");
                    labelingSpec.setConnectingLines(Boolean.TRUE);
                    elementSpec.setShowCollidingLabels(Boolean.FALSE);

                    style = new StyleSpecification();
                    style.setColor(Color.white);
                    style.setSecondaryColor(Color.black);

                    labelingSpec.setTextFrameStyle(style);
                    TrinityUtil.addToContainer(elementSpec, style);
                }
                if (addPercentItem) {
                    addPercentageNodes(labelingSpec, bSumPercent, null);
                } else if (addCountItem) {
                    addCountNodes(labelingSpec, bSumCount);
                }
                elementSpec.addAesthetic(labelingSpec);
            }
        }

        // Remove labeling specs left over beyond the include list
        int startRemoval = labelingVector.getLength() - numCreated;
        startRemoval = startRemoval >= 0 ? startRemoval : 0;
        for (int i = labelingVector.getLength() - 1; i >= startRemoval; i--) {
            TrinityUtil.deleteSpecWithStyles(labelingVector.item(i));
        }
        return true;
    }

    /**
 * when percent is the statistic we add a summary statistic with percent and a number format for percent
 */
    private void addPercentageNodes(LabelingSpecification labelingSpec, boolean addSummaryStatisticChild, NumberFormatSpecification format) {
        // The percent summary child is added only when asked; the format is either the reused one
        // or a new one with exactly two fraction digits.
        if (addSummaryStatisticChild) {
            SummaryStatisticSpecification ss = new SummaryStatisticSpecification();
            ss.setMethod(SummaryType.PERCENT);
            labelingSpec.setSummaryChild(ss);
        }
        // add a number format for percent
        if (format == null) {
            format = new NumberFormatSpecification();
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            labelingSpec.setFormatChild(format);
        } else {
            // Reset format
            labelingSpec.setFormatChild(format);
        }
        // Set after both branches, so a reused format also gains the percent suffix.
        format.setSuffix("%");
    }

    /**
 * when count is the statistic we add a summary statistic with count (or sum) and a
 * number format for count (no decimals)
 */
    private void addCountNodes(LabelingSpecification labelingSpec, boolean addSummaryStatisticChild) {
        // Histograms get a COUNT statistic and other elements SUM; the format is always replaced
        // by one with no fraction digits and an empty suffix.
        if (addSummaryStatisticChild) {
            SummaryStatisticSpecification ss = new SummaryStatisticSpecification();
            if (TrinityUtil.isHistogramElement(this.mSelectedElement)) {
                ss.setMethod(SummaryType.COUNT);
            } else {
                ss.setMethod(SummaryType.SUM);
            }
            labelingSpec.setSummaryChild(ss);
        }
        NumberFormatSpecification format = new NumberFormatSpecification();
        format.setMinimumFractionDigits(new Integer(0));
        format.setMaximumFractionDigits(new Integer(0));
        format.setSuffix("");
        labelingSpec.setFormatChild(format);
    }

    private void deleteOtherStats(LabelingSpecification labelingSpec) {
        VisSpecificationList specVec = TrinityUtil.getSpecsByName(labelingSpec, "summaryStatistic");
        // The length is read once before any node is deleted.
        for (int i = 0, n = specVec.getLength(); i < n; i++) {
            TrinityUtil.deleteSpecWithStyles(specVec.item(i));
        }
        specVec = TrinityUtil.getSpecsByName(labelingSpec, "numberFormat");
        for (int i = 0, n = specVec.getLength(); i < n; i++) {
            TrinityUtil.deleteSpecWithStyles(specVec.item(i));
        }
    }

    private boolean applyLabelingStyle(ISelectedItem item, HashMap props, VisSpecificationList labelingVector) {
        // With no location key (x off pies, theta on pies) nothing changes and false is returned;
        // the y or radius value may still be missing and stay null.
        if (!mIsPie && !props.containsKey("label-location-x")) {
            return false;
        } else if (mIsPie && !props.containsKey(kThetaAlign)) {
            return false;
        }

        VisualizationSpecification vis = mSelectedElement.getTop();
        // apply the style props to each labeling
        // set the map
        HashMap map = null;
        String horz = null, vert = null;
        if (!mIsPie) {
            horz = (String) props.get("label-location-x");
            vert = (String) props.get("label-location-y");
        } else {
            horz = (String) props.get(kThetaAlign);
            vert = (String) props.get(kRadiusAlign);
        }
        // Only a pie with radial location "positive" is treated as having inside labels, which
        // decides the inset added or removed below.
        boolean insideLabel = mIsPie && "positive".equals(vert);

        for (int i = 0; i < labelingVector.getLength(); i++) {
            map = new HashMap();
            map.put("labelLocationHorizontal", horz);
            map.put("labelLocationVertical", vert);

            // Bar images get no labelInside entry; for pie images "negative" radial location gives
            // "true".
            if (mImageType != BAR_POSITION) {
                if (mImageType == PIE_POSITION) {
                    if ("negative".equals(vert)) {
                        map.put("labelInside", "true");
                    } else {
                        map.put("labelInside", "false");
                    }
                }
            }
            if (mIsPie) {
                map.put("labelInside", "false");
            }
            LabelingSpecification labeling = (LabelingSpecification) labelingVector.item(i);
            TextStyle ts = labeling.getStyle();
            if (ts == null) {
                ts = new StyleSpecification();
            }
            // Each labeling gets its own fresh map, so style changes for one do not carry over to
            // the next.
            StyleResolver.setStyles((StyleSpecification) ts, map, false, 0, false);
        }

        if (mIsPie) {
            TrinityUtil.addRemoveInset(vis, insideLabel);
        }

        if (horz != null || vert != null || (horz == null && vert == null)) {
            // if needed, remove all explicit labeling location from the
            // labelings
            TrinityUtil.removeAllManualLabelingLocationAsNeeded(mEditorInfo, vis);
        }

        return true;
    }

    private void applyOptionChange(HashMap props) {
        // Boolean.valueOf gives true only for "true" ignoring case; any other string sets false.
        String displayAll = (String) props.get(kDisplayAll);
        if (displayAll != null) {
            mSelectedElement.setShowCollidingLabels(Boolean.valueOf(displayAll));
        }
    }

    private void applyLineChange(HashMap props) {
        // Only the first labeling under the element gets the connecting-lines flag.
        String displayLine = (String) props.get(kDisplayLine);
        if (displayLine != null) {
            LabelingSpecification labelingSpec = (LabelingSpecification) TrinityUtil.getFirstSpecByName(mSelectedElement,
                kLabelingNodeName);
            if (labelingSpec != null) {
                labelingSpec.setConnectingLines(Boolean.valueOf(displayLine));
            }
        }
    }

    private void applyColorChange(HashMap props) {

        // Acts only when the value differs from the cached flag, and then updates every labeling
        // in the whole visualization, each through its parent element.
        Boolean color = (Boolean) props.get(kDisplayColor);
        if (color != null) {
            boolean showColor = color.booleanValue();
            if (mDisplayColor != showColor) { // color flag changed !!!

                VisSpecificationList labelSpecs = TrinityUtil.getSpecsByName(mSelectedElement.getTop(),
                    "labeling");

                for (int i = 0, n = labelSpecs.getLength(); i < n; i++) {
                    LabelingSpecification labelSpec = (LabelingSpecification) labelSpecs.item(i);
                    ElementSpecification elemSpec = (ElementSpecification) labelSpec.getParent();

                    ToggleDataUtil.updateLabelStyleBy(elemSpec, labelSpec, showColor);
                    ToggleDataUtil.updateColorStyle(elemSpec, labelSpec, showColor);
                }

                mDisplayColor = showColor;
            }
        }
    }

    /**
 * @return the mDisplayColor
 */
    public boolean isDisplayColor() {
        return mDisplayColor;
    }

    /**
 * @return the mDisplayLine
 */
    public boolean isDisplayLine() {
        return mDisplayLine;
    }

    public void setDisplayColor(boolean displayColor) {
        mDisplayColor = displayColor;
    }

    private void AddToElementVariablesMap() {
        // Stores this element's ordered include ids and the union of its include and exclude ids
        // under the element id.
        mIncludeEleVarsMap.put(mSelectedElement.getId(), mTmpIncludeVarNames);

        Set set = new HashSet();
        set.addAll(mTmpIncludeVarNames);
        set.addAll(mTmpExcludeVarNames);
        mAllEleVarsMap.put(mSelectedElement.getId(), set);
    }

    /**
     * A match needs equal id and equal name; entries in the list must have a non-null id.
     */
    private boolean isVarobjInList(VariableObject varobj, DefaultListModel listModel) {
        boolean result = false;
        int size = listModel.getSize();
        VariableObject obj = null;
        for (int i = 0; i < size; i++) {
            obj = (VariableObject) listModel.getElementAt(i);
            if (obj != null && obj.getId().equals(varobj.getId()) && obj.getName().equals(varobj.getName())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Removes only the first entry whose name matches, ignoring id.
     */
    private void removeVarobjFromList(VariableObject varobj, DefaultListModel listModel) {
        int size = listModel.getSize();
        VariableObject obj = null;

        for (int i = 0; i < size; i++) {
            obj = (VariableObject) listModel.getElementAt(i);
            if (obj != null && obj.getName().equals(varobj.getName())) {
                listModel.remove(i);
                break;
            }
        }
    }

    private void processMixedState() {
        // Builds the union of all selected elements' id sets; if any element's set is smaller than
        // the union, they do not share one variable set. Example: A {x, y} and B {x} give a union
        // of 2 and B of 1, so the flag is set and no entries are marked.
        Set curVarNames = new HashSet();
        Iterator iter = mAllEleVarsMap.keySet().iterator();
        Object key;
        while (iter.hasNext()) {
            key = iter.next();
            Set value = (Set) mAllEleVarsMap.get(key);
            curVarNames.addAll(value);
        }

        int size = curVarNames.size();
        iter = mAllEleVarsMap.keySet().iterator();
        while (iter.hasNext()) {
            key = iter.next();
            Set value = (Set) mAllEleVarsMap.get(key);
            if (value != null) {
                if (size != value.size()) {
                    mHasNoOverlap = true;
                    break;
                }
            }
        }
        if (!mHasNoOverlap) {
            // check variable is mixed in the listModel[0]
            size = mListModels[0].getSize();
            VariableObject obj;

            // An entry present in both lists is marked mixed and dropped from the exclude list, so
            // it shows once.
            for (int i = 0; i < size; i++) {
                obj = (VariableObject) mListModels[0].getElementAt(i);
                if (isVarobjInList(obj, mListModels[1])) {
                    obj.setMixedState(true);
                    removeVarobjFromList(obj, mListModels[1]);
                }
            }

            // check the order
            size = mListModels[0].getSize();
            // An entry whose index holds a different id in some element's order is marked mixed.
            for (int i = 0; i < size; i++) {
                obj = (VariableObject) mListModels[0].getElementAt(i);
                if (!isSameOrderInIncludeList(obj, i)) {
                    obj.setMixedState(true);
                }
            }
        }
    }

    private boolean isSameOrderInIncludeList(VariableObject varobj, int idx) {
        // Elements with fewer than idx+1 included ids are skipped and cannot clear the result.
        boolean result = true;
        Iterator iter = mIncludeEleVarsMap.keySet().iterator();
        Object key;
        while (iter.hasNext()) {
            key = iter.next();
            Vector<String> orderedVars = (Vector<String>) mIncludeEleVarsMap.get(key);
            //  check order
            if (orderedVars != null && idx < orderedVars.size()) {
                String id = orderedVars.elementAt(idx);
                if (!varobj.getId().equals(id)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public boolean getNoOverlap() {
        return mHasNoOverlap;
    }

    private SourceVariableSpecification getVarSpecBySourceName(VisualizationSpecification vizSpec, String sourceName) {
        // Returns the first sourceVariable with that source name, or null when none matches.
        VisSpecificationList sourceVars = TrinityUtil.getSpecsByName(vizSpec, "sourceVariable");
        int count = sourceVars.getLength();
        SourceVariableSpecification result = null;
        for (int i = 0; i < count; i++) {
            SourceVariableSpecification srcSpec = (SourceVariableSpecification) sourceVars.item(i);
            if (sourceName.equals(srcSpec.getSourceName())) {
                result = srcSpec;
                break;
            }
        }
        return result;
    }

    private boolean isCountOrPercentYAxis(VariableSpecification varSpec) {
        // True only for a source variable whose extension child has statistic numberOfCases.
        boolean result = false;
        if (varSpec instanceof SourceVariableSpecification) {
            ExtensionSpecification extSpec = ((SourceVariableSpecification) varSpec).getExtensionChild();
            if (extSpec != null) {
                Object statistic = extSpec.get("statistic");
                if ("numberOfCases".equals(statistic)) {
                    result = true;
                }
            }
        }
        return result;
    }

    private Map<String, NumberFormatSpecification> getVariableNumberFormatPair(VisSpecificationList labelingVector) {
        // Detaches the first number format of each labeling with a variable from its parent while
        // mapping it, keyed by variable id plus "percent" when the labeling's statistic is
        // PERCENT; a later labeling with the same key replaces an earlier one.
        Map map = new HashMap();
        int size = labelingVector.getLength();
        LabelingSpecification labelingSpec = null;
        NumberFormatSpecification[] numberFormat = null;
        VariableSpecification varSpec = null;
        for (int i = 0; i < size; i++) {
            labelingSpec = (LabelingSpecification) labelingVector.item(i);
            numberFormat = labelingSpec.findDescendantsOfType(NumberFormatSpecification.class);
            varSpec = labelingSpec.getVariable();
            if (varSpec != null && numberFormat.length > 0) {
                String isPercent = "";
                SummaryStatisticSpecification summaryStatistic = labelingSpec.getSummaryChild();
                if (summaryStatistic != null && summaryStatistic.getMethod() == SummaryType.PERCENT) {
                    isPercent = "percent";
                }
                numberFormat[0].getParent().remove(numberFormat[0]);
                map.put(varSpec.getId() + isPercent, numberFormat[0]);
            }
        }
        return map;
    }

}
