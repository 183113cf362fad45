/*
 * Checks that SetAttributeEdit puts back the old attribute on undo and applies the new one again
 * on redo. It covers primitive doubles and object values (a Locale and a style specification),
 * each with and without a previous value. Each test puts the new value on the specification first,
 * builds the edit from an old Attribute (or null) and a new Attribute, then calls undo and then
 * redo, checking the getter after each call.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolStyle;

import java.awt.Color;
import java.util.Locale;

import junit.framework.TestCase;

public class SetAttributeEditTest extends TestCase
{
    /** we will be setting values to this */
    private final static double NEW_DOUBLE_VALUE = 7.0;

    public SetAttributeEditTest()
    {}

    /**
     * Test undo and redo operations on a primitive with no previous
     * values.
     */
    public void testNoPreviousPrimitiveValue()
    {
        final String KEY = "xLocation";
        PointSpecification pointSpec = new PointSpecification();
        // The specification already holds the new value when the edit is built, so undo has a
        // value to revert.
        pointSpec.setXLocation(new Double(NEW_DOUBLE_VALUE));
        // A null old attribute means there was no previous value, so undo is expected to clear
        // xLocation back to null.
        SetAttributeEdit edit = new SetAttributeEdit(pointSpec, KEY, null,
                                                     new Attribute(
                                                             NEW_DOUBLE_VALUE));
        // undo it
        edit.undo();
        assertEquals(null, pointSpec.getXLocation());

        // redo it
        edit.redo();

        // Both sides are cast to int, so any fraction is dropped before comparing: 7.0 becomes 7
        // on each side.
        assertEquals((int) NEW_DOUBLE_VALUE,
                     (int) pointSpec.getXLocation().doubleValue());
    }

    /**
     * Test undo and redo operations on a primitive with a previous
     * value
     */
    public void testPreviousPrimitiveValue()
    {
        final int OLD_DOUBLE_VALUE = 23;
        final String KEY = "yLocation";
        PointSpecification pointSpec = new PointSpecification();
        pointSpec.setYLocation(new Double(OLD_DOUBLE_VALUE));
        // Read while yLocation is still 23; the test relies on this Attribute still describing 23
        // after the setter below runs.
        Attribute oldAtt = pointSpec.getAttribute(KEY);
        pointSpec.setYLocation(new Double(NEW_DOUBLE_VALUE));

        SetAttributeEdit edit = new SetAttributeEdit(pointSpec, KEY, oldAtt,
                                                     new Attribute(
                                                             NEW_DOUBLE_VALUE));

        // undo it
        edit.undo();
        // OLD_DOUBLE_VALUE is an int, so the restored double is truncated before comparing: 23.0
        // gives 23.
        assertEquals(OLD_DOUBLE_VALUE,
                     (int) pointSpec.getYLocation().doubleValue());

        // redo it
        edit.redo();

        assertEquals((int) NEW_DOUBLE_VALUE,
                     (int) pointSpec.getYLocation().doubleValue());
        
    }
    
    /**
     * Test undo and redo operations on a non-primative with no previous
     * value
     */
    public void testVisualizationSpecificationNoPreviousLocale()
    {
        final String KEY = "lang";
        VisualizationSpecification visSpec = new VisualizationSpecification();
        visSpec.setLocale(Locale.ENGLISH);
        // The new attribute is read back under the key lang, so the edit carries exactly what
        // setLocale stored.
        Attribute att = visSpec.getAttribute(KEY);
        SetAttributeEdit edit = new SetAttributeEdit(visSpec, KEY,
                                                     null, att);
        // undo it
        edit.undo();
        // With no previous attribute, undo must leave the locale null, and redo must bring back
        // English.
        assertEquals(null, visSpec.getLocale());

        // redo it
        edit.redo();
        assertEquals(Locale.ENGLISH, visSpec.getLocale());
    }
    
    /**
     * Test undo and redo operations of a non-primitive
     */
    public void testSpecificationPrevious()
    {
        final String KEY = "style";
        GraphSpecification graph = new GraphSpecification();
        PointSpecification point = new PointSpecification();
        graph.addElement(point);
        StyleSpecification style1 = new StyleSpecification();
        style1.setColor(Color.YELLOW);
        // The cast compiles only because setStyle takes a SymbolStyle, and it succeeds at run time
        // only if StyleSpecification implements it.
        point.setStyle((SymbolStyle) style1);
        // oldAtt captures the yellow style; att below captures the red one that replaces it.
        Attribute oldAtt = point.getAttribute(KEY);
        
        StyleSpecification style2 = new StyleSpecification();
        style2.setColor(Color.RED);
        point.setStyle((SymbolStyle) style2);
        
        Attribute att = point.getAttribute(KEY);
        SetAttributeEdit edit = new SetAttributeEdit(point, KEY,
                                                     oldAtt, att);

        // undo it
        edit.undo();
        // assertEquals uses equals, so after undo the point's style must match style1, the yellow
        // one.
        assertEquals(style1, point.getStyle());
        
        // redo it
        edit.redo();
        assertEquals(style2, point.getStyle());
        
    }
}
