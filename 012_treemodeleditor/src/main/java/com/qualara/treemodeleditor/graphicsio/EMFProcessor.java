package com.qualara.treemodeleditor.graphicsio;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.freehep.graphicsio.emf.EMFGraphics2D;

/**
 * Representation of the processing of an EMF file via a series of
 * reflection-based method calls to org.freehep's
 * EMFGraphics2D class.
 */
public class EMFProcessor implements GraphicsProcessor {

    /** EMF-related metadata. */
    private final Class gClass;
    private final Constructor gConstructor;
    private final Method gWriteHeader;
    private final Method gWriteTrailer;
    private final Method gCloseStream;

    /** Member instance variables. */
    private OutputStream mOs;                          // File output stream
    private EMFGraphics2D mEmfGraphics = null;         // EMF graphics engine instance

    /**
     * Prepare all the meta information required to perform reflection
     * for access to the EMFGraphics2D class.
     */
    public EMFProcessor() throws Exception {
        try {
            // The class is looked up by name, so a missing library fails here and is reported as a
            // construction failure rather than at first use.
            gClass = Class.forName( "org.freehep.graphicsio.emf.EMFGraphics2D" );
            // Matches the EMFGraphics2D(OutputStream, Dimension) constructor used in start.
            Class ctorArgs[] = new Class[] {OutputStream.class, Dimension.class};
            gConstructor = gClass.getConstructor( ctorArgs );
            gWriteHeader = gClass.getMethod( "writeHeader" );
            gWriteTrailer = gClass.getMethod( "writeTrailer" );
            gCloseStream = gClass.getMethod( "closeStream" );
        } catch( Exception e ) {
            // Any lookup failure is wrapped with the original exception kept as its cause.
            throw new Exception( "Cannot construct EMFProcessor", e );
        }
    }

    /**
     * Start the output operation.
     *
     * @param outpFile Full path of the target file
     * @param size Size of the output canvas
     * @return EMFGraphics2D instance to process
     * @exception Exception
     */
    public Graphics2D start( String outpFile, Dimension size )
            throws Exception {
        // Prepare a file and stream for EMF file output
        File file = new File(outpFile);
        try {
            // The stream is opened before the graphics object exists; if construction below fails
            // the stream stays open and is not closed here.
            mOs = new FileOutputStream( file );
        } catch ( FileNotFoundException ioe ) {
            System.out.println( ioe.toString() ); //May happen, e.g., output location is write-protected
            throw ioe;
        }

        // Reflect on the EMFGraphics2D class
        // Dynamically construct an EMF graphics engine with the
        // specified characteristics
        try {
            Object ctorArgs[] = new Object[] { mOs, size };
            // The graphics object writes to mOs; finish must run on this same instance to complete
            // the file.
            mEmfGraphics = (EMFGraphics2D)gConstructor.newInstance( ctorArgs );
            // Add the standard output header (one-time call).
            gWriteHeader.invoke( mEmfGraphics );
        } catch( Exception e ) {
            e.printStackTrace();
            throw e; // Aborts the operation if no graphics instance can be constructed
        }

        // Return the EMF graphics engine instance
        return mEmfGraphics;
    }

    /**
     * Finish the output operation.
     */
    public void finish() throws Exception {
        try {
            // Trailer must precede closing the stream or the file is left without it.
            gWriteTrailer.invoke( mEmfGraphics );
            gCloseStream.invoke( mEmfGraphics ); // Close the file stream
            // References are cleared only on success; calling finish without a successful start
            // invokes on null and throws.
            mOs = null;
            mEmfGraphics = null;
        } catch( Exception e ) {
            e.printStackTrace();
            throw e;
        }
    }
}
