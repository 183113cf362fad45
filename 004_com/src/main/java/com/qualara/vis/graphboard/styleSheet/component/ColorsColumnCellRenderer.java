package com.qualara.vis.graphboard.styleSheet.component;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The renderer to render Colors Column on style sheet table, which draw colors into an icon and 
 * show it in Colors Column.
 *
 */
class ColorsColumnCellRenderer implements TableCellRenderer {

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Component ret = null;
		// The label width and height come from the actual cell rectangle, so the swatch fills its
		// cell.
		if(value instanceof ColorSwatch){
			ret = ((ColorSwatch) value).getColorSwatchesLabel(
					table.getCellRect(row, column, true).width, //get cell rectangle's width
					table.getCellRect(row, column, true).height //get cell rectangle's height
					);
		}else{
			// Null values render as an empty label rather than the text "null" or an exception.
			if(null == value){
				// in case getValueAt return null caused error
				value = ""; //$NON-NLS-1$
			}
			ret = new JLabel(value.toString());
		}

		return ret;
	}
}
