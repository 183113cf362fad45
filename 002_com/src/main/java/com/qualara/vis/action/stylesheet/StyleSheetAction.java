/*
 * Applies a parsed style sheet to a visualization specification tree. modifyWhole parses the sheet
 * text into style statements keyed by target name and cycle statements keyed by target string,
 * applies the style statements first and the cycles second, then checks referential integrity.
 * Style statements reach each kind of specification through its main style or, via a
 * StyleAccessor, a named part such as a tick mark or a schema hinge. A StyleSpecification is
 * created when a spec has none and is usually attached only when applyStyle returns true, except
 * on the global labeling and legend tick-text paths, which attach it first. Cycle statements
 * attach a StyleCycleSpecification to aesthetics that have no cycle yet. Two instance caches, one
 * of StyleSheetStyle wrappers and one of Genealogy objects, are shared by all the apply methods
 * and last as long as the action.
 */
package com.qualara.vis.action.stylesheet;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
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
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.MapGuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An action for applying a gpl style sheet to a graphic specification
 */
public class StyleSheetAction extends SpecificationAction
{
    /**
     * Each ElementInfo pairs an element specification class with the style-sheet key whose
     * statements style it; EdgeSpecification is looked up under "edge", not under the field's
     * name.
     */
    static private final ElementInfo point = new ElementInfo(PointSpecification.class, "point");
    static private final ElementInfo interval = new ElementInfo(IntervalSpecification.class, "interval");
    static private final ElementInfo line = new ElementInfo(LineSpecification.class, "line");
    static private final ElementInfo path = new ElementInfo(PathSpecification.class, "path");
    static private final ElementInfo area = new ElementInfo(AreaSpecification.class, "area");

    static private final ElementInfo polygon = new ElementInfo(PolygonSpecification.class, "polygon");
    static private final ElementInfo schema = new ElementInfo(SchemaSpecification.class, "schema");
    static private final ElementInfo link = new ElementInfo(EdgeSpecification.class, "edge");

    /**
     * The order of this table sets the order in which element kinds are styled, both for global
     * '*' statements and for per-element statements.
     */
    static private final ElementInfo[] elements = {point, interval, line, path, area, polygon, schema, link};

    /**
     * Fixed pair used only by the element table; getElement feeds findDescendantsOfType, and
     * getKey is both the map key and the tag passed to the applicability check.
     */
    static private class ElementInfo
    {
        private Class element;
        private String key;

        private ElementInfo(Class element, String key)
        {
            this.element = element;
            this.key = key;
        }

        private Class getElement()
        {
            return element;
        }

        private String getKey()
        {
            return key;
        }
    }

    /**
     * Orders cycle target strings before cycles are applied: targets starting with "cycle" come
     * first, targets whose '#' instance numbers line up compare numerically, and everything else
     * falls back to plain string order. For example "cycle color" sorts before "point#1 cycle",
     * and "point#2 cycle" sorts before "point#10 cycle".
     */
    static private class TargetStringComparator implements Comparator
    {
        public int compare(Object o1, Object o2) throws ClassCastException
        {
            // Equal strings return 0 before any other test, so a target is never ranked against
            // itself.
            if (o1.equals(o2))
                return 0;

            // The two strings are copied into a fresh array so Arrays.sort can rank them without
            // touching the arguments.
            String[] t = {(String) o1, (String) o2};

            int index0, index1;

            // Only the signs of -4 and +4 matter to the sort; the first string is tested first, so
            // when both begin with "cycle" the first argument is ranked lower.
            if (t[0].startsWith("cycle"))
                return -4;

            if (t[1].startsWith("cycle"))
                return +4;

            index0 = t[0].indexOf('#');
            index1 = t[1].indexOf('#');

            // When neither target has an instance number, the pair is sorted lexically and the
            // sign depends on which argument landed first; the reference comparison works because
            // t holds the very objects passed in.
            if (index0 < 0 && index1 < 0)
            {
                Arrays.sort(t);
                return ((t[0] == o1) ? -1 : +1);
            }

            // This branch runs when both targets have '#' at the same position and the same text
            // before it. The instance numbers are then compared as integers, so "a#10 cycle" sorts
            // after "a#2 cycle". The number ends at the first space after it, so targets with
            // further parts, such as "graph#2 point cycle", compare by their first instance.
            if (index0 == index1 && t[0].startsWith(t[1].substring(0,index0)))
            {
                String s1, s2;
                s1 = t[0].substring(index0+1).trim().split(" ")[0];
                s2 = t[1].substring(index0+1).trim().split(" ")[0];

                // parseInt throws NumberFormatException when the text after '#' up to the next
                // space is not an integer, as in "a#x cycle".
                int instance1 = Integer.parseInt(s1);
                int instance2 = Integer.parseInt(s2);
                return instance1 - instance2;
            }

            // Different '#' positions or different text before the '#' fall back to the same
            // lexical ordering as targets without '#'.
            Arrays.sort(t);
            return ((t[0] == o1) ? -1 : +1);
        }
    }

    /**
     * Raw style-sheet text, parsed anew on every modifyWhole call.
     */
    private String styleSheet;
    /**
     * Cache from each StyleSpecification to its StyleSheetStyle wrapper, so repeated statements
     * against the same style object reuse one wrapper.
     */
    private Map styleSheetStyles;
    /**
     * Cache of Genealogy objects keyed by specification, read by getGenealogy and handed to the
     * Genealogy constructor.
     */
    private Map specTree;

    public StyleSheetAction(String styleSheet)
    {
        // ACTS_ON_WHOLE is passed to the base class; all the work happens in modifyWhole.
        super(ACTS_ON_WHOLE);
        this.styleSheet = styleSheet;
        styleSheetStyles = new HashMap();
        specTree = new HashMap();
    }

    /**
     * The sheet is parsed twice, once for plain statements and once for cycle statements, and a
     * null result from either parse skips that step. Styles go on before cycles,
     * checkReferentialIntegrity runs last over the changed tree, and the same target object is
     * returned.
     */
    public Specification modifyWhole(VisualizationSpecification target) throws StyleSheetException
    {
        Map map = StyleParser.parseStatements(styleSheet);
        Map cycleMap = StyleParser.parseCycleStatements(styleSheet);
        if (map != null)
            applyStyleSheet(map, target);
        if (cycleMap != null)
            applyCycles(cycleMap, target);
        target.checkReferentialIntegrity();
        return target;
    }

    private void applyCycles(Map cycleMap, VisualizationSpecification spec)
    {
        if (cycleMap == null)
            return;

        // The HashSet removes duplicates, so each aesthetic class is searched for once even when
        // many cycle statements map to it; the iteration order of the set is unspecified.
        Collection aestheticClasses = new HashSet();
        Collection cycles = cycleMap.values();
        Iterator iterator = cycles.iterator();
        while(iterator.hasNext())
        {
            CycleStatement statement = (CycleStatement) iterator.next();
            aestheticClasses.add(getAestheticClass(statement));
        }

        iterator = aestheticClasses.iterator();
        while(iterator.hasNext())
        {
            Class aestheticClass = (Class) iterator.next();
            applyCyclesToAesthetic(aestheticClass, cycleMap, spec);
        }
    }

    private void applyCyclesToAesthetic(Class aestheticClass, Map cycleMap, VisualizationSpecification spec)
    {
        int i;
        // Every aesthetic found is cast to Cycles, so each class that getAestheticClass returns
        // must implement that interface.
        AestheticSpecification [] aestheticSpecs = (AestheticSpecification[]) spec.findDescendantsOfType(aestheticClass);
        for (i = 0; i < aestheticSpecs.length; i++)
            if (((Cycles)aestheticSpecs[i]).getCycle() == null) // don't overwrite an existing cycle
                applyCyclesToAesthetic(aestheticSpecs[i], cycleMap, aestheticClass);
    }

    /**
     * Sorting with TargetStringComparator fixes the order in which statements are tried: general
     * "cycle" targets first, then instance-numbered ones. Each applicable statement goes through
     * addCycle, which calls setCycle again with a new cycle object.
     */
    private void applyCyclesToAesthetic(AestheticSpecification aestheticSpec, Map cycleMap, Class aestheticClass)
    {
        int i;
        CycleStatement statement;
        String targets[] = (String []) cycleMap.keySet().toArray(new String [cycleMap.size()]);
        Arrays.sort(targets, new TargetStringComparator());

        for (i = 0; i < targets.length; i++)
        {
            statement = (CycleStatement) cycleMap.get(targets[i]);

            // cycleMap holds statements for every aesthetic class together, so statements for
            // other classes are skipped here.
            if (aestheticClass != getAestheticClass(statement))
                continue;

            // Global statements apply without consulting the specification's ancestry; the others
            // are tested against the aesthetic's Genealogy and the target string.
            if (statement.isGlobal())
            {
                addCycle(statement, aestheticSpec);
            }
            else
            {
                Genealogy genealogy = getGenealogy(aestheticSpec);
                if (statement.isStatementApplicable(genealogy, targets[i]))
                    addCycle(statement, aestheticSpec);
            }
        }
    }
    
    /**
     * Builds one CycleSpecification wrapped in a new StyleCycleSpecification, names it through
     * ActionHelper relative to the aesthetic's top specification, fills it with one style per
     * aesthetic value and sets it as the aesthetic's cycle. The cast in each branch matches the
     * class getAestheticClass picked for the same type; a STROKE statement with target
     * "stroke-width", for instance, lands on a SizeAestheticSpecification.
     */
    void addCycle(CycleStatement statement, AestheticSpecification aestheticSpec)
    {
        AestheticBaseType type = statement.getAestheticType();
        String [] aesthetics = statement.getAesthetics();

        CycleSpecification cycleSpec = new CycleSpecification();
        StyleCycleSpecification styleCycleSpec = new StyleCycleSpecification(new CycleSpecification[] { cycleSpec });
        String id = ActionHelper.getGoodIDName(aestheticSpec.getTop(), styleCycleSpec, new Specification[] { aestheticSpec });
        SpecificationConverter.setId(styleCycleSpec, id);

        // The id is set before the type is checked, so it is assigned even on paths that attach
        // nothing, such as OTHER or a stroke target other than width or dash array.
        if (type == AestheticBaseType.COLOR)
        {
            populateColorCycle(cycleSpec, aesthetics);
            ((ColorAestheticSpecification) aestheticSpec).setCycle(styleCycleSpec);
        }
        else if (type == AestheticBaseType.SHAPE)
        {
            populateShapeCycle(cycleSpec, aesthetics);
            ((ShapeAestheticSpecification) aestheticSpec).setCycle(styleCycleSpec);
        }
        else if (type == AestheticBaseType.STROKE)
        {
            // STROKE covers two aesthetics; the statement's target string chooses both the style
            // attribute and the cast.
            String target = statement.getAestheticTarget();

            if (target.equals("stroke-width"))
            {
                populateStrokeWidthCycle(cycleSpec, aesthetics);
                ((SizeAestheticSpecification) aestheticSpec).setCycle(styleCycleSpec);
            }
            else if (target.equals("stroke-dasharray"))
            {
                populateStrokeDashArray(cycleSpec, aesthetics);
                ((DashAestheticSpecification) aestheticSpec).setCycle(styleCycleSpec);
            }
        }
        else if (type == AestheticBaseType.SIZE)
        {
            populateSizeCycle(cycleSpec, aesthetics);
            ((SizeAestheticSpecification) aestheticSpec).setCycle(styleCycleSpec);
        }
        else if (type == AestheticBaseType.PATTERN)
        {
            populatePatternCycle(cycleSpec, aesthetics);
            ((PatternAestheticSpecification) aestheticSpec).setCycle(styleCycleSpec);
        }
        else if (type == AestheticBaseType.OTHER)
        {
        }
    }

    /**
     * Each value becomes one style in the cycle, in order; a null or empty value still adds an
     * empty style so that later positions stay aligned. For {"1", "", "3"} the cycle gets three
     * styles, the middle one without a pattern index. A non-integer value throws
     * NumberFormatException.
     */
    private void populatePatternCycle(CycleSpecification cycleSpec, String[] aesthetics)
    {
        int i;
        StyleSpecification styleSpec;
        for (i = 0; i < aesthetics.length; i++)
        {
            styleSpec = new StyleSpecification();
            if(aesthetics[i] != null && !"".equals(aesthetics[i]))
                styleSpec.setPatternIndex(new Integer(aesthetics[i]));
            cycleSpec.addStyle(styleSpec);
        }
    }

    /**
     * Same one-style-per-value rule as the other populate methods, with each non-empty value
     * turned into a dash array by makeDashing.
     */
    private void populateStrokeDashArray(CycleSpecification cycleSpec, String[] aesthetics)
    {
        int i;
        StyleSpecification styleSpec;
        for (i = 0; i < aesthetics.length; i++)
        {
            styleSpec = new StyleSpecification();
            if (aesthetics[i] != null && !"".equals(aesthetics[i]))
                styleSpec.setStrokeDashing(makeDashing(aesthetics[i]));
            cycleSpec.addStyle(styleSpec);
        }
    }

    /**
     * Splits the value on commas into Lengths, and an empty piece becomes Length.ZERO. For "4,,2"
     * the result is three lengths with a zero in the middle; String.split drops trailing empty
     * pieces, so "4,2," gives only two.
     */
    private Length[] makeDashing(String aesthetic)
    {
        if (aesthetic == null)
            return null;

        String[] dashPhases = aesthetic.split(",");
        Length[] dashes = new Length[dashPhases.length];
        for (int i = 0; i < dashPhases.length; i++)
        {
            if (dashPhases[i] == null || "".equals(dashPhases[i]))
                dashes[i] = Length.ZERO;
            else
                dashes[i] = new Length(dashPhases[i]);
        }
        return dashes;
    }

    /**
     * One style per value; each non-empty value is parsed by the Length constructor into the
     * stroke width.
     */
    private void populateStrokeWidthCycle(CycleSpecification cycleSpec, String[] aesthetics)
    {
        int i;
        StyleSpecification styleSpec;
        for (i = 0; i < aesthetics.length; i++)
        {
            styleSpec = new StyleSpecification();
            if(aesthetics[i] != null && !"".equals(aesthetics[i]))
                styleSpec.setStrokeWidth(new Length(aesthetics[i]));
            cycleSpec.addStyle(styleSpec);
        }
    }

    /**
     * One style per value; each non-empty value becomes the symbol size through Length.
     */
    private void populateSizeCycle(CycleSpecification cycleSpec, String[] aesthetics)
    {
        int i;
        StyleSpecification styleSpec;
        for (i = 0; i < aesthetics.length; i++)
        {
            styleSpec = new StyleSpecification();
            if(aesthetics[i] != null && !"".equals(aesthetics[i]))
                styleSpec.setSize(new Length(aesthetics[i]));
            cycleSpec.addStyle(styleSpec);
        }
    }

    /**
     * One style per value; each non-empty value is resolved through NamedColor.getColor.
     */
    private void populateColorCycle(CycleSpecification cycleSpec, String[] aesthetics)
    {
        int i;
        StyleSpecification styleSpec;
        for (i = 0; i < aesthetics.length; i++)
        {
            styleSpec = new StyleSpecification();
            if(aesthetics[i] != null && !"".equals(aesthetics[i]))
                styleSpec.setColor(NamedColor.getColor(aesthetics[i]));
            cycleSpec.addStyle(styleSpec);
        }
    }

    /**
     * One style per value; each non-empty value is looked up with SymbolType.get.
     */
    private void populateShapeCycle(CycleSpecification cycleSpec, String[] aesthetics)
    {
        int i;
        StyleSpecification styleSpec;
        for (i = 0; i < aesthetics.length; i++)
        {
            styleSpec = new StyleSpecification();
            if(aesthetics[i] != null && !"".equals(aesthetics[i]))
                styleSpec.setSymbol(SymbolType.get(aesthetics[i]));
            cycleSpec.addStyle(styleSpec);
        }
    }

    /**
     * Maps a statement's aesthetic type to the specification class its cycle attaches to, and
     * OTHER or any unmatched type yields null. A "stroke-width" STROKE statement and a SIZE
     * statement both map to SizeAestheticSpecification, so applyCycles searches that class once
     * for both.
     */
    private Class getAestheticClass(CycleStatement statement)
    {
        AestheticBaseType type = statement.getAestheticType();
        Class aestheticClass = null;

        if (type == AestheticBaseType.COLOR)
        {
            aestheticClass = getColorAestheticClass();
        }
        else if (type == AestheticBaseType.STROKE)
        {
            aestheticClass = getStokeAestheticClass(statement.getAestheticTarget());
        }
        else if (type == AestheticBaseType.SHAPE)
        {
            aestheticClass = getShapeClass();
        }
        else if (type == AestheticBaseType.SIZE)
        {
            aestheticClass = SizeAestheticSpecification.class;
        }
        else if (type == AestheticBaseType.PATTERN)
        {
            aestheticClass = PatternAestheticSpecification.class;
        }
        return aestheticClass;
    }

    /**
     * Returns null for any stroke target other than "stroke-width" and "stroke-dasharray".
     */
    private Class getStokeAestheticClass(String target)
    {
        if (target.equals("stroke-width"))
            return SizeAestheticSpecification.class;
        else if (target.equals("stroke-dasharray"))
            return DashAestheticSpecification.class;

        return null;
    }

    private Class getShapeClass()
    {
        return ShapeAestheticSpecification.class;
    }

    private Class getColorAestheticClass()
    {
        return ColorAestheticSpecification.class;
    }

    /**
     * The parsed lists are applied in a fixed order: global '*' statements first, then labels,
     * frames, graphs, legends, axes and ticks, gridlines, conditional styles, labeling, elements,
     * schema parts, guides and popups. Each call looks up its own key and does nothing when that
     * key is absent from the map.
     */
    private void applyStyleSheet(Map map, VisualizationSpecification spec)
    {
        applyGlobalStyle(map, spec);
        applyLabelStyle(map, spec);
        applyMainStyle((List) map.get("container"), spec, ContainerFrameSpecification.class, null);
        applyMainStyle((List) map.get("labelframe"), spec, LabelFrameSpecification.class, null);
        applyMainStyle((List) map.get("visualization"), spec, VisualizationSpecification.class, null);
        applyMainStyle((List) map.get("tableLayout"), spec, TableLayoutSpecification.class, null);
        applyGraphStyle(map, spec);
        applyLegendStyle(map, spec);
        applyMainStyle((List) map.get("axis"), spec, AxisSpecification.class, null);
        applyTicksStyle(map, spec);

        applyMainStyle((List) map.get("gridline"), spec, GridlineSpecification.class, null);
        applyMainStyle((List) map.get("conditionalstyle"), spec, ConditionalStyleSpecification.class, null);

        applyLabelingStyle(map, spec);
        applyElementStyles(map, spec);
        applySchemaParts(map, spec);
        applyGuideStyles(map, spec);
        applyMainStyle((List) map.get("popup"), spec, PopupSpecification.class, null);
    }

    /**
     * The same "labeling" tag is passed for both parts, so "textframe" statements also reach
     * labeling specs through the Labeling accessor, besides reaching labels in applyLabelStyle.
     */
    private void applyLabelingStyle(Map map, VisualizationSpecification spec)
    {
        LabelingSpecification [] labelingSpecs = 
                spec.findDescendantsOfType(LabelingSpecification.class);
        if (labelingSpecs.length < 1)
            return;

        applyStylePart(map, labelingSpecs, new StyleAccessor.Labeling(), "labeling", "labeling");
        applyStylePart(map, labelingSpecs, new StyleAccessor.Labeling(), "labeling", "textframe");
    }

    /**
     * Labels are styled three ways: the "label" main-style list, the "textframe" part, and then
     * one list per purposed target name from StyleParser, each applied only to labels whose
     * purpose matches that target.
     */
    private void applyLabelStyle(Map map, VisualizationSpecification spec)
    {
        String[] purposedLabelTargets;
        LabelSpecification [] labelSpecs = spec.findDescendantsOfType(LabelSpecification.class);
        if (labelSpecs.length < 1)
            return;

        applyToMainStyle((List) map.get("label"), labelSpecs, "label");
        applyStylePart(map, labelSpecs, new StyleAccessor.Label(), "label", "textframe");

        purposedLabelTargets = StyleParser.getPurposedLabelTargets();
        for (int i = 0; i < purposedLabelTargets.length; i++)
        {
            String purposeTarget = purposedLabelTargets[i];
            // getPurposedLabels returns an empty array when the target names no known purpose, so
            // the call below then styles nothing.
            LabelSpecification [] purposedLabels = getPurposedLabels(labelSpecs, purposeTarget);

            applyToMainStyle((List) map.get(purposedLabelTargets[i]), purposedLabels, purposedLabelTargets[i]);
        }
    }
    
    /**
     * Derives the purpose name by cutting StyleParser's prefix off the target and camel-casing a
     * leading sub or subsub, then keeps the labels whose purpose is that same LabelPurposeType
     * object. substring throws if the target is shorter than the prefix.
     */
    private LabelSpecification[] getPurposedLabels(LabelSpecification[] labelSpecs, String purposedLabelTarget)
    {
        List purposedLabels = new ArrayList();

        String prefix = StyleParser.getPurposeLabelPrefix();
        String target = purposedLabelTarget.substring(prefix.length());
        target = camelCaseTarget(target);

        LabelSpecification [] targetedLabels = new LabelSpecification[0];

        if (LabelPurposeType.contains(target))
        {
            LabelPurposeType purpose = LabelPurposeType.get(target);
            for (int i = 0; i < labelSpecs.length; i++)
            {
                if (purpose == labelSpecs[i].getLabelPurpose())
                    purposedLabels.add(labelSpecs[i]);
            }

            targetedLabels = (LabelSpecification []) purposedLabels.toArray(new LabelSpecification [purposedLabels.size()]);
        }
        return targetedLabels;
    }

    /**
     * Uppercases the letter after a leading "sub" or "subsub": "subfoo" becomes "subFoo" and
     * "subsubfoo" becomes "subSubFoo". The subsub test must come first, or "subsubfoo" would match
     * "sub" and become "subSubfoo". A bare "sub" or "subsub" throws from charAt because no letter
     * follows.
     */
    private String camelCaseTarget(String target)
    {
        if (target.startsWith("subsub"))
        {
            String letter = "" + target.charAt(6);
            target = target.replaceFirst("subsub" + letter, "subSub" + letter.toUpperCase());
        }
        else if (target.startsWith("sub"))
        {
            String letter = "" + target.charAt(3);
            target = target.replaceFirst("sub" + letter, "sub" + letter.toUpperCase());
        }
        return target;
    }

    /**
     * The first search only gives an early exit when no guide exists; the loop then searches each
     * guide subclass separately and applies the list whose key sits at the same index.
     */
    private void applyGuideStyles(Map map, VisualizationSpecification spec)
    {
        GuideSpecification [] guideSpecs = 
                spec.findDescendantsOfType(GuideSpecification.class);
        if (guideSpecs.length < 1)
            return;

        String[] guides = {"frameguide", "functionguide", "lineguide", "mapguide", "planeguide", "pointguide", "rectangleguide"};
        Class[] classes = {FrameGuideSpecification.class, FunctionGuideSpecification.class,
                LineGuideSpecification.class, MapGuideSpecification.class, PlaneGuideSpecification.class,
                PointGuideSpecification.class, RectangleGuideSpecification.class};

        // guides and classes are parallel arrays, so changing one without the other pairs a key
        // with the wrong class.
        for (int i = 0; i < guides.length; i++)
        {
            guideSpecs = (GuideSpecification[]) spec.findDescendantsOfType(classes[i]);
            if (guideSpecs.length >= 1)            
                applyToMainStyle((List) map.get(guides[i]), guideSpecs, guides[i]);
        }
    }

    /**
     * Graphs come from ActionHelper.findAllGraphs rather than a type search; their main style uses
     * the "graph" list, and the "cell" list styles a part through the Graph accessor.
     */
    private void applyGraphStyle(Map map, VisualizationSpecification spec)
    {
        GraphSpecification [] graphSpecs = ActionHelper.findAllGraphs(spec);
        if (graphSpecs.length < 1)
            return;

        applyToMainStyle((List) map.get("graph"), graphSpecs, "graph");
        applyStylePart(map, graphSpecs, new StyleAccessor.Graph(), "graph", "cell");
    }

    /**
     * Major ticks take main, "tickframe" and "mark" statements; minor ticks take main and "mark"
     * only. One Ticks accessor serves both because the part name is passed on each call.
     */
    private void applyTicksStyle(Map map, VisualizationSpecification spec)
    {
        StyleAccessor accessor = new StyleAccessor.Ticks();

        MajorTicksSpecification [] majorTicks = spec.findDescendantsOfType(MajorTicksSpecification.class);
        if (majorTicks.length > 0)
        {
            applyToMainStyle((List) map.get("majorticks"), majorTicks, "majorticks");
            applyStylePart(map, majorTicks, accessor, "majorticks", "tickframe");
            applyStylePart(map, majorTicks, accessor, "majorticks", "mark");
        }

        MinorTicksSpecification [] minorTicks = spec.findDescendantsOfType(MinorTicksSpecification.class);
        if (minorTicks.length > 0)        
        {
            applyToMainStyle((List) map.get("minorticks"), minorTicks, "minorticks");
            applyStylePart(map, minorTicks, accessor, "minorticks", "mark");
        }
    }

    /**
     * Each of the five schema parts is looked up under its own key and reached through the Schema
     * accessor, with "schema" as the tag passed for applicability.
     */
    private void applySchemaParts(Map map, VisualizationSpecification spec)
    {
        SchemaSpecification [] schemaSpecs = (SchemaSpecification []) ActionHelper.findElement(spec, ElementType.SCHEMA);
        if (schemaSpecs.length < 1)
            return;

        StyleAccessor schemaAccessor = new StyleAccessor.Schema();
        applyStylePart(map, schemaSpecs, schemaAccessor, "schema", "hinge");
        applyStylePart(map, schemaSpecs, schemaAccessor, "schema", "median");
        applyStylePart(map, schemaSpecs, schemaAccessor, "schema", "fence");
        applyStylePart(map, schemaSpecs, schemaAccessor, "schema", "outlier");
        applyStylePart(map, schemaSpecs, schemaAccessor, "schema", "extreme");
    }

    /**
     * Looks up statements under the part name and, for each spec, styles the part style read
     * through the accessor. An existing part style is changed in place; a new one is created and
     * attached only when applyStyle returns true, so specs with no matching statement gain no
     * empty style. notRequired goes through to the applicability test together with the part.
     */
    private void applyStylePart(Map map, AbstractSpecification [] specifications, StyleAccessor styleAccessor, String notRequired, String part)
    {
        List list = (List) map.get(part);
        if (list != null)
        {
            StyleStatement [] statements = (StyleStatement []) list.toArray(new StyleStatement[list.size()]);
            for (int i = 0; i < specifications.length; i++)
            {
                StyleSpecification styleSpec = styleAccessor.getStyle(specifications[i], part);
                if (styleSpec == null)
                {
                    styleSpec = makeNewStyle(specifications[i]);
                    if (applyStyle(specifications[i], styleSpec, statements, notRequired, part))
                        styleAccessor.setStyle(styleSpec, specifications[i], part);
                }
                else
                {
                    applyStyle(specifications[i], styleSpec, statements, notRequired, part);
                }
            }
        }
    }

    /**
     * Main legend statements are passed with a null tag, while the "ticktext" and "tickframe"
     * parts use "legend".
     */
    private void applyLegendStyle(Map map, VisualizationSpecification spec)
    {
        LegendSpecification [] legendSpecs = 
                spec.findDescendantsOfType(LegendSpecification.class);
        if (legendSpecs.length < 1)
            return;

        applyToMainStyle((List) map.get("legend"), legendSpecs, null);

        StyleAccessor accessor;
        accessor = new StyleAccessor.Legend();
        applyStylePart(map, legendSpecs, accessor, "legend", "ticktext");
        applyStylePart(map, legendSpecs, accessor, "legend", "tickframe");        
    }

    /**
     * A missing key leaves the specs untouched; otherwise the statements are copied into an array
     * in list order.
     */
    private void applyToMainStyle(List list, AbstractVisualSpecification [] specs, String notRequired)
    {
        if (list == null)
            return;

        applyApplicableStatementsToMainStyle(specs,
                (StyleStatement []) list.toArray(new StyleStatement[list.size()]), notRequired);
    }

    private void applyElementStyles(Map map, VisualizationSpecification spec)
    {
        int i;
        for (i = 0; i < elements.length; i++)
            applyElementStyle(map, spec, elements[i]);
    }

    /**
     * Finds every descendant of the element's class and styles its main style with the statements
     * under the element key; isGlobal is false, so labeling is not touched here.
     */
    private void applyElementStyle(Map map, VisualizationSpecification spec, ElementInfo elementInfo)
    {
        String key = elementInfo.getKey();
        List list = (List) map.get(key);
        if (list == null)
            return;

        StyleStatement [] statements = (StyleStatement []) list.toArray(new StyleStatement[list.size()]);
        ElementSpecification [] elementSpecs = (ElementSpecification []) spec.findDescendantsOfType(elementInfo.getElement());

        applyStyleStatementsToElement(elementSpecs, statements, key, false);
    }

    /**
     * An existing main style is changed in place, and a new style is attached only when some
     * statement applied. When isGlobal is true, the same statements are also applied to the
     * element's labeling.
     */
    private void applyStyleStatementsToElement(ElementSpecification[] elementSpecs, StyleStatement[] statements, String key, boolean isGlobal)
    {
        for (int i = 0; i < elementSpecs.length; i++)
        {
            StyleSpecification styleSpec = elementSpecs[i].getMainStyle();
            if (styleSpec == null)
                styleSpec = makeNewStyle(elementSpecs[i]);
            boolean applied = applyStyle(elementSpecs[i], styleSpec, statements, key, null);
            if (applied)
                elementSpecs[i].setMainStyle(styleSpec);

            if (isGlobal)
                applyGlobalToElementLabeling(elementSpecs[i], statements, key);
        }
    }

    /**
     * Creates an empty style with an id from ActionHelper chosen against the spec's top
     * specification; the caller decides whether to attach it.
     */
    private StyleSpecification makeNewStyle(AbstractSpecification styleAppliesTo)
    {
        StyleSpecification styleSpec = new StyleSpecification();
        String id = ActionHelper.getGoodIDName(styleAppliesTo.getTop(), styleSpec, new Specification[] { styleAppliesTo });
        SpecificationConverter.setId(styleSpec, id);
        return styleSpec;
    }

    private void applyGlobalToElementLabeling(ElementSpecification elementSpecs, StyleStatement[] statements, String key)
    {
        /**
         * applies styles to labeling using the same global
         * statements applied to the element.
         */
        LabelingSpecification[] labelingSpecs = elementSpecs.findDescendantsOfType(LabelingSpecification.class);
        // Unlike the main-style paths, a missing labeling style is attached before any statement
        // is tested, so each labeling ends up with a style even when nothing applies.
        for (int i = 0; i < labelingSpecs.length; i++)
        {
            StyleSpecification styleSpec = (StyleSpecification) labelingSpecs[i].getStyle();
            if (styleSpec == null)
            {
                styleSpec = makeNewStyle(labelingSpecs[i]);
                labelingSpecs[i].setStyle(styleSpec);
            }

            applyStyle(labelingSpecs[i], styleSpec, statements, key, null);
        }
    }

    private void applyMainStyle(List list, VisualizationSpecification spec, Class specClass, String notRequired)
    {
        /**
         * applies style to 'main' styles only
         */
        if (list == null)
            return;

        StyleStatement [] statements = (StyleStatement []) list.toArray(new StyleStatement[list.size()]);
        // Searches the whole tree for specClass; trimInapplicable then removes container-frame
        // matches that are visualizations.
        AbstractSpecification [] specifications = (AbstractSpecification[]) spec.findDescendantsOfType(specClass);
        specifications = trimInapplicable(specifications, specClass);
        applyApplicableStatementsToMainStyle(specifications, statements, notRequired);
    }

    /**
     * Only the ContainerFrameSpecification search is filtered: results that are
     * VisualizationSpecification instances are dropped, so "container" statements do not reach
     * them, while "visualization" statements style them through their own call. Results for other
     * classes pass through unchanged.
     */
    private AbstractSpecification[] trimInapplicable(AbstractSpecification[] specifications, Class specClass)
    {
        if (specClass == ContainerFrameSpecification.class)
        {
            LinkedList result = new LinkedList();

            for (int i = 0; i < specifications.length; i++)
            {
                AbstractSpecification specification = specifications[i];
                if (! (specification instanceof VisualizationSpecification))
                   result.add(specification);
            }

            return (AbstractSpecification[]) result.toArray(new AbstractSpecification[result.size()]);
        }

        return specifications;
    }

    private void applyApplicableStatementsToMainStyle(AbstractSpecification[] specs, StyleStatement[] statements, String optionalTag)
    {
        for (int i = 0; i < specs.length; i++)
        {
            // only applies to main styling, not all possible styling
            // a new style is assigned to the spec only if some statement was applied to it.

            StyleSpecification styleSpec = getMainStyle(specs[i]);
            // getMainStyle returns null for spec kinds it does not handle, so such specs take the
            // new-style path and, if a statement applies, setMainStyle logs a warning instead of
            // attaching the style.
            if (styleSpec == null)
            {
                styleSpec = makeNewStyle(specs[i]);
                if (applyStyle(specs[i], styleSpec, statements, optionalTag, null))
                    setMainStyle(specs[i], styleSpec);
            }
            else
                applyStyle(specs[i], styleSpec, statements, optionalTag, null);
        }
    }

    /**
     * Popups are handled here and in getMainStyle, so an existing popup style is reused and
     * statements are applied to it.
     */
    private void setMainStyle(AbstractSpecification spec, StyleSpecification styleSpec)
    {
        // AbstractVisualSpecification is checked first, so a spec of that type always goes through
        // its setMainStyle even if it also matches a later branch.
        if (spec instanceof AbstractVisualSpecification)
        {
            AbstractVisualSpecification s = (AbstractVisualSpecification) spec;
            s.setMainStyle(styleSpec);
        }
        else if (spec instanceof ConditionalStyleSpecification)
        {
            ((ConditionalStyleSpecification) spec).setStyle(styleSpec);
        }
        else if (spec instanceof PopupSpecification)
        {
            ((PopupSpecification) spec).setStyle(styleSpec);
        }
        else
            Log.warning("StyleSheetAction", "setMainStyle", "Cannot style spec: " + spec);
    }

    /**
     * Uses the same type checks as setMainStyle in the same order; an unsupported spec logs a
     * warning and gets null.
     */
    private StyleSpecification getMainStyle(AbstractSpecification spec)
    {
        if (spec instanceof AbstractVisualSpecification)
        {
            AbstractVisualSpecification s = (AbstractVisualSpecification) spec;
            return s.getMainStyle();
        }
        else if (spec instanceof ConditionalStyleSpecification)
        {
            ConditionalStyleSpecification c = (ConditionalStyleSpecification) spec;
            return c.getStyle();
        }
        else if (spec instanceof PopupSpecification)
        {
            return ((PopupSpecification) spec).getStyle();
        }

        Log.warning("StyleSheetAction", "setMainStyle", "Cannot style spec: " + spec);
        return null;
    }

    /**
     * Returns false without creating a wrapper when there are no statements or none apply.
     * Otherwise the attributes of each applicable statement are applied in sorted order through
     * the cached StyleSheetStyle; the non-short-circuit |= runs every statement even after one
     * returns true, and the result is true if any of them did.
     */
    private boolean applyStyle(AbstractSpecification spec, StyleSpecification styleSpec, StyleStatement[] statements, String notRequired, String part)
    {
        if (statements == null || statements.length < 1)
            return false;

        StyleStatement [] styles = getApplicableStatements(spec, statements, notRequired, part);
        if (styles == null)
            return false;

        boolean isAdded = false;
        StyleSheetStyle style = getStyleSheetStyle(styleSpec);

        for (int i = 0; i < styles.length; i++)
            isAdded |= style.applyAttributes(styles[i].getAttributes());

        return isAdded;
    }

    /**
     * Global statements are always kept; the others are tested against the spec's Genealogy with
     * the tag and part. The Genealogy is built lazily, so a list of only global statements never
     * builds one and is left unsorted. When one exists, all kept statements, globals included, are
     * sorted with it as the comparator. Returns null rather than an empty array when nothing
     * applies.
     */
    private StyleStatement [] getApplicableStatements(AbstractSpecification spec, StyleStatement[] statements, String notRequired, String part)
    {
        if (statements == null)
            return null;

        List list = new ArrayList();
        Genealogy specGenealogy = null;

        for (int i = 0; i < statements.length; i++)
        {
            if (statements[i].isGlobal())
            {
                list.add(statements[i]);
            }
            else
            {
                if (specGenealogy == null)
                    specGenealogy = getGenealogy(spec);
                if (statements[i].isStatementApplicable(specGenealogy, notRequired, part))
                    list.add(statements[i]);
            }
        }

        if (list.isEmpty())
            return null;

        statements = (StyleStatement []) list.toArray(new StyleStatement [list.size()]);
        if (specGenealogy != null)
            Arrays.sort(statements, specGenealogy);

        return statements;
    }

    /**
     * Reads the cache first; on a miss the new Genealogy is given the cache map, and this method
     * does not store the result itself.
     */
    private Genealogy getGenealogy(AbstractSpecification spec)
    {
        Genealogy genealogy = (Genealogy) specTree.get(spec);
        if (genealogy == null)
            genealogy = new Genealogy(spec, specTree);
        return genealogy;
    }

    /**
     * Keeps one wrapper per StyleSpecification object, so every statement applied to the same
     * style goes through the same StyleSheetStyle.
     */
    private StyleSheetStyle getStyleSheetStyle(StyleSpecification styleSpec)
    {
        StyleSheetStyle style = (StyleSheetStyle) styleSheetStyles.get(styleSpec);
        if (style == null)
        {
            style = new StyleSheetStyle(styleSpec);
            styleSheetStyles.put(styleSpec, style);
        }
        return style;
    }

    /**
     * The '*' list is applied to elements and their labeling, then as main style to labels, graphs
     * and major ticks, each with its own tag, and last to legend tick text. The same list is
     * reused, so one global statement can reach all of these.
     */
    private void applyGlobalStyle(Map map, VisualizationSpecification spec)
    {
        List list = (List) map.get("*");
        if (list == null)
            return;

        StyleStatement [] statements = (StyleStatement []) list.toArray(new StyleStatement[list.size()]);

        applyGlobalStylesToElements(spec, statements);
        applyMainStyle(list, spec, LabelSpecification.class, "label");
        applyMainStyle(list, spec, GraphSpecification.class, "graph");
        applyMainStyle(list, spec, MajorTicksSpecification.class, "majorticks");
        applyGlobalStyleToLegend(statements, spec);
    }

    /**
     * Only legends without a tick-text style are touched: a new style is attached first and then
     * styled with the "ticktext" tag, so it stays attached even if no statement applies. Legends
     * that already have one are left alone here.
     */
    private void applyGlobalStyleToLegend(StyleStatement[] statements, VisualizationSpecification spec)
    {
        LegendSpecification [] legendSpecs = 
                spec.findDescendantsOfType(LegendSpecification.class);
        for (int i = 0; i < legendSpecs.length; i++)
        {
            StyleSpecification styleSpec = (StyleSpecification) legendSpecs[i].getTickTextStyle();
            if (styleSpec == null)
            {
                styleSpec = makeNewStyle(legendSpecs[i]);
                legendSpecs[i].setTickTextStyle(styleSpec);
                applyStyle(legendSpecs[i], styleSpec, statements, "ticktext", null);
            }
        }
    }

    private void applyGlobalStylesToElements(VisualizationSpecification spec, StyleStatement[] statements)
    {
        /**
         * applies the global statements to all elements and to their labeling.
         */
        for (int i = 0; i < elements.length; i++)
        {
            // Uses the same element table as applyElementStyles, passing each element's key as the
            // tag and isGlobal as true so that labeling is styled too.
            ElementSpecification [] elementSpecs = (ElementSpecification []) spec.findDescendantsOfType(elements[i].getElement());
            applyStyleStatementsToElement(elementSpecs, statements, elements[i].getKey(), true);
        }
    }
}
