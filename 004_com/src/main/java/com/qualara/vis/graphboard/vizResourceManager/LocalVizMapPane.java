/*
 * Map tab of the resource dialog: a MapTable in a scroll pane, filled from the resource manager's
 * maps. Any selection change registers this pane as the selected one with the resource manager.
 * After an import, rename or delete, the refresh methods reload the table and pick the row to
 * select. That row is the imported map named in the preferences, a given name, or the row that was
 * selected before. getSelectedItems hands back at most one MapInfo.
 */
package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.map.MapInfo;
import com.qualara.vis.graphboard.map.MapTable;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.template.VisualizationTemplateException;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class LocalVizMapPane extends JPanel implements LocalVizImportExportPane {

	private static final String HELP_ID = "graphboard_viztemplatemanager";
	private LocalVizResourceManager vizResourceManager;
	private LocalVizImportExportManager vizImportExportManager;
	private MapTable mapTable;

	public LocalVizMapPane(final LocalVizResourceManager vizResourceManager,
			final LocalVizImportExportManager vizImportExportManager) {
		super();
		this.vizResourceManager = vizResourceManager;
		this.vizImportExportManager = vizImportExportManager;
		this.setLayout(new BorderLayout());
		// The model starts with no rows and with localized headers; refreshTable fills it.
		mapTable = new MapTable(new DefaultTableModel((Object[][]) null, getColumnNames()));
		// Fires for every selection change, including the ones made by refreshSelection.
		mapTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(final ListSelectionEvent e) {
						LocalVizMapPane.this.vizResourceManager
								.setSelectedVizPane(LocalVizMapPane.this);
					}
				});
		JScrollPane mapTableScrollPane = new JScrollPane(mapTable);
		mapTableScrollPane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		this.add(mapTableScrollPane, BorderLayout.CENTER);
		// The model is still empty here, so nothing needs clearing.
		refreshTable(false, false, null); // don't clear rows; don't select any.
	}

	@Override
	public String getHelpID() {
		return HELP_ID;
	}
	
	/**
	 * findRow reads column 0 as a String name and getSelectedItems casts column 1 to MapInfo, so
	 * the rows that loadTable builds must keep that layout.
	 */
	private Object[] getColumnNames() {
		return new String[] {
				GraphboardInternationalization.getLocalizedMessage("mapName"),
				GraphboardInternationalization.getLocalizedMessage("mapKeys"),
				GraphboardInternationalization.getLocalizedMessage("mapComment"),
				GraphboardInternationalization.getLocalizedMessage("mapPreview")
		};
	}

	public void importRefresh() throws VisualizationTemplateException {
		refreshTable(true, true, null); // do clear rows. select imported.
	}

	public void renameRefresh(String originalname)
			throws VisualizationTemplateException {
		refreshTable(true, false, originalname); // do clear rows. select original name.
	}

	public void deleteRefresh() throws VisualizationTemplateException {
		refreshTable(true, false, null); // do clear rows. don't select any.
	}

	/**
	 * Only the lead selected row is used, so the list holds zero or one MapInfo.
	 */
	public List getSelectedItems() {
		List s = new ArrayList();
		int row = mapTable.getSelectedRow();
		if (row > -1) {
			MapInfo mapInfo = (MapInfo)mapTable.getValueAt(row, 1);
			s.add(mapInfo);
		}
		return s;
	}

	public void setImportExportManager(
			final LocalVizImportExportManager importExportManager) {
		this.vizImportExportManager = importExportManager;
	}

	public LocalVizImportExportManager getImportExportManager() {
		return vizImportExportManager;
	}
	
	/**
	 * Map panes always allow map-key export.
	 */
	public boolean canExportMapKey() {
		return true;
	}

	/**
	 * @param clearRows - true if rows in table model should be cleared.
	 * @param selectImportedItem - true if imported item should be selected.
	 *     Imported item is found from preferences.
	 * @param originalName - possible item to select, whether replacement name from
	 *     preferences or original named passed in.  For imports, this is null.  
	 */
	private void refreshTable(boolean clearRows, boolean selectImportedItem,
			String originalName) {
		// Taken before clearSelection and the reload so that refreshSelection can restore it.
		int selectedRow = mapTable.getSelectedRow();
		mapTable.clearSelection();
		// Emptying the data vector directly removes old rows before loadTable adds the current
		// maps.
		if (clearRows) {
			((DefaultTableModel) mapTable.getModel()).getDataVector().clear();
		}
		mapTable.loadTable(vizResourceManager.getVizMaps());
		// Clearing the data vector directly fires no model event, so the table is revalidated and
		// repainted by hand.
		mapTable.invalidate();
		mapTable.repaint();
		refreshSelection(originalName, selectedRow, selectImportedItem);
	}

	private void refreshSelection(String originalName, int selectedRow,
			boolean selectImportedItem) {
		// An import selection takes precedence over a passed name; the previous row is used only
		// when neither applies.
		if (selectImportedItem || originalName != null) {
			String nameToSelect;
			if (selectImportedItem) {
				// The name is the imported file's name with its extension stripped by
				// MapInfo.removeExtension, to match column 0.
				File importFile = GraphboardPreferences.getFile("importMap");
				nameToSelect = MapInfo.removeExtension(importFile.getName());
			} else {
				nameToSelect = originalName; // replacement name or original
			}
			// If the name is not found, nothing is selected.
			int row = findRow(nameToSelect);
			if (row > -1) {
				mapTable.setRowSelectionInterval(row, row);
				// Scrolls so that the chosen row is visible.
				Rectangle rectangle = mapTable.getCellRect(row, 0, true);
				mapTable.scrollRectToVisible(rectangle);
			}
		} else if (selectedRow > -1 && selectedRow < mapTable.getRowCount() - 1) { // select previous row
			mapTable.setRowSelectionInterval(selectedRow, selectedRow);
		}
	}

	/** Find row index from contents of cell in column 0.  Return -1 for not found. */
	private int findRow(String fileName) {
		// Linear scan that stops at the first exact match.
		int row = -1;
		for (int i = 0; i < mapTable.getRowCount(); i++) {
			String val = (String) mapTable.getValueAt(i, 0);
			if (val.equals(fileName)) {
				row = i;
				break;
			}
		}
		return row;
	}

}
