/*
 * Backs the two-column table of chart variables and their roles. Each variable owns a unit of
 * consecutive rows: the first row holds the variable object in column 0 and usually its structural
 * role, any following rows hold style roles, and the variable cell is merged across the unit. The
 * load methods build one VariableBag per variable from a specification or from shelf variables,
 * sort the bags by label and turn them into rows with setDataFromVariableBags, which also
 * recomputes mVarFlags and the merged spans. Edits go through setValueAt, which keeps a free role
 * slot in each unit, renumbers panel roles and swaps roles between rows; the preSetting methods
 * remap roles in bulk when the element type changes. Table edits reach the bags only through
 * refreshVariableBags, which clone and copyStructuralRoles call before reading the bags.
 */
package com.qualara.charteditor.uimodel;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.ICellSpan;
import com.qualara.charteditor.palettes.PaletteView;
import com.qualara.charteditor.palettes.UnifiedVariablePaletteView;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableObject;
import com.qualara.charteditor.util.VariableObjectVector;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A unit starts at each row whose variable cell is non-null, and mVarFlags records those starts;
 * the unit helpers, the merge and split logic and setValueAt all depend on mVarFlags matching the
 * current rows.
 */
public class VariablesTableModel extends AttributiveCellTableModel implements Cloneable {
    /**
     * Role label keys are tried for indexes 0 to 24; an index with no label gets no combo item.
     */
    private static final int TOTAL_COUNT = 25;
    public static final int COLUMN_VAR = 0;
    public static final int COLUMN_ROLE = 1;
    public static final int EXCLUDE_ROLETYPE = 0;
    public static final int XAXIS_ROLETYPE = 2;
    public static final int YAXIS_ROLETYPE = 3;
    public static final int ZAXIS_ROLETYPE = 4;
    public static final int MATRIX_ROLETYPE = 5;
    public static final int SLICE_ROLETYPE = 6;
    public static final int GROUP_ROLETYPE = 8;
    public static final int STACK_ROLETYPE = 9;
    public static final int XCLUSTER_ROLETYPE = 10;
    public static final int ZCLUSTER_ROLETYPE = 11;
    public static final int ROWPANEL_ROLETYPE = 13;
    public static final int COLUMNPANEL_ROLETYPE = 14;
    public static final int STYLE_COLOR_ROLETYPE = 16;
    public static final int STYLE_DASH_ROLETYPE = 17;
    public static final int STYLE_PATTERN_ROLETYPE = 18;
    public static final int STYLE_THICK_ROLETYPE = 19;
    public static final int STYLE_SHAPE_ROLETYPE = 20;
    public static final int STYLE_SIZE_ROLETYPE = 21;
    public static final int STYLE_BORDERCOLOR_ROLETYPE = 23;
    /**
     * Pushed into the role combo list after certain items, so it takes up a list position just
     * like a role does.
     */
    private static final String kSeparator = "SEPARATOR";
    /**
     * Role labels and panel role names are both looked up as this prefix followed by the role
     * index.
     */
    private static final String kRoleKeyPrefix = "UnifiedVarsPaletteRole";
    private static final Object[] columnNames = {"Variables", "Role"};
    /**
     * One flag per table row, true where the row starts a unit; null until setVarFlags first runs,
     * which happens at the end of every load.
     */
    private boolean[] mVarFlags = null;
    /**
     * Live bag list set by commonLoad; the bags reflect table edits only after
     * refreshVariableBags.
     */
    private Vector mVariableBags;
    /**
     * isCellEditable casts this to UnifiedVariablePaletteView.LayerPanel, so it must be set to one
     * before the table asks about editability; it is also the parent of the swap warning dialog.
     */
    private JComponent mAComponent;

    /**
     * Clears the rows directly, leaving mVarFlags, the merged spans and the bags as they were.
     */
    public void init() {
        dataVector.clear();
    }

    public void setAComponent(JComponent aComponent) {
        mAComponent = aComponent;
    }

    /**
     * Returns the live list, not a copy.
     */
    public Vector getVariableBags() {
        return mVariableBags;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        boolean isEditable = true;
        if (column == COLUMN_ROLE) {
            // Layer state that decides editability is read from the owning layer panel on every
            // call, so nothing here is cached.
            UnifiedVariablePaletteView.LayerPanel vLayerPanel = (UnifiedVariablePaletteView.LayerPanel) mAComponent;
            RoleType roleType = (RoleType) getValueAt(row, column);
            // A role cell is locked on another layer, and the y role is locked on aggregated
            // charts.
            if (vLayerPanel.isOtherLayer() || roleType != null && vLayerPanel.isAggregatedChart() && roleType.index == YAXIS_ROLETYPE) {
                isEditable = false;
            }
            // On aggregated charts, layers after the first and interval-range charts lock every
            // role, except that style roles stay editable when the layer is not an interval range.
            if (vLayerPanel.isAggregatedChart()) {
                if (vLayerPanel.getElementLayerIndex() > 0 || vLayerPanel.isIntervalRangeChart()) {
                    isEditable = false;
                    //allow property sliders to be set
                    if (!vLayerPanel.isIntervalRange() && roleType != null && roleType.isStyleRole()) {
                        isEditable = true;
                    }
                }
            } else {
                // For non-aggregated charts the y role is locked on histogram layers and for
                // element types 1 and 9, and panel roles are locked on layers after the first.
                int currType = vLayerPanel.getElementLayerModel().getToElementType();
                boolean hasIntervalType = currType == 1
                        || currType == 9;
                if ((vLayerPanel.isHistogramLayer() || hasIntervalType)
                        && roleType != null && roleType.index == YAXIS_ROLETYPE) {
                    isEditable = false;
                } else if (vLayerPanel.getElementLayerIndex() > 0
                        && roleType != null && RoleType.isPanelingRole(roleType.index)) {
                    isEditable = false;
                }
            }
        }
        return isEditable;
    }

    /**
     * Builds a fresh list on each call, so every bag owns separate RoleType objects and
     * renumbering one bag's panel item does not touch another's. Callers index the list by role
     * constant, for example get(GROUP_ROLETYPE); that matches the role index only if each
     * separator takes the position of an index with no label, and the constants leave 1, 7, 12, 15
     * and 22 free for that.
     */
    private Vector createRoleComboItems() {
        Vector vector = new Vector();
        for (int i = 0; i < TOTAL_COUNT; i++) {
            String label = UILocale.getLabel(kRoleKeyPrefix + i);
            if (label != null) {
                RoleType roleType = new RoleType(label, i);
                vector.add(roleType);
                // Separators follow the exclude item and the last item of the slice, cluster,
                // panel and style-size groups, splitting the combo into sections.
                if (i == EXCLUDE_ROLETYPE || i == SLICE_ROLETYPE
                        || i == ZCLUSTER_ROLETYPE || i == COLUMNPANEL_ROLETYPE || i == STYLE_SIZE_ROLETYPE) {
                    vector.add(kSeparator);
                }
            }
        }
        return vector;
    }

    /**
     * Returns true at the first bag with a categorical variable and false when there is none;
     * requires a prior load so that mVariableBags is set.
     */
    public boolean hasCategoricalVariable() {
        boolean found = false;
        for (int i = 0; i < mVariableBags.size(); i++) {
            VariableBag vBag = (VariableBag) mVariableBags.get(i);
            if (vBag.getVarObj().isCatType()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * When elementType equals GROUP_ROLETYPE only the x-axis variable is loaded; for
     * STACK_ROLETYPE or a scatterplot-matrix chart the terms of the x expression are loaded as
     * matrix roles; otherwise x, y and z are tried in turn. Group-by aesthetics, row panels (axis
     * "y") and column panels (axis "x") are added after that in every case.
     */
    public void load(ElementSpecification elementSpec, int elementType, ArrayList excludedVariables) {
        Vector variableBags = new Vector();
        if (elementType == GROUP_ROLETYPE) {
            loadAxisVariables(variableBags, elementSpec, XAXIS_ROLETYPE);
        } else if (elementType == STACK_ROLETYPE || TrinityUtil.isSPLOMChart(elementSpec)) {
            loadMatrixVariables(variableBags, elementSpec);
        } else {
            for (int i = XAXIS_ROLETYPE; i <= ZAXIS_ROLETYPE; i++) {
                loadAxisVariables(variableBags, elementSpec, i);
            }
        }
        loadGroupbyVariables(variableBags, elementSpec);
        loadPanelingVariables(variableBags, elementSpec, "y");
        loadPanelingVariables(variableBags, elementSpec, "x");
        commonLoad(variableBags, excludedVariables);
    }

    /**
     * The first shelf variable gets the y role and every later one gets x; for example shelf [a,
     * b, c] gives a:y, b:x, c:x. No group-by aesthetics are loaded on this path.
     */
    public void load(ElementSpecification elementSpec, VariableObjectVector varsFromShelf, ArrayList excludedVariables) {
        Vector variableBags = new Vector();
        for (int i = 0; i < varsFromShelf.size(); i++) {
            VariableBag vBag = createVariableBag(varsFromShelf.getVariableObjectAt(i),
                    (i == 0) ? YAXIS_ROLETYPE : XAXIS_ROLETYPE, null);
            variableBags.add(vBag);
        }
        loadPanelingVariables(variableBags, elementSpec, "y");
        loadPanelingVariables(variableBags, elementSpec, "x");
        commonLoad(variableBags, excludedVariables);
    }

    /**
     * Within each shelf group the first variable gets y and the rest get x, so two groups [a, b]
     * and [c] give a:y, b:x, c:y.
     */
    public void load(ElementSpecification elementSpec, Vector varsGroupsFromShelf, ArrayList excludedVariables) {
        Vector variableBags = new Vector();
        for (int i = 0; i < varsGroupsFromShelf.size(); i++) {
            VariableObjectVector group = (VariableObjectVector) varsGroupsFromShelf.get(i);
            for (int j = 0; j < group.size(); j++) {
                VariableBag vBag = createVariableBag(group.getVariableObjectAt(j), (j == 0) ? YAXIS_ROLETYPE : XAXIS_ROLETYPE, null);
                variableBags.add(vBag);
            }
        }
        loadGroupbyVariables(variableBags, elementSpec);
        loadPanelingVariables(variableBags, elementSpec, "y");
        loadPanelingVariables(variableBags, elementSpec, "x");
        commonLoad(variableBags, excludedVariables);
    }

    /**
     * Excluded variables are appended before sorting, so they are placed among the others by label
     * rather than at the end.
     */
    private void commonLoad(Vector variableBags, ArrayList excludedVariables) {
        addExcludedExternalVars(variableBags, excludedVariables);
        //sort the variables ascending
        Collections.sort(variableBags, new Comparator() {
            public int compare(Object o1, Object o2) {
                VariableBag vBag1 = (VariableBag) o1;
                VariableBag vBag2 = (VariableBag) o2;
                return vBag1.varObj.toString().compareTo(vBag2.varObj.toString());
            }
        });
        mVariableBags = variableBags;
        // Converts the sorted bags into rows, flags and merged spans for this model.
        setDataFromVariableBags(mVariableBags, this);
    }

    /**
     * Only excluded variables that equal no existing bag variable get a new bag, so a variable
     * already loaded with a role keeps that role.
     */
    private void addExcludedExternalVars(Vector variableBags, ArrayList excludedVariables) {
        ArrayList eVariables = new ArrayList();
        for (int i = 0; i < excludedVariables.size(); i++) {
            VariableObject varObj = (VariableObject) excludedVariables.get(i);
            boolean found = false;
            //find out the variables that are not in any bag yet
            for (int j = 0; j < variableBags.size(); j++) {
                if (varObj.equals(((VariableBag) variableBags.get(j)).getVarObj())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                eVariables.add(varObj);
            }
        }
        //add the excluded variables to bags
        for (int i = 0; i < eVariables.size(); i++) {
            //set this to default exclude role type
            variableBags.add(createVariableBag((VariableObject) eVariables.get(i), EXCLUDE_ROLETYPE, null));
        }
    }

    public boolean[] getVarFlags() {
        return mVarFlags;
    }

    /**
     * Each bag becomes one variable row plus one row per style. A bag with a real role also gets
     * an empty row, which serves as the unit's free slot for picking another role; an excluded
     * bag's own null role cell already serves that purpose. For example, a bag with role X and a
     * color style gives [var, X], [null, Color], [empty], and an excluded bag gives only [var,
     * null].
     */
    private void setDataFromVariableBags(Vector variableBags, VariablesTableModel tModel) {
        Vector data = new Vector();
        for (int i = 0; i < variableBags.size(); i++) {
            // Reads from the variableBags argument, so a clone's rows come from its own list.
            if (!addVariableRow((VariableBag) variableBags.get(i), data)) {
                //add extra space row
                data.addElement(new Vector());
            }
        }
        // setVarFlags must follow setDataVector, and mergeCells must follow setVarFlags, because
        // merging reads the unit starts from the flags.
        tModel.setDataVector(data, new Vector(Arrays.asList(columnNames)));
        tModel.setVarFlags();
        tModel.mergeCells();
    }

    /**
     * The current table edits are written into the bags before copying, so the clone's bags, and
     * the rows rebuilt from them, match what the table shows now.
     */
    public Object clone() {
        try {
            refreshVariableBags();
            //table model 
            VariablesTableModel tModel = (VariablesTableModel) super.clone();
            // Replaces the bag list reference that the shallow super.clone shares with the
            // original, so later changes to either model's bags stay separate.
            tModel.mVariableBags = new Vector();
            for (int i = 0; i < mVariableBags.size(); i++) {
                VariableBag vBag = (VariableBag) mVariableBags.get(i);
                tModel.mVariableBags.add(vBag.clone());
            }
            // Builds the clone's rows and cell spans from the clone's own bags.
            setDataFromVariableBags(tModel.mVariableBags, tModel);
            return tModel;
        } catch (CloneNotSupportedException e) {
            // The class declares Cloneable, so super.clone is not expected to throw; an
            // InternalError reports it if it does.
            throw new InternalError();
        }
    }

    /**
     * Appends a unit's rows to data and returns whether the variable is excluded (null or exclude
     * role), which tells setDataFromVariableBags not to add an empty slot row. Style rows are
     * appended even for an excluded variable.
     */
    public boolean addVariableRow(VariableBag vBag, Vector data) {
        RoleType roleType = vBag.getRoleType();
        boolean excludeRow = roleType == null || roleType.isExcludeRole();
        // An exclude role is stored as a null role cell, the same as setValueAt does for edits.
        Object[] row = {vBag.getVarObj(), excludeRow ? null : roleType};
        Vector rowVec = new Vector();
        rowVec.addAll(Arrays.asList(row));
        data.add(rowVec);
        Vector styleVector = vBag.getStyles();
        if (styleVector != null) {
            for (int k = 0; k < styleVector.size(); k++) {
                RoleType type = (RoleType) styleVector.get(k);
                Object[] roleTypeRow = {null, type};
                rowVec = new Vector();
                rowVec.addAll(Arrays.asList(roleTypeRow));
                data.add(rowVec);
            }
        }
        return excludeRow;
    }

    /**
     * roleType is used as a position in the new role list, so it relies on the positions matching
     * role indexes as described at createRoleComboItems.
     */
    private VariableBag createVariableBag(VariableSpecification varSpec, int roleType, Vector styles) {
        Vector roleItems = createRoleComboItems();
        VariableBag vBag = new VariableBag(VariableUtil.createVariableObject(varSpec), (RoleType) roleItems.get(roleType), styles);
        vBag.setRoleItems(roleItems);
        return vBag;
    }

    private VariableBag createVariableBag(VariableObject varObj, int roleType, Vector styles) {
        Vector roleItems = createRoleComboItems();
        VariableBag vBag = new VariableBag(varObj, (RoleType) roleItems.get(roleType), styles);
        vBag.setRoleItems(roleItems);
        return vBag;
    }

    /**
     * A bag is added only when the specification has a variable on that axis, or when the y axis
     * is missing on a histogram-kind element and a count or percent dummy variable can be made for
     * it.
     */
    private void loadAxisVariables(Vector variableBags, ElementSpecification elementSpec, int roleType) {
        VariableSpecification varSpec = VariableUtil.getAxisVariableElement(elementSpec,
                RoleType.mapAxisRoleValue(roleType), true);
        VariableBag vBag = null;
        if (varSpec != null) {
            vBag = createVariableBag(varSpec, roleType, null);
        } else if (roleType == YAXIS_ROLETYPE) {
            if (ElementLayerModel.isHistogramKindElement(elementSpec)) {
                VariableObject dummyYObj = createDummyYVarObj(elementSpec, true);
                if (dummyYObj != null) {
                    vBag = createVariableBag(dummyYObj, roleType, null);
                }
            }
        }
        if (vBag != null && variableBags != null) {
            variableBags.add(vBag);
        }
    }

    /**
     * Scans the element's statistics; if several summary statistics match, the last one wins.
     * COUNT gives the count dummy, and PERCENT or PERCENT_COUNT gives the percent dummy.
     */
    private VariableObject createDummyYVarObj(ElementSpecification elementSpec, boolean iterateUpOnFailure) {
        StatisticSpecification[] stats = elementSpec.getStatistics();
        VariableObject dummyYObj = null;
        for (int j = 0; j < stats.length; j++) {
            StatisticSpecification stat = stats[j];
            if (stat instanceof SummaryStatisticSpecification) {
                SummaryStatisticSpecification sumStat = (SummaryStatisticSpecification) stat;
                SummaryType type = sumStat.getMethod();
                if (type == SummaryType.COUNT) {
                    dummyYObj = VariableUtil.createDummyVariableObject(VariableObject.kDummyCountShortLabel,
                            VariableObject.kDummyCountLabel, false);
                }
                if (type == SummaryType.PERCENT || type == SummaryType.PERCENT_COUNT) {
                    dummyYObj = VariableUtil.createDummyVariableObject(VariableObject.kDummyPercentShortLabel,
                            VariableObject.kDummyPercentLabel, false);
                }
            }
        }
        //no count or percent statistic here: try the element of the first summary statistic below the parent
        if (dummyYObj == null && iterateUpOnFailure) {
            // Falls back to the element above the first summary statistic under this element's
            // parent and recurses with iterateUpOnFailure false, so the search climbs at most one
            // level.
            AbstractSpecification parentSpec = (AbstractSpecification) elementSpec.getParent();
            SummaryStatisticSpecification sumSpec = (SummaryStatisticSpecification) TrinityUtil.findFirstDescendantOfType(parentSpec,
                        SummaryStatisticSpecification.class);
            if (sumSpec != null) {
                dummyYObj = createDummyYVarObj((ElementSpecification) sumSpec.findAncestorOfType(ElementSpecification.class),
                        false);
            }
        }
        return dummyYObj;
    }

    /**
     * Only an expression variable on x yields matrix variables; any other x variable, or none,
     * loads nothing here.
     */
    private void loadMatrixVariables(Vector variableBags, ElementSpecification elementSpec) {
        //map the variables of the x expression to matrix roles
        VariableSpecification varSpec = VariableUtil.getAxisVariableElement(elementSpec,
                RoleType.mapAxisRoleValue(XAXIS_ROLETYPE), false);
        if (varSpec instanceof ExpressionVariableSpecification) {
            String expr = ((ExpressionVariableSpecification) varSpec).getExpression();
            // Each "+" term is cut at its first "/" and trimmed, so the expression "a/b + c"
            // yields the names "a" and "c".
            StringTokenizer st = new StringTokenizer(expr, "+");
            while (st.hasMoreTokens()) {
                String shead = st.nextToken();
                shead = new StringTokenizer(shead, "/").nextToken();
                String varName = shead.trim();
                // Names are resolved against the top specification; a name that resolves to
                // nothing is skipped.
                VariableSpecification varSpec2 = (VariableSpecification) elementSpec.getTop().getSpecification(varName);
                if (varSpec2 != null) {
                    VariableObject varObj2 = VariableUtil.createVariableObject(varSpec2);
                    // A variable already in a bag is not added again, so a repeated term gives one
                    // matrix row.
                    if (findVariableBag(variableBags, varObj2) == null) {
                        VariableBag vBag2 = createVariableBag(varSpec2, MATRIX_ROLETYPE, null);
                        variableBags.add(vBag2);
                    }
                }
            }
        }
    }

    /**
     * A variable seen for the first time gets a group-type role from determineGroupRoleType plus
     * the style from its aesthetic. A variable that already has a bag, from an axis or from an
     * earlier aesthetic, only gains the extra style; for example, a variable used for both color
     * and shape ends up with two style rows under one unit.
     */
    private void loadGroupbyVariables(Vector variableBags, ElementSpecification elementSpec) {
        VisSpecificationList aestElemArray =
                VariableUtil.getSubgroupAestheticSpecs(elementSpec);
        for (int i = 0; i < aestElemArray.getLength(); i++) {
            AestheticSpecification aestSpec = (AestheticSpecification) aestElemArray.item(i);
            VariableSpecification varSpec = aestSpec.getVariable();
            VariableObject varObj = VariableUtil.createVariableObject(varSpec);
            if (varSpec != null) {
                VariableBag vBag = findVariableBag(variableBags, varObj);
                if (vBag == null) {
                    Vector roleItems = createRoleComboItems();
                    RoleType roleType = determineGroupRoleType(elementSpec, varSpec, roleItems);
                    Vector styleVec = getStyleVector(aestSpec, roleItems);
                    VariableBag vBag2 = new VariableBag(varObj, roleType, styleVec);
                    vBag2.setRoleItems(roleItems);
                    variableBags.add(vBag2);
                } else {
                    vBag.addStyleVector(getStyleVector(aestSpec, vBag.getRoleItems()));
                }
            }
        }
    }

    /**
     * Panel variables are numbered 1, 2, ... in the order loadPanelVariables returns them, and
     * each number is written into that variable's own panel role item.
     */
    private void loadPanelingVariables(Vector variableBags, ElementSpecification elementSpec, String axis) {
        Vector panelVariables = new Vector();
        loadPanelVariables(elementSpec, panelVariables, axis);
        for (int j = 0; j < panelVariables.size(); j++) {
            VariableObject varObj3 = (VariableObject) panelVariables.get(j);
            // A "y" axis yields row-panel roles and any other axis string yields column-panel
            // roles.
            int elemType = axis.equals("y") ? ROWPANEL_ROLETYPE : COLUMNPANEL_ROLETYPE;
            Vector roleItems = createRoleComboItems();
            RoleType roleType = updatePanelRoleItem(roleItems, elemType, j + 1);
            VariableBag vBag3 = new VariableBag(varObj3, roleType, null);
            vBag3.setRoleItems(roleItems);
            variableBags.add(vBag3);
        }
    }

    /**
     * Fills panelVariables from the end of the specification list backwards, so for a list [p, q]
     * q is numbered (1) and p is numbered (2).
     */
    private void loadPanelVariables(ElementSpecification elementSpec, Vector panelVariables, String axis) {
        VisSpecificationList paneles = VariableUtil.getPanelVariablesByRole(elementSpec, axis);
        //iterate from the end of the list
        for (int i = paneles.getLength() - 1; i >= 0; i--) {
            VariableSpecification vSpec2 = (VariableSpecification) paneles.item(i);
            VariableObject varObj2 = VariableUtil.createVariableObject(vSpec2);
            panelVariables.addElement(varObj2);
        }
    }

    /*
     * Renumber the panel role item of the variable in the given row
     * after the other variables holding the same panel role.
     */
    public void updatePanelRoleItem(int row, int panelRole) {
        int num = getMaxPanelNumber(row, panelRole);
        Vector roleItems = getRoleItems(row);
        updatePanelRoleItem(roleItems, panelRole, num + 1);

    }

    /**
     * Requires the item's text to contain '('; the text before it is kept and " (num)" is
     * appended, so "P (3)" with num 1 becomes "P (1)". The item object is changed in place, so the
     * combo of the variable that owns it shows the new text.
     */
    public RoleType updatePanelRoleItem(Vector roleItems, int panelRole, int num) {
        RoleType roleType = (RoleType) roleItems.get(panelRole);
        String text = roleType.toString();
        int nextIndex = text.indexOf('(');
        roleType.setRoleText(text.substring(0, nextIndex).trim() + " (" + num + ")");
        return roleType;
    }

    /**
     * The first pass sets every variable's item to the number of other holders plus one, which for
     * a variable that does not hold the role is the next free number. The second pass numbers the
     * actual holders 1, 2, ... in row order. For example, with holders at rows 0 and 3 and one
     * non-holder, the holders become (1) and (2) and the non-holder's combo shows (3).
     */
    public void updateAllPanelRoleItems(int panelRole) {
        int num = 0;
        for (int i = 0; i < getRowCount(); i++) {
            updatePanelRoleItem(i, panelRole);
        }
        for (int i = 0; i < getRowCount(); i++) {
            RoleType roleType = (RoleType) getValueAt(i, COLUMN_ROLE);
            if (roleType != null && roleType.getIndex() == panelRole) {
                updatePanelRoleItem(getRoleItems(i), panelRole, ++num);
            }
        }
    }

    /**
     * Resolves the unit's variable and returns that bag's role list; with no matching bag it
     * returns null, and if several bags match, the last one wins.
     */
    public Vector getRoleItems(int row) {
        VariableObject mVarObj = getAssociatedVariableObject(row);
        Vector roleItems = null;
        for (int i = 0; i < mVariableBags.size(); i++) {
            VariableBag vBag = (VariableBag) mVariableBags.get(i);
            if (vBag.getVarObj().equals(mVarObj)) {
                roleItems = vBag.getRoleItems();
            }
        }
        return roleItems;
    }

    /**
     * Returns the first bag whose variable equals varObj, or null.
     */
    private VariableBag findVariableBag(Vector variableBags, VariableObject varObj) {
        VariableBag vBag = null;
        for (int i = 0; i < variableBags.size(); i++) {
            VariableBag prevVBag2 = (VariableBag) variableBags.get(i);
            if (prevVBag2.getVarObj().equals(varObj)) {
                vBag = prevVBag2;
                break;
            }
        }
        return vBag;
    }

    /**
     * Maps an aesthetic to the style item taken from the given role list, so the result uses the
     * same objects as that variable's combo. A color aesthetic with an affect other than MAIN maps
     * to border color; a color aesthetic with MAIN or no affect, or a style aesthetic, maps to
     * color. A size aesthetic maps to thickness under a line or path element and to size
     * otherwise, and any other aesthetic yields an empty vector.
     */
    private Vector getStyleVector(AestheticSpecification aestSpec,
                                 Vector roleItems) {
        Vector styleVec = new Vector();
        if (aestSpec instanceof ColorAestheticSpecification
                || aestSpec instanceof StyleAestheticSpecification) {
            ColorAffectType ca = null;
            if (aestSpec instanceof ColorAestheticSpecification) {
                ca = ((ColorAestheticSpecification) aestSpec).getAffect();
            }
            styleVec.add((ca != null && ca != ColorAffectType.MAIN) ? roleItems.get(STYLE_BORDERCOLOR_ROLETYPE) :
                    roleItems.get(STYLE_COLOR_ROLETYPE));
        } else if (aestSpec instanceof PatternAestheticSpecification) {
            styleVec.add(roleItems.get(STYLE_PATTERN_ROLETYPE));
        } else if (aestSpec instanceof DashAestheticSpecification) {
            styleVec.add(roleItems.get(STYLE_DASH_ROLETYPE));
        } else if (aestSpec instanceof ShapeAestheticSpecification) {
            styleVec.add(roleItems.get(STYLE_SHAPE_ROLETYPE));
        } else if (aestSpec instanceof SizeAestheticSpecification) {
            Specification parentSpec = aestSpec.getParent();
            if (parentSpec instanceof LineSpecification
                    || parentSpec instanceof PathSpecification) {
                styleVec.add(roleItems.get(STYLE_THICK_ROLETYPE));
            } else {
                styleVec.add(roleItems.get(STYLE_SIZE_ROLETYPE));
            }
        }
        return styleVec;
    }

    /**
     * A pie chart always yields slice. Otherwise stacking alone yields stack, x or z clustering
     * alone yields the matching cluster role, and both together are resolved per variable; the
     * default when there is neither stacking nor clustering is group.
     */
    private RoleType determineGroupRoleType(ElementSpecification elementSpec,
                                            VariableSpecification varSpec, Vector roleItems) {
        RoleType roleType = (RoleType) roleItems.get(GROUP_ROLETYPE);
        boolean stacked = ElementUtil.isStackedElement(elementSpec);
        boolean xclustered = TrinityUtil.isClusteredRole(elementSpec, "x");
        boolean zclustered = TrinityUtil.isClusteredRole(elementSpec, "z");
        if (TrinityUtil.isPieChart((GraphSpecification) elementSpec.findAncestorOfType(GraphSpecification.class))) {
            roleType = (RoleType) roleItems.get(SLICE_ROLETYPE);
        } else if (stacked && !(xclustered || zclustered)) {
            roleType = (RoleType) roleItems.get(STACK_ROLETYPE);
        } else if (xclustered && !stacked) {
            roleType = (RoleType) roleItems.get(XCLUSTER_ROLETYPE);
        } else if (zclustered && !stacked) {
            roleType = (RoleType) roleItems.get(ZCLUSTER_ROLETYPE);
        } else if (stacked && (xclustered || zclustered)) {
            // different kinds of variables get assigned to both clustering and stacking roles
            VariableSpecification xVarSpec = elementSpec.getX();
            VariableSpecification zVarSpec = elementSpec.getZ();
            // Specification objects are compared by identity: the element's own x variable becomes
            // x-cluster, its z variable becomes z-cluster, and any other variable becomes stack.
            if (xVarSpec == varSpec) {
                roleType = (RoleType) roleItems.get(XCLUSTER_ROLETYPE);
            } else if (zVarSpec == varSpec) {
                roleType = (RoleType) roleItems.get(ZCLUSTER_ROLETYPE);
            } else {
                roleType = (RoleType) roleItems.get(STACK_ROLETYPE);
            }
        }
        return roleType;
    }

    /**
     * Recomputes one flag per row from column 0, true where a variable object sits; this must run
     * after any change to the row set and before the unit helpers are used.
     */
    public void setVarFlags() {
        mVarFlags = new boolean[getRowCount()];
        for (int i = 0; i < mVarFlags.length; i++) {
            VariableObject varObj = (VariableObject) getValueAt(i, 0);
            mVarFlags[i] = (varObj != null) ? true : false;
        }
    }

    public boolean getVarFlag(int row) {
        return mVarFlags[row];
    }

    /**
     * A unit ends at row i when the next row starts a unit or i is the last row, and its column 0
     * cells are combined. Flags [T,F,F,T,F] give spans {0,1,2} and {3,4}; an empty table combines
     * nothing.
     */
    public void mergeCells() {
        int start = 0;
        ICellSpan cellAtt = (ICellSpan) getCellAttribute();
        for (int i = 0; i < mVarFlags.length; i++) {
            if ((i + 1 < mVarFlags.length && mVarFlags[i + 1]) || i == mVarFlags.length - 1) {
                doMergeCells(cellAtt, start, i);
                start = i + 1;
            }
        }
    }

    /**
     * Uses the same unit boundaries as mergeCells and splits the span anchored at each unit start,
     * so it must run while mVarFlags still describes the existing spans.
     */
    public void splitCell() {
        int start = 0;
        ICellSpan cellAtt = (ICellSpan) getCellAttribute();
        for (int i = 0; i < mVarFlags.length; i++) {
            if ((i + 1 < mVarFlags.length && mVarFlags[i + 1]) || i == mVarFlags.length - 1) {
                doSplitCell(cellAtt, start);
                start = i + 1;
            }
        }
    }

    /**
     * Splitting at the anchor cell in column 0 clears the whole span that was combined there.
     */
    private void doSplitCell(ICellSpan cellAtt, int row) {
        cellAtt.split(row, 0);
    }

    /**
     * For example r1 = 3 and r2 = 5 combine rows {3, 4, 5} in column 0.
     */
    private void doMergeCells(ICellSpan cellAtt, int r1, int r2) {
        int[] colArray = new int[]{0};
        int[] rowArray = new int[r2 - r1 + 1];
        for (int j = 0; j < rowArray.length; j++) {
            rowArray[j] = r1 + j;
        }
        cellAtt.combine(rowArray, colArray);
    }

    // override these methods so that they split and (re-)combine cells
    public void insertRow(int row, Vector rowData) {
        // Spans are split while the flags still match them, then the rows change, then flags and
        // spans are rebuilt; recomputing the flags first would split at the new boundaries and
        // leave the old spans in place.
        splitCell();
        super.insertRow(row, rowData);
        setVarFlags();
        mergeCells();
    }

    public void removeRow(int row) {
        splitCell();
        super.removeRow(row);
        setVarFlags();
        mergeCells();
    }

    public void addRow(Vector rowData) {
        splitCell();
        super.addRow(rowData);
        setVarFlags();
        mergeCells();
    }

    private boolean isExcludedRole(RoleType roleType) {
        return (roleType == null) || (roleType != null && roleType.isExcludeRole());
    }

    /**
     * The previous role and the unit's variable are captured before the write, because the write
     * and the row inserts or removes that follow can shift rows. An exclude role or null is stored
     * as null. This method is also called recursively from checkAndUpdateModel to hand the
     * previous role to another row.
     */
    public void setValueAt(Object value, int row, int column) {
        RoleType preRoleType = (RoleType) getValueAt(row, column);
        VariableObject varObj = getAssociatedVariableObject(row);
        // A null value counts as excluded, so passing null clears the role.
        boolean isExcluded = isExcludedRole((RoleType) value);
        super.setValueAt(!isExcluded ? value : null, row, column);
        checkAndUpdateModel(value, row, column, preRoleType, varObj, isExcluded);
    }

    public void checkAndUpdateModel(Object value, int row, int column, RoleType preRoleType,
                                    VariableObject varObj, boolean isExcluded) {
        // Unit bounds and counts are taken after the new value is written but before any row is
        // inserted or removed.
        int unitEndRow = getUnitEndBeforeRow(row);
        int emptyRoleNum = getNumEmptyRoleWithinUnit(row, column);
        boolean hasStructuralRole = hasStructuralRoleWithinUnit(row);

        // A role set on the unit's last free slot makes the unit grow by one empty row at its end.
        // For example, a unit [v, X], [null, null] at rows 4 to 5 whose row 5 is set to color gets
        // a new empty row 6.
        if (emptyRoleNum < 1 && !isExcluded) {
            insertRow(unitEndRow, new Vector());
        } else if (isExcluded) {
            //clean up unfinished role mapping if all structural roles are excluded
            if (!hasStructuralRole) {
                // Removes the unit's rows after the edited row from the bottom up. For example, a
                // unit at rows 4 to 6 whose row 4 is cleared loses row 6 and then row 5, leaving
                // [v, null] and dropping its style rows.
                for (; unitEndRow - 1 > row; unitEndRow--) {
                    removeRow(unitEndRow - 1);
                }
            } else if (emptyRoleNum > 1) {
                // The variable moves to the next row of its unit when its own row is removed.
                if (mVarFlags[row]) {
                    // When the cleared row is the unit's first row, the variable object is copied
                    // down first so the unit keeps its variable cell once that row is gone.
                    super.setValueAt(varObj, row + 1, COLUMN_VAR);
                }
                removeRow(row);
            }
        }
        // Leaving a row-panel role, whether by clearing it or changing it, renumbers every
        // row-panel item so the remaining holders are numbered from 1 without gaps.
        if (preRoleType != null && preRoleType.getIndex() == ROWPANEL_ROLETYPE) {
            if (value == null || ((RoleType) value).getIndex() != preRoleType.getIndex()) {
                updateAllPanelRoleItems(ROWPANEL_ROLETYPE);
            }
        }
        if (preRoleType != null && preRoleType.getIndex() == COLUMNPANEL_ROLETYPE) {
            if (value == null || ((RoleType) value).getIndex() != preRoleType.getIndex()) {
                updateAllPanelRoleItems(COLUMNPANEL_ROLETYPE);
            }
        }
        //no need to adjust matrix roletype
        if (value == null || ((RoleType) value).getIndex() == MATRIX_ROLETYPE) {
            return;
        }
        // update only for "repeated" role cell editor
        for (int i = 0; i < getRowCount(); i++) {
            RoleType roleType = (RoleType) getValueAt(i, column);
            if (i != row) {
                if (roleType != null && canSwap((RoleType) value, varObj, roleType, preRoleType, row, column)) {
                    setValueAt(preRoleType, i, column);
                    break;
                }
            }
        }
    }

    /**
     * Structural roles conflict when their texts match, so panel roles carrying different numbers
     * can coexist; style roles conflict when their indexes match, anywhere in the table. A
     * structural swap between a categorical and a non-categorical variable is refused with a
     * warning when the edited row had a previous role, and the edited cell is put back to that
     * role with the base setter, which triggers no further row changes.
     */
    private boolean canSwap(RoleType value, VariableObject varObj, RoleType roleType,
                            RoleType preRoleType, int row, int column) {
        boolean needToSwap = false;
        if (value.isStructuralRole()
                && value.isStructuralRole() == roleType.isStructuralRole()) {
            if (value.equalTo(roleType)) {
                needToSwap = true;
                VariableObject varObj2 = getVariableObjectByStructuralRoleIndex(roleType.index, row);
                if (preRoleType != null && varObj.isCatType() != varObj2.isCatType()) {
                    String msg = MessageFormat.format(UILocale.getLabel("UnifiedVarsPaletteSwapErrMsg"),
                            varObj.getLabel(), varObj2.getLabel(), value.role);
                    PaletteView.showWarningDialog(mAComponent, msg, UILocale.getLabel("UnifiedVarPaletteTitle"), false);
                    super.setValueAt(preRoleType, row, column);
                    needToSwap = false;
                }
            }
        } else if (value.isStyleRole()
                && value.isStyleRole() == roleType.isStyleRole()) {
            if (value.equalIndex(roleType)) {
                needToSwap = true;
            }
        }
        return needToSwap;
    }

    /**
     * Counts null cells of the column within the row's unit, from its start row up to the
     * exclusive end.
     */
    public int getNumEmptyRoleWithinUnit(int row, int column) {
        int unitStartRow = getUnitStartRow(row);
        int unitEndBeforeRow = getUnitEndBeforeRow(row);
        int num = 0;
        for (int i = unitStartRow; i < unitEndBeforeRow; i++) {
            Object value = getValueAt(i, column);
            if (value == null) num++;
        }
        return num;
    }

    /**
     * True if any role cell in the row's unit holds a structural role.
     */
    public boolean hasStructuralRoleWithinUnit(int row) {
        int unitStartRow = getUnitStartRow(row);
        int unitEndBeforeRow = getUnitEndBeforeRow(row);
        boolean hasStructRole = false;
        for (int i = unitStartRow; i < unitEndBeforeRow; i++) {
            RoleType value = (RoleType) getValueAt(i, COLUMN_ROLE);
            if (value != null && value.isStructuralRole()) {
                hasStructRole = true;
                break;
            }
        }
        return hasStructRole;
    }

    /**
     * Like hasStructuralRoleWithinUnit, but only structural roles that also fall in the group
     * range checked by isGroupRoleType count, and the given column is read.
     */
    public boolean hasGroupStructuralRoleWithinUnit(int row, int column) {
        int unitStartRow = getUnitStartRow(row);
        int unitEndBeforeRow = getUnitEndBeforeRow(row);
        boolean hasStructRole = false;
        for (int i = unitStartRow; i < unitEndBeforeRow; i++) {
            RoleType value = (RoleType) getValueAt(i, column);
            if (value != null && value.isStructuralRole() && value.isGroupRoleType()) {
                hasStructRole = true;
                break;
            }
        }
        return hasStructRole;
    }

    /**
     * Walks up to the nearest flagged row; returns 0 if none is found. row must be below the flag
     * count.
     */
    private int getUnitStartRow(int row) {
        int unitStartRow = 0;
        for (int i = row; i >= 0; i--) {
            if (mVarFlags[i]) {
                unitStartRow = i;
                break;
            }
        }
        return unitStartRow;
    }

    /**
     * find the start of the next unit
     * after the unit that contains "row"
     */
    private int getUnitEndBeforeRow(int row) {
        int unitEndRow = 0;
        // handle the last row
        if (row == mVarFlags.length - 1) {
            unitEndRow = mVarFlags.length;//end of last row
        } else {
            for (int i = row + 1; i < mVarFlags.length; i++) {
                if (mVarFlags[i] || i == mVarFlags.length - 1) {
                    unitEndRow = (mVarFlags[i]) ? i : i + 1;
                    break;
                }
            }
        }
        return unitEndRow;
    }

    /**
     * given any row of a unit, find the variable from
     * the first row of the same unit
     */
    public VariableObject getAssociatedVariableObject(int row) {
        return (VariableObject) getValueAt(getUnitStartRow(row), COLUMN_VAR);
    }

    /**
     * Counts rows holding panelRole whose unit variable differs from that of the given row, so the
     * row's own variable is never counted.
     */
    public int getMaxPanelNumber(int row, int panelRole) {
        int num = 0;
        VariableObject associatedVO = getAssociatedVariableObject(row);
        for (int i = 0; i < getRowCount(); i++) {
            RoleType roleType = (RoleType) getValueAt(i, COLUMN_ROLE);
            if (roleType != null && roleType.getIndex() == panelRole) {
                VariableObject varObj = getAssociatedVariableObject(i);
                if (!varObj.equals(associatedVO)) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * Returns the first row in table order whose role cell has the given index, or -1; any role
     * index works, not only structural ones.
     */
    public int getRowIndexByStructuralRoleIndex(int roleType) {
        int index = -1;
        for (int i = 0; i < getRowCount(); i++) {
            Object value = getValueAt(i, COLUMN_ROLE);
            if (value instanceof RoleType) {
                if (((RoleType) value).index == roleType) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * The search starts at row itself and stops at the unit's end; returns -1 when no style role
     * is found.
     */
    public int getFirstStyleRowIndexWithinUnit(int row) {
        int index = -1;
        int unitEndRow = getUnitEndBeforeRow(row);
        for (int i = row; i < unitEndRow; i++) {
            Object value = getValueAt(i, COLUMN_ROLE);
            if (value != null && ((RoleType) value).isStyleRole()) {
                index = i;
                break;
            }
        }
        return index;
    }

    //help to find if the structural row of the variable is already added to the table
    public int getStructuralRoleRowIndexByVariableId(String varId) {
        int index = -1;
        for (int i = 0; i < getRowCount(); i++) {
            Object value = getValueAt(i, COLUMN_VAR);
            if (value instanceof VariableObject) {
                if (((VariableObject) value).getId().equals(varId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Returns the role in the variable's start row, which is null when the variable is excluded or
     * has no row.
     */
    public RoleType getStructuralRoleByVariableId(String varId) {
        RoleType roleType = null;
        for (int i = 0; i < getRowCount(); i++) {
            Object value = getValueAt(i, COLUMN_VAR);
            if (value instanceof VariableObject) {
                if (((VariableObject) value).getId().equals(varId)) {
                    roleType = ((RoleType) getValueAt(i, COLUMN_ROLE));
                    break;
                }
            }
        }
        return roleType;
    }

    /**
     * Finds the first row holding the role index and returns its unit's variable, or null.
     */
    public VariableObject getVariableObjectByStructuralRoleIndex(int roleType) {
        VariableObject varObj = null;
        for (int i = 0; i < getRowCount(); i++) {
            Object value = getValueAt(i, COLUMN_ROLE);
            if (value instanceof RoleType) {
                if (((RoleType) value).index == roleType) {
                    varObj = getAssociatedVariableObject(i);
                    break;
                }
            }
        }
        return varObj;
    }

    /**
     * Same as the single-argument form but skips excludedRow, so canSwap finds the other holder
     * rather than the row just edited.
     */
    public VariableObject getVariableObjectByStructuralRoleIndex(int roleType, int excludedRow) {
        VariableObject varObj = null;
        for (int i = 0; i < getRowCount(); i++) {
            Object value = getValueAt(i, COLUMN_ROLE);
            if (value instanceof RoleType) {
                if (((RoleType) value).index == roleType) {
                    if (i != excludedRow) {
                        varObj = getAssociatedVariableObject(i);
                        break;
                    }
                }
            }
        }
        return varObj;
    }

    /**
     * Returns the first row holding the role index, or -1.
     */
    public int getRoleRowInTable(int roleType) {
        int index = -1;
        Object value;
        for (int i = 0; i < getRowCount(); i++) {
            value = getValueAt(i, COLUMN_ROLE);
            if (value instanceof RoleType) {
                if (((RoleType) value).index == roleType) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Matches by the full role text, label plus " (num)", and reads column 0 of the matching row
     * itself rather than the unit's start row.
     */
    public VariableObject getVariableObjectByPanelNum(int roleType, int num) {
        VariableObject varObj = null;
        String thisRole = RoleType.getPanelRoleTypeNameWithNum(roleType, num);
        for (int i = 0; i < getRowCount(); i++) {
            Object value = getValueAt(i, COLUMN_ROLE);
            if (value instanceof RoleType) {
                if (((RoleType) value).role.equals(thisRole)) {
                    varObj = (VariableObject) getValueAt(i, COLUMN_VAR);
                    break;
                }
            }
        }
        return varObj;
    }

    /**
     * Collects column 0 of every row holding the index, in table order; that cell is null for a
     * row that is not a unit's start.
     */
    public ArrayList getVariableObjectsByStructuralRoleIndex(int roleType) {
        ArrayList listOfVarObjs = new ArrayList();
        for (int i = 0; i < getRowCount(); i++) {
            Object value = getValueAt(i, COLUMN_ROLE);
            if (value instanceof RoleType) {
                if (((RoleType) value).index == roleType) {
                    listOfVarObjs.add(getValueAt(i, COLUMN_VAR));
                }
            }
        }
        return listOfVarObjs;
    }

    /**
     * Looks up numbers 1 to n, where n is the count of rows holding the panel role; a gap in the
     * numbering yields a null entry, which updateAllPanelRoleItems prevents by numbering holders
     * contiguously.
     */
    public ArrayList getVariableObjectsByPanelRole(int panelRoleType) {
        ArrayList listOfVarObjs = new ArrayList();
        int num = getCountForRoleType(panelRoleType);
        for (int i = 1; i <= num; i++) {
            VariableObject varObj = getVariableObjectByPanelNum(panelRoleType, i);
            listOfVarObjs.add(varObj);
        }
        return listOfVarObjs;
    }

    private int getCountForRoleType(int roleType) {
        int count = 0;
        for (int i = 0; i < getRowCount(); i++) {
            Object value = getValueAt(i, COLUMN_ROLE);
            if (value instanceof RoleType) {
                if (((RoleType) value).index == roleType) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Collects the style roles directly below row within its unit, stopping at the first non-style
     * cell such as the empty slot. With autoSetStyle and no style found, the variable's color item
     * is returned instead. A row of -1 yields an empty vector.
     */
    public Vector getStyleVector(int row, boolean autoSetStyle) {
        Vector vec = new Vector();
        if (row > -1) {
            int unitEndBeforeRow = getUnitEndBeforeRow(row);
            int i = row + 1;
            while (i < unitEndBeforeRow) {
                Object value = getValueAt(i, COLUMN_ROLE);
                if (value instanceof RoleType && ((RoleType) value).isStyleRole()) {
                    vec.add(value);
                } else {
                    break;
                }
                i++;
            }
            if (autoSetStyle && vec.size() == 0) {
                Vector roleItems = getRoleItems(row);
                vec.add(roleItems.get(VariablesTableModel.STYLE_COLOR_ROLETYPE));
            }
        }
        return vec;
    }

    /**
     * Both models are refreshed first so each bag holds the roles currently in the table;
     * variables are matched by id, and this model's rows are then rebuilt from its bags.
     */
    public void copyStructuralRoles(VariablesTableModel srcTableModel) {
        //refresh the bags before unbagging
        srcTableModel.refreshVariableBags();
        refreshVariableBags();
        Vector srcBags = srcTableModel.getVariableBags();
        for (int j = 0; j < mVariableBags.size(); j++) {
            VariableBag currVarBag = (VariableBag) mVariableBags.get(j);
            for (int i = 0; i < srcBags.size(); i++) {
                VariableBag srcVarBag = (VariableBag) srcBags.get(i);
                if (currVarBag.getVarObj().getId().equals(srcVarBag.getVarObj().getId())) {
                    currVarBag.copyStructuralRoles(srcVarBag);
                }
            }
        }
        setDataFromVariableBags(mVariableBags, this);
    }

    public boolean hasRoleType(int roleType, int excludedRow) {
        boolean roleExist = false;
        for (int i = 0; i < getRowCount(); i++) {
            RoleType value = (RoleType) getValueAt(i, COLUMN_ROLE);
            if (i != excludedRow && value != null && value.index == roleType) {
                roleExist = true;
                break;
            }
        }
        return roleExist;
    }

    /**
     * Element type 3 leaves group roles alone. Type 1 turns the first categorical group or stack
     * holder into stack, and type 2 turns the first categorical holder among x-cluster, group,
     * stack and z-cluster into x-cluster. Other types turn the first categorical stack or cluster
     * holder into stack when one exists, and otherwise keep a categorical group holder as group.
     * Each changed or kept variable is recorded in varClearedList so excludeTheRest leaves it
     * alone.
     */
    public void preSettingOnGroupRole(int elementType, Vector varClearedList) {
        // on different cases of mixed element layers, adjust group role settings
        if (elementType == 3) {
            return;
        } else if (elementType == 1) {
            setRoleTypeCellValue(new int[]{GROUP_ROLETYPE, STACK_ROLETYPE}, STACK_ROLETYPE, true, varClearedList);
        } else if (elementType == 2) {
            setRoleTypeCellValue(new int[]{XCLUSTER_ROLETYPE, GROUP_ROLETYPE, STACK_ROLETYPE, ZCLUSTER_ROLETYPE},
                    XCLUSTER_ROLETYPE, true, varClearedList);
        } else {
            if (haveClusterRoleAssigned())
                setRoleTypeCellValue(new int[]{STACK_ROLETYPE, XCLUSTER_ROLETYPE, ZCLUSTER_ROLETYPE}, STACK_ROLETYPE, true, varClearedList);
            else if (haveStackRoleAssigned())
                setRoleTypeCellValue(new int[]{STACK_ROLETYPE, XCLUSTER_ROLETYPE, ZCLUSTER_ROLETYPE}, STACK_ROLETYPE, true, varClearedList);
            else
                setRoleTypeCellValue(new int[]{GROUP_ROLETYPE}, GROUP_ROLETYPE, true, varClearedList);
        }
    }

    /**
     * Each invalid style among indexes 18 to 23 is remapped, on its first holding row only, to the
     * first valid alternative; a row with no valid alternative keeps its role. For example,
     * element type 4 with pattern: shape is invalid there, and dash passes every rule, so the row
     * becomes dash.
     */
    public void preSettingOnStyleRole(int elementType) {
        // handle incompatible cases
        for (int i = STYLE_PATTERN_ROLETYPE; i <= STYLE_BORDERCOLOR_ROLETYPE; i++) {
            int rowToUpdate = getRoleRowInTable(i);
            if (rowToUpdate > -1 && !isValidStyleRole(elementType, i)) {
                if (i == STYLE_PATTERN_ROLETYPE) {
                    setStyleRoleCellValue(elementType, new int[]{STYLE_SHAPE_ROLETYPE, STYLE_DASH_ROLETYPE}, rowToUpdate);
                } else if (i == STYLE_THICK_ROLETYPE) {
                    setStyleRoleCellValue(elementType, new int[]{STYLE_SIZE_ROLETYPE}, rowToUpdate);
                } else if (i == STYLE_SHAPE_ROLETYPE) {
                    setStyleRoleCellValue(elementType, new int[]{STYLE_PATTERN_ROLETYPE, STYLE_DASH_ROLETYPE}, rowToUpdate);
                } else if (i == STYLE_SIZE_ROLETYPE) {
                    setStyleRoleCellValue(elementType, new int[]{STYLE_THICK_ROLETYPE}, rowToUpdate);
                } else if (i == STYLE_BORDERCOLOR_ROLETYPE) {
                    setStyleRoleCellValue(elementType, new int[]{STYLE_COLOR_ROLETYPE}, rowToUpdate);
                }
            }
        }
        // set the default color mapping
        if (elementType != 7 && elementType != 9) {
            setRoleTypeCellValue(new int[]{STYLE_BORDERCOLOR_ROLETYPE, STYLE_COLOR_ROLETYPE},
                    STYLE_COLOR_ROLETYPE, true, null);
        } else {
            setRoleTypeCellValue(new int[]{STYLE_COLOR_ROLETYPE, STYLE_BORDERCOLOR_ROLETYPE},
                    STYLE_BORDERCOLOR_ROLETYPE, true, null);
        }
    }

    /**
     * Pattern is valid only for types 0, 1, 2 and 8, thickness only for 2, 4, 5 and 6, shape only
     * for 7 and 9, and size only for 1, 2, 7 and 9; border color is invalid for 2, 4, 5 and 6.
     * Color and dash pass every rule. For example, type 2 allows pattern, thickness and size but
     * not border color.
     */
    public boolean isValidStyleRole(int elementType, int styleType) {
        boolean isValid = true;
        boolean lineType = elementType == 4
                || elementType == 5
                || elementType == 6
                || elementType == 2;
        boolean barInline = elementType == 1
                || elementType == 0
                || elementType == 8
                || elementType == 2;
        boolean boxPlot = elementType == 7
                || elementType == 9;
        if (styleType == VariablesTableModel.STYLE_PATTERN_ROLETYPE && !barInline) {
            isValid = false;
        } else if (styleType == VariablesTableModel.STYLE_THICK_ROLETYPE && !lineType) {
            isValid = false;
        } else if (styleType == VariablesTableModel.STYLE_SHAPE_ROLETYPE && !boxPlot) {
            isValid = false;
        } else if (styleType == VariablesTableModel.STYLE_SIZE_ROLETYPE
                && !boxPlot
                && elementType != 1
                && elementType != 2) {
            isValid = false;
        } else if (styleType == VariablesTableModel.STYLE_BORDERCOLOR_ROLETYPE && lineType) {
            isValid = false;
        }
        return isValid;
    }

    /*
     * adjust element role settings based on the incoming elementType
     */
    public void preSettingOnTypeSelection(int elementType) {
        // Collects the variables whose roles are kept or reassigned; excludeTheRest later clears
        // every variable not in it.
        Vector varToClearedList = new Vector();
        if (elementType == 9) {
            // For type 9 the first continuous, non-dummy x holder and then the first such y holder
            // become matrix; all others are excluded, and the first non-dummy excluded variable of
            // any kind is made matrix as well.
            setRoleTypeCellValue(new int[]{XAXIS_ROLETYPE}, MATRIX_ROLETYPE, false, true, true, varToClearedList);
            setRoleTypeCellValue(new int[]{YAXIS_ROLETYPE}, MATRIX_ROLETYPE, false, true, true, varToClearedList);
            excludeTheRest(varToClearedList);
            assignFirstExcludedVariable(MATRIX_ROLETYPE, false, false, true);
        } else if (elementType == 8) {
            // For type 8 the first categorical non-dummy holder among the listed grouping and
            // panel roles becomes slice, and the first non-dummy y holder becomes x.
            setRoleTypeCellValue(new int[]{XAXIS_ROLETYPE, GROUP_ROLETYPE, STACK_ROLETYPE,
                    XCLUSTER_ROLETYPE, ZCLUSTER_ROLETYPE, ROWPANEL_ROLETYPE, COLUMNPANEL_ROLETYPE},
                    SLICE_ROLETYPE, true, false, true, varToClearedList);
            setRoleTypeCellValue(new int[]{YAXIS_ROLETYPE}, XAXIS_ROLETYPE, false, false, true, varToClearedList);
            // Mapping a role onto itself only records a categorical holder as kept, so it survives
            // excludeTheRest.
            setRoleTypeCellValue(new int[]{ROWPANEL_ROLETYPE}, ROWPANEL_ROLETYPE, true, false, true, varToClearedList);
            setRoleTypeCellValue(new int[]{COLUMNPANEL_ROLETYPE}, COLUMNPANEL_ROLETYPE, true, false, true, varToClearedList);

            excludeTheRest(varToClearedList);

            // if no variable has the x role, assign the first excluded one
            if (!haveRoleAssigned(XAXIS_ROLETYPE)) {
                assignFirstExcludedVariable(XAXIS_ROLETYPE, false, false, true);
            }
        } else {
            // handle role swapping when variables are moved to slice
            if (haveRoleAssigned(SLICE_ROLETYPE)) {
                // x -> y, slice -> x
                setRoleTypeCellValue(new int[]{XAXIS_ROLETYPE}, YAXIS_ROLETYPE, false, varToClearedList);
                // Runs after x has moved to y, so the former slice variable is the only x holder;
                // in the reverse order getRowIndexByStructuralRoleIndex could pick it up again as
                // the x to move.
                setRoleTypeCellValue(new int[]{SLICE_ROLETYPE}, XAXIS_ROLETYPE, false, varToClearedList);
            } else {
                // Type 2 takes its x from the first categorical holder of any of the listed roles;
                // other types take the first holder of x or matrix, of any kind.
                if (elementType == 2) {
                    setRoleTypeCellValue(new int[]{XAXIS_ROLETYPE, MATRIX_ROLETYPE, SLICE_ROLETYPE, GROUP_ROLETYPE,
                            STACK_ROLETYPE, XCLUSTER_ROLETYPE, ZCLUSTER_ROLETYPE}, XAXIS_ROLETYPE, true, varToClearedList);
                } else {
                    setRoleTypeCellValue(new int[]{XAXIS_ROLETYPE, MATRIX_ROLETYPE}, XAXIS_ROLETYPE, false, varToClearedList);
                }
                // The first continuous holder of y or matrix becomes y; dummy variables are
                // skipped only for type 2.
                if (haveRoleAssigned(YAXIS_ROLETYPE) || haveRoleAssigned(MATRIX_ROLETYPE))
                    setRoleTypeCellValue(new int[]{YAXIS_ROLETYPE, MATRIX_ROLETYPE}, YAXIS_ROLETYPE, false, true,
                            (elementType == 2), varToClearedList);
            }
            // Mapping z and the panel roles onto themselves records their holders as kept,
            // whatever their kind.
            setRoleTypeCellValue(new int[]{ZAXIS_ROLETYPE}, ZAXIS_ROLETYPE, false, varToClearedList);
            setRoleTypeCellValue(new int[]{ROWPANEL_ROLETYPE},
                    ROWPANEL_ROLETYPE, false, varToClearedList);
            setRoleTypeCellValue(new int[]{COLUMNPANEL_ROLETYPE},
                    COLUMNPANEL_ROLETYPE, false, varToClearedList);

            // Group roles are settled before excludeTheRest so that the group variables it keeps
            // are already in the list.
            preSettingOnGroupRole(elementType, varToClearedList);

            // After the exclusion, element type 2 fills an empty x with the first categorical
            // non-dummy excluded variable and an empty y with the first continuous one.
            excludeTheRest(varToClearedList);

            // if x or y has no variable, assign the first fitting excluded one
            if (elementType == 2) {
                if (!haveRoleAssigned(XAXIS_ROLETYPE)) {
                    assignFirstExcludedVariable(XAXIS_ROLETYPE, true, false, true);
                }
                if (!haveRoleAssigned(YAXIS_ROLETYPE)) {
                    assignFirstExcludedVariable(YAXIS_ROLETYPE, false, true, true);
                }
            }
        }

        // Runs for every element type, after the structural roles are settled.
        preSettingOnStyleRole(elementType);
    }

    /**
     * Clears, through the full setValueAt, the start row of every bag's variable not in the list,
     * so its unit also loses its style rows and panel numbering is redone. For example, [v, X],
     * [null, Color], [empty] collapses to [v, null].
     */
    private void excludeTheRest(Vector varToClearedList) {
        for (int i = 0; i < mVariableBags.size(); i++) {
            VariableBag vBag = ((VariableBag) mVariableBags.get(i));
            VariableObject varObj = vBag.getVarObj();
            boolean toClear = false;
            for (int j = 0; j < varToClearedList.size(); j++) {
                Object varToClearObj = varToClearedList.get(j);
                if (varObj.equals(varToClearObj)) {
                    toClear = true;
                    break;
                }
            }
            int rowIndex = getStructuralRoleRowIndexByVariableId(varObj.getId());
            if (!toClear && rowIndex > -1) {
                setValueAt(null, rowIndex, COLUMN_ROLE);
            }
        }
    }

    /**
     * Considers variables of any kind unless amongCat is set, and does not skip dummy variables.
     */
    private void setRoleTypeCellValue(int[] roleTypeValues, int roleType, boolean amongCat, Vector varClearedList) {
        setRoleTypeCellValue(roleTypeValues, roleType, amongCat, false, false, varClearedList);
    }

    /**
     * @param roleTypeValues role values that incoming role to swap from
     * @param roleType       role value of the incoming role type
     * @param amongCat       flag to indicate if the roleTypeValues is among categorical type variables or all
     * @param amongCon       flag to indicate if the roleTypeValues is among continuous type variables or all
     * @param checkifDummy   flag to indicate if the dummy variable should be exempt from selection
     * @param varClearedList temp holder of variable that has been assigned to a dimension role
     */
    private void setRoleTypeCellValue(int[] roleTypeValues, int roleType, boolean amongCat, boolean amongCon, boolean checkifDummy, Vector varClearedList) {
        for (int i = 0; i < roleTypeValues.length; i++) {
            int rowIndex = getRowIndexByStructuralRoleIndex(roleTypeValues[i]);
            if (rowIndex > -1) {
                VariableObject varObj = getAssociatedVariableObject(rowIndex);
                if ((!checkifDummy || !varObj.isDummyVariableObj())
                        && (!amongCat && !amongCon
                        || amongCat && varObj.isCatType()
                        || amongCon && !varObj.isCatType())) {
                    Object newRole = getRoleItems(rowIndex).get(roleType);
                    super.setValueAt(newRole, rowIndex, COLUMN_ROLE);
                    if (varClearedList != null) varClearedList.add(varObj);
                    return;
                }
            }
        }
    }

    /**
     * Picks the first unit start row with a null role that passes the filters and sets the role
     * with the base setter, so the unit gets no empty slot row after it.
     */
    private void assignFirstExcludedVariable(int roleType, boolean amongCat, boolean amongCon, boolean checkifDummy) {
        for (int r = 0; r < getRowCount(); r++) {
            Object varObjObj = getValueAt(r, 0);
            if (varObjObj instanceof VariableObject) {
                VariableObject firstExcludedVarObj = (VariableObject) varObjObj;
                if ((!checkifDummy || !firstExcludedVarObj.isDummyVariableObj())
                        && getValueAt(r, COLUMN_ROLE) == null
                        && (!amongCat && !amongCon
                        || amongCat && firstExcludedVarObj.isCatType()
                        || amongCon && !firstExcludedVarObj.isCatType())) {
                    Object newRole = getRoleItems(r).get(roleType);
                    super.setValueAt(newRole, r, COLUMN_ROLE);
                    return;
                }
            }
        }
    }

    /**
     * Sets the first style in the given order that isValidStyleRole accepts, using the row's own
     * role items; if none is accepted, the row is left unchanged.
     */
    private void setStyleRoleCellValue(int elementType, int[] styleTypeValues, int rowToUpdate) {
        for (int i = 0; i < styleTypeValues.length; i++) {
            if (isValidStyleRole(elementType, styleTypeValues[i])) {
                Object newRole = getRoleItems(rowToUpdate).get(styleTypeValues[i]);
                super.setValueAt(newRole, rowToUpdate, COLUMN_ROLE);
                break;
            }
        }
    }

    /**
     * Copies each variable's start-row role and the style roles below it into its bag. Each bag's
     * variable must still have a row, since the index found is passed straight to getValueAt.
     */
    public void refreshVariableBags() {
        for (int i = 0; i < mVariableBags.size(); i++) {
            VariableBag vBag = (VariableBag) mVariableBags.get(i);
            int rowIndex = getStructuralRoleRowIndexByVariableId(vBag.getVarObj().getId());
            vBag.setRoleType((RoleType) getValueAt(rowIndex, COLUMN_ROLE));
            Vector styleVector = getStyleVector(rowIndex, false);
            vBag.setStyles(styleVector);
        }
    }

    /**
     * Returns null for an axis other than "x", "y" or "z", or when no variable holds that axis.
     */
    public String getVariableLabelByRole(String axis) {
        String name = null;
        VariableObject varObj = null;
        if (axis.equals("x")) {
            varObj = getVariableObjectByStructuralRoleIndex(XAXIS_ROLETYPE);
        } else if (axis.equals("y")) {
            varObj = getVariableObjectByStructuralRoleIndex(YAXIS_ROLETYPE);
        } else if (axis.equals("z")) {
            varObj = getVariableObjectByStructuralRoleIndex(ZAXIS_ROLETYPE);
        }
        if (varObj != null) {
            name = varObj.getLabel();
        }
        return name;
    }

    public boolean haveAxisRoleAssigned(String axis) {
        // An axis other than "x", "y" or "z" maps to the exclude index.
        return haveRoleAssigned(RoleType.mapAxisRoleValue(axis));
    }

    public boolean haveRoleAssigned(int roleIndex) {
        return getVariableObjectByStructuralRoleIndex(roleIndex) != null;
    }

    public boolean haveClusterRoleAssigned() {
        VariableObject xCluster = getVariableObjectByStructuralRoleIndex(XCLUSTER_ROLETYPE);
        VariableObject zCluster = getVariableObjectByStructuralRoleIndex(ZCLUSTER_ROLETYPE);
        return xCluster != null || zCluster != null;
    }

    public boolean haveStackRoleAssigned() {
        VariableObject stack = getVariableObjectByStructuralRoleIndex(STACK_ROLETYPE);
        return stack != null;
    }

    /**
     * Holds one variable's state between table rebuilds: its structural role, its style roles and
     * its own role combo items, whose RoleType objects are the ones placed into table cells.
     */
    public class VariableBag implements Cloneable {
        VariableObject varObj;
        RoleType roleType;
        Vector styles;
        Vector roleItems;

        public VariableBag(VariableObject varObj) {
            this.varObj = varObj;
        }

        public VariableBag(VariableObject varObj, RoleType roleType, Vector styles) {
            this.varObj = varObj;
            this.roleType = roleType;
            this.styles = styles;
        }

        public VariableObject getVarObj() {
            return varObj;
        }

        /**
         * The variable and the role are cloned; the styles vector is copied, but its RoleType
         * elements are shared.
         */
        public Object clone() {
            try {
                VariableBag vBag = (VariableBag) super.clone();
                vBag.varObj = (VariableObject) varObj.clone();
                if (roleType != null)
                    vBag.roleType = (RoleType) roleType.clone();
                if (styles != null)
                    vBag.styles = (Vector) styles.clone();
                roleItems = (Vector) roleItems.clone();
                return vBag;
            } catch (CloneNotSupportedException e) {
                throw new InternalError();
            }
        }

        public void copyStructuralRoles(VariableBag srcBag) {
            // Only a structural source role is copied. A non-group source role clears the styles,
            // while a group source role leaves them as they are.
            if (srcBag.roleType != null && srcBag.roleType.isStructuralRole()) {
                roleType = (RoleType) srcBag.roleType.clone();
                if (srcBag.roleType.isGroupRoleType()) {
                    // it should not change any style assignments when
                    // the roletype (which is a group role type) will not have style options
                    if (!roleType.isGroupRoleType()) {
                        styles = (Vector) srcBag.styles.clone();
                    }
                } else {
                    styles = null;
                }
            }
        }

        public void setVarObj(VariableObject varObj) {
            this.varObj = varObj;
        }

        public void setRoleItems(Vector roleItems) {
            this.roleItems = roleItems;
        }

        public Vector getRoleItems() {
            return roleItems;
        }

        public RoleType getRoleType() {
            return roleType;
        }

        public void setRoleType(RoleType roleType) {
            this.roleType = roleType;
        }

        public Vector getStyles() {
            return styles;
        }

        public void setStyles(Vector styles) {
            this.styles = styles;
        }

        /**
         * Creates the style list on first use.
         */
        public void addStyle(RoleType styleRoleType) {
            if (styles == null) styles = new Vector();
            styles.add(styleRoleType);
        }

        public void addStyleVector(Vector vec) {
            if (styles == null) styles = new Vector();
            for (int i = 0; i < vec.size(); i++) {
                styles.add(vec.get(i));
            }
        }
    }

    /**
     * A role's display text paired with its index. Text equality (equalTo) tells numbered panel
     * roles apart, while index equality (equalIndex) treats all numbers of one panel kind as the
     * same role.
     */
    public static class RoleType implements Cloneable {
        String role;
        int index;

        public RoleType(String role, int index) {
            this.role = role;
            this.index = index;
        }

        public String toString() {
            return role;
        }

        /**
         * modify the role name, and retain the index.
         */
        public void setRoleText(String role) {
            this.role = role;
        }

        public boolean equalTo(RoleType aRole2) {
            return role.equals(aRole2.role);
        }

        public boolean equalIndex(RoleType aRole2) {
            return index == aRole2.index;
        }

        public boolean isExcludeRole() {
            return isExcludeRole(index);
        }

        public boolean isStructuralRole() {
            return isStructuralRole(index);
        }

        public boolean isStyleRole() {
            return isStyleRole(index);
        }

        public int getIndex() {
            return index;
        }

        /**
         * Shallow copy; if cloning fails, the trace is printed and null is returned.
         */
        public Object clone() {
            RoleType roleType2 = null;
            try {
                roleType2 = (RoleType) super.clone();
            } catch (CloneNotSupportedException e) {
                CETracer.printStackTrace(e, MyEditor.debug);
            }
            return roleType2;
        }

        /**
         * True for indexes 6 to 11 inclusive, which covers slice, group, stack and both cluster
         * roles.
         */
        public boolean isGroupRoleType() {
            boolean isGroup = false;
            int i = VariablesTableModel.SLICE_ROLETYPE;
            while (i <= VariablesTableModel.ZCLUSTER_ROLETYPE) {
                if (index == i) {
                    isGroup = true;
                    break;
                }
                i++;
            }
            return isGroup;
        }

        public static boolean isStructuralRole(int roleType) {
            return roleType == VariablesTableModel.XAXIS_ROLETYPE
                    || roleType == VariablesTableModel.YAXIS_ROLETYPE
                    || roleType == VariablesTableModel.ZAXIS_ROLETYPE
                    || roleType == VariablesTableModel.MATRIX_ROLETYPE
                    || roleType == VariablesTableModel.SLICE_ROLETYPE
                    || roleType == VariablesTableModel.GROUP_ROLETYPE
                    || roleType == VariablesTableModel.STACK_ROLETYPE
                    || roleType == VariablesTableModel.XCLUSTER_ROLETYPE
                    || roleType == VariablesTableModel.ZCLUSTER_ROLETYPE
                    || roleType == VariablesTableModel.ROWPANEL_ROLETYPE
                    || roleType == VariablesTableModel.COLUMNPANEL_ROLETYPE;
        }

        /**
         * The structural roles outside the group range checked by isGroupRoleType: the axes,
         * matrix and the two panel roles.
         */
        public static boolean isNonGroupStructuralRole(int roleType) {
            return roleType == VariablesTableModel.XAXIS_ROLETYPE
                    || roleType == VariablesTableModel.YAXIS_ROLETYPE
                    || roleType == VariablesTableModel.ZAXIS_ROLETYPE
                    || roleType == VariablesTableModel.MATRIX_ROLETYPE
                    || roleType == VariablesTableModel.ROWPANEL_ROLETYPE
                    || roleType == VariablesTableModel.COLUMNPANEL_ROLETYPE;
        }

        public static boolean isPanelingRole(int roleType) {
            return roleType == VariablesTableModel.ROWPANEL_ROLETYPE
                    || roleType == VariablesTableModel.COLUMNPANEL_ROLETYPE;
        }

        public static boolean isStyleRole(int roleType) {
            return roleType == VariablesTableModel.STYLE_COLOR_ROLETYPE
                    || roleType == VariablesTableModel.STYLE_DASH_ROLETYPE
                    || roleType == VariablesTableModel.STYLE_PATTERN_ROLETYPE
                    || roleType == VariablesTableModel.STYLE_THICK_ROLETYPE
                    || roleType == VariablesTableModel.STYLE_SHAPE_ROLETYPE
                    || roleType == VariablesTableModel.STYLE_SIZE_ROLETYPE
                    || roleType == VariablesTableModel.STYLE_BORDERCOLOR_ROLETYPE;
        }

        public static boolean isExcludeRole(int roleType) {
            return roleType == VariablesTableModel.EXCLUDE_ROLETYPE;
        }

        public static String mapAxisRoleValue(int row) {
            String axis = null;
            if (row == VariablesTableModel.XAXIS_ROLETYPE) {
                axis = "x";
            } else if (row == VariablesTableModel.YAXIS_ROLETYPE) {
                axis = "y";
            } else if (row == VariablesTableModel.ZAXIS_ROLETYPE) {
                axis = "z";
            }
            return axis;
        }

        /**
         * Any string other than "x", "y" or "z" yields the exclude index.
         */
        public static int mapAxisRoleValue(String axisRole) {
            int role = VariablesTableModel.EXCLUDE_ROLETYPE;
            if (axisRole.equals("x")) {
                role = VariablesTableModel.XAXIS_ROLETYPE;
            } else if (axisRole.equals("y")) {
                role = VariablesTableModel.YAXIS_ROLETYPE;
            } else if (axisRole.equals("z")) {
                role = VariablesTableModel.ZAXIS_ROLETYPE;
            }
            return role;
        }

        /**
         * Builds the same "label (count)" text that updatePanelRoleItem writes, so
         * getVariableObjectByPanelNum can match rows by text; the label must contain '('.
         */
        public static String getPanelRoleTypeNameWithNum(int roleType, int count) {
            String name = UILocale.getLabel(VariablesTableModel.kRoleKeyPrefix + roleType);
            int nextIndex = name.indexOf('(');
            name = name.substring(0, nextIndex).trim() + " (" + count + ")";
            return name;
        }
    }
}
