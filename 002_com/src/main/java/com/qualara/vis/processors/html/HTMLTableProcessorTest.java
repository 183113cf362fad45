/*
 * Checks that footnotes and captions are included by default and that the setter turns them off;
 * the processor wraps System.out but writes nothing, since finish is never called.
 */
package com.qualara.vis.processors.html;

import com.qualara.vis.exception.VisualizationIOException;

import junit.framework.TestCase;

public class HTMLTableProcessorTest extends TestCase {
    public void testSetFootnotesAndCaption() {
        try {
            HTMLTableProcessor processor = new HTMLTableProcessor(System.out);
            assertEquals(true, processor.isFootnotesAndCaption());
            processor.setFootnotesAndCaption(false);
            assertEquals(false, processor.isFootnotesAndCaption());
        } catch (VisualizationIOException e) {
            e.printStackTrace();
        }
    }

}
