/*
 * Checks how many candidate strategies makeChoices returns for each mix of stagger setting, user
 * angle and square flag.
 */
package com.qualara.vis.view.ticks;

import java.awt.Font;

import junit.framework.TestCase;

public class TickStrategyTest extends TestCase {
    public void testChoices() {
        final Font font = new Font("default", Font.PLAIN, 10);
        // Null stagger with square adds the 45-degree option to the three defaults.
        assertEquals(4, TickStrategy.makeChoices(font, null, null, true).size());
        assertEquals(3, TickStrategy.makeChoices(font, null,null,false).size());
        assertEquals(1, TickStrategy.makeChoices(font, Boolean.TRUE, null,false).size());
        assertEquals(2, TickStrategy.makeChoices(font, Boolean.FALSE, null,false).size());
        assertEquals(1, TickStrategy.makeChoices(font, Boolean.FALSE, new Double(0.5),false).size());
    }
}
