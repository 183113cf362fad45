/*
 * Checks that the size action sets the rendered image size, that a second action replaces the
 * first size, and that a later left offset adds to the width.
 */
package com.qualara.vis.action.general;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.awt.image.BufferedImage;

import junit.framework.TestCase;

public class SetVisualizationSizeActionTest extends TestCase {

    public void testSimple() throws Exception {
        VisualizationSpecification spec = new VisualizationSpecification();
        spec.addFrame(new LabelFrameSpecification("Simple label"));
        new SetVisualizationSizeAction(new Length("100px"), new Length("50px")).modify(spec);
        checkSize(spec, 100, 50);
        // The second action clears the 100px by 50px entries, so the image becomes 50 by 100; the
        // lengths written without a unit render as the same pixel counts.
        new SetVisualizationSizeAction(new Length("50"), new Length("100")).modify(spec);
        checkSize(spec, 50, 100);
        // Added directly rather than through the action, so nothing clears it; the asserted width
        // is the 50 pixel width plus the 20 pixel left offset, giving 70.
        spec.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length("20px")));
        checkSize(spec, 70, 100);

    }
    
    private void checkSize(VisualizationSpecification spec, int w, int h) throws VisualizationException {
        Visualization visualization = VisualizationFactory.getInstance().makeVisualization(spec);
        BufferedImage image = visualization.makeImage();
        assertEquals(w, image.getWidth());
        assertEquals(h, image.getHeight());
    }

}
