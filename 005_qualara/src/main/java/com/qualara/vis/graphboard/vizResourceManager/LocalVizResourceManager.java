package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.styleSheet.StyleSheet;
import com.qualara.vis.graphboard.styleSheet.StyleSheetLoaderException;
import com.qualara.vis.graphboard.styleSheet.StyleSheetManager;
import com.qualara.vis.graphboard.styleSheet.StylesheetLoader;
import com.qualara.vis.graphboard.template.util.TemplateManager;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.template.VisualizationTemplateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Responsible for managing the shared resources for visualization development which include: {@link StyleSheet}s and {@link Template}s.
 *
 */
public class LocalVizResourceManager {

	/**
	 * the {@link Graphboard} instance
	 */
	private final Graphboard graphboard;
	
	/**
	 * Stores Templates local to the Graphboard
	 */
	private final TemplateFactory localTemplates;

	/**
	 * Manages StyleSheet usage in the application
	 */
	private final StylesheetLoader styleSheetLoader;

	/**
	 * The panel that presents the users templates
	 */
	private final LocalVizTemplatePane templatePane;

	/**
	 * The panel that presents the users StyleSheets
	 */
	private final LocalVizStyleSheetPane styleSheetPane;

	/**
	 * Notified in insertion order each time the selected pane changes; duplicates are kept and
	 * then notified more than once.
	 */
	private final List<ChangeListener> listeners;

	/**
	 * The currently visible pane in the visualization development dialog
	 */
	private LocalVizImportExportPane selectedVizPane;

	/**
	 * Instantiates a new LocalVizResourceManager. 
	 * @param _graphboard		The instance of <code>{@link Graphboard}</code>.
	 * @throws VisualizationException
	 */
	public LocalVizResourceManager(final Graphboard _graphboard) throws VisualizationException {
		this.graphboard = _graphboard;
		this.listeners = new ArrayList<ChangeListener>();

		localTemplates = TemplateFactory.getLocalDirectoryInstance(_graphboard.getTemplateDirectory());
		styleSheetLoader = new StylesheetLoader(_graphboard.getStylesheetDirectory());

		templatePane = new LocalVizTemplatePane(this, 
												new TemplateManager(_graphboard, localTemplates),
												_graphboard.getHelpHander());
		styleSheetPane = new LocalVizStyleSheetPane(this, 
													new StyleSheetManager(_graphboard), 
													_graphboard.getHelpHander());
		
		// The template pane is selected until setSelectedVizPane is called, so help IDs and the
		// can* checks start out referring to templates.
		selectedVizPane = templatePane;
	}

	/**
	 * @return the {@link LocalVizStyleSheetPane} instance.
	 */
	public LocalVizStyleSheetPane getStyleSheetPane() {
		return styleSheetPane;
	}

	/**
	 * @return the {@link LocalVizTemplatePane} instance.
	 */
	public LocalVizTemplatePane getTemplatePane() {
		return templatePane;
	}

	/**
	 * @return the help ID associated with the dialog's selected pane.
	 */
	public String getHelpID() {
		return selectedVizPane.getHelpID();
	}

	/**
	 * is export able?
	 * @return true if some items in the selected pane have been selected. count == 0 returns false. 
	 */
	public boolean canExport() {
		return selectedVizPane.getSelectedItems().size() > 0;
	}

	/**
	 * is rename able?
	 * @return true if exactly one item in the selected pane has been selected. 
	 */
	public boolean canRename() {
		return (selectedVizPane.getSelectedItems().size() == 1);
	}

	/**
	 * is delete able?
	 * @return true if some items in the selected pane have been selected. count == 0 returns false. 
	 */
	public boolean canDelete() {
		return selectedVizPane.getSelectedItems().size() > 0;
	}

	/**
	 * imports either a StyleSheet or a Template depending on which the currently selected tab in the dialog is,
     * as well as the file chosen by the user.
	 * @throws VisualizationException
	 */
	public void handleImport() throws VisualizationException {
		selectedVizPane.getImportExportManager().handleImport();
		// The refresh runs only after the import returns normally; if the import throws, the pane
		// keeps its old contents.
		selectedVizPane.importRefresh();
	}
	
	/**
	 * exports a selected resource. The resource can either be a StyleSheet or a Template, depending
	 * on which tab in the dialog is the currently selected tab.
	 * @throws VisualizationException
	 */
	public void handleExport() throws VisualizationException {
		selectedVizPane.getImportExportManager().handleExport(selectedVizPane.getSelectedItems());
	}

	/**
	 * Renames a selected resource. The resource can either be a StyleSheet or a Template, depending
	 * on which tab in the dialog is the currently selected tab.
	 * @throws VisualizationException
	 */
	public void handleRename() throws VisualizationException {
		// Takes the first selected item, so this relies on exactly one item being selected;
		// canRename gates that, and with nothing selected get(0) throws IndexOutOfBoundsException.
		final String oldName = getNameListOfSeletecdItems().get(0);

		final String newName = (String) JOptionPane.showInputDialog(
				JOptionPane.getFrameForComponent(graphboard),
				null,
				GraphboardInternationalization.UiBundle.getString(GraphboardInternationalization.RENAME_DIALOG_TITLE),
				JOptionPane.QUESTION_MESSAGE,
				null,
				null,
				oldName);

		// A null result means the dialog was cancelled; an unchanged name is also skipped, so no
		// rename is issued and no refresh happens.
		if (newName != null && !newName.equals(oldName)) {
			selectedVizPane.getImportExportManager().handleRename(selectedVizPane.getSelectedItems().get(0), newName);
			selectedVizPane.renameRefresh();
		}

	}

	/**
	 * Deletes a selected resource. The resource can either be a StyleSheet or a Template, depending
	 * on which tab in the dialog is the currently selected tab.
	 * @throws VisualizationException
	 */
	public void handleDelete() throws VisualizationException {
		
			// Deletion happens before the refresh so the pane reloads without the removed items.
			selectedVizPane.getImportExportManager().handleDelete(selectedVizPane.getSelectedItems());
			selectedVizPane.deleteRefresh();
	}

	/**
	 * @return a list of the names of the item(s) selected. The resource selected is either a StyleSheet or a Template
	 * depending on which tab in the dialog the user made the selection in.
	 */
	private List<String> getNameListOfSeletecdItems() {
		final List<String> nameList = new ArrayList<String>();
		for (Object currItem : selectedVizPane.getSelectedItems()) {
			// The cast is chosen by pane type: the template pane holds Template items and every
			// other pane is assumed to hold StyleSheet items, so any other item type throws
			// ClassCastException.
			if (selectedVizPane instanceof LocalVizTemplatePane) {
				nameList.add(((Template) currItem).getName());
			} else {
				nameList.add(((StyleSheet) currItem).getName());
			}
		}
		return nameList;
	}

	/**
	 * @return a list of all of the templates shown in the dialogs <code>LocalVizTemplatePane</code>
	 * @throws VisualizationTemplateException
	 */
	public List<Template> getVizTemplates() throws VisualizationTemplateException {
		final Template[] templates = localTemplates.getTemplates();
		// Sorts the array in place by name with String.compareTo, which is case sensitive: "Zeta"
		// sorts before "alpha".
		Arrays.sort(templates, new Comparator<Template>() {
			public int compare(final Template t1, final Template t2) {
				return t1.getName().compareTo(t2.getName());
			}
		});
		// The returned list is fixed size and backed by the sorted array, so add or remove throws
		// UnsupportedOperationException.
		return Arrays.asList(templates);
	}

	/**
	 * @return a list of all of the StyleSheets shown in the dialogs <code>LocalVizStyleSheetPane</code>
	 */
	public Collection<StyleSheet> getVizStyleSheets() {
		ArrayList<StyleSheet> stylesheetList;
	
		try {
			// The loader's result is copied into a new list so sorting does not change the
			// loader's collection.
			stylesheetList = new ArrayList<StyleSheet>(styleSheetLoader.getUserStyleSheets());
		} catch (StyleSheetLoaderException e) {
			// A loader failure is swallowed and shown as an empty list, so the pane displays no
			// style sheets and no error.
			stylesheetList = new ArrayList<StyleSheet>();
		}
		// Names are ordered case sensitively, the same way as the templates.
		Collections.sort(stylesheetList, new Comparator<StyleSheet>() {
			public int compare(StyleSheet s1, StyleSheet s2) {
				return s1.getName().compareTo(s2.getName());
			}
		});
		return stylesheetList;
	}

	/**
	 * @return a list of all of the example <code>VisualizationSpecifications</code> shown in the dialogs <code>LocalVizStyleSheetPane</code>
	 */
	public Collection<VisualizationSpecification> getVizDemoSpecs() {
		return styleSheetLoader.getDemoSpecs();
	}

	/**
	 * Delegates the handling of an exception to the <code>ErrorHandler</code> of the Graphboard.
	 * @param _ex the exception to be handled
	 */
	public void handleThrowable(final Throwable _ex) {
		graphboard.getErrorHandler().handleThrowable(_ex);
	}

	/**
	 * Sets the currently selected <code>LocalVizImportExportPane</code> in the dialog
	 * @param _selectedVizPane the currently selected pane
	 */
	public void setSelectedVizPane(final LocalVizImportExportPane _selectedVizPane) {
		// Listeners are notified even when the same pane is set again.
		selectedVizPane = _selectedVizPane;
		for (ChangeListener listener : listeners) {
			listener.handleChange();
		}

	}

	/**
	 * Adds a change listener to the local set <code>listeners</code>
	 * @param _listener the change listener to be added
	 */
	public void addChangeListener(ChangeListener _listener) {
		listeners.add(_listener);
	}

	/**
	 * Notifies listeners of a change of the selected pane.
	 */
	interface ChangeListener {
		void handleChange();
	}
}
