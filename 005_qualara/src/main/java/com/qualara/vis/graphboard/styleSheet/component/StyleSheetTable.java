package com.qualara.vis.graphboard.styleSheet.component;

import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.styleSheet.StyleSheet;

import java.awt.Component;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The table containing style sheet information
 * 
 */
public class StyleSheetTable extends JTable {

	/**
	 * Fixed minimum width used for any column drawn by a ColorsColumnCellRenderer instead of
	 * measuring its cells.
	 */
	public static final int COLORS_COLUMN_MIN_WIDTH = 150;

	public static final String TOO_NEW_COMMAND = "tooNewCommand"; //$NON-NLS-1$

	private int[] minWidthOfColumns = null;/* store the width of all columns */
	private int tableMinWidth = 0;/* store the minimum width that the table should have */

	public StyleSheetTable(List<StyleSheet> styleSheets, List<EventListener> listeners) {
		/**
		 * Always contain three columns: style sheet name, style sheet create date, and style
		 * description.
		 */
		super(new DefaultTableModel(styleSheetCollectionToDataArray(styleSheets),
				getColumnNameArray()));

		this.setColumnSelectionAllowed(false);
		this.setRowSelectionAllowed(true);
		// Resizing one column only shifts the columns after it, keeping earlier columns at their
		// width.
		this.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);// or AUTO_RESIZE_OFF
		// Only one style sheet row can be selected at a time.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// render too new stylesheets
		setDefaultRenderer(Object.class, new TooNewVersionTableRenderer(createTooNewMap(styleSheets)));

		// Each listener is attached by its most specific known type, checked in this order; one
		// that is none of the three is ignored, and one that is both mouse and key listener is
		// only added as a mouse listener.
		if (listeners != null) {
			for (EventListener listener : listeners) {
				if (listener instanceof MouseListener) {
					this.addMouseListener((MouseListener) listener);
				} else if (listener instanceof KeyListener) {
					this.addKeyListener((KeyListener) listener);
				} else if (listener instanceof ListSelectionListener) {
					this.getSelectionModel().addListSelectionListener((ListSelectionListener) listener);
				}
			}
		}

	}
	
	/**
	 * Keys are lower-cased names, so sheets whose names differ only in case share one entry and
	 * the later one wins.
	 */
	private Map<String, Boolean> createTooNewMap(List<StyleSheet> styleSheets) {
	    Map<String, Boolean> map = new HashMap<String, Boolean>();
	    if (styleSheets != null) {
	    	for (StyleSheet styleSheet : styleSheets) {
	    		String name = styleSheet.getName().toLowerCase();
	    		map.put(name, styleSheet.isTooNew());
	    	}
	    }
	    return map;
    }

	@Override
	public boolean isCellEditable(int row, int column) {

		// The table is read only; all cells refuse editing.
		return false;

	}

	private static Object[][] styleSheetCollectionToDataArray(Collection<StyleSheet> styleSheets) {

		if (styleSheets == null || styleSheets.size() == 0) {
			// An empty or null list gives a table with no rows but still the three named columns.
			return new Object[0][];
		}

		StyleSheet[] styleSheetsArray = styleSheets.toArray(new StyleSheet[styleSheets.size()]);
		Object[][] tableDatas = new Object[styleSheetsArray.length][];
		for (int i = 0; i < styleSheetsArray.length; i++) {
			// Each sheet supplies its own row, which must line up with the three column names
			// below.
			tableDatas[i] = styleSheetsArray[i].toObjectArray();
		}
		return tableDatas;
	}

	private static Object[] getColumnNameArray() {
		return new String[] { GraphboardInternationalization.UiBundle.getString("stylesheet"), //$NON-NLS-1$
				GraphboardInternationalization.UiBundle.getString("date"), GraphboardInternationalization.UiBundle.getString("styleDescription") }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void setMinWidth() {
		for (int c = 0; c < this.getColumnCount(); c++) {
			/* set the mininum size of all columns */
			(this.getColumnModel()).getColumn(c).setMinWidth(minWidthOfColumns[c]);
		}
	}

	/**
	 * To get the total visual height of table.
	 * 
	 * @return the row count times the row height
	 */
	private int getTableHeight() {
		/* the height of the table */
		return getRowCount() * getRowHeight();
	}

	private void checkForTooNewStylesheets() {
		this.getColumnModel().getColumnCount();
	}

	/**
	 * tableMinWidth is only ever added to, so calling this twice counts the widths twice.
	 */
	private void computeMinWidthOfTableAndColumn() {
		minWidthOfColumns = new int[getColumnCount()];
		/*
		 * want to get the dimension of the colour range column, first, check column is the last
		 * column or not? so need column model
		 */
		TableColumnModel columnModel = this.getColumnModel();

		for (int c = 0; c < this.getColumnCount(); c++) {
			// Renderers and values are looked up by model index, since the view order of columns
			// can differ from the model order.
			int colIdx = columnModel.getColumn(c).getModelIndex();
			/* want to get max column width in current column */
			int widthOfCurrentCol = 0;
			int margin = 0;
			for (int r = 0; r < this.getRowCount(); r++) {
				/* want to set cell value and to get max column width in current column */
				TableCellRenderer renderer = this.getCellRenderer(r, colIdx);

				// The first colour-column renderer found stops the scan of that column, so no cell
				// in it is measured.
				if (renderer instanceof ColorsColumnCellRenderer) {
					minWidthOfColumns[c] = COLORS_COLUMN_MIN_WIDTH;
					break;
				} else {
					Component comp = renderer.getTableCellRendererComponent(this, this.getValueAt(r,
							colIdx), false, false, r, colIdx);
					int width = comp.getPreferredSize().width;
					widthOfCurrentCol = (width > widthOfCurrentCol) ? width : widthOfCurrentCol;
				}
			}
			// if widthOfCurrentCol ==0, means dimension so far only for the colour range column
			if (widthOfCurrentCol > 0) {
				// A 5 pixel margin is added to the widest cell; for example a widest cell of 120
				// gives a minimum of 125.
				margin = 5;
				minWidthOfColumns[c] = widthOfCurrentCol + margin;
				tableMinWidth += widthOfCurrentCol + margin;
			}
		}// end of column loop

	}// end of computeMinWidth

}
