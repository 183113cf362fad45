package com.qualara.vis.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SourcedImage
{
	/**
	 * The image
	 */
	private final Image image;
	/**
	 * The source URL
	 */
	private final String sourceURL;

	/**
	 * The keys are held weakly. An entry can disappear once no other reference to its location
	 * string remains.
	 */
	private static final Map<String, SourcedImage> cache = Collections.synchronizedMap(new WeakHashMap<String, SourcedImage>());

	/**
	 * Key=location, Value=SourcedImage
	 */
	private static ThreadLocal<Map<String, SourcedImage>> resourceCache = new ThreadLocal<Map<String, SourcedImage>>()
	{
		/*
		 * (non-Javadoc)
		 * @see java.lang.ThreadLocal#initialValue()
		 */
		protected Map<String, SourcedImage> initialValue()
		{
			return new HashMap<String, SourcedImage>();
		}

	};

	/**
	 * Constructs a new instance.
	 * @param image
	 *            The image.
	 * @param imageLocation
	 *            The image's URL.
	 */
	private SourcedImage(Image image, URL imageLocation)
	{
		this.image = image;
		sourceURL = imageLocation.toString();
	}

	/**
	 * Constructs a new instance. Used for resources
	 * @param image
	 *            The image
	 * @param path
	 *            The path
	 */
	private SourcedImage(Image image, String path)
	{
		this.image = image;
		sourceURL = "file://" + new File(path).getAbsolutePath(); //$NON-NLS-1$
	}

	/**
	 * Gets the image for this <code>SourcedImage</code>.
	 * @return the image
	 */
	public Image getImage()
	{
		return image;
	}

	/**
	 * Gets the URL of this <code>SourcedImage</code>.
	 * @return the URL
	 */
	public String getSourceURL()
	{
		return sourceURL;
	}

	/**
	 * Creates a <code>SourcedImage</code> from the specified <i>location</i>.
	 * @param location
	 *            the location ( usually a url or local file)
	 * @return the <code>SourcedImage</code>
	 */
	public static SourcedImage createSourcedImage(String location)
	{
		if (location == null || location.length() == 0)
		{
			return null;
		}
		// first check our resource cache
		SourcedImage resourceImage = resourceCache.get().get(location);
		if (resourceImage != null)
		{
			return resourceImage;
		}
		// If we have one in the cache, then return immediately.
		SourcedImage result = cache.get(location);
		if (result != null)
		{
			return result;
		}
		try
		{ // then try to read this in from a URL.
			URL imageURL;
			try
			{ // is it already in URL format?
				if (location.startsWith("url(")) { //$NON-NLS-1$
					// This strips the CSS-style wrapper. For example, "url( a.png )" becomes
					// "a.png".
					imageURL = new URL(location.substring(4, location.length() - 1).trim());
				}
				else
				{
					imageURL = new URL(location);
				}
				// Toolkit images load asynchronously, so the pixel data may not be ready when this
				// returns.
				Image image = Toolkit.getDefaultToolkit().createImage(imageURL);
				result = new SourcedImage(image, imageURL);
			}
			catch (Exception exc)
			{
				// try and treat it as local file
				File f = new File(location);
				if (f.canRead())
				{
					// The location is replaced by the canonical path. A file image is therefore
					// cached under that path, not under the string passed in.
					location = f.getCanonicalPath();
					Toolkit tk = Toolkit.getDefaultToolkit();
					Image image = tk.createImage(location);
					result = new SourcedImage(image, location);
				}
				else
				{
					URL url = SourcedImage.class.getClassLoader().getResource(location);
					if (url == null)
					{
						result = null;
					}
					else
					{
						Image image = Toolkit.getDefaultToolkit().createImage(url);
						// A classpath image is named by its location string, not by the resolved
						// resource URL.
						result = new SourcedImage(image, location);
					}
				}
			}
		}
		catch (Exception exc)
		{
			Log.warning("Could not access image: " + location + " because " + exc); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A failed lookup stores null. Because null is treated as a miss, the next call retries
		// the load.
		cache.put(location, result);
		return result;
	}

	/**
	 * Places a <code>SourcedImage</code>, comprised of the supplied <i>location</i> and <i>image</i>, in the local
	 * cache.
	 * @param location
	 *            the URL of the image
	 * @param image
	 *            the image
	 */
	public static void putResource(String location, Image image)
	{
		SourcedImage sourcedImage = new SourcedImage(image, location);
		resourceCache.get().put(location, sourcedImage);
		// Only the thread-local map is cleared by clearResources. The shared cache keeps this
		// entry until its key is collected.
		cache.put(location, sourcedImage);
	}

	public static SourcedImage base64ToImage(String b64)
	{
		try
		{
			if (b64 == null)
			{
				return null;
			}
			// Invalid Base64 throws IllegalArgumentException, which the IOException handler does
			// not catch.
			byte[] imageData = Base64.getDecoder().decode(b64);
			// ImageIO.read returns null when no reader recognises the data. That null image is
			// still wrapped.
			BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(imageData));
			return new SourcedImage(bufferedImage, "");
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * Clears the local cache
	 */
	public static void clearResources()
	{
		resourceCache.get().clear();
	}
}
