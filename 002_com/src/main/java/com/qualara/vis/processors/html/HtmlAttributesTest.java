package com.qualara.vis.processors.html;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class HtmlAttributesTest extends TestCase {

    public HtmlAttributesTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(HtmlAttributesTest.class);
    }

    /**
     * Attributes render with a leading space before each name=\"value\" pair, and an empty set
     * renders as an empty string. The pairs follow the map's order, not the order they were put in.
     */
    public void testToString() {
        HtmlAttributes attrs1 = new HtmlAttributes();
        assertEquals("", attrs1.toString());

        HtmlAttributes attrs2 = new HtmlAttributes();
        attrs2.put("attr1", "value1");
        assertEquals(  " attr1=\"value1\"", attrs2.toString());

        HtmlAttributes attrs3 = new HtmlAttributes();
        attrs3.put("attr1", "value1");
        attrs3.put("attr2", "value2");
        System.out.println(  attrs3.toString());
        String text = attrs3.toString();
        assertTrue(text, text.equals(" attr1=\"value1\" attr2=\"value2\"")
                || text.equals(" attr2=\"value2\" attr1=\"value1\""));

    }
}
