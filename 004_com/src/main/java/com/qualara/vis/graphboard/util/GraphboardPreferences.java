package com.qualara.vis.graphboard.util;

import com.qualara.pes.PESBrowser;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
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

/**
 * Persists Graphboard preferences such as location and size of frames as well
 * as user selection.
 * 
 */
public class GraphboardPreferences {
	/**
	 * Base name of the install-location properties file; loadStandardProperties appends
	 * ".properties".
	 */
	private static final String GRAPHBOARD_PROPERTIES = "graphboard";

	private static final String RESOURCE_GRAPHBOARD_PROPERTIES = "resource/graphboard.properties";
    
	private static final Preferences PREFERENCES;

	private static final Properties PROPERTIES;

	private static Set<String> unavailableForAggregation;

	static {
		Preferences preferences;
		try {
			preferences = Preferences
					.userNodeForPackage(GraphboardPreferences.class);
			// These keys are dropped on every class load, so a stored value for any of them never
			// survives into a new session.
			preferences.remove("experimental");
			preferences.remove("clementine");
			preferences.remove("isAutoFit");
			preferences.remove("debug");
		} catch (SecurityException securityException) {
			preferences = null;
		}
		PREFERENCES = preferences;

		// PROPERTIES holds the defaults; a value stored in PREFERENCES for the same key always
		// wins over it.
		PROPERTIES = new Properties();
		InputStream in;
		try {
			in = Graphboard.class
					.getResourceAsStream(RESOURCE_GRAPHBOARD_PROPERTIES);
			// If the resource is absent, load is given a null stream and throws; the catch logs it
			// and PROPERTIES stays empty rather than failing class initialization.
			PROPERTIES.load(in);
		} catch (Exception e) {
			Log.severe("Error reading graphboard.properties from resource file "
					+ e.toString());
		}

		// Loaded after the bundled resource, so install-location values overwrite bundled ones for
		// the same key.
		try {
			loadStandardProperties(GRAPHBOARD_PROPERTIES);
		} catch (IOException e) {
			Log.warning("Error reading " + GRAPHBOARD_PROPERTIES
					+ ".properties from install location: " + e.toString());
		}
	}

	/**
	 * Sets the location of a frame to the same as the last time it was shown
	 * and creates a component listener that persists size and location
	 * updates.
	 * <p>
	 * The keys for storing the position information are built by appending
	 * "-x", "-y", "-height", and "-width" to the prefix passed into this
	 * method.
	 * 
	 * @param frame
	 *            The frame to adjust.
	 * @param key
	 *            A prefix for the keys for stored values.
	 * @param defaultX
	 *            The x position if nothing has been persisted.
	 * @param defaultY
	 *            The y position if nothing has been persisted.
	 */
	public static void persistLocation(final Window frame, final String key,
			int defaultX, int defaultY) {
		
		// Only the position is restored here; the frame keeps its current width and height, which
		// are used just for the on-screen test.
		int x = getInt(key + "-x", defaultX);
		int y = getInt(key + "-y", defaultY);
		int width = frame.getWidth();
		int height = frame.getHeight();
		
		boolean onScreen = false;
		GraphicsDevice[] screens = GraphicsEnvironment
		.getLocalGraphicsEnvironment().getScreenDevices();
		for (int i = 0; i < screens.length; i++) {
			Rectangle bounds = screens[i].getDefaultConfiguration()
			.getBounds();
			// Each screen is shrunk by 20 pixels on every side, so a frame that overlaps a screen
			// only at its outer edge counts as off screen. For a 1920x1080 screen at 0,0 the test
			// area is 20,20 to 1900,1060.
			Rectangle visibleBounds = new Rectangle(bounds.x + 20,
					bounds.y + 20, bounds.width - 40,
					bounds.height - 40);
			if (visibleBounds.intersects(new Rectangle(x, y, width,
					height))) {
				onScreen = true;
			}
		}
		// When the saved position is off every screen, the frame keeps the location it already has
		// instead of defaulting.
		if (onScreen) {
			frame.setLocation(x, y);
		}

		frame.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				// Events fired while the frame is hidden are not persisted.
				if (frame.isVisible()) {
					saveState(key, frame);
				}
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				if (frame.isVisible()) {
					saveState(key, frame);
				}
			}
		});
	}
	
	/**
	 * Sets the size and location of a resizable frame to the same as the last
	 * time it was shown and creates a component listener that persists size and
	 * location updates.
	 * <p>
	 * The keys for storing the position information are built by appending
	 * "-x", "-y", "-height", and "-width" to the prefix passed into this
	 * method.
	 * 
	 * @param frame
	 *            The frame to adjust.
	 * @param key
	 *            A prefix for the keys for stored values.
	 * @param defaultX
	 *            The x position if nothing has been persisted.
	 * @param defaultY
	 *            The y position if nothing has been persisted.
	 * @param defaultWidth
	 *            The initial width.
	 * @param defaultHeight
	 *            The initial height.
	 */
	public static void persistLocation(final Window frame, final String key,
			int defaultX, int defaultY, int defaultWidth, int defaultHeight) {
		
		int x = getInt(key + "-x", defaultX);
		int y = getInt(key + "-y", defaultY);
		int width = getInt(key + "-width", defaultWidth);
		int height = getInt(key + "-height", defaultHeight);
		
		boolean onScreen = false;
		GraphicsDevice[] screens = GraphicsEnvironment
		.getLocalGraphicsEnvironment().getScreenDevices();
		for (int i = 0; i < screens.length; i++) {
			Rectangle bounds = screens[i].getDefaultConfiguration()
			.getBounds();
			Rectangle visibleBounds = new Rectangle(bounds.x + 20,
					bounds.y + 20, bounds.width - 40,
					bounds.height - 40);
			if (visibleBounds.intersects(new Rectangle(x, y, width,
					height))) {
				onScreen = true;
			}
		}
		if (onScreen) {
			frame.setLocation(x, y);
		}
		// A stored or default size of zero or less leaves the frame size unchanged.
		if (width > 0 && height > 0) {
			Dimension size = new Dimension(width, height);
			// The preferred size is set too, so a later pack() keeps the restored size.
			frame.setPreferredSize(size);
			frame.setSize(size);
		}

		frame.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				if (frame.isVisible()) {
					saveState(key, frame);
				}
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				if (frame.isVisible()) {
					saveState(key, frame);
				}
			}
		});
	}
	
	/**
	 * @param key
	 *            The key to get the integer for.
	 * @param defaultValue
	 *            The default if there is nothing stored for the key.
	 * @return The integer.
	 */
	public static int getInt(String key, int defaultValue) {
		// A value in PROPERTIES that does not parse as an integer is ignored, and the caller's
		// default is kept.
		String value = PROPERTIES.getProperty(key);
		if (value != null) {
			try {
				defaultValue = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		if (PREFERENCES == null) {
			return defaultValue;
		}
		// The stored preference overrides both PROPERTIES and the caller's default.
		return PREFERENCES.getInt(key, defaultValue);
	}

	/**
	 * Stores the frame's size and location, unless the frame is maximized.
	 * 
	 * @param key
	 *            The key prefix to store values for.
	 * @param frame
	 *            The frame to store size and location for.
	 */
	private static void saveState(String key, Window frame) {
		if (PREFERENCES == null) {
			return;
		}
		if (frame instanceof Frame) {
			// A maximized frame is not stored, so the last normal bounds survive the next restore.
			if ((((Frame) frame).getExtendedState() & Frame.MAXIMIZED_BOTH) == 0) {
				PREFERENCES.putInt(key + "-x", frame.getLocation().x);
				PREFERENCES.putInt(key + "-y", frame.getLocation().y);
				PREFERENCES.putInt(key + "-width", frame.getSize().width);
				PREFERENCES.putInt(key + "-height", frame.getSize().height);
			}
		} else {
			PREFERENCES.putInt(key + "-x", frame.getLocation().x);
			PREFERENCES.putInt(key + "-y", frame.getLocation().y);
			PREFERENCES.putInt(key + "-width", frame.getSize().width);
			PREFERENCES.putInt(key + "-height", frame.getSize().height);
		}
	}

	/**
	 * Returns the file for a key.
	 * <p>
	 * Filenames that are persisted are typically from the "Save" and "Open"
	 * action local to a component. Keys for filenames must therefore be local
	 * to that component.
	 * 
	 * @param key
	 *            The key to get the file for.
	 * @return The file -- this may be null.
	 */
	public static File getFile(String key) {
		final String file = getString("file-" + key, null);
		if (file == null) {
			return null;
		}
		return new File(file);
	}

	/**
	 * Adds a file to the preferences. See {@link #getFile(String)} for more
	 * information.
	 * 
	 * @param key
	 *            The key to store the file for.
	 * @param file
	 *            The file to store, if the canonical path can be obtained.
	 */
	public static void putFile(String key, File file) {
		if (PREFERENCES == null) {
			return;
		}
		try {
			// The key gets the same "file-" prefix that getFile reads back.
			PREFERENCES.put("file-" + key, file.getCanonicalPath());
		} catch (IOException e) {
			// Ignore -- don't store the path
		}
	}

	/**
	 * Returns the value of a boolean associated with a key.
	 * 
	 * @param key
	 *            The key to get the boolean for.
	 * @param defaultValue
	 *            The value, if the preference does not exist or is invalid.
	 * @return The value of the boolean associated with the key.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = PROPERTIES.getProperty(key);
		if (value != null) {
			// Any PROPERTIES value other than "true", in any case, yields false.
			defaultValue = "true".equalsIgnoreCase(value);
		}
		if (PREFERENCES == null) {
			return defaultValue;
		}
		return PREFERENCES.getBoolean(key, defaultValue);
	}

	/**
	 * Stores the value of a boolean preference.
	 * 
	 * @param key
	 *            The key to store the boolean for.
	 * @param value
	 *            The boolean for the preference.
	 */
	public static void setBoolean(String key, boolean value) {
		if (PREFERENCES == null) {
			return;
		}
		PREFERENCES.putBoolean(key, value);
	}

	/**
	 * Resets the persisted preferences, including the PES preferences.
	 */
	public static void resetPreferences() {
		try {
			if (PREFERENCES != null) {
				PREFERENCES.clear();
			}
			// Runs even when PREFERENCES is null; a BackingStoreException from clear skips it.
			PESBrowser.getPESPreferences().resetPreferences();
		} catch (BackingStoreException e) {
			Log.warning("Error clearing Preferences : " + e.getMessage());
		}
	}

	/**
	 * Returns the color for a key or {@code defaultColor} if none is stored.
	 * 
	 * @param key
	 *            The key to get the color for.
	 * @param defaultColor
	 *            The color in case nothing is stored.
	 * @return The color for the key.
	 */
	public static Color getColor(String key, Color defaultColor) {
		String colorName = getString(key, null);
		if (colorName == null) {
			return defaultColor;
		}
		// A name that ColorNaming cannot turn into a color falls back to defaultColor.
		Color color = ColorNaming.toColor(colorName);
		return color == null ? defaultColor : color;
	}

	/**
	 * Returns the string for a key or {@code defaultString} if none is stored.
	 * 
	 * @param key
	 *            The key to get the string for.
	 * @param defaultString
	 *            The string used in case nothing is stored.
	 * @return The string associated with the key.
	 */
	public static String getString(String key, String defaultString) {
		String value = PROPERTIES.getProperty(key);
		if (value != null) {
			defaultString = value;
		}
		if (PREFERENCES == null) {
			return defaultString;
		}
		return PREFERENCES.get(key, defaultString);
	}

	/**
	 * Stores a string for a key.
	 * 
	 * @param key
	 *            The key for the String.
	 * @param value
	 *            The value to store, or null to remove an existing value.
	 */
	public static void setString(String key, String value) {
		if (PREFERENCES == null) {
			return;
		}
		if (value == null) {
			// A null value removes the key, so later reads fall back to PROPERTIES or the caller's
			// default.
			PREFERENCES.remove(key);
		} else {
			PREFERENCES.put(key, value);
		}
	}

	/**
	 * Stores an integer for a key.
	 * 
	 * @param key
	 *            The key for the integer.
	 * @param value
	 *            The value to store.
	 */
	public static void setInt(String key, int value) {
		if (PREFERENCES == null) {
			return;
		}
		PREFERENCES.putInt(key, value);
	}

	/**
	 * Prints all stored preferences.
	 */
	public static void showPreferences() {
		if (PREFERENCES == null) {
			return;
		}
		try {
			String[] keys = PREFERENCES.keys();
			for (int i = 0; i < keys.length; i++) {
				String name = keys[i];
				System.out.println(name + " -> " + PREFERENCES.get(name, null));
			}
		} catch (BackingStoreException e) {
			Log.warning("Error showing Preferences : " + e.getMessage());
		}
	}

	/**
	 * Returns the font specified in preferences.
	 * 
	 * @param key
	 *            The key for the font definition.
	 * @param defaultValue
	 *            The default font.
	 * @return The font specified in preferences or the default font.
	 */
	public static Font getFont(String key, String defaultValue) {
		String font = getString(key, defaultValue);
		try {
			return toFont(font);
		} catch (Exception e) {
			Log.warning("Bad font definition : " + font + ", "
					+ e.getMessage());
			// Not guarded: a malformed defaultValue throws from here to the caller.
			return toFont(defaultValue);
		}
	}

	private static Font toFont(String description) {
		// Expected form is name-size or name-size-style, for example "Dialog-12-bold". A family
		// name containing "-" splits into too many parts and is rejected.
		String[] tokens = description.split("-");
		if (!(tokens.length == 2 || tokens.length == 3)) {
			throw new IllegalStateException("need 2 or 3 parts in font");
		}
		int size = Integer.parseInt(tokens[1]);
		String modifier = tokens.length > 2 ? tokens[2] : "plain";
		int style;
		if (modifier.equalsIgnoreCase("bold")) {
			style = Font.BOLD;
		} else if (modifier.equalsIgnoreCase("italic")) {
			style = Font.ITALIC;
		} else if (modifier.equalsIgnoreCase("bolditalic")) {
			style = Font.BOLD | Font.ITALIC;
		} else {
			// Unknown style words become plain rather than an error.
			style = Font.PLAIN;
		}
		return new Font(tokens[0], style, size);
	}

	/**
	 * @param key
	 *            The key to catch the string value for.
	 * @param defaultValue
	 *            The default in case nothing is found in the preferences.
	 * @return The float value parsed for the value associated with the key.
	 */
	public static float getFloat(String key, float defaultValue) {
		String floatString = getString(key, null);
		if (floatString == null) {
			return defaultValue;
		}
		try {
			return StringUtilities.parseFloat(floatString);
		} catch (Exception e) {
			Log.warning("Bad float : " + floatString + ", " + e.getMessage());
			return defaultValue;
		}
	}

	/**
	 * Loads properties from a file in the base Graphboard running directory.
	 * 
	 * @param fileName
	 *            The name of the file -- the extension ".properties" will be
	 *            added.
	 * @throws IOException
	 *             If there is an error reading the file.
	 */
	public static void loadStandardProperties(String fileName)
			throws IOException {
		File baseDir = BuildGraphboardDirectories.getBaseDir();
		loadProperties(new FileInputStream(new File(baseDir, fileName
				+ ".properties")));
	}

	/**
	 * Loads a set of properties into the preferences.
	 * 
	 * @param in
	 *            An input stream for the properties.
	 * @throws IOException
	 *             If there is an error reading the values.
	 */
	public static void loadProperties(InputStream in) throws IOException {
		// Later loads overwrite earlier keys and keep the rest.
		PROPERTIES.load(in);
	}

	/**
	 * Returns {@code false} if the feature is listed as unsafe for
	 * pre-aggregated data.
	 * 
	 * @param key
	 *            The name (scale, color, action, etc) to check.
	 * @return {@code true} is safe and {@code false} otherwise.
	 */
	public static boolean availableForAggregatedData(String key) {
		ensureAggregationInfoLoaded();
		return !unavailableForAggregation.contains(key);
	}

	/**
	 * Returns {@code false} if the group member is listed as unsafe for
	 * pre-aggregated data.
	 * 
	 * @param group
	 *            A namespace, such as palette or action.
	 * @param name
	 *            The name (or equivalently "id") of the group member to check
	 *            for.
	 * @return {@code true} is safe and {@code false} otherwise.
	 */
	public static boolean availableForAggregatedData(String group, String name) {
		ensureAggregationInfoLoaded();
		return !unavailableForAggregation.contains(group + "." + name);
	}

	private static void ensureAggregationInfoLoaded() {
		// Built once on first use; later changes to the two keys are not seen.
		if (unavailableForAggregation == null) {
			// An empty or missing setting gives an empty list, and everything counts as available.
			String[] palettes = StringUtilities.toArray(getString(
					"palette-unsafe-for-pre-aggregated-data", ""), ',', true);
			String[] actions = StringUtilities.toArray(getString(
					"actions-unsafe-for-pre-aggregated-data", ""), ',', true);
			unavailableForAggregation = new HashSet<String>(Arrays
					.asList(palettes));
			unavailableForAggregation.addAll(Arrays.asList(actions));
		}
	}

	// Not instantiable
	private GraphboardPreferences() {
	}

	/**
	 * Prints every stored preference, then clears them all.
	 */
	public static void main(String[] args) {
		showPreferences();
		resetPreferences();
	}

}
