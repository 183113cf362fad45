/*
 * Checks the same FrameGuide behaviour as the specification test: a default base graphic is
 * incomplete and keeps the identifier. Storing "complete" as "true" adds one parameter, after
 * which a newly built base graphic reports complete.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.SimpleIdentifier;

import junit.framework.TestCase;

public class GuideTest extends TestCase {
    public void testCreateDefault() throws Exception {
        Guide guide = new FrameGuide(new SimpleIdentifier("foo"));
        FrameGuideGraphic graphic = (FrameGuideGraphic) guide.createBaseGraphic(null, null);
        assertEquals(false, graphic.isComplete());
        assertEquals("foo", guide.getIdentifier().getId());
    }

    public void testAddParameter() throws Exception {
        Guide guide = new FrameGuide(new SimpleIdentifier("foo"));
        assertEquals(0, guide.getParameters().size());
        // setParameter passes through FrameGuide's checkParameter, so "complete" with "true" must
        // be accepted for the size to become 1.
        guide.setParameter("complete", "true");
        assertEquals(1, guide.getParameters().size());
        assertEquals("true", guide.getParameters().get("complete"));
        FrameGuideGraphic graphic = (FrameGuideGraphic) guide.createBaseGraphic(null, null);
        assertEquals(true, graphic.isComplete());
    }

}
