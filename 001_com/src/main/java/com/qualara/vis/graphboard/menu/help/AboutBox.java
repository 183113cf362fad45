/*
 * Builds the modal About dialog. It shows the product image in the center and, below it, an OK
 * button and a details button; the details button opens the notices text file from the license
 * folder of the application's base directory in a TextFileDisplayDialog. Callers get the dialog
 * through getAboutBox, which constructs it and then initializes it. OK, Escape and the window's
 * close button all just hide the dialog, and keyboard focus cycles between the two buttons.
 */
package com.qualara.vis.graphboard.menu.help;

import com.qualara.pes.util.VizUtils;
import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal about box
 */
final class AboutBox extends JDialog {
    private AboutBox(Frame owner) {
        super(owner, HelpUiBundle.getString("aboutTitle"), true /* modal */);
        setLocationRelativeTo(owner);
    }

    /**
     * Get modal about a dialog
     *
     * @param owner parent frame, may be null
     * @return modal about dialog
     */
    public static JDialog getAboutBox(Frame owner) {
        // The private constructor only sets owner, title and modality; init then adds the content
        // and packs the dialog.
        final AboutBox dialog = new AboutBox(owner);
        dialog.init();
        return dialog;
    }

    private void init() {
        // Closing hides the dialog rather than disposing of it, matching the OK and Escape
        // handlers.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setResizable(false); // the about box graph is a fixed size
        getContentPane().setLayout(new BorderLayout());

	    JPanel panel = new JPanel(new BorderLayout());
	    panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        // The notices lie under the application's install folder (viz.application.home).
        final File applicationHome = BuildGraphboardDirectories.getBaseDir();
        final File licenseDir = new File(applicationHome, "license");
        final File notices = new File(licenseDir, "notices.txt");
        JButton more = new JButton(new AbstractAction(HelpUiBundle.getString("aboutDetails")) {
            // Set once a read fails and never reset, so after one failure this action reports
            // itself disabled for the rest of this dialog's life.
            private boolean cannotReadFile = false;
            public void actionPerformed(ActionEvent e) {
                try {
                    // The details dialog is created with no owner; a missing or unreadable file
                    // makes it throw an IOException, which ends up in the catch below.
                    TextFileDisplayDialog.getAdditionalDetailsDialog(null, notices).setVisible(true);
                } catch (IOException e1) {
                    Log.severe("notices.txt file could not be read", e1);
                    cannotReadFile = true;
                }
            }
            public boolean isEnabled() {
                // Enabled only while the notices file exists and no earlier read has failed.
                return notices.exists() && !cannotReadFile;
            }
        });

        JButton ok = new JButton(StringUtilities.getLabelForOkButton());

        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
	    ok.setPreferredSize(new Dimension(75, 25));
        // OK sits at the line end and the details button at the line start, so in left-to-right
        // layouts OK is on the right.
        panel.add(ok, BorderLayout.AFTER_LINE_ENDS);
        panel.add(more, BorderLayout.BEFORE_LINE_BEGINS);

        // Pressing Enter activates OK.
        getRootPane().setDefaultButton(ok);

        JLabel image = new JLabel();
        image.setFocusable(false);

        try {
            // The path is resolved relative to this class's package; any exception while loading
            // is logged, and the dialog then shows without an image.
            URL aboutImage = getClass().getResource("resource/icons/aboutbox.png");
            ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(aboutImage));
            image.setIcon(icon);
        } catch (Exception e) {
            // Unable to find the image file
            Log.severe("Error getting icon: " + e.toString());
        }

        // close the dialog if Escape is pressed
        VizUtils.registerEscapeStroke(this, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        add(image, BorderLayout.CENTER);
        add(panel, BorderLayout.SOUTH);

        // Tab and Shift+Tab both alternate between OK and the details button, and focus starts on
        // OK; any other component gets null and takes no part in the cycle.
        setFocusTraversalPolicy(new FocusTraversalPolicy() {
            public Component getComponentAfter(Container aContainer, Component aComponent) {
                if (aComponent == ok)
                    return more;
                else if (aComponent == more)
                    return ok;
                else
                    return null;
            }

            public Component getComponentBefore(Container aContainer, Component aComponent) {
                if (aComponent == ok)
                    return more;
                else if (aComponent == more)
                    return ok;
                else
                    return null;
            }

            public Component getFirstComponent(Container aContainer) {
                return ok;
            }

            public Component getLastComponent(Container aContainer) {
                return more;
            }

            public Component getDefaultComponent(Container aContainer) {
                return ok;
            }
        });
        // Sizes the dialog to the image and the button row; since resizing is disabled, this size
        // stays fixed.
        pack();
    }
}
