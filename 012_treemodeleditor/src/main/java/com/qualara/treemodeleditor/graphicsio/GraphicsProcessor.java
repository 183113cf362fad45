package com.qualara.treemodeleditor.graphicsio;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Abstract operations for processing of the various output
 * formats supported by the Model Viewer editor.
 *
 * Implementations of this interface are supposed to manage all
 * necessary operations to produce an output graphic of
 * the canvas to be written to a file.
 */
public interface GraphicsProcessor {

    /**
     * Start the processing.
     *
     * @param outpFile Full path of the target file
     * @param size Size of the output canvas
     * @return Graphics2D instance to process
     * @exception Exception
     */
    public Graphics2D start( String outpFile, Dimension size ) throws Exception;

    /**
     * Finish the processing.
     */
    public void finish() throws Exception;
}
