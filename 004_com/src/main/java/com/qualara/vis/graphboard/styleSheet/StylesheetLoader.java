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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StylesheetLoader {

	/**
	 * Built-in specs and styles are loaded once per class and shared by all loaders.
	 */
	private static Collection<VisualizationSpecification> demoSpecs = null;
	private static Collection<StyleSheet> builtInStyles = null;

	public static final String DEFAULT_STYLE_SHEET = "stylesheet-default-file";

	private static StyleSheet graphboardDefault = null;

	private File userDir;
	private StyleSheetFactory userFactory = null;

	private static final XmlSerialization serialization = new XmlSerialization();

	private static final String STYLESHEETS = "stylesheets";
	private static final String DEMOSPEC = "demospec";
	private static final String VERSION = "version:";

	/**
	 * Constructor for StylesheetLoader. Uses a file system based StyleSheetFactory for the given user directory.
	 * @throws StyleSheetLoaderException
	 */
	public StylesheetLoader(File userDir) throws StyleSheetLoaderException{
		this.userDir = userDir;
		userFactory = StyleSheetFactory.getLocalDirectoryInstance(userDir);

		// Loads the shared built-in resources on first construction.
		init();
	}

	/**
	 * Constructor for StylesheetLoader. Use this constructor if you already have a StyleSheetFactory in hand.
	 * @throws StyleSheetLoaderException
	 */
	public StylesheetLoader(File userDir, StyleSheetFactory ssFactory) throws StyleSheetLoaderException{
		this.userDir = userDir;
		this.userFactory = ssFactory;

		init();
	}

	private void init() throws StyleSheetLoaderException {
		try{
			if(demoSpecs == null){
				demoSpecs = loadDemoSpecs();
			}
			if(builtInStyles == null){
				builtInStyles = new ArrayList<StyleSheet>();
				// Failures while reading single style sheets are logged and skipped, so this list
				// may be partial.
				builtInStyles = loadStandardStylesheets();
			}
		}
		catch(Exception e){
			throw new StyleSheetLoaderException(e);
		}
	}

	/**
	 * will return a collection of style sheet from the given directory
	 * @param dir
	 * @return a collection of style sheets.
	 * @throws StyleSheetLoaderException
	 */
	public static Collection<StyleSheet> getStyleSheetIn(File dir) throws StyleSheetLoaderException{
		StyleSheetFactory factory = StyleSheetFactory.getLocalDirectoryInstance(dir);
		return Arrays.asList( factory.getStyleSheets() );
	}

	/**
	 * @return a Collection<StyleSheet> containing all the build-in (not user-defined) style sheets
	 */
	public Collection<StyleSheet> getBuiltInStyles() {
		return builtInStyles;
	}
	/**
	 * @return a Collection<StyleSheet> containing all the user-defined (not build-in) style sheets
	 * @throws StyleSheetLoaderException
	 */
	public Collection<StyleSheet> getUserStyleSheets() throws StyleSheetLoaderException {
		// Creates the user directory on first use so listing it does not fail.
		if(!userDir.exists()){
			userDir.mkdirs();
		}
		return getStyleSheetIn(userDir);
	}
	/**
	 * @return a Collection<StyleSheet> containing all style sheets (user and built-in)
	 * @throws StyleSheetLoaderException
	 */
	public Collection<StyleSheet> getAllStyleSheets() throws StyleSheetLoaderException {
		Collection<StyleSheet> all = new ArrayList<StyleSheet>();
		all.addAll(builtInStyles);
		if(userFactory != null){
			all.addAll(Arrays.asList(userFactory.getStyleSheets()));
		}
		return all;
	}
	/**
	 * Return contents of "default" style. This could either be be a user-defined style or one of the built-in ones.
	 * This will use preferences (via GraphboardPreferences.getString()) to find which of the styles was set as
	 * default, or if no such style exists, will return the contents of the built-in stylesheet "Default".
	 * @return The contents of the default style (as opposed to the current selected one, which is the one associated
	 * with the current document.
	 * @throws StyleSheetLoaderException
	 */
	public String getDefaultStyleSheet() throws StyleSheetLoaderException{
		StyleSheet style = getDefaultStyleSheetInstance();
		return (style != null) ?  style.getStyle() : null;
	}

	/** Will return the contents of the built-in style sheet named "Default".
	 * @throws VisualizationException
	 */
	public static String getFactoryDefault() throws VisualizationException {
		// Loads built-in styles only to set graphboardDefault; if none is named "Default" this
		// throws a NullPointerException.
		if(graphboardDefault == null){
			loadStandardStylesheets();
		}
		return graphboardDefault.getStyle();
	}

	public StyleSheet getDefaultStyleSheetInstance() throws StyleSheetLoaderException{
		// Lookup order: user style with the preferred name, then a built-in one, then the built-in
		// "Default".
		String defaultName = GraphboardPreferences.getString(DEFAULT_STYLE_SHEET, "Default");

		for(StyleSheet style : getUserStyleSheets()){
			if(style.getName().equals(defaultName)){
				return style;
			}
		}

		for(StyleSheet style : builtInStyles){
			if(style.getName().equals(defaultName)){
				return style;
			}
		}

		// Use factory default
		if (null != graphboardDefault) {
			return graphboardDefault;
		} else {
			throw new IllegalStateException("Cannot reach here -- no internal style sheet");
		}
	}

	public void setFactory(StyleSheetFactory ssFactory) {
		this.userFactory = ssFactory;
	}
	/**
	 * @return the user StyleSheetFactory
	 */
	public StyleSheetFactory getFactory() {
		return userFactory;
	}

	/**
	 * @return the built-in demo specifications
	 */
	public Collection<VisualizationSpecification> getDemoSpecs(){
		return demoSpecs;
	}

	private static Collection<VisualizationSpecification> loadDemoSpecs() throws IOException, VisualizationException {
		List<VisualizationSpecification> demos = new ArrayList<VisualizationSpecification>();
		for(InputStream stream : loadPropertyFiles(DEMOSPEC).values()){
			demos.add(new VisualizationSpecification(new InputStreamReader(stream)));
		}
		return demos;
	}

	private static Collection<StyleSheet> loadStandardStylesheets() throws VisualizationException{
		Collection<StyleSheet> styles = new ArrayList<StyleSheet>();
		Map<String, InputStream> files = loadPropertyFiles(STYLESHEETS);
		for(Iterator<String> i = files.keySet().iterator(); i.hasNext(); ){
			String styleName = i.next();
			try{
				InputStream openedStream = files.get(styleName);
				StyleSheet style = new StyleSheet(styleName, openedStream);
				styles.add(style);
				// the display name of the "Default" style is the default IF and only IF the user has not yet
				// set a default style in their preferences.
				if( style.getName().equals("Default") ){
					graphboardDefault = style;
				}
			}
			catch(Exception e){
				Log.severe("Error reading style sheet " + styleName + ": " + e.toString() );
			}
		}
		return styles;
	}

	private static Map<String, InputStream> loadPropertyFiles(String type) throws VisualizationException{
		Map<String, InputStream> files = new HashMap<String, InputStream>();
		// The index lists each resource by tag type with its file in the "source" attribute.
		InputStream indexStream = StylesheetLoader.class.getResourceAsStream("/com/qualara/vis/graphboard/styleSheet/resource/3.0/styleselector.xml");
		XmlSerialization serialization = new XmlSerialization();
		Document indexDoc = serialization.parse(indexStream);
		NodeList indexNodes = indexDoc.getElementsByTagName(type);
		for(int i = 0; i < indexNodes.getLength(); i++ ){
			indexNodes.getLength();
			Element e = (Element)indexNodes.item(i);
			String resourceName = e.getAttribute("source");

			InputStream version = null;
			InputStream in = null;
			try{
				// Two streams are opened for the same resource because reading the version
				// consumes one; the other is kept for the caller.
				version = StylesheetLoader.class.getResourceAsStream("/com/qualara/vis/graphboard/styleSheet/resource/3.0/" + type + "/" + resourceName);
				in = StylesheetLoader.class.getResourceAsStream("/com/qualara/vis/graphboard/styleSheet/resource/3.0/" + type + "/" + resourceName);
				if(version == null || in == null){
					throw new IOException("Resource not found: " + resourceName);
				}
			}
			catch(Exception e1){
				version = StylesheetLoader.class.getResourceAsStream("/com/qualara/vis/graphboard/styleSheet/resource/" + resourceName);
				in =      StylesheetLoader.class.getResourceAsStream("/com/qualara/vis/graphboard/styleSheet/resource/" + resourceName);
			}
			String inVersion = findVersion(version, type, resourceName);
			// Resources with no version, an empty one, or one at most 3.0 are kept; a non-numeric
			// version throws NumberFormatException.
			if( (inVersion == null) || (inVersion.equals("")) || (Double.parseDouble(inVersion) <= Double.parseDouble("3.0"))){
				files.put(resourceName, in);
			}

		}
		// TreeMap orders results by resource name so load order is stable.
		Map<String, InputStream> files2 = new TreeMap<String, InputStream>(files);
		return files2;
	}

	private static String findVersion(InputStream stream, String filterType, String resourceName) throws VisualizationException{
		if(filterType.equals(DEMOSPEC)){
			Document doc = null;
			synchronized(serialization){
				doc = serialization.parse(stream);
			}
			String versionString = null;
			NodeList vNodes = doc.getElementsByTagName(VERSION);

			// With exactly one version element its attribute is used; otherwise the root element's
			// attribute is read.
			if (versionString == null && vNodes.getLength() == 1) {
				Element e = (Element)vNodes.item(0);
				versionString = e.getAttribute(VERSION);
			}
			else if (versionString == null) {
				Element rootElement = doc.getDocumentElement();
				versionString = rootElement.getAttribute(VERSION);
			}

			return versionString;
		}
		else{
			return parseStyleSheetForVersion(stream, resourceName);
		}
	}

	private static String parseStyleSheetForVersion(InputStream stream, String resourceName){
		InputStreamReader inputStreamReader = new InputStreamReader(stream);
		BufferedReader buf = new BufferedReader(inputStreamReader);
		String line = "";
		try{
			line = buf.readLine();
			while(line != null){
				int startingPlace = 0;
				startingPlace = line.indexOf(VERSION);
				if( startingPlace == -1){
					line = buf.readLine();
				}
				else{
					// Takes text after the marker's colon up to ";" or a space, e.g.
					// "version:2.5;" gives "2.5"; with neither, the rest of the line.
					int colon = line.indexOf(":", startingPlace);
					int semiColon = line.indexOf(";", colon + 1);
					if(semiColon == -1){
						semiColon = line.indexOf(" ", colon+1);
					}
					if (semiColon == -1) {
						return line.substring(colon + 1);
					}
					else {
						return line.substring(colon + 1, semiColon);
					}
				}
			}
		}
		catch(IOException e){
			Log.severe("Error parsing style sheet for version " + resourceName + ": " + e.toString() );
		}
		// Reached when no line holds the marker or reading fails; null keeps the resource.
		return null;
	}
}
