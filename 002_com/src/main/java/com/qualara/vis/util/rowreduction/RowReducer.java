package com.qualara.vis.util.rowreduction;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;

import java.util.Iterator;

/**
 * This provides a generic "row reduction" algorithm that merges rows in a minimum
 * distance order.
 * <p>
 * It handles continuous input columns and can also handle categorical input columns.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class RowReducer {

	private double[] weights = null;
	/**
	 * The internal row capacity is this factor times maxOutputRows; 100 output rows give 400
	 * internal rows.
	 */
	private final double internalAllowance = 4.0;

	// These allocate the right amount of storage for the extra rows we keep,
	// then we reduce to less than or equal maxOutputRows
	private NearestNeighborStore store;
	private final int maxOutputRows;  // For sizing the instance for total volume, plus staging volume
	private final int maxInternalRows;  // Internal carrying capacity
	
	private final String[] names;
	private final Type[] types;

	private int ncat;
	private int ncts;

	private final int nVars;

	/*
	 * Filled in lazily on the first method that looks at the results.
	 */
	private final String[][] categoricalColumns;
	private final double[][] continuousColumns;
	
    public RowReducer(int maxOutputRows, String[] names, Type[] types) {
    	
    	this.maxOutputRows = maxOutputRows;
    	this.names = names;
    	// Truncated to an int.
    	this.maxInternalRows = (int)(maxOutputRows * internalAllowance);
    	this.types = types;
    	nVars = types.length;
    	
    	categoricalColumns = new String[nVars][];
		continuousColumns = new double[nVars][];

		// Only STRING and NUMBER columns are counted. DATE columns are left out of both buffers
		// and the results.
		ncat=0;
		ncts=0;
		for (Type t: types) {
			if (t==Type.STRING) {
				ncat++;
			}
			if (t==Type.NUMBER) {
				ncts++;
			}
		}

		store = new NearestNeighborStore(maxOutputRows,maxInternalRows,ncat,ncts);
		
    }
	
	public enum Type {
		NUMBER,
		STRING,
		DATE
	};
	
    public static final String OTHER = "[OTHER]";
	
	public void read(Iterator<Row> db) throws VisualizationException {
		// These locals hide the fields with the same counts.
		int ncat = 0;
		int ncts = 0;
		for (Type t: types) {
			if (t==Type.STRING) {
				ncat++;
			}
			if (t==Type.NUMBER) {
				ncts++;
			}
		}

		while (db.hasNext()) {
			Row row = db.next(); 
			String[] catrow = new String[ncat];
			double[] ctsrow = new double[ncts];
			int ctsbfpos = 0;
			int catbfpos = 0;
			// Split data into categorical and continuous buffers
			for (int ii=0; ii<types.length; ii++) {
				if (types[ii] == Type.STRING) {
					catrow[catbfpos++] = row.getString(names[ii]);
				}
				else if (types[ii] == Type.NUMBER) {
					ctsrow[ctsbfpos++] = row.getDouble(names[ii]);
				}
			}
			store.addRow(catrow,ctsrow);
			// Rows build up to maxInternalRows+1 and are then cut down to maxOutputRows in one
			// step. This keeps reductions infrequent.
			if (store.size() > maxInternalRows) {
				store.reduceTo(maxOutputRows);
			}
		}
	}
	
	// Best to have this indexed by the data file column order, hence
	// hiding the internal use arrays below
	
	public int getOutputLength() {
		// Every getter calls finish, so the reduced results are worked out on first access and
		// read afterwards.
		finish();
		// The weights array will be the same length (it defines output row)
		return weights.length;
	}
	
	
	public String[] getCategoricalColumn(int column) {
		finish();
		return categoricalColumns[column];
	}

	public double[] getWeights() {
		finish();
		return weights;
	}

	
	public double[] getContinuousColumn(int column) {
		finish();
		return continuousColumns[column];
	}

	/**
	 * Runs only once: clearing the store at the end makes later calls return at once. After this,
	 * read must not be called again.
	 */
	private void finish() {
		
		if (store==null) {
			return;
		}

		store.reduceTo(maxOutputRows);

		final int reducedRowCount = store.size();

		String[][] catout = new String[ncat][reducedRowCount];
		double[][] ctsout = new double[ncts][reducedRowCount];
		weights = new double[reducedRowCount];
		store.copyIntoArrays(catout, ctsout, weights);

		/*
		 * Map to the correct ordering for the column by using the type
		 * and index into types.
		 */
		int[] col2Rt = makeMappingFromOriginalToTyped();
		// Results are filed by original column index. DATE columns, and the other type's slots,
		// stay null.
		for (int ii=0; ii<types.length; ii++) {
			Type t = types[ii];
			if (t==Type.NUMBER) {
				continuousColumns[ii] = ctsout[col2Rt[ii]];
			} else if (t==Type.STRING) {
				categoricalColumns[ii] = catout[col2Rt[ii]];
			}
		}

		// Clear out any fields we don't want any more
		store = null;

	}

	/**
	 * Maps each original column to its position within its own type. For NUMBER, STRING, NUMBER
	 * this gives 0, 0, 1.
	 */
	private int[] makeMappingFromOriginalToTyped() {
		int ctsPos=0;
		int catPos=0;
		int[] col2Rt = new int[types.length];
		for (int ii=0; ii<types.length; ii++) {
			if (types[ii] == Type.NUMBER) {
				col2Rt[ii] = ctsPos++;
			} else if (types[ii] == Type.STRING) {
				col2Rt[ii] = catPos++;
			}
		}
		return col2Rt;
	}
	


}
