package com.qualara.vis.graphboard.util;

import com.qualara.pes.jaxws.PESBrowser;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

@SuppressWarnings("boxing")
public class GraphboardPreferences {

	private final static String GRAPHBOARD_PROPERTIES = "graphboard"; // name of preferences file installed, in same dir as the application files
	private final static String RESOURCE_GRAPHBOARD_PROPERTIES = "resource/graphboard.properties"; // name of preferences file *in* our jar, from a resource stream

	private static final Preferences PREFERENCES;
	private static final Properties PROPERTIES;
	private static Set<String> unavailableForAggregation;

	static {
		// If the preferences node cannot be opened, PREFERENCES stays null and every getter falls
		// back to the properties or the default, and every setter does nothing.
		Preferences prefs = null;
		try {
			prefs = Preferences.userNodeForPackage(GraphboardPreferences.class);
			// These keys must not be kept in the user's preferences
			prefs.remove("experimental");
			prefs.remove("clementine");
			prefs.remove("isAutoFit");
			prefs.remove("debug");

		} catch (SecurityException ignored) {
			prefs = null;
		}
		PREFERENCES = prefs;

		PROPERTIES = new Properties();
		InputStream is = null;

		// The properties bundled in the jar are loaded first; the installed file then loads into
		// the same object, so its values override the bundled ones.
		try {
			is = Graphboard.class.getResourceAsStream(RESOURCE_GRAPHBOARD_PROPERTIES);
			PROPERTIES.load(is);
		} catch (Exception e) {
			Log.severe("Error reading graphboard.properties from resource file " + e.toString());
		}

		try {
			// BuildGraphboardDirectories is initialised here, so its base directory must be
			// resolvable without reading these preferences.
			loadStandardProperties(GRAPHBOARD_PROPERTIES);
		} catch (IOException e) {
			Log.warning("Error reading graphboard.properties from install location: " + e.toString());
		}
	}

	/**
	 * Only the position is restored; the size stays as the window already has it, although
	 * saveState still writes width and height.
	 */
	public static void persistLocation(final Window window, final String key, int defaultX, int defaultY) {
		defaultX = getInt(key + "-x", defaultX);
		defaultY = getInt(key + "-y", defaultY);
		int defaultWidth = window.getWidth();
		int defaultHeight = window.getHeight();

		// Is this actual position valid?
		final Rectangle loadedWindowBounds = new Rectangle(defaultX, defaultY, defaultWidth, defaultHeight);
		// Check if we can find a device that has the loaded window location
		GraphicsDevice[] gds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

		marchdevices: for (int i = 0; i < gds.length; i++) {
			GraphicsDevice gd = gds[i];

			GraphicsConfiguration gc = gd.getDefaultConfiguration();
			final Rectangle deviceBounds = gc.getBounds();
			// The screen is shrunk by 20 pixels on each side, so a saved position that only
			// overlaps a screen's edge is not restored and the window keeps its current location.
			final Rectangle deviceScreenArea = new Rectangle(deviceBounds.x + 20, deviceBounds.y + 20, deviceBounds.width - 40, deviceBounds.height - 40);
			if (deviceScreenArea.intersects(loadedWindowBounds)) {
				window.setLocation(defaultX, defaultY);
				break marchdevices;
			}
		}

		// Register a component listener
		window.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Events fired before the window is shown would otherwise overwrite the saved
				// bounds with the initial ones.
				if (window.isVisible()) { // filter out initial events
					saveState(key, window);
				}
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				if (window.isVisible()) { // filter out initial events
					saveState(key, window);
				}
			}
		});
	}

	public static void persistLocation(final Window window, final String key, int defaultX, int defaultY, int defaultWidth, int defaultHeight) {
		defaultX = getInt(key + "-x", defaultX);
		defaultY = getInt(key + "-y", defaultY);
		defaultWidth = getInt(key + "-width", defaultWidth);
		defaultHeight = getInt(key + "-height", defaultHeight);
		
		// Is this actual position valid?
		final Rectangle loadedWindowBounds = new Rectangle(defaultX, defaultY, defaultWidth, defaultHeight);
		// Check if we can find a device that has the loaded window location
		GraphicsDevice[] gds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

		marchdevices:
		for (int i = 0; i < gds.length; i++) {
			GraphicsDevice gd = gds[i];

			GraphicsConfiguration gc = gd.getDefaultConfiguration();
			final Rectangle deviceBounds = gc.getBounds();
			final Rectangle deviceScreenArea = new Rectangle(deviceBounds.x + 20, deviceBounds.y + 20, deviceBounds.width - 40, deviceBounds.height - 40);
			if (deviceScreenArea.intersects(loadedWindowBounds)) {
				window.setLocation(defaultX, defaultY);
				break marchdevices;
			}
		}
		// A stored or default size of zero or less is ignored, leaving the window's own size.
		if (defaultWidth > 0 && defaultHeight > 0) {
			Dimension d = new Dimension(defaultWidth, defaultHeight);
			window.setPreferredSize(d);
			window.setSize(d);
		}
		// Register a component listener
		window.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (window.isVisible()) { // filter out initial events
					saveState(key, window);
				}
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				if (window.isVisible()) { // filter out initial events
					saveState(key, window);
				}
			}
		});
	}

	/**
	 * Lookup order: the default, then the properties value if it parses, then the user's
	 * preferences; a bad number in the properties is silently dropped.
	 */
	public static int getInt(final String key, int defaultVal) {
		String property = PROPERTIES.getProperty(key);
		if (property != null) {
			try {
				defaultVal = Integer.parseInt(property);
			} catch (NumberFormatException nfe) {
				// Ignore number format errors
			}
		}
		if (PREFERENCES == null)
			return defaultVal;
		else
			return PREFERENCES.getInt(key, defaultVal);
	}

	private static void saveState(final String key, final Window window) {
		if (PREFERENCES == null)
			return;
		if (window instanceof Frame) {
			final int extendedState = ((Frame) window).getExtendedState();
			//
			// we only save normal state, else we revert to a maximized window,
			// etc.
			//
			if ((extendedState & (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT)) == 0) {
				PREFERENCES.putInt(key + "-x", window.getLocation().x);
				PREFERENCES.putInt(key + "-y", window.getLocation().y);
				PREFERENCES.putInt(key + "-width", window.getSize().width);
				PREFERENCES.putInt(key + "-height", window.getSize().height);
			}
		} else {
			PREFERENCES.putInt(key + "-x", window.getLocation().x);
			PREFERENCES.putInt(key + "-y", window.getLocation().y);
			PREFERENCES.putInt(key + "-width", window.getSize().width);
			PREFERENCES.putInt(key + "-height", window.getSize().height);
		}
	}

	public static File getFile(String key) {
		final String path = getString("file-" + key, null);
		if (path == null)
			return null;
		return new File(path);
	}

	public static void putFile(String key, File file) {
		if (PREFERENCES == null)
			return;
		try {
			key = "file-" + key;
			// The canonical path is stored; if it cannot be resolved nothing is saved.
			String path = file.getCanonicalPath();
			PREFERENCES.put(key, path);
		} catch (IOException e) {
			// fail silently
		}
	}

	public static boolean getBoolean(final String key, boolean defaultVal) {
		String property = PROPERTIES.getProperty(key);
		if (property != null) {
			// Any properties value other than "true" in any case reads as false, not as the
			// default.
			defaultVal = "true".equalsIgnoreCase(property);
		}
		if (PREFERENCES == null)
			return defaultVal;
		else
			return PREFERENCES.getBoolean(key, defaultVal);
	}

	public static void setBoolean(final String key, final boolean value) {
		if (PREFERENCES == null)
			return;
		PREFERENCES.putBoolean(key, value);
	}

	public static void resetPreferences() {
		try {
			if (PREFERENCES != null) {
				PREFERENCES.clear();
			}
			// Clears PES Preferences also
			PESBrowser.getPESPreferences().resetPreferences();

		} catch (BackingStoreException e) {
			Log.warning("Error clearing Preferences : " + e.getMessage());
		}
	}

	public static Color getColor(final String key, final Color defaultVal) {
		final String name = getString(key, null);
		if (name == null)
			return defaultVal;
		final Color c = ColorNaming.toColor(name);
		return c == null ? defaultVal : c;

	}

	public static String getString(final String key, final String defaultVal) {
		String property = PROPERTIES.getProperty(key);
		String valueToUse = property != null ? property : defaultVal;
		if (PREFERENCES == null)
			return valueToUse;
		else
			return PREFERENCES.get(key, valueToUse);
	}

	public static void setString(final String key, final String value) {
		if (PREFERENCES == null)
			return;
		if (value == null) {
			PREFERENCES.remove(key);
		} else {
			PREFERENCES.put(key, value);
		}
	}

	public static void setInt(final String key, final int value) {
		if (PREFERENCES == null)
			return;
		PREFERENCES.putInt(key, value);
	}

	/**
	 * Show the key/value pairs stored in the preferences
	 */
	public static void showPreferences() {
		if (PREFERENCES == null)
			return;
		try {
			final String[] keys = PREFERENCES.keys();
			for (int i = 0; i < keys.length; i++) {
				final String key = keys[i];
				System.out.println(key + " -> " + PREFERENCES.get(key, null));
			}
		} catch (BackingStoreException e) {
			Log.warning("Error showing Preferences : " + e.getMessage());
		}
	}

	/**
	 * Get a font from a definition of the form family-size[-style]
	 * 
	 * @param key
	 *            key for font
	 * @param defaultValue
	 *            if specified value can't be decoded, use this
	 * @return Font
	 */
	public static Font getFont(final String key, final String defaultValue) {
		// We should handle trouble in the preferences regarding fonts
		// i.e. a user might change the font value - we need to handle
		// this inconsistency graceously
		String fs = getString(key, defaultValue);
		try {
			return toFont(fs);
		} catch (Exception e) {
			Log.warning("Bad font definition : " + fs + ", " + e.getMessage());
			// The default is parsed without a catch, so a bad default throws to the caller.
			return toFont(defaultValue);
		}
	}

	/**
	 * Create a Font from a definition
	 * 
	 * @param fs
	 *            font (re)presentation
	 * @return Font font
	 * @throws IllegalStateException
	 *             on bad font rep
	 */
	private static Font toFont(final String fs) {
		// Because the definition is split on '-', a family name that contains '-' gives too many
		// parts and is rejected; e.g. "Arial-12-bold" gives Arial, bold, 12.
		final String[] parts = fs.split("-");
		if (parts.length != 2 && parts.length != 3)
			throw new IllegalStateException("need 2 or 3 parts in font");
		final int size = Integer.parseInt(parts[1]);
		final String s = parts.length > 2 ? parts[2] : "plain";
		int style;
		if (s.equalsIgnoreCase("bold"))
			style = Font.BOLD;
		else if (s.equalsIgnoreCase("italic"))
			style = Font.ITALIC;
		else if (s.equalsIgnoreCase("bolditalic"))
			style = Font.BOLD | Font.ITALIC;
		else
			style = Font.PLAIN;
		return new Font(parts[0], style, size);
	}

	public static float getFloat(final String key, final float def) {
		final String str = getString(key, null);
		if (str == null)
			return def;
		try {
			return StringUtilities.parseFloat(str);
		} catch (Exception e) {
			Log.warning("Bad float : " + str + ", " + e.getMessage());
			return def;
		}
	}

	/**
	 * Load the installed properties file. The properties file name is composed
	 * from the supplied base name and '.properties', in the base directory
	 * 
	 * @param base
	 *            String
	 * @throws IOException
	 *             on problems reading the properties file
	 */
	public static void loadStandardProperties(final String base) throws IOException {
		final File dir = BuildGraphboardDirectories.getBaseDir();
		// The stream is never closed here, and a missing file surfaces as an IOException to the
		// caller.
		loadProperties(new FileInputStream(new File(dir, base + ".properties")));
	}

	/**
	 * Load a properties file via stream
	 * 
	 * @param is
	 *            InputStream
	 * @throws IOException
	 *             on errors reading
	 */
	public static void loadProperties(final InputStream is) throws IOException {
		PROPERTIES.load(is);
	}

	public static boolean availableForAggregatedData(String methaphor) {
		ensureAggregationInfoLoaded();
		return !unavailableForAggregation.contains(methaphor);
	}

	public static boolean availableForAggregatedData(String methaphor, String type) {
		ensureAggregationInfoLoaded();
		// Entries for an action take the form "metaphor.type".
		return !unavailableForAggregation.contains(methaphor + "." + type);
	}

	private static void ensureAggregationInfoLoaded() {
		// The set is built once, on first use, and later changes to these settings are not seen;
		// this check is not synchronized.
		if (unavailableForAggregation == null) {
			// Palette entries and actions that are not safe for pre-aggregated data
			String[] paletteMethaphors = StringUtilities.toArray(getString("palette-unsafe-for-pre-aggregated-data", ""), ',', true);
			String[] actionMethaphors = StringUtilities.toArray(getString("actions-unsafe-for-pre-aggregated-data", ""), ',', true);

			unavailableForAggregation = new HashSet<String>(Arrays.asList(paletteMethaphors));
			unavailableForAggregation.addAll(Arrays.asList(actionMethaphors));
		}
	}

	private GraphboardPreferences() {
	}

	public static void main(String[] args) {
		showPreferences();
		resetPreferences();
	}
}
