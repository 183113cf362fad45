/*
 * Renders a Visualization into PNG, JPG, BMP, EPS, EMF or an HTML table, and offers a command-line
 * entry point. PNG, JPG and BMP go through renderVisualization, which sizes a BufferedImage of the
 * configured type from the visualization's output size, applies the stored rendering hints, fills
 * it white and draws vis.makeImage() over it. EPS first draws into an off-screen image, shrinks it
 * to fit 500x550, encodes that as a PackBits TIFF preview, and passes the preview and scale to an
 * EPSProcessor. EMF and HTML hand their processor straight to vis.runProcessor. main reads a UTF-8
 * specification, builds the visualization, sets its output size and chooses the writer from the
 * output file extension.
 */
package com.qualara.vis.util;

import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.processors.EMFProcessor;
import com.qualara.vis.processors.EPSProcessor;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.processors.html.HTMLTableProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;

@Copyright("Licensed Materials - Property of Example Corp.")
public final class VizWriter implements ImageObserver
{
    /**
     * Rendering hints applied only in renderVisualization, so they affect PNG, JPG and BMP but not
     * the EPS preview.
     */
    private Map<RenderingHints.Key,Object> hints;
    /**
     * BufferedImage type constant used by renderVisualization and writeEPSFile.
     */
    private int type;
    
	public VizWriter()
    {
	    hints = new HashMap<RenderingHints.Key,Object>();
        hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        hints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        hints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Opaque 3-byte BGR with no alpha channel.
        type = BufferedImage.TYPE_3BYTE_BGR;
	}
    
    public int getType()
    {
        return type;
    }
    
    /**
     * Takes effect on the next render; the value must be a type the BufferedImage constructor
     * accepts, or that constructor throws.
     */
    public void setType(int type)
    {
        this.type = type;
    }
    
	public void writePNGFile(Visualization vis,OutputStream outStream)
			throws VisualizationException,IOException
	{
	    RenderedImage image = renderVisualization(vis);
	    // The stream is left open; the caller owns and closes it.
	    ImageIO.write(image, "PNG", outStream);
	}
	public void writeJPGFile(Visualization vis,OutputStream outStream)
			throws VisualizationException,IOException
	{
	    RenderedImage image = renderVisualization(vis);
	    ImageIO.write(image, "JPG", outStream);
	}
	public void writeBMPFile(Visualization vis,OutputStream outStream)
			throws VisualizationException,IOException
	{
	    RenderedImage image = renderVisualization(vis);
	    // Uses the JAI codec with default BMP parameters rather than ImageIO.
	    ImageEncoder enc = ImageCodec.createImageEncoder("BMP", outStream, new BMPEncodeParam());
	    enc.encode(image);
	    // Unlike the PNG and JPG writers, this closes the caller's stream.
	    outStream.close();
	}
	
	public void writeEPSFile(Visualization vis,OutputStream outStream) throws VisualizationException, IOException 
	{
		// No transform, antialiased text, integer metrics; every writer method here sizes the
		// visualization with this same context.
		FontRenderContext frc = new FontRenderContext(null, true, false);
		int width = vis.getOutputWidth(frc);
		int height = vis.getOutputHeight(frc);
		BufferedImage image = new BufferedImage(width, height, type);
		Graphics2D g2d = image.createGraphics();
		try
		{
	        // First pass: draws into an unfilled image without the stored hints, solely to build
	        // the TIFF preview.
	        vis.runProcessor(new Graphics2DProcessor(g2d));
		}
		finally
		{
		    g2d.dispose();
		}
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        TIFFEncodeParam params = new TIFFEncodeParam();
        params.setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS);

        // Shrinks only, never enlarges, keeping the aspect ratio; e.g. 1000x400 gives min(0.5,
        // 1.375) = 0.5, so 500x200, while 400x300 stays at 1.0.
        float scalar = 1.0f;
        if( width > 500 || height > 550 ) {
            scalar = (float) Math.min( 500.0/width, 550.0/height );
        }
        ParameterBlockJAI scaleParams = new ParameterBlockJAI("scale");
        scaleParams.addSource(image);
        scaleParams.setParameter("xScale", scalar);
        scaleParams.setParameter("yScale", scalar);
        scaleParams.setParameter("xTrans", 0.0f);
        scaleParams.setParameter("yTrans", 0.0f);
        // Both offsets are zero, so the scaled preview stays anchored at the origin.
        scaleParams.setParameter("interpolation", Interpolation.getInstance(Interpolation.INTERP_BICUBIC));

        // The scale result feeds the encode operation directly, writing the TIFF bytes into baos.
        JAI.create("encode", JAI.create("scale", scaleParams), baos, "tiff", params);
        
        baos.close();
        
        ResultsProcessor processor = new EPSProcessor(outStream);
        // The preview bytes and the scale used for them are passed as processor parameters before
        // the second pass.
        processor.setParameter("tiff", baos.toByteArray());
        
        processor.setParameter("textAsPaths", "true");
        
        processor.setParameter("scale", Double.toString(scalar));

        // Second pass: the EPS processor renders the visualization again into outStream, which
        // stays open.
        vis.runProcessor(processor);
	}
	
	/** Writes the visualization as an enhanced metafile to a stream.
	 * @param vis the visualization to write out
	 * @param outStream the stream to write to.
	 */
	public void writeEMFFile(Visualization vis,OutputStream outStream) throws VisualizationException
	{
	    FontRenderContext frc = new FontRenderContext(null, true, false);
	    // Rectangle at the origin covering the visualization's output size.
	    Rectangle r = new Rectangle(vis.getOutputWidth(frc),vis.getOutputHeight(frc));
		EMFProcessor proc = new EMFProcessor(r,outStream);
		vis.runProcessor(proc);
	}
	
	/** Writes the visualization as an enhanced metafile to a file.
	 * @param vis the visualization to write out
	 * @param emfFile the file to write to.
	 */
	public void writeEMFFile(Visualization vis,File emfFile) throws VisualizationException
	{
		FontRenderContext frc = new FontRenderContext(null, true, false);
		Rectangle r = new Rectangle(vis.getOutputWidth(frc),vis.getOutputHeight(frc));
		EMFProcessor proc = new EMFProcessor(r,emfFile.getAbsolutePath(),true);
		vis.runProcessor(proc);
	}
	
	public void writeHtmlTable(Visualization vis,OutputStream outStream) throws VisualizationException
	{
		Writer writer = null;
		try
		{
			// Every Java platform must support UTF-8, so the fallback to the default charset below
			// is a formality.
			writer = new OutputStreamWriter(outStream,"UTF-8");
		}
		catch(UnsupportedEncodingException uee)
		{
			writer = new OutputStreamWriter(outStream);
		}
		try {
			// Wraps the processor's table output in a minimal HTML document.
			writer.write("<html><body>\n");
			vis.runProcessor(new HTMLTableProcessor(writer));
			writer.write("</body></html>");
	        writer.flush();
	        
			// Closing the writer also closes outStream.
			writer.close();
		} catch (IOException e) {
			// Only write errors are wrapped here; a VisualizationException from the processor
			// propagates as is.
			throw new VisualizationIOException(e);
		}
	}
	
	/**
	 * Overrides or adds a hint for later PNG, JPG and BMP renders.
	 */
	public void setRenderingHint(RenderingHints.Key key, Object value)
	{
	    hints.put(key, value);
	}
	
	public Object getRenderingHint(RenderingHints.Key key)
	{
	    return hints.get(key);
	}
	
    private RenderedImage renderVisualization(Visualization vis) throws VisualizationException
    {
        FontRenderContext frc = new FontRenderContext(null, true, false);
        Dimension d = new Dimension(vis.getOutputWidth(frc),vis.getOutputHeight(frc));
        BufferedImage renderedImage = new BufferedImage((int)d.getWidth(),(int)d.getHeight(), type);
        
        Graphics2D g2d = renderedImage.createGraphics();
        try
        {
            for(RenderingHints.Key key:hints.keySet())
                g2d.setRenderingHint(key, hints.get(key));
            g2d.setPaint(Color.white);
            // The white background shows wherever the image from makeImage is transparent or
            // smaller than the output size.
            g2d.fillRect(0,0,(int)d.getWidth(),(int)d.getHeight());
            BufferedImage image = vis.makeImage();
            Graphics g = renderedImage.getGraphics();
            try
            {
                // Drawn at the origin with this object as observer; a BufferedImage is drawn at
                // once, so no updates arrive.
                g.drawImage(image, 0, 0, this);
            }
            finally
            {
                g.dispose();
            }
        }
        finally
        {
            g2d.dispose();
        }

        return renderedImage;
    }
	
    /**
     * Usage: VizWriter infile outfile [width height]; prints help and returns if fewer than two
     * arguments are given.
     */
    public static void main(String[] args) throws Exception
    {
		com.qualara.vis.util.Log.entering();
    	if(args.length < 2)
    	{
    		System.out.println("Usage: VizWriter infile outfile [width height]");
    		System.out.println("The type of output is inferred from the extension of outfile:");
    		System.out.println(".EPS -> Encapsulated postscript");
    		System.out.println(".BMP -> Windows Bitmap");
    		System.out.println(".EMF -> Enhanced Metafile");
    		System.out.println(".HTML -> HTML Table");
    		System.out.println("Anything else -> PNG");
    		com.qualara.vis.util.Log.exiting();
    		return;
    	}
        // Placeholders; both branches below overwrite them.
        int width = 400;
        int height = 300;
    	File theFile = new File(args[0]);
    	FileInputStream fis = new FileInputStream(theFile);
    	InputStreamReader read = new InputStreamReader(fis,"UTF-8");

		com.qualara.vis.util.Log.finest("creating Visualization Specification");
		VisualizationSpecification theSpec = new VisualizationSpecification(read);
		com.qualara.vis.util.Log.finest("creating visualization");
		Visualization theVis = VisualizationFactory.getInstance().makeVisualization(theSpec);
        // Any extra argument means both width and height are read, so exactly three arguments
        // throws ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException.
        if(args.length > 2)
        {
            width = Integer.parseInt(args[2]);
            height = Integer.parseInt(args[3]);
            com.qualara.vis.util.Log.info("using user-defined width and height "+width+"x"+height);
        }
        else
        {
            com.qualara.vis.util.Log.info("getting preferred output height and width from visualization");
            // Unlike the writer methods, this context enables fractional metrics, so the preferred
            // size may differ slightly from the one used later.
            FontRenderContext frc = new FontRenderContext(AffineTransform.getRotateInstance(0),true,true);
            width = theVis.getOutputWidth(frc);
            height = theVis.getOutputHeight(frc);
            com.qualara.vis.util.Log.info("using preferred width and height "+width+"x"+height);
        }
        // The chosen size is pushed into the visualization before any writer runs.
        theVis.setOutputSize(width,height);
        com.qualara.vis.util.Log.info("start");
    	com.qualara.vis.util.Log.info("xml read and set");
    	File outFile = new File(args[1]);
        OutputStream outStream= new FileOutputStream(outFile);
        VizWriter w = new VizWriter();

        // Case-insensitive with Locale.US, so "chart.EPS" selects EPS; any other extension,
        // including .jpg, falls through to PNG.
        if(args[1].toLowerCase(Locale.US).endsWith(".eps"))
        	w.writeEPSFile(theVis, outStream);
        else if(args[1].toLowerCase(Locale.US).endsWith(".bmp"))
        	w.writeBMPFile(theVis, outStream);
        else if(args[1].toLowerCase(Locale.US).endsWith(".emf"))
        	w.writeEMFFile(theVis, outFile);
        else if(args[1].toLowerCase(Locale.US).endsWith(".html"))
        	w.writeHtmlTable(theVis, outStream);
        else
        	w.writePNGFile(theVis, outStream);
        
        // Closes the file stream even where a writer has already closed it; a second close of a
        // FileOutputStream has no effect.
        outStream.close();
		com.qualara.vis.util.Log.exiting();
    }
    
    /**
     * Returning false tells the drawing code that no further updates are needed.
     */
    public boolean imageUpdate(Image img, int action, int x, int y, int width, int height)
    {
        // Do nothing; required by ImageObserver.
        return false;
    }
}
