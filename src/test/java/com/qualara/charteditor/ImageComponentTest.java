/*
 * Checks that a visualization whose frame style carries a colour with no alpha part gives an
 * ImageComponent that reports a solid outer frame.
 */
package com.qualara.charteditor;

import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;

/**
 * ImageComponent paints the chart and answers questions on its frame.
 */
public class ImageComponentTest {

    @Test
    public void anOpaqueFrameColourIsASolidOuterFrame() throws Exception {
        final VisualizationSpecification spec = new VisualizationSpecification(new StringReader(
                "<visualization style=\"frame\" version=\"2.2\"><style id=\"frame\" color=\"#FF0000\"/></visualization>"));
        final EditorInfo info = new EditorInfo();
        // The EditorInfo needs a built visualization, not just the specification, before
        // ImageComponent can answer about its frame.
        info.setVisualization(VisualizationFactory.getInstance().makeVisualization(spec));
        assertTrue(new ImageComponent(info).hasSolidOuterFrame());
    }
}
