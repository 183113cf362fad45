package com.qualara.vis.graphboard.styleSheet.component;

import com.qualara.vis.graphboard.styleSheet.StyleSheet;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * StyleSheetListPanel.
 */
public class StyleSheetListPanel extends JPanel {
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 2545099673161294049L;
	
	/**
	 * The scroll pane.
	 */
	private JScrollPane scrollPane;
	/**
	 * The JTable used to display the style sheets.
	 */
	private JTable table;
	/** The styles */
	private List<StyleSheet> styleList;
	/** The table event listeners */
	private List<EventListener> listeners;;
	
	/**
	 * Constructor.
	 * @param styleList the list of styles
	 * @param listeners the event listeners for the table
	 */
	public StyleSheetListPanel(Collection<StyleSheet> styleList,
			List<EventListener> listeners) {
		super();
		
		// A copy is made so that later clear() and addAll() in rebuild leave the caller's
		// collection untouched.
		this.styleList = new ArrayList<StyleSheet>(styleList);
		this.listeners = listeners;
		build();
	}
	
	/**
	 * Is the style in the list of styles.
	 * Must be the same name.
	 * @param styles the list of styles.
	 * @param style the style to test
	 * @return true/false
	 */
	public static boolean isStyleIn(Collection<StyleSheet> styles, StyleSheet style) {
		
		boolean isIn = false;
		// A null or empty collection, or a null style, counts as not present.
		if (null == styles || styles.size() == 0 || null == style) {
			return isIn;
		}
		
		Iterator<StyleSheet> iter = styles.iterator();
		while (iter.hasNext()) {
			StyleSheet s = iter.next();
			// Matching is by exact, case-sensitive name, not by object identity.
			if (s.getName().equals(style.getName())) {
				isIn = true;
				break;
			}
		}
		
		return isIn;
	}

	/**
	 * Set the selection mode for the table
	 * @param selectionMode the selection mode
	 * @see ListSelectionModel
	 */
	public void setTableSelectionMode(int selectionMode) {
		table.setSelectionMode(selectionMode);
	}
	
	/**
	 * Get the selected row as a style.
	 * @return
	 * 		the selected style
	 */
	public StyleSheet getSelected() {
		int selectedRow = table.getSelectedRow();
		// Row indexes are reported against the view, and styleList is indexed directly, so this
		// relies on the table not being sorted or filtered.
		if (selectedRow < 0 || selectedRow > styleList.size()) {
			return null;
		}
		return styleList.get(selectedRow);
	}
	
	/**
	 * Get the selected rows as style array.
	 * @return
	 * 		the selected styles
	 */
	public StyleSheet[] getMultiSelected() {
		int[] selectedRows = table.getSelectedRows();
		StyleSheet[] ret = new StyleSheet[selectedRows.length];
		for (int i = 0; i < ret.length; i++) {
			// This relies on row i of the view matching styleList element i.
			ret[i] = styleList.get(selectedRows[i]);
		}
		return ret;
	}
	
	/**
	 * Set the selected style
	 * @param selectedStyle the selected style
	 */
	public void setSelectedStyle(StyleSheet selectedStyle) {
		for (int i = 0; i < styleList.size(); i++) {
			// Every row with a matching name is selected in turn; under single selection the last
			// match is the one that stays selected.
			if (styleList.get(i).getName().equals(selectedStyle.getName())) {
				table.setRowSelectionInterval(i, i);
				table.scrollRectToVisible(table.getCellRect(i, 0, true));
			}
		}
	}
	
	/**
	 * Set the selected styles in the table
	 * @param styles the styles to select in the table.
	 */
	public void setSelectedStyles(List<StyleSheet> styles) {
		
		table.clearSelection();
		for (int i = 0; i < styleList.size(); i++) {
			if (isStyleIn(styles, styleList.get(i))) {
				table.getSelectionModel().addSelectionInterval(i, i);
			}
			// This scrolls to every row in turn, so the view ends up at the last row and not at a
			// selected one.
			table.scrollRectToVisible(table.getCellRect(i, 0, true));
		}
	}
	
	/**
	 * Get the style list displayed in the table.
	 * @return
	 * 		the style list
	 */
	public List<StyleSheet> getStyleList() {
		return styleList;
	}
	
	/**
	 * Perform all the GUI construction.
	 */
	private void build() {
		
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(3, 3, 3, 3));
				
		// The whole table is rebuilt, so the listeners are attached again to a new table and the
		// selection is lost.
		table = new StyleSheetTable(styleList, listeners);
		scrollPane = new JScrollPane(table,
	            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
	            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		this.add(scrollPane, BorderLayout.CENTER);
		revalidate();
	}
	
	/**
	 * Rebuild the panel.
	 * @param styles the new styles, must not be null.
	 */
	public void rebuild(Collection<StyleSheet> styles) {
		// The old scroll pane must be removed before build() adds a new one at the center.
		removeAll();
		styleList.clear();
		styleList.addAll(styles);
		build();
	}
}
