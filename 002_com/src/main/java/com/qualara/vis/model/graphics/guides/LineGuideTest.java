/*
 * Checks that LineGuide rejects parameter pairs that fix the same axis twice, or fix both axes at
 * once. In each test the second setParameter call is expected to throw BadParameterException, and
 * fail() is reached only if it does not. The cases set the values in different orders: a plain
 * axis before its end value, an end value before the plain axis, and "x" before "y".
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.util.AString;

import junit.framework.TestCase;

public class LineGuideTest extends TestCase{

    private LineGuide lineGuide;

    protected void setUp() throws Exception {
        // affectsRange is false, and no scale system or cell is involved, since only parameter
        // validation is tested.
        lineGuide = new LineGuide(new SimpleIdentifier("lineGuide"), new AString("name"), false);
        super.setUp();
    }

    public void testX1XInteraction(){
        try{
            lineGuide.setParameter("x", "3");
            lineGuide.setParameter("x1", "3");
            fail();
        }catch (BadParameterException be){
           //expected
        }
    }

    public void testY2YInteraction(){
        try{
            lineGuide.setParameter("y2", "3");
            lineGuide.setParameter("y", "3");
            fail();
        }catch (BadParameterException be){
           //expected
        }
    }

    public void testXYInteraction(){
        try{
            lineGuide.setParameter("x", "3");
            lineGuide.setParameter("y", "3");
            fail();
        }catch (BadParameterException be){
           //expected
        }
    }
}
