/*
 * Shows the contents of a text file, decoded as UTF-8, in a modal read-only dialog with an OK
 * button. The factory creates the dialog and runs init, which throws if the file is missing or
 * cannot be read. Callers therefore get either a filled, packed dialog or an exception.
 */
package com.qualara.vis.graphboard.menu.help;

import com.qualara.pes.util.VizUtils;
import com.qualara.vis.util.StringUtilities;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Show text file in modal dialog
 */
public final class TextFileDisplayDialog extends JDialog {

    /**
     * A dialog for displaying an arbitrarily long and wide text file.
     */
    public static JDialog getAdditionalDetailsDialog(Dialog owner, File file) throws IOException {
        // If init throws, this dialog is dropped and the exception reaches the caller.
        TextFileDisplayDialog dialog = new TextFileDisplayDialog(owner);
        dialog.init(file);
        return dialog;
    }

    // Use factory method
    private TextFileDisplayDialog(Dialog owner) {
        // Uses the same title key as the About box.
        super(owner, HelpUiBundle.getString("aboutTitle"), true /* modal */);
        setLocationRelativeTo(owner);
    }

    private void init(File file) throws IOException {
        // A JDialog's default content pane is a JPanel, so the cast holds as long as the content
        // pane has not been replaced.
        final JPanel panel = (JPanel) getContentPane();
        final Insets insets = new Insets(2, 2, 2, 2);
        panel.setBorder(new EmptyBorder(insets));
        panel.setLayout(new GridBagLayout());

        JTextArea notices = new JTextArea(20, 50);
        // Wraps at word boundaries, so long lines fold instead of needing horizontal scrolling.
        notices.setLineWrap(true);
        notices.setWrapStyleWord(true);
        notices.setEditable(false);
        JScrollPane jsp = new JScrollPane(notices);

        // Checked before opening so that a missing file is reported with its path.
        if (!file.exists()) {
            throw new FileNotFoundException(file.toString());
        } else {
            FileInputStream fin = new FileInputStream(file);
            // Closing the reader also closes the underlying file stream.
            try (InputStreamReader reader = new InputStreamReader(fin, "UTF-8")) {
                notices.read(reader, file);
            }
            // Moves the view back to the start of the text after loading.
            notices.setCaretPosition(0);
        }

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        // The text area takes all the extra vertical space, while the button row, added later with
        // weighty 0, keeps its own height. The same constraints object is reused, so column 0 and
        // BOTH fill carry over to the buttons.
        gbc.weighty = 1.0;
        add(jsp, gbc);

        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));

        AbstractAction action = new AbstractAction(StringUtilities.getLabelForOkButton()) {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };

        JButton button = new JButton(action);
        button.setPreferredSize(new Dimension(75, 25));
        buttons.add(button);
        gbc.weighty = 0.0;
        gbc.gridy = 1;
        add(buttons, gbc);

        // close the dialog if Escape is pressed
        VizUtils.registerEscapeStroke(this, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        pack();
    }
}
