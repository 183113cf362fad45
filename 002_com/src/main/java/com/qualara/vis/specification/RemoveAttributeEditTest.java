/*
 * Checks RemoveAttributeEdit on a point's style: the test captures the style attribute and clears
 * it, then expects undo to restore it and redo to clear it again.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolStyle;

import java.awt.Color;

import junit.framework.TestCase;

public class RemoveAttributeEditTest extends TestCase {

    public void testSimple() {
        PointSpecification pointSpec = new PointSpecification();
        StyleSpecification styleSpec = new StyleSpecification();
        styleSpec.setColor(Color.BLACK);
        pointSpec.setStyle((SymbolStyle) styleSpec);
        
        // The Attribute is taken before clearing because the edit needs the old value to restore
        // it.
        Attribute att = pointSpec.getAttribute("style");
        // Casting null selects the SymbolStyle overload of setStyle.
        pointSpec.setStyle((SymbolStyle) null);
                
        RemoveAttributeEdit edit=new RemoveAttributeEdit(pointSpec,"style", att);
        edit.undo();
        assertEquals(styleSpec, pointSpec.getStyle());
        edit.redo();
        assertEquals(null, pointSpec.getStyle());
        
                
    }

}
