package com.qualara.vis.graphboard.styleSheet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.XmlSerialization;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the built-in, user and demo style sheets and specifications.
 */

public class StylesheetLoader
{

	/**
	 * Resource based demo Specifications
	 */
	private static Collection<VisualizationSpecification> demoSpecs = null;
	/**
	 * Built in style sheets
	 */
	private static Collection<StyleSheet> builtInStyles = null;
	/**
	 * Preference key for the name of the default style sheet
	 */
	public static final String DEFAULT_STYLE_SHEET = "stylesheet-default-file";

	/**
	 * the default Style sheet
	 */
	private static StyleSheet graphboardDefault = null;

	/**
	 * This directory is created on demand when user style sheets are listed.
	 */
	private File userDir = null;

	/**
	 * Factory for user (non-built-in) Style sheets
	 */
	private StyleSheetFactory userFactory = null;

	/**
	 * This serializer is shared by all loaders, so parses through it are synchronized.
	 */
	private static final XmlSerialization serialization = new XmlSerialization();

  private static final String STYLESHEETS = "stylesheets";
	private static final String DEMOSPEC = "demospec";



  /**
	 * Marker preceding the version of a specification or style sheet
	 */
	private static final String VERSION = "version:";


  /**
	 * Create a StylesheetLoader, get context information etc
		 * @param userDirectory directory of user stylesheets
	 * @throws StyleSheetLoaderException exception encoutnered during loading
	 */
	public StylesheetLoader(File userDirectory) throws StyleSheetLoaderException
	{
		this.userDir = userDirectory;
		this.userFactory = StyleSheetFactory.getLocalDirectoryInstance(userDirectory);

		// Demo specs and built-in sheets are static. They are loaded by the first instance only
		// and shared by all later instances.
		init();
	}

	/**
	 * Create a StylesheetLoader, get context information etc
	 * @param userDirectory directory of user stylesheets
	 * @param factory factory for user style sheets
	 * @throws StyleSheetLoaderException exception encoutnered during loading
	 */
	public StylesheetLoader(File userDirectory, StyleSheetFactory factory) throws StyleSheetLoaderException 
	{	
		this.userDir = userDirectory;
		this.userFactory = factory;
		
		init();
	}

	/**
	 * Load the demo specs and built-in style sheets if not loaded yet
	 * @throws StyleSheetLoaderException exception encountered during loading
	 */
	private void init() throws StyleSheetLoaderException 
	{		
		try
		{
			if (null == demoSpecs)
				demoSpecs = loadDemoSpecs();
			
			if (null == builtInStyles)
			{
				builtInStyles = new ArrayList<StyleSheet>();
				// This call also sets graphboardDefault when a built-in named "Default" loads.
				builtInStyles = loadStandardStylesheets();
			}
		}
		catch (Exception e)
		{
			// Any failure while loading is wrapped, so callers only need to handle
			// StyleSheetLoaderException.
			throw new StyleSheetLoaderException(e);
		}
	}
	

	/**
	 * Load style sheets in a directory
	 * @param dir to fetch style sheets from
	 * @return collection of style sheets
	 * @throws StyleSheetLoaderException exception encountered accessing style directory
	 */
	public static Collection<StyleSheet> getStyleSheetIn(File dir) throws StyleSheetLoaderException
	{
		return Arrays.asList(StyleSheetFactory.getLocalDirectoryInstance(dir).getStyleSheets());
	}

	/**
	 * @return collection of built in style sheets
	 */
	public Collection<StyleSheet> getBuiltInStyles()
	{		
		return builtInStyles;
	}

	/**
	 * Get user style sheets
	 * @return collection of user style sheets
	 * @throws StyleSheetLoaderException exception encountered loading user style sheets
	 */
	public Collection<StyleSheet> getUserStyleSheets() throws StyleSheetLoaderException
	{
		// The directory is created if missing, so a first run yields an empty list instead of an
		// error.
		if (!userDir.exists())
		{
			userDir.mkdirs();
		}	
		return getStyleSheetIn(userDir);
	}
	
	/**
	 * Get all style sheets
	 * @return collection of built in and user style sheets
	 * @throws StyleSheetLoaderException exception encountered loading user style sheets
	 */
	public Collection<StyleSheet> getAllStyleSheets() throws StyleSheetLoaderException 
	{		
		Collection<StyleSheet> all = new ArrayList<StyleSheet>();
		all.addAll(builtInStyles);
		// With no factory set, only built-in sheets are returned.
		if (null != userFactory)
		{
			all.addAll(Arrays.asList(userFactory.getStyleSheets()));
		}
		return all;
	}

	
	/**
	 * Get the style text of the default style sheet
	 * @return default style sheet
	 * @throws StyleSheetLoaderException default style sheet
	 */
	public String getDefaultStyleSheet() throws StyleSheetLoaderException 
	{	
		StyleSheet st = getDefaultStyleSheetInstance();
		return st != null ? st.getStyle() : null;
	}

	/**
	 * Get the style text of the built in default style sheet
	 * @return the built in default style sheet
	 * @throws VisualizationException Stylesheet not found or initialized
	 */
	public static String getFactoryDefault() throws VisualizationException
	{
		// graphboardDefault is set only when a built-in sheet named "Default" was read
		// successfully.
		if (null == graphboardDefault)
		{
			loadStandardStylesheets();
		}
		return graphboardDefault.getStyle();
	}
	
	/**
	 * Get the default stylesheet, use factory default stylesheet if all else fails
	 * @return StyleSheet the default style sheet
	 * @throws StyleSheetLoaderException exception caught looking for default style sheet
	 */
	public StyleSheet getDefaultStyleSheetInstance() throws StyleSheetLoaderException
	{
		// User sheets are searched before built-in ones, so a user sheet whose name matches the
		// preference wins over a built-in with the same name.
		String def = GraphboardPreferences.getString(DEFAULT_STYLE_SHEET, "Default");
		StyleSheet st = null;
		Iterator style = getUserStyleSheets().iterator();
		while (style.hasNext())
		{
			st = (StyleSheet)style.next();
			if (st.getName().equals(def))
			{
				return st;
			}
		}
		style = builtInStyles.iterator();
		while (style.hasNext())
		{
			st = (StyleSheet)style.next();
			if (st.getName().equals(def))
			{
				return st;
			}
		}
		
		if (null != graphboardDefault)
		{
			return graphboardDefault;
		}
		// This is reached only when neither the preferred name nor a built-in "Default" could be
		// found.
		throw new IllegalStateException("Cannot reach here -- no internal style sheet");
	}
	
	
	/**
	 * Set the factory for user style sheets
	 * @param fact style sheet factory
	 */
	public void setFactory(StyleSheetFactory fact)
	{
		userFactory = fact;
	}

	/**
	 * Return a list of demo visualization specifications.
	 * Each element in the list is a <code>VisualizationSpecification</code>.
	 * @return A <code>List</code> of demo specifications for graphboard.
	 */
	public Collection<VisualizationSpecification> getDemoSpecs()
	{
		return demoSpecs;
	}

	/**
	 * Internal helper to read demo specs from fixed locations.
	 * @return A <code>List</code> of demo specifications for graphboard.
	 * @throws IOException Reading of demo specs failed
	 * @throws VisualizationException Creating specs from files failed
	 */
	private static Collection<VisualizationSpecification> loadDemoSpecs() throws IOException, VisualizationException
	{
		Collection<VisualizationSpecification> specs = new ArrayList<VisualizationSpecification>();

		// The map is sorted by source name, so demo specs are added in alphabetical order of their
		// resource names.
		Map<String, InputStream> p = loadPropertyFiles(DEMOSPEC);

		for (InputStream stream : p.values())

		{
			specs.add(new VisualizationSpecification(new InputStreamReader(stream)));
		}
		return specs;
	}

	/**
	 * Load style sheet definitions from a fixed location.
	 * @return collection of the built in style sheets
	 * @throws VisualizationException Problems encountered during the load.
	 */
	private static Collection<StyleSheet> loadStandardStylesheets() throws VisualizationException
	{
		Collection<StyleSheet> styles = new ArrayList<StyleSheet>();
		String filename = STYLESHEETS;
		Map<String,InputStream> p = loadPropertyFiles(filename);

		for (String fname : p.keySet())
		{
			try
			{
				InputStream stream = p.get(fname);
        StyleSheet style = new StyleSheet(fname, stream);
        styles.add(style);
        if (style.getName().equals("Default"))
		      graphboardDefault = style;
			}
			catch (Exception e)
			{
				// A built-in sheet that cannot be read is logged and left out, and the rest still
				// load.
				Log.severe("Error reading style sheet " + fname + ": " + e.toString());
			}
		}
		return styles;
	}

	/**
	 * Load the resources listed in the style selector xml under a tag
	 * @param tagName name of tag to search for
	 * @return map of source name to stream, sorted by name
	 * @throws VisualizationException exception caught by loading xml
	 */
	private static Map<String, InputStream> loadPropertyFiles(String tagName) throws VisualizationException
	{		
		Map<String,InputStream> filesToVersions = new HashMap<String, InputStream>();
		// The selector xml lists every built-in resource under the given tag, each in a "source"
		// attribute.
		InputStream stream =  StylesheetLoader.class.getResourceAsStream("/com/qualara/vis/graphboard/styleSheet/resource/2.7/styleselector.xml");

		Document root = new XmlSerialization().parse(stream);
		NodeList topNodes = root.getElementsByTagName(tagName);
		
		for (int i = 0; i < topNodes.getLength(); i++)
        {
			InputStream toReadFrom = null;
			InputStream toGetVersion = null;
            Element e = (Element) topNodes.item(i);
            
            String source = e.getAttribute("source");
            try
            {				
                // Two streams are opened on the same resource because reading the version consumes
                // one of them, and the other must stay unread for loading.
                toReadFrom = StylesheetLoader.class.getResourceAsStream("/com/qualara/vis/graphboard/styleSheet/resource/2.7/" + tagName + "/" +source);
                toGetVersion = StylesheetLoader.class.getResourceAsStream("/com/qualara/vis/graphboard/styleSheet/resource/2.7/" + tagName + "/" + source);
                if (toReadFrom == null || toGetVersion == null)
                    throw new IOException("Resource not found: " + source);
            }
            catch (Exception resEx)
            {
            	toReadFrom = StylesheetLoader.class.getResourceAsStream("/com/qualara/vis/graphboard/styleSheet/resource/"+source);
            	toGetVersion = StylesheetLoader.class.getResourceAsStream("/com/qualara/vis/graphboard/styleSheet/resource/" + source);

            }
            
            // Only keep resources whose version is not newer than 2.7
            String version = findVersion(toGetVersion, tagName, source);
            // A resource with no version is kept. Otherwise the versions are compared as numbers:
            // "2.5" is kept and "3.0" is dropped. A non-numeric version throws
            // NumberFormatException.
            if (version == null || version.equals("") || Double.parseDouble(version) <= Double.parseDouble("2.7"))
                filesToVersions.put(source, toReadFrom);
            }
		return new TreeMap<String, InputStream>(filesToVersions);
	}

	/**
	 * Helper method to find the version number of the spec or style sheet.
	 * @param stylespec specification xml
	 * @param tagName tag of interest
	 * @param fileName n ame of file
	 * @return the version, or null or empty if none was found
	 * @throws VisualizationException exception while parsing
	 */
	private static String findVersion(InputStream stylespec, String tagName, String fileName) throws VisualizationException
	{
		if (tagName.equals(DEMOSPEC))
		{
			Document d;
			// The serializer is a shared static, so parses through it are serialized across
			// threads.
			synchronized (serialization)
			{
				d = serialization.parse(stylespec);
			}
			
			String version = null;
			NodeList children = d.getElementsByTagName(VERSION);
			// Use a single version element if present, otherwise the document element
			if (version == null && children.getLength() == 1)
			{
				version = ((Element)children.item(0)).getAttribute(VERSION);
			}
			else if (version == null)
			{
				version = d.getDocumentElement().getAttribute(VERSION);
			}
			return version;
		}
		else
			return parseStyleSheetForVersion(stylespec, fileName);
	}
	
	/**
	 * Parse stylesheet for the version number
	 * The version is taken from the first line containing the version marker.
	 * @param stylesheet the stylesheet
	 * @param filename name of the stylesheet (for loggigng)
	 * @return String the value of the version if it exists
	 */
	private static String parseStyleSheetForVersion(InputStream stylesheet, String filename)
	{
		InputStreamReader readie = new InputStreamReader(stylesheet);
		BufferedReader reader = new BufferedReader(readie);
		
		try
        {
    		String line = reader.readLine();
    		while (line != null)
    		{
    			int vers = line.indexOf(VERSION);
    			if (vers == -1)
    			{
    				line = reader.readLine();
    				continue;
    			}
    			// The text between the colon after the marker and the next ";" is returned.
    			// Without a ";", it ends at the next space, or failing that at the end of the
    			// line. For example, "version:2.7;" yields "2.7".
    			int colonIndex = line.indexOf(":", vers);
    			int semiIndex = line.indexOf(";", colonIndex+1);
    			if (semiIndex == -1)
    			{
    				semiIndex = line.indexOf(" ", colonIndex+1);
    			}
    			if (semiIndex == -1)
    			{
    				return line.substring(colonIndex + 1);
    			}
    			
    			return line.substring(colonIndex + 1, semiIndex);    		
    		}
            // A sheet with no version line returns null, so it is kept by the filter.
            return null;

		}
		catch (IOException e)
		{
        	Log.severe("Error parsing style sheet for version " + filename + ": " + e.toString());
        	return null;
		}
	}

}
