/*
 * Writes a chart as Encapsulated PostScript by running the EPS processor straight onto the stream,
 * returning true unless it throws.
 */
package com.qualara.charteditor.imageWriter;

import com.qualara.vis.Visualization;
import com.qualara.vis.processors.EPSProcessor;

import java.io.OutputStream;

/**
 * Writes a chart as Encapsulated PostScript.
 */
public class EPSWriter extends BaseImageWriter {

    public boolean write(final Visualization vis, final OutputStream out) throws Exception {
        vis.runProcessor(new EPSProcessor(out));
        return true;
    }
}
