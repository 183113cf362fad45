/*
 * Shows a modal dialog that asks for a username and password for one data source ID and, on OK,
 * stores them in the given Credentials under that ID. The constructor picks the text shown for the
 * source, then initPanel lays out label and field rows above an OK/Cancel bar. The OK button is
 * enabled only while the trimmed username is non-empty. OK and Cancel hide the dialog rather than
 * dispose it, so after the modal show returns, the caller can still read getUsername, getPassword
 * and isUserCancelled.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.pes.util.VizUtils;
import com.qualara.vis.Credentials;
import com.qualara.vis.graphboard.Graphboard;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A dialog parented by the GraphBoard to get Credentials.
 */
public class CredentialDialog extends JDialog {
    private JButton okBtn;
    private JTextField username;
    private JPasswordField password;
    private final Graphboard graphboard;
    private final String SourceID;
    private final String Msg;
    private final Credentials credentials;
    /**
     * Only cancelButtonAction sets this flag. Closing the window frame just hides the dialog
     * (HIDE_ON_CLOSE) and leaves the flag false.
     */
    private boolean userCancelled = false;

    /**
     * Instantize a CredentialDialog.
     *
     * @param graphboard The GraphBoard component to be parented by
     * @param id The ID uniquely identifying this credential throughout the associated Visualization
     * @param msg The message to be displayed to indicate the cause and the requested information
     * @param credentials The Credential instance the user inputs to be stored after the user click OK
     */
    CredentialDialog(Graphboard graphboard, String id, String msg, Credentials credentials) {
        // The final true makes the dialog modal, so showing it blocks the caller until one of the
        // handlers below calls setVisible(false).
        super(JOptionPane.getFrameForComponent(graphboard),
                PaletteInternationalization.getLocalizedMessage("establishCredentials"), true);
        this.graphboard = graphboard;
        SourceID = id;
        this.credentials = credentials;

        // With a null or empty msg the Data source row shows the ID itself; for example, msg ""
        // and id "ds1" display "ds1".
        if (msg == null || msg.length() == 0) {
            // XXX Perhaps product should provide a better id to location map.
            Msg = SourceID;
        } else {
            Msg = msg;
        }

        initPanel();
    }

    private void initPanel() {
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        JPanel fieldPanel = new JPanel(new GridBagLayout());

        username = new JTextField(20);
        password = new JPasswordField(20);
        username.setHorizontalAlignment(SwingConstants.LEADING);
        password.setHorizontalAlignment(SwingConstants.LEADING);

        // Only the username document is watched, so typing a password never changes whether OK is
        // enabled.
        username.getDocument().addDocumentListener(new DocumentListener() {
            // update the state of the OK button
            public void insertUpdate(DocumentEvent e) { setOKState(); }
            public void removeUpdate(DocumentEvent e) { setOKState(); }
            public void changedUpdate(DocumentEvent e) { setOKState(); }
        });

        okBtn = new JButton(PaletteInternationalization.getLocalizedMessage("ok"));
        JButton cancelBtn = new JButton(PaletteInternationalization.getLocalizedMessage("cancel"));

        JLabel dataSourceLbl = new JLabel(PaletteInternationalization.getLocalizedMessage("dataSource", new Object[]{":"}));
        JLabel usernameLbl = new JLabel(PaletteInternationalization.getLocalizedMessage("username", new Object[]{":"}));
        JLabel passwordLbl = new JLabel(PaletteInternationalization.getLocalizedMessage("password", new Object[]{":"}));

        addLabelTextRows(new JLabel[]{dataSourceLbl, usernameLbl, passwordLbl},
                new JComponent[]{new JLabel(Msg), username, password}, fieldPanel);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 4));
        buttonPanel.add(okBtn);
        buttonPanel.add(cancelBtn);

        getContentPane().add(fieldPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter presses OK through the default button, which does nothing while OK is disabled.
        getRootPane().setDefaultButton(okBtn);
        // The Escape key and the Cancel button share cancelButtonAction, so both clear the fields
        // and mark the dialog cancelled.
        VizUtils.registerEscapeStorke(this, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonAction();
            }
        });
        pack();

        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonAction();
            }
        });

        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The username read here is already trimmed, and the enabled check normally
                    // keeps it non-null.
                    credentials.addCredentials(SourceID, getUsername(), getPassword());
                } catch (Throwable t) {
                    // If storing fails, any partial entry for this ID is removed and the error
                    // goes to the graphboard's handler; the finally block still hides the dialog,
                    // so the modal call returns either way.
                    credentials.clearCredentials(SourceID);
                    graphboard.getErrorHandler().handleThrowable(t);
                } finally {
                    CredentialDialog.this.setVisible(false);
                }
            }
        });

        // The username starts empty, so this first call starts the dialog with OK disabled.
        setOKState();
    }

    private void cancelButtonAction() {
        // After a cancel, getUsername returns null and getPassword returns an empty string.
        username.setText(null);
        password.setText(null);
        userCancelled = true;
        CredentialDialog.this.setVisible(false);
    }

    private void setOKState() {
        okBtn.setEnabled(username.getText().trim().length() > 0);
    }

    /**
     * lay out in the specified container rows of labels and matching components
     * @param labels the string labels to appear
     * @param components the components to appear
     * @param panel the actual container
     */
    private void addLabelTextRows (JLabel[] labels, JComponent[] components, Container panel) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.EAST;
        gc.insets = new Insets(5,5,5,5);
        
        int numLabels = labels.length;
        for (int i = 0; i < numLabels; i++) {
            // RELATIVE puts each label in the next-to-last cell and REMAINDER ends the row after
            // its component, so each pair forms one row. Only the field column has weight, so only
            // it stretches. The components array must be at least as long as labels.
            gc.gridwidth = GridBagConstraints.RELATIVE; //next-to-last in row
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0;
            panel.add (labels[i], gc);
            
            gc.gridwidth = GridBagConstraints.REMAINDER; //end row
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1;
            panel.add (components[i], gc);
        }
    }

    String getUsername() {
        String ret = username.getText().trim();
        // Surrounding blanks are dropped, and blank input gives null; for example, "  bob "
        // returns "bob" and "   " returns null.
        return ret.length() == 0 ? null : ret;
    }

    String getPassword() {
        // The password is not trimmed, and each call builds a new String from the field's
        // characters.
        return new String(password.getPassword());
    }

    boolean isUserCancelled() {
        return userCancelled;
    }
}
