/*
 * Checks which placement the LabelLocation built with 700 as its third argument ends up matching.
 * It does so by comparing the visible character counts of the same text attached to a 20x20
 * rectangle with locations built with 500, 600 and 700. setUp uses the default text style and that
 * style's font for 500.0f.
 */
package com.qualara.vis.view.text;

import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.util.AString;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;

import junit.framework.TestCase;

/**
 * Tests the TextUtility class.
 */
public class TextUitiltiyTest extends TestCase {
	private Style style;
	private Font font;
	private LabelLocation inside;
	private LabelLocation outside;
	private LabelLocation preferred;

	protected void setUp() throws Exception {
		style = Style.getDefaultTextStyle();
		font = style.getFont( 500.0f );
		inside = new LabelLocation(1,1,500);		
		outside =  new LabelLocation(1,1,600);		
		preferred = new LabelLocation(1,1,700);		
	}

	public void testPreferredLabelLocationInside(){
		Shape shape = new Rectangle(0,0,20,20);
		AString shortString = new AString("A1");
		matchesInside(shape,shortString,true);
	}
	
	public void testPreferredLabelLocationOutside(){
		Shape shape = new Rectangle(0,0,20,20);
		AString shortString = new AString("The quick brown fox jumped over the lazy dog");
		matchesInside(shape,shortString,false);		
	}

	/**
	 * A short label must show as many characters with the 700 location as with 500. A long one
	 * must differ from the 500 count and match the 600 count, so the visible character count is
	 * what detects the chosen placement.
	 */
	private void matchesInside(Shape shape, AString string, boolean isInside){
		DrawableText insideText = TextUtility.createAttachedToShape(string, font, shape, inside, style);
		DrawableText preferredText = TextUtility.createAttachedToShape(string, font, shape, preferred, style);
		if ( isInside ){
			assertEquals(preferredText.getPositionedText().getVisibleCharacterCount(), insideText.getPositionedText().getVisibleCharacterCount());
		} else {
			DrawableText outsideText = TextUtility.createAttachedToShape(string, font, shape, outside, style);
			int visibleCharacterCount = preferredText.getPositionedText().getVisibleCharacterCount();
			assertFalse( visibleCharacterCount == insideText.getPositionedText().getVisibleCharacterCount() );
			assertEquals( visibleCharacterCount, outsideText.getPositionedText().getVisibleCharacterCount() );
		}
	}
}
