/*
 * Turns a chart description plus packed data into a picture, either returned as a BufferedImage by
 * Render or written to a file by RenderToFile through a writer chosen by format code. Both paths
 * decode the chart bytes with getProperInputStream and stream the data into the DataResolverEx.
 * They build a VisualizationSpecification and Visualization from the bytes, pin its edges with
 * resetLocation, attach the resolver's sources, render, then release the resolver's data. The
 * resolver is instance state: if none was set before the first render, one is created and kept for
 * every later call. An OutOfMemoryError is caught and logged instead of thrown.
 */
package com.qualara.charteditor;

import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.datamodel.DataStreamer;
import com.qualara.charteditor.imageWriter.BMPWriter;
import com.qualara.charteditor.imageWriter.BaseImageWriter;
import com.qualara.charteditor.imageWriter.EMFWriter;
import com.qualara.charteditor.imageWriter.EPSWriter;
import com.qualara.charteditor.imageWriter.JPGWriter;
import com.qualara.charteditor.imageWriter.PNGWriter;
import com.qualara.charteditor.imageWriter.SVGWriter;
import com.qualara.charteditor.imageWriter.VMLWriter;
import com.qualara.charteditor.util.CETracer;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.DataFormatException;
import java.util.zip.InflaterInputStream;

/**
 *	Name:	ChartImager.java
 *
 *	Description:	Render chart to a BufferedImage or render 
 *					to a file.
 *
 *	Data Class:
 *
 *	Functional Methods: public BufferedImage Render(ByteBuffer
 *							chart_buffer, ByteBuffer data_buffer, 
 *							int width, int height);
 *					    public boolean RenderToFile(byte [] buffer, 
 *							ByteBuffer data_buffer, 
 *							String file_name, int type,
 *							int width, int height);
 *					    public void setSchemaPath(String schema_path);
 *					    public void SetDataResolver(DataResolverEx resolver);
 *						static IImageWriter getImageWriter(int type);
 *						static IImageWriter getImageWriter(String file_name);
 *
 *	GUI Methods:
 */
public class ChartImager
{
	//-----------------------------------------------------
	public static final int BMP_IMAGE = 0;
	/**
	 * Format codes accepted by RenderToFile and getImageWriter(int); a code outside 0 to 6 gives
	 * no writer.
	 */
	public static final int JPG_IMAGE = 1;
	public static final int PNG_IMAGE = 2;
	public static final int EMF_IMAGE = 3;
	public static final int SVG_IMAGE = 4;
	public static final int VML_IMAGE = 5;
	public static final int EPS_IMAGE = 6;

	//-----------------------------------------------------
	private DataResolverEx mResolver = null;
	private String mSchemaPath = null;
	private VisualizationFactory visFactory = VisualizationFactory.getInstance();

	//-----------------------------------------------------
	public ChartImager()
	{
		super();

		// Runs once per instance, before any render; the out-of-memory branch of RenderToFile
		// later looks up a label through UILocale.
		UILocale.initialize();
	}

	//-----------------------------------------------------
	public void setSchemaPath(String schema_path)
	{
		mSchemaPath = schema_path;
	}
	
	public void SetDataResolver(DataResolverEx resolver)
	{
		// The resolver stays in place across renders; if it is left null, the first render creates
		// one and keeps it, so later calls reuse that resolver and its EditorInfo.
		mResolver = resolver;
	}

	//-----------------------------------------------------
	public BufferedImage Render(ByteBuffer xml_chart, ByteBuffer data, 
								int width, int height) throws Exception
	{
		// The buffer must be backed by an accessible array, since ByteBuffer.array() throws
		// otherwise. Empty chart bytes give a null stream; readStreamData then receives null, and
		// if it succeeds the chart block below is skipped and null is returned.
		InputStream is = getProperInputStream(xml_chart.array());

		BufferedImage bi = null;
		Visualization v = null;
		// True only when the resolver is built here, which selects setVisualization_no_undo
		// instead of setVisualization.
		boolean needClean = false;
		try
		{
			EditorInfo editor_info = null;
			if (mResolver == null)
			{
				editor_info = new EditorInfo();
				mResolver = new DataResolverEx(editor_info);
				needClean = true;
			}
			else
			{
				editor_info = mResolver.getEditorInfo();
			}

			DataStreamer ds = new DataStreamer(mResolver);
			// A false result aborts with DataFormatException, which the catch below does not
			// handle, so it reaches the caller.
			if (ds.readStreamData(data, is) == false)
			{
				throw new DataFormatException("Bad packed chart data");
			}

			// mResolver was assigned above and cannot be null here, so only an empty chart (null
			// stream) skips rendering.
			if (is != null && mResolver != null)
			{
				VisualizationSpecification spec = new VisualizationSpecification(is);
				v = visFactory.makeVisualization(spec);
				if (needClean)
				{
					editor_info.setVisualization_no_undo(v);
				}
				else
				{
					editor_info.setVisualization(v);
				}

				mResolver.setupDateVariables();

				resetLocation(spec, width, height);

				Collection<Source> mSources = mResolver.getSources();
				for (Source src: mSources)
				{
					v.addUserSource(src);
				}

				// A zero or negative width or height leaves the visualization's output size
				// untouched.
				if (width > 0 && height > 0)
				{
					v.setOutputSize(width, height);
				}
				try{
					v.setRenderingHints(BaseImageWriter.getRendingHints());
					// A VisualizationException is logged and swallowed, leaving bi null, so
					// callers must check for a null image.
					bi = v.makeImage();


				} catch (VisualizationException vis){
					CETracer.printStackTrace(vis, MyEditor.debug);
				}

				// Not in a finally block, so this runs only when the steps above finish or the
				// VisualizationException is caught.
				mResolver.releaseAllData();
			}
		}
		catch (OutOfMemoryError err) // Release memory
		{
			// Memory recovery releases resolver data, resets the visualization to an empty
			// specification, requests a collection and logs; the error is not rethrown, so the
			// method returns whatever bi held, usually null.
			if (mResolver != null)
			{
				mResolver.releaseAllData();
			}

			if (v != null)
			{
				v.setSpecification(new VisualizationSpecification());
			}
			
			System.gc();
			CETracer.println("------- Out Of Memory in ChartImager.Render() ------", MyEditor.debug);
		}


		return bi;
	}

	public boolean RenderToFile(byte [] chart, ByteBuffer data, 
						String file_name, int type,
						int width, int height) throws Exception
	{
		// An unknown type yields a null writer; calling it fails inside internalRender, whose
		// catch turns that into a false result.
		IImageWriter writer = getImageWriter(type);
		InputStream properChartStream = getProperInputStream(chart);
		
		boolean bSuccess = false;
		Visualization v = null;
		
		// The file is created or truncated before any parsing, so a failed render can leave an
		// empty file; once opened, the finally block closes it.
		FileOutputStream fos = new FileOutputStream(file_name); // used for output  
		try
		{			
			EditorInfo editor_info = null;
			boolean needClean = false;
			if (mResolver == null)
			{
				editor_info = new EditorInfo();
				mResolver = new DataResolverEx(editor_info);
				needClean = true;
			}
			else
			{
				editor_info = mResolver.getEditorInfo();
			}

			DataStreamer ds = new DataStreamer(mResolver);
			// readStreamData gets its own stream built from the same bytes; properChartStream is
			// not passed to it and is first read when the specification is built below.
			if (ds.readStreamData(data, getProperInputStream(chart)) == false)
			{
				throw new DataFormatException("Bad packed chart data");
			}

			if (properChartStream != null && mResolver != null)
			{
				VisualizationSpecification spec = new VisualizationSpecification(properChartStream);
				v = visFactory.makeVisualization(spec);
				if (needClean)
				{
					editor_info.setVisualization_no_undo(v);
				}
				else
				{
					editor_info.setVisualization(v);
				}

				mResolver.setupDateVariables();

				resetLocation(spec, width, height);
				// The boolean from internalRender becomes this method's result unless memory runs
				// out.
				bSuccess = internalRender(v, fos, width, height, writer, mResolver);
				mResolver.releaseAllData();
			}

		}
		catch (OutOfMemoryError err) // Release memory
		{
			if (mResolver != null)
			{
				mResolver.releaseAllData();
			}

			if (v != null)
			{
				v.setSpecification(new VisualizationSpecification());
			}

			System.gc();
			CETracer.println("------- Out Of Memory in RenderToFile:RenderToFile() ------", MyEditor.debug);

			//save error message of out of memory to chart image
			String errormsg = UILocale.getLabel("VEError_com.qualara.viz.exceptions.OutofMemory");
			// The error image is written as BMP whatever type was requested, and the method then
			// reports success.
			BufferedImage error_bi = BMPWriter.getErrorImage(errormsg);		
	        BMPEncodeParam param = new BMPEncodeParam();
	        param.setVersion(1);
	        ImageEncoder encode = ImageCodec.createImageEncoder("BMP", fos, param);
	        encode.encode(error_bi);
			bSuccess = true;
		}		

		finally
		{
			fos.close();
		}
		
		return bSuccess;
	}

	private boolean internalRender(Visualization visual, OutputStream fos, 
						int width, int height, IImageWriter writer, DataResolverEx mResolver)
	{
		boolean success = false;

		try
		{
			if (mResolver != null)
			{
				// Each element is cast to Source; a non-Source element throws ClassCastException,
				// which the catch below turns into false.
				Collection src = mResolver.getSources();
				Iterator iter = src.iterator();
				while (iter.hasNext())
				{
					visual.addUserSource((Source)iter.next());
				}
			}

			if (width > 0 && height > 0)
			{
				visual.setOutputSize(width, height);
			}

			success = writer.write(visual, fos);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return success;
	}

	//---------------------------------------------------------------
	static IImageWriter getImageWriter(int type)
	{
		BaseImageWriter writer = null;
		switch (type)
		{
		case BMP_IMAGE:
			writer = new BMPWriter();
			break;
		case JPG_IMAGE:
			writer = new JPGWriter();
			break;
		case PNG_IMAGE:
			writer = new PNGWriter();
			break;
		case EMF_IMAGE:
			writer = new EMFWriter();
			break;
		case SVG_IMAGE:
			writer = new SVGWriter();
			break;
		case VML_IMAGE:
			writer = new VMLWriter();
			break;
		case EPS_IMAGE:
			writer = new EPSWriter();
			break;
		// Any other code leaves writer null, and null is returned.
		default:
			break;
		}

		return writer;
	}

	static IImageWriter getImageWriter(String file_name)
	{
		File file = new File(file_name);
		String f_name = file.getName();

		// The type comes from the first three characters of the bare file name, not its extension:
		// "/tmp/SVG_chart.xml" gives "SVG" and an SVGWriter. A name shorter than three characters
		// throws StringIndexOutOfBoundsException.
		String strType = f_name.substring(0, 3);
		// A name ending in upper-case "EPS", such as "chart.EPS", overrides the prefix.
		if (f_name.endsWith("EPS"))
		{
			strType = "EPS";
		}

		if (strType.equals("EMF"))
		{
			return new EMFWriter();
		}
		else if (strType.equals("BMP"))
		{
			return new BMPWriter();
		}
		else if (strType.equals("SVG"))
		{
			return new SVGWriter();
		}
		else if (strType.equals("EPS"))
		{
			return new EPSWriter();
		}
		else
		{	
			// Matching is case-sensitive, and anything unmatched, such as "svg_out.svg" or a "JPG"
			// prefix, falls back to EMF.
			return new EMFWriter();
		}
	}

	static InputStream getProperInputStream(byte [] buffer)
	{
		InputStream is = null;
		// An empty array gives null, which Render and RenderToFile treat as no chart.
		if (buffer.length > 0)
		{
			// Only the first byte is checked; any other leading byte means the array is read as
			// plain data.
			if (buffer[0] == 'x')
			{
				// Now this is a ZLIB block.
				// We ask for an inflating stream.
				is = new  InflaterInputStream (new ByteArrayInputStream ( buffer ));
			}
			else
			{
				is = new ByteArrayInputStream(buffer);
			}
		}

		return is;
	}

	/**
	 * Pins each left and top edge to 0 px and each right and bottom edge to the given width and
	 * height when above 0, so the chart fills the output area. When both are given, a chart sized
	 * by width and height gets the same box in place of its own locations.
	 */
	private void resetLocation(VisualizationSpecification spec, int width, int height)
	{
		if (width > 0 && height > 0)
		{
			spec.setOutputSize(width, height);
		}
		LocationSpecification [] locs = spec.getLocations();
		Length pos = null;
		Length size = null;

		// With width 400 and height 300, LEFT and TOP become 0 px, RIGHT 400 px and BOTTOM 300 px;
		// any other part hits continue and keeps its value.
		for (int i = 0; i < locs.length; i++)
		{
			LocationPartType part = locs[i].getPart();
			Length fixed_size = null;
			if (LocationPartType.LEFT == part)
			{
				fixed_size = new Length(0, UnitType.PX);
			}
			else if (LocationPartType.TOP == part)
			{
				fixed_size = new Length(0, UnitType.PX);
			}
			else if (LocationPartType.RIGHT == part && width > 0)
			{
				fixed_size = new Length((float)width, UnitType.PX);
			}
			else if (LocationPartType.BOTTOM == part && height > 0)
			{
				fixed_size = new Length((float)height, UnitType.PX);
			}
			else
			{
				continue;
			}
			locs[i].setFixedValue(fixed_size);
		}
	}

}
