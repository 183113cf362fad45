/*
 * Writes a chart as SVG by running the SVG processor straight onto the stream, returning true
 * unless the processor throws.
 */
package com.qualara.charteditor.imageWriter;

import com.qualara.vis.Visualization;
import com.qualara.vis.processors.SVGProcessor;

import java.io.OutputStream;

/**
 * Writes a chart as SVG.
 */
public class SVGWriter extends BaseImageWriter {

    public boolean write(final Visualization vis, final OutputStream out) throws Exception {
        vis.runProcessor(new SVGProcessor(out));
        return true;
    }
}
