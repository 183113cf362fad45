package com.qualara.vis.graphboard;

import com.jgoodies.looks.FontPolicies;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.qualara.vis.graphboard.laf.PlasticUITheme;
import com.qualara.vis.graphboard.laf.SpssPlasticXPLookAndFeel;
import com.qualara.vis.graphboard.licensing.GraphboardLicenseInfoProvider;
import com.qualara.vis.graphboard.licensing.LicensingLoader;
import com.qualara.vis.graphboard.styleSheet.StyleSheet;
import com.qualara.vis.graphboard.styleSheet.StyleSheetLoaderException;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Main method launcher for Graphboard application.
 * Creates the Graphboard, sets initial parameters and makes the application visible.
 */

public class GraphboardApp implements Runnable {

	//private fields
	private final VizDesignerOptions options;

	//constructs
	public GraphboardApp(final VizDesignerOptions options) {
		this.options = options;
	}

	public static void main(final String[] args) {
		final VizDesignerOptions options = new VizDesignerOptions(args);
		if (options.isNeedHelp())
			options.printHelp();
		else {
			GraphboardApp app = new GraphboardApp(options);
			// The application is built and shown on the Swing event thread.
			SwingUtilities.invokeLater(app);
		}
	}

	private static void setStatisticsDataFileDriverPort() {
		String commPort = GraphboardPreferences.getString("statisticsDataFileDriverPort", null);
		if (commPort != null) {
			System.setProperty("statisticsDataFileDriverPort", commPort);
		}
	}

	// real method for executing Graphboard
	public void run() {

		// Standard properties load first so that the user's properties file can override them.
		loadStandardProperties();

		loadCustomProperties();

		// The locale is set before any UI is built, so localized text uses it.
		setLocale();

		// The port preference is copied into a system property only when it is set; otherwise any
		// existing property is left unchanged.
		setStatisticsDataFileDriverPort();

		// The look and feel must be installed before the frame is created, or the components keep
		// the old UI.
		setLookAndFeel();

		LicensingLoader.getInstance().loadLicenseInformation();

		final Graphboard graphboard = new Graphboard();

		DesignerHelper helper = DesignerHelper.getHelper();
		helper.startEclipseHelp();
		final VizDesignerFrame frame = VizDesignerFrame.makeVizDesignerFrame(graphboard,helper);

		graphboard.getPermissionModel().setLicenseInfoProvider(new GraphboardLicenseInfoProvider());
		setNavigationMethod(graphboard);

		// The base stylesheet, raw mode and starting file are applied after the frame and licence
		// provider exist, so load errors go through the Graphboard error handler.
		setBaseStylesheet(graphboard);

		setRawMode(graphboard);

		setStartingFile(graphboard);

		frame.setVisible(true);

		//put the focus on Graphboard itself so that the keyboard works
		graphboard.requestFocus();
	}

	private void setStartingFile(final Graphboard graphboard) {
		final String startingFile = options.getDataFile();
		if (startingFile != null) {
			try {
				final File theFile = new File(startingFile).getCanonicalFile();

				// Files ending in .viz are read as a whole model and become the current file. Any
				// other file is loaded as base data.
				if (theFile.getName().endsWith(".viz")) {
					graphboard.getModel().read(new FileInputStream(theFile));
					graphboard.getSwingActions().setCurrentFile(theFile);
				} else {
					graphboard.getModel().setBase(new FileInputStream(theFile), null);
				}
				graphboard.getSwingActions().getCurrentFile().resetChanges();
			} catch (final IOException e) {
				graphboard.getErrorHandler().handleThrowable(e);
			} catch (final NviznModelException e) {
				graphboard.getErrorHandler().handleThrowable(e);
			}
		}
	}

	private void setRawMode(final Graphboard graphboard) {
		// set raw mode if applicable
		if (options.isRawMode()) {
			graphboard.getModel().setRawMode(true);
			// In raw mode the visualization's maximum area is raised to 20000000.
			graphboard.getVisualizationComponent().setMaxArea(20000000);
		}
	}

	/**
	 * set baseStyleSheet property in model
	 */
	private void setBaseStylesheet(final Graphboard graphboard) {
		final String baseStylesheetFileName = options.getStyleSheetFile();

		if (baseStylesheetFileName != null) {
			try {
				// read as the designer reads its style sheets: getStyle() drops the "//" comment
				// lines (such as the "// description:" line Make stylesheet writes)
				graphboard.getModel().setBaseStyleSheet(new StyleSheet(new File(baseStylesheetFileName)).getStyle(), false);
			} catch (final StyleSheetLoaderException e) {
				graphboard.getErrorHandler().handleThrowable(e);
			} catch (final NviznModelException e) {
				graphboard.getErrorHandler().handleThrowable(e);
			}
		}
	}

	/**
	 * set Java Look and Feel (L&F)
	 */
	private void setLookAndFeel() {
		boolean usingProductLF = GraphboardPreferences.getBoolean("usingProductLF", true);
		try {
			if (usingProductLF) {
				// set the L&F and basic theme
				// Looks 2 sets font sizes by policy; this one keeps the Looks 1.x sizes.
				PlasticXPLookAndFeel.setFontPolicy(FontPolicies.getLooks1xPlasticPolicy());
				PlasticXPLookAndFeel.setMyCurrentTheme(
						new PlasticUITheme());
				UIManager.setLookAndFeel(
						new SpssPlasticXPLookAndFeel());
				// if on Mac, then set the file chooser properly
                String osname = System.getProperty("os.name");
                osname = osname.toLowerCase();
				if (osname.indexOf("mac") != -1) {
					// Loading the class first makes a missing chooser class fail here, where the
					// catch below logs it.
					Class.forName(
							"com.qualara.vis.graphboard.util.VisQuaquaPantherFileChooserUI");
					UIManager.put("FileChooserUI",
							"com.qualara.vis.graphboard.util.VisQuaquaPantherFileChooserUI");
				}
				//check to see if we want to go with system's L&F instead
			} else
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			// With this set, the default button moves to whichever button has focus.
			UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

		}
		//catch exceptions resulting from all of the above
		catch (final Exception e) {
			Log.warning("Error setting look and feel: " + e.toString());
		}

	}

	/**
	 * Load in user preferences
	 */
	private void loadCustomProperties() {
		//load in custom preferences, if given
		final String userPreferences = options.getProperties();
		if (userPreferences != null) {
			try {
				GraphboardPreferences.loadProperties(new FileInputStream(userPreferences));
			} catch (final IOException e) {
				// No frame exists yet, so the dialog has no parent.
				JOptionPane.showMessageDialog(null, GraphboardInternationalization.getLocalizedMessage("loadPropertiesError", new Object[]{e.getMessage()}));
			}
		}
	}

	/**
	 * Load in system and version preferences
	 */
	private void loadStandardProperties() {
		//now load in the "default" preferences
		try {
			GraphboardPreferences.loadStandardProperties("vizdesigner");
		}
		//catch exceptions resulting from all of the above
		catch (final IOException e) {
			Log.warning("Error loading vizdesigner.properties file: " + e.toString());
		}

	}

	/**
	 * Set the appropriate navigation method (if specified on command line)
	 */
	private void setNavigationMethod(final Graphboard graphboard) {
		if (options.isPanning())
			graphboard.getVisualizationComponent().getNavigation().setMethod(ComponentNavigation.Method.PAN_ZOOM);
		else if (options.isScrollPane())
			graphboard.getVisualizationComponent().getNavigation().setMethod(ComponentNavigation.Method.SCROLL);
		else
			graphboard.getVisualizationComponent().getNavigation().setMethod(ComponentNavigation.Method.SIZE_TO_FIT);
	}

	/**
	 * Handle locale.
	 * If not running in experimental mode, use the US locale.
	 * If running in experimental mode, use the command-line locale or, if enabled, the shouting locale.
	 */
	private void setLocale() {
		final String localeSpecified = options.getLocale();

		// Outside experimental mode the locale is always US, and any command-line locale is
		// ignored.
		if (!GraphboardPreferences.getBoolean("experimental", false)) {
			Locale.setDefault(Locale.US);
		}
		// if the locale wasn't specified in the command-line arguments
		else if (localeSpecified == null) {
			// flag for enabling shouting localization
			if (GraphboardPreferences.getBoolean("shoutingLocale", false))
				Locale.setDefault(new Locale(Locale.US.getLanguage(), Locale.US.getCountry(), "shout"));
		}
		// if experimental and locale specified in command line arguments...
		else {
			Locale.setDefault(new Locale(localeSpecified));
		}
	}
}
