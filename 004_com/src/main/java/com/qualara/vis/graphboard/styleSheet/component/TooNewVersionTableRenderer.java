package com.qualara.vis.graphboard.styleSheet.component;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints the cells in gray if the style sheet named in the cell is too new
 * for the current version, and also the later cells of that row.
 *
 */
class TooNewVersionTableRenderer extends DefaultTableCellRenderer {
	
	/** Stylsheet map - used for looking up too new stylesheets */
	private Map styles;
	
	/** Reference to previous row, if any, for modifying the foreground color */
	private int oldRow = -1;
	
	/**
	 * @param styles map from lower-case style sheet name to its too-new flag
	 */
	TooNewVersionTableRenderer(Map styles) {
		super();
		this.styles = styles;
	}
	
	public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
		
		setForeground(null);
		Component cell = super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);

		if (styles != null && styles.size() != 0 && value != null) {
			
			Boolean isTooNew = (Boolean) styles.get(value.toString().toLowerCase());
			// oldRow carries the gray forward to the later cells of the row, which relies on cells
			// being painted left to right one row at a time.
			if ((isTooNew != null && isTooNew.booleanValue()) || oldRow == row) {
				cell.setForeground(Color.gray);
				// oldRow is shared by all cells, so it stays set until a later too-new row
				// replaces it.
				oldRow = row;
			}
		}
        return cell;
    }
}
