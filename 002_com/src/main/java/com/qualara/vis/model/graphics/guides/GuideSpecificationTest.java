/*
 * Checks FrameGuide's default and its "complete" parameter. Without parameters the base graphic is
 * incomplete. Setting "complete" to "true" stores exactly one entry and makes the next base
 * graphic complete. createBaseGraphic receives null for both the scale system and the root cell.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.SimpleIdentifier;

import junit.framework.TestCase;

public class GuideSpecificationTest extends TestCase {
    public void testCreateDefault() throws Exception {
        Guide spec = new FrameGuide(new SimpleIdentifier("foo"));
        FrameGuideGraphic graphic = (FrameGuideGraphic) spec.createBaseGraphic(null, null);
        assertEquals(false, graphic.isComplete());
        assertEquals("foo", spec.getIdentifier().getId());
    }

    public void testAddParameter() throws Exception {
        Guide spec = new FrameGuide(new SimpleIdentifier("foo"));
        assertEquals(0, spec.getParameters().size());
        spec.setParameter("complete", "true");
        assertEquals(1, spec.getParameters().size());
        assertEquals("true", spec.getParameters().get("complete"));
        // The parameter is set before this call, so the graphic built here reflects it.
        FrameGuideGraphic graphic = (FrameGuideGraphic) spec.createBaseGraphic(null, null);
        assertEquals(true, graphic.isComplete());
    }


}
