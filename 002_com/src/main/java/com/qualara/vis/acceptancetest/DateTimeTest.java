/*
 * Checks how date and time values parsed from string columns are formatted as point labels, under
 * US and Italian locales. Each XML test joins a data header (xmlA1 or xmlA), the graph fragment
 * xmlB, a variable id and the closing xmlC into one visualization document. One test builds the
 * same kind of specification through the object API instead. Every test renders through a
 * MockGraphicsProcessor, reads back the text it recorded, and checks the label count and each
 * label, with the last data row expected first.
 */
package com.qualara.vis.acceptancetest;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.MockGraphicsProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ClipType;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.XmlSerialization;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

import junit.framework.TestCase;

public class DateTimeTest extends TestCase {
	/**
	 * Four rows whose date column is parsed with the pattern M/d/yyyy, so 6/28/1996 reads as June
	 * 28, 1996; the variable with id time takes its numbers from the price column here.
	 */
	private String xmlA1= 
            "<visualization lang=\"en_us\">"+
            "<embeddedSource id='data'>"+
                "<names>date;price</names>" +
                "<types>string;double</types>" +
                "\n<row>6/28/1996;24</row><row>6/29/1996;24.5</row><row>6/30/1996;24</row><row>7/1/1996;24.63</row>"+
            "</embeddedSource>"+
            "<sourceVariable id='time' categorical='false' source='data' sourceName='price' />"+
            "<sourceVariable id='date' categorical='false' source='data' sourceName='date' inputDateFormatPattern=\"M/d/yyyy\"></sourceVariable>";

	/**
	 * Both columns are declared as strings and read through their patterns: the quoted h, m and
	 * '.' are literals, so 22h05m22.222 parses as 22:05:22.222, and yyyy:M:d turns 1999:1:14 into
	 * January 14, 1999.
	 */
	private String xmlA=
		"<visualization lang=\"en_us\">" +
		"<embeddedSource id='data'>" +
		    "<names>time;date</names>" +
		    "<types>string;string</types>" +
		    "\n<row>22h05m22.222;1999:1:14</row>" +
		    "\n<row>23h56m00.333;1999:2:4</row>" +
		"</embeddedSource>" +
		"<sourceVariable id='time' categorical='false' source='data' sourceName='time'  inputDateFormatPattern=\"HH'h'mm'm'ss'.'SSS\"></sourceVariable>" +
		"<sourceVariable id='date' categorical='false' source='data' sourceName='date' inputDateFormatPattern=\"yyyy:M:d\"></sourceVariable>";
	
	/**
	 * Points with x on date and y on time; with colliding labels shown and clipping off, each row
	 * is expected to yield one label. The fragment stops inside the labeling variable attribute,
	 * so the caller appends a variable id and then xmlC.
	 */
	private String xmlB=
		"<graph id='g'>" +
	
		    "<coordinates>" +
		        "<dimension lowerMargin='30%' upperMargin='30%'/>" +
		        "<dimension lowerMargin='30%' upperMargin='30%' niceUpperMapping='false'/>" +
		    "</coordinates>" +
		    "<point id='p' showCollidingLabels='true' clip='none'>" +
		        "<x variable='date'/>" +
		        "<y variable='time'/>" +
		        "<labeling id='label' variable='";
	/**
	 * Closes the open attribute quote, then the labeling, point, graph and visualization elements,
	 * in that order.
	 */
	private String xmlC=
		        	"'/>" +
		    	"</point>" +
			"</graph>" +
			"</visualization>";
	
	
	
	public void testReadingBasicFormat() throws Exception {
		// The label variable is date, so each row's date becomes a label: 6/28/1996 is expected as
		// the short US form "6/28/96".
		VisualizationSpecification spec= new VisualizationSpecification(new StringReader(xmlA1+xmlB+"date"+xmlC));
		spec.setLocale(Locale.US);
		Visualization vis=VisualizationFactory.getInstance().makeVisualization(spec);

		MockGraphicsProcessor processor= new MockGraphicsProcessor();
		vis.runProcessor(processor);
		// Texts come back in the order drawn, which the assertions expect to run from the last row
		// to the first.
		List texts= processor.getTextDrawn();
		assertEquals(4,texts.size());
		assertEquals("7/1/96", texts.get(0));
		assertEquals("6/30/96", texts.get(1));
        assertEquals("6/29/96", texts.get(2));
        assertEquals("6/28/96", texts.get(3));
	}

	//00h00m00.000 - 23h59m59.999
	public void testReadingBasicTimeFormat() throws Exception {
		// No locale is set on the specification; the expectations use a 12-hour clock, so
		// 22h05m22.222 becomes "10:05:22 PM" with the milliseconds dropped.
		VisualizationSpecification spec= new VisualizationSpecification(new StringReader(xmlA+xmlB+"time"+xmlC));
		Visualization vis=VisualizationFactory.getInstance().makeVisualization(spec);

		MockGraphicsProcessor processor= new MockGraphicsProcessor();
		vis.runProcessor(processor);
		List texts= processor.getTextDrawn();
		assertEquals(2,texts.size());
		assertEquals("11:56:00 PM", texts.get(0));
		assertEquals("10:05:22 PM", texts.get(1));
	}

	public void testReadingBasicTimeFormatInGermany() throws Exception {
		VisualizationSpecification spec= new VisualizationSpecification(new StringReader(xmlA+xmlB+"time"+xmlC));
		// Under this locale the same times are expected in 24-hour form with dots, so 23h56m00.333
		// becomes "23.56.00".
		spec.setLocale(Locale.ITALIAN);
		Visualization vis=VisualizationFactory.getInstance().makeVisualization(spec);

		MockGraphicsProcessor processor= new MockGraphicsProcessor();
		vis.runProcessor(processor);
		List texts= processor.getTextDrawn();
		assertEquals(2,texts.size());
		assertEquals("23.56.00", texts.get(0));
		assertEquals("22.05.22", texts.get(1));
	}
	
	public void testReadingBasicFormatViaAPI() throws VisualizationException, IOException {
		
		//Data
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.setLocale(Locale.US);
		// The dates stay strings in the data; only the pattern set on labelVar turns them into
		// dates.
		String[] dates = new String[]{"6/3/1996", "6/4/1996", "6/5/1996", "6/6/1996"}; //String not Date
		double[] highs = new double[]{25.75, 25.75,  25.75,  25.75};
		double[] lows = new double[]{24.38, 24.25,  25.00,  24.50};
		// Names and arrays are parallel: the i-th name labels the i-th array, and index i across
		// all three arrays forms one row.
		DataSpecification dataSpec = 
				new EmbeddedSourceSpecification(new String[]{"date", "high", "low" }, new Object[] {dates, highs, lows } );
		visSpec.addData(dataSpec);

		//Variables
		VariableSpecification x = 
			new SourceVariableSpecification("high", dataSpec, false);
		VariableSpecification y = 
			new SourceVariableSpecification("low", dataSpec, false);
		//creates a special flag on variable to indicate content is date
		SourceVariableSpecification labelVar = 
			new SourceVariableSpecification("date", dataSpec, false);
		labelVar.setInputDateFormatPattern("M/d/yyyy");

		

		//Graph + frame
		GraphSpecification graph = new GraphSpecification();
		visSpec.addFrame(graph);

		//Dimensions
		CoordinatesSpecification coords = new CoordinatesSpecification(2);
		graph.addCoordinates(coords);

		//Element
		PointSpecification points = new PointSpecification();
		graph.addElement(points);
		points.setX(x);
		points.setY(y);
		
		//labels
		points.setShowCollidingLabels(Boolean.TRUE);
		points.setLabelCollisionHandling(LabelCollisionHandlingType.NONE);
		points.setClip(ClipType.NONE);

		LabelingSpecification labelSpec = new LabelingSpecification(labelVar, null);
		// A DATE format showing day, month and year, which under the US locale is expected to
		// render 6/3/1996 as "6/3/96".
		DateTimeFormatSpecification formatSpec = new DateTimeFormatSpecification();
		formatSpec.setBaseFormat(DateTimeType.DATE);
		formatSpec.setShowDay(Boolean.TRUE);
		formatSpec.setShowYear(Boolean.TRUE);
		formatSpec.setShowMonth(Boolean.TRUE);
		labelSpec.setFormatChild(formatSpec);
		points.addAesthetic(labelSpec);		
		
		//Visualization
		Visualization vis = VisualizationFactory.getInstance().makeVisualization(visSpec);
		vis.setOutputSize(400, 300);

		// run mock to capture commands.
		MockGraphicsProcessor processor = new MockGraphicsProcessor();
		vis.runProcessor(processor);
		List texts= processor.getTextDrawn();
        StringWriter writer = new StringWriter();
        XmlSerialization ser  = new XmlSerialization();
        ser.write(visSpec, writer);
		// Four rows give four labels, expected from 6/6/96 down to 6/3/96.
		assertEquals(4,texts.size());
		assertEquals("6/6/96", texts.get(0));
        assertEquals("6/5/96", texts.get(1));
        assertEquals("6/4/96", texts.get(2));
        assertEquals("6/3/96", texts.get(3));
		
		
	}
	
	
	public void testReadingDate() throws Exception {
		// xmlA labelled by its date column: 1999:2:4 is expected as "2/4/99" and is drawn before
		// 1/14/99.
		VisualizationSpecification spec= new VisualizationSpecification(new StringReader(xmlA+xmlB+"date"+xmlC));
		spec.setLocale(Locale.US);
		Visualization vis=VisualizationFactory.getInstance().makeVisualization(spec);

		MockGraphicsProcessor processor= new MockGraphicsProcessor();
		vis.runProcessor(processor);
		List texts= processor.getTextDrawn();
		assertEquals(2,texts.size());
		assertEquals("2/4/99", texts.get(0));
		assertEquals("1/14/99", texts.get(1));
	}
}
