package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.ticks.TickModel;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.Dimension2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Tests TableCornerGraphic.getPreferredSizeForLabel with vertical titles turned into the corner;
 * the expected sizes come from real font metrics, so each check allows a tolerance of 1.0.
 */
public class TableCornerGraphicTest extends TestCase  {
    
    /**
     * Make sure that when we rotate the vertical title in the corner,
     * that it takes up its own lines in y
     * 
     * Properties of the vertical axes that we care about:
     * - line count (3 levels versus 2)
     * - level sizes
     * - title
     * - title style
     * - tick length
     * 
     * Important:
     * - horizontal axes should be ignored
     * - title size should always be the same
     * 
     * This test tests:
     * - short title and long levels
     */
    
    public void testGetPreferredSizeForLabelWithShortLabel()  {
        
        //make the "horizontal" axes
        AxisGraphic h1=makeAxisWithSize(1, 20, 1);
        // The horizontal axes share size 20 and direction 1, so any non-null result for them would
        // come from the corner logic rather than from differences in their setup.
        AxisGraphic h2=makeAxisWithSize(2, 20, 1);
        
        //make the vertical axes with different sizes and different number of labels
        AxisGraphic v1 = makeVerticalAxisWithSizeAndSyle(3, 40, "100%,36pt,120pt", null);
        // Only v2 has a title; v1 has the same length spec but no title, so it shows that an
        // untitled vertical axis gets no label size.
        AxisGraphic v2 = makeVerticalAxisWithSizeAndSyle(4, 55, "100%,36pt,120pt", "title");
        
        //set the layout spec to allow the title to turn
        TableLayoutSpecification layoutSpec = new TableLayoutSpecification();
        // Without this flag the vertical titles stay out of the corner, and the sizes asserted
        // below would not apply.
        layoutSpec.setVerticalTitlesInCorner(Boolean.TRUE);
        
        //make the corner with the array of axes
        AxisGraphic[] horizAxes = new AxisGraphic[]{h1, h2};
        AxisGraphic[] vertAxes = new AxisGraphic[]{v1, v2};
        TableCornerGraphic cornerGraphic = new TableCornerGraphic(horizAxes,
                                                                  vertAxes,
                                                                  null, layoutSpec);
        
        //ignore the horizontal lines, because we don't care.
        assertNull(cornerGraphic.getPreferredSizeForLabel(h1));
        // Horizontal axes must always give null, whatever their size.
        assertNull(cornerGraphic.getPreferredSizeForLabel(h2));
        
        //this one, which has no title, should be ignored.
        assertNull(cornerGraphic.getPreferredSizeForLabel(v1));
        
        //this is the one, and it's pretty short
                                                        
        Dimension2D size = cornerGraphic.getPreferredSizeForLabel(v2);
        // A one-word title on a 55-pixel axis fits on one line, so the height stays at a single
        // line of about 15.8.
        assertEquals(
             21.5, size.getWidth(), 1.0);
        assertEquals(
             15.798, size.getHeight(), 1.0);
        
    }
    
    public void testGetPreferredSizeForLabelWithWrappedLabel()  {
        
        //make the "horizontal" axes
        AxisGraphic h1=makeAxisWithSize(1, 20, 1);
        AxisGraphic h2=makeAxisWithSize(2, 20, 1);
        
        //make the vertical axes with different sizes and different number of labels
        AxisGraphic v1 = makeVerticalAxisWithSizeAndSyle(3, 40, "100%,36pt,120pt", null);
        AxisGraphic v2 = makeVerticalAxisWithSizeAndSyle(4, 55, "100%,36pt,120pt", "The quick brown fox jumped over");
        
        //set the layout spec to allow the title to turn
        TableLayoutSpecification layoutSpec = new TableLayoutSpecification();
        layoutSpec.setVerticalTitlesInCorner(Boolean.TRUE);
        
        //make the corner with the array of axes
        AxisGraphic[] horizAxes = new AxisGraphic[]{h1, h2};
        AxisGraphic[] vertAxes = new AxisGraphic[]{v1, v2};
        TableCornerGraphic cornerGraphic = new TableCornerGraphic(horizAxes,
                                                                  vertAxes,
                                                                  null, layoutSpec);
        
        //ignore the horizontal lines, because we don't care.
        assertNull(cornerGraphic.getPreferredSizeForLabel(h1));
        assertNull(cornerGraphic.getPreferredSizeForLabel(h2));
        
        //this one, which has no title, should be ignored.
        assertNull(cornerGraphic.getPreferredSizeForLabel(v1));
        
        //this is the one with the title, which wraps
                                                        
        Dimension2D size = cornerGraphic.getPreferredSizeForLabel(v2);
        
        // The long title wraps; the height grows by about 12 over the one-line case (27.798
        // against 15.798) while the width stays limited.
        assertEquals(size.getWidth(), 92.5, 1.0);
        assertEquals(size.getHeight(), 27.798, 1.0);
        
    }
    
    public void testGetPreferredSizeForLabelWithLongdLabelClippedByTitleStyle()  {
        
        //make the "horizontal" axes
        AxisGraphic h1=makeAxisWithSize(1, 20, 1);
        AxisGraphic h2=makeAxisWithSize(2, 20, 1);
        
        //make the vertical axes with different sizes and different number of labels
        AxisGraphic v1 = makeVerticalAxisWithSizeAndSyle(3, 110, "100%,36pt,120pt", null);
        AxisGraphic v2 = makeVerticalAxisWithSizeAndSyle(4, 85, "100%,36pt,120pt", "The quick brown fox jumped over");
        
        //set the layout spec to allow the title to turn
        TableLayoutSpecification layoutSpec = new TableLayoutSpecification();
        layoutSpec.setVerticalTitlesInCorner(Boolean.TRUE);
        
        //make the corner with the array of axes
        AxisGraphic[] horizAxes = new AxisGraphic[]{h1, h2};
        AxisGraphic[] vertAxes = new AxisGraphic[]{v1, v2};
        TableCornerGraphic cornerGraphic = new TableCornerGraphic(horizAxes,
                                                                  vertAxes,
                                                                  null, layoutSpec);
        
        //ignore the horizontal lines, because we don't care.
        assertNull(cornerGraphic.getPreferredSizeForLabel(h1));
        assertNull(cornerGraphic.getPreferredSizeForLabel(h2));
        
        //this one, which has no title, should be ignored.
        assertNull(cornerGraphic.getPreferredSizeForLabel(v1));
        
        //this is the one with the long title, clipped by the title style
                                                        
        Dimension2D size = cornerGraphic.getPreferredSizeForLabel(v2);

        // Same title as before, but with larger axes (110 and 85) the width reaches 155.5 and the
        // text still takes two lines under the 120pt upper bound.
        assertEquals(size.getWidth(), 155.5, 1.0);
        assertEquals(size.getHeight(), 27.798, 1.0);
        
    }
    
    public void testGetPreferredSizeForLabelWithLongdLabelTitleStyle()  {
        
        //make the "horizontal" axes
        AxisGraphic h1=makeAxisWithSize(1, 20, 1);
        AxisGraphic h2=makeAxisWithSize(2, 20, 1);
        
        //make the vertical axes with different length spec and different number of labels
        AxisGraphic v1 = makeVerticalAxisWithSizeAndSyle(3, 110, "100%,36pt,120pt", null);
        // The only change from the previous test is the 250pt upper bound in the length spec; with
        // that bound the same title fits on one line.
        AxisGraphic v2 = makeVerticalAxisWithSizeAndSyle(4, 85, "100%,36pt,250pt", "The quick brown fox jumped over");
        
        //set the layout spec to allow the title to turn
        TableLayoutSpecification layoutSpec = new TableLayoutSpecification();
        layoutSpec.setVerticalTitlesInCorner(Boolean.TRUE);
        
        //make the corner with the array of axes
        AxisGraphic[] horizAxes = new AxisGraphic[]{h1, h2};
        AxisGraphic[] vertAxes = new AxisGraphic[]{v1, v2};
        TableCornerGraphic cornerGraphic = new TableCornerGraphic(horizAxes,
                                                                  vertAxes,
                                                                  null, layoutSpec);
        
        //ignore the horizontal lines, because we don't care.
        assertNull(cornerGraphic.getPreferredSizeForLabel(h1));
        assertNull(cornerGraphic.getPreferredSizeForLabel(h2));
        
        //this one, which has no title, should be ignored.
        assertNull(cornerGraphic.getPreferredSizeForLabel(v1));
        
        //this is the one with the long title
                                                        
        Dimension2D size = cornerGraphic.getPreferredSizeForLabel(v2);

        // The wider bound gives width 181.5 and brings the height back to one line, 15.798.
        assertEquals(size.getWidth(), 181.5, 1.0);
        assertEquals(size.getHeight(), 15.798, 1.0);
        
    }

    
    /**
     * Vertical axes always use display dimension 2; the length string becomes both the tick label
     * style size and the tick length.
     */
    private AxisGraphic makeVerticalAxisWithSizeAndSyle(int facetDimensionCount,
                                                        int size, String length, String title)  {
        AxisModel model = new MockAxisModel(facetDimensionCount, 2, size, title,  length);
        return new AxisGraphic(model, null, null, true);
    }
    
    /**
     * With a null title and a null length, these axes use the default style and report no tick
     * length.
     */
    private AxisGraphic makeAxisWithSize(int dim, int size, int direction)  {
        AxisModel model = new MockAxisModel(dim, direction, size, null, null);
        return new AxisGraphic(model, null, null, true);
    }
    
    

    /**
     * An AxisModel that returns a fixed title, style and tick length, so the corner sizing can be
     * tested without building a full chart.
     */
    private class MockAxisModel extends AxisModel  {
        String myTitle;
        Style myStyle;
        String tickLength;
        
        public MockAxisModel(int facetDimensionCount,
                int direction, int size, String label, String tickLength)  {
            
            super(null,facetDimensionCount,  false);
            this.myTitle=label;
            setDisplayDimension(direction);
            setSizeInPixels(size);
            
            this.tickLength = tickLength;
            
            // The default style is kept when tickLength is null; otherwise the default text style
            // is used with its size set to the length spec, so the label style and the tick length
            // come from the same string.
            myStyle = Style.getDefaultStyle();
            setOpposite(false);
            //create a style from the length, if it's there; otherwise use a default style
            if (tickLength != null)  {
                //note that we take the default text style and override the size.
                myStyle = new Style(Style.getDefaultTextStyle(),
                        Collections.singletonMap("size", tickLength));
            }
            
            setStyle(myStyle);
        }
        
        
        
        
        /**
         * A null title means the axis has no title, and the corner ignores it. A new AString with
         * a fixed 12pt Arial font is built on each call.
         */
        public AString getTitle() {
            if (myTitle == null)  {
                return null;
            }
            Font font = new Font("Arial", Font.PLAIN, 12);
            Map map = new HashMap<TextAttribute, Font>();
            map.put(TextAttribute.FONT, font);
            return new AString(myTitle, map);
        }
        
        public Style getTickLabelStyle()  {
            return myStyle;
        }
        
        public Length getTickLength(TickModel.TickType tickType)  {
            // For example "100%,36pt,120pt" goes through BoundedLength.makeLength, and the bounds
            // it gives change the asserted label width.
            return(tickLength == null) ? null : BoundedLength.makeLength(tickLength);
        }
    }
    

}
