/*
 * Right-aligned OK and Cancel buttons for the delimiter dialog, both reporting to the shared
 * DelimiterBuilder. OK only hides the dialog, so the builder keeps its current spec. Cancel first
 * clears the spec to null, then hides, which tells the caller the edit was abandoned.
 */
package com.qualara.vis.graphboard.delimited;

import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel
{
    DelimiterBuilder builder;
    private JButton okButton;


    public ButtonPanel(final DelimiterBuilder builder)
    {
        this.builder = builder;

        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.RIGHT);
        this.setLayout(flowLayout);

        okButton = new JButton(GraphboardInternationalization.getLocalizedMessage("ok"));
        okButton.requestFocus();
        okButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                ButtonPanel.this.builder.hideDialog();

            }

        });


        JButton cancelButton = new JButton(GraphboardInternationalization.getLocalizedMessage("cancel"));
        cancelButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {

                // The spec is nulled before hiding, so the caller sees null as soon as the modal
                // dialog stops blocking.
                ButtonPanel.this.builder.setDelimitedSpec(null);
                ButtonPanel.this.builder.hideDialog();

            }

        });


        this.add(okButton);
        this.add(cancelButton);
    }


    /**
     * DelimiterBuilder makes this button the root pane's default button, so Enter triggers OK.
     */
    JButton getOKButton()
    {
        return this.okButton;
    }
}
