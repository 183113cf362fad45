package com.qualara.vis.graphboard.styleSheet.component;

import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.styleSheet.StyleSheet;

import java.awt.Component;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Determines how the style sheet list appear on the UI by overriding
 * the JTable class.
 */
public class StyleSheetTable extends JTable {
	/**
	 * The column width.
	 */
	public static final int COLORS_COLUMN_MIN_WIDTH = 150;
	/**
	 * The command to take when perceiving a style sheet is too-new 
	 */
	public final static String TOO_NEW_COMMAND = "tooNewCommand"; //$NON-NLS-1$
	/**
	 * Array containtg minimum column width, cached for future use. 
	 */
	private int[] minWidthOfColumns = null;
	/**
	 * Minimum table width, cached for future use. 
	 */
	private int tableMinWidth = 0;
	
	/**
	 * Constructor.
	 * @param styles Styles to be displayed.
	 * @param listeners EventListeners for the table.
	 */
	public StyleSheetTable(List<StyleSheet> styles, List<EventListener> listeners) {
		// The column order in each row from toObjectArray must match the three column names given
		// here.
		super(new DefaultTableModel(styleSheetCollectionToDataArray(styles), getColumnNameArray()));
		
		this.setColumnSelectionAllowed(false);
		this.setRowSelectionAllowed(true);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// This default fits getSelected, while getMultiSelected is useful only after a caller
		// changes the mode.
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setDefaultRenderer(Object.class, 
					new TooNewVersionTableRenderer(createTooNewMap(styles)));
		
		if (listeners != null) {

			Iterator<EventListener> iter = listeners.iterator();
			while (iter.hasNext()) {
				EventListener listener = iter.next();
				// Each listener is attached by its first matching type only, so a class that is
				// both a MouseListener and a KeyListener gets only mouse events.
				if (listener instanceof MouseListener) {
					this.addMouseListener((MouseListener) listener);
				} else if (listener instanceof KeyListener) {
					this.addKeyListener((KeyListener) listener);
				} else if (listener instanceof ListSelectionListener) {
					this.getSelectionModel().addListSelectionListener(
							(ListSelectionListener) listener);
				}
			}
		}
	}
	
	/**
	 * Create the too new map
	 * @param styles the styles to add
	 */
	private Map createTooNewMap(List<StyleSheet> styles) {
		Map map = new HashMap();
		if (styles != null) {
			for (StyleSheet s : styles) {
				// Keys are lowercased so that the renderer's lookup ignores case; if two names
				// differ only by case, the later one wins.
				map.put( s.getName().toLowerCase(), new Boolean(s.isTooNew()));
			}
		}
		return map;
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.JTable#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int x, int y) {
		// All cells are read-only, so the model is changed only by rebuilding the table.
		return false;
	}  
	
	/**
	 * Convert style sheet collection instance to data structure of object array that JTable requires.
	 * 
	 * @param sheets
	 *            column style collection which will be converted to an array of objectArray.
	 * @return the array of array, which contains every element of style sheet instance.
	 */
	private static Object[][] styleSheetCollectionToDataArray(Collection<StyleSheet> sheets){
		Object[][] ret;

		if(null != sheets && sheets.size() != 0){
			StyleSheet[] array = sheets.toArray(new StyleSheet[sheets.size()]);
			ret = new Object[array.length][];

			for(int i = 0; i < array.length; i++){
				ret[i] = array[i].toObjectArray();
			}
		}else{
			// An empty or null collection gives a table with the column headers and no rows.
			ret = new Object[][]{};
		}

		return ret;
	}

	/**
	 * Fetch localized column names.
	 * @return the array containing column names.
	 */
	private static Object[] getColumnNameArray() {
		return new String[]{GraphboardInternationalization.getLocalizedMessage("stylesheet"), //$NON-NLS-1$
				GraphboardInternationalization.getLocalizedMessage("date"), //$NON-NLS-1$
				GraphboardInternationalization.getLocalizedMessage("styleDescription")};		 //$NON-NLS-1$
	}

	/**
	 * Set the minimum widths of table columns.
	 */
	private void setMinWidth() {
		for (int i = 0; i < this.getColumnCount(); i++) {
			this.getColumnModel().getColumn(i)
					.setMinWidth(minWidthOfColumns[i]);
		}
	}

	/**
	 * Get the table's natural height.
	 * @return
	 * 		the table height
	 */
	private int getTableHeight() {
		return this.getRowCount() * this.getRowHeight();
	}
	
	/**
	 * Only queries the column count; too-new style sheets are marked by the default renderer.
	 */
	private void checkForTooNewStylesheets() {
		this.getColumnModel().getColumnCount();
	}
	
	/**
	 * Calculate and cache the minimum column width.
	 */
	private void computeMinWidthOfTableAndColumn() {

		minWidthOfColumns = new int[this.getColumnCount()];

		TableColumnModel tcm = this.getColumnModel();
		int leftMargin = 5;	//additional width added to every column

		//iterate columns 
		for (int c = 0; c < this.getColumnCount(); c++ ) {

			TableColumn tc = tcm.getColumn(c);
			int modelIndex = tc.getModelIndex();
			int maxWidth = 0;
			int preferredWidth = 0;

			//iterate rows
			for (int r = 0; r < this.getRowCount(); r++) {

				// The view column index c is used for getColumn, but modelIndex is passed as the
				// column to getCellRenderer and getValueAt.
				TableCellRenderer renderer = this.getCellRenderer( r, modelIndex);

				//check if it is Colors Column. 
				//if it is, use the pre-set minimum width
				//else compute minimum width base on the components on it
				if ( renderer instanceof ColorsColumnCellRenderer){
					preferredWidth = COLORS_COLUMN_MIN_WIDTH;
					minWidthOfColumns[c] = preferredWidth;
					// Columns that use the colors renderer get a fixed minimum and skip measuring
					// the other rows.
					break;
				}

				//the preferred width of the rendered cell
				Component comp = renderer.getTableCellRendererComponent(
						this, this.getValueAt( r, modelIndex), 
						false, false, r, modelIndex);

				//and select the long enough one
				preferredWidth = comp.getPreferredSize().width;
				maxWidth = preferredWidth > maxWidth ? preferredWidth :	maxWidth;
			}

			//if the column has no bigger-than-0 width, leave what it begins with
			if (maxWidth > 0) {
				maxWidth += leftMargin;
				minWidthOfColumns[c] = maxWidth;
				// tableMinWidth is never reset, so calling this again adds to the old total.
				tableMinWidth += maxWidth;
			}
		}
	}
}
