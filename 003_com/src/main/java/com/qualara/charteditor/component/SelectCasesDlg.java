/*
 * Builds the layout around the table that the base dialog fills with one row per case: a prompt, a
 * scrolled table with one column per labeling variable, and OK, Cancel and Help buttons. OK maps
 * the selected rows back to case numbers for getCases, Cancel leaves none chosen, and Help opens
 * help without closing the dialog.
 */
package com.qualara.charteditor.component;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.WebHelpNative;
import com.qualara.vis.specification.data.VariableSpecification;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lets the user choose which of the cases of a picked mark to label: the cases with the values
 * of the labeling variables; OK takes the rows selected.
 */
public class SelectCasesDlg extends SelectCasesBaseDlg implements ActionListener {

    public SelectCasesDlg(final JFrame parent, final EditorInfo editorInfo, final int[] cases, final Vector variables) {
        super(parent, editorInfo, cases, variables, UILocale.getLabel("SelectCasesTitle"));
        for (int i = 0; i < variables.size(); i++) {
            // Column i is filled by the base dialog from variable i, so each header is named after
            // that same variable.
            mTable.getColumnModel().getColumn(i).setHeaderValue(getLabel((VariableSpecification) variables.get(i)));
        }
        final JScrollPane scroll = new JScrollPane(mTable);
        scroll.setPreferredSize(new Dimension(300, 125));
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(mOk);
        buttons.add(mCancel);
        buttons.add(mHelp);
        mOk.addActionListener(this);
        mCancel.addActionListener(this);
        mHelp.addActionListener(this);
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(new JLabel(UILocale.getLabel("SelectCasesPrompt")), BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter triggers OK, which takes the rows currently selected.
        getRootPane().setDefaultButton(mOk);
        pack();
        setLocationRelativeTo(parent);
    }

    public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == mOk) {
            // Rows index the cases array. Example: with cases {4, 9, 12} and rows 0 and 2
            // selected, the result is {4, 12}. With no row selected, the result is an empty array.
            final int[] rows = mTable.getSelectedRows();
            mNewCases = new int[rows.length];
            for (int i = 0; i < rows.length; i++) {
                mNewCases[i] = mCases[rows[i]];
            }
            dispose();
        } else if (e.getSource() == mCancel) {
            // mNewCases stays null, so getCases gives an empty array.
            dispose();
        } else if (e.getSource() == mHelp) {
            // The dialog stays open, so the user can still choose after reading the help.
            WebHelpNative.launchWebHelp(220L, 133);
        }
    }
}
