package com.qualara.charteditor.component;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.CETracer;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * What the dialogs that let the user choose among the cases of a picked mark share: a table of
 * the cases with the values of the labeling variables, and OK, Cancel and Help buttons. After OK,
 * getCases() gives the cases chosen.
 */
public class SelectCasesBaseDlg extends JDialog {

    /**
     * The editor whose visualization gives the column values shown.
     */
    protected final EditorInfo mEditorInfo;
    /**
     * Row r of the table shows case mCases[r]; OK maps selected rows back through this array.
     */
    protected final int[] mCases;
    /**
     * Set only when OK is pressed, so it stays null after Cancel or closing the window.
     */
    protected int[] mNewCases = null;
    protected final JTable mTable;
    protected final TableCellRenderer mColRenderer = new DefaultTableCellRenderer();
    protected final JButton mOk = new JButton(UILocale.getLabel("SelectCasesOK"));
    protected final JButton mCancel = new JButton(UILocale.getLabel("SelectCasesCancel"));
    protected final JButton mHelp = new JButton(UILocale.getLabel("SelectCasesHelp"));

    /**
     * @param cases      the cases to choose among (rows of the data)
     * @param variables  the VariableSpecifications whose values are shown
     */
    public SelectCasesBaseDlg(final JFrame parent, final EditorInfo editorInfo, final int[] cases,
            final Vector variables, final String title) {
        super(parent, title, true);
        mEditorInfo = editorInfo;
        mCases = cases;
        // One row per case and one column per variable, each cell holding that variable's value at
        // that case.
        final Object[][] rows = new Object[cases.length][variables.size()];
        for (int v = 0; v < variables.size(); v++) {
            // The column is read once per variable, not once per row.
            final String[] column = column((VariableSpecification) variables.get(v));
            for (int r = 0; r < cases.length; r++) {
                // A column that could not be read, or a case outside it, gives an empty cell
                // instead of an exception. For example, case 7 with a 5-value column shows "".
                rows[r][v] = (column != null && cases[r] >= 0 && cases[r] < column.length) ? column[cases[r]] : "";
            }
        }
        // The header names start as nulls; subclasses set the header text once the table exists.
        mTable = new JTable(new DefaultTableModel(rows, new Object[variables.size()]) {
            // No cell is editable, because the table is only for choosing rows.
            public boolean isCellEditable(final int row, final int col) {
                return false;
            }
        });
        mTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The first row starts selected, so OK without a click takes the first case. With no cases
        // there is no row 0 to select.
        if (cases.length > 0) {
            mTable.setRowSelectionInterval(0, 0);
        }
    }

    /** The values of the variable, one per case of the data, or null. */
    private String[] column(final VariableSpecification var) {
        try {
            return mEditorInfo.getVisualization().getColumnAsString(var.getId());
        } catch (final Exception e) {
            CETracer.printStackTrace(e, MyEditor.debug);
            return null;
        }
    }

    /** The name a variable is shown by: its label, else its id. */
    protected String getLabel(final VariableSpecification var) {
        final String label = var.getLabel();
        // An empty label counts as no label.
        return (label != null && label.length() > 0) ? label : var.getId();
    }

    /** The cases chosen; none when the dialog was cancelled. */
    public int[] getCases() {
        // Never null: a new empty array when OK was not pressed.
        return (mNewCases != null) ? mNewCases : new int[0];
    }
}
