/*
 * Tests a style-cycle specification: an ordered list of cycles, where each cycle holds an ordered
 * list of styles, and extension specifications can be attached. JUnit 3 runs setUp before every
 * test method, so each test starts from four new styles with distinct colours. The tests place
 * those styles into cycles and read them back by index through getCycles() and getStyles().
 * Creation is checked through both the array constructor and addCycleChild, and extensions are
 * checked for add and remove order. Round-trip tests write a VisualizationSpecification to XML,
 * read it back and require equivalent(). The last test requires construction to throw on a null
 * array or a null element.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import junit.framework.TestCase;

public class StyleCycleSpecificationTest extends TestCase
{
    /**
     * Fixture styles rebuilt by setUp before each test. Each gets its own colour, so assertions
     * can tell by colour which style sits at which position.
     */
    private StyleSpecification styleA;
    private StyleSpecification styleB;
    private StyleSpecification styleC;
    private StyleSpecification styleD;
    /**
     * Only the two round-trip tests assign this field, and each assigns it before use. It is a
     * field rather than a local variable, but no other test reads it.
     */
    private VisualizationSpecification visSpec;


    /**
     * JUnit calls this before every test method, so a test that adds styles to cycles never sees
     * the cycles or styles of an earlier test.
     */
    @Override
    protected void setUp() throws Exception
    {
        // Four separate instances rather than one shared style. Tests can then check position in a
        // cycle by colour, which would be impossible if every slot held the same object.
        styleA = new StyleSpecification();
        styleB = new StyleSpecification();
        styleC = new StyleSpecification();
        styleD = new StyleSpecification();

        // The colours are the fixed java.awt.Color constants. assertEquals compares them with
        // Color.equals, so any colour equal in value to the constant passes.
        styleA.setColor(Color.red);
        styleB.setColor(Color.green);
        styleC.setColor(Color.blue);
        styleD.setColor(Color.black);
    }


    /**
     * Builds the spec around a cycle that is still empty, then adds styles to that same cycle
     * object afterwards. The assertions expect the spec to see each later addition, in insertion
     * order.
     */
    public void testSimpleCreation()
    {
        // Starts with no styles. It is kept in a local variable so the test can keep changing it
        // after handing it to the spec.
        final CycleSpecification firstCycle = new CycleSpecification();
        // The array constructor takes its cycles in array order. Index 0 of getCycles() is
        // expected to be this firstCycle.
        final StyleCycleSpecification spec = new StyleCycleSpecification(new CycleSpecification[]{firstCycle});

        // Right after construction, an empty cycle still counts: one cycle in, one cycle out.
        assertEquals(1, spec.getCycles().length);

        // Adds a style to the cycle after the spec was built. The next assertions only pass if the
        // spec reaches this same cycle and not a snapshot taken at construction.
        firstCycle.addStyle(styleA);

        // Adding a style changes the styles inside cycle 0, not the number of cycles, so the count
        // stays at 1.
        assertEquals(1, spec.getCycles().length);
        assertEquals(1, spec.getCycles()[0].getStyles().length);
        assertEquals(Color.red, spec.getCycles()[0].getStyles()[0].getColor());

        // Three more additions to the same cycle. The expected order below is red, green, blue,
        // black, matching the order of the addStyle calls.
        firstCycle.addStyle(styleB);
        firstCycle.addStyle(styleC);
        firstCycle.addStyle(styleD);

        // One cycle with four styles. Index 3 holding black shows that addStyle appends at the end
        // rather than inserting at the front.
        assertEquals(1, spec.getCycles().length);
        assertEquals(4, spec.getCycles()[0].getStyles().length);
        assertEquals(Color.red, spec.getCycles()[0].getStyles()[0].getColor());
        assertEquals(Color.green, spec.getCycles()[0].getStyles()[1].getColor());
        assertEquals(Color.blue, spec.getCycles()[0].getStyles()[2].getColor());
        assertEquals(Color.black, spec.getCycles()[0].getStyles()[3].getColor());
    }


    /**
     * Like the single-cycle test, but with two cycles of different lengths (1 and 3). This checks
     * that styles added to one cycle never show up in the other.
     */
    public void testMultiCycleCreation()
    {
        final CycleSpecification cycleA = new CycleSpecification();
        final CycleSpecification cycleB = new CycleSpecification();
        // Array order sets cycle order, so cycleA is expected at index 0 and cycleB at index 1.
        final StyleCycleSpecification spec = new StyleCycleSpecification(new CycleSpecification[]{cycleA, cycleB});

        // Both cycles are reported even though both are still empty.
        assertEquals(2, spec.getCycles().length);
        assertEquals(0, spec.getCycles()[0].getStyles().length);
        assertEquals(0, spec.getCycles()[1].getStyles().length);

        // cycleA gets only red. cycleB gets green, blue and black, so the cycles end up with 1 and
        // 3 styles.
        cycleA.addStyle(styleA);
        cycleB.addStyle(styleB);
        cycleB.addStyle(styleC);
        cycleB.addStyle(styleD);

        // Each cycle's styles are checked by index inside that cycle. Green is index 0 of cycle 1,
        // not index 1 overall.
        assertEquals(2, spec.getCycles().length);
        assertEquals(1, spec.getCycles()[0].getStyles().length);
        assertEquals(3, spec.getCycles()[1].getStyles().length);
        assertEquals(Color.red, spec.getCycles()[0].getStyles()[0].getColor());
        assertEquals(Color.green, spec.getCycles()[1].getStyles()[0].getColor());
        assertEquals(Color.blue, spec.getCycles()[1].getStyles()[1].getColor());
        assertEquals(Color.black, spec.getCycles()[1].getStyles()[2].getColor());
    }


    /**
     * Same final layout as the multi-cycle test, but the spec starts empty and cycles are attached
     * one at a time with addCycleChild.
     */
    public void testOnTheFlyCycleCreation()
    {
        // The no-argument constructor. The assertions below expect it to start with no cycles,
        // since after two addCycleChild calls the count is exactly 2.
        final StyleCycleSpecification spec = new StyleCycleSpecification();
        final CycleSpecification cycleA = new CycleSpecification();
        final CycleSpecification cycleB = new CycleSpecification();

        // Here the cycles are filled before they are attached, the opposite order from the
        // constructor tests. Both orders are expected to give the same result.
        cycleA.addStyle(styleA);
        cycleB.addStyle(styleB);
        cycleB.addStyle(styleC);
        cycleB.addStyle(styleD);
        // addCycleChild appends. cycleA, added first, is expected at index 0 and cycleB at index
        // 1.
        spec.addCycleChild(cycleA);
        spec.addCycleChild(cycleB);

        // Two cycles with 1 and 3 styles: the same layout testMultiCycleCreation reaches by the
        // constructor route.
        assertEquals(2, spec.getCycles().length);
        assertEquals(1, spec.getCycles()[0].getStyles().length);
        assertEquals(3, spec.getCycles()[1].getStyles().length);
        assertEquals(Color.red, spec.getCycles()[0].getStyles()[0].getColor());
        assertEquals(Color.green, spec.getCycles()[1].getStyles()[0].getColor());
        assertEquals(Color.blue, spec.getCycles()[1].getStyles()[1].getColor());
        assertEquals(Color.black, spec.getCycles()[1].getStyles()[2].getColor());
    }


    /**
     * Checks that extensions are kept in the order added and that remove drops only the given one.
     * Values are compared through get(key), not by object identity.
     */
    public void testExtensionSpec()
    {
        final StyleCycleSpecification spec = new StyleCycleSpecification();
        // An extension acts as a key-to-value store here: put stores a string under a key and get
        // returns it.
        ExtensionSpecification extension = new ExtensionSpecification();
        extension.put("first", "first test");
        // The first extension added is expected at index 0 of the returned array.
        spec.addExtension(extension);
        ExtensionSpecification[] extensions = spec.getExtensionSpecifications();
        // Exactly one extension so far, so the array length must be 1.
        assertTrue(extensions.length == 1);
        // Looks up the same key in the local extension and in the one the spec returns. equals on
        // the two String values passes when they match.
        assertTrue(extension.get("first").equals(extensions[0].get("first")));

        // A second extension with a different key. Its value is looked up at index 1, so
        // addExtension must append rather than replace.
        ExtensionSpecification extension2 = new ExtensionSpecification();
        extension2.put("second", "second test");
        spec.addExtension(extension2);
        extensions = spec.getExtensionSpecifications();
        // The array is fetched again after the add, and must now hold two entries.
        assertTrue(extensions.length == 2);
        assertTrue(extension2.get("second").equals(extensions[1].get("second")));

        // Removes the first extension by passing the same object. The remaining one must shift
        // down to index 0.
        spec.remove(extension);
        extensions = spec.getExtensionSpecifications();
        // The count drops from 2 to 1, and index 0 now holds the "second" entry. This shows remove
        // took out only the first extension.
        assertTrue(extensions.length == 1);
        assertTrue(extension2.get("second").equals(extensions[0].get("second")));
    }


    /**
     * Builds a spec with one four-style cycle and two extensions, and places it in a new
     * VisualizationSpecification. It then writes that to XML, validates the XML, parses it back
     * and requires the result to be equivalent to the original.
     */
    public void testSerialization() throws IOException, VisualizationException, Exception
    {
        // Starts empty and is filled with addCycleChild, the same route testOnTheFlyCycleCreation
        // uses.
        final StyleCycleSpecification spec = new StyleCycleSpecification();
        final CycleSpecification cycle = new CycleSpecification();

        // All four fixture styles go into one cycle in the order red, green, blue, black. That
        // order is part of what the round trip has to keep.
        cycle.addStyle(styleA);
        cycle.addStyle(styleB);
        cycle.addStyle(styleC);
        cycle.addStyle(styleD);

        // The cycle is filled before it is attached, so it already holds all four styles when
        // attached.
        spec.addCycleChild(cycle);

        // Two extensions with different keys. Writing them to XML and reading them back is part of
        // what equivalent() compares.
        ExtensionSpecification extension = new ExtensionSpecification();
        extension.put("first", "first test");
        spec.addExtension(extension);

        ExtensionSpecification extension2 = new ExtensionSpecification();
        extension2.put("second", "second test");
        spec.addExtension(extension2);

        // A fresh visualization for this test. It is stored in the field, not a local variable.
        visSpec = new VisualizationSpecification();
        ElementSpecification element = new PointSpecification();
        // A file-based data source that holds the path to a file relative to the working
        // directory. The other two arguments are passed as given.
        DelimitedFileSourceSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv",  ",", true);
        // A variable named "GOV" drawn from the source above. The style aesthetic below groups by
        // it.
        VariableSpecification group = new SourceVariableSpecification("GOV", dataSpec, true);
        // The aesthetic is built on the grouping variable and then given the spec under test as
        // its style cycle.
        StyleAestheticSpecification styleAesthetic = new StyleAestheticSpecification(group);
        styleAesthetic.setStyleCycle(spec);
        // The aesthetic goes onto a point element.
        element.addAesthetic(styleAesthetic);
        // An empty graph frame added to the visualization, so the written XML has a frame to hold.
        GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame(graph);
        // Registers the spec as a style cycle of the visualization. This is what puts its cycles,
        // styles and extensions into the written XML.
        visSpec.addStyleCycle(spec);

        // A helper outside this file turns the whole visualization into an XML string, which the
        // next steps validate and parse.
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);

        XmlSerialization xmlSerialization = new XmlSerialization();
        // Checks the XML before it is read back. Any exception it throws propagates and fails the
        // test, since the method declares Exception.
        xmlSerialization.validate(xml);

        // Parses the XML from a byte stream. getBytes() encodes with the platform's default
        // charset.
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));

        // equivalent() compares the parsed visualization with the one built in memory. It must
        // report them equal for the test to pass.
        assertTrue(readSpec.equivalent(visSpec));
    }


    /**
     * Round trip that starts from XML instead of objects. It parses the fixed document below,
     * checks it is valid, writes it back out, parses that output and compares the two parsed
     * visualizations.
     */
    public void testRoundTrip() throws IOException, VisualizationException
    {
        // The document is read from a Reader here, while the second parse below reads from a byte
        // stream, so both input routes are used.
        StringReader sr = new StringReader(EMPTY_CYCLE_TEST_XML);
        visSpec = new VisualizationSpecification(sr);
        // Validity is checked before writing. Any IOException or VisualizationException from
        // parsing or checking propagates and fails the test.
        visSpec.checkValid();
        // Writes the parsed visualization back out, using the same helper as testSerialization.
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);

        // A second parse, this time of the output. Comparing it with the first parse tests writing
        // plus reading, not the fixed document's exact text.
        VisualizationSpecification visSpec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));

        // Compares the two parsed objects with equivalent(). Neither one is compared with the
        // string constant directly.
        assertTrue(visSpec2.equivalent(visSpec));
    }


    /**
     * Each block expects the constructor to throw. A catch of Exception does not swallow the
     * failure from fail(), because JUnit reports that as an Error, which is not an Exception
     * subclass.
     */
    public void testBadCreation()
    {
        try
        {
            // The cast makes the null literal call the constructor that takes a CycleSpecification
            // array, whatever other one-argument constructors exist.
            new StyleCycleSpecification((CycleSpecification[]) null);
            // Runs only if the constructor returned normally. It then marks the test as failed.
            fail("Nulls not allowed in Creation");
        }
        catch (Exception ignored) { }

        // The array itself is not null, but its middle element is. The valid elements on both
        // sides show that checking only the first or the last element would not be enough.
        try
        {
            // Three elements: a valid cycle, null, a valid cycle. Construction is expected to
            // throw because of the null at index 1.
            new StyleCycleSpecification(new CycleSpecification[]{new CycleSpecification(), null, new CycleSpecification()});
            fail("Null elements not allowed in Creation");
        }
        catch (Exception ignored) { }
    }

    /**
     * The fixed XML document testRoundTrip parses. It has an embedded data source whose rows each
     * hold five semicolon-separated fields, one per name in names, with the fifth field empty in
     * all rows but one. It also has source variables, two interval domains, and a container
     * holding a graph, a point element and a legend. After a nested style tree come three
     * styleCycle blocks whose ids are the same ones the point's two styleBy entries refer to. The
     * last cycle holds one style with attributes and one style with none.
     */
    private static final String EMPTY_CYCLE_TEST_XML = "" +
            "<?xml version=\"1.0\"?>\n" +
            "<visualization id=\"visualization\" style=\"frame_graph_1s\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
            "\t<!-- Data -->\n" +
            "\t<embeddedSource id=\"embeddedSource_171\">\n" +
            "\t\t<names>V5;V13;V4;$CASENUM;variable13_exceptions_col</names>\n" +
            "\t\t<types>string;string;string;string;string</types>\n" +
            "\t\t<row>20500;3;25;1;</row>\n" +
            "\t\t<row>33900;6;12;2;</row>\n" +
            "\t\t<row>3700;5;126;3;</row>\n" +
            "\t\t<row>17800;1;2.3;4;</row>\n" +
            "\t\t<row>8000;1;94;5;</row>\n" +
            "\t\t<row>7400;5;86;6;</row>\n" +
            "\t\t<row>600;5;828;7;</row>\n" +
            "\t\t<row>125000;3;800;8;</row>\n" +
            "\t\t<row>256;6;605;9;</row>\n" +
            "\t\t<row>10300;2;50;10;</row>\n" +
            "\t\t<row>10100;1;329;11;</row>\n" +
            "\t\t<row>7900;6;6.9;12;</row>\n" +
            "\t\t<row>4600;2;87;13;</row>\n" +
            "\t\t<row>1359;4;2.4;14;</row>\n" +
            "\t\t<row>156600;6;18;15;</row>\n" +
            "\t\t<row>8900;2;79;16;</row>\n" +
            "\t\t<row>10000;4;36;17;</row>\n" +
            "\t\t<row>6000;4;216;18;</row>\n" +
            "\t\t<row>10000;3;55;19;</row>\n" +
            "\t\t<row>13100;4;27;20;</row>\n" +
            "\t\t<row>29100;1;2.8;21;</row>\n" +
            "\t\t<row>3300;4;5;22;</row>\n" +
            "\t\t<row>14000;6;18;23;</row>\n" +
            "\t\t<row>1205200;3;124;24;0</row>\n" +
            "\t\t<row>35600;6;31;25;</row>\n" +
            "\t\t<row>3300;6;64;26;</row>\n" +
            "\t\t<row>4900;2;85;27;</row>\n" +
            "\t\t<row>11100;6;99;28;</row>\n" +
            "\t\t<row>10400;2;132;29;</row>\n" +
            "\t\t<row>5200;1;120;30;</row>\n" +
            "\t\t<row>7800;6;159;31;</row>\n" +
            "\t\t<row>10700;6;39;32;</row>\n" +
            "\t\t<row>60000;5;57;33;</row>\n" +
            "\t\t<row>5800;6;246;34;</row>\n" +
            "\t\t<row>1600;2;36;35;</row>\n" +
            "\t\t<row>55200;4;47;36;</row>\n" +
            "\t\t<row>5100;1;39;37;</row>\n" +
            "\t\t<row>58000;1;105;38;</row>\n" +
            "\t\t<row>1300;4;4.2;39;</row>\n" +
            "\t\t<row>959;4;86;40;</row>\n" +
            "\t\t<row>5500;2;81;41;</row>\n" +
            "\t\t<row>81200;1;227;42;</row>\n" +
            "\t\t<row>10400;1;80;43;</row>\n" +
            "\t\t<row>10300;6;97;44;</row>\n" +
            "\t\t<row>6500;6;231;45;</row>\n" +
            "\t\t<row>5600;6;46;46;</row>\n" +
            "\t\t<row>5800;3;5494;47;</row>\n" +
            "\t\t<row>10500;2;111;48;</row>\n" +
            "\t\t<row>263;1;2.5;49;</row>\n" +
            "\t\t<row>911600;3;283;50;</row>\n" +
            "\t\t<row>199700;3;102;51;</row>\n" +
            "\t\t<row>65600;5;39;52;</row>\n" +
            "\t\t<row>19900;5;44;53;</row>\n" +
            "\t\t<row>3600;1;51;54;</row>\n" +
            "\t\t<row>5400;5;238;55;</row>\n" +
            "\t\t<row>58100;1;188;56;</row>\n" +
            "\t\t<row>125500;3;330;57;</row>\n" +
            "\t\t<row>3961;5;42;58;</row>\n" +
            "\t\t<row>28200;4;49;59;</row>\n" +
            "\t\t<row>1800;5;97;60;</row>\n" +
            "\t\t<row>2700;2;40;61;</row>\n" +
            "\t\t<row>3620;5;343;62;</row>\n" +
            "\t\t<row>2900;4;29;63;</row>\n" +
            "\t\t<row>5500;5;2.8;64;</row>\n" +
            "\t\t<row>3800;2;58;65;</row>\n" +
            "\t\t<row>19500;3;58;66;</row>\n" +
            "\t\t<row>91800;6;46;67;</row>\n" +
            "\t\t<row>28600;4;63;68;</row>\n" +
            "\t\t<row>23100;3;189;69;</row>\n" +
            "\t\t<row>15400;1;366;70;</row>\n" +
            "\t\t<row>3524;1;13;71;</row>\n" +
            "\t\t<row>4100;6;33;72;</row>\n" +
            "\t\t<row>98100;4;102;73;</row>\n" +
            "\t\t<row>4300;1;11;74;</row>\n" +
            "\t\t<row>1900;5;7.8;75;</row>\n" +
            "\t\t<row>128100;3;143;76;</row>\n" +
            "\t\t<row>2600;6;34;77;</row>\n" +
            "\t\t<row>5200;6;11;78;</row>\n" +
            "\t\t<row>23650;6;18;79;</row>\n" +
            "\t\t<row>69800;3;221;80;</row>\n" +
            "\t\t<row>38600;2;123;81;</row>\n" +
            "\t\t<row>10500;1;108;82;</row>\n" +
            "\t\t<row>23400;2;96;83;</row>\n" +
            "\t\t<row>149200;2;8.800000000000001;84;</row>\n" +
            "\t\t<row>8400;4;311;85;</row>\n" +
            "\t\t<row>45000;3;447;86;</row>\n" +
            "\t\t<row>18000;5;7.7;87;</row>\n" +
            "\t\t<row>8700;4;43;88;</row>\n" +
            "\t\t<row>2900;3;4456;89;</row>\n" +
            "\t\t<row>6667;4;10;90;</row>\n" +
            "\t\t<row>43900;4;35;91;</row>\n" +
            "\t\t<row>39200;1;77;92;</row>\n" +
            "\t\t<row>8800;1;19;93;</row>\n" +
            "\t\t<row>7000;1;170;94;</row>\n" +
            "\t\t<row>14900;5;74;95;</row>\n" +
            "\t\t<row>20944;3;582;96;</row>\n" +
            "\t\t<row>29800;4;29;97;</row>\n" +
            "\t\t<row>59400;3;115;98;</row>\n" +
            "\t\t<row>62200;5;79;99;</row>\n" +
            "\t\t<row>2800;5;32;100;</row>\n" +
            "\t\t<row>58400;1;237;101;</row>\n" +
            "\t\t<row>260800;1;26;102;</row>\n" +
            "\t\t<row>19800;4;76;103;</row>\n" +
            "\t\t<row>51800;2;87;104;</row>\n" +
            "\t\t<row>3200;6;18;105;</row>\n" +
            "\t\t<row>22600;5;50;106;</row>\n" +
            "\t\t<row>20600;6;22;107;</row>\n" +
            "\t\t<row>73100;3;218;108;</row>\n" +
            "\t\t<row>9100;4;11;109;</row>\n" +
            "\t</embeddedSource>\n" +
            "\t<sourceVariable categorical=\"false\" id=\"variable4\" key=\"false\" label=\"Number of people / sq. kilometer\" source=\"embeddedSource_171\" sourceName=\"V4\" weight=\"false\">\n" +
            "\t\t<numberFormat minimumFractionDigits=\"1\" minimumIntegerDigits=\"1\" negativesInParentheses=\"false\" negativesOutside=\"false\" scalingFactor=\"1\" useGrouping=\"false\"/>\n" +
            "\t</sourceVariable>\n" +
            "\t<sourceVariable categorical=\"false\" id=\"variable5\" key=\"false\" label=\"Population in thousands\" source=\"embeddedSource_171\" sourceName=\"V5\" weight=\"false\">\n" +
            "\t\t<numberFormat minimumFractionDigits=\"0\" minimumIntegerDigits=\"1\" negativesInParentheses=\"false\" negativesOutside=\"false\" scalingFactor=\"1\" useGrouping=\"false\"/>\n" +
            "\t</sourceVariable>\n" +
            "\t<sourceVariable categorical=\"false\" id=\"variable12\" key=\"false\" label=\"Case Number\" source=\"embeddedSource_171\" sourceName=\"$CASENUM\" weight=\"false\">\n" +
            "\t\t<numberFormat/>\n" +
            "\t</sourceVariable>\n" +
            "\t<sourceVariable categorical=\"true\" id=\"variable13\" key=\"false\" label=\"Region or economic group\" source=\"embeddedSource_171\" sourceName=\"V13\" weight=\"false\">\n" +
            "\t\t<stringFormat>\n" +
            "\t\t\t<relabel from=\"1\" id=\"relabel_12\" to=\"OECD\"/>\n" +
            "\t\t\t<relabel from=\"2\" id=\"relabel_13\" to=\"East Europe\"/>\n" +
            "\t\t\t<relabel from=\"3\" id=\"relabel_14\" to=\"Pacific/Asia\"/>\n" +
            "\t\t\t<relabel from=\"4\" id=\"relabel_15\" to=\"Africa\"/>\n" +
            "\t\t\t<relabel from=\"5\" id=\"relabel_16\" to=\"Middle East\"/>\n" +
            "\t\t\t<relabel from=\"6\" id=\"relabel_17\" to=\"Latn America\"/>\n" +
            "\t\t</stringFormat>\n" +
            "\t</sourceVariable>\n" +
            "\t<sourceVariable categorical=\"true\" creator=\"internal_exceptions\" id=\"sourceVariable_167\" label=\"variable13_exceptions\" source=\"embeddedSource_171\" sourceName=\"variable13_exceptions_col\"/>\n" +
            "\t<intervalDomain date=\"false\" id=\"domain6\">\n" +
            "\t\t<variableReference ref=\"variable4\"/>\n" +
            "\t</intervalDomain>\n" +
            "\t<intervalDomain date=\"false\" id=\"domain7\">\n" +
            "\t\t<variableReference ref=\"variable5\"/>\n" +
            "\t</intervalDomain>\n" +
            "\t<!-- Structure -->\n" +
            "\t<container id=\"frame_graph_1\" style=\"frame_graph_1s\">\n" +
            "\t\t<location id=\"location_159\" method=\"fixed\" part=\"left\" value=\"0.0px\"/>\n" +
            "\t\t<location id=\"location_160\" method=\"fixed\" part=\"right\" value=\"480.0px\"/>\n" +
            "\t\t<location id=\"location_161\" method=\"fixed\" part=\"top\" value=\"0.0px\"/>\n" +
            "\t\t<location id=\"location_162\" method=\"fixed\" part=\"bottom\" value=\"480.0px\"/>\n" +
            "\t\t<graph cellStyle=\"facetLabel_data_1s\" id=\"frame_data_1\" style=\"frame_data_1s\">\n" +
            "\t\t\t<location id=\"location_143\" method=\"fixed\" part=\"left\" value=\"2.0%\"/>\n" +
            "\t\t\t<location id=\"location_144\" method=\"fixed\" part=\"right\" value=\"75.0%\"/>\n" +
            "\t\t\t<location id=\"location_145\" method=\"fixed\" part=\"top\" value=\"2.5%\"/>\n" +
            "\t\t\t<location id=\"location_146\" method=\"fixed\" part=\"bottom\" value=\"97.5%\"/>\n" +
            "\t\t\t<coordinates id=\"coordinates_129\">\n" +
            "\t\t\t\t<dimension domain=\"domain6\" id=\"dimension_33\" lowerMargin=\"5.0%\" niceLowerMapping=\"true\" niceUpperMapping=\"true\" upperMargin=\"5.0%\">\n" +
            "\t\t\t\t\t<axis id=\"axis_axisx_1\" opposite=\"false\" style=\"axis_axisx_1s\">\n" +
            "\t\t\t\t\t\t<majorTicks base=\"0\" id=\"majorTicks_134\" markStyle=\"majorTicks_axis_axisx_1markStyle\" position=\"outside\" stagger=\"false\" tickFrameStyle=\"majorTicks_axis_axisx_1tickLabelStyle\" style=\"majorTicks_axis_axisx_1tickLabelStyle\"/>\n" +
            "\t\t\t\t\t\t<label id=\"label_axisx_1\" style=\"label_axisx_1s\">\n" +
            "\t\t\t\t\t\t\t<text id=\"text_133\">Number of people / sq. kilometer</text>\n" +
            "\t\t\t\t\t\t</label>\n" +
            "\t\t\t\t\t</axis>\n" +
            "\t\t\t\t</dimension>\n" +
            "\t\t\t\t<dimension domain=\"domain7\" id=\"dimension_38\" lowerMargin=\"5.0%\" niceLowerMapping=\"true\" niceUpperMapping=\"true\" upperMargin=\"5.0%\">\n" +
            "\t\t\t\t\t<axis id=\"axis_axisy_1\" opposite=\"false\" style=\"axis_axisy_1s\">\n" +
            "\t\t\t\t\t\t<majorTicks base=\"0\" id=\"majorTicks_139\" markStyle=\"majorTicks_axis_axisy_1markStyle\" position=\"outside\" stagger=\"false\" tickFrameStyle=\"majorTicks_axis_axisy_1tickLabelStyle\" style=\"majorTicks_axis_axisy_1tickLabelStyle\">\n" +
            "\t\t\t\t\t\t\t<gridline id=\"belch\" style=\"major_grids_ys\"/>\n" +
            "\t\t\t\t\t\t</majorTicks>\n" +
            "\t\t\t\t\t\t<minorTicks id=\"test1\" length=\"3\" markStyle=\"minorTicks_styleY\" position=\"outside\">\n" +
            "\t\t\t\t\t\t\t<gridline id=\"minor_grid_y\" style=\"minor_grid_ys\"/>\n" +
            "\t\t\t\t\t\t</minorTicks>\n" +
            "\t\t\t\t\t\t<label id=\"label_axisy_1\" style=\"label_axisy_1s\">\n" +
            "\t\t\t\t\t\t\t<text id=\"text_138\">Population in thousands</text>\n" +
            "\t\t\t\t\t\t</label>\n" +
            "\t\t\t\t\t</axis>\n" +
            "\t\t\t\t</dimension>\n" +
            "\t\t\t</coordinates>\n" +
            "\t\t\t<facetLayout id=\"facetLayout_140\"/>\n" +
            "\t\t\t<point dot=\"false\" id=\"element_scatter_1\" labelCollisionHandling=\"normal\" name=\"element_scatter_1\" showCollidingLabels=\"false\" style=\"element_scatter_1s\">\n" +
            "\t\t\t\t<styleBy id=\"styleBy15\" styleCycle=\"styleCycleDefault\" variable=\"variable13\"/>\n" +
            "\t\t\t\t<styleBy id=\"styleAesthetic_168\" styleCycle=\"styleCycle_170\" variable=\"sourceVariable_167\"/>\n" +
            "\t\t\t\t<x variable=\"variable4\"/>\n" +
            "\t\t\t\t<y variable=\"variable5\"/>\n" +
            "\t\t\t</point>\n" +
            "\t\t</graph>\n" +
            "\t\t<legend id=\"frame_legend_1\" style=\"frame_legend_1s\" tickTextStyle=\"legend_legend_1s\">\n" +
            "\t\t\t<location id=\"location_153\" method=\"fixed\" part=\"left\" value=\"75.0%\"/>\n" +
            "\t\t\t<location id=\"location_154\" method=\"fixed\" part=\"right\" value=\"98.0%\"/>\n" +
            "\t\t\t<location id=\"location_155\" method=\"fixed\" part=\"top\" value=\"2.5%\"/>\n" +
            "\t\t\t<location id=\"location_156\" method=\"fixed\" part=\"bottom\" value=\"97.5%\"/>\n" +
            "\t\t\t<label id=\"label_legend_1\" style=\"label_legend_1s\">\n" +
            "\t\t\t\t<text id=\"text_151\">Region or economic group</text>\n" +
            "\t\t\t</label>\n" +
            "\t\t\t<legendTarget id=\"legendTarget_legend_1\" target=\"styleBy15\"/>\n" +
            "\t\t</legend>\n" +
            "\t</container>\n" +
            "\t<!-- Styles -->\n" +
            "\t<style fill=\"#D3CE97\" font-family=\"Arial,SansSerif\" font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"1\" glyph-sides=\"5\" id=\"container\" pattern=\"0\" size=\"5.0pt\" stroke=\"red\" stroke-linecap=\"butt\" stroke-width=\"1.0pt\" symbol=\"circle\">\n" +
            "\t\t<style fill=\"white\" font-style=\"regular\" font-weight=\"regular\" id=\"frame_graph_1s\" pattern=\"0\" stroke=\"transparent\"/>\n" +
            "\t\t<style fill=\"transparent\" font-style=\"regular\" font-weight=\"regular\" id=\"frame_data_1s\" pattern=\"0\" stroke=\"transparent\"/>\n" +
            "\t\t<style fill=\"#FFEEFF\" font-style=\"regular\" font-weight=\"regular\" id=\"facetLabel_data_1s\" pattern=\"0\" stroke=\"black\"/>\n" +
            "\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"axis_axisx_1s\" stroke=\"black\"/>\n" +
            "\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"axis_axisx_1baselineStyle\" stroke=\"black\"/>\n" +
            "\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"majorTicks_axis_axisx_1markStyle\" stroke=\"grey\" stroke-width=\"0.50\"/>\n" +
            "\t\t<style fill=\"transparent\" font-family=\"Garamond\" font-size=\"8.0pt\" font-style=\"regular\" font-weight=\"regular\" id=\"majorTicks_axis_axisx_1tickLabelStyle\" margin-left=\"3.0px\" margin-right=\"3.0px\" margin-top=\"3.0px\" margin-bottom=\"3.0px\" padding-left=\"2.0px\" padding-right=\"2.0px\" padding-top=\"2.0px\" padding-bottom=\"2.0px\" stroke=\"black\"/>\n" +
            "\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"axis_axisy_1s\" stroke=\"black\"/>\n" +
            "\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"axis_axisy_1baselineStyle\" stroke=\"black\"/>\n" +
            "\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"majorTicks_axis_axisy_1markStyle\" stroke=\"black\"/>\n" +
            "\t\t<style font-style=\"regular\" id=\"minorTicks_styleY\" stroke=\"green\" stroke-width=\"0.25\"/>\n" +
            "\t\t<style id=\"major_grids_ys\" stroke=\"gray\" stroke-width=\"0.5\"/>\n" +
            "\t\t<style id=\"minor_grid_ys\" stroke=\"gray\" stroke-width=\"0.25\"/>\n" +
            "\t\t<style fill=\"transparent\" font-size=\"8.0pt\" font-style=\"regular\" font-weight=\"regular\" id=\"majorTicks_axis_axisy_1tickLabelStyle\" margin-left=\"3.0px\" margin-right=\"3.0px\" margin-top=\"3.0px\" margin-bottom=\"3.0px\" padding-left=\"2.0px\" padding-right=\"2.0px\" padding-top=\"2.0px\" padding-bottom=\"2.0px\" stroke=\"black\"/>\n" +
            "\t\t<style fill=\"transparent\" font-size=\"11.0pt\" font-style=\"regular\" font-weight=\"bold\" id=\"label_axisx_1s\" labelLocationHorizontal=\"center\" labelLocationVertical=\"center\" margin-left=\"3.0px\" margin-right=\"3.0px\" margin-top=\"3.0px\" margin-bottom=\"3.0px\" padding-left=\"2.0px\" padding-right=\"2.0px\" padding-top=\"2.0px\" padding-bottom=\"2.0px\" stroke=\"black\"/>\n" +
            "\t\t<style fill=\"transparent\" font-family=\"Georgia\" font-size=\"11.0pt\" font-style=\"regular\" font-weight=\"bold\" id=\"label_axisy_1s\" labelLocationHorizontal=\"center\" labelLocationVertical=\"center\" margin-left=\"3.0px\" margin-right=\"3.0px\" margin-top=\"3.0px\" margin-bottom=\"3.0px\" padding-left=\"2.0px\" padding-right=\"2.0px\" padding-top=\"2.0px\" padding-bottom=\"2.0px\" stroke=\"black\"/>\n" +
            "\t\t<style fill=\"transparent\" font-style=\"regular\" font-weight=\"regular\" id=\"element_scatter_1s\" pattern=\"0\" stroke=\"black\"/>\n" +
            "\t\t<style fill=\"white\" font-style=\"regular\" font-weight=\"regular\" id=\"frame_legend_1s\" pattern=\"0\" stroke=\"red\"/>\n" +
            "\t\t<style fill=\"transparent\" font-size=\"8.0pt\" font-style=\"regular\" font-weight=\"regular\" id=\"legend_legend_1s\" labelLocationHorizontal=\"center\" labelLocationVertical=\"center\" stroke=\"black\"/>\n" +
            "\t\t<style fill=\"transparent\" font-family=\"Times New Roman\" font-size=\"10.0pt\" font-style=\"regular\" font-weight=\"regular\" id=\"label_legend_1s\" labelLocationHorizontal=\"center\" labelLocationVertical=\"center\" margin-left=\"3.0px\" margin-right=\"3.0px\" margin-top=\"3.0px\" margin-bottom=\"3.0px\" padding-left=\"2.0px\" padding-right=\"2.0px\" padding-top=\"2.0px\" padding-bottom=\"2.0px\" stroke=\"black\"/>\n" +
            "\t</style>\n" +
            "\t<!-- Style Cycles -->\n" +
            "\t<styleCycle id=\"styleCycleDefault\">\n" +
            "\t\t<cycle id=\"cycle_40\">\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style0\" stroke=\"#3E58AC\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style1\" stroke=\"#2EB848\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style2\" stroke=\"#D3CE97\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style3\" stroke=\"#7C287D\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style4\" stroke=\"#FBF873\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style5\" stroke=\"#EF3338\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style6\" stroke=\"#48C2C5\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style7\" stroke=\"#CCCCCC\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style8\" stroke=\"#7AAAD5\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style9\" stroke=\"#0A562C\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style10\" stroke=\"#F8981D\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style11\" stroke=\"#DDBAF1\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style12\" stroke=\"#1A5F76\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style13\" stroke=\"#CCFFCC\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style14\" stroke=\"#BB3F7F\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleDefault_cycle0_style15\" stroke=\"#999999\"/>\n" +
            "\t\t</cycle>\n" +
            "\t</styleCycle>\n" +
            "\t<styleCycle id=\"styleCycleRepository\">\n" +
            "\t\t<cycle id=\"cycle_58\">\n" +
            "\t\t\t<style fill=\"#3E58AC\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style0\"/>\n" +
            "\t\t\t<style fill=\"#2EB848\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style1\"/>\n" +
            "\t\t\t<style fill=\"#D3CE97\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style2\"/>\n" +
            "\t\t\t<style fill=\"#7C287D\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style3\"/>\n" +
            "\t\t\t<style fill=\"#FBF873\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style4\"/>\n" +
            "\t\t\t<style fill=\"#EF3338\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style5\"/>\n" +
            "\t\t\t<style fill=\"#48C2C5\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style6\"/>\n" +
            "\t\t\t<style fill=\"#CCCCCC\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style7\"/>\n" +
            "\t\t\t<style fill=\"#7AAAD5\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style8\"/>\n" +
            "\t\t\t<style fill=\"#0A562C\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style9\"/>\n" +
            "\t\t\t<style fill=\"#F8981D\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style10\"/>\n" +
            "\t\t\t<style fill=\"#DDBAF1\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style11\"/>\n" +
            "\t\t\t<style fill=\"#1A5F76\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style12\"/>\n" +
            "\t\t\t<style fill=\"#CCFFCC\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style13\"/>\n" +
            "\t\t\t<style fill=\"#BB3F7F\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style14\"/>\n" +
            "\t\t\t<style fill=\"#999999\" font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle0_style15\"/>\n" +
            "\t\t</cycle>\n" +
            "\t\t<cycle id=\"cycle_75\">\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style0\" pattern=\"0\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style1\" pattern=\"26\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style2\" pattern=\"1\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style3\" pattern=\"12\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style4\" pattern=\"3\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style5\" pattern=\"29\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style6\" pattern=\"6\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style7\" pattern=\"14\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style8\" pattern=\"7\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style9\" pattern=\"18\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style10\" pattern=\"17\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style11\" pattern=\"22\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style12\" pattern=\"9\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style13\" pattern=\"20\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style14\" pattern=\"10\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle1_style15\" pattern=\"21\"/>\n" +
            "\t\t</cycle>\n" +
            "\t\t<cycle id=\"cycle_192\">\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"1\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style0\" symbol=\"circle\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"1\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style1\" symbol=\"square\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"1\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style2\" symbol=\"cross\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"1\" glyph-sides=\"3\" id=\"styleCycleRepository_cycle2_style3\" symbol=\"polygon\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"1\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style4\" symbol=\"plus\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"90\" glyph-aspect=\"0.5\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style5\" symbol=\"circle\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"45\" glyph-aspect=\"1\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style6\" symbol=\"square\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"1\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style7\" symbol=\"flower\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"1\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style8\" symbol=\"bowtie\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"90\" glyph-aspect=\"0.5\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style9\" symbol=\"square\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"180\" glyph-aspect=\"1\" glyph-sides=\"3\" id=\"styleCycleRepository_cycle2_style10\" symbol=\"polygon\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"0.5\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style11\" symbol=\"circle\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"1\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style12\" symbol=\"polygon\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"1\" glyph-sides=\"8\" id=\"styleCycleRepository_cycle2_style13\" symbol=\"star\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"0.5\" glyph-sides=\"5\" id=\"styleCycleRepository_cycle2_style14\" symbol=\"square\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" glyph-angle=\"0\" glyph-aspect=\"1\" glyph-sides=\"3\" id=\"styleCycleRepository_cycle2_style15\" symbol=\"flower\"/>\n" +
            "\t\t</cycle>\n" +
            "\t\t<cycle id=\"cycle_109\">\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style0\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style1\" stroke-dasharray=\"12.0pt,2.0pt,2.0pt,10.0pt,2.0pt,2.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style2\" stroke-dasharray=\"8.0pt,8.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style3\" stroke-dasharray=\"10.0pt,2.0pt,2.0pt,2.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style4\" stroke-dasharray=\"3.0pt,6.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style5\" stroke-dasharray=\"12.0pt,2.0pt,2.0pt,2.0pt,2.0pt,2.0pt,2.0pt,2.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style6\" stroke-dasharray=\"6.0pt,3.0pt,6.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style7\" stroke-dasharray=\"8.0pt,1.0pt,8.0pt,7.0pt,2.0pt,7.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style8\" stroke-dasharray=\"6.0pt,2.0pt,3.0pt,5.0pt,2.0pt,2.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style9\" stroke-dasharray=\"15.0pt,2.0pt,6.0pt,2.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style10\" stroke-dasharray=\"5.0pt,5.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style11\" stroke-dasharray=\"8.0pt,2.0pt,4.0pt,2.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style12\" stroke-dasharray=\"3.0pt,2.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style13\" stroke-dasharray=\"12.0pt,5.0pt,3.0pt,5.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style14\" stroke-dasharray=\"6.0pt,3.0pt,3.0pt,3.0pt\"/>\n" +
            "\t\t\t<style font-style=\"regular\" font-weight=\"regular\" id=\"styleCycleRepository_cycle3_style15\" stroke-dasharray=\"12.0pt,3.0pt\"/>\n" +
            "\t\t</cycle>\n" +
            "\t</styleCycle>\n" +
            "\t<styleCycle id=\"styleCycle_170\">\n" +
            "\t\t<cycle id=\"cycle_1696\">\n" +
            "\t\t\t<style color=\"#ef3338\" color2=\"#2eb848\" id=\"style_172\" />\n" +
            "\t\t\t<style id=\"style_174\"/>\n" +
            "\t\t</cycle>\n" +
            "\t</styleCycle>\n" +
            "</visualization>";
}
