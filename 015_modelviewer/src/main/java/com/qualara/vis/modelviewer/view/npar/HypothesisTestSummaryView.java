/*
 * Builds the nonparametric "hypothesis test summary" table, with one table row for each filtered
 * test, and decorates it with footnotes, colors and selection shapes. getSource first clears the
 * per-build state. It then calls addRow for each filtered algorithm, which appends (row, column,
 * value) tuples and records footnote marks, rejected rows and rows that could not be computed.
 * customizeTable later reads that state to number the footnotes, put superscript marks on Sig
 * cells, stack footnote labels under the significance-level label, and color Decision cells. It
 * therefore depends on getSource having run for the same data. getRowSelectionShape turns hit
 * results back into the screen shape of a table row.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.datamodel.Significance;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTableAttribute;
import com.qualara.vis.modelviewer.datamodel.TableBaseNode;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.interactivity.NparDrawSelectionController;
import com.qualara.vis.modelviewer.interactivity.NparMouseOverController;
import com.qualara.vis.modelviewer.interactivity.ViewCustomController;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FacetTableUtil;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.modelviewer.view.common.WhereCondition4CellProperty;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.interaction.FacetSortControllerSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each build has two stages. Source building fills the mark maps, flags and row lists below.
 * Specification customizing then consumes them, so these fields are working state for one build
 * rather than lasting data.
 */
public class HypothesisTestSummaryView extends TableBasedView {
    /**
     * Refreshed by every hasTests call; getSource iterates the list left by its own hasTests call.
     */
    private List<Algorithm> filteredAlgos;
    /**
     * Joined with the algorithm name's enum constant to form the localization key for the test's
     * full name.
     */
    private static final String TestFullNameKeyPrefix = "TestFullName_";
    /**
     * These headers are values of the "column" dimension in the source, and they are also matched
     * in where-conditions during customizing. Both uses must therefore see the same localized
     * strings, which getSource sets.
     */
    private String TABLEHEADER_NULLHYPOTHESIS;
    private String TABLEHEADER_TEST;
    private String TABLEHEADER_SIG;
    private String TABLEHEADER_DECISION;

    /**
     * Maps a row name to the mark keys that apply to it, in the order they were found; that order
     * becomes the order of the superscript numbers.
     */
    private Map<String, List<String>> rowMarkMap = new HashMap<>();
    /**
     * These keys identify footnote kinds; they are never shown, only mapped to numbers through
     * markIndexMap.
     */
    private static final String EXACTMARKROW = "exactMarkRow";
    private static final String WALDWOLFMARKROW = "waldWolfMarkRow";
    private static final String YATEASYMMARKROW = "yateAsymMarkRow";
    private static final String FISHEREXACTMARKROW = "FisherExactMarkRow";

    /**
     * Maps a mark key to its footnote number, filled in addFootNoteMark only for the kinds that
     * occur in the current build.
     */
    private Map<String, Integer> markIndexMap = new HashMap<>();
    /**
     * Each flag is set in addRow when at least one row needs that footnote kind, and is reset at
     * the start of getSource.
     */
    private boolean has1ExactRow = false;
    private boolean has2WaldWolfHaveTies = false;
    private boolean has3YateAsymSig = false;
    private boolean has4FisherExactSig = false;

    /**
     * Row names whose Decision cell gets the reject color or the error color.
     */
    private List<String> rejectRows = new ArrayList<>();
    private List<String> errorRows = new ArrayList<>();

    /**
     * Created on first use in customizeCustomPaletteComponents, then reused and refreshed.
     */
    private TestSummaryFieldFilterPalette pal = null;

    public static HypothesisTestSummaryView makeView(DataModel dataModel) {
        return new HypothesisTestSummaryView(dataModel);
    }

    protected HypothesisTestSummaryView(DataModel model) {
        // The dimension names given here match the three entries of every tuple that getSource
        // builds: "row", "column" and "value".
        super(ViewType.NPAR_HYPOTHESISSUMMARY, model, new String[]{"row"},
                new String[]{"column"}, new String[]{
                        "value"},
                new VariableType[]{VariableType.SET});
    }

    @Override
    public ComponentNavigation.Method getMethod() {
        return ComponentNavigation.Method.SCROLL;
    }

    /* make Source, loop over all tests and add each as a row */
    @Override
    protected Source getSource(Locale locale) throws VisualizationException {
        // The headers are looked up again on every build, so a new locale changes both the
        // displayed headers and the values that the later where-conditions match.
        TABLEHEADER_NULLHYPOTHESIS = ModelViewerInternationalization
                .getLocalizedMessage("HypothesisTestSummaryTableTitle_NullHypothesis",
                        locale);
        TABLEHEADER_TEST = ModelViewerInternationalization.getLocalizedMessage(
                "HypothesisTestSummaryTableTitle_Test", locale);
        TABLEHEADER_SIG = ModelViewerInternationalization
                .getLocalizedMessage("HypothesisTestSummaryTableTitle_Sig", locale);
        TABLEHEADER_DECISION = ModelViewerInternationalization
                .getLocalizedMessage("HypothesisTestSummaryTableTitle_Decision",
                        locale);

        String[] dimNames = new String[]{"row",
                "column", "value"};
        // The same view instance is rebuilt many times. Without this reset, marks, colors and
        // footnotes from an earlier build would carry over to the new table.
        has1ExactRow = false;
        has2WaldWolfHaveTies = false;
        has3YateAsymSig = false;
        has4FisherExactSig = false;
        rowMarkMap.clear();
        markIndexMap.clear();
        rejectRows.clear();
        errorRows.clear();
        ArrayList<String[]> rowList = new ArrayList<String[]>();
        NparModel nparModel = dataModel.getNparModel();
        // This call also reloads filteredAlgos. With no tests the source is null, and
        // getSpecification shows a message instead of calling the table path.
        if (!hasTests()) {
            return null;
        }

        for (Algorithm algo : filteredAlgos) {
            // The order is the test's position among all hypothesis tests, not among the filtered
            // ones, so row names stay stable when a filter hides tests. With three tests and the
            // second one hidden, the rows are "1" and "3".
            int order = nparModel.getAlgorithms(Algorithm.AlgorithmType.hypothesis_test)
                    .indexOf(algo);
            this.addRow(rowList, algo, order, locale);
        }

        // Each test contributes four tuples, so the source holds four times as many entries as
        // there are filtered tests.
        return new ArraySource(dimNames, rowList, "tableSource");
    }

    /* Overrides getSpecification to check if we have any valid tests */
    @Override
    public VisualizationSpecification getSpecification(Locale locale)
            throws VisualizationException {
        // Both methods call hasTests, so this check and getSource use the same freshly loaded
        // filter result.
        if (!hasTests()) {
            return makeNoViewSpecification(ModelViewerInternationalization
                    .getLocalizedMessage("HypothesisNoValidTest", locale));
        } else {
            return super.getSpecification(locale);
        }
    }

    /* This is where TableBasedView customizes the table */
    @Override
    protected void customizeTable(VisualizationSpecification spec, Locale locale)
            throws VisualizationException {
        setTitle(
                spec,
                ModelViewerInternationalization.getLocalizedMessage(
                        "HypothesisTestSummaryViewTitle", locale), false);

        setCornerText("", spec);

        /* Values are formatted with at least 3 fraction digits and without scientific notation */
        SourceVariableSpecification valSpec = (SourceVariableSpecification) spec
                .getSpecification("value");
        FormatSpecification format = new FormatSpecification();
        format.setMinimumFractionDigits(3);
        format.setMinimumIntegerDigits(0);
        format.setUseScientific(Boolean.FALSE);
        valSpec.setDisplayFormatChild(format);

        // Search the root frame for the main GraphSpecification.
        GraphSpecification[] graphs = spec
                .findDescendantsOfType(GraphSpecification.class);
        // Uses the first graph found and assumes the specification holds at least one.
        GraphSpecification graph = graphs[0];

        // Create sorter controller
        FacetSortControllerSpecification sortController = new FacetSortControllerSpecification(
                graph);
        sortController.setActive(true);
        spec.addInteraction(sortController);

        // Add footnote of significance level
        LabelFrameSpecification sigLabel = super.addLabel(
                spec,
                false,
                null,
                TextAlignmentType.LEFT,
                ModelViewerInternationalization.getLocalizedMessage(
                        "ShowSigLevel",
                        new String[]{FormatUtil
                                .getFormattedValue(
                                        locale,
                                        Double.valueOf(dataModel.getNparModel().getSigLevel()),
                                        0,
                                        2,
                                        2,
                                        2)},
                        locale), null, true);

        // The container's top edge sits under the significance label and its bottom edge reaches
        // the full height, so all footnote labels stack inside it below that label.
        ContainerFrameSpecification containerFrame = new ContainerFrameSpecification();
        LocationSpecification containerTop = new LocationSpecification(
                LocationPartType.TOP);
        LocationSpecification containerBottom = new LocationSpecification(
                LocationPartType.BOTTOM);
        containerTop.setAttachedTo(sigLabel);
        containerBottom.setFixedValue(new Length(100, UnitType.PERCENT));
        containerFrame.addLocation(containerTop);
        containerFrame.addLocation(containerBottom);
        spec.addFrame(containerFrame);

        // addFootNoteMark must run first because it fills markIndexMap. addFootNotes reads those
        // numbers, and unboxing a missing entry into the int parameter of addAFootNoteFrame would
        // throw a NullPointerException.
        addFootNoteMark(spec);
        this.addFootNotes(graph, containerFrame, locale);
        // Rows with a reject decision and rows whose test could not be computed get different
        // colors, and only their Decision cells are colored.
        setDecisionColor(spec, rejectRows, Color.decode("#F0C001"));
        setDecisionColor(spec, errorRows, new Color(255, 117, 117));
        // Only the Sig column is passed here.
        this.setNumberColumns(spec, new String[][]{{TABLEHEADER_SIG}});
        this.narrowerTestAndDecisionCollumn(spec);
    }

    /**
     * make the width of the Test and Decision columns half the
     * total width
     *
     * @param spec
     */
    private void narrowerTestAndDecisionCollumn(VisualizationSpecification spec) {

        // The where-condition selects the value cells in the Test and Decision columns; the style
        // is applied to the graph named "graph".
        WhereCondition4CellProperty where = new WhereCondition4CellProperty(
                "column", new String[]{TABLEHEADER_TEST,
                TABLEHEADER_DECISION});
        StyleSpecification halfStyle = new StyleSpecification();
        halfStyle.setWidth(new Length(50, UnitType.PERCENT));
        FacetTableUtil.setValueCellProperty(spec, "graph",
                halfStyle, where);
    }

    /*
     * the following method add footnote mark in the specific format for different case
     *
     * @param spec : VisualizationSpecification object
     */
    private void addFootNoteMark(VisualizationSpecification spec) {

        // Numbers are handed out in a fixed order (exact, Wald-Wolfowitz ties, Yates, Fisher),
        // with absent kinds skipped. If only exact and Fisher rows exist, exact gets 1 and Fisher
        // gets 2, so the numbers never have gaps.
        int noteIndex = 1;

        if (has1ExactRow) {
            markIndexMap.put(EXACTMARKROW, noteIndex++);
        }
        if (has2WaldWolfHaveTies) {
            markIndexMap.put(WALDWOLFMARKROW, noteIndex++);
        }

        if (has3YateAsymSig) {
            markIndexMap.put(YATEASYMMARKROW, noteIndex++);
        }
        if (has4FisherExactSig) {
            // The index is not increased here because no later kind follows.
            markIndexMap.put(FISHEREXACTMARKROW, noteIndex);
        }

        // Rows without marks are skipped, and each row that has marks gets its own format on its
        // Sig cell only.
        for (Iterator<String> iterator = rowMarkMap.keySet().iterator(); iterator
                .hasNext(); ) {
            String rowName = iterator.next();
            List<String> markList = rowMarkMap.get(rowName);
            if (markList.size() == 0) {
                continue;
            }
            FormatSpecification markFormat = new FormatSpecification();

            // The first number has no comma; each later one adds a "," affix and then its number,
            // all as superscript. Marks [exact, Fisher] numbered 1 and 2 render as "1,2".
            markFormat.addAffix(new AffixSpecification(markIndexMap.get(
                    markList.get(0)).toString(), true, TextPositionType.SUPERSCRIPT));
            for (int i = 1; i < markList.size(); i++) {
                AffixSpecification affixComma = new AffixSpecification(",", true,
                        TextPositionType.SUPERSCRIPT);
                AffixSpecification affix = new AffixSpecification(markIndexMap.get(
                        markList.get(i)).toString(), true, TextPositionType.SUPERSCRIPT);
                markFormat.addAffix(affixComma);
                markFormat.addAffix(affix);
            }

            // The intersection of the Sig column with this single row limits the format to one
            // cell.
            WhereSpecification whereCol = new WhereSpecification(
                    (VariableSpecification) spec.getSpecification("column"),
                    new String[]{TABLEHEADER_SIG});
            WhereSpecification whereRow = new WhereSpecification(
                    (VariableSpecification) spec.getSpecification("row"),
                    new String[]{rowName});

            IntersectSpecification intersectMark = new IntersectSpecification();
            intersectMark.addWhere(whereCol);
            intersectMark.addWhere(whereRow);
            UnionSpecification union = new UnionSpecification();
            union.addIntersect(intersectMark);

            this.setCellFormat(union, markFormat, spec, null);
        }
    }

    /*
     * the following method add footnote for different case
     *
     * @param GraphSpecification : GraphSpecification object
     */
    private void addFootNotes(GraphSpecification graph,
                              ContainerFrameSpecification containerFrame, Locale locale) {
        // Each footnote is attached below the one added before it, so the labels stack in the same
        // order as their numbers; the first one is placed at the container's top.
        FrameSpecification priorFootNoteFrame = null;
        if (has1ExactRow) {
            priorFootNoteFrame = addAFootNoteFrame(
                    graph,
                    containerFrame,
                    markIndexMap.get(EXACTMARKROW),
                    ModelViewerInternationalization.getLocalizedMessage("ShowExact",
                            locale), priorFootNoteFrame);
        }
        if (has2WaldWolfHaveTies) {
            priorFootNoteFrame = addAFootNoteFrame(
                    graph,
                    containerFrame,
                    markIndexMap.get(WALDWOLFMARKROW),
                    ModelViewerInternationalization
                            .getLocalizedMessage(
                                    "HypothesisTestSummaryFootNoteUsingMaxWhenTies",
                                    locale), priorFootNoteFrame);
        }

        if (has3YateAsymSig) {
            priorFootNoteFrame = addAFootNoteFrame(
                    graph,
                    containerFrame,
                    markIndexMap.get(YATEASYMMARKROW),
                    ModelViewerInternationalization.getLocalizedMessage(
                            "HypothesisTestSummaryFootNoteYateAsymSig", locale),
                    priorFootNoteFrame);
        }
        if (has4FisherExactSig) {
            // The returned frame is ignored here because this is the last possible footnote.
            addAFootNoteFrame(
                    graph,
                    containerFrame,
                    markIndexMap.get(FISHEREXACTMARKROW),
                    ModelViewerInternationalization.getLocalizedMessage(
                            "HypothesisTestSummaryFootNoteFisherExactSig", locale),
                    priorFootNoteFrame);
        }

    }

    /*
     * the following method add footnote to containerFrame with specific mark and text
     *
     * @param GraphSpecification : GraphSpecification object
     *
     * @param containerFrame : ContainerFrameSpecification object
     *
     * @param markIdx : Integer type of shown foot note mark
     *
     * @param noteText : String type of text description of shown foot note mark
     */
    private FrameSpecification addAFootNoteFrame(GraphSpecification graph,
                                                 ContainerFrameSpecification containerFrame, int markIdx, String noteText,
                                                 FrameSpecification relativeLocationFrame) {
        // Each footnote is one left-aligned, non-bold label made of a superscript number followed
        // by the localized text.
        LabelFrameSpecification footLabelSpec = new LabelFrameSpecification();
        LabelSpecification labelSpec = new LabelSpecification();
        TextSpecification footMark = new TextSpecification(markIdx + "");
        footMark.setPosition(TextPositionType.SUPERSCRIPT);

        TextSpecification footNoteText = new TextSpecification(noteText);
        labelSpec.addText(footMark);
        labelSpec.addText(footNoteText);
        TextStyle labelStyle = new StyleSpecification();
        labelStyle.setTextAlignment(TextAlignmentType.LEFT);
        labelStyle.setFontBold(false);
        labelSpec.setStyle(labelStyle);
        footLabelSpec.setLabelChild(labelSpec);

        LocationSpecification footLocation1 = new LocationSpecification(
                LocationPartType.TOP);
        LocationSpecification footLocation2 = new LocationSpecification(
                LocationPartType.LEFT);
        LocationSpecification footLocation3 = new LocationSpecification(
                LocationPartType.WIDTH);
        LocationSpecification footLocation4 = new LocationSpecification(
                LocationPartType.HEIGHT);
        // A null reference frame marks the first footnote, which is pinned to the container's top.
        // Every later footnote attaches to the previous frame.
        if (null == relativeLocationFrame) {
            footLocation1.setFixedValue(new Length(0, UnitType.PERCENT));
        } else {
            footLocation1.setAttachedTo(relativeLocationFrame);
        }
        // Left edge and width follow the graph so the footnotes line up with the table; the height
        // fits the text.
        footLocation2.setSameAs(graph);
        footLocation3.setSameAs(graph);
        footLocation4.setSizeToContent();
        footLabelSpec.addLocation(footLocation1);
        footLabelSpec.addLocation(footLocation2);
        footLabelSpec.addLocation(footLocation3);
        footLabelSpec.addLocation(footLocation4);
        containerFrame.addFrame(footLabelSpec);

        return footLabelSpec;
    }

    /*
     * the following method colors the Decision cells of the given rows
     *
     * @param spec : VisualizationSpecification object
     *
     * @param rows : names of the rows to color
     *
     * @param color : color applied to the cells
     */
    private void setDecisionColor(VisualizationSpecification spec, List<String> rows,
                                  Color color) {
        // Returns early so that no where-condition with an empty row list is built.
        if (null == rows || rows.size() == 0) {
            return;
        }
        WhereSpecification whereCol = new WhereSpecification(
                (VariableSpecification) spec.getSpecification("column"),
                new String[]{TABLEHEADER_DECISION});
        // One where-condition lists all the given rows at once, and its intersection with the
        // Decision column colors just those cells.
        WhereSpecification whereRow = new WhereSpecification(
                (VariableSpecification) spec.getSpecification("row"),
                rows.toArray(new String[rows.size()]));

        IntersectSpecification intersect = new IntersectSpecification();
        intersect.addWhere(whereCol);
        intersect.addWhere(whereRow);
        UnionSpecification union = new UnionSpecification();
        union.addIntersect(intersect);

        StyleSpecification rejectStyle = new StyleSpecification();
        rejectStyle.setColor(color);
        this.setCellStyle(union, rejectStyle, false, spec);
    }

    /*
     * add row information into a list of String array
     *
     * @param list : List object that contains row information for visualization
     * source
     *
     * @param algo : Algorithm object that contains detail information of current
     * hypothesis test
     *
     */
    private void addRow(List<String[]> list, Algorithm algo, int order, Locale locale)
            throws BadPMMLException {
        // The "Condition" table must exist. Its "ConditionKey" attribute names the localized
        // message, and attributes named "%n" give message parameter n. The array has one slot
        // fewer than the number of children, assuming one child is the key. Children key, %0 and
        // %1 give a length of 2; a larger n would be out of range.
        StructuredTable condTab = algo.getStructuredTables().get(
                "Condition");
        List<TableBaseNode> childList = condTab.getChildList();
        String key = null;
        String[] value = new String[childList.size() - 1];
        // field carries over between iterations. A ConstantMaybeDate parameter is formatted using
        // the field from a Field parameter seen earlier in child order, and it is null if none
        // came before.
        DataField field = null;

        for (TableBaseNode node : childList) {
            if (node instanceof StructuredTableAttribute) {
                StructuredTableAttribute attr = (StructuredTableAttribute) node;
                String name = attr.getName();
                String v = attr.getValue();
                if (null == name) {
                    continue;
                }
                if (name.equals("ConditionKey")) {
                    key = v;
                } else if (name.startsWith("%")) {
                    // Everything after "%" must be an integer, otherwise parseInt throws
                    // NumberFormatException.
                    int seq = Integer.parseInt(name.substring(1));
                    Algorithm.ConditionParameterType type = algo.getParameterType(
                            Algorithm.AlgorithmType.hypothesis_test, seq);
                    if (type == Algorithm.ConditionParameterType.Field) {
                        field = dataModel.getDataField(v, true);
                        value[seq] = field.getDisplayName();
                    } else if (type == Algorithm.ConditionParameterType.FieldList) {
                        value[seq] = NparSpecUtilities.getFieldDisplayNameListByIndexList(
                                dataModel, v);
                    } else if (type == Algorithm.ConditionParameterType.CategoryList) {
                        // Category indexes are resolved against the algorithm's first field
                        // parameter.
                        String currentField = algo.getFieldParameterValueList()
                                .get(0);
                        value[seq] = NparSpecUtilities
                                .getCategoriesDisplayValueListByIndexList(dataModel, v,
                                        currentField);
                    } else if (type == Algorithm.ConditionParameterType.ConstantMaybeDate) {
                        // Dates, times and fields that need formatting go through DataType.format.
                        // Anything else is shown as a locale-formatted number when it parses, and
                        // as the raw string when it does not.
                        if (DataType.needFormat(field)
                                || (null != field && field.getDataTypeAsObject()
                                .isDateOrTime())) {
                            // format the value
                            value[seq] = DataType.format(v, field, locale);
                        } else {
                            // check if value is numerical
                            try {
                                double dValue = Double.parseDouble(v);
                                value[seq] = FormatUtil
                                        .getFormattedValue(locale, dValue,
                                                0,
                                                3);
                            } catch (NumberFormatException ex) {
                                // Just use it.
                                value[seq] = v;
                            }
                        }
                    } else {
                        // Other parameter types get the same parse-or-raw treatment, without any
                        // field-based formatting.
                        try {
                            double dValue = Double.parseDouble(v);
                            value[seq] = FormatUtil.getFormattedValue(locale, dValue,
                                    0,
                                    3);
                        } catch (NumberFormatException ex) {
                            // Just use it.
                            value[seq] = v;
                        }
                    }
                }

            }
        }
        // Checked after the loop, so the key may appear anywhere among the children.
        if (null == key) {
            throw new BadPMMLException("ConditionTable does not have ConditionKey.");
        }

        // Row names are 1-based positions among all hypothesis tests, for example order 0 gives
        // "1".
        String rowName = "" + (order + 1);
        String rowValue;

        // If any parameter is the "__MISSING__" marker, the "_Error" variant of the message is
        // used instead. Slots never filled stay null, which does not count as missing.
        if (containMissValue(value)) {
            rowValue = ModelViewerInternationalization.getLocalizedMessage(key
                    + "_Error", value, locale);
        } else {
            rowValue = ModelViewerInternationalization.getLocalizedMessage(key, value,
                    locale);
        }

        list.add(new String[]{rowName, TABLEHEADER_NULLHYPOTHESIS, rowValue});
        list.add(new String[]{
                rowName,
                TABLEHEADER_TEST,
                ModelViewerInternationalization.getLocalizedMessage(TestFullNameKeyPrefix
                        + algo.getName().name(), locale)});
        // The Sig cell starts as the missing-value replacement and is only overwritten when a
        // significance value exists.
        Significance sig = algo.getSig();
        String sigValue = DataModel.missingValueReplacement;
        String decision = null;

        // Normally a new list, because getSource clears the map; the clear branch keeps a repeated
        // row name from piling up marks.
        List<String> markList = rowMarkMap.get(rowName);
        if (null == markList) {
            markList = new ArrayList<>();
            rowMarkMap.put(rowName, markList);
        } else {
            markList.clear();
        }

        // A Significance object with a null value still yields a reject or retain decision, with a
        // missing Sig cell. Only a null Significance makes the row an error row reading
        // "TestUnableToCompute".
        if (null != sig) {
            if (sig.getSignificanceValue() != null) {
                sigValue = sig.getSignificanceValue() + "";
            }
            if (sig.isExact()) {
                markList.add(EXACTMARKROW);
                has1ExactRow = true;
            }

            if (algo.getDecision() == Algorithm.AlgorithmDecision.reject) {
                rejectRows.add(rowName);
                decision = ModelViewerInternationalization.getLocalizedMessage(
                        "RejectTheHypothesis", locale);
            } else {
                decision = ModelViewerInternationalization.getLocalizedMessage(
                        "RetainTheHypothesis", locale);
            }
        } else {
            errorRows.add(rowName);
            sigValue = DataModel.missingValueReplacement;
            decision = ModelViewerInternationalization.getLocalizedMessage(
                    "TestUnableToCompute", locale);
        }
        // For the runs test, having both "MaximumPossible" and "MinimumPossible" subtables is what
        // triggers the ties footnote.
        if (algo.getName() == Algorithm.AlgorithmName.IWaldWolfowitzRuns) {
            StructuredTable resultTable = algo.getStructuredTables().get(
                    "StatisticsResult");
            if (null != resultTable) {
                StructuredTable max = resultTable
                        .getStructuredTableByName("MaximumPossible");
                StructuredTable min = resultTable
                        .getStructuredTableByName("MinimumPossible");
                if ((null != max) && (null != min)) {
                    markList.add(WALDWOLFMARKROW);
                    has2WaldWolfHaveTies = true;
                }
            }
        } else if (algo.getName() == Algorithm.AlgorithmName.IMedian) {
            // A median test can get both the Yates and the Fisher marks; they are added in that
            // order, which sets the order of the superscripts.
            StructuredTable resultTable = algo.getStructuredTables().get(
                    "StatisticsResult");
            if (null != resultTable) {
                StructuredTable yateTab = resultTable
                        .getStructuredTableByName("YatesContinuityCorrection");
                if (null != yateTab
                        && null != yateTab
                        .getAttributeValueByName("AsymptoticSig")) {
                    markList.add(YATEASYMMARKROW);
                    has3YateAsymSig = true;
                }
                if (null != resultTable.getAttributeValueByName("FisherExactSig")) {
                    markList.add(FISHEREXACTMARKROW);
                    has4FisherExactSig = true;
                }
            }
        }
        // The order is always null hypothesis, test, Sig, Decision. The four-tuple stride lines up
        // with the 4 * index case check in getRowSelectionShape.
        list.add(new String[]{rowName, TABLEHEADER_SIG, sigValue});
        list.add(new String[]{rowName, TABLEHEADER_DECISION, decision});
    }

    /*
     * Overrides View's method to rebuild on npar selection and field filter changes
     */
    @Override
    public RebuildMethod needsRebuildForChange(DataModelChangeType type) {
        /* Rebuild when the selected algorithm changes and it is one of the filtered algorithms */
        if (type == DataModelChangeType.NPAR_CHANGE_SELECTED) {
            // A selection change rebuilds the view only when the newly selected test is one of the
            // listed rows. A field filter change always rebuilds, because the row set itself can
            // change.
            Algorithm algo = dataModel.getNparModel().getSelectedAlgorithm();
            if (null != algo) {
                List<Algorithm> filteredAlgo = dataModel.getNparModel()
                        .getFilteredAlgorithms();
                if (filteredAlgo.contains(algo)) {
                    return RebuildMethod.NORMAL;
                }
            }
        } else if (type == DataModelChangeType.NPAR_FIELDFILTER_CHANGE) {
            return RebuildMethod.NORMAL;
        }
        // Any other change type, or a selection outside the filtered list, is decided by the
        // superclass.
        return super.needsRebuildForChange(type);
    }

    @Override
    public List<ViewCustomPaletteComponent> customizeCustomPaletteComponents(
            List<ViewCustomPaletteComponent> palComponentList) {
        /* the field filter palette is only offered when there are tests */
        palComponentList.clear();
        // The incoming list is always cleared, so with no tests the view offers no palette
        // components.
        if (hasTests()) {
            // A single palette instance is kept, and update refreshes it before each display.
            if (null == pal) {
                pal = new TestSummaryFieldFilterPalette(dataModel);
            }
            pal.update();
            palComponentList.add(pal);
        }
        return palComponentList;
    }

    @Override
    public List<Class<? extends ViewCustomController>> getViewCustomControllers() {
        // A fresh list is returned on each call.
        List<Class<? extends ViewCustomController>> returnValue = new ArrayList<Class<? extends ViewCustomController>>();
        returnValue.add(NparDrawSelectionController.class);
        returnValue.add(NparMouseOverController.class);
        return returnValue;
    }

    @Override
    public Class getLinkedView() {
        // The linked detail view follows the selected test's classification. It is null when
        // nothing is selected, and any other classification falls back to OneSampleView.
        Algorithm algo = dataModel.getNparModel().getSelectedAlgorithm();
        if (null == algo) {
            return null;
        }
        if (algo.getClassification() == Algorithm.AlgorithmClassfication.One_Sample) {
            return OneSampleView.class;
        } else if (algo.getClassification() == Algorithm.AlgorithmClassfication.Related_Samples) {
            return RelatedSamplesView.class;
        } else if (algo.getClassification() == Algorithm.AlgorithmClassfication.Independent_Samples) {
            return IndependentSamplesView.class;
        }
        return OneSampleView.class;
    }

    public Shape getRowSelectionShape(HitInfo[] infos, boolean withFill) {
        // The loop gathers two things from the hits: the table's left x from a graph hit without a
        // subtype, and a row shape from a first-level facet hit. As soon as both are known, the
        // row shape is stretched left to that x; otherwise the result is null.
        Shape result = null;
        int x = -1;
        for (HitInfo info : infos) {
            if (info.getSpecification() instanceof GraphSpecification
                    && info.getSubType() == null) {
                // this is graph
                x = info.getShapes()[0].getBounds().x;
            } else if (info.getSpecification() instanceof FacetLevelSpecification
                    && ((FacetLevelSpecification) info.getSpecification()).getLevel()
                    .intValue() == 1) {
                // With fill, only the row of the selected test counts. That row is the one whose
                // first case equals 4 * index of the test in the filtered list.
                if (withFill) {
                    Algorithm algo = dataModel.getNparModel().getSelectedAlgorithm();
                    int index = dataModel.getNparModel().getFilteredAlgorithms()
                            .indexOf(algo);
                    if (index >= 0 && info.getCases()[0] == 4 * index) {
                        result = info.getShapes()[0];
                    }
                } else {
                    result = info.getShapes()[0];
                }
            }
            if (-1 != x && null != result) {
                return moveXtoSpecified(result, x);
            }
        }

        return null;
    }

    private Shape moveXtoSpecified(Shape shape, int x) {
        Rectangle r1 = shape.getBounds();
        // The right edge is kept and the left edge moves out to x. A shape at x 50 with width 30
        // and a target x of 10 becomes x 10 with width 50 - 10 + 30 = 70, still ending at 80. A
        // shape already at or right of x is returned unchanged.
        if (x >= r1.x) {
            return shape;
        } else {
            int width = r1.x - x + r1.width;
            return new Rectangle(x, shape.getBounds().y, width, r1.height);
        }
    }

    /*
     * populates filteredAlgos and checks if there's any test
     */
    private boolean hasTests() {
        // This check also refreshes filteredAlgos, which getSource relies on right after calling
        // it.
        filteredAlgos = dataModel.getNparModel().getFilteredAlgorithms();
        if (null == filteredAlgos || filteredAlgos.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /*
     * it is called to check if the param value has any missing data
     */
    private boolean containMissValue(String[] param) {
        // A null or empty array counts as having no missing value; null entries inside it are also
        // not treated as missing.
        if (null == param || param.length == 0) {
            return false;
        }
        for (String p : param) {
            if ("__MISSING__".equals(p)) {
                return true;
            }
        }
        return false;
    }
}
