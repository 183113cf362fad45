package com.qualara.vis.mapio;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLStreamHandler;

@Copyright("\r\n" +
		"\r\n" +
		"Licensed Materials - Property of IBM\r\n" +
		"\r\n" +
		"IBM SPSS Products: Visualization Designer\r\n" +
		"\r\n" +
		"\u00a9 Copyright IBM Corp. 2012\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with IBM Corp.\r\n" +
		"\r\n")
/**
 * <p>
 * Resolve map URIs.
 * </p>
 * 
 * <p>
 * For map files the default is "file" (if the path names a readable file) otherwise the path is parsed as a URI.
 * Only "file", "xibmsmz" and "spsscr" URIs are accepted.
 * </p>
 * 
 * <p>
 * If an xibmsmzHandler is set, "xibmsmz" URIs are opened with it; otherwise URIs are opened via java.net.URI.toURL().
 * </p>
 */
public final class MapURIResolver 
{
	
	/**
	 * URLStreamHandler to open xibmsmz URLs
	 */
	private URLStreamHandler         xibmsmzHandler  = null;

	/**
	 * Every caller shares this one instance, so the map directory and the handler set on it apply
	 * to all of them.
	 */
	private static final MapURIResolver INSTANCE=new MapURIResolver();
	
	private File mapFileDirectory;


	public static MapURIResolver getInstance()
	{
		return INSTANCE;
	}
	
	public void setMapDirectory(File dir)
	{
		mapFileDirectory=dir;
	}
	
	/**
	 * Set the URLStreamHandler for the "xibmsmz" URI to the value (or none, when this parameter is null).
	 * 
	 * @param xibmsmzHandler a URLStreamHandler that can resolve "xibmsmz"-scheme URIs
	 */
	public void setXibmsmzHandler(URLStreamHandler xibmsmzHandler)
	{
		this.xibmsmzHandler = xibmsmzHandler;
	}
	
	/**
	 * Return the URI for the given map file name or path.
	 *
	 */
	URI toURI(String mapFile) throws BadParameterException
	{
		try
		{
			Log.entering(mapFile);
				
			// -------------
			// sanity checks
			// -------------
			if (mapFile == null)
			{
				throw new BadParameterException("mapFile", null);
			}
			
			
			String path	= mapFile;
		
			// Names without the .smz extension are resolved against the map directory.
			if ( !mapFile.endsWith(".smz") )
			{
				File mapFileName = new File( mapFileDirectory, mapFile + ".smz" );
				path = mapFileName.getAbsolutePath();
			}

			// ----------------------------------------------------------------
			// Use the file if it is readable, otherwise interpret the path
			// as a URI.
			// ----------------------------------------------------------------
			java.io.File file	= new java.io.File(path);
			URI uri = null;
			// A readable local file always becomes a file URI. Only when no such file exists is
			// the path parsed as URI text.
			if (file.canRead())
			{
				uri = file.toURI();
			}
			else
			{
				try
				{
					uri	= new URI(path);
				}
				catch(URISyntaxException e)
				{
					throw new BadParameterException("mapFile", mapFile);
				}
			}
			
			String scheme = uri.getScheme();
			// A relative URI has no scheme and is rejected here along with every scheme outside
			// the three listed.
			if ((scheme == null) || (!scheme.equals("file") && !scheme.equals("xibmsmz") && !scheme.equals("spsscr")))
			{
				throw new BadParameterException("source", mapFile);
			}
			
			
			Log.exiting(uri);
			return uri;
		}
		catch(BadParameterException e)
		{
			Log.throwing(e);
			throw e;
		}
	}
	
	/**
	 * Open a stream which can be used to read the data referenced by this URI.
	 */
	InputStream openStream(URI uri) throws IOException
	{ 
		String scheme = uri.getScheme();
		
		URL url;
		
		// "xibmsmz" URIs are opened with the configured handler, all others via URI.toURL()
		if (xibmsmzHandler != null && "xibmsmz".equals(scheme))
		{
			String host = uri.getHost();
			int port = uri.getPort();
			String path = uri.getRawPath();
			if (path == null || scheme == null) {
				throw new MalformedURLException("Cannot convert '" + uri.toString() + "' to URL for xibmsmz handler"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The raw path keeps its percent-escapes as it is passed to the handler.
			url = new URL(scheme, host, port, path, xibmsmzHandler);
		}
		else
		{
			url = uri.toURL();
		}
		return url.openStream();
	}


}
