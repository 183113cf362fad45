/*
 * Checks the delimited-table processor in two ways: its two setters are read back through their
 * getters, and a full run over a small coefficients table is compared with a hand-built
 * tab-separated text. Each test gets a fresh processor in setUp that writes through a PrintWriter
 * into an in-memory byte stream, so testFinish sees only what the processor has flushed there. The
 * input comes from getSimpleTable as an XML visualization specification, which is parsed and
 * turned into a visualization before the processor runs over it. The expected text is built by
 * getTextTable with a PrintStream, so both sides use the platform line separator.
 */
package com.qualara.vis.processors.table;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Unit test for DelimitedTableProcessor
 * 
 *
 */
public class DelimitedTableProcessorTest extends TestCase {
	
	/**
	 * Memory stream used to store and test output of the process
	 */
	private OutputStream stream;
	
	/**
	 * DelimitedTableProcessor to be tested
	 */
	DelimitedTableProcessor processor;
	
	
	@Override
	protected void setUp() throws Exception {
		stream = new ByteArrayOutputStream();
		// The one-argument constructor sets a tab delimiter. This PrintWriter has no auto-flush,
		// so nothing reaches the stream until the processor flushes, which finish() does as its
		// last step.
		processor = new DelimitedTableProcessor(new PrintWriter(stream));
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		// The processor is replaced in every setUp, so clearing it here only drops the reference
		// between tests.
		processor = null;
		stream.close();
	}
	
	/*
	 * Test method for 'com.qualara.vis.processors.table.DelimitedTableProcessor.setCaptionAndFootnotes(boolean)'
	 */
	public void testSetCaptionAndFootnotes() {
		// The flag is initialised to true, so this checks that the getter reports the value that
		// was set.
		processor.setCaptionAndFootnotes(true);
		assertEquals(true, processor.isCaptionAndFootnotes());
	}

	public void testSetDelimiter() {
		// A comma delimiter also makes drawContent switch to the CSV printing routines, so this
		// setter changes how cell text is written as well as what separates the cells.
		processor.setDelimiter(",");
		assertEquals(",", processor.getDelimiter());
		// Setting a tab back confirms that the setter replaces the value each time.
		processor.setDelimiter("\t");
		assertEquals("\t", processor.getDelimiter());

	}
	
	public void testFinish() throws IOException, VisualizationException {
		String xml = getSimpleTable();
		
		// The specification is read from the XML string through a StringReader, so the test needs
		// no file.
		VisualizationSpecification spec = new VisualizationSpecification(new StringReader(xml));
		Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
		// With this flag off, the title and footnote text would be dropped, but the delimiters
		// before them would still be printed. The first and last lines would then be only two tabs
		// each.
		processor.setCaptionAndFootnotes(true);
		vis.runProcessor(processor);
		// ByteArrayOutputStream.toString decodes the bytes with the platform charset, which
		// matches how getTextTable builds the expected string.
		String output = stream.toString();
		// Get the expected output
		String target = getTextTable();
		// A single string comparison checks everything at once: the cell order, the delimiter
		// counts, the number formatting and the line breaks.
		assertEquals(target, output);
	}
	
	
	/**
	 * Rows carry value, type, variable, model and measure. Faceting crosses measure with variable,
	 * and labels attached above and below the graph act as the title and the footnote, each with
	 * an "a" superscript. The (Constant) row for Beta has an empty value, and labels use at least
	 * three fraction digits with no required integer digit.
	 */
	private String getSimpleTable() {
		return "<?xml version=\"1.0\"?><visualization style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n<embeddedSource id=\"embeddedSource_4254\">\n<names>value;type;variable;model;measure</names>\n<types>string;string;string;string;string</types>\n<row>-12120.813;1;(Constant);1;B</row>\n<row>1.914;1;Beginning Salary;1;B</row>\n<row>172.297;1;Months since Hire;1;B</row>\n<row>3082.981;1;(Constant);1;Std. Error</row>\n<row>0.046;1;Beginning Salary;1;Std. Error</row>\n<row>36.276;1;Months since Hire;1;Std. Error</row>\n<row>;2;(Constant);1;Beta</row>\n<row>0.882;2;Beginning Salary;1;Beta</row>\n<row>0.102;2;Months since Hire;1;Beta</row>\n<row>-3.932;3;(Constant);1;t</row>\n<row>41.271;3;Beginning Salary;1;t</row>\n<row>4.75;3;Months since Hire;1;t</row>\n<row>0;4;(Constant);1;Sig.</row>\n<row>0;4;Beginning Salary;1;Sig.</row>\n<row>0;4;Months since Hire;1;Sig.</row>\n</embeddedSource>\n<sourceVariable id=\"model\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"model\"/>\n<derivedVariable id=\"type\" categorical=\"true\" value=\"map(measure)\">\n<stringFormat>\n<relabel from=\"1\" to=\"Unstandardized Coefficients\"/>\n<relabel from=\"2\" to=\"Standardized Coefficients\"/>\n<relabel from=\"3\" to=\"\"/>\n<relabel from=\"4\" to=\"\"/>\n</stringFormat>\n<valueMapEntry from=\"B;Std. Error\" to=\"1\"/>\n<valueMapEntry from=\"Beta\" to=\"2\"/>\n<valueMapEntry from=\"t\" to=\"3\"/>\n<valueMapEntry from=\"Sig.\" to=\"4\"/>\n</derivedVariable>\n<sourceVariable id=\"variable\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"variable\"/>\n<sourceVariable id=\"measure\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"measure\"/>\n<sourceVariable id=\"value\" categorical=\"true\" source=\"embeddedSource_4254\" sourceName=\"value\"/>\n<graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n<!-- Size -->\n<location method=\"attach\" part=\"top\" target=\"labelFrame_3036\"/>\n<location method=\"attach\" part=\"bottom\" target=\"labelFrame_3043\"/>\n<coordinates/>\n<faceting>\n<cross>\n<variableReference ref=\"measure\"/>\n<variableReference ref=\"variable\"/>\n</cross>\n</faceting>\n<facetLayout formatAxesAsTable=\"true\">\n<facetLevel gap=\"0px\" level=\"1\">\n<axis opposite=\"true\" style=\"axisStyle\">\n<majorTicks labelAngle=\"0\" length=\"0px\" markStyle=\"majorTicksStyle9\" style=\"majorTicksStyle\" tickFrameStyle=\"majorTicksStyle5\"/>\n</axis>\n</facetLevel>\n<facetLevel gap=\"0px\" level=\"2\">\n<axis opposite=\"false\" style=\"axisStyle2\">\n<majorTicks labelAngle=\"0\" length=\"0px\" markStyle=\"majorTicksStyle10\" style=\"majorTicksStyle2\" tickFrameStyle=\"majorTicksStyle6\"/>\n</axis>\n</facetLevel>\n<facetLevel gap=\"0px\" level=\"3\">\n<axis style=\"axisStyle3\">\n<majorTicks labelAngle=\"0\" length=\"0px\" markStyle=\"majorTicksStyle11\" style=\"majorTicksStyle3\" tickFrameStyle=\"majorTicksStyle7\"/>\n</axis>\n</facetLevel>\n<facetLevel gap=\"0px\" level=\"4\">\n<axis style=\"axisStyle4\">\n<majorTicks labelAngle=\"0\" length=\"0px\" markStyle=\"majorTicksStyle12\" style=\"majorTicksStyle4\" tickFrameStyle=\"majorTicksStyle8\"/>\n</axis>\n</facetLevel>\n</facetLayout>\n<interval dot=\"true\" style=\"intervalStyle\">\n<labeling clamp=\"true\" style=\"labelingStyle\" textFrameStyle=\"labelingStyle2\" variable=\"value\">\n<numberFormat minimumFractionDigits=\"3\" minimumIntegerDigits=\"0\"/>\n</labeling>\n</interval>\n</graph>\n<labelFrame id=\"labelFrame_3036\">\n<!-- Size -->\n<location method=\"sizeToContent\" part=\"height\"/>\n<location method=\"fixed\" part=\"top\" value=\"0%\"/>\n<label style=\"labelStyle\" purpose=\"title\">\n<text>Coefficients</text>\n<text position=\"superscript\">a</text>\n</label>\n</labelFrame>\n<labelFrame id=\"labelFrame_3043\">\n<!-- Size -->\n<location method=\"sizeToContent\" part=\"height\"/>\n<location method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n<label style=\"labelStyle2\" purpose=\"footnote\">\n<text position=\"superscript\">a</text>\n<text>Dependent Variable: Current Salary</text>\n</label>\n</labelFrame>\n<style id=\"intervalStyle\" color=\"#0268CB\" color2=\"black\" depth=\"80%\" font-family=\"Verdana\"/>\n<style id=\"labelingStyle\" font-family=\"Verdana\"/>\n<style id=\"labelStyle\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n<style id=\"labelStyle2\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n<style id=\"graphStyle\" color2=\"black\" font-family=\"Verdana\"/>\n<style id=\"majorTicksStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n<style id=\"majorTicksStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n<style id=\"majorTicksStyle3\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n<style id=\"majorTicksStyle4\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n<style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n<style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n<style id=\"axisStyle\" color=\"transparent\"/>\n<style id=\"axisStyle2\" color=\"transparent\"/>\n<style id=\"axisStyle3\" color=\"transparent\"/>\n<style id=\"axisStyle4\" color=\"transparent\"/>\n<style id=\"majorTicksStyle5\" color=\"transparent\" color2=\"black\" padding=\"3px\"/>\n<style id=\"majorTicksStyle6\" color=\"transparent\" color2=\"black\" padding=\"3px\"/>\n<style id=\"majorTicksStyle7\" color=\"transparent\" color2=\"black\" padding=\"3px\"/>\n<style id=\"majorTicksStyle8\" color=\"transparent\" color2=\"black\" padding=\"3px\"/>\n<style id=\"majorTicksStyle9\" color=\"transparent\" color2=\"transparent\" stroke-width=\"1px\"/>\n<style id=\"majorTicksStyle10\" color=\"transparent\" color2=\"transparent\" stroke-width=\"1px\"/>\n<style id=\"majorTicksStyle11\" color=\"transparent\" color2=\"transparent\" stroke-width=\"1px\"/>\n<style id=\"majorTicksStyle12\" color=\"transparent\" color2=\"transparent\" stroke-width=\"1px\"/>\n<style id=\"labelingStyle2\" color=\"transparent\" color2=\"transparent\" opacity=\"0\" opacity2=\"0\"/>\n</visualization>\n";
	}
	
	private String getTextTable() throws IOException {
		// The expected text is built in memory with the same println calls the output uses, so the
		// line separator does not need to be hard-coded.
		OutputStream str = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(str);
		
		// The two leading tabs mean the title's adjusted cell starts at column 2. On a new row
		// lastx resets to 0, so finish prints x - lastx = 2 delimiters before the title.
		out.println("\t\tCoefficients(a)");
		// The header row starts with one tab because column 0 holds the row labels and has no
		// header text.
		out.println("\tB\tBeta\tSig.\tStd. Error\tt");
		// (Constant) has no Beta value, so no item fills column 2. After B at column 1, Sig. sits
		// at column 3, and finish prints 3 - 1 = 2 tabs. Because no integer digit is required, 0
		// is formatted as .000.
		out.println("(Constant)\t-12,120.813\t\t.000\t3,082.981\t-3.932");
		out.println("Beginning Salary\t1.914\t.882\t.000\t.046\t41.271");
		// 4.75 is padded to 4.750 by the same minimum of three fraction digits.
		out.println("Months since Hire\t172.297\t.102\t.000\t36.276\t4.750");
		// This uses print, not println, because finish writes a line break only before an item
		// that starts a new row. The output therefore ends right after the footnote text.
		out.print("\t\t(a)Dependent Variable: Current Salary");
		// The string is taken before closing the stream. PrintStream writes straight into the byte
		// stream here, so the text is already complete at this point.
		String result = str.toString();
		
		out.close();
		str.close();
		return result;
	}
	
}
