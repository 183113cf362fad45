/*
 * Asks through a small modal dialog whether the viewer component should use palette mode, and
 * applies the answer when OK is pressed. The radio buttons start from the component's current
 * mode. The button labelled "No Palette" maps to false and the one labelled "Have Palette" maps to
 * true.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.modelviewer.ModelViewer;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRadioButton;

public class SetPaletteModeAction extends ModelViewerAction {
    public SetPaletteModeAction(ModelViewer modelViewer) {
        super(modelViewer);
    }

    protected void fireAction(ActionEvent ev) throws Throwable {
        final JDialog dialog = new JDialog(new JFrame(), true);
        dialog.setSize(100, 200);
        final JRadioButton havePaletteRButton = new JRadioButton("No Palette");
        final JRadioButton noPaletteRButton = new JRadioButton("Have Palette");
        ButtonGroup paletteButtonGroup = new ButtonGroup();
        paletteButtonGroup.add(havePaletteRButton);
        paletteButtonGroup.add(noPaletteRButton);
        // Exactly one of the two grouped buttons starts selected, following getPaletteMode: true
        // selects "Have Palette".
        noPaletteRButton.setSelected(modelViewer.getComponent().getPaletteMode());
        havePaletteRButton.setSelected(!modelViewer.getComponent().getPaletteMode());

        JButton OKbutton = new JButton("OK");
        Action returnData = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (havePaletteRButton.isSelected()) {
                    modelViewer.getComponent().setPaletteMode(false);
                } else if (noPaletteRButton.isSelected()) {
                    modelViewer.getComponent().setPaletteMode(true);
                }
                // Hiding lets the blocking setVisible(true) below return; dispose then frees the
                // dialog, which is rebuilt on every firing.
                dialog.setVisible(false);
                dialog.dispose();
            }
        };
        OKbutton.addActionListener(returnData);
        dialog.getContentPane().setLayout(new FlowLayout());
        dialog.getContentPane().add(havePaletteRButton);
        dialog.getContentPane().add(noPaletteRButton);

        dialog.getContentPane().add(OKbutton);

        dialog.setLocationRelativeTo(modelViewer.getComponent());
        // The dialog is modal, so fireAction returns only after OK or after the window is closed;
        // closing without OK leaves the mode unchanged.
        dialog.setVisible(true);

    }

}
