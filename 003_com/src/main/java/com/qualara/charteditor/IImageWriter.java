package com.qualara.charteditor;

import com.qualara.vis.Visualization;

import java.io.OutputStream;

/**
 * Writes a chart to a stream in one image format.
 */
public interface IImageWriter {

    /**
     * @return  true when the image was written
     */
    public boolean write(Visualization vis, OutputStream out) throws Exception;
}
