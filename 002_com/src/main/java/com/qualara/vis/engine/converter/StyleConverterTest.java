/*
 * JUnit 3 tests for StyleConverter. The first test checks that a style string with min and max
 * font sizes is parsed into a BoundedLength. The second checks that derived frame and text styles
 * record which style they came from and how.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;

import junit.framework.TestCase;

public class StyleConverterTest extends TestCase
{
	private StyleConverter converter;
	private VisualizationSpecification top;
	private ChartItem root;
	private ChartItem style;
	
	/**
	 * Runs before each test, so every test gets a fresh converter and a fresh tree: a top item
	 * with one style child whose id is "a".
	 */
	@Override
	protected void setUp() throws Exception
	{
		converter = new StyleConverter();
		top = new VisualizationSpecification();
		root = new ChartItem("top", null);
		style = root.addChild("style");
		style.setAttribute("id", "a");
	}
	
	public void testPeggedLengths() throws Exception
	{
		// A 20% font size bounded by 8px and 30px should become a BoundedLength with a percent
		// unit and pixel bounds.
		style.setAttribute("value", "font-size:20%;min-font-size:8px;max-font-size:30px");
		converter.convert(root,top);
		
		StyleSpecification spec = (StyleSpecification)top.getSpecification("a");
		BoundedLength fontSize = (BoundedLength)spec.getFontSize();
		Length minfontSize = fontSize.getMin();
		Length maxfontSize = fontSize.getMax();
		
		assertEquals(UnitType.PERCENT,fontSize.getUnit());
		assertEquals(20.0,fontSize.getValue(),0.001);
		
		assertEquals(UnitType.PX,minfontSize.getUnit());
		assertEquals(8.0,minfontSize.getValue(),0.001);
		
		assertEquals(UnitType.PX,maxfontSize.getUnit());
		assertEquals(30.0,maxfontSize.getValue(),0.001);		
	}
	
	public void testCreateTextAndFrameStyle()
	{
		StyleSpecification style = new StyleSpecification();
		style.setFontFamily("helvetica");
		style.setFontItalic(Boolean.TRUE);
		style.setColor(Color.blue);
		style.setSecondaryColor(Color.GREEN);
		
		// Each derived style should carry exactly one extension, whose convertedFrom holds the
		// source style's id and whose conversionType is "frame" or "text". The source style here
		// has no id set, so the check compares against whatever getId returns.
		StyleSpecification frame = (StyleSpecification) StyleConverter.createFrameStyle(style);
		StyleSpecification text = (StyleSpecification) StyleConverter.createTextStyle(style);
		
		ExtensionSpecification[] extensions = frame.getExtensionSpecifications();
		assertTrue( extensions.length == 1 );
		String frameId = extensions[0].get("convertedFrom");
		assertEquals(style.getId(), frameId);
		assertEquals(extensions[0].get("conversionType"), "frame");
		
		ExtensionSpecification[] textExtensions = text.getExtensionSpecifications();
		assertTrue( textExtensions.length == 1 );
		String textId = textExtensions[0].get("convertedFrom");
		assertEquals(style.getId(), textId);
		assertEquals(textExtensions[0].get("conversionType"), "text");		
	}
	
}
