/*
 * Shows the given cases in the inherited table, with one column per variable headed by its label,
 * and puts OK, Cancel and Help buttons below it. The constructor lays out the table and buttons
 * and then sets the result, mNewCases, to an empty array. OK replaces the result with the case
 * numbers of the selected rows and closes the dialog. Cancel closes it and leaves the result
 * empty. Help opens web help and keeps the dialog open.
 */
package com.qualara.charteditor.component;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.WebHelpNative;
import com.qualara.vis.specification.data.VariableSpecification;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SelectCasesViewDlg
    extends SelectCasesBaseDlg
    implements ActionListener
{
    public SelectCasesViewDlg(JFrame parent, EditorInfo editorInfo, int[] cases, Vector variables)
    {
        super(parent, editorInfo, cases, variables,
        		UILocale.getLabel("SelectCasesViewTitle"));
    	
    	JScrollPane scrollPane = new JScrollPane(mTable);
        scrollPane.setPreferredSize(new Dimension(300, 125));

        // Build panel for OK, Cancel & Help buttons
        
        Container c = getContentPane();
        c.setLayout(new GridBagLayout());

        JPanel bpanel = new JPanel();
        bpanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        
		// The column model must hold a column for each variable, because column i is labelled from
		// variables.get(i); every header is drawn by the shared mColRenderer.
		TableColumnModel colModel = mTable.getColumnModel();
		for ( int i = 0; i < variables.size(); i++ )
		{
			String columnName = getLabel( (VariableSpecification) variables.get(i) );
			TableColumn tableCol = colModel.getColumn(i);
			tableCol.setHeaderRenderer(mColRenderer);
			tableCol.setHeaderValue( columnName );
		}
        
        c.add(scrollPane, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.HORIZONTAL, 
                                                 new Insets(10, 10, 0, 10), 0, 0));
        // gridy 3 places the buttons below the table; empty grid rows in between take no space.
        c.add(bpanel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 0, 0, 0), 0, 0));        

        bpanel.add(mOk);
        bpanel.add(mCancel);
        bpanel.add(mHelp);

        mOk.addActionListener(this);
        mCancel.addActionListener(this);
        mHelp.addActionListener(this);

        pack();
        
        // Set after layout so the result stays empty unless OK is pressed.
        mNewCases = new int[0];
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == mOk)
        {
            // Row i of the table shows mCases[i], so selected rows index mCases directly: with
            // mCases {4, 9, 17} and rows 0 and 2 selected, the result is {4, 17}; no selection
            // gives an empty array.
            int[]   selRows = mTable.getSelectedRows();
            int[]   cases = new int[selRows.length];
            for (int i = 0; i < selRows.length; i++)
            {
            	cases[i] = mCases[selRows[i]];
            }
            mNewCases = cases;
            dispose();
        }
        if (source == mCancel)
        {
            dispose();
        }
        
        if ( source == mHelp )	{
        	// Help leaves the dialog open and the result unchanged.
        	WebHelpNative.launchWebHelp( 220L, 133 );
        }
    }
}
