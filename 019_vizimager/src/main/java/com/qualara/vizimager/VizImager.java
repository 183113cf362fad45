/*
 * Renders a chart from an XML visualization specification into uncompressed BMP bytes. The public
 * RenderXMLToBitmapByteArray overloads first make sure the thread has a context class loader, then
 * wrap the specification bytes in a stream. The private overloads build a Visualization, attach
 * every VizDataSource held by mDataReader and size the image. They then render it, overlay
 * selection highlights through VizHighlighter and encode it with the JAI BMP encoder. The data
 * form first fills the reader from a packed binary stream. Sources are released after a successful
 * render, and errors pass through handleException.
 */
package com.qualara.vizimager;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;
import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.InflaterInputStream;

public class VizImager
{

    /**
     * Starts false, so handleException prints and swallows errors by default.
     */
    private boolean             mDebugFlag = false;

    public VizImager() throws Exception
    {
    }


    /**
     * Normalises the argument by cutting it at the first ".xml" or ".XML" and appending ".xml", so
     * "chart" and "chart.XML" both become "chart.xml". It renders at 500 by 500 with a fixed
     * selection and writes the BMP to a fixed file. If the input file is missing, getFileAsStream
     * returns null and the resulting exception is printed.
     */
    public static void main(String[] args)
    {
        try
        {
            VizImager imager = new VizImager();

            if (args.length > 0)
            {
                String sourcefile = args[0];

                String sFile = new String(sourcefile);
                int pos = sFile.indexOf(".xml");
                if (pos == -1)
                {
                    pos = sFile.indexOf(".XML");
                }
                if (pos > -1)
                {
                    sFile = sFile.substring(0, pos);
                }
                String xmlFileName = sFile + ".xml";

                InputStream stream = imager.getFileAsStream(xmlFileName);
                // The buffer is sized from available() and filled by one read.
                byte[] xml = new byte[stream.available()];
                stream.read(xml);
                stream.close();

                byte[] imageArray = imager.RenderXMLToBitmapByteArray(xml, 500, 500, "axis_axisy_1");

                File outFile = new File("X:\\test.bmp");
                FileOutputStream foutstream = new FileOutputStream(outFile);
                foutstream.write(imageArray);
                foutstream.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void setDPI(int dpi) throws Exception
    {
    }

    /**
     *
     * @param file
     *            XML file.
     */
    public byte[] RenderXMLToBitmapByteArray(byte[] file, int picWidth, int picHeight, String selection) throws Exception
    {
        // Gives the thread a context class loader before the visualization library is used.
        setClassLoaderContext();
        
        byte[] byteArray = null;

        try
        {
            ByteArrayInputStream stream = new ByteArrayInputStream(file);

            if (stream != null)
                byteArray = RenderXMLToBitmapByteArray(stream, picWidth, picHeight, selection);
        }
        catch (Exception e)
        {
            handleException(e);
        }

        return byteArray;
    }

    /**
     * Renders from the specification alone. Any sources still held by mDataReader are attached
     * too, and they are released afterwards.
     */
    private byte[] RenderXMLToBitmapByteArray(InputStream xmlSpec, int picWidth, int picHeight, String selection) throws Exception
    {
        VisualizationFactory vizFactory = VisualizationFactory.getInstance();
        Visualization viz = null;

        byte[] imageAsByteArrray = null;

        try
        {
        	// The initial capacity assumes 3 bytes per pixel plus 256 bytes, so 500 by 500 gives
        	// 750,256 bytes. This is only a starting size; the stream grows when needed.
        	ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream(picWidth * picHeight * 3 + 256);

            VisualizationSpecification vs = new VisualizationSpecification(xmlSpec);
            viz = vizFactory.makeVisualization(vs);
            UseData(viz, true);

            // Non-positive sizes keep the output size that the specification sets.
            if (picWidth > 0 && picHeight > 0)
                viz.setOutputSize(picWidth, picHeight);

            Dimension vizDimension = new Dimension(viz.getOutputWidth(), viz.getOutputHeight());

            BufferedImage bufImg = viz.makeImage();

            // selection must be non-null; an empty string skips highlighting.
            if (selection.length() > 0)
                mHighlighter.renderHilites(viz, bufImg, selection);

            storeToByteArray(bufImg, outputByteStream);

            imageAsByteArrray = outputByteStream.toByteArray();

            outputByteStream.close();

            // Release happens only on success. After an exception, the sources stay in the reader
            // until the next readStreamData clears them.
            UseData(null, false);
        }
        catch (Exception e)
        {
            handleException(e);
        }

        return imageAsByteArrray;
    }

    /**
     * The specification may be plain or zlib-compressed. An empty array makes getProperInputStream
     * return null, and the method then returns null without rendering.
     */
    public byte[] RenderXMLToBitmapByteArray(byte[] file, ByteBuffer data, int picWidth, int picHeight, String selection) throws Exception
    {
        setClassLoaderContext();

        byte[] imageAsByteArrray = null;

        try
        {
            InputStream stream = getProperInputStream(file);

            if (stream != null)
                imageAsByteArrray = RenderXMLToBitmapByteArray(stream, data, picWidth, picHeight, selection);
        }
        catch (Exception e)
        {
            handleException(e);
        }

        return imageAsByteArrray;
    }

    /**
     *
     * @param xmlSpecFile
     *            Specification file.
     * @param dataStream
     *            Incoming packed data stream.
     */
    private byte[] RenderXMLToBitmapByteArray(InputStream xmlSpecFile, ByteBuffer dataStream, int picWidth, int picHeight, String selection) throws Exception
    {
        byte[] imageAsByteArrray = null;
        Visualization viz = null;

        VisualizationFactory vizFactory = VisualizationFactory.getInstance();

        try
        {
            ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream(picWidth * picHeight * 3 + 256);

            // Parsing replaces any sources left in the reader, and a false result aborts the
            // render through handleException.
            if (!mDataReader.readStreamData(dataStream))
            {
                throw new Exception("Can't read packed chart data stream");
            }

            // Connect data source specified in the xml and create visualization
            // object.
            VisualizationSpecification vs = new VisualizationSpecification(xmlSpecFile);
            viz = vizFactory.makeVisualization(vs);
        	UseData(viz, true);

            if (picWidth > 0 && picHeight > 0)
                viz.setOutputSize(picWidth, picHeight);

            BufferedImage bufImg = viz.makeImage();

            if (selection.length() > 0)
                mHighlighter.renderHilites(viz, bufImg, selection);
            
            storeToByteArray(bufImg, outputByteStream);

            imageAsByteArrray = outputByteStream.toByteArray();

            outputByteStream.close();

            UseData(null, false);
        }
        catch (Exception e)
        {
            handleException(e);
        }

        return imageAsByteArrray;
    }

    private void storeToByteArray(BufferedImage bufImg, ByteArrayOutputStream outByteStream) throws Exception
    {
        try
        {
            BMPEncodeParam param = new BMPEncodeParam();
            param.setVersion(1);
            param.setCompressed(false);

            ImageEncoder imgEncoder = ImageCodec.createImageEncoder("BMP", outByteStream, param);
            imgEncoder.encode(bufImg);
        }
        catch (Exception err)
        {
            handleException(err);
        }
    }

    /**
     * Returns null rather than throwing when the file does not exist.
     */
    private InputStream getFileAsStream(String fileName) throws Exception
    {
        FileInputStream fileStream = null;

        File file = new File(fileName);
        if (file.exists())
            fileStream = new FileInputStream(file);

        return fileStream;
    }

    /**
     * Installs the system class loader only when the thread has none; an existing context loader
     * is left in place.
     */
    private void setClassLoaderContext()
    {
        Thread ct = Thread.currentThread();
        ClassLoader classLoader = ct.getContextClassLoader();

        if (classLoader == null)
        {
            classLoader = ClassLoader.getSystemClassLoader();

            if (classLoader != null)
            {
                ct.setContextClassLoader(classLoader);
            }
        }
    }

    private void setRenderingHints(Graphics2D g2)
    {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

        g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    }

    /**
     * Returns null for an empty array.
     */
    private InputStream getProperInputStream(byte[] specArray)
    {
        InputStream inputStream = null;

        if (specArray.length > 0)
        {
            // Leading 'x' marks a zlib-compressed specification
            if (specArray[0] == 'x')
            {
                // 'x' is 0x78, the usual first byte of a zlib stream with the default 32K window.
                inputStream = new InflaterInputStream(new ByteArrayInputStream(specArray));
            }
            else
            {
                inputStream = new ByteArrayInputStream(specArray);
            }
        }

        return inputStream;
    }

    /**
     * With bAdd true, viz must be non-null and receives every source the reader holds, in list
     * order. With bAdd false, viz is ignored and the reader's sources are cleared.
     */
    private void UseData(Visualization viz, boolean bAdd)
    {
        if (bAdd)
        {
            Collection col = mDataReader.getSources();
            Iterator iter = col.iterator();

            while (iter.hasNext())
            {
                VizDataSource source = (VizDataSource) iter.next();
                String sourceName = source.getID();

                viz.addUserSource(source);
            }
        }
        else
        {
            mDataReader.releaseAllData();
        }
    }

    /**
     * Rethrows only in debug mode. Otherwise the caller carries on past the failed step and
     * typically returns null.
     */
    private void handleException(Exception ex) throws Exception
    {
        if (mDebugFlag)
        {
            throw ex;
        }
        else
        {
            ex.printStackTrace();
        }
    }

    /**
     * One reader per imager is shared by every render on it; each data render replaces its sources
     * and then clears them.
     */
    private VizDataReader mDataReader  = new VizDataReader();

    private VizHighlighter mHighlighter = new VizHighlighter();

}
