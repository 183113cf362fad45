/*
 * Applies a stylesheet to a visualization specification tree by editing the StyleSpecification
 * objects that hang off its parts. modify parses the stylesheet text into style statements and
 * cycle statements. Style statements are applied first, in a fixed order of parts, starting with
 * the global "*" statements. Cycles are then added to aesthetics, and referential integrity is
 * checked last. For each target, the statements are filtered against a Genealogy of that spec and
 * sorted by it, then applied through a StyleSheetStyle wrapper. Both the wrappers and the
 * genealogy lookup table live in maps kept for the life of the action.
 */
package com.qualara.vis.action;

import com.qualara.vis.action.stylesheet.AestheticBaseType;
import com.qualara.vis.action.stylesheet.CycleStatement;
import com.qualara.vis.action.stylesheet.Genealogy;
import com.qualara.vis.action.stylesheet.StyleAccessor;
import com.qualara.vis.action.stylesheet.StyleParser;
import com.qualara.vis.action.stylesheet.StyleSheetException;
import com.qualara.vis.action.stylesheet.StyleSheetStyle;
import com.qualara.vis.action.stylesheet.StyleStatement;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.Cycles;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.MapGuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.util.NamedColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * StyleSheetAction is an <code>SpecificationAction</code> that performs modifications
 * on a <code>VisualizationSpecification</code> based on a stylesheet.
 * </p>
 * <p>
 * Style statements are applied to the styles of the matching parts of the
 * specification (visualization, label, graph, legend, axis, ticks, gridline,
 * labeling, elements, schema parts and guides). Cycle statements add a style
 * cycle to each matching aesthetic that has none yet.
 * </p>
 */
public class StyleSheetAction extends SpecificationAction {

    /**
     * Pairs an element specification class with the stylesheet key whose statements target it. The
     * key is also passed as the special section when statements are tested for applicability, so
     * it must match the selector names the parser produces.
     */
    private static class ElementInfo {
        private Class element;

        private String key;

        private ElementInfo(Class element, String key) {
            this.element = element;
            this.key = key;
        }

        private Class getElement() {
            return element;
        }

        private String getKey() {
            return key;
        }
    }

    private static final ElementInfo point = new ElementInfo(PointSpecification.class, "point");

    private static final ElementInfo interval = new ElementInfo(IntervalSpecification.class, "interval");

    private static final ElementInfo line = new ElementInfo(LineSpecification.class, "line");

    private static final ElementInfo path = new ElementInfo(PathSpecification.class, "path");

    private static final ElementInfo area = new ElementInfo(AreaSpecification.class, "area");

    private static final ElementInfo polygon = new ElementInfo(PolygonSpecification.class, "polygon");

    private static final ElementInfo schema = new ElementInfo(SchemaSpecification.class, "schema");

    /**
     * Edge elements are looked up under the key "edge", not under this field's name.
     */
    private static final ElementInfo link = new ElementInfo(EdgeSpecification.class, "edge");

    /**
     * Both applyElementStyles and applyGlobalStylesToElements walk this array in this order, so an
     * element type must be listed here to receive any styling.
     */
    private static final ElementInfo[] elements = new ElementInfo[] { point, interval, line, path, area, polygon, schema, link, };

    private String styleSheet;

    /**
     * Maps each StyleSpecification to the StyleSheetStyle wrapper that applies attributes to it.
     * Every statement that targets the same style object, across all passes of one modify call,
     * reuses the same wrapper.
     */
    private Map styleSheetStyles;

    /**
     * Read by getGenealogy to reuse a Genealogy for a spec, and handed to every new Genealogy that
     * getGenealogy builds.
     */
    private Map specTree;

    /**
     * Only stores the text; parsing happens in modify, so syntax problems surface there as
     * StyleSheetException.
     */
    public StyleSheetAction(String styleSheet) {
        this.styleSheet = styleSheet;
        styleSheetStyles = new HashMap();
        specTree = new HashMap();
    }

    /**
     * Style statements run before cycles, so a cycle is added only where the stylesheet's style
     * pass left the aesthetic without one. The result is always null; callers see the outcome only
     * as changes to spec.
     */
    public SpecificationActionResult modify(VisualizationSpecification spec) throws StyleSheetException {
        Map styles = StyleParser.parseStatements(styleSheet);
        Map cycles = StyleParser.parseCycleStatements(styleSheet);
        applyStyleSheet(styles, spec);
        applyCycles(cycles, spec);
        spec.checkReferentialIntegrity();
        return null;
    }

    /**
     * A null map means there were no cycle statements. Each statement is handled independently
     * against the whole specification.
     */
    private void applyCycles(Map cycles, VisualizationSpecification spec) {
        if (cycles == null) {
            return;
        }
        String[] keys = (String[]) cycles.keySet().toArray(new String[cycles.size()]);
        for (int i = 0; i < keys.length; i++) {
            addCycle((CycleStatement) cycles.get(keys[i]), spec);
        }
    }

    /**
     * Only aesthetics whose cycle is still null get a new one, so existing cycles are never
     * replaced. The cast to Cycles requires every class returned by getAestheticClass to implement
     * that interface.
     */
    void addCycle(CycleStatement stmt, VisualizationSpecification spec) {
        AestheticSpecification[] aesthetics = getAestheticSpecs(stmt, spec);
        if (aesthetics.length < 1) {
            return;
        }
        for (int i = 0; i < aesthetics.length; i++) {
            if (((Cycles) aesthetics[i]).getCycle() == null) {
                addStyleCycle(stmt, aesthetics[i]);
            }
        }
    }

    /**
     * Builds one CycleSpecification holding one StyleSpecification per value and wraps it in a
     * StyleCycleSpecification. The branches mirror getAestheticClass, which is what makes each
     * cast match the aesthetic found. A fresh cycle is built for each aesthetic, so aesthetics
     * never share cycle objects.
     */
    private void addStyleCycle(CycleStatement stmt, AestheticSpecification aesthetic) {
        String partName = stmt.getAestheticTarget();
        AestheticBaseType aestheticType = stmt.getAestheticType();
        String[] values = stmt.getAesthetics();
        CycleSpecification cycle = new CycleSpecification();
        StyleCycleSpecification styleCycle = new StyleCycleSpecification(new CycleSpecification[] { cycle });
        // COLOR and SHAPE ignore the target name. STROKE chooses between width and dashing by the
        // target name. OTHER is handled only for "pattern".
        if (aestheticType == AestheticBaseType.COLOR) {
            populateColorCycle(cycle, values);
            ((ColorAestheticSpecification) aesthetic).setCycle(styleCycle);
        } else if (aestheticType == AestheticBaseType.SHAPE) {
            populateShapeCycle(cycle, values);
            ((ShapeAestheticSpecification) aesthetic).setCycle(styleCycle);
        } else if (aestheticType == AestheticBaseType.STROKE) {
            if (partName.equals("stroke-width")) {
                populateStrokeWidthCycle(cycle, values);
                ((SizeAestheticSpecification) aesthetic).setCycle(styleCycle);
            } else if (partName.equals("stroke-dasharray")) {
                populateStrokeDashArray(cycle, values);
                ((DashAestheticSpecification) aesthetic).setCycle(styleCycle);
            }
        } else if (aestheticType == AestheticBaseType.SIZE) {
            populateSizeCycle(cycle, values);
            ((SizeAestheticSpecification) aesthetic).setCycle(styleCycle);
        } else if (aestheticType == AestheticBaseType.OTHER && partName.equals("pattern")) {
            populatePatternCycle(cycle, values);
            ((PatternAestheticSpecification) aesthetic).setCycle(styleCycle);
        }
    }

    /**
     * Blank and null values still add an empty style, so each position in the cycle stays aligned
     * with its position in the stylesheet list. A value that is not an integer makes new Integer
     * throw NumberFormatException.
     */
    private void populatePatternCycle(CycleSpecification cycle, String[] values) {
        for (int i = 0; i < values.length; i++) {
            StyleSpecification style = new StyleSpecification();
            if (values[i] != null && !"".equals(values[i])) {
                style.setPatternIndex(new Integer(values[i]));
            }
            cycle.addStyle(style);
        }
    }

    private void populateStrokeDashArray(CycleSpecification cycle, String[] values) {
        for (int i = 0; i < values.length; i++) {
            StyleSpecification style = new StyleSpecification();
            if (values[i] != null && !"".equals(values[i])) {
                style.setStrokeDashing(makeDashing(values[i]));
            }
            cycle.addStyle(style);
        }
    }

    /**
     * Splits a comma-separated dash list into lengths, using Length.ZERO for empty segments. For
     * example, "4,,2" gives [Length("4"), ZERO, Length("2")]. String.split drops trailing empty
     * strings, so "4,2," gives only two entries.
     */
    private Length[] makeDashing(String dashList) {
        if (dashList == null) {
            return null;
        }
        String[] dashings = dashList.split(",");
        Length[] lengths = new Length[dashings.length];
        for (int i = 0; i < dashings.length; i++) {
            if (dashings[i] != null && !"".equals(dashings[i])) {
                lengths[i] = new Length(dashings[i]);
            } else {
                lengths[i] = Length.ZERO;
            }
        }
        return lengths;
    }

    /**
     * Like the other populate methods, it adds one style per value and leaves the width unset for
     * a blank entry, so the cycle length always equals the value count.
     */
    private void populateStrokeWidthCycle(CycleSpecification cycle, String[] values) {
        for (int i = 0; i < values.length; i++) {
            StyleSpecification style = new StyleSpecification();
            if (values[i] != null && !"".equals(values[i])) {
                style.setStrokeWidth(new Length(values[i]));
            }
            cycle.addStyle(style);
        }
    }

    /**
     * Each non-blank value is parsed by the Length constructor and becomes that cycle position's
     * size.
     */
    private void populateSizeCycle(CycleSpecification cycle, String[] values) {
        for (int i = 0; i < values.length; i++) {
            StyleSpecification style = new StyleSpecification();
            if (values[i] != null && !"".equals(values[i])) {
                style.setSize(new Length(values[i]));
            }
            cycle.addStyle(style);
        }
    }

    /**
     * Values are resolved through NamedColor.getColor; a blank entry leaves that position's color
     * unset.
     */
    private void populateColorCycle(CycleSpecification cycle, String[] values) {
        for (int i = 0; i < values.length; i++) {
            StyleSpecification style = new StyleSpecification();
            if (values[i] != null && !"".equals(values[i])) {
                style.setColor(NamedColor.getColor(values[i]));
            }
            cycle.addStyle(style);
        }
    }

    /**
     * Values are resolved through SymbolType.get; a blank entry leaves that position's symbol
     * unset.
     */
    private void populateShapeCycle(CycleSpecification cycle, String[] values) {
        for (int i = 0; i < values.length; i++) {
            StyleSpecification style = new StyleSpecification();
            if (values[i] != null && !"".equals(values[i])) {
                style.setSymbol(SymbolType.get(values[i]));
            }
            cycle.addStyle(style);
        }
    }

    /**
     * Collects every descendant of the aesthetic class chosen for the statement, anywhere in the
     * tree.
     */
    private AestheticSpecification[] getAestheticSpecs(CycleStatement stmt, VisualizationSpecification spec) {
        return (AestheticSpecification[]) spec.findDescendantsOfType(getAestheticClass(stmt));
    }

    /**
     * Resolves the aesthetic class from the statement's base type and target name. Any combination
     * not listed here, such as OTHER with a target other than "pattern", leaves the result null.
     */
    private Class getAestheticClass(CycleStatement stmt) {
        String partName = stmt.getAestheticTarget();
        AestheticBaseType aestheticType = stmt.getAestheticType();
        Class aestheticClass = null;
        if (aestheticType == AestheticBaseType.COLOR) {
            aestheticClass = getColorAestheticClass(partName);
        } else if (aestheticType == AestheticBaseType.STROKE) {
            aestheticClass = getStokeAestheticClass(partName);
        } else if (aestheticType == AestheticBaseType.SHAPE) {
            aestheticClass = getShapeClass();
        } else if (aestheticType == AestheticBaseType.SIZE) {
            aestheticClass = SizeAestheticSpecification.class;
        } else if (aestheticType == AestheticBaseType.OTHER && partName.equals("pattern")) {
            aestheticClass = PatternAestheticSpecification.class;
        }
        return aestheticClass;
    }

    /**
     * "stroke-width" resolves to the same size aesthetic class that the SIZE type uses, so both
     * kinds of statement find the same aesthetics. Any other stroke target yields null.
     */
    private Class getStokeAestheticClass(String partName) {
        if (partName.equals("stroke-width")) {
            return SizeAestheticSpecification.class;
        } else if (partName.equals("stroke-dasharray")) {
            return DashAestheticSpecification.class;
        }
        return null;
    }

    private Class getShapeClass() {
        return ShapeAestheticSpecification.class;
    }

    private Class getColorAestheticClass(String partName) {
        return ColorAestheticSpecification.class;
    }

    /**
     * Global "*" statements go first, so any style objects they create are the ones later
     * part-specific passes find and edit through the same cached wrapper. Each pass looks up its
     * own keys in the styles map and does nothing when its key is absent.
     */
    private void applyStyleSheet(Map styles, VisualizationSpecification spec) {
        if (styles == null) {
            return;
        }
        applyGlobalStyle(styles, spec);
        applyLabelStyle(styles, spec);
        applyMainStyle((List) styles.get("visualization"), spec, VisualizationSpecification.class, null);
        applyGraphStyle(styles, spec);
        applyLegendStyle(styles, spec);
        applyMainStyle((List) styles.get("axis"), spec, AxisSpecification.class, null);
        applyTicksStyle(styles, spec);
        applyMainStyle((List) styles.get("gridline"), spec, GridlineSpecification.class, null);
        applyLabelingStyle(styles, spec);
        applyElementStyles(styles, spec);
        applySchemaParts(styles, spec);
        applyGuideStyles(styles, spec);
    }

    /**
     * Labelings get two parts through the same accessor: their own "labeling" style and their
     * "textframe" style.
     */
    private void applyLabelingStyle(Map styles, VisualizationSpecification spec) {
        LabelingSpecification[] labelings = spec.findDescendantsOfType(LabelingSpecification.class);
        if (labelings.length < 1) {
            return;
        }
        // Both calls pass "labeling" as the parent section; the part name selects both the
        // statement list and the accessor slot.
        applyStylePart(styles, labelings, new StyleAccessor.Labeling(), "labeling", "labeling");
        applyStylePart(styles, labelings, new StyleAccessor.Labeling(), "labeling", "textframe");
    }

    /**
     * The label's main style is handled first, then its "textframe" part. The "textframe"
     * statements are the same list that labelings use, because applyStylePart looks statements up
     * by part name alone.
     */
    private void applyLabelStyle(Map styles, VisualizationSpecification spec) {
        LabelSpecification[] labels = spec.findDescendantsOfType(LabelSpecification.class);
        if (labels.length < 1) {
            return;
        }
        applyToMainStyle((List) styles.get("label"), labels, "label");
        applyStylePart(styles, labels, new StyleAccessor.Label(), "label", "textframe");
    }

    /**
     * The names and types arrays are parallel: index i pairs a stylesheet key with its guide
     * class, so a new guide kind must be added to both at the same position. The first check skips
     * all seven lookups when the spec has no guides at all.
     */
    private void applyGuideStyles(Map styles, VisualizationSpecification spec) {
        if (spec.findDescendantsOfType(GuideSpecification.class).length < 1) {
            return;
        }
        String[] names = new String[] { "frameguide", "functionguide", "lineguide", "mapguide", "planeguide", "pointguide", "rectangleguide", };
        Class[] types = new Class[] { FrameGuideSpecification.class, FunctionGuideSpecification.class, LineGuideSpecification.class, MapGuideSpecification.class, PlaneGuideSpecification.class,
                PointGuideSpecification.class, RectangleGuideSpecification.class, };
        for (int i = 0; i < names.length; i++) {
            GuideSpecification[] guides = (GuideSpecification[]) spec.findDescendantsOfType(types[i]);
            if (guides.length < 1) {
                continue;
            }
            List statements = (List) styles.get(names[i]);
            if (statements == null) {
                continue;
            }
            applyToMainStyle(statements, guides, names[i]);
        }
    }

    /**
     * Styles each graph's main style, then its "cell" part.
     */
    private void applyGraphStyle(Map styles, VisualizationSpecification spec) {
        GraphSpecification[] graphs = spec.findDescendantsOfType(GraphSpecification.class);
        if (graphs.length < 1) {
            return;
        }
        applyToMainStyle((List) styles.get("graph"), graphs, "graph");
        applyStylePart(styles, graphs, new StyleAccessor.Graph(), "graph", "cell");
    }

    /**
     * Major ticks receive main, "tickframe" and "mark" styles; minor ticks receive only main and
     * "mark". The same Ticks accessor serves both kinds.
     */
    private void applyTicksStyle(Map styles, VisualizationSpecification spec) {
        StyleAccessor.Ticks accessor = new StyleAccessor.Ticks();
        MajorTicksSpecification[] majors = spec.findDescendantsOfType(MajorTicksSpecification.class);
        if (majors.length > 0) {
            applyToMainStyle((List) styles.get("majorticks"), majors, "majorticks");
            applyStylePart(styles, majors, accessor, "majorticks", "tickframe");
            applyStylePart(styles, majors, accessor, "majorticks", "mark");
        }
        MinorTicksSpecification[] minors = spec.findDescendantsOfType(MinorTicksSpecification.class);
        if (minors.length > 0) {
            applyToMainStyle((List) styles.get("minorticks"), minors, "minorticks");
            applyStylePart(styles, minors, accessor, "minorticks", "mark");
        }
    }

    /**
     * Each of the five schema parts is a separate stylesheet key, read and written through the
     * Schema accessor.
     */
    private void applySchemaParts(Map styles, VisualizationSpecification spec) {
        SchemaSpecification[] schemas = spec.findDescendantsOfType(SchemaSpecification.class);
        if (schemas.length < 1) {
            return;
        }
        StyleAccessor.Schema accessor = new StyleAccessor.Schema();
        applyStylePart(styles, schemas, accessor, "schema", "hinge");
        applyStylePart(styles, schemas, accessor, "schema", "median");
        applyStylePart(styles, schemas, accessor, "schema", "fence");
        applyStylePart(styles, schemas, accessor, "schema", "outlier");
        applyStylePart(styles, schemas, accessor, "schema", "extreme");
    }

    /**
     * Statements are fetched by partName, while partParent is passed as the section for the
     * applicability test. When a spec has no style for the part, a fresh one is attached only if
     * at least one attribute was applied, so unstyled parts stay null. An existing style is edited
     * in place.
     */
    private void applyStylePart(Map styles, AbstractSpecification[] spec, StyleAccessor accessor, String partParent, String partName) {
        List stmts = (List) styles.get(partName);
        if (stmts != null) {
            StyleStatement[] sts = (StyleStatement[]) stmts.toArray(new StyleStatement[stmts.size()]);
            for (int i = 0; i < spec.length; i++) {
                StyleSpecification styleSpec = accessor.getStyle(spec[i], partName);
                if (styleSpec == null) {
                    styleSpec = new StyleSpecification();
                    boolean applied = applyStyle(spec[i], styleSpec, sts, partParent, partName);
                    if (applied) {
                        accessor.setStyle(styleSpec, spec[i], partName);
                    }
                } else {
                    applyStyle(spec[i], styleSpec, sts, partParent, partName);
                }
            }
        }
    }

    /**
     * Unlike the other parts, the legend's main style is matched with a null section. After that,
     * the "ticktext" and "tickframe" parts are styled.
     */
    private void applyLegendStyle(Map styles, VisualizationSpecification spec) {
        LegendSpecification[] legends = spec.findDescendantsOfType(LegendSpecification.class);
        if (legends.length < 1) {
            return;
        }
        applyToMainStyle((List) styles.get("legend"), legends, null);
        StyleAccessor.Legend accessor = new StyleAccessor.Legend();
        applyStylePart(styles, legends, accessor, "legend", "ticktext");
        applyStylePart(styles, legends, accessor, "legend", "tickframe");
    }

    /**
     * A null list means the stylesheet has no statements for this part.
     */
    private void applyToMainStyle(List stmts, AbstractVisualSpecification[] specs, String specialSection) {
        if (stmts == null) {
            return;
        }
        applyApplicableStatementsToMainStyle(specs, (StyleStatement[]) stmts.toArray(new StyleStatement[stmts.size()]), specialSection);
    }

    /**
     * Each element kind is styled with only the statements under its own key; global statements
     * were applied earlier by applyGlobalStylesToElements.
     */
    private void applyElementStyles(Map styles, VisualizationSpecification spec) {
        for (int i = 0; i < elements.length; i++) {
            applyElementStyle(styles, spec, elements[i]);
        }
    }

    /**
     * Every descendant of the element's class receives the same statements, each filtered again
     * per element by getApplicableStatements.
     */
    private void applyElementStyle(Map styles, VisualizationSpecification spec, ElementInfo elementInfo) {
        String elementName = elementInfo.getKey();
        List statements = (List) styles.get(elementName);
        if (statements == null) {
            return;
        }
        StyleStatement[] sSates = (StyleStatement[]) statements.toArray(new StyleStatement[statements.size()]);
        applyStyleStatementsToElement((ElementSpecification[]) spec.findDescendantsOfType(elementInfo.getElement()), sSates, elementName, false);
    }

    /**
     * Unlike the main-style path for other parts, a missing main style is created and attached
     * even if no statement ends up applying. With global set, the same statements also reach every
     * labeling beneath the element.
     */
    private void applyStyleStatementsToElement(ElementSpecification[] elements, StyleStatement[] sStates, String specialSection, boolean global) {
        for (int i = 0; i < elements.length; i++) {
            StyleSpecification mainStyle = elements[i].getMainStyle();
            if (mainStyle == null) {
                mainStyle = new StyleSpecification();
                elements[i].setMainStyle(mainStyle);
            }
            applyStyle(elements[i], mainStyle, sStates, specialSection, null);
            if (global) {
                applyGlobalToElementLabeling(elements[i], sStates, specialSection);
            }
        }

    }

    /**
     * Labeling styles are likewise created and attached unconditionally before the statements are
     * applied.
     */
    private void applyGlobalToElementLabeling(ElementSpecification element, StyleStatement[] sStates, String specialSection) {
        LabelingSpecification[] labelings = element.findDescendantsOfType(LabelingSpecification.class);
        for (int i = 0; i < labelings.length; i++) {
            StyleSpecification style = (StyleSpecification) labelings[i].getStyle();
            if (style == null) {
                style = new StyleSpecification();
                labelings[i].setStyle(style);
            }
            applyStyle(labelings[i], style, sStates, specialSection, null);
        }
    }

    /**
     * Finds every descendant of specClass and applies the statements to its main style, using
     * specialSection for the applicability test.
     */
    private void applyMainStyle(List stmts, VisualizationSpecification spec, Class specClass, String specialSection) {
        if (stmts == null) {
            return;
        }
        StyleStatement[] sStates = (StyleStatement[]) stmts.toArray(new StyleStatement[stmts.size()]);
        applyApplicableStatementsToMainStyle((AbstractVisualSpecification[]) spec.findDescendantsOfType(specClass), sStates, specialSection);
    }

    /**
     * A missing main style is attached only when some attribute was actually applied; an existing
     * one is modified directly.
     */
    private void applyApplicableStatementsToMainStyle(AbstractVisualSpecification[] specs, StyleStatement[] sStates, String specialSection) {
        for (int i = 0; i < specs.length; i++) {
            StyleSpecification mainStyle = specs[i].getMainStyle();
            if (mainStyle == null) {
                mainStyle = new StyleSpecification();
                boolean applied = applyStyle(specs[i], mainStyle, sStates, specialSection, null);
                if (applied) {
                    specs[i].setMainStyle(mainStyle);
                }
            } else {
                applyStyle(specs[i], mainStyle, sStates, specialSection, null);
            }
        }
    }

    /**
     * Returns true only if some applicable statement changed an attribute. The |= operator does
     * not short-circuit, so every statement is applied even after one has already reported a
     * change. Statements arrive in the order set by getApplicableStatements.
     */
    private boolean applyStyle(AbstractSpecification spec, StyleSpecification style, StyleStatement[] sStates, String specialSection, String element) {
        if (sStates == null || sStates.length < 1) {
            return false;
        }
        boolean someChangesWereApplied = false;
        StyleStatement[] applicableStatements = getApplicableStatements(spec, sStates, specialSection, element);
        if (applicableStatements == null) {
            return false;
        }
        StyleSheetStyle styleSheetStyle = getStyleSheetStyle(style);
        for (int i = 0; i < applicableStatements.length; i++) {
            someChangesWereApplied |= styleSheetStyle.applyAttributes(applicableStatements[i].getAttributes());
        }
        return someChangesWereApplied;
    }

    /**
     * Global statements are accepted without any test. The Genealogy is built lazily, only when a
     * non-global statement needs testing. For example, [globalA, B] where B applies builds a
     * genealogy and sorts both with it as the comparator, while [globalA, globalC] skips both the
     * genealogy and the sort and keeps the list order. An empty result returns null, which
     * applyStyle treats as no change.
     */
    private StyleStatement[] getApplicableStatements(AbstractSpecification spec, StyleStatement[] sStates, String specialSection, String element) {
        if (sStates == null) {
            return null;
        }
        List applicable = new ArrayList();
        Genealogy genealogy = null;
        for (int i = 0; i < sStates.length; i++) {
            if (sStates[i].isGlobal()) {
                applicable.add(sStates[i]);
                continue;
            }
            if (genealogy == null) {
                genealogy = getGenealogy(spec);
            }
            if (sStates[i].isStatementApplicable(genealogy, specialSection, element)) {
                applicable.add(sStates[i]);
            }
        }
        if (applicable.isEmpty()) {
            return null;
        }
        StyleStatement[] sApplied = (StyleStatement[]) applicable.toArray(new StyleStatement[applicable.size()]);
        if (genealogy != null) {
            Arrays.sort(sApplied, genealogy);
        }
        return sApplied;
    }

    /**
     * Reuses a Genealogy already stored in specTree for this spec; otherwise it builds one from
     * the spec and the shared specTree. This method itself never stores into the map.
     */
    private Genealogy getGenealogy(AbstractSpecification spec) {
        Genealogy gen = (Genealogy) specTree.get(spec);
        if (gen == null) {
            gen = new Genealogy(spec, specTree);
        }
        return gen;
    }

    /**
     * Creates the wrapper on first use and caches it, so later statements for the same style
     * object go through the same StyleSheetStyle.
     */
    private StyleSheetStyle getStyleSheetStyle(StyleSpecification style) {
        StyleSheetStyle styleSheetStyle = (StyleSheetStyle) styleSheetStyles.get(style);
        if (styleSheetStyle == null) {
            styleSheetStyle = new StyleSheetStyle(style);
            styleSheetStyles.put(style, styleSheetStyle);
        }
        return styleSheetStyle;
    }

    /**
     * The "*" statements reach element main styles and their labelings, the main styles of labels,
     * graphs and major ticks, and legend tick text. Each target is matched with its own section
     * name. The other parts, such as axes, gridlines and minor ticks, get no global pass here.
     */
    private void applyGlobalStyle(Map styles, VisualizationSpecification spec) {
        List stmts = (List) styles.get("*");
        if (stmts == null) {
            return;
        }
        StyleStatement[] sStates = (StyleStatement[]) stmts.toArray(new StyleStatement[stmts.size()]);
        applyGlobalStylesToElements(spec, sStates);
        applyMainStyle(stmts, spec, LabelSpecification.class, "label");
        applyMainStyle(stmts, spec, GraphSpecification.class, "graph");
        applyMainStyle(stmts, spec, MajorTicksSpecification.class, "majorticks");
        applyGlobalStyleToLegend(sStates, spec);
    }

    /**
     * Only legends without a tick-text style are touched. A new style is attached before any
     * statement is tested, so it stays attached even if nothing applies, and existing tick-text
     * styles are left unchanged.
     */
    private void applyGlobalStyleToLegend(StyleStatement[] sStates, VisualizationSpecification spec) {
        LegendSpecification[] legends = spec.findDescendantsOfType(LegendSpecification.class);
        for (int i = 0; i < legends.length; i++) {
            StyleSpecification tickTextStyle = (StyleSpecification) legends[i].getTickTextStyle();
            if (tickTextStyle == null) {
                tickTextStyle = new StyleSpecification();
                legends[i].setTickTextStyle(tickTextStyle);
                applyStyle(legends[i], tickTextStyle, sStates, "ticktext", null);
            }
        }
    }

    /**
     * Runs the global statements over every element kind, passing each kind's key as the section
     * and setting global so their labelings are styled too.
     */
    private void applyGlobalStylesToElements(VisualizationSpecification spec, StyleStatement[] sStates) {
        for (int i = 0; i < elements.length; i++) {
            applyStyleStatementsToElement((ElementSpecification[]) spec.findDescendantsOfType(elements[i].getElement()), sStates, elements[i].getKey(), true);
        }
    }

}
