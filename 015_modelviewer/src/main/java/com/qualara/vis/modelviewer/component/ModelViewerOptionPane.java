/*
 * Wraps the static JOptionPane dialog methods so that each one first loads localized dialog
 * strings for the data model's UI locale and then delegates unchanged. The loading uses static
 * state shared by all callers: the data model set through setDataModel and the last locale loaded.
 * Resources reload only when that locale differs from the last one loaded, so repeated dialogs in
 * the same locale skip the bundle lookup. The constructors only pass through to JOptionPane and
 * load nothing.
 */
package com.qualara.vis.modelviewer.component;

import com.qualara.vis.modelviewer.datamodel.DataModel;

import java.awt.Component;
import java.awt.HeadlessException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class ModelViewerOptionPane extends JOptionPane {

	/**
	 * Remembers the locale last applied; it starts null, so the first call with a non-null locale
	 * always loads.
	 */
	private static Locale lastLocale = null;

	/**
	 * Process-wide; until setDataModel is called, every wrapper skips loading and shows the
	 * current defaults.
	 */
	private static DataModel dataModel = null;

	public static void setDataModel(DataModel p_dataModel) {
		dataModel = p_dataModel;
	}
	
	private static void loadResources() {
		// Example: with locale A the first dialog loads the bundle and a second A dialog skips it;
		// switching to B loads again. A null model or a null locale skips loading altogether.
		if (null != dataModel && null != dataModel.getUiLocale() && !dataModel.getUiLocale().equals(lastLocale)) {
			lastLocale = dataModel.getUiLocale();
			// The default locale is set before the bundle lookup, so if getBundle throws
			// MissingResourceException the locale has already changed and lastLocale already
			// matches, and the next call skips loading.
			JOptionPane.setDefaultLocale(lastLocale);
			ResourceBundle bundle = ResourceBundle.getBundle("com.qualara.vis.modelviewer.component.resource.ModelViewerOptionPane", dataModel.getUiLocale());
			Enumeration<String> enu = bundle.getKeys();	
			while (enu.hasMoreElements()) {
				Object key = enu.nextElement();
				// Each bundle key overwrites a global UIManager default; keys from an earlier
				// locale that the new bundle lacks stay as they were.
				UIManager.put(key, bundle.getString(key.toString()));
			}
		}
	}

	/**
	 * None of the constructors call loadResources, so a pane built directly uses whatever strings
	 * were loaded last.
	 */
	public ModelViewerOptionPane() {
		super();
	}

	public ModelViewerOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue) {
		super(message, messageType, optionType, icon, options, initialValue);
	}

	public ModelViewerOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options) {
		super(message, messageType, optionType, icon, options);
	}

	public ModelViewerOptionPane(Object message, int messageType, int optionType, Icon icon) {
		super(message, messageType, optionType, icon);
	}

	public ModelViewerOptionPane(Object message, int messageType, int optionType) {
		super(message, messageType, optionType);
	}

	public ModelViewerOptionPane(Object message, int messageType) {
		super(message, messageType);
	}

	public ModelViewerOptionPane(Object message) {
		super(message);
	}

	/**
	 * Each static wrapper below calls loadResources first and then calls the JOptionPane method of
	 * the same signature, returning its result unchanged.
	 */
	public static String showInputDialog(Object message) throws HeadlessException {
		loadResources();
		return JOptionPane.showInputDialog(message);
	}

	public static String showInputDialog(Object message, Object initialSelectionValue) {
		loadResources();
		return JOptionPane.showInputDialog(message, initialSelectionValue);
	}

	public static String showInputDialog(Component parentComponent, Object message) throws HeadlessException {
		loadResources();
		return JOptionPane.showInputDialog(parentComponent, message);
	}

	public static String showInputDialog(Component parentComponent, Object message, Object initialSelectionValue) {
		loadResources();
		return JOptionPane.showInputDialog(parentComponent, message, initialSelectionValue);
	}

	public static String showInputDialog(Component parentComponent, Object message, String title, int messageType) throws HeadlessException {
		loadResources();
		return JOptionPane.showInputDialog(parentComponent, message, title, messageType);
	}

	public static Object showInputDialog(Component parentComponent, Object message, String title, int messageType, Icon icon, Object[] selectionValues, Object initialSelectionValue) throws HeadlessException {
		loadResources();
		return JOptionPane.showInputDialog(parentComponent, message, title, messageType, icon, selectionValues, initialSelectionValue);
	}

	public static void showMessageDialog(Component parentComponent, Object message) throws HeadlessException {
		loadResources();
		JOptionPane.showMessageDialog(parentComponent, message);
	}

	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) throws HeadlessException {
		loadResources();
		JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
	}

	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, Icon icon) throws HeadlessException {
		loadResources();
		JOptionPane.showMessageDialog(parentComponent, message, title, messageType, icon);
	}

	public static int showConfirmDialog(Component parentComponent, Object message) throws HeadlessException {
		loadResources();
		return JOptionPane.showConfirmDialog(parentComponent, message);
	}

	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) throws HeadlessException {
		loadResources();
		return JOptionPane.showConfirmDialog(parentComponent, message, title, optionType);
	}

	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType) throws HeadlessException {
		loadResources();
		return JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType);
	}

	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon) throws HeadlessException {
		loadResources();
		return JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType, icon);
	}

	public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) throws HeadlessException {
		loadResources();
		return JOptionPane.showOptionDialog(parentComponent, message, title, optionType, messageType, icon, options, initialValue);
	}
	
	
}
