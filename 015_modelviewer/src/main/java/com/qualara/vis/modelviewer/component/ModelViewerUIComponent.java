package com.qualara.vis.modelviewer.component;

import com.qualara.vis.graphboard.Graphboard;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.undo.UndoManager;

/**
 * UI component holding the graphboards of the main and auxiliary views.
 */
public abstract class ModelViewerUIComponent extends JPanel {

	/**
	 * Property name for a change in the palette menu.
	 * 
	 */
	public static final String PALETTE_MENU_UPDATE = "paletteMenuUpdate";

	/**
	 * Which views are displayed.
	 * 
	 */
	public enum ViewVisibility {
		/**
		 * BOTH shows the main and auxiliary views together.
		 */
		MAIN, AUXILIARY, BOTH
	}

	/**
	 * Subclasses get a BorderLayout panel, so child components are placed by border constraints.
	 */
	protected ModelViewerUIComponent() {
		super(new BorderLayout());
	}

	/**
	 * Gets the graphboard for the main view or auxiliary view.
	 * 
	 * @param isMainView
	 *            true if the main view, false if the auxiliary view
	 * @return the Graphboard associated with the specified view.
	 */
	public abstract Graphboard getGraphboard(boolean isMainView);

	/**
	 * Returns the Palette Menu
	 * 
	 * @return the palette menu
	 */
	public abstract JMenu getPaletteMenu();

	/**
	 * Get the Undo Manager
	 * 
	 * @return the undo manager
	 */
	public abstract UndoManager getUndoManager();

	/**
	 * Set the Undo Manager
	 * 
	 * @param undoManager
	 *            the undo manager to set
	 */
	public abstract void setUndoManager(UndoManager undoManager);

	/**
	 * Sets which views are visible within this component.
	 * 
	 * @param visible
	 *            the views to show
	 */
	public abstract void setViewVisibility(ViewVisibility visible);

	/**
	 * Sets whether the model viewer is in paletteMode
	 * 
	 * @param paletteMode
	 *            whether the model viewer is in paletteMode
	 */
	public abstract void setPaletteMode(boolean paletteMode);

	/**
	 * Indicates whether or not the model viewer is in paletteMode
	 * 
	 * @return paletteMode
	 *            whether the model viewer is in paletteMode
	 */
	public abstract boolean getPaletteMode();
}
