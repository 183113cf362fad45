/*
 * Lists the versions of a file object through a FileObjectVersionsTableModel shown in a table,
 * with an ObjectInformationPanel below it. A listener added in the constructor updates the
 * information panel whenever a selection settles: it shows the details when exactly one version is
 * selected and otherwise the number selected. Callers can add their own selection listeners,
 * replace the list, select a given version and read the selection as one version or as several.
 */
package com.qualara.pes.ui.component;

import com.qualara.pes.DebugWindow;
import com.qualara.pes.ui.model.FileObjectVersionsTableModel;
import com.qualara.pes.util.LayoutHelper;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryServerException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The versions of a file object in a table, with the information of the selected one below.
 */
public class FileVersionsPanel extends JPanel
{
    private final FileObjectVersionsTableModel tableModel;
    private final JTable table;
    private final ObjectInformationPanel informationPanel = new ObjectInformationPanel();

    /**
     * @param multiSelect whether several versions may be selected
     * @param editable whether the labels can be edited in the table
     * @param fileVersions the versions to show, or null for none yet
     */
    public FileVersionsPanel(boolean multiSelect, boolean editable, List fileVersions)
    {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        // A null list becomes an empty one, so the model starts with a list to count rows from.
        tableModel = new FileObjectVersionsTableModel(fileVersions != null ? fileVersions : Collections.EMPTY_LIST,
            editable);
        table = new JTable(tableModel);
        table.setSelectionMode(multiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
            : ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroller = new JScrollPane(table);
        // The table's scroller asks for 450 by 150 pixels and, with weight 1.0 both ways, takes
        // any extra space in the panel.
        scroller.setPreferredSize(new Dimension(450, 150));
        JLabel tableLabel = new JLabel(UILocale.getLabel("FileVersionsPanel.TableLabel"));
        // Ties the label to the table for accessibility and mnemonics.
        tableLabel.setLabelFor(table);
        LayoutHelper.addUsingGBL(this, tableLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST,
            new Insets(0, 0, 5, 0));
        LayoutHelper.addUsingGBL(this, scroller, 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
        // The information panel stretches across the width but gets no extra height, as its
        // vertical weight is 0.
        LayoutHelper.addUsingGBL(this, informationPanel, 0, 2, 1, 1, 1.0, 0, GridBagConstraints.BOTH,
            GridBagConstraints.CENTER, new Insets(10, 0, 0, 0));
        addVersionSelectListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Skips the events fired while a selection is still changing, so the information
                // panel updates once when the selection settles.
                if (!e.getValueIsAdjusting())
                {
                    showSelection();
                }
            }
        });
    }

    public void addVersionSelectListener(ListSelectionListener listener)
    {
        table.getSelectionModel().addListSelectionListener(listener);
    }

    public void setFileVersionList(List fileVersions)
    {
        // Passed straight to the model; unlike the constructor, this does not replace null with an
        // empty list.
        tableModel.setList(fileVersions);
    }

    /**
     * Selects the row of the version, if it is listed.
     */
    public void selectFileVersion(RepositoryFileVersion version)
    {
        // Matching uses equals, so an equal version object other than the one listed also matches;
        // the first matching row replaces any earlier selection and is scrolled into view.
        for (int row = 0; row < tableModel.getRowCount(); row++)
        {
            if (tableModel.getFileVersionAt(row).equals(version))
            {
                table.getSelectionModel().setSelectionInterval(row, row);
                table.scrollRectToVisible(table.getCellRect(row, 0, true));
                return;
            }
        }
    }

    /**
     * @return the version selected first, or null.
     */
    public RepositoryFileVersion getSelectedFileVersion()
    {
        int row = table.getSelectedRow();
        // getSelectedRow gives the lowest selected row, or -1 when none is selected.
        return (row >= 0) ? tableModel.getFileVersionAt(row) : null;
    }

    public List getSelectedFileVersions()
    {
        List versions = new ArrayList();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
        {
            versions.add(tableModel.getFileVersionAt(rows[i]));
        }
        return versions;
    }

    public int getSelectedFileVersionCount()
    {
        return table.getSelectedRowCount();
    }

    private void showSelection()
    {
        // With no rows selected the count is zero, so the information panel shows a count of zero
        // instead of details.
        if (getSelectedFileVersionCount() == 1)
        {
            try
            {
                informationPanel.displayVersionInformation(getSelectedFileVersion());
            }
            catch (RepositoryServerException e)
            {
                // A server error while reading the version's details is only printed to the debug
                // window.
                DebugWindow.printStackTrace(e);
            }
        }
        else
        {
            informationPanel.displaySelectionCount(getSelectedFileVersionCount());
        }
    }
}
