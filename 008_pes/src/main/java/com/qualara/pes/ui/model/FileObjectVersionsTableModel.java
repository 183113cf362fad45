package com.qualara.pes.ui.model;

import com.qualara.pes.DebugWindow;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.RepositoryServerErrorException;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.repository.client.application.RepositoryServerResourceAuthorizationException;
import com.qualara.repository.client.application.RepositoryServerResourceNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The model used for the "versions" table for a file object.
 * <p>
 * This class extends <code>AbstractTableModel</code>. It formats a 
 * <code>com.qualara.repository.client.application.RepositoryFileVersion</code>
 * object for display as a table row in the versions table.
 * 
 */
public class FileObjectVersionsTableModel extends AbstractTableModel  
{
	//	Offsets of the various columns
	public final static int VERSION_COLUMN			= 0;
	public final static int LABEL_COLUMN			= 1;
	public final static int SIZE_COLUMN				= 2;
	public final static int CREATION_DATE_COLUMN	= 3;
	public final static int CREATED_BY_COLUMN		= 4;
	
	// number of columns
	public final static int COLUMN_COUNT = 5;

	// UI base column names as they will appear in the UI.
	final static String VERSION_COLUMN_LABEL        = 
	                        UILocale.getLabel("FileObjectVersionsTableModel.Version");
	final static String LABEL_COLUMN_LABEL          =
	                        UILocale.getLabel("FileObjectVersionsTableModel.Label");
	final static String SIZE_COLUMN_LABEL           =
	                        UILocale.getLabel("FileObjectVersionsTableModel.Size");
	final static String CREATION_DATE_COLUMN_LABEL  =
	                        UILocale.getLabel("FileObjectVersionsTableModel.CreationDate");
	final static String CREATED_BY_COLUMN_LABEL     = 
	                        UILocale.getLabel("FileObjectVersionsTableModel.CreatedBy");

	//
	// Instance Data Members
	//
	private List fileList = null;
	private final boolean    editable;
	// This maps the objects which are changed to their new labels.
 	private final Map labelOverrides = new HashMap();
	
	/**
	 * Constructs a new file version table model
	 * 
	 * @param fileList     The list of file versions.
	 * @param editable     True allows the model to return true if asked
	 *                     if a cell is editable, and to accept <code>setValueAt</code> 
	 *                     calls, and to mark for overrides database state.
	 */
	public FileObjectVersionsTableModel(List fileList, boolean editable) {
		super();
		// The list is copied, so later changes to the caller's list do not reach the table, and
		// sorting or replacing rows here does not touch the caller's list.
		this.fileList = new ArrayList(fileList);
		this.editable = editable;
 	}

	/**
	 * @return   True if this model is editable
	 */
	public boolean isEditable() {
		return this.editable;
	}

	private synchronized String getLabel(RepositoryFileVersion fileVersion)
					throws RepositoryServerConnectionFailedException,
                           RepositoryServerResourceNotFoundException,
                           RepositoryServerErrorException,
                           RepositoryServerResourceAuthorizationException
	{
        // Overrides are only consulted when editable; a read-only model always shows the stored
        // label.
        if (this.editable) {
 		    // containsKey rather than a null check, because a null value is a real override
 		    // meaning the label was cleared or rejected as a duplicate.
 		    if (labelOverrides.containsKey(fileVersion)) {
		 	    return (String)labelOverrides.get(fileVersion);
		    }
		    else {
				return fileVersion.getLabel(); 
		    }
		}
		else {
			return fileVersion.getLabel();
		}
	}

	/**
	 * Returns whether a file version's label has been modified by the user
	 * 
	 * @param fileVersion        The file version object to inspect.
	 * @return        True if the user has edited the label of this object.
	 * 
	 */
	public boolean hasNewLabel(RepositoryFileVersion fileVersion) {
		return labelOverrides.containsKey(fileVersion);
	}
	
	/**
	 * @param fileVersion    The file version object to inspect.
	 * @return        The new label of the object, null if it's not edited.
	 * 
	 */
	public String getNewLabel(RepositoryFileVersion fileVersion) {
		return (String)labelOverrides.get(fileVersion);
	}
	/**
	 * Sets the "Label" column for a row.
	 * 
	 * If the new label is the same as the existing label in the
	 * database, the override entry is removed.
	 * 
	 * If the new label differs from the label in the database, the label
	 * value is recorded in the labelOverrides Map.
	 * 
	 * @param fileVersion        The file version object to be changed
	 * @param newLabel        The new label to be set in the object.
	 * 
	 */
	private synchronized void setLabel(RepositoryFileVersion fileVersion, String newLabel) 
	throws RepositoryServerConnectionFailedException,
           RepositoryServerResourceNotFoundException,
           RepositoryServerErrorException,
           RepositoryServerResourceAuthorizationException
	{
		// If the new label is the same as the existing label, drop
		// any override so the model and the UI are consistent.
		String oldLabel = fileVersion.getLabel();
		
		// Records an override whenever the new label differs from the stored one, with null on
		// either side counting as a difference; null against null or equal strings take the else
		// branches.
		if ((newLabel != null && !newLabel.equals(oldLabel)) ||
		    oldLabel != null && !oldLabel.equals(newLabel)) {
			labelOverrides.put(fileVersion, newLabel);
		}
		else
		if (!labelOverrides.containsKey(fileVersion)) {
			// Nothing changed and nothing was pending, so no repaint event is fired.
			return;
		}
		else {
			// Setting the label back to its stored value cancels the pending edit, so hasNewLabel
			// turns false again.
			labelOverrides.remove(fileVersion);
		}

		// indexOf relies on equals of the version object; -1 means the version is not in this
		// model, and then no row event is fired.
		int index = fileList.indexOf(fileVersion);
		if (index >= 0) {
			fireTableRowsUpdated(index, index);
		}
		
		//  The new label must not create any duplicates in the set.
		if (newLabel != null && newLabel.length() > 0) {
			// Compares against stored labels of other rows, not their overrides, so two pending
			// edits to the same new label are not caught here.
			for (int i = 0; i < fileList.size(); i++) {
				if (i == index) {
					continue;
				}
				RepositoryFileVersion otherVersion = (RepositoryFileVersion)fileList.get(i);
				if (newLabel.equals(otherVersion.getLabel())) {
					// If the newLabel is the same as another label in
					// the set, insert a null entry in the hashmap.
					labelOverrides.put(fileVersion, null);
					// The clashing row is repainted as well, but the edited row keeps the null
					// override that replaced the requested label.
					fireTableRowsUpdated(i, i);
					return;
				}
			}
		}
	}

	/**
	 * Replaces the file list. 
	 * 
	 * @param list        The list of <code>RepositoryFileVersion</code> objects.
	 */
	public synchronized void setList (List list) {
		int oldSize = fileList.size();
		// The list is emptied before the delete event so listeners asking for the row count see
		// zero rows.
		fileList = Collections.EMPTY_LIST;
		// The range passed is 0..oldSize-1, the last old row; with an empty old list no event is
		// fired.
		if (oldSize > 0) {
			fireTableRowsDeleted(0, oldSize - 1);
		}
		
		fileList = new ArrayList(list);
		// Overrides belong to the old rows, so they are dropped along with them.
		labelOverrides.clear();
        // Uses the natural ordering of the version objects, so the new list must hold mutually
        // comparable elements.
        Collections.sort(fileList);
        // Uses the size of the argument, which equals the copied list's size.
        if (list.size() > 0) {
            fireTableRowsInserted(0, list.size() - 1);
        }
	}
		
	/**
	 * @param row        Get <code>RepositoryFileVersion</code> object
	 *                   that is being displayed in the given 
	 *                   table row.
	 * @return        The <code>RepositoryFileVersion</code> instance
	 *                that corresponds to the given table row.
	 */
	public RepositoryFileVersion getFileVersionAt(int row) {
		return (RepositoryFileVersion)fileList.get(row);
	}

	/**
	 * Returns an iterator over the <code>RepositoryFileVersion</code>
	 * objects that have been edited.
	 * 
	 * @return        An iterator of  file version objects
	 */
	public Iterator getEditedFileVersions() {
		return labelOverrides.keySet().iterator();
	}
	
	/**
	 * Get the name of the column which corresponds to the given offset.
	 * 
	 * @param column      The offset of a column between 0 - (COLUMN_COUNT - 1)
	 * 
	 */
	public String getColumnName(int column) {
		// Columns outside 0..COLUMN_COUNT-1 get an empty header instead of an exception.
		String columnName = "";

		switch(column) {
			case VERSION_COLUMN:
				columnName = VERSION_COLUMN_LABEL;
				break;
			case LABEL_COLUMN:
				columnName = LABEL_COLUMN_LABEL;
				break;
			case SIZE_COLUMN:
				columnName = SIZE_COLUMN_LABEL;
				break;
			case CREATION_DATE_COLUMN:
				columnName = CREATION_DATE_COLUMN_LABEL;
				break;
			case CREATED_BY_COLUMN:
				columnName = CREATED_BY_COLUMN_LABEL;
				break;
		}
		return columnName;
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	/**
	 * Get the number of rows.
	 * 
	 */
	public int getRowCount() {
		return fileList.size();
	}
	
	public Object getValueAt(int row, int column) {
		Object value = null;

		// Rows past the end yield null instead of an exception; negative rows still reach get and
		// throw.
		if (row >= this.getRowCount()) {
		    return null;	
		}
		RepositoryFileVersion fileVersion = (RepositoryFileVersion)fileList.get(row);

		try {
		    switch (column) {
		        case VERSION_COLUMN:
		            // version (a number or string).
		 		    value = fileVersion.getVersion();
		            break;
		        case LABEL_COLUMN:
		            // the label, including any user edit
		 	        value = getLabel(fileVersion);
		            break;
		    
		        case SIZE_COLUMN:
		            // content size
		 		    value = fileVersion.getContentSize();
		            break;
		    
		        case CREATION_DATE_COLUMN: 
		            // creation date
		 	        value = fileVersion.getCreationDate();
		            break;
		    
		        case CREATED_BY_COLUMN: 
		            // Who created this version
		            value = fileVersion.getCreatedBy();
		            break;

		    }
		}
		catch (RepositoryServerException rse) {
			// A server failure leaves the cell empty (null) instead of breaking painting; the
			// trace goes only to the debug window.
			DebugWindow.printStackTrace(rse);
		}
		return value;
	}

	/**
	 * Returns Object.class for every column.
	 * 
	 * @param column      The column number
	 * @return        The returned class of the column.
	 * 
	 */
    public Class getColumnClass(int column) {
	    return Object.class;
    }

	/**
	 * Returns whether the given cell is editable.
	 * 
	 * @param row           The table row of interest
	 * @param column        The table column of interest
	 * @return     True if editable
	 * 
	 */
	public boolean isCellEditable(int row, int column) {
 		return this.editable && column == LABEL_COLUMN;
	}

	public void setValueAt(Object value, int row, int column) {
		// Writes to other columns, or to a read-only model, are ignored without error.
		if (this.editable && column == LABEL_COLUMN) {
			RepositoryFileVersion fileVersion = (RepositoryFileVersion)fileList.get(row);
 			try {
			    // The cast expects the cell editor to hand back a String or null.
			    setLabel(fileVersion, (String)value);
		    }
		    catch (RepositoryServerException rse) {
		    	DebugWindow.printStackTrace(rse);
		    }
		}
		return;
	}
}
