/*
 * Exercises StyleSheetAction, which reads a CSS-like stylesheet of selectors, property lists, part
 * assignments and cycle statements and writes the resulting styles into a
 * VisualizationSpecification. Most tests parse a fixed visualization XML string into a
 * specification, call modify, serialize the result with toXml and inspect the raw text. In that
 * text, findTags pulls out the opening tags of one element kind, findStyleFor follows each tag's
 * style reference to the matching style tag, and the verify helpers look for name="value" pairs
 * inside that tag. The cycle tests instead build a CycleStatement from the same stylesheet text,
 * pass it to addCycle together with one aesthetic taken from the specification, and read the cycle
 * objects back directly. Nothing is shared between tests; each one builds its own specification
 * from a fresh string.
 */
package com.qualara.vis.action.stylesheet;

import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.NamedColor;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Test cases for to verify that stylesheets are properly parsed.
 *
 */

public class StyleSheetActionTest extends TestCase
{
    public void testCycles() throws VisualizationException {
        // The two frames added below are built identically, so any difference between them in the
        // assertions can only come from the targeted second statement.
        VisualizationSpecification spec = new VisualizationSpecification();
        
        spec.addFrame(makeLineAreaGraph());
        spec.addFrame(makeLineAreaGraph());
        // The first statement has no selector, so it sets a black, gray, white color cycle on
        // every color aesthetic. The second statement names the second graph and its first line.
        // With 1-based indexes it should reach only the LineSpecification of frame [1], and it
        // should override the global cycle there.
        String styleSheet = "cycle color={black;gray;white}\ngraph#2 line#1 cycle color={red;green;blue}";
        SpecificationActionResult result =
            new StyleSheetAction(styleSheet).modify(spec);

        // Only a non-null result is required here; the real checks read the cycles back from the
        // specification objects.
        assertNotNull(result);
        
        // Frames come back in the order addFrame was called, so index 0 is the graph addressed as
        // graph#1 and index 1 is graph#2.
        GraphSpecification g1 = (GraphSpecification)spec.getFrameSpecifications()[0];
        GraphSpecification g2 = (GraphSpecification)spec.getFrameSpecifications()[1];
        
        // makeLineAreaGraph gives each element exactly one aesthetic, so [0] is that color
        // aesthetic. Element [0] is the line and element [1] is the area, by the order they were
        // added.
        ColorAestheticSpecification g1Line = (ColorAestheticSpecification)g1.getElementSpecifications()[0].getAestheticSpecifications()[0];
        ColorAestheticSpecification g1Area = (ColorAestheticSpecification)g1.getElementSpecifications()[1].getAestheticSpecifications()[0];

        ColorAestheticSpecification g2Line = (ColorAestheticSpecification)g2.getElementSpecifications()[0].getAestheticSpecifications()[0];
        ColorAestheticSpecification g2Area = (ColorAestheticSpecification)g2.getElementSpecifications()[1].getAestheticSpecifications()[0];

        // Graph 1 lies outside the graph#2 selector, so both its line and its area keep the global
        // cycle, whose first color is black.
        assertTrue(startsWith(Color.black, g1Line.getCycle()));
        assertTrue(startsWith(Color.black, g1Area.getCycle()));
        
        // In graph 2 the line matches graph#2 line#1 and takes the red, green, blue cycle. The
        // area does not match and still starts with black, so the targeted statement must neither
        // spread to siblings nor remove the global cycle from them.
        assertTrue(startsWith(Color.red, g2Line.getCycle()));
        assertTrue(startsWith(Color.black, g2Area.getCycle()));
    }
    
    /**
     * Compares only the first style of the first cycle. The cycle must be non-null and hold at
     * least one cycle with one style whose color is set; otherwise the call throws instead of
     * returning false.
     */
    private boolean startsWith(Color color, StyleCycleSpecification cycle) {
        StyleSpecification firstStyle =
            cycle.getCycles()[0].getStyles()[0];
        return firstStyle.getColor().equals(color);
    }
    
    /**
     * Builds a bare graph holding a line and then an area, each with one color aesthetic and no
     * data. That is enough for the cycle statements in testCycles to find their targets by element
     * kind and position.
     */
    private GraphSpecification makeLineAreaGraph() {
        GraphSpecification graph = new GraphSpecification();
        LineSpecification line = new LineSpecification();
        line.addAesthetic(new ColorAestheticSpecification());
        AreaSpecification area = new AreaSpecification();
        area.addAesthetic(new ColorAestheticSpecification());
        graph.addElement(line);
        graph.addElement(area);
        return graph;
    }
    
    /**
     * Make sure that if an indexed point target is given to the XML
     * that only that point (not other points in the visualization)
     * are affected by the stylesheet
     */
    public void testIndexedPointTarget() throws VisualizationException, IOException {
        // Name/value pairs are stored flat. buildAttributeString turns them into
        // color:navy;color2:orange;symbol:star;size:15px, and the verify helpers step through them
        // two entries at a time.
        String[] attributes = {"color", "navy", "color2", "orange", "symbol", "star", "size", "15px"};
        // In getElementXml the first graph holds pointA and the third holds pointC, so graph#1
        // point should reach pointA only.
        String styleSheet = "graph#1 point {" + buildAttributeString(attributes) + "}";
        
        String xml = getElementXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        // modify changes visSpec in place; its return value is not needed here.
        action.modify(visSpec);
        
        // The checks run on serialized text, so they also cover how the modified styles are
        // written back out as style tags and style references.
        String alteredXml = visSpec.toXml();
        
        // findTags returns opening tags in document order: points[0] is pointA in graphA and
        // points[1] is pointC in graphC.
        String[] points = findTags("point", alteredXml);
        String[] lines = findTags("line", alteredXml);
        String[] styles = findTags("style", alteredXml);

        // pointA must now reference a style tag that carries every pair. pointC and every line tag
        // must carry none of the names, or have no style reference at all, which findStyleFor
        // reports as null.
        String style = findStyleFor(points[0], styles);
        verifyAttributesMatchInStyle(style, attributes);
        style = findStyleFor(points[1], styles);
        verifyAttributesDontExistInStyle(style, attributes);
        for (int i = 0; i < lines.length; i++) {
            String myStyle = findStyleFor(lines[i], styles);
            verifyAttributesDontExistInStyle(myStyle, attributes);
        }
    }
    
    /**
     * Test label schema
     */
    public void testLabeling() throws VisualizationException, IOException {
        // The selector lists schema labeling and point. The textFrame part sets only the frame
        // style and leaves the labeling's main style unset.
        String styleSheet = "schema labeling, point textFrame={color:transparent;color2:transparent}";
        VisualizationSpecification visSpec = getVisualizationSpecification(getElementXml());
        new StyleSheetAction(styleSheet).modify(visSpec);
        // Only the first LabelingSpecification is checked; in getElementXml the one labeling
        // element sits inside schemaA.
        LabelingSpecification labeling =
            visSpec.findDescendantsOfType(LabelingSpecification.class)[0];
        StyleSpecification style = (StyleSpecification)labeling.getStyle();
        // No rule set the main labeling style, so it must still be null rather than an empty style
        // object.
        assertNull(style);
        style = (StyleSpecification)labeling.getTextFrameStyle();
        // transparent must parse to a color with alpha 0, for the primary and the secondary color
        // alike.
        assertEquals(0, style.getColor().getAlpha());
        assertEquals(0, style.getSecondaryColor().getAlpha());
    }
    
    /**
     * Make sure that if a doubly indexed point target is given to the XML
     * that only that point (not other points in the visualization)
     * are affected by the stylesheet
     */
    public void testDoublyIndexedPointTarget() throws VisualizationException, IOException {
        String[] attributes = {"color", "navy", "color2", "orange", "symbol", "star", "size", "15px"};
        // With both levels indexed, graph#1 point#1 picks the first point of the first graph,
        // which is again pointA, so the expectations are the same as in testIndexedPointTarget.
        String styleSheet = "graph#1 point#1 {" + buildAttributeString(attributes) + "}";
        
        String xml = getElementXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] points = findTags("point", alteredXml);
        String[] lines = findTags("line", alteredXml);
        String[] styles = findTags("style", alteredXml);
        
        String style = findStyleFor(points[0], styles);
        verifyAttributesMatchInStyle(style, attributes);
        style = findStyleFor(points[1], styles);
        verifyAttributesDontExistInStyle(style, attributes);
        for (int i = 0; i < lines.length; i++) {
            String myStyle = findStyleFor(lines[i], styles);
            verifyAttributesDontExistInStyle(myStyle, attributes);
        }
    }
    
    /**
     * Make sure that if a indexed point target is given to the XML
     * that only that point (not other points in the visualization)
     * are affected by the stylesheet
     */
    public void testIndexedPointTarget2() throws VisualizationException, IOException {
        String[] attributes = {"color", "navy", "color2", "orange", "symbol", "star", "size", "15px"};
        // Graphs are counted from 1 in document order (graphA, graphB, graphC), so graph#3 reaches
        // pointC. The expectations are the reverse of testIndexedPointTarget.
        String styleSheet = "graph#3 point {" + buildAttributeString(attributes) + "}";
        
        String xml = getElementXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] points = findTags("point", alteredXml);
        String[] styles = findTags("style", alteredXml);

        // pointA sits in graph 1, so it must show none of the names, while pointC below must carry
        // every pair with its value.
        String style = findStyleFor(points[0], styles);
        verifyAttributesDontExistInStyle(style, attributes);
        style = findStyleFor(points[1], styles);
        verifyAttributesMatchInStyle(style, attributes);
    }
    
    /**
     * Make sure that if a point target is given to the XML
     * that all points in the visualization are affected
     * by the stylesheet
     */
    public void testPointTarget() throws VisualizationException, IOException {
        String[] attributes = {"color", "navy", "color2", "orange", "symbol", "star", "size", "15px"};
        // An unqualified point selector: every point tag in every graph must pick up all four
        // pairs, while line tags stay free of them.
        String styleSheet = "point {" + buildAttributeString(attributes) + "}";
        
        String xml = getElementXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] points = findTags("point", alteredXml);
        String[] lines = findTags("line", alteredXml);
        String[] styles = findTags("style", alteredXml);

        // The point list must not be null here; getElementXml has two point tags, so findTags
        // returns both.
        verifyAttributesMatchAllStylesForList(points, styles, attributes);
        for (int i = 0; i < lines.length; i++) {
            String style = findStyleFor(lines[i], styles);
            verifyAttributesDontExistInStyle(style, attributes);
        }
    }
    
    /**
     * Make sure that if line and point targets are given to the XML
     * that all lines and points in the visualization are affected
     * by the stylesheet
     */
    public void testMultipleTargets() throws VisualizationException, IOException {
        String[] attributes = {"color", "navy", "color2", "orange", "symbol", "star", "size", "15px"};
        // A comma joins two selectors that share one property list. Paths are a separate element
        // kind and must stay unstyled.
        String styleSheet = "line, point {" + buildAttributeString(attributes) + "}";
        
        String xml = getElementXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] points = findTags("point", alteredXml);
        String[] lines = findTags("line", alteredXml);
        // Searching path finds only tags that open with path, so lineA and pathB land in separate
        // lists.
        String[] paths = findTags("path", alteredXml);
        String[] styles = findTags("style", alteredXml);

        verifyAttributesMatchAllStylesForList(points, styles, attributes);
        verifyAttributesMatchAllStylesForList(lines, styles, attributes);
        for (int i = 0; i < paths.length; i++) {
            String style = findStyleFor(paths[i], styles);
            verifyAttributesDontExistInStyle(style, attributes);
        }
    }
    
    public void testOverridden() throws VisualizationException, IOException {
        // Points match both rules. The later point rule must win, so every point ends with color
        // red; the line tags are not checked in this test.
        String styleSheet = "line, point {color:gray}\n point {color:red}";
        
        String xml = getElementXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] points = findTags("point", alteredXml);

        String[] styles = findTags("style", alteredXml);

        // Only the color pair is compared, because the earlier rule set nothing else.
        verifyAttributesMatchAllStylesForList(points, styles, new String[] {"color", "red"});
    }
    
    /**
     * Make sure that if a 'global' (i.e., '*') target is given to the XML
     * that all elements in the visualization are affected
     * by the stylesheet
     */
    public void testGlobalTarget() throws VisualizationException, IOException {
        String[] attributes = {"color", "navy", "color2", "orange", "symbol", "star", "size", "15px"};
        // The * selector matches every element kind, so points, lines and paths must all carry the
        // full set; here no tag kind is expected to stay unstyled.
        String styleSheet = "* {" + buildAttributeString(attributes) + "}";
        
        String xml = getElementXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] points = findTags("point", alteredXml);
        String[] lines = findTags("line", alteredXml);
        String[] paths = findTags("path", alteredXml);
        String[] styles = findTags("style", alteredXml);

        verifyAttributesMatchAllStylesForList(points, styles, attributes);
        verifyAttributesMatchAllStylesForList(lines, styles, attributes);
        verifyAttributesMatchAllStylesForList(paths, styles, attributes);
    }

    
    public void testLineGuideStyle() throws VisualizationException, IOException {
        // margin-bottom shows that box properties are accepted for a guide alongside its colors.
        String[] attributes = {"color", "navy", "color2", "orange", "margin-bottom", "2px"};
        String styleSheet = "lineGuide {" + buildAttributeString(attributes) + "}";
        
        // The lineGuide tag in getElementXml has no style reference to begin with, so the check
        // needs the action to create one. Without it, findStyleFor returns null and
        // verifyAttributesMatchInStyle throws on the null style.
        String xml = getElementXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] lineGuides = findTags("lineGuide", alteredXml);
        String[] styles = findTags("style", alteredXml);

        verifyAttributesMatchAllStylesForList(lineGuides, styles, attributes);
    }

    public void testGraphStyles() throws VisualizationException, IOException {
        String[] attributes = {"color", "navy", "color2", "orange", "margin-bottom", "2px"};
        String styleSheet = "graph {" + buildAttributeString(attributes) + "}";
        
        // getAxesXml holds four graphs, and graphB and graphC have no style reference, so the
        // action must give those two a style reference too. Every graph tag must then reference a
        // style carrying all three pairs.
        String xml = getAxesXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] graphs = findTags("graph", alteredXml);
        String[] styles = findTags("style", alteredXml);

        verifyAttributesMatchAllStylesForList(graphs, styles, attributes);
    }
    
    public void testPopupStyle() throws VisualizationException, IOException {
        // The font family value contains a space. verifyAttributesMatchInStyle compares by prefix
        // from the opening quote, so the whole name must be written into the style tag.
        String[] attributes = {"color", "green", "font-family", "MS Mincho", "font-size", "14pt"};
        String styleSheet = "popup {" + buildAttributeString(attributes) + "}";
        
        // The popup tag in getPopupXml starts with no style reference, so the check depends on
        // modify adding one.
        String xml = getPopupXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] popups = findTags("popup", alteredXml);
        String[] styles = findTags("style", alteredXml);

        verifyAttributesMatchAllStylesForList(popups, styles, attributes);
    }
    
    public void testColorCycle() throws IOException, VisualizationException {
        String xml = getScatterXml();
        // The value list has no closing brace, and all four colors must still be read.
        String styleSheet = "cycle color={pink; cyan; orange; yellow";
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        // The cycle is parsed here as a statement of its own and handed to addCycle with a single
        // aesthetic. This skips modify and selector matching completely.
        CycleStatement cycleStmt = new CycleStatement(styleSheet);
        ColorAestheticSpecification[] colorAesSpec =
            visSpec.findDescendantsOfType(ColorAestheticSpecification.class);
        // getScatterXml holds one color aesthetic, which the assertion below confirms afterwards;
        // if none were found, index [0] would throw before it.
        action.addCycle(cycleStmt, colorAesSpec[0]);
        
        assertEquals(1, colorAesSpec.length);
        // A single semicolon-separated list gives one cycle whose styles follow the list order.
        // Each style has only its color set.
        CycleSpecification[] cycles = colorAesSpec[0].getCycle().getCycles();
        assertEquals(1, cycles.length);
        StyleSpecification[] styles = cycles[0].getStyles();
        assertEquals(4, styles.length);
        // Expected colors are resolved through NamedColor with the same names, so the test does
        // not depend on their numeric values.
        assertEquals(NamedColor.getColor("pink"), styles[0].getColor());
        assertEquals(NamedColor.getColor("cyan"), styles[1].getColor());
        assertEquals(NamedColor.getColor("orange"), styles[2].getColor());
        assertEquals(NamedColor.getColor("yellow"), styles[3].getColor());
    }
    
    public void testSymbolCycle() throws IOException, VisualizationException {
        String xml = getScatterXml();
        // Each symbol name is compared through SymbolType.get, so every entry must become a style
        // whose symbol is the matching type.
        String styleSheet = "cycle symbol={flower; plus; female; male";
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        CycleStatement cycleStmt = new CycleStatement(styleSheet);
        ShapeAestheticSpecification[] shapeAesSpec =
            visSpec.findDescendantsOfType(ShapeAestheticSpecification.class);
        action.addCycle(cycleStmt, shapeAesSpec[0]);
        
        assertEquals(1, shapeAesSpec.length);
        CycleSpecification[] cycles = shapeAesSpec[0].getCycle().getCycles();
        assertEquals(1, cycles.length);
        StyleSpecification[] styles = cycles[0].getStyles();
        assertEquals(4, styles.length);
        assertEquals(SymbolType.get("flower"), styles[0].getSymbol());
        assertEquals(SymbolType.get("plus"), styles[1].getSymbol());
        assertEquals(SymbolType.get("female"), styles[2].getSymbol());
        assertEquals(SymbolType.get("male"), styles[3].getSymbol());
    }
    
    public void testPointSizeCycle() throws IOException, VisualizationException {
        String xml = getScatterXml();
        // Five pixel lengths, again with no closing brace; each becomes one style carrying a size.
        String styleSheet = "cycle size={12px; 17px; 23px; 31px; 39px";
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        CycleStatement cycleStmt = new CycleStatement(styleSheet);
        SizeAestheticSpecification[] sizeSpecs =
            visSpec.findDescendantsOfType(SizeAestheticSpecification.class);
        action.addCycle(cycleStmt, sizeSpecs[0]);
        
        assertEquals(1, sizeSpecs.length);
        CycleSpecification[] cycles = sizeSpecs[0].getCycle().getCycles();
        assertEquals(1, cycles.length);
        StyleSpecification[] styles = cycles[0].getStyles();
        assertEquals(5, styles.length);
        // Length values are compared with equals against freshly parsed Length objects of the same
        // text.
        assertEquals(new Length("12px"), styles[0].getSize());
        assertEquals(new Length("17px"), styles[1].getSize());
        assertEquals(new Length("23px"), styles[2].getSize());
        assertEquals(new Length("31px"), styles[3].getSize());
        assertEquals(new Length("39px"), styles[4].getSize());
        
        // No selector comes before the cycle keyword, so the statement counts as global.
        assertTrue(cycleStmt.isGlobal());
    }

    public void testTargetedCycle() throws IOException, VisualizationException {
        String xml = getScatterXml();
        // Same five sizes as testPointSizeCycle, but with a selector naming the first point of the
        // first graph.
        String styleSheet = "graph#1 point#1 cycle size={12px; 17px; 23px; 31px; 39px";
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        CycleStatement cycleStmt = new CycleStatement(styleSheet);
        SizeAestheticSpecification[] sizeSpecs =
            visSpec.findDescendantsOfType(SizeAestheticSpecification.class);
        action.addCycle(cycleStmt, sizeSpecs[0]);
        
        assertEquals(1, sizeSpecs.length);
        CycleSpecification[] cycles = sizeSpecs[0].getCycle().getCycles();
        assertEquals(1, cycles.length);
        StyleSpecification[] styles = cycles[0].getStyles();
        assertEquals(5, styles.length);
        assertEquals(new Length("12px"), styles[0].getSize());
        assertEquals(new Length("17px"), styles[1].getSize());
        assertEquals(new Length("23px"), styles[2].getSize());
        assertEquals(new Length("31px"), styles[3].getSize());
        assertEquals(new Length("39px"), styles[4].getSize());
        
        // A selector before cycle makes the statement non-global, yet addCycle still applied it to
        // the aesthetic it was given. Target matching happens only through isStatementApplicable.
        assertFalse(cycleStmt.isGlobal());
        Map map = new HashMap();
        // The genealogy is built for the first point with an empty map, and isStatementApplicable
        // receives null as its second argument.
        Genealogy geneology = new Genealogy(
                (AbstractSpecification)visSpec.findDescendantsOfType(PointSpecification.class)[0], map);
        // The scatter graph is the first graph and its point is the first point, so graph#1
        // point#1 applies.
        assertTrue(cycleStmt.isStatementApplicable(geneology, null));
        
        cycleStmt = new CycleStatement(
                "graph#1 point#2 cycle size={12px; 17px; 23px; 31px; 39px");
        // point#2 asks for a second point, which this graph does not have.
        assertFalse(cycleStmt.isStatementApplicable(geneology, null));
        
        cycleStmt = new CycleStatement(
                "point#1 cycle size={12px; 17px; 23px; 31px; 39px");
        // Leaving out the graph part still matches, since point#1 alone places no condition on the
        // graph.
        assertTrue(cycleStmt.isStatementApplicable(geneology, null));
        cycleStmt = new CycleStatement(
                "line#1 cycle size={12px; 17px; 23px; 31px; 39px");
        // The selector names a different element kind, so a point never matches it, not even at
        // index 1.
        assertFalse(cycleStmt.isStatementApplicable(geneology, null));
    }

    public void testPatternCycle() throws IOException, VisualizationException {
        String xml = getScatterXml();
        // Extra spaces around the equals sign, trailing spaces and no closing brace must all be
        // accepted. Each integer becomes the pattern index of one style.
        String styleSheet = "cycle pattern   =    {2; 4; 6   ";
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        CycleStatement cycleStmt = new CycleStatement(styleSheet);
        PatternAestheticSpecification[] patternSpecs =
            visSpec.findDescendantsOfType(PatternAestheticSpecification.class);
        action.addCycle(cycleStmt, patternSpecs[0]);
        
        assertEquals(1, patternSpecs.length);
        CycleSpecification[] cycles = patternSpecs[0].getCycle().getCycles();
        assertEquals(1, cycles.length);
        StyleSpecification[] styles = cycles[0].getStyles();
        assertEquals(3, styles.length);
        // getPatternIndex returns a boxed Integer, so it is unboxed before the comparison.
        assertEquals(2, styles[0].getPatternIndex().intValue());
        assertEquals(4, styles[1].getPatternIndex().intValue());
        assertEquals(6, styles[2].getPatternIndex().intValue());
    }
    
    public void testDashCycle() throws IOException, VisualizationException {
        VisualizationSpecification visSpec = getVisualizationSpecification(getLineXml());
        // Semicolons separate the styles of a cycle and commas separate the lengths inside one
        // dash array, so this text gives two styles of four lengths each. .5cm checks a length
        // with no leading zero, and the property name is written with a capital A.
        String styleSheet = "cycle stroke-dashArray= { 10px,4px,6px, 15px; 1cm, 2cm, .5cm, 4cm ";
        
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        CycleStatement cycleStmt = new CycleStatement(styleSheet);
        DashAestheticSpecification[] dashSpecs =
            visSpec.findDescendantsOfType(DashAestheticSpecification.class);
        action.addCycle(cycleStmt, dashSpecs[0]);
        //Since we cycled strokeDashing, strokeWidth should not have a cycle
        SizeAestheticSpecification[] widthSpecs =
            visSpec.findDescendantsOfType(SizeAestheticSpecification.class);
        // getLineXml gives the line one size aesthetic, which is checked to exist before its cycle
        // is required to be null.
        assertEquals(1, widthSpecs.length);
        assertNull(widthSpecs[0].getCycle());
        
        assertEquals(1, dashSpecs.length);
        CycleSpecification[] cycles = dashSpecs[0].getCycle().getCycles();
        assertEquals(1, cycles.length);
        StyleSpecification[] styles = cycles[0].getStyles();
        assertEquals(2, styles.length);
        // Each style carries its own dash array, in the order given within its segment of the
        // list.
        Length[] dashes = styles[0].getStrokeDashing();
        assertEquals(4, dashes.length);
        assertEquals(new Length("10px"), dashes[0]);
        assertEquals(new Length("4px"), dashes[1]);
        assertEquals(new Length("6px"), dashes[2]);
        assertEquals(new Length("15px"), dashes[3]);
        dashes = styles[1].getStrokeDashing();
        assertEquals(4, dashes.length);
        assertEquals(new Length("1cm"), dashes[0]);
        assertEquals(new Length("2cm"), dashes[1]);
        assertEquals(new Length(".5cm"), dashes[2]);
        assertEquals(new Length("4cm"), dashes[3]);
    }
    
    public void testStrokeWidthCycle() throws IOException, VisualizationException {
        VisualizationSpecification visSpec = getVisualizationSpecification(getLineXml());
        // For a line, stroke-width cycles go to the size aesthetic but set the stroke width of
        // each style rather than its size, unlike testPointSizeCycle. The units px, cm and in are
        // each kept as written.
        String styleSheet = "cycle stroke-width= { 7px; 1cm; 2in";
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        CycleStatement cycleStmt = new CycleStatement(styleSheet);
        SizeAestheticSpecification[] widthSpecs =
            visSpec.findDescendantsOfType(SizeAestheticSpecification.class);
        // getLineXml has one size aesthetic; the following assertion confirms the count.
        action.addCycle(cycleStmt, widthSpecs[0]);
        
        assertEquals(1, widthSpecs.length);
        CycleSpecification[] cycles = widthSpecs[0].getCycle().getCycles();
        assertEquals(1, cycles.length);
        StyleSpecification[] styles = cycles[0].getStyles();
        assertEquals(3, styles.length);
        assertEquals(new Length("7px"), styles[0].getStrokeWidth());
        assertEquals(new Length("1cm"), styles[1].getStrokeWidth());
        assertEquals(new Length("2in"), styles[2].getStrokeWidth());
    }

    public void testCyclesWithStyles() throws IOException, VisualizationException {
        String[] attributes = {"color", "navy", "color2", "orange", "margin-bottom", "2px"};
        // One property rule and two cycle statements in a single stylesheet, each closed with a
        // brace and ending with a newline.
        String styleSheet = "graph {" +
                              buildAttributeString(attributes) +
                              "} \n" +
                              "cycle stroke-dashArray= { 10px,4px,6px, 15px; 1cm, 2cm, .5cm, 4cm } \n " +
                              "cycle size={12px; 17px; 23px; 31px; 39px } \n";
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        // This goes through modify rather than addCycle, so statement parsing and the dispatch of
        // each cycle to the right aesthetic are tested together. getScatterXml has no dash
        // aesthetic, and only the size cycle is checked.
        VisualizationSpecification visSpec = getVisualizationSpecification(getScatterXml());
        action.modify(visSpec);
        Specification[] sizeSpecs =
             visSpec.findDescendantsOfType(SizeAestheticSpecification.class);
        assertEquals(1, sizeSpecs.length);
        // The result is held as Specification[], so a cast is needed to reach getCycle.
        CycleSpecification[] cycles = ((SizeAestheticSpecification)sizeSpecs[0]).getCycle().getCycles();
        assertEquals(1, cycles.length);
        StyleSpecification[] styles = cycles[0].getStyles();
        assertEquals(5, styles.length);
        assertEquals(new Length("12px"), styles[0].getSize());
        assertEquals(new Length("17px"), styles[1].getSize());
        assertEquals(new Length("23px"), styles[2].getSize());
        assertEquals(new Length("31px"), styles[3].getSize());
        assertEquals(new Length("39px"), styles[4].getSize());
    }

    /**
     * Shortcut for the usual case, where the reference attribute on the element tag is named
     * style.
     */
    private static void verifyAttributesMatchAllStylesForList(String[] graphs, String[] styles, String[] attributes) {
        verifyAttributesMatchAllStylesForList(graphs, styles, attributes, "style");
    }
        
    /**
     * For each tag in the list, follows the reference attribute named by styleTag to its style tag
     * and requires every pair to be there with its value. The tag list must not be null: findTags
     * returns null rather than an empty array when nothing matches. A tag without the reference
     * gives a null style, and verifyAttributesMatchInStyle throws on that.
     */
    static void verifyAttributesMatchAllStylesForList(String[] graphs,
                                                      String[] styles,
                                                      String[] attributes,
                                                      String styleTag)
    {
        for (int i = 0; i < graphs.length; i++) {
            String style = findStyleFor(graphs[i], styles, styleTag);
            verifyAttributesMatchInStyle(style, attributes);
        }
    }
    
    public void testStyleHierachyOnGraphs() throws VisualizationException, IOException {
        // Two graph rules set different properties. The later rule must not erase the earlier one,
        // so the graph styles must end up with both.
        String[] attributes = {"visible", "false"};
        String[] attributes2 = {"margin-bottom", "4px"};
        String styleSheet = "graph {" + buildAttributeString(attributes2) + "}";
        styleSheet += "\n graph {" + buildAttributeString(attributes) + "}";
       
        String xml = getAxesXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] graphs = findTags("graph", alteredXml);
        String[] styles = findTags("style", alteredXml);

        // visible="false" must match on every graph. The exact 4px value is required only on the
        // third graph tag, graphC; the others need only the margin-bottom name, which graphStyle1
        // and graphStyle4 already carry with 2px.
        for (int i = 0; i < graphs.length; i++) {
            String style = findStyleFor(graphs[i], styles);
            verifyAttributesMatchInStyle(style, attributes);
            if (i == 2) {
                verifyAttributesMatchInStyle(style, attributes2);
            } else {
                verifyAttributesExistInStyle(style, attributes2);
            }
        }
    }

    public void testSchemaPart() throws VisualizationException, IOException {
        // A schema part assignment: the braces hold a property list for the fence part, not a
        // cycle.
        String[] attributes = {"color", "saddlebrown", "color2", "orange", "stroke-width", "3px"};
        String styleSheet = "schema fence={" + buildAttributeString(attributes) + "}";
        
        String xml = getElementXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] schema = findTags("schema", alteredXml);
        String[] styles = findTags("style", alteredXml);

        // The part style is referenced from the schema tag through a fenceStyle attribute instead
        // of style, so the tag name is passed explicitly and getStyleIdFromTag looks it up.
        verifyAttributesMatchAllStylesForList(schema, styles, attributes, "fenceStyle");
    }

    public void testLabelStyleSheet() throws VisualizationException, IOException {
        String styleSheet = getLabelStyleSheet();
        
        String xml = getAxesXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        String[] labels = findTags("label", alteredXml);
        String[] styles = findTags("style", alteredXml);
        
        // Several rules set color on labels with different values and specificity. This check
        // requires only that every label style has a color attribute; which value wins is not
        // tested.
        String[] attributes = {"color", "green"};
        verifyAttributesExistInStyleForAllCases(labels, styles, attributes);
    }

    public void testRealisticStyleSheet() throws VisualizationException, IOException {
        String styleSheet = getRealisticStyleSheet();
        
        String xml = getAxesXml();
        StyleSheetAction action = new StyleSheetAction(styleSheet);
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        action.modify(visSpec);
        
        String alteredXml = visSpec.toXml();
        
        // getAxesXml has points and one interval but no area, path, line, polygon or schema tags.
        // For those kinds findTags returns null and verifyAttributesExistInStyleForAllCases
        // returns without checking anything.
        String[] points = findTags("point", alteredXml);
        String[] areas = findTags("area", alteredXml);
        String[] paths = findTags("path", alteredXml);
        String[] lines = findTags("line", alteredXml);
        String[] intervals = findTags("interval", alteredXml);
        String[] polygons = findTags("polygon", alteredXml);
        String[] schemas = findTags("schema", alteredXml);
        String[] styles = findTags("style", alteredXml);
        
        // Only names are checked. Values and the indexed #2 and #3 overrides are ignored, and a
        // name passes wherever it appears in the style tag.
        String[] elementAttributes = {"color", "navy", "color2", "black", "font", "Arial", "font-size", "12px"};
        verifyAttributesExistInStyleForAllCases(points, styles, elementAttributes);
        verifyAttributesExistInStyleForAllCases(areas, styles, elementAttributes);
        verifyAttributesExistInStyleForAllCases(intervals, styles, elementAttributes);
        verifyAttributesExistInStyleForAllCases(schemas, styles, elementAttributes);

        String[] lineAttributes = 
            {"color", "navy", "color2", "black", "stroke-width", "2px", "font", "Arial", "font-size", "12px"};
        verifyAttributesExistInStyleForAllCases(lines, styles, lineAttributes);
        verifyAttributesExistInStyleForAllCases(polygons, styles, lineAttributes);
        verifyAttributesExistInStyleForAllCases(paths, styles, lineAttributes);
    }
    
    public void testLabelPurposes() throws IOException, VisualizationException {        
        String xml = getScatterXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        
        // Each label gets a frame of its own, added after the parsed content. Entry 0 has no
        // purpose, so only the plain label rule applies to it.
        LabelSpecification[] labels = new LabelSpecification[8];
        labels[0] = makeLabel(visSpec, "unpurposed", null);
        labels[1] = makeLabel(visSpec, "A Title", LabelPurposeType.TITLE);
        labels[2] = makeLabel(visSpec, "A sub title", LabelPurposeType.SUB_TITLE);
        labels[3] = makeLabel(visSpec, "A sub sub title", LabelPurposeType.SUB_SUB_TITLE);
        labels[4] = makeLabel(visSpec, "A footnote", LabelPurposeType.FOOTNOTE);
        labels[5] = makeLabel(visSpec, "A sub footnote", LabelPurposeType.SUB_FOOTNOTE);
        labels[6] = makeLabel(visSpec, "A sub sub footnote", LabelPurposeType.SUB_SUB_FOOTNOTE);
        labels[7] = makeLabel(visSpec, "A layer", LabelPurposeType.LAYER);
        
        // The stylesheet is applied after the labels are added, so their frames are part of the
        // specification it visits.
        StyleSheetAction action = new StyleSheetAction(getLabelPurposeStyleSheet());
        action.modify(visSpec);
        
        // Worked mapping: label.title gives blue, bold and 16pt; label.subfootnote gives italic
        // and red; the unpurposed label gets black from the plain label rule. Bold and italic are
        // compared as Boolean objects, so a property no rule set for that purpose must stay null,
        // not false.
        testPurposeStyle(labels[0], Color.black, null, null, null);
        testPurposeStyle(labels[1], Color.blue, Boolean.TRUE, null, new Length("16pt"));
        testPurposeStyle(labels[2], Color.blue, Boolean.TRUE, null, new Length("14pt"));
        testPurposeStyle(labels[3], Color.blue, null, null, null);
        testPurposeStyle(labels[4], Color.blue, null, Boolean.TRUE, null);
        testPurposeStyle(labels[5], Color.red, null, Boolean.TRUE, null);
        testPurposeStyle(labels[6], Color.blue, null, Boolean.TRUE, null);
        testPurposeStyle(labels[7], Color.gray, Boolean.TRUE, null, null);
    }
    
    /**
     * Checks the text style of one label. The font family comes from the * rule for every purpose,
     * and each other argument is either the expected value or null for a property that must remain
     * unset.
     */
    private void testPurposeStyle(LabelSpecification label,
                                  Color color,
                                  Boolean bold,
                                  Boolean italic,
                                  Length size)
    {
        TextStyle style = label.getStyle();
        
        assertEquals("Arial", style.getFontFamily());
        assertEquals(color, style.getColor());
        assertEquals(bold, style.getFontBold());
        assertEquals(italic, style.getFontItalic());
        assertEquals(size, style.getFontSize());
    }
    
    /**
     * Creates a label with the given text and purpose, which may be null, wraps it in a new label
     * frame and adds that frame to the visualization. The label is returned so its style can be
     * read after modify.
     */
    private LabelSpecification makeLabel(VisualizationSpecification visSpec, String s, LabelPurposeType purposeType)
    {
        LabelSpecification labelSpec = new LabelSpecification(s);
        labelSpec.setLabelPurpose(purposeType);
        LabelFrameSpecification labelFrame = new LabelFrameSpecification(labelSpec);
        visSpec.addFrame(labelFrame);
        return labelSpec;
    }

    /**
     * A null tag list means findTags found no tag of that kind, which counts as nothing to check.
     */
    private static void verifyAttributesExistInStyleForAllCases(String[] points, String[] styles, String[] elementAttributes) {
        if (points == null)  return;
        for (int i = 0; i < points.length; i++) {
            String style = findStyleFor(points[i], styles);
            verifyAttributesExistInStyle(style, elementAttributes);
        }
    }
    
    /**
     * Checks names only, by plain substring search, and skips the values at odd indexes; style
     * must not be null.
     */
    private static void verifyAttributesExistInStyle(String style, String[] attributes) {
        for (int i = 0; i < attributes.length; i+=2) {
            assertTrue(style.indexOf(attributes[i]) > -1); 
        }
    }
    
    private static void verifyAttributesMatchInStyle(String style, String[] attributes) {
        // Worked example for color/navy against color="navy": index lands on the c of color=, and
        // index + 5 + 2 skips the name, the equals sign and the opening quote to land on the n.
        // The search text includes the equals sign, so color= is not found inside color2=.
        for (int i = 0; i < attributes.length; i+=2) {
            // ensure attr exists
            int index = style.indexOf(attributes[i] + "=");
            assertTrue(index > -1);
            // ensure attr's value actually matches, though don't match on unit values
            assertTrue(style.startsWith(attributes[i+1], index + attributes[i].length() + 2));
        }
    }
    
    private static void verifyAttributesDontExistInStyle(String style, String[] attributes) {
        // A null style means the tag has no style reference at all, which counts as carrying none
        // of the names.
        if (style == null) {
            assertTrue(true);
            return;
        }
        
        // Only the names at even indexes are searched; any occurrence anywhere in the style tag
        // fails the check.
        for (int i = 0; i < attributes.length; i+=2) {
            assertEquals(-1, style.indexOf(attributes[i]));
        }
    }
    
    /**
     * Joins name/value pairs into property-list syntax name:value;name:value with no trailing
     * semicolon; for {"visible","false"} it returns visible:false. Null, or fewer than two
     * entries, gives null. The array is read as pairs, so its length is expected to be even.
     */
    static String buildAttributeString(String[] attributes) {
        if (attributes == null || attributes.length < 2) {
            return null;
        }
        
        String string = "";
        int length = attributes.length;
        // The loop stops before the last pair, which is appended after it without a separator; for
        // six entries it writes pairs 0 and 2 and then pair 4.
        for (int i = 0; i < (length-2); i+=2) {
            string += attributes[i] + ":" + attributes[i+1] + ";";
        }
        string += attributes[length-2] + ":" + attributes[length-1];
        
        return string;
    }
    
    private static String findStyleFor(String target, String[] styles) {
        return findStyleFor(target, styles, "style");
    }

    /**
     * Resolves a tag to its style tag in two steps: it reads the reference id from the tag, then
     * returns the first style tag that contains that id past its first character. Either step
     * failing gives null. Because the id keeps its quotes, "graphStyle" finds id="graphStyle" but
     * not id="graphStyle2".
     */
    private static String findStyleFor(String target, String[] styles, String styleTag) {
        String styleId = getStyleIdFromTag(target, styleTag);
        if (styleId == null) {
            return null;
        }
        
        // Style tags begin with <, so a real match is never at position 0 and the check for
        // greater than zero is enough.
        for (int i = 0; i < styles.length; i++) {
            if (styles[i].indexOf(styleId) > 0) {
                return styles[i];
            }
        }
        
        return null;
    }

    /**
     * Reads the reference value by position. It takes the first occurrence of styleTag in the tag
     * and starts one character past its end, at the opening quote, so the result keeps both
     * quotes. For <graph id="graphA" style="graphStyle"> there is no later space or slash, so the
     * result runs to the character before > and is "graphStyle" with its quotes. Returns null when
     * styleTag is absent.
     */
    private static String getStyleIdFromTag(String target, String styleTag) {
        int index = target.indexOf(styleTag);
        if (index < 0) return null;

        String styleId = null;
        // The value ends at the next space; failing that, at a slash as in a self-closing tag;
        // failing that, just before the final character of the tag.
        int endIndex = target.indexOf(" ", index);
        if (endIndex < 0) {
            if (endIndex < 0) endIndex = target.indexOf("/", index);
            if (endIndex < 0) {
                styleId = target.substring(index + styleTag.length() + 1,
                                                    target.length() - 1);
            } else {
                styleId = target.substring(index + styleTag.length() + 1,
                                                    endIndex);
            }
        } else {
            styleId = target.substring(index + styleTag.length() + 1,
                                                endIndex);
        }
        
        return styleId;
    }
    
    /**
     * Six label rules, separated by mixes of tabs and spaces: a plain label rule, an axis context,
     * an indexed axis, the universal selector, an indexed label and a repeated plain label rule.
     */
    private String getLabelStyleSheet() {
        return
            "label \t\t{color: green}\n" +
            "axis\tlabel \t{color: pink}\n" +
            "axis#2 label \t{color: orange}\n" +
            "*\t\t\t{color: red}\n" +
            "label#2\t\t{color: black}\n" +
            "label\t\t\t{color: yellow}";
    }
    
    /**
     * A multi-rule stylesheet that mixes element lists, indexed selectors, a universal rule and
     * part assignments such as cell= and textFrame=. It also has a property list that continues
     * across a line break.
     */
    private String getRealisticStyleSheet() {
        return
            // elements
            "point, interval, line, path, area, polygon, schema \n" +
            "{color:navy; color2:black}\n" +
            "point#2, interval#2, line#2, path#2, area#2, polygon#2, schema#2\n" +
            "{color:red}\n" +
            "point#3, interval#3, line#3, path#3, area#3, polygon#3, schema#3\n" +
            "{color:green}\n" +
            "polygon, area {stroke-width:0.5px}\n" +
            "line, path {stroke-width: 2px}\n" +

            // general stuff
            "\n" +
            "* {font: Arial; font-size:12px}\n" +
            "majorTicks {font-size:10px}\n" +
            
            // general graphical elements
            "\n" +
            "visualization {padding: 20px}\n" +
            "graph cell={color:beige;color2:black}\n" +
            "labeling {font-size:9px}\n" +
            "labeling textFrame={\tcolor:white; color2:black; \n" +
            "stroke-width:0.5px; padding:1px; margin:0px}";
    }

    private String getLabelPurposeStyleSheet()
    {
        // One rule covers every label, plus one per purpose written as label.name; the * rule sets
        // the font family for all of them.
        return
        "* { font-family:Arial; }\n" +
        "gridline {color:gray} \n" +
        "label { color:black }\n" +
        "label.title {font-size:16pt; font-weight:bold; color:blue}\n" +
        "label.subtitle {font-size:14pt; font-weight:bold; color:blue}\n" +
        "label.subsubtitle { color:blue}\n" +
        "label.footnote {font-style:italic; color:blue}\n" +
        "label.subfootnote {font-style:italic; color:red}\n" +
        "label.subsubfootnote {font-style:italic; color:blue}\n" +
        "label.layer { font-weight:bold; color:gray }";
    }
    /**
     * Builds a specification by reading the XML string through the Reader-based constructor;
     * errors from reading or parsing propagate as the declared exceptions.
     */
    static VisualizationSpecification getVisualizationSpecification(String xml)
        throws IOException, VisualizationException
    {
        Reader reader = new StringReader(xml);
        return new VisualizationSpecification(reader);
    }
    
    /**
     * Finds the opening tags of one element kind in serialized XML. A trailing space is added to
     * the name, so point matches <point id=... but not pointA, </point> or pointStyle. Returns
     * null rather than an empty array when the name never occurs and also when addTag rejects
     * every hit, as for gridline when searching for line.
     */
    static String[] findTags(String name, String xml) {
        List list = new ArrayList();
        int index = 0;
        // Without the space, a name would also match longer names that start with it and the
        // closing tag's text.
        name += " ";
        while (index > -1) {
            index = xml.indexOf(name, index);
            if (index != -1) {
                list.add(new Integer(index));
                // Moving one position forward keeps indexOf from returning the same hit again.
                index++;
            }
        }
        
        if (list.isEmpty()) return null;
        
        List tags = new ArrayList();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            addTag(tags, ((Integer)list.get(i)).intValue(), xml);
        }
        // Hits can all be rejected by addTag, so the tag list is checked for emptiness separately
        // from the list of positions.
        if (tags.isEmpty()) return null;
        return (String[])tags.toArray(new String[tags.size()]);
    }
    
    /**
     * Keeps a hit only when the character before it is <, so the name starts a tag, and copies
     * from that < through the next >. A hit with no later > is dropped.
     */
    private static void addTag(List tags, int index, String xml) {
        if (index < 0) return;
        if (xml.charAt(index - 1) == '<') {
            int endIndex = xml.indexOf('>', index);
            if (endIndex > -1) {
                tags.add(xml.substring(index - 1, endIndex + 1));
            }
        }
    }
    
    /**
     * Four graphs in one container: graphA with a point, interval, line, path and line guide;
     * graphB with a schema and labeling; graphC with a point, link and area; graphD with a
     * polygon. No element tag has a style reference. The style tags at the end are referenced only
     * by the container, the graphs and the explanation label.
     */
    static String getElementXml() {
        return "<?xml version=\"1.0\"?>\n" +
"\n" +
"<visualization id=\"visualization_20315\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
"    xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
"    <location part=\"width\" value=\"400px\"/>\n" +
"    <location part=\"height\" value=\"300px\"/>\n" +
"\n" +
"    <delimitedFileSource fileName=\"../data/IMAGETEST_DATA.csv\" id=\"data\" delimiter=\",\" header=\"true\"/>\n" +
"    <sourceVariable id=\"x\" categorical=\"false\" source=\"data\" sourceName=\"X\"/>\n" +
"    <sourceVariable id=\"y\" categorical=\"false\" source=\"data\" sourceName=\"Y\"/>\n" +
"    <sourceVariable id=\"a\" categorical=\"true\" source=\"data\" sourceName=\"A\"/>\n" +
"    <derivedVariable id=\"ytrans\" categorical=\"false\" source=\"data\" value=\"1/(y+2)\"/>\n" +
"\n" +
"    <container id=\"graphContainer\" style=\"containerStyle\">\n" +
"        <location part=\"bottom\" method=\"attach\" target=\"explanationFrame\"/>\n" +
"\n" +
"        <graph id=\"graphA\" style=\"graphStyle\">\n" +
"            <location part=\"width\" value=\"50%\"/>\n" +
"            <location part=\"height\" value=\"50%\"/>\n" +
"            <location part=\"left\" value=\"0%\"/>\n" +
"            <location part=\"top\" value=\"0%\"/>\n" +
"            <coordinates id=\"coordsA\">\n" +
"                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" +
"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
"            </coordinates>\n" +
"            <point id=\"pointA\" zOrder=\"10\">\n" +
"                <x variable=\"x\"/>\n" +
"                <y variable=\"y\"/>\n" +
"            </point>\n" +
"            <interval id=\"intervalA\"  zOrder=\"2\">\n" +
"                <x variable=\"x\"/>\n" +
"                <y variable=\"y\"/>\n" +
"            </interval>\n" +
"            <line id=\"lineA\"  zOrder=\"4\">\n" +
"                <x variable=\"x\"/>\n" +
"                <y variable=\"y\"/>\n" +
"            </line>\n" +
"            <path id=\"pathB\"  zOrder=\"5\">\n" +
"                <x variable=\"x\"/>\n" +
"                <y variable=\"y\"/>\n" +
"            </path>\n" +
"           <lineGuide x=\"30\"/>\n" +
"        </graph>\n" +
"        <graph id=\"graphB\" style=\"graphStyle\">\n" +
"            <location part=\"width\" value=\"50%\"/>\n" +
"            <location part=\"height\" value=\"50%\"/>\n" +
"            <location part=\"left\" value=\"50%\"/>\n" +
"            <location part=\"top\" value=\"0%\"/>\n" +
"            <coordinates id=\"coordsB\">\n" +
"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
"            </coordinates>\n" +
"            <schema id=\"schemaA\"  zOrder=\"5\">\n" +
"                <tukeyStatistic/>\n" +
"                <labeling variable=\"ytrans\"/>\n" +
"                <x variable=\"a\"/>\n" +
"                <y variable=\"ytrans\"/>\n" +
"            </schema>\n" +
"        </graph>\n" +
"        <graph id=\"graphC\" style=\"graphStyle\">\n" +
"            <location part=\"width\" value=\"50%\"/>\n" +
"            <location part=\"height\" value=\"50%\"/>\n" +
"            <location part=\"left\" value=\"0%\"/>\n" +
"            <location part=\"top\" value=\"50%\"/>\n" +
"            <coordinates id=\"coordsC\">\n" +
"                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" +
"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
"            </coordinates>\n" +
"            <point id=\"pointC\" zOrder=\"10\">\n" +
"                <x variable=\"x\"/>\n" +
"                <y variable=\"y\"/>\n" +
"            </point>\n" +
"            <link id=\"linkA\" zOrder=\"10\">\n" +
"                <linkStatistic x=\"centroid\" y=\"origin\"/>\n" +
"                <x variable=\"x\"/>\n" +
"                <y variable=\"y\"/>\n" +
"            </link>\n" +
"            <area id=\"areaC\"  zOrder=\"2\">\n" +
"                <x variable=\"x\"/>\n" +
"                <y variable=\"y\"/>\n" +
"            </area>\n" +
"\n" +
"        </graph>\n" +
"        <graph id=\"graphD\" style=\"graphStyle\">\n" +
"            <location part=\"width\" value=\"50%\"/>\n" +
"            <location part=\"height\" value=\"50%\"/>\n" +
"            <location part=\"left\" value=\"50%\"/>\n" +
"            <location part=\"top\" value=\"50%\"/>\n" +
"            <coordinates id=\"coordsD\">\n" +
"                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" +
"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
"            </coordinates>\n" +
"            <polygon id=\"polygonD\"  zOrder=\"2\">\n" +
"                <collectRowsStatistic/>\n" +
"                <x variable=\"a\"/>\n" +
"                <y variable=\"y\"/>\n" +
"            </polygon>\n" +
"        </graph>\n" +
"    </container>\n" +
"\n" +
"    <labelFrame id=\"explanationFrame\">\n" +
"        <location part=\"height\" value=\"40pt\"/>\n" +
"        <location part=\"bottom\" value=\"100%\"/>\n" +
"        <label id=\"explanation\" style=\"explanationStyle\">\n" +
"        </label>\n" +
"    </labelFrame>\n" +
"\n" +
"    <style id=\"element1Style\" color2=\"red\"  size=\"5%\"/> \n" +
"    <style id=\"element2Style\"  color2=\"black\" width=\"1cm\">\n" +
"    <style id=\"element2StyleSemi\" opacity=\"0.25\"/>\n" +
"    </style>\n" +
"    <style id=\"element3Style\" color2=\"black\" stroke-width=\"2px\"  />\n" +
"    <style id=\"element4Style\"  stroke-width=\"2px\" stroke-dasharray=\"2px,3px\"/>\n" +
"    <style id=\"graphStyle\" color=\"beige\" color2=\"navy\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n" +
"    <style id=\"containerStyle\" color=\"transparent\" color2=\"transparent\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n" +
"    <style id=\"explanationStyle\" font-family=\"Arial\" font-size=\"8pt\" labelLocationHorizontal=\"negative\" padding-left=\"2px\" padding-right=\"2px\" padding-top=\"2px\" padding-bottom=\"2px\"/>\n" +
"</visualization>";
    }
    
    static String getAxesXml() {
        // Four graphs with axes, ticks, gridlines and title labels, with points in the first three
        // and an interval in the fourth. graphA and graphD reference graph styles, while graphB
        // and graphC do not. The label frame holds the explanation label.
        return
            "<?xml version=\"1.0\"?>\n" +
            "\n" +
            "<visualization id=\"visualization_20315\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
            "    <location part=\"width\" value=\"400px\"/>\n" +
            "    <location part=\"height\" value=\"300px\"/>\n" +
            "    <delimitedFileSource id=\"data\" delimiter=\",\" fileName=\"../data/IMAGETEST_DATA.csv\" header=\"true\"/>\n" +
            "    <sourceVariable id=\"x\" categorical=\"false\" source=\"data\" sourceName=\"X\"/>\n" +
            "    <sourceVariable id=\"y\" categorical=\"false\" source=\"data\" sourceName=\"Y\"/>\n" +
            "    <sourceVariable id=\"a\" categorical=\"true\" source=\"data\" sourceName=\"A\" domain=\"aDomain\"/>\n" +
            "    <sourceVariable id=\"b\" categorical=\"true\" source=\"data\" sourceName=\"B\">\n" +
            "        <stringFormat>\n" +
            "            <relabel from=\"male\" to=\"~female\"/>\n" +
            "        </stringFormat>\n" +
            "    </sourceVariable>\n" +
            "    <categoricalDomain id=\"aDomain\">\n" +
            "        <variableReference ref=\"a\"/>\n" +
            "        <simpleSort method=\"custom\"><categoryOrder>green;red;blue</categoryOrder></simpleSort>\n" +
            "    </categoricalDomain>\n" +
            "    <sourceVariable id=\"date\" categorical=\"true\" inputDateFormatPattern=\"M/d/y\" source=\"data\" sourceName=\"DATE\">\n" +
            "        <dateTimeFormat baseFormat=\"date\"/>\n" +
            "    </sourceVariable>\n" +
            "    <sourceVariable id=\"time\" categorical=\"false\" inputDateFormatPattern=\"hh:mm\" source=\"data\" sourceName=\"TIME\">\n" +
            "        <dateTimeFormat baseFormat=\"time\"/>\n" +
            "    </sourceVariable>\n" +
            "    <sourceVariable id=\"elapsed\" categorical=\"false\" inputDateFormatPattern=\"hh'h'mm'm'\" source=\"data\" sourceName=\"ELAPSED\">\n" +
            "        <elapsedTimeFormat pattern=\"HH hours\"/>\n" +
            "    </sourceVariable>\n" +
            "    <container id=\"graphContainer\" style=\"containerStyle\">\n" +
            "        <location method=\"attach\" part=\"bottom\" target=\"explanationFrame\"/>\n" +
            "        <graph id=\"graphA\" cellStyle=\"cellStyle1\" clip=\"false\" style=\"graphStyle1\">\n" +
            "            <location part=\"width\" value=\"50%\"/>\n" +
            "            <location part=\"height\" value=\"50%\"/>\n" +
            "            <location part=\"left\" value=\"0%\"/>\n" +
            "            <location part=\"top\" value=\"0%\"/>\n" +
            "            <coordinates id=\"coordsA\">\n" +
            "                <dimension lowerMargin=\"20%\">\n" +
            "                    <axis id=\"axisA1\" >\n" +
            "                        <majorTicks id=\"majorA1\" base=\"0.5\" delta=\"1.75\" />\n" +
            "                    </axis>\n" +
            "                </dimension>\n" +
            "                <dimension>\n" +
            "                    <axis id=\"axisA2\">\n" +
            "                        <label id=\"titleA\">\n" +
            "                            <text>Simple Title</text>\n" +
            "                        </label>\n" +
            "                        <majorTicks id=\"majorA2\" labelFrequency=\"2\">\n" +
            "                            <numberFormat minimumFractionDigits=\"2\" prefix=\"$\"/>\n" +
            "                        </majorTicks>\n" +
            "                    </axis>\n" +
            "                </dimension>\n" +
            "            </coordinates>\n" +
            "            <point id=\"pointA\" style=\"elementStyle\">\n" +
            "                <x variable=\"x\"/>\n" +
            "                <y variable=\"y\"/>\n" +
            "            </point>\n" +
            "        </graph>\n" +
            "        <graph id=\"graphB\" cellStyle=\"cellStyleB\" clip=\"false\" >\n" +
            "            <location part=\"width\" value=\"50%\"/>\n" +
            "            <location part=\"height\" value=\"50%\"/>\n" +
            "            <location part=\"left\" value=\"50%\"/>\n" +
            "            <location part=\"top\" value=\"0%\"/>\n" +
            "            <coordinates id=\"coordsB\">\n" +
            "                <dimension lowerMargin=\"20%\" upperMargin=\"20%\">\n" +
            "                    <axis id=\"axisB1\">\n" +
            "                        <majorTicks id=\"majorB1\" length=\"8px\">\n" +
            "                            <stringFormat suffix=\"ish\"/>\n" +
            "                        </majorTicks>\n" +
            "                        <minorTicks id=\"minorB1\" number=\"2\" position=\"cross\">\n" +
            "                            <gridline id=\"gridB1\" style=\"line1Style\"/>\n" +
            "                        </minorTicks>\n" +
            "                    </axis>\n" +
            "                </dimension>\n" +
            "                <dimension>\n" +
            "                    <axis id=\"axisB2\" maxSize=\"40%\">\n" +
            "                        <label id=\"titleB\">\n" +
            "                            <text>A title&#10;on two lines</text>\n" +
            "                        </label>\n" +
            "                        <majorTicks id=\"majorB2\" />\n" +
            "                    </axis>\n" +
            "                </dimension>\n" +
            "            </coordinates>\n" +
            "            <point id=\"pointB\" style=\"elementStyle\">\n" +
            "                <binStatistic method=\"aggregate\" />\n" +
            "                <size high=\"25px\" low=\"10px\" variable=\"a\">\n" +
            "                    <summaryStatistic method=\"count\"/>\n" +
            "                </size>\n" +
            "                <x variable=\"a\"/>\n" +
            "                <y variable=\"b\"/>\n" +
            "            </point>\n" +
            "        </graph>\n" +
            "        <graph id=\"graphC\" cellStyle=\"cellStyle3\" clip=\"false\" >\n" +
            "            <location part=\"width\" value=\"50%\"/>\n" +
            "            <location part=\"height\" value=\"50%\"/>\n" +
            "            <location part=\"left\" value=\"0%\"/>\n" +
            "            <location part=\"top\" value=\"50%\"/>\n" +
            "            <coordinates id=\"coordsC\">\n" +
            "                <dimension>\n" +
            "                    <axis id=\"axisC1\" maxSize=\"50%\">\n" +
            "                        <majorTicks id=\"majorC1\" labelAngle=\"90\" style=\"text1Style\">\n" +
            "                            <gridline style=\"line1Style\"/>\n" +
            "                            <dateTimeFormat baseFormat=\"date\" monthFormat=\"short\" showDay=\"true\" showMonth=\"true\" showYear=\"false\"/>\n" +
            "                        </majorTicks>\n" +
            "                    </axis>\n" +
            "                </dimension>\n" +
            "                <dimension>\n" +
            "                    <axis id=\"axisC2\">\n" +
            "                        <majorTicks id=\"majorC2\" length=\"4px\" style=\"text1Style\">\n" +
            "                            <gridline style=\"line1Style\"/>\n" +
            "                        </majorTicks>\n" +
            "                        <minorTicks id=\"minorC2\" length=\"2px\"/>\n" +
            "                    </axis>\n" +
            "                </dimension>\n" +
            "            </coordinates>\n" +
            "            <point id=\"pointC\" style=\"elementStyle\">\n" +
            "                <x variable=\"date\"/>\n" +
            "                <y variable=\"time\"/>\n" +
            "            </point>\n" +
            "        </graph>\n" +
            "        <graph id=\"graphD\" cellStyle=\"cellStyle4\" clip=\"false\" style=\"graphStyle4\">\n" +
            "            <location part=\"width\" value=\"50%\"/>\n" +
            "            <location part=\"height\" value=\"50%\"/>\n" +
            "            <location part=\"left\" value=\"50%\"/>\n" +
            "            <location part=\"top\" value=\"50%\"/>\n" +
            "            <coordinates id=\"coordsD\">\n" +
            "                <dimension niceUpperMapping=\"false\">\n" +
            "                    <axis id=\"axisD1\">\n" +
            "                        <majorTicks id=\"majorD1\" style=\"text1Style\" delta=\"72000\" labelAngle=\"0\"/>\n" +
            "                        <minorTicks id=\"minorD1\"  number=\"4\" />\n" +
            "                    </axis>\n" +
            "                </dimension>\n" +
            "                <insetTransform y-max=\"0.30\"/>\n" +
            "                <polarTransform/>\n" +
            "            </coordinates>\n" +
            "            <interval id=\"pointD\" positionModifier=\"stack\" >\n" +
            "                <summaryStatistic method=\"sum\"/>\n" +
            "                <color variable=\"a\">\n" +
            "                    <colorMapping from=\"red\" to=\"red\"/>\n" +
            "                    <colorMapping from=\"green\" to=\"green\"/>\n" +
            "                    <colorMapping from=\"blue\" to=\"blue\"/>\n" +
            "                </color>\n" +
            "                <x variable=\"elapsed\"/>\n" +
            "            </interval>\n" +
            "        </graph>\n" +
            "    </container>\n" +
            "    <labelFrame id=\"explanationFrame\">\n" +
            "        <location part=\"height\" value=\"40pt\"/>\n" +
            "        <location part=\"bottom\" value=\"100%\"/>\n" +
            "        <label id=\"explanation\" style=\"explanationStyle\">\n" +
            "            <text>A: Styled, auto-layout, x={0.5,2.25,4.0}, y={$0.00,$4.00,$8.00,$12.00}.&#10;</text>\n" +
            "            <text>B: Re-labeled and suffixed, minor ticks (1 per) on x axis with gridlines&#10;</text>\n" +
            "            <text>C: Dates (categories) re-formated, Default time format&#10;</text>\n" +
            "            <text>D: Polar axes with ticks every twenty and 4 minor divisions per major&#10;</text>\n" +
            "        </label>\n" +
            "    </labelFrame>\n" +
            "    <style id=\"line1Style\"  stroke-dasharray=\"3px\"/>\n" +
            "    <style id=\"line2Style\"  stroke-linecap=\"butt\" stroke-width=\"4px\"/>\n" +
            "    <style id=\"text1Style\" color=\"black\" font-size=\"9px\" margin-bottom=\"1px\" margin-left=\"1px\" margin-right=\"1px\" margin-top=\"1px\"/>\n" +
            "    <style id=\"text2Style\" font-size=\"10pt\" />\n" +
            "    <style id=\"elementStyle\" size=\"12%\"/>\n" +
            "    <style id=\"cellStyle1\" />\n" +
            "    <style id=\"cellStyle3\" color=\"#ffa\" color2=\"transparent\"/>\n" +
            "    <style id=\"cellStyle4\" color=\"#ffa\" color2=\"transparent\"/>\n" +
            "    <style id=\"cellStyleB\" color=\"cyan\" color2=\"navy\" pattern=\"3\"/>\n" +
            "    <style id=\"graphStyle1\"  margin-bottom=\"2px\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\"/>\n" +
            "    <style id=\"graphStyle3\"  />\n" +
            "    <style id=\"graphStyle4\"  margin-bottom=\"2px\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\"/>\n" +
            "    <style id=\"containerStyle\" color=\"transparent\" color2=\"transparent\" margin-bottom=\"2px\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\"/>\n" +
            "    <style id=\"explanationStyle\" font-family=\"Arial\" font-size=\"8pt\" labelLocationHorizontal=\"negative\" padding-bottom=\"2px\" padding-left=\"2px\" padding-right=\"2px\" padding-top=\"2px\"/>\n" +
            "</visualization>";


    }

    
    public String getScatterXml() {
        // A single graph whose one point has exactly one color, shape, size and pattern aesthetic.
        // That lets each findDescendantsOfType call in the cycle tests return exactly one match.
        return "<?xml version=\"1.0\"?>\n" +
        		"<visualization version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
        		"  <!--  Data  -->\n" +
        		"  <delimitedFileSource id=\"delimitedFileSource_87\" fileName=\"../data/ourworld.csv\"/>\n" +
        		"  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_87\" sourceName=\"GOV\"/>\n" +
        		"  <sourceVariable id=\"pop\" categorical=\"false\" source=\"delimitedFileSource_87\" sourceName=\"POP_1983\"/>\n" +
        		"  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_87\" sourceName=\"BIRTH_RT\"/>\n" +
        		"  <!--  Structure  -->\n" +
        		"  <graph>\n" +
        		"    \n" +
        		"    <coordinates>\n" +
        		"      <dimension>\n" +
        		"        <axis>\n" +
        		"          <majorTicks/>\n" +
        		"        </axis>\n" +
        		"      </dimension>\n" +
        		"      <dimension>\n" +
        		"        <axis>\n" +
        		"          <majorTicks/>\n" +
        		"        </axis>\n" +
        		"      </dimension>\n" +
        		"    </coordinates>\n" +
        		"    <point dot=\"true\" style=\"style_100\">\n" +
        		"      <summaryStatistic method=\"sum\"/>\n" +
        		"      <color id=\"color_101\" affect=\"main\" clamp=\"true\" variable=\"gov\"/>\n" +
        		"      <shape id=\"shapeAesthetic_18\" clamp=\"true\" variable=\"gov\"/>\n" +
        		"      <size id=\"sizeAesthetic_1\" clamp=\"true\" variable=\"gov\"/>\n" +
        		"      <pattern id=\"pattern_1\" clamp=\"true\" variable=\"gov\"/>\n" +
        		"      <x variable=\"birth\"/>\n" +
        		"      <y variable=\"pop\"/>\n" +
        		"    </point>\n" +
        		"  </graph>\n" +
        		"  <!--  Styles  -->\n" +
        		"  <style id=\"style_100\" opacity=\"1\" symbol=\"star\"/>\n" +
        		"</visualization>";
    }
    
    private String getLineXml() {
        // A single line carrying one size aesthetic and one dash aesthetic, which the dash and
        // stroke-width cycle tests look up by type.
        return  "<?xml version=\"1.0\"?>\n" +
        		"<visualization version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
        		"  <!--  Data  -->\n" +
        		"  <delimitedFileSource id=\"delimitedFileSource_67\" fileName=\"../data/ourworld.csv\"/>\n" +
        		"  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_67\" sourceName=\"GOV\"/>\n" +
        		"  <sourceVariable id=\"births\" categorical=\"false\" source=\"delimitedFileSource_67\" sourceName=\"BIRTH_RT\"/>\n" +
        		"  <sourceVariable id=\"deaths\" categorical=\"false\" source=\"delimitedFileSource_67\" sourceName=\"DEATH_RT\"/>\n" +
        		"  <categoricalDomain>\n" +
        		"    <variableReference ref=\"gov\"/>\n" +
        		"  </categoricalDomain>\n" +
        		"  <!--  Structure  -->\n" +
        		"  <graph>\n" +
        		"    <!--  Size  -->\n" +
        		"    <coordinates>\n" +
        		"      <dimension>\n" +
        		"        <axis>\n" +
        		"          <majorTicks/>\n" +
        		"        </axis>\n" +
        		"      </dimension>\n" +
        		"      <dimension>\n" +
        		"        <axis>\n" +
        		"          <majorTicks/>\n" +
        		"        </axis>\n" +
        		"      </dimension>\n" +
        		"    </coordinates>\n" +
        		"    <line dot=\"true\" showDiscontinuity=\"false\" style=\"style_80\">\n" +
        		"      <smoothStatistic method=\"loess\"/>\n" +
        		"      <size clamp=\"true\" variable=\"gov\"/>\n" +
                "    <dash variable=\"gov\"/>\n" +
        		"      <x variable=\"births\"/>\n" +
        		"      <y variable=\"deaths\"/>\n" +
        		"    </line>\n" +
        		"  </graph>\n" +
        		"  <!--  Styles  -->\n" +
        		"  <style id=\"style_80\" opacity=\"1\"/>\n" +
        		"</visualization>";
    }
    
    private String getWithCycleXml() {
        // A single area whose pattern aesthetic refers by id to a style cycle of four pattern
        // styles defined at the end of the document.
        return "<?xml version=\"1.0\"?>\n" +
        		"\n" +
        		"<visualization id=\"visualization_189\" style=\"style_335\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
        		"  <!--  Data  -->\n" +
        		"  <delimitedFileSource id=\"delimitedFileSource_190\" fileName=\"../data/ourworld.csv\"/>\n" +
        		"  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_190\" sourceName=\"GDP\"/>\n" +
        		"  <sourceVariable id=\"pop\" categorical=\"false\" source=\"delimitedFileSource_190\" sourceName=\"POP_1983\"/>\n" +
        		"  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_190\" sourceName=\"LEADER\"/>\n" +
        		"  <intervalDomain id=\"intervalDomain_210\">\n" +
        		"    <range exact=\"true\" min=\"0\"/>\n" +
        		"  </intervalDomain>\n" +
        		"  <!--  Structure  -->\n" +
        		"  <graph id=\"graph_214\">\n" +
        		"    <coordinates id=\"coordinates_204\">\n" +
        		"      <dimension id=\"dimension_205\">\n" +
        		"        <axis id=\"axis_206\">\n" +
        		"          <majorTicks id=\"majorTicks_207\"/>\n" +
        		"        </axis>\n" +
        		"      </dimension>\n" +
        		"      <dimension id=\"dimension_208\" domain=\"intervalDomain_210\" niceLowerMapping=\"false\">\n" +
        		"        <scale id=\"scale_209\" method=\"linear\"/>\n" +
        		"        <axis id=\"axis_212\">\n" +
        		"          <majorTicks id=\"majorTicks_213\"/>\n" +
        		"        </axis>\n" +
        		"      </dimension>\n" +
        		"    </coordinates>\n" +
        		"    <area id=\"area_215\" dot=\"true\" showDiscontinuity=\"false\" style=\"style_216\">\n" +
        		"      <summaryStatistic id=\"summaryStatistic_246\" method=\"sum\"/>\n" +
        		"      <pattern id=\"patternAesthetic_245\" clamp=\"true\" cycle=\"styleCycle_346\" variable=\"gdp\"/>\n" +
        		"      <x variable=\"leader\"/>\n" +
        		"      <y variable=\"pop\"/>\n" +
        		"    </area>\n" +
        		"  </graph>\n" +
        		"  <!--  Styles  -->\n" +
        		"  <style id=\"style_216\" color=\"yellow\" color2=\"blue\" opacity=\"1\" opacity2=\"1\"/>\n" +
        		"  <style id=\"style_335\" padding=\"30px\"/>\n" +
        		"  <!--  Style Cycles  -->\n" +
        		"  <styleCycle id=\"styleCycle_346\">\n" +
        		"    <cycle id=\"cycle_345\">\n" +
        		"      <style id=\"style_347\" pattern=\"2\"/>\n" +
        		"      <style id=\"style_348\" pattern=\"12\"/>\n" +
        		"      <style id=\"style_349\" pattern=\"6\"/>\n" +
        		"      <style id=\"style_350\" pattern=\"22\"/>\n" +
        		"    </cycle>\n" +
        		"  </styleCycle>\n" +
        		"</visualization>";
    }
    
    private String getPopupXml() {
        // One graph with a styled point, point_102, plus a popup whose target names that point.
        // The popup tag has no style reference of its own.
        return "<?xml version=\"1.0\"?>\n" +
        		"<visualization style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" +
        		"  <!-- Data -->\n" +
        		"  <delimitedFileSource id=\"delimitedFileSource_85\" fileName=\"../data/ourworld.csv\"/>\n" +
        		"  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_85\" sourceName=\"GDP\"/>\n" +
        		"  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_85\" sourceName=\"POP_1983\"/>\n" +
        		"  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_85\" sourceName=\"BIRTH_RT\"/>\n" +
        		"  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_85\" sourceName=\"LEADER\"/>\n" +
        		"  <!-- Structure -->\n" +
        		"  <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n" +
        		"    <coordinates>\n" +
        		"      <dimension>\n" +
        		"        <axis>\n" +
        		"          <label style=\"labelStyle\">\n" +
        		"            <text>BIRTH_RT</text>\n" +
        		"          </label>\n" +
        		"          <majorTicks markStyle=\"majorTicksStyle3\" style=\"majorTicksStyle\"/>\n" +
        		"        </axis>\n" +
        		"      </dimension>\n" +
        		"      <dimension>\n" +
        		"        <axis>\n" +
        		"          <label style=\"labelStyle2\">\n" +
        		"            <text>POP_1983</text>\n" +
        		"          </label>\n" +
        		"          <majorTicks markStyle=\"majorTicksStyle4\" style=\"majorTicksStyle2\"/>\n" +
        		"        </axis>\n" +
        		"      </dimension>\n" +
        		"    </coordinates>\n" +
        		"    <point id=\"point_102\" dot=\"true\" style=\"pointStyle\">\n" +
        		"      <x variable=\"birth\"/>\n" +
        		"      <y variable=\"population\"/>\n" +
        		"    </point>\n" +
        		"  </graph>\n" +
        		"  <!-- Styles -->\n" +
        		"  <style id=\"pointStyle\" color=\"red\" color2=\"black\" font-family=\"Arial\" opacity=\"1\" size=\"5pt\"/>\n" +
        		"  <style id=\"labelStyle\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
        		"  <style id=\"labelStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
        		"  <style id=\"graphStyle\" font-family=\"Arial\"/>\n" +
        		"  <style id=\"majorTicksStyle\" color=\"black\" font-family=\"Arial\" font-size=\"8pt\"/>\n" +
        		"  <style id=\"majorTicksStyle2\" color=\"black\" font-family=\"Arial\" font-size=\"8pt\"/>\n" +
        		"  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" +
        		"  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n" +
        		"  <style id=\"majorTicksStyle3\" color=\"black\" stroke-width=\"1px\"/>\n" +
        		"  <style id=\"majorTicksStyle4\" color=\"black\" stroke-width=\"1px\"/>\n" +
        		"  <!-- Interactivity -->\n" +
        		"  <popup target=\"point_102\" tokenTemplate=\"BIRTH_RT = $[1]$&#10;POP_1983 = $[2]$\"  >\n" +
        		"    <tokenMapping valueToken=\"1\" variable=\"birth\">\n" +
        		"      <summaryStatistic method=\"mean\"/>\n" +
        		"    </tokenMapping>\n" +
        		"    <tokenMapping valueToken=\"2\" variable=\"population\">\n" +
        		"      <summaryStatistic method=\"mean\"/>\n" +
        		"    </tokenMapping>\n" +
        		"  </popup>\n" +
        		"</visualization>";
    }
}
