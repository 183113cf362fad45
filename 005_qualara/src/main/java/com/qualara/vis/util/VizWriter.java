/*
 * Turns a Visualization into image, document or HTML output. PNG, JPG and BMP go through
 * renderVisualization, which paints a white canvas of the configured image type, applies the
 * stored rendering hints and draws the visualization's own image onto it. EPS, EMF, HTML and PDF
 * instead hand a format-specific processor to vis.runProcessor. EPS first builds a downscaled TIFF
 * raster preview to embed in the file. The hints map and image type are instance state, so they
 * must be set before calling a write method for them to take effect.
 */
package com.qualara.vis.util;

import com.qualara.vis.PDFFontProvider;
import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.DroppedFeatureException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.processors.EMFProcessor;
import com.qualara.vis.processors.EPSProcessor;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.processors.PDFProcessor;
import com.qualara.vis.processors.html.HTMLTableProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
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

public final class VizWriter implements ImageObserver {

   /**
    * Rendering hints copied onto the raster Graphics2D in renderVisualization; setRenderingHint
    * replaces any earlier value for the same key.
    */
   private Map<RenderingHints.Key, Object> hints = new HashMap<RenderingHints.Key, Object>();

   /**
    * BufferedImage type constant used for both the PNG/JPG/BMP raster and the EPS preview raster.
    */
   private int type;

   /**
    * Defaults favour quality: bicubic interpolation, pure strokes and antialiased shapes and text,
    * with fractional metrics off. The raster type starts as TYPE_3BYTE_BGR, which has no alpha
    * channel.
    */
   public VizWriter() {
      hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
      hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
      hints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
      hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
      hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      hints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
      hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      type = BufferedImage.TYPE_3BYTE_BGR;
   }

   public int getType() {
      return type;
   }

   /**
    * Takes effect on the next raster built; callers must pass a valid BufferedImage type constant
    * or the BufferedImage constructor rejects it.
    */
   public void setType(int type) {
      this.type = type;
   }

   /**
    * Writes a PNG file representing the visualization to outputFile
    */
   public void writePNGFile(Visualization vis, OutputStream outputFile) throws VisualizationException, IOException {
      // ImageIO.write leaves the stream open, so the caller must close it.
      RenderedImage image = renderVisualization(vis);
      ImageIO.write(image, "PNG", outputFile);
   }

   /**
    * Writes a JPG file representing the visualization to outputFile
    */
   public void writeJPGFile(Visualization vis, OutputStream outputFile) throws VisualizationException, IOException {
      RenderedImage image = renderVisualization(vis);
      ImageIO.write(image, "JPG", outputFile);
   }

   /**
    * Writes a BMP file representing the visualization to outputFile
    */
   public void writeBMPFile(Visualization vis, OutputStream outputFile) throws VisualizationException, IOException {
      RenderedImage image = renderVisualization(vis);
      // Encodes the raster with the JAI BMP codec using default BMPEncodeParam settings.
      ImageEncoder enc = ImageCodec.createImageEncoder("BMP", outputFile, new BMPEncodeParam());
      enc.encode(image);
      // Unlike the PNG and JPG writers, this one closes the caller's stream itself.
      outputFile.close();
   }

   /**
    * Writes an EPS file representing the visualization to epsFile. The visualization is
    * also rasterized and saved as a low resolution TIFF preview in the EPS file. Thus, even applications that don't
    * understand PostScript can at least display a preview of the EPS image.
    */
   public void writeEPSFile(final Visualization vis, OutputStream epsFile) throws VisualizationException, IOException {
      // Stays 1 when the visualization fits within the preview bounds, so the scale step then
      // keeps the raster at full size.
      float scale = 1;
      final int WIDTH = vis.getOutputWidth();
      final int HEIGHT = vis.getOutputHeight();

      // This raster is rendered without the configured hints. It only feeds the embedded TIFF
      // preview.
      BufferedImage visImage = new BufferedImage(WIDTH, HEIGHT, type);
      // Paints white first so areas the Graphics2DProcessor leaves untouched are white in the
      // preview.
      Graphics2D visGraphics = visImage.createGraphics();
      visGraphics.setPaint(Color.white);
      visGraphics.fillRect(0, 0, WIDTH, HEIGHT);
      Graphics2DProcessor g2Proc = new Graphics2DProcessor(visGraphics);
      vis.runProcessor(g2Proc);

      // The TIFF is built in memory because EPSProcessor receives it as a byte array parameter.
      ByteArrayOutputStream tempTIFF = new ByteArrayOutputStream();
      TIFFEncodeParam param = new TIFFEncodeParam();
      param.setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS);

      //Resize to the dimensions needed for the paper preview
      final int previewMaxWidth = 500;
      final int previewMaxHeight = 550;
      // Example: a 1000x550 output gives scaleX 0.5 and scaleY 1.0. The smaller value, 0.5, is
      // used, so the preview is 500x275 and keeps its aspect ratio.
      if (WIDTH > previewMaxWidth || HEIGHT > previewMaxHeight) {

         double scaleX = previewMaxWidth / (double) WIDTH;
         double scaleY = previewMaxHeight / (double) HEIGHT;

         //Find the smaller scale and use that
         scale = (float) Math.min(scaleX, scaleY);
      }
      // Create a ParameterBlock for the scale operation
      // setting the source to be the original size
      ParameterBlockJAI pb = new ParameterBlockJAI("scale");
      pb.addSource(visImage);
      pb.setParameter("xScale", scale);
      pb.setParameter("yScale", scale);
      pb.setParameter("xTrans", 0.0F);
      pb.setParameter("yTrans", 0.0F);
      Interpolation interp = Interpolation.getInstance(Interpolation.INTERP_BICUBIC);
      pb.setParameter("interpolation", interp);

      // Perform the scale operation and encode the result as TIFF
      JAI.create("encode", JAI.create("scale", pb), tempTIFF, "tiff", param);
      tempTIFF.close();

      // The same scale is passed as a string so the EPS processor knows the preview's size
      // relative to the vector output. With textAsPaths set, text is written as outlines.
      ResultsProcessor proc = new EPSProcessor(epsFile);
      proc.setParameter("tiff", tempTIFF.toByteArray());
      proc.setParameter("textAsPaths", "true");
      proc.setParameter("scale", Double.toString(scale));
      vis.runProcessor(proc);
   }

	/**
	 * Not supported in this version
	 */
   public void writeEMFFile(Visualization vis, OutputStream emfFile) throws VisualizationException {
      // Always throws; the stream is never written. EMF output is available only through the File
      // overload.
      throw new DroppedFeatureException("We plan to support this again, but for now please use " +
              "writeEMFFile(Visualization, file)");
   }

	/**
	 * Writes a Windows Enhanced Metafile representing the visualization to emfFile.
	 */
   public void writeEMFFile(Visualization vis, File emfFile) throws VisualizationException {
      Rectangle rect = new Rectangle(vis.getOutputWidth(), vis.getOutputHeight());
      // The processor writes to a file path rather than a stream. The frame covers the full output
      // width and height from the origin.
      EMFProcessor emfProc = new EMFProcessor(rect, emfFile.getAbsolutePath(), true);
      vis.runProcessor(emfProc);
   }

	/**
	 * Writes an HTML table to the stream.
	 */
   public void writeHtmlTable(Visualization vis, OutputStream outputStream) throws VisualizationException {
     Writer w = null;
     try {
       // Text is encoded as UTF-8, falling back to the platform default encoding if UTF-8 is not
       // supported.
       w = new OutputStreamWriter(outputStream, "UTF-8");
     } catch (UnsupportedEncodingException uee) {
       // Ignore, use platform default encoding
       w = new OutputStreamWriter(outputStream);
     }
     try {
       w.write("<html><body>\n");
       HTMLTableProcessor proc = new HTMLTableProcessor(w);
       vis.runProcessor(proc);
       w.write("</body></html>");
       w.flush();
       // Closing the OutputStreamWriter also closes the caller's outputStream.
       w.close();
     } catch (IOException ioe) {
      throw new VisualizationIOException(ioe);
     }
   }

   /**
    *  Writes a PDF file representing the visualization to pdfFile.
    */
   public void writePDFFile(Visualization vis, OutputStream pdfFile) throws VisualizationException {
      PDFProcessor pdfProc = new PDFProcessor(pdfFile);
      vis.runProcessor(pdfProc);
   }

   /**
    * Writes a PDF file representing the visualization to pdfFile, using fonts from the given font provider.
    */
  public void writePDFFile(Visualization vis, OutputStream pdfFile, PDFFontProvider fontProvider)
    throws VisualizationException {
    PDFProcessor pdfProc = new PDFProcessor(pdfFile, fontProvider);
    vis.runProcessor(pdfProc);
  }

   /**
    * Changes apply only to later raster writes (PNG, JPG and BMP); EPS preview and vector output
    * ignore them.
    */
   public void setRenderingHint(RenderingHints.Key key, Object hint) {
      hints.put(key, hint);
   }

   public Object getRenderingHint(RenderingHints.Key key) {
      return hints.get(key);
   }

   /**
    * Renders the visualization onto a white background using the configured rendering hints.
    */
   private RenderedImage renderVisualization(Visualization vis) throws VisualizationException {
      Dimension visSize = new Dimension(vis.getOutputWidth(), vis.getOutputHeight());

      BufferedImage image = new BufferedImage((int) visSize.getWidth(), (int) visSize.getHeight(),
              type);

      Graphics2D graphics = image.createGraphics();
      // Each stored hint is applied before the white fill, so every hint governs the background
      // painting.
      for (RenderingHints.Key key : hints.keySet()) {
         graphics.setRenderingHint(key, hints.get(key));
      }
      graphics.setPaint(Color.white);
      graphics.fillRect(0, 0, (int) visSize.getWidth(), (int) visSize.getHeight());

      // The visualization supplies its own rendered image, which is drawn at the origin onto the
      // white canvas and returned as that canvas.
      BufferedImage visImage = vis.makeImage();
      image.getGraphics().drawImage(visImage, 0, 0, this);
      return image;
   }

	/**
	 * Returning false tells AWT that no further updates are wanted for the drawn image.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		return false;
	}


   /**
    * Command-line entry point. It reads a visualization specification from a file and writes it in
    * a format chosen by the output file's extension.
    */
   public static void main(String[] argList) throws Exception {
      if(argList.length < 2) {
         System.out.println("Usage: VizWriter infile outfile [width height]");
         System.out.println("The type of output is inferred from the extension of outfile:");
         System.out.println(".EPS -> Encapsulated postscript");
         System.out.println(".BMP -> Windows Bitmap");
         System.out.println(".EMF -> Enhanced Metafile");
         System.out.println(".HTML -> HTML Table");
         System.out.println("Anything else -> PNG");
         return;
      }
      File xmlInFile = new File(argList[0]);
      File imgFile = new File(argList[1]);

      // Default output size when no width and height arguments are given.
      int width = 400;
      int height = 300;
      // A third argument is treated as the width and must be followed by a height argument.
      if(argList.length > 2) {
         width = Integer.parseInt(argList[2]);
         height = Integer.parseInt(argList[3]);
      }

      FileReader reader = new FileReader(xmlInFile);
     VisualizationSpecification spec = new VisualizationSpecification(reader);
     Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
      OutputStream fos = new FileOutputStream(imgFile);
      VizWriter writer = new VizWriter();
	   vis.setOutputSize(width, height);

      Log.info("start");
     Log.info("xml read and set");
      // Matching ignores case with Locale.US, so "PLOT.EPS" and "plot.eps" both select EPS.
      // Unmatched extensions fall through to PNG.
      if(argList[1].toLowerCase(Locale.US).endsWith(".eps")) {
         writer.writeEPSFile(vis, fos);
      } else if(argList[1].toLowerCase(Locale.US).endsWith(".bmp")) {
         writer.writeBMPFile(vis, fos);
      } else if(argList[1].toLowerCase(Locale.US).endsWith(".emf")) {
         // EMF receives the File rather than fos because only the path-based overload writes
         // output.
         writer.writeEMFFile(vis, imgFile);
      } else if(argList[1].toLowerCase(Locale.US).endsWith(".html")) {
         writer.writeHtmlTable(vis, fos);
      } else {
         writer.writePNGFile(vis, fos);
      }
      fos.close();

      Log.info("finish");
   }

}
