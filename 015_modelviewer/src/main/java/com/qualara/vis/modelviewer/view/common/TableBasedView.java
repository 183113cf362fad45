/*
 * Builds a table visualization specification for one view from a table template, row, column and
 * value variables. `getSpecification` loads the template and defines each value variable with its
 * label aesthetic. It then defines the row and column variables as nested chains, lets a subclass
 * adjust the table and finally applies the shared style and right alignment. The protected helpers
 * depend on the spec with id "graph", on the facet layout that `addFaceting` ensures and on the
 * variable ids "row", "row1"…, "column", "column1"… created there, so they only work on a spec
 * built this way. `getSources` wraps the single source a subclass supplies.
 */
package com.qualara.vis.modelviewer.view.common;

import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.facet.AddNestVariableAction;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.action.variable.SetVariableSortAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Base class for views rendered as tables.
 */
public abstract class TableBasedView extends View {
    protected static final String SOURCE_NAME = "tableSource";
    /**
     * Row source variable names, outermost first; index 0 becomes id "row" and index i becomes
     * "row"+i, nested under the previous one.
     */
    private String[] rowVars;
    /**
     * Column source variable names with the same scheme ("column", "column1", …); their count
     * fixes the required length of every number-column entry.
     */
    private String[] columnVars;
    /**
     * Value variable names, parallel to `valueType`; index 0 gets ids "value"/"labeling", index i
     * gets "value"+i/"labeling"+i.
     */
    private String[] valueVars;
    private VariableType[] valueType;
    /**
     * Stays null until `setNumberColumns` is given a non-null argument; each entry lists one
     * column's category values in `columnVars` order.
     */
    private String[][] numberColumn;

    protected TableBasedView(final ViewType inType, final DataModel inModel, final String[] inRowVars,
                             final String[] inColumnVars, final String[] inValueVars, final VariableType[] inValueType) {
        super(inType, inModel);

        // Assertions only run with -ea; without them an empty row or column array fails later in
        // `addFaceting`, which reads index 0 of each. A value-type array shorter than the value
        // array fails in `addValueVariables`.
        assert inValueType.length == inValueVars.length;
        assert inRowVars.length > 0;
        assert inColumnVars.length > 0;
        // The arrays are stored by reference, so later changes made by the caller to them show up
        // in the next built specification.
        rowVars = inRowVars;
        columnVars = inColumnVars;
        valueVars = inValueVars;
        valueType = inValueType;
    }

    /**
     * No length check here; the new rows take effect the next time `getSpecification` runs
     * `addFaceting`.
     */
    public void setRowVars(final String[] inRowVars) {
        rowVars = inRowVars;
    }

    @Override
    public List<Source> getSources(final Locale locale) throws VisualizationException {
        // Holds zero or one source: a null from `getSource` yields an empty list rather than a
        // list holding null.
        final List<Source> result = new LinkedList<>();

        final Source mainSrc = getSource(locale);
        if (null != mainSrc) {
            result.add(mainSrc);
        }

        return result;
    }

    /**
     * Builds the table from the 'simpletable.xml' template: adds the value
     * variables and the nested row and column variables, lets subclasses
     * customize the table, then applies 'modelViewerTable.vizstyle' and the
     * right-aligned number columns.
     */
    @Override
    public VisualizationSpecification getSpecification(final Locale locale) throws VisualizationException {
        final VisualizationSpecification vizSpec = makeSpecFromResource("simpletable.xml");
        addValueVariables(vizSpec);
        addFaceting(vizSpec);
        // Runs after `addFaceting`, so overrides can index facet levels and look up the row and
        // column ids. It runs before `applyUnifiedStyle`, so the vizstyle and alignment are
        // applied on top of the customized spec.
        customizeTable(vizSpec, locale);
        applyUnifiedStyle(vizSpec);

        return vizSpec;
    }

    public void setNumberColumns(final List<String[]> inColumns) {
        // A null list throws `NullPointerException` here; validation happens in the varargs
        // overload.
        setNumberColumns(inColumns.toArray(new String[0][ ]));
    }

    /**
     * Set Aligned-Right columns, these column only contain number values. Every
     * sub-array identifies one column by its category values, ordered like
     * {@link #columnVars}, so every sub-array must have
     * arr.length = columnVars.length<br/>
     */
    public void setNumberColumns(final String[]... inColumns) {
        // Null leaves any previously stored columns unchanged.
        if (null == inColumns) {
            return;
        }
        // Every entry is checked before storing, so one bad entry throws and keeps the old value.
        // For example, with column variables {Year, Quarter}, {"2020","Q1"} passes and {"2020"}
        // throws.
        for (String[] aColumn : inColumns) {
            if (aColumn.length != columnVars.length) {
                throw new IllegalArgumentException(
                        "Every string array should have same length with ColumnVars!");
            }
        }
        // Only stored here; the alignment is built when `getSpecification` calls
        // `applyUnifiedStyle`.
        numberColumn = inColumns;
    }

    private void applyUnifiedStyle(final VisualizationSpecification vizSpec) throws VisualizationException {
        applyStyle("modelViewerTable.vizstyle", vizSpec);
        // Assumes the template has a `GraphSpecification` with id "graph"; a different type would
        // throw `ClassCastException`.
        final GraphSpecification graph = (GraphSpecification) vizSpec.getSpecification("graph");

        // Facet levels are ordered column levels first, then row levels. With 2 column levels and
        // 3 row levels, indices 0–1 get centered tick labels and indices 2–4 are left aligned.
        int left = getColumnLevelLength(graph);
        final FacetLevelSpecification[] allFacetLevelSpecs = graph.getFacetLayoutChild().getFacetLevels();

        for (int i = 0; i < left && i < allFacetLevelSpecs.length; i++) {
            final FacetLevelSpecification facetLevel = allFacetLevelSpecs[i];
            // Only the first axis of each facet level is styled.
            final AxisSpecification dimension = facetLevel.getAxis()[0];
            final MajorTicksSpecification majorTickSpec = dimension.getMajorTickChild();
            final TextStyle ticksSty = majorTickSpec.getStyle();
            ticksSty.setTextAlignment(TextAlignmentType.CENTER);
        }

        for (int i = left; i < allFacetLevelSpecs.length && i < allFacetLevelSpecs.length; i++) {
            final FacetLevelSpecification facetLevel = allFacetLevelSpecs[i];
            final AxisSpecification dimension = facetLevel.getAxis()[0];
            final MajorTicksSpecification majorTickSpec = dimension.getMajorTickChild();
            final TextStyle ticksSty = majorTickSpec.getStyle();
            ticksSty.setTextAlignment(TextAlignmentType.LEFT);
        }

        AlignRightColumn:
        {
            // The labeled block is exited when no number columns were set, so no right-align cell
            // property is added.
            if (null == numberColumn) {
                break AlignRightColumn;
            }
            setNumberColumns(vizSpec, numberColumn);
        }
    }

    private void addValueVariables(final VisualizationSpecification vizSpec) throws VisualizationException {
        for (int i = 0; i < valueVars.length; i++) {
            // The first value keeps the plain id "value", later ones get their index: three values
            // give "value", "value1", "value2".
            final String id = i == 0 ? "value" : "value" + i;
            defineVariable(valueVars[i], valueType[i], id, vizSpec);
            // Creates a label aesthetic bound to the value variable just defined. Its primary spec
            // is then renamed "labeling", "labeling1", … so each value's labeling can be found by
            // a fixed id.
            final SetAestheticAction act = new SetAestheticAction(AestheticType.LABEL, id, false, false);
            final AbstractSpecification newSpec = (AbstractSpecification) act.modify(vizSpec).getPrimarySpecification();
            SpecificationConverter.setId(newSpec, i == 0 ? "labeling" : "labeling" + i);
        }
    }

    private String defineVariable(final String var, final VariableType type, final String id,
                                  final VisualizationSpecification vizSpec) throws VisualizationException {

        // Whether the variable is treated as categorical and its measurement level both come from
        // the given `VariableType`.
        final DefineSourceVariableAction defineVars = new DefineSourceVariableAction(var, type.isPreferredCategorical(),
                type.getMeasurementLevel(), null, id, null, null, null, null);
        defineVars.modify(vizSpec).getPrimarySpecification().getId();
        // Returns the id the caller chose, so callers can chain nesting and sorting on it.
        return id;
    }

    /**
     * Customize the table before style applied
     */
    protected void customizeTable(final VisualizationSpecification vizSpec, final Locale locale)
            throws VisualizationException {
        // Default does nothing; subclasses override it to add titles, cell styles, sorting and
        // similar changes.
        return;
    }

    /**
     * May return null, which `getSources` turns into an empty list.
     */
    protected abstract Source getSource(final Locale locale) throws VisualizationException;

    private void addFaceting(final VisualizationSpecification vizSpec) throws VisualizationException {
        final Collection<String> variableIds = new LinkedList<>();
        // Both top-level variables are defined first as SET variables with ids "row" and "column";
        // deeper levels are nested onto them below.
        String nestId = defineVariable(rowVars[0], VariableType.SET, "row", vizSpec);
        String newID;
        final String topColumnID = defineVariable(columnVars[0], VariableType.SET, "column", vizSpec);
        variableIds.add("row");
        variableIds.add("column");
        // Builds a chain: for rows {A,B,C}, A is "row", B becomes "row1" nested under "row", and C
        // becomes "row2" nested under "row1".
        for (int i = 1; i < rowVars.length; i++) {
            newID = defineVariable(rowVars[i], VariableType.SET, "row" + i, vizSpec);
            variableIds.add(newID);
            AddNestVariableAction addNestRowAction;
            addNestRowAction = new AddNestVariableAction(nestId, true);
            addNestRowAction.setVariableID(newID);
            addNestRowAction.modify(vizSpec);
            // Moving the nest target to the new id makes the next variable nest under this one
            // rather than under the top level.
            nestId = newID;
        }

        // Restarts the chain at the top column variable so the column levels nest independently of
        // the rows.
        nestId = topColumnID;
        for (int i = 1; i < columnVars.length; i++) {
            newID = defineVariable(columnVars[i], VariableType.SET, "column" + i, vizSpec);
            variableIds.add(newID);
            AddNestVariableAction addNestColumnAction;
            addNestColumnAction = new AddNestVariableAction(nestId, true);
            addNestColumnAction.setVariableID(newID);
            addNestColumnAction.modify(vizSpec);
            nestId = newID;
        }
        // Every row and column variable, including the two top ones added explicitly above, is
        // sorted by data order.
        for (final String variableId : variableIds) {
            new SetVariableSortAction(variableId, SortMethodType.DATA).modify(vizSpec);
        }
        // Makes sure the first graph has a facet layout, which `applyUnifiedStyle` and all
        // facet-level helpers read through `getFacetLayoutChild`.
        final GraphSpecification graph = vizSpec.findDescendantsOfType(GraphSpecification.class)[0];
        ActionHelper.ensureFacetLayout(graph);
        final Specification[] tickSpecs = vizSpec.findDescendantsOfType(MajorTicksSpecification.class);
        // Sets label angle 0 on every major-ticks spec in the whole visualization, not only the
        // first graph.
        for (Specification axi : tickSpecs) {
            MajorTicksSpecification labelSpec = (MajorTicksSpecification) axi;
            labelSpec.setLabelAngle(0.0);
        }
    }

    @Override
    public ComponentNavigation.Method getMethod() {
        // Tables are navigated by table scrolling.
        return ComponentNavigation.Method.TABLE_SCROLL;
    }

    /**
     * Set cell style in specified tables, style is attached to labeling
     * specification by default
     */
    protected void setCellStyle(final UnionSpecification cells, final StyleSpecification style, final boolean byLabel,
                                final VisualizationSpecification vizSpec) {
        final GraphSpecification graph = (GraphSpecification) vizSpec.getSpecification("graph");

        // Each call adds a new cell-properties entry to the facet layout, so repeated calls
        // accumulate rather than replace.
        final SetCellPropertiesSpecification setStyle = new SetCellPropertiesSpecification(cells);
        final SetStyleSpecification setStyleSpec = new SetStyleSpecification();
        setStyleSpec.setStyle(style);

        if (byLabel) {
            // Targets the first `LabelingSpecification` under the first element; with none present
            // this throws `ArrayIndexOutOfBoundsException`.
            setStyleSpec.setTarget(graph.getElementSpecifications()[0].findDescendantsOfType(
                            LabelingSpecification.class)[0]);
        } else {
            setStyleSpec.setTarget(graph.getElementSpecifications()[0]);

        }
        setStyle.addCellProperty(setStyleSpec);

        graph.getFacetLayoutChild().addSetCellProperties(setStyle);
    }

    /**
     * Set cell Format in specified tables, format is attached to labeling
     * specification by default, if no target specified.
     */
    protected void setCellFormat(final UnionSpecification cells, final FormatSpecification format,
                                 final VisualizationSpecification vizSpec, Specification target) {
        final GraphSpecification graph = (GraphSpecification) vizSpec.getSpecification("graph");
        final SetCellPropertiesSpecification setFormat = new SetCellPropertiesSpecification(cells);
        // A null target is replaced by the first labeling spec under the first element of "graph",
        // found the same way as in `setCellStyle`.
        if (null == target) {
            target = graph.getElementSpecifications()[0].findDescendantsOfType(LabelingSpecification.class)[0];
        }
        final SetFormatSpecification sfs = new SetFormatSpecification();
        sfs.setTarget(target);
        sfs.setFormatChild(format);
        setFormat.addCellProperty(sfs);
        graph.getFacetLayoutChild().addSetCellProperties(setFormat);
    }

    /**
     * Builds one right-align rule covering all given columns and attaches it to the facet layout
     * of "graph".
     */
    protected void setNumberColumns(final VisualizationSpecification vizSpec, final String[]... inColumns) {
        if (null == inColumns) {
            return;
        }
        for (String[] aColumn : inColumns) {
            if (aColumn.length != columnVars.length) {
                throw new IllegalArgumentException(
                        "Every string array should have same length with ColumnVars!");
            }
        }
        if (null == inColumns || columnVars.length <= 0) {
            return;
        }
        final GraphSpecification graph = (GraphSpecification) vizSpec.getSpecification("graph");
        final AestheticSpecification[] aesSpecs = graph.getElementSpecifications()[0].getAestheticSpecifications();
        // No aesthetics on the first element means no alignment is added.
        if (null == aesSpecs) {
            return;
        }
        // Only the first `LabelingSpecification` found is styled, because the loop returns after
        // handling it; later labelings keep their alignment.
        for (final AestheticSpecification aestheticSpec : aesSpecs) {
            if (!(aestheticSpec instanceof LabelingSpecification)) {
                continue;
            }
            final StyleSpecification rightAlignSty = new StyleSpecification();
            rightAlignSty.setTextAlignment(TextAlignmentType.RIGHT);
            final SetStyleSpecification styleSpec = new SetStyleSpecification();
            styleSpec.setTarget(aestheticSpec);
            styleSpec.setStyle(rightAlignSty);

            // Each column becomes an intersection of one condition per column level, and the union
            // of those intersections selects every listed column.
            final UnionSpecification unionSpec = new UnionSpecification();
            for (final String[] aColumn : inColumns) {
                final IntersectSpecification intersectSpec = new IntersectSpecification();

                // Levels are added from the deepest down to level 0. For {"2020","Q1"} this adds
                // column1 = "Q1" and then column = "2020".
                for (int j = aColumn.length - 1; j >= 0; j--) {
                    // Rebuilds the ids from `addFaceting`: j = 0 gives "column", j = 2 gives
                    // "column2".
                    String varId = "column";
                    if (j != 0) {
                        varId += j;
                    }
                    final VariableSpecification varSpec = (VariableSpecification) vizSpec.getSpecification(varId);
                    final WhereSpecification whereSpec = new WhereSpecification(varSpec, new String[ ]{aColumn[j]});
                    intersectSpec.addWhere(whereSpec);
                }
                unionSpec.addIntersect(intersectSpec);
            }
            final SetCellPropertiesSpecification setCellPropSpec = new SetCellPropertiesSpecification(unionSpec);
            setCellPropSpec.addCellProperty(styleSpec);
            graph.getFacetLayoutChild().addSetCellProperties(setCellPropSpec);
            return;
        }
    }

    /**
     * Set table title(inPageLevel = false) or page title(inPageLevel = true)
     */
    protected void setTitle(final VisualizationSpecification vizSpec, final String title, final boolean inPageLevel)
            throws VisualizationException {
        // Page titles are centered explicitly; graph titles keep the action's default alignment.
        if (inPageLevel) {
            final SetPageTitleAction putTitle = new SetPageTitleAction(title, LabelPurposeType.TITLE);
            putTitle.setAlignment(TextAlignmentType.CENTER);
            putTitle.modify(vizSpec);
        } else {
            final SetGraphTitleAction putTitle = new SetGraphTitleAction(title, LabelPurposeType.TITLE);
            putTitle.modify(vizSpec);
        }
    }

    /**
     * The alignment is only applied to page-level footnotes; the graph-level branch targets the
     * spec with id "graph".
     */
    protected void setFootNote(final VisualizationSpecification vizSpec, final String footNote,
                               final boolean inPageLevel, final TextAlignmentType align) throws VisualizationException {
        if (inPageLevel) {
            final SetPageTitleAction setFootNoteAction = new SetPageTitleAction(footNote, LabelPurposeType.FOOTNOTE);
            setFootNoteAction.setAlignment(align);
            setFootNoteAction.modify(vizSpec);
        } else {
            final SetGraphTitleAction setFootNoteAction = new SetGraphTitleAction(footNote, LabelPurposeType.FOOTNOTE);
            setFootNoteAction.modifyGraph((GraphSpecification) vizSpec.getSpecification("graph"), vizSpec);
        }
    }

    protected void setCornerText(final String text, final VisualizationSpecification vizSpec) {
        // A null text leaves the corner label unchanged.
        if (null == text) {
            return;
        }
        final GraphSpecification graph = vizSpec.findDescendantsOfType(GraphSpecification.class)[0];
        graph.getFacetLayoutChild().getCornerChild().setCornerLabelChild(new LabelSpecification(text));
    }

    protected void setColumnDimensionText(final String text, final VisualizationSpecification vizSpec) {
        final GraphSpecification graph = vizSpec.findDescendantsOfType(GraphSpecification.class)[0];
        // Column levels come first, so levelCount - 1 is the last column level: with 2 column
        // variables, facet level index 1.
        final int levelCount = getColumnLevelLength(graph);
        final FacetLevelSpecification facetLevel = graph.getFacetLayoutChild().getFacetLevels()[levelCount - 1];
        // The label is set first so that `getLabel` returns it when the centered style is
        // attached.
        facetLevel.getAxis()[0].setLabel(text);
        final StyleSpecification sty = new StyleSpecification();
        sty.setTextAlignment(TextAlignmentType.CENTER);
        facetLevel.getAxis()[0].getLabel().setStyle(sty);
    }

    /**
     * `rowLevel` counts from 1. With 2 column levels, rowLevel 1 maps to facet level index 2, the
     * first row level.
     */
    protected void setRowDimensionText(final String text, final int rowLevel, final boolean vertical,
                                       final VisualizationSpecification vizSpec) {
        final GraphSpecification graph = vizSpec.findDescendantsOfType(GraphSpecification.class)[0];
        final int columnLevelLength = getColumnLevelLength(graph);

        final FacetLayoutSpecification flSpec = graph.getFacetLayoutChild();
        final FacetLevelSpecification facetLevel =
                flSpec.getFacetLevels()[columnLevelLength + rowLevel - 1];

        // The vertical flag is set on the shared corner, so it affects all row titles, not only
        // this level.
        flSpec.getCornerChild().setVerticalTitlesInCorner(vertical);

        facetLevel.getAxis()[0].setLabel(text);
    }

    /**
     * Adds a content-height label frame positioned relative to `offsetFrameSpec`, defaulting to
     * the first graph, and returns the new frame. That frame can be passed as the offset of a
     * later call to stack labels.
     */
    protected LabelFrameSpecification addLabel(final VisualizationSpecification vizSpec, final boolean top,
                                               FrameSpecification offsetFrameSpec, final TextAlignmentType textAlign, final String text,
                                               final FrameStyle borderStyle, final boolean sameRefWidth) {
        final GraphSpecification graph = vizSpec.findDescendantsOfType(GraphSpecification.class)[0];

        if (null == offsetFrameSpec) {
            offsetFrameSpec = graph;
        }
        final LabelFrameSpecification labelFrameSpec = new LabelFrameSpecification();
        final LabelSpecification labelSpec = new LabelSpecification(text);
        final TextStyle style = new StyleSpecification();
        style.setTextAlignment(textAlign);
        if (!top) {
            style.setFontBold(false);
        }
        labelSpec.setStyle(style);
        labelSpec.setTextFrameStyle(borderStyle);
        labelFrameSpec.setLabelChild(labelSpec);
        final LocationSpecification locationSpec = new LocationSpecification(LocationPartType.HEIGHT);
        locationSpec.setSizeToContent();
        labelFrameSpec.addLocation(locationSpec);
        // For a top label the frame is put at 0% from the top and the offset frame's top is
        // attached to it. Otherwise the label's top is attached to the offset frame and its text
        // is not bold.
        if (top) {
            labelFrameSpec.addLocation(new LocationSpecification(LocationPartType.TOP,
                    new Length(0f, UnitType.PERCENT)));
            final LocationSpecification ls = new LocationSpecification(LocationPartType.TOP);
            ls.setAttachedTo(labelFrameSpec);
            offsetFrameSpec.addLocation(ls);
        } else {
            final LocationSpecification topLS = new LocationSpecification(LocationPartType.TOP);
            topLS.setAttachedTo(offsetFrameSpec);
            labelFrameSpec.addLocation(topLS);
        }
        // Copies left and width from the graph itself, even when a different offset frame was
        // given.
        if (sameRefWidth) {
            final LocationSpecification leftLocation = new LocationSpecification(LocationPartType.LEFT);
            final LocationSpecification widthLocation = new LocationSpecification(LocationPartType.WIDTH);
            leftLocation.setSameAs(graph);
            widthLocation.setSameAs(graph);

            labelFrameSpec.addLocation(leftLocation);
            labelFrameSpec.addLocation(widthLocation);
        }
        vizSpec.addFrame(labelFrameSpec);
        return labelFrameSpec;
    }

    /**
     * Hides the axis of the given facet level; row levels are counted after the
     * column levels.
     */
    protected void hideAxis(final FacetType axisType, final int level, final VisualizationSpecification vizSpec) {
        // `level` counts from 1. For ROW, the column dimension count is added, so with 2 column
        // dimensions ROW level 1 hides facet level index 2 and COLUMN level 1 hides index 0.
        final GraphSpecification graph = vizSpec.findDescendantsOfType(GraphSpecification.class)[0];
        final FacetingSpecification faceSpec = graph.getFacetingChild();
        final FacetDimensionAssignment dimensionCounter = new FacetDimensionAssignment(faceSpec);

        final FacetLayoutSpecification flSpec = graph.getFacetLayoutChild();
        int levelC = level;
        if (axisType == FacetType.ROW) {
            levelC += dimensionCounter.getDimensionCount(FacetType.COLUMN);
        }
        final FacetLevelSpecification facetLevel =
                flSpec.getFacetLevels()[levelC - 1];
        final AxisSpecification axis = facetLevel.getAxis()[0];

        // The invisible style is registered on the visualization and then used as the axis main
        // style.
        final StyleSpecification style = new StyleSpecification();
        style.setVisible(false);
        vizSpec.addStyle(style);

        axis.setMainStyle(style);
    }

    /**
     * Index follows the order `findDescendantsOfType` returns; an index past the graph count
     * throws `ArrayIndexOutOfBoundsException`.
     */
    public static GraphSpecification getIndexGraph(final VisualizationSpecification vizSpec, int index) {
        return vizSpec.findDescendantsOfType(GraphSpecification.class)[index];
    }

    protected void setCustomVariableSort(final VisualizationSpecification vizSpec, final String varId,
                                         final List<String> order) throws VisualizationException {
        // The list order becomes the explicit sort for the variable with id `varId`, for example
        // "row1". Called from `customizeTable`, this runs after `addFaceting` has applied data
        // order to that variable.
        new SetVariableSortAction(varId, order.toArray(new String[order.size()])).modifyTarget(
                (AbstractSpecification) vizSpec.getSpecification(varId), vizSpec);
    }

    protected static void setLocation(final VisualizationSpecification vizSpec, final LocationSpecification ls,
                                      final boolean isGraph) {

        // With `isGraph` set the location goes to the first graph, and nothing happens if there is
        // none; otherwise it applies to the whole visualization.
        if (isGraph) {
            final Specification[] graphFinder = vizSpec.findDescendantsOfType(GraphSpecification.class);
            if (null != graphFinder && graphFinder.length > 0) {
                ((GraphSpecification) graphFinder[0]).addLocation(ls);
            }
        } else {
            vizSpec.addLocation(ls);
        }
    }

    /**
     * Assumes the faceting expression is a cross whose first operand is a nest. Its child count is
     * used as the column level count by the style, column-title and row-title code.
     */
    private int getColumnLevelLength(final GraphSpecification graph) {
        return ((NestSpecification) ((CrossSpecification) graph.getFacetingChild().getExpressionChild()).getOperands()[0])
                .getChildren().length;
    }
}
