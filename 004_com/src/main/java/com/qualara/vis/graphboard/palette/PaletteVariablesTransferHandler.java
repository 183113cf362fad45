/*
 * Lets the variables list be dragged or copied. Each transfer carries the selected ZoneVariables
 * and offers them as a ZoneVariablesList under the Graphboard variables flavor, when that flavor
 * exists, and always as plain text. The text is built only when requested. It is a tab-separated
 * table with a header row of variable names, then one line per row read from the available
 * variables' source for those columns.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardDND;
import com.qualara.vis.graphboard.util.ZoneVariablesList;
import com.qualara.vis.graphboard.vismodel.AvailableVariables;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.util.Log;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class PaletteVariablesTransferHandler extends TransferHandler {

	/**
	 * Source of the rows written into the text form of a transfer.
	 */
	private final AvailableVariables available;

	// ---------------------------------------------------------------------------------------------------------
	// PUBLIC
	// ---------------------------------------------------------------------------------------------------------
	
	public PaletteVariablesTransferHandler(Graphboard graphboard, AvailableVariables available) {
		this.available = available;
	}	

	public int getSourceActions(JComponent c) {
		// Only copying is offered, so a drag never removes variables from the list.
		return TransferHandler.COPY;

	}

	public Icon getVisualRepresentation(Transferable t) {
		return super.getVisualRepresentation(t);
	}

	protected Transferable createTransferable(JComponent c) {
		JList list = (JList) c;
		Object[] values = list.getSelectedValues();
		// With no selection the array is empty. Each selected value is cast to ZoneVariable.
		ZoneVariable[] vars = new ZoneVariable[values.length];
		for (int i = 0; i < values.length; i++) {
			vars[i] = (ZoneVariable) values[i];
		}
		return new PVTItem(vars);
	}

	// ---------------------------------------------------------------------------------------------------------
	// PRIVATE
	// ---------------------------------------------------------------------------------------------------------

	private class PVTItem implements Transferable {

		private final ZoneVariable[] values;

		private PVTItem(ZoneVariable[] values) {
			this.values = values;
		}

		public DataFlavor[] getTransferDataFlavors() {
			// The variables flavor is listed first so targets that understand it prefer it over
			// the text fallback.
			if (GraphboardDND.variablesDataFlavor != null){
				return new DataFlavor[] { GraphboardDND.variablesDataFlavor, DataFlavor.stringFlavor };
			} else {
				return new DataFlavor[] { DataFlavor.stringFlavor };
			}
		}

		public boolean isDataFlavorSupported(DataFlavor f) {
			return (DataFlavor.stringFlavor.equals(f) ||
					(GraphboardDND.variablesDataFlavor != null && GraphboardDND.variablesDataFlavor.equals(f)));
		}

		public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException,
				IOException {
			if (GraphboardDND.variablesDataFlavor != null && GraphboardDND.variablesDataFlavor.equals(f)) {
				return new ZoneVariablesList(values);
			} else if (f.equals(DataFlavor.stringFlavor)) {
				StringBuilder builder = new StringBuilder();
				// The header row is written first, and its names become the column order for every
				// data row.
				List<String> values = this.addHeaders(builder);
				try {
					this.addData(builder, values);
				} catch (Exception e) {
					Log.warning("Error reading data: " + e.toString());
				}
				return builder.toString();
			} else {
				throw new UnsupportedFlavorException(f);
			}
		}

		private List<String> addHeaders(StringBuilder builder) {
			List<String> fields = new ArrayList<String>(values.length);
			for(ZoneVariable value : values) {				
				if(value instanceof ZoneVariable) {
					ZoneVariable variable = value;
					// The tab goes only between names, so variables age and income give
					// "age\tincome\n".
					if(fields.size() > 0) {
						builder.append('\t');
					}
					builder.append(variable.getName());					
					fields.add(variable.getName());
				}				
			}
			builder.append('\n');
			return fields;
		}
	
		private void addData(StringBuilder builder, List<String> columns) throws VisualizationException {
			// Each row is cast to Row, and its cells are appended in header order, separated by
			// tabs; a row with 34 and 52000 gives "34\t52000\n".
			Iterator<?> iter = available.getSource().iterator(columns);
			while(iter.hasNext()){
				Row row = (Row)iter.next();
				boolean first = true;
				for(final String columnName : columns){
					if (first){
						first = false;
					} else {
						builder.append('\t');
					}
					builder.append(row.getString(columnName));
				}
				builder.append('\n');
			}
		}
	}

}
