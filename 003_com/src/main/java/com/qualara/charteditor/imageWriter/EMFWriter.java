package com.qualara.charteditor.imageWriter;

import com.qualara.vis.Visualization;
import com.qualara.vis.processors.EMFProcessor;

import java.awt.Rectangle;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Writes a chart as a Windows enhanced metafile. The processor writes to a file, which is then
 * copied to the stream.
 */
public class EMFWriter extends BaseImageWriter {

    public boolean write(final Visualization vis, final OutputStream out) throws Exception {
        // The processor takes only a path, so a temp file sits between it and the stream.
        final File temp = File.createTempFile("chart", ".emf");
        try {
            vis.runProcessor(new EMFProcessor(new Rectangle(vis.getOutputWidth(), vis.getOutputHeight()),
                    temp.getAbsolutePath(), true));
            Files.copy(temp.toPath(), out);
            return true;
        } finally {
            // Removed even when drawing or copying throws.
            temp.delete();
        }
    }
}
