/*
 * Swing panel showing a read-only table of the first rows of the delimited file, as the builder's
 * current spec would parse it. setData opens the file through Sources.makeFile and uses its
 * variables as column headers. It then replaces the table model and scrolls back to the top-left
 * cell. The constructor calls setData once, and it can be called again to rebuild the preview.
 */
package com.qualara.vis.graphboard.delimited;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.Sources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

public class PreviewPanel extends JPanel{

	DelimiterBuilder builder;
	private JTable preview;
	
	public PreviewPanel(DelimiterBuilder builder) throws VisualizationException{
		this.setLayout(new BorderLayout());
		this.builder = builder;
		
		setBorder(new TitledBorder(DelimiterInternationalization.getLocalizedMessage("Preview")));

		preview = new JTable();
		preview.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		preview.getTableHeader().setReorderingAllowed(false);

		this.add(new JScrollPane(preview),BorderLayout.CENTER);
		
		setData();
	}
	
	/**
	 * A new model is built on each call, so old columns and rows are dropped after the spec
	 * changes; any VisualizationException passes to the caller.
	 */
	public void setData() throws VisualizationException{		
		DefaultTableModel model = new DefaultTableModel(){
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		
		Source vs = Sources.makeFile(builder.getDelimitedSpec());
		String[] variables = vs.getVariables();
		for (String variable : variables) {
			model.addColumn(variable);
		}

		Iterator iter = vs.iterator(null);
		// rowCount is increased before the check, so the loop stops after exactly 50 rows, or
		// earlier at the end of the file.
		int rowCount=0;
		while (iter.hasNext()) {
			rowCount++;
			Row r = (Row) iter.next();
			List<String> row=new ArrayList<String>();
			for (String variable : variables) {
				row.add(r.getString(variable));
			}
			model.addRow(row.toArray(new String[row.size()]));
			if(rowCount>=50){
				break;
			}
		}

		preview.setModel(model);
		// With more than one column, auto-resize is off, so columns keep their width and scroll
		// sideways; a single column stretches to fill the view.
		preview.setAutoResizeMode(model.getColumnCount()>1 ? JTable.AUTO_RESIZE_OFF :JTable.AUTO_RESIZE_LAST_COLUMN);
		// Sizes the view in row heights: a 16 px row, for example, gives 384 by 96 pixels, about
		// six rows tall.
		preview.setPreferredScrollableViewportSize(new Dimension(preview.getRowHeight() * 24, preview.getRowHeight() * 6));
		PreviewPanel.scrollToVisible(preview,0,0);

	}

	/**
	 * Does nothing when the table's parent is not a JViewport, such as before the table is placed
	 * in a scroll pane.
	 */
	public static void scrollToVisible(JTable table, int rowIndex, int vColIndex) {
		if (!(table.getParent() instanceof JViewport)) {
			return;
		}
		JViewport viewport = (JViewport) table.getParent();
		// This rectangle is relative to the table where the
		// northwest corner of cell (0,0) is always (0,0).
		Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);
		// The location of the viewport relative to the table
		Point pt = viewport.getViewPosition();
		// Translate the cell location so that it is relative
		// to the view, assuming the northwest corner of the
		// view is (0,0)
		rect.setLocation(rect.x - pt.x, rect.y - pt.y);
		// Scroll the area into view
		viewport.scrollRectToVisible(rect);
	}
	
}
