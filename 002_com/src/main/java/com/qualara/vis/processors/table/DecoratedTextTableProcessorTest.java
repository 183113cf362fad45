/*
 * Checks that DecoratedTextTableProcessor renders a small coefficients table as bordered plain
 * text, once with column width capped at 8 characters and once with columns auto-fitted to their
 * widest cell. Each test parses the XML returned by getSimpleTable into a
 * VisualizationSpecification, builds a Visualization through the factory singleton, and runs the
 * processor against a PrintWriter over an in-memory byte stream. It then compares that stream's
 * text with an expected string built line by line with println. setUp gives every test fresh byte
 * streams, so output from one test never leaks into another.
 */
package com.qualara.vis.processors.table;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Test case for DecoratedTextTableProcessor
 * Test Table body's content and position
 * Test auto-fit column width for Table body
 */

public class DecoratedTextTableProcessorTest extends TestCase 
{
    /**
     * Receives the rendering from testRestrictedColSize only; setUp replaces it before every test,
     * so it starts empty each time.
     */
    private OutputStream stream;
    /**
     * Receives the rendering from testAutoFit only, kept apart from stream so the two expected
     * strings are checked against separate buffers.
     */
    private OutputStream stream2;
    
    /**
     * JUnit 3 calls this before each test method, so each test writes into newly created, empty
     * buffers.
     */
    @Override
    protected void setUp() throws Exception {
        stream = new ByteArrayOutputStream();
        stream2 = new ByteArrayOutputStream();
    }

    /**
     * Runs after each test method; super.tearDown is called last so the base class cleanup follows
     * the closing of both streams.
     */
    @Override
    protected void tearDown() throws Exception {
        // Closing a ByteArrayOutputStream has no effect on its contents, so this only keeps the
        // stream lifecycle symmetric with setUp.
        stream.close();
        stream2.close();
        super.tearDown();
    }
    
    /**
     * Test table body's content and position when restricted column width is 8
     * @throws IOException
     * @throws VisualizationException
     */
    public void testRestrictedColSize() throws IOException, VisualizationException  {
        // The same specification feeds both tests, so any difference between the two expected
        // outputs comes only from the processor settings.
        String xml = getSimpleTable();
        // The XML is read from a StringReader, so the test needs no files on disk.
        VisualizationSpecification spec = new VisualizationSpecification(new StringReader(xml));
        Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
        // The processor writes through a PrintWriter that wraps stream, and the assertion later
        // reads stream directly.
        DecoratedTextTableProcessor processor = new DecoratedTextTableProcessor(new PrintWriter(stream));
        // Auto-fit is off so the restricted width governs wrapping. The expected text shows 8 as
        // an upper bound only: the Beta and Sig. columns stay 4 wide and the t column 6 wide,
        // because no cell in them is longer.
        processor.setAutoFit(false);
        processor.setRestrictedColWidth(8);
        // With captions and footnotes on, the expected output begins with the title line and ends
        // with the footnote line taken from the two labelFrames in the specification.
        processor.setCaptionAndfootnotes(true);
        vis.runProcessor(processor);
        // ByteArrayOutputStream.toString decodes with the platform default charset, which is also
        // what the expected-text builder uses, so both sides decode the same way.
        String gettedOutput = stream.toString();
        String target = getRestrictedColumn8SimpleTextTable();
        // The whole rendering is compared as one string, so any change in padding, border
        // characters, line order or line endings fails the test.
        assertEquals(target, gettedOutput);
    }
    
    /**
     * Test table body's content and position when using auto-fit column width.
     * @throws IOException
     * @throws VisualizationException
     */
    public void testAutoFit() throws IOException, VisualizationException  {
        // Same specification as testRestrictedColSize, so only the width setting differs between
        // the two tests.
        String xml = getSimpleTable();
        VisualizationSpecification spec = new VisualizationSpecification(new StringReader(xml));
        Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
        // Uses stream2 so this rendering cannot mix with the restricted-width test's buffer.
        DecoratedTextTableProcessor processor2 = new DecoratedTextTableProcessor(new PrintWriter(stream2));
        // With auto-fit on, no restricted width is set. The expected text gives each column the
        // width of its longest cell, e.g. 17 for "Months since Hire", so no cell wraps.
        processor2.setAutoFit(true);
        // Captions and footnotes stay on here too, so the title and footnote lines are identical
        // in both expected strings.
        processor2.setCaptionAndfootnotes(true);
        vis.runProcessor(processor2);
        String gettedOutput2 = stream2.toString();
        String target2 = getAutoFitSimpleTextTable();
        // Fails if any column is sized differently from the widest-cell rule shown in
        // getAutoFitSimpleTextTable.
        assertEquals(target2, gettedOutput2);
    }
    
    /** 
     * get string for simple table in vds.
     * @return string for simple table in vds.
     */
    private String getSimpleTable(){
        // The embedded source has five string columns. The faceting crosses measure and variable,
        // so measure values (B, Std. Error, Beta, t, Sig.) become column headers and variable
        // values become row headers, and value fills the cells. The type and model variables are
        // declared but not referenced by the faceting, so their labels never appear in the
        // expected text. The numberFormat with at least 3 fraction digits and 0 integer digits
        // explains why 0 renders as ".000", 0.882 as ".882" and 4.75 as "4.750". The title and
        // footnote each carry a superscript "a".
        String ret = "<?xml version=\"1.0\"?>"
             + "<visualization style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n"         
             +        "<embeddedSource id=\"embeddedSource_4254\">\n"
             +        "<names>value;type;variable;model;measure</names>\n"
             +        "<types>string;string;string;string;string</types>\n"
             +        "<row>-12120.813;1;(Constant);1;B</row>\n"
             +        "<row>1.914;1;Beginning Salary;1;B</row>\n"
             +        "<row>172.297;1;Months since Hire;1;B</row>\n"
             +        "<row>3082.981;1;(Constant);1;Std. Error</row>\n"
             +        "<row>0.046;1;Beginning Salary;1;Std. Error</row>\n"
             +        "<row>36.276;1;Months since Hire;1;Std. Error</row>\n"
             +        "<row>;2;(Constant);1;Beta</row>\n"
             +        "<row>0.882;2;Beginning Salary;1;Beta</row>\n"
             +        "<row>0.102;2;Months since Hire;1;Beta</row>\n"
             +        "<row>-3.932;3;(Constant);1;t</row>\n"
             +        "<row>41.271;3;Beginning Salary;1;t</row>\n"
             +        "<row>4.75;3;Months since Hire;1;t</row>\n"
             +        "<row>0;4;(Constant);1;Sig.</row>\n"
             +        "<row>0;4;Beginning Salary;1;Sig.</row>\n"
             +        "<row>0;4;Months since Hire;1;Sig.</row>\n"
             +    "</embeddedSource>\n"
             +    "<sourceVariable id=\"model\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"model\"/>\n"
             +    "<derivedVariable id=\"type\" categorical=\"true\" value=\"map(measure)\">\n"
             +        "<stringFormat>\n"
             +            "<relabel from=\"1\" to=\"Unstandardized Coefficients\"/>\n"
             +            "<relabel from=\"2\" to=\"Standardized Coefficients\"/>\n"
             +            "<relabel from=\"3\" to=\"\"/>\n"
             +            "<relabel from=\"4\" to=\"\"/>\n"
             +        "</stringFormat>\n"
             +        "<valueMapEntry from=\"B;Std. Error\" to=\"1\"/>\n"
             +        "<valueMapEntry from=\"Beta\" to=\"2\"/>\n"
             +        "<valueMapEntry from=\"t\" to=\"3\"/>\n"
             +        "<valueMapEntry from=\"Sig.\" to=\"4\"/>\n"
             +    "</derivedVariable>\n"
             +    "<sourceVariable id=\"variable\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"variable\"/>\n"
             +    "<sourceVariable id=\"measure\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"measure\"/>\n"
             +    "<sourceVariable id=\"value\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"value\"/>\n"
             +    "<graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n"
             +        "<!-- Size -->\n"
             +        "<location method=\"attach\" part=\"top\" target=\"labelFrame_3036\"/>\n"
             +        "<location method=\"attach\" part=\"bottom\" target=\"labelFrame_3043\"/>\n"
             +        "<coordinates/>\n"
             +        "<faceting>\n"
             +            "<cross>\n"
             +                "<variableReference ref=\"measure\"/>\n"
             +                "<variableReference ref=\"variable\"/>\n"
             +            "</cross>\n"
             +        "</faceting>\n"
             +        "<facetLayout formatAxesAsTable=\"true\">\n"
             +            "<facetLevel gap=\"0px\" level=\"1\">\n"
             +                "<axis opposite=\"true\" style=\"axisStyle\">\n"
             +                    "<majorTicks labelAngle=\"0\" length=\"0px\" markStyle=\"majorTicksStyle9\" style=\"majorTicksStyle\" tickFrameStyle=\"majorTicksStyle5\"/>\n"
             +                "</axis>\n"
             +            "</facetLevel>\n"
             +            "<facetLevel gap=\"0px\" level=\"2\">\n"
             +                "<axis opposite=\"false\" style=\"axisStyle2\">\n"
             +                    "<majorTicks labelAngle=\"0\" length=\"0px\" markStyle=\"majorTicksStyle10\" style=\"majorTicksStyle2\" tickFrameStyle=\"majorTicksStyle6\"/>\n"
             +                "</axis>\n"
             +            "</facetLevel>\n"
             +            "<facetLevel gap=\"0px\" level=\"3\">\n"
             +                "<axis style=\"axisStyle3\">\n"
             +                    "<majorTicks labelAngle=\"0\" length=\"0px\" markStyle=\"majorTicksStyle11\" style=\"majorTicksStyle3\" tickFrameStyle=\"majorTicksStyle7\"/>\n"
             +                "</axis>\n"
             +            "</facetLevel>\n"
             +            "<facetLevel gap=\"0px\" level=\"4\">\n"
             +                "<axis style=\"axisStyle4\">\n"
             +                    "<majorTicks labelAngle=\"0\" length=\"0px\" markStyle=\"majorTicksStyle12\" style=\"majorTicksStyle4\" tickFrameStyle=\"majorTicksStyle8\"/>\n"
             +                "</axis>\n"
             +            "</facetLevel>\n"
             +        "</facetLayout>\n"
             +        "<interval dot=\"true\" style=\"intervalStyle\">\n"
             +            "<labeling clamp=\"true\" style=\"labelingStyle\" textFrameStyle=\"labelingStyle2\" variable=\"value\">\n"
             +                "<numberFormat minimumFractionDigits=\"3\" minimumIntegerDigits=\"0\"/>\n"
             +            "</labeling>\n"
             +        "</interval>\n"
             +    "</graph>\n"
             +    "<labelFrame id=\"labelFrame_3036\">\n"
             +        "<!-- Size -->\n"
             +        "<location method=\"sizeToContent\" part=\"height\"/>\n"
             +        "<location method=\"fixed\" part=\"top\" value=\"0%\"/>\n"
             +        "<label style=\"labelStyle\" purpose=\"title\">\n"
             +            "<text>Coefficients</text>\n"
             +            "<text position=\"superscript\">a</text>\n"
             +        "</label>\n"
             +    "</labelFrame>\n"
             +    "<labelFrame id=\"labelFrame_3043\">\n"
             +        "<!-- Size -->\n"
             +        "<location method=\"sizeToContent\" part=\"height\"/>\n"
             +        "<location method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n"
             +        "<label style=\"labelStyle2\" purpose=\"footnote\">\n"
             +            "<text position=\"superscript\">a</text>\n"
             +            "<text>Dependent Variable: Current Salary</text>\n"
             +        "</label>\n"
             +    "</labelFrame>\n"
             +    "<style id=\"intervalStyle\" color=\"#0268CB\" color2=\"black\" depth=\"80%\" font-family=\"Verdana\"/>\n"
             +    "<style id=\"labelingStyle\" font-family=\"Verdana\"/>\n"
             +    "<style id=\"labelStyle\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n"
             +    "<style id=\"labelStyle2\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n"
             +    "<style id=\"graphStyle\" color2=\"black\" font-family=\"Verdana\"/>\n"
             +    "<style id=\"majorTicksStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
             +    "<style id=\"majorTicksStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
             +    "<style id=\"majorTicksStyle3\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
             +    "<style id=\"majorTicksStyle4\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
             +    "<style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n"
             +    "<style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n"
             +    "<style id=\"axisStyle\" color=\"transparent\"/>\n"
             +    "<style id=\"axisStyle2\" color=\"transparent\"/>\n"
             +    "<style id=\"axisStyle3\" color=\"transparent\"/>\n"
             +    "<style id=\"axisStyle4\" color=\"transparent\"/>\n"
             +    "<style id=\"majorTicksStyle5\" color=\"transparent\" color2=\"black\" padding=\"3px\"/>\n"
             +    "<style id=\"majorTicksStyle6\" color=\"transparent\" color2=\"black\" padding=\"3px\"/>\n"
             +    "<style id=\"majorTicksStyle7\" color=\"transparent\" color2=\"black\" padding=\"3px\"/>\n"
             +    "<style id=\"majorTicksStyle8\" color=\"transparent\" color2=\"black\" padding=\"3px\"/>\n"
             +    "<style id=\"majorTicksStyle9\" color=\"transparent\" color2=\"transparent\" stroke-width=\"1px\"/>\n"
             +    "<style id=\"majorTicksStyle10\" color=\"transparent\" color2=\"transparent\" stroke-width=\"1px\"/>\n"
             +    "<style id=\"majorTicksStyle11\" color=\"transparent\" color2=\"transparent\" stroke-width=\"1px\"/>\n"
             +    "<style id=\"majorTicksStyle12\" color=\"transparent\" color2=\"transparent\" stroke-width=\"1px\"/>\n"
             +    "<style id=\"labelingStyle2\" color=\"transparent\" color2=\"transparent\" opacity=\"0\" opacity2=\"0\"/>\n"
             + "</visualization>\n";
        // Returned as one string, with a newline after each element after the prolog, which the
        // parser ignores as whitespace.
        return ret;        
    }
    
    /** 
     * get string for complex table in vds.
     * @return string for complex table in vds.
     */
    private String getComplexTable(){
    	// Differs from getSimpleTable in a few places. The Std. Error rows use model 2 instead of
    	// 1. Type value 3 relabels to a longer phrase. Dot faceting runs over two expression
    	// variables, measure/type and variable/model. The title and footnote are single plain text
    	// runs with "(a)" written inline rather than as superscripts.
    	String ret = "<?xml version=\"1.0\" ?>\n" 
        +"<visualization style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" 
        +       "<embeddedSource id=\"embeddedSource_4254\">\n" 
        +           "<names>value;type;variable;model;measure</names>\n" 
        +           "<types>string;string;string;string;string</types>\n" 
        +           "<row>-12120.813;1;(Constant);1;B</row>\n" 
        +           "<row>1.914;1;Beginning Salary;1;B</row>\n" 
        +           "<row>172.297;1;Months since Hire;1;B</row>\n" 
        +           "<row>3082.981;1;(Constant);2;Std. Error</row>\n" 
        +           "<row>0.046;1;Beginning Salary;2;Std. Error</row>\n" 
        +           "<row>36.276;1;Months since Hire;2;Std. Error</row>\n" 
        +           "<row>;2;(Constant);1;Beta</row>\n" 
        +           "<row>0.882;2;Beginning Salary;1;Beta</row>\n" 
        +           "<row>0.102;2;Months since Hire;1;Beta</row>\n" 
        +           "<row>-3.932;3;(Constant);1;t</row>\n" 
        +           "<row>41.271;3;Beginning Salary;1;t</row>\n" 
        +           "<row>4.75;3;Months since Hire;1;t</row>\n" 
        +           "<row>0;4;(Constant);1;Sig.</row>\n" 
        +           "<row>0;4;Beginning Salary;1;Sig.</row>\n" 
        +           "<row>0;4;Months since Hire;1;Sig.</row>\n" 
        +       "</embeddedSource>\n" 
        +       "<sourceVariable id=\"model\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"model\" />\n" 
        +       "<derivedVariable id=\"type\" categorical=\"true\" value=\"map(measure)\">\n" 
        +           "<stringFormat>\n" 
        +               "<relabel from=\"1\" to=\"Unstandardized Coefficients\"/>\n" 
        +               "<relabel from=\"2\" to=\"Standardized Coefficients\"/>\n" 
        +               "<relabel from=\"3\" to=\"room for test word wrap line?\"/>\n" 
        +               "<relabel from=\"4\" to=\"\"/>\n" 
        +           "</stringFormat>\n" 
        +           "<valueMapEntry from=\"B;Std. Error\" to=\"1\"/>\n" 
        +           "<valueMapEntry from=\"Beta\" to=\"2\"/>\n" 
        +           "<valueMapEntry from=\"t\" to=\"3\"/>\n" 
        +           "<valueMapEntry from=\"Sig.\" to=\"4\"/>\n" 
        +       "</derivedVariable>\n" 
        +       "<sourceVariable id=\"variable\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"variable\"/>\n" 
        +       "<sourceVariable id=\"measure\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"measure\"/>\n" 
        +       "<sourceVariable id=\"value\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"value\"/>\n" 
        +       "<expressionVariable id=\"expressionVariable_3006\" categorical=\"true\" expression=\"measure/type\"/>\n" 
        +       "<expressionVariable id=\"expressionVariable_3007\" categorical=\"true\" expression=\"variable/model\"/>\n" 
        +       "<graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n" 
        +           "<location method=\"attach\" part=\"top\" target=\"labelFrame_3036\"/>\n" 
        +           "<location method=\"attach\" part=\"bottom\" target=\"labelFrame_3043\"/>\n" 
        +           "<coordinates />\n" 
        +           "<faceting method=\"dot\">\n" 
        +               "<dot>\n" 
        +                   "<variableReference ref=\"expressionVariable_3006\"/>\n" 
        +                   "<variableReference ref=\"expressionVariable_3007\"/>\n" 
        +               "</dot>\n" 
        +           "</faceting>\n" 
        +           "<facetLayout>\n" 
        +               "<facetLevel gap=\"0px\" level=\"1\">\n" 
        +                   "<axis opposite=\"true\" style=\"axisStyle\">\n" 
        +                       "<majorTicks markStyle=\"majorTicksStyle5\" style=\"majorTicksStyle\"/>\n" 
        +                   "</axis>\n" 
        +               "</facetLevel>\n" 
        +               "<facetLevel gap=\"0px\" level=\"2\">\n" 
        +                   "<axis opposite=\"true\" style=\"axisStyle2\">\n" 
        +                       "<majorTicks markStyle=\"majorTicksStyle6\" style=\"majorTicksStyle2\"/>\n" 
        +                   "</axis>\n" 
        +               "</facetLevel>\n" 
        +               "<facetLevel gap=\"0px\" level=\"3\">\n" 
        +                   "<axis style=\"axisStyle3\">\n" 
        +                       "<majorTicks labelAngle=\"0\" markStyle=\"majorTicksStyle7\" style=\"majorTicksStyle3\"/>\n" 
        +                   "</axis>\n" 
        +               "</facetLevel>\n" 
        +               "<facetLevel gap=\"0px\" level=\"4\">\n" 
        +                   "<axis style=\"axisStyle4\">\n" 
        +                       "<majorTicks labelAngle=\"1\" markStyle=\"majorTicksStyle8\" style=\"majorTicksStyle4\"/>\n" 
        +                   "</axis>\n" 
        +               "</facetLevel>\n" 
        +           "</facetLayout>\n" 
        +           "<interval dot=\"true\" style=\"intervalStyle\">\n" 
        +               "<labeling clamp=\"true\" style=\"labelingStyle\" textFrameStyle=\"labelingStyle2\" variable=\"value\">\n" 
        +                   "<numberFormat minimumFractionDigits=\"3\" minimumIntegerDigits=\"0\"/>\n" 
        +               "</labeling>\n" 
        +           "</interval>\n" 
        +       "</graph>\n" 
        +       "<labelFrame id=\"labelFrame_3036\">\n" 
        +           "<location method=\"sizeToContent\" part=\"height\"/>\n" 
        +           "<location method=\"fixed\" part=\"top\" value=\"0%\"/>\n" 
        +           "<label style=\"labelStyle\">\n" 
        +               "<text>Coefficients (a)</text>\n" 
        +           "</label>\n" 
        +       "</labelFrame>\n" 
        +       "<labelFrame id=\"labelFrame_3043\">\n" 
        +           "<location method=\"sizeToContent\" part=\"height\"/>\n" 
        +           "<location method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n" 
        +           "<label style=\"labelStyle2\">\n" 
        +               "<text>(a) Dependent Variable: Current Salary</text>\n" 
        +           "</label>\n" 
        +       "</labelFrame>\n" 
        +       "<style id=\"intervalStyle\" color=\"#0268CB\" color2=\"black\" depth=\"80%\" font-family=\"Verdana\"/>\n" 
        +       "<style id=\"labelingStyle\" font-family=\"Verdana\"/>\n" 
        +       "<style id=\"labelStyle\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n" 
        +       "<style id=\"labelStyle2\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n" 
        +       "<style id=\"graphStyle\" font-family=\"Verdana\"/>\n" 
        +       "<style id=\"majorTicksStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" 
        +       "<style id=\"majorTicksStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" 
        +       "<style id=\"majorTicksStyle3\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" 
        +       "<style id=\"majorTicksStyle4\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" 
        +       "<style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" 
        +       "<style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n" 
        +       "<style id=\"axisStyle\" color=\"transparent\"/>\n" 
        +       "<style id=\"axisStyle2\" color=\"transparent\"/>\n" 
        +       "<style id=\"axisStyle3\" color=\"transparent\"/>\n" 
        +       "<style id=\"axisStyle4\" color=\"transparent\"/>\n" 
        +       "<style id=\"majorTicksStyle5\" color=\"transparent\" stroke-width=\"1px\"/>\n" 
        +       "<style id=\"majorTicksStyle6\" color=\"transparent\" stroke-width=\"1px\"/>\n" 
        +       "<style id=\"majorTicksStyle7\" color=\"transparent\" stroke-width=\"1px\"/>\n" 
        +       "<style id=\"majorTicksStyle8\" color=\"transparent\" stroke-width=\"1px\"/>\n" 
        +       "<style id=\"labelingStyle2\" color=\"transparent\" color2=\"transparent\" opacity=\"0\" opacity2=\"0\"/>\n" 
        + "</visualization>\n";
	return ret;
    }
    
    /**
     * get a simple table which is expected to be transformed from the simple table in vds
     * with restricted column width 8.
     * @return the expected text
     * @throws IOException
     */
    private String getRestrictedColumn8SimpleTextTable() throws IOException{
        // The expected text is produced by println into a byte buffer, so its line endings follow
        // the platform line separator rather than a hard-coded "\n".
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintWriter out = new PrintWriter(bos);   
        // The title text and its superscript "a" are expected to merge into "Coefficients(a)" with
        // no space in between.
        out.println("Coefficients(a)");
        // Border widths per column are 8, 8, 4, 4, 8, 6. The first, B and Std. Error columns hit
        // the cap of 8; the others keep the width of their longest cell, e.g. "-3.932" gives 6.
        out.println("|--------|--------|----|----|--------|------|");
        // Columns are expected in alphabetical header order (B, Beta, Sig., Std. Error, t), not in
        // the order the measures first occur in the source rows.
        out.println("|        |B       |Beta|Sig.|Std.    |t     |");
        // "Std. Error" is 10 characters, more than 8, so it is expected to wrap at the space into
        // "Std." and "Error", making the header two lines tall.
        out.println("|        |        |    |    |Error   |      |");
        out.println("|--------|--------|----|----|--------|------|");
        // "(Constant)" has no space and is 10 characters, so it is cut after 8 characters into
        // "(Constan" and "t)". Likewise "-12,120.813" splits into "-12,120." and "813". The Beta
        // cell is blank because that source row has an empty value.
        out.println("|(Constan|-12,120.|    |.000|3,082.98|-3.932|");
        out.println("|t)      |813     |    |    |1       |      |");
        out.println("|--------|--------|----|----|--------|------|");
        // "Beginning" alone is 9 characters, too long for one line, so the label is cut at 8
        // characters and the remainder "g Salary" fills the next line exactly.
        out.println("|Beginnin|1.914   |.882|.000|.046    |41.271|");
        out.println("|g Salary|        |    |    |        |      |");
        out.println("|--------|--------|----|----|--------|------|");
        // "Months since Hire" wraps at word boundaries into three lines, so this row is three
        // lines tall while every other cell in it is padded with blank lines.
        out.println("|Months  |172.297 |.102|.000|36.276  |4.750 |");
        out.println("|since   |        |    |    |        |      |");
        out.println("|Hire    |        |    |    |        |      |");
        out.println("|--------|--------|----|----|--------|------|");
        // The footnote's leading superscript "a" is expected as "(a)" joined directly to the
        // footnote text.
        out.println("(a)Dependent Variable: Current Salary");
        // The rendering is expected to end with one empty line after the footnote.
        out.println("");
        // PrintWriter over an OutputStream buffers its text, so it must be flushed before reading
        // bos or the string would come back short or empty.
        out.flush(); 
        // The string is taken before the writers are closed; closing afterwards does not alter the
        // captured value.
        String str = bos.toString();
        out.close(); 
        bos.close(); 
        return str; 
    }
    
    
    /**
     * get a simple table which is expected to be transformed from the simple table in vds
     * with auto-fit column width.
     * @return the expected text
     * @throws IOException
     */
    private String getAutoFitSimpleTextTable() throws IOException{
        // Built the same way as the restricted-width expectation, so line endings match the
        // platform separator.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintWriter out = new PrintWriter(bos);
        out.println("Coefficients(a)");
        // Column widths are 17, 11, 4, 4, 10, 6, each the length of the longest cell or header in
        // that column. For example, "-12,120.813" sets 11 for B, and "Std. Error" sets 10.
        out.println("|-----------------|-----------|----|----|----------|------|");
        // Without a width cap, "Std. Error" fits on one line, so the header is a single line
        // instead of the two lines in the restricted case.
        out.println("|                 |B          |Beta|Sig.|Std. Error|t     |");
        out.println("|-----------------|-----------|----|----|----------|------|");
        // Shorter cells are left-aligned and padded with spaces to the column width, e.g.
        // "3,082.981" (9 characters) gains one trailing space to fill 10.
        out.println("|(Constant)       |-12,120.813|    |.000|3,082.981 |-3.932|");
        out.println("|-----------------|-----------|----|----|----------|------|");
        out.println("|Beginning Salary |1.914      |.882|.000|.046      |41.271|");
        out.println("|-----------------|-----------|----|----|----------|------|");
        // The longest row label sets the first column's width exactly, so it is the only row label
        // with no trailing padding.
        out.println("|Months since Hire|172.297    |.102|.000|36.276    |4.750 |");
        out.println("|-----------------|-----------|----|----|----------|------|");
        // Same footnote line as the restricted-width case, since caption and footnote rendering
        // does not depend on column width.
        out.println("(a)Dependent Variable: Current Salary");
        out.println("");
        // Flushing pushes the PrintWriter's buffered text into bos before it is read.
        out.flush(); 
        String str = bos.toString();
        out.close(); 
        // Closing a ByteArrayOutputStream does not discard its bytes, and str was already
        // captured, so the returned value is unaffected.
        bos.close();  
        return str;
    }
    
   

}
