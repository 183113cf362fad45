/*
 * Asks for a user name and password for one data source and stores them in the shared Credentials
 * object under that source id. The constructor picks the text shown for the source and builds the
 * form, and the OK button is enabled only while the user name is non-blank. OK stores the entries,
 * or clears the source's credentials and reports the error if storing throws, and hides the dialog
 * either way. Cancel or Escape blank the fields and mark the dialog cancelled. Callers then read
 * the result through getUsername, getPassword and isUserCancelled.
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
 * Dialog to solicit credentials for a dataSource.
 * 
 */
 public class CredentialDialog extends JDialog {
     private JTextField username;
     private JPasswordField password;
     private final Graphboard graphboard;
     /**
      * Key under which credentials are stored and cleared, while Msg is only the text shown beside
      * the data source label.
      */
     private final String SourceID;
     private final String Msg;
     private final Credentials credentials;
     /**
      * Set only by Cancel or Escape and never reset; closing the window through its frame hides it
      * without setting this.
      */
     private boolean userCancelled = false;
     private JButton okBtn;

    CredentialDialog(Graphboard graphboard, String sourceId, String fromStatsServer, Credentials credentials) {
         super(JOptionPane.getFrameForComponent(graphboard), PaletteInternationalization.UiBundle.getString("establishCredentials"));
         this.graphboard = graphboard;

         SourceID = sourceId;
         this.credentials = credentials;
         // A non-empty message wins, and for null or an empty string the source id itself is
         // shown.
         if (fromStatsServer != null && fromStatsServer.length() != 0)
         	Msg = fromStatsServer;
         else
         	Msg = SourceID;

         initPanel();
     }

     private void initPanel() {
         // initialize layout
         setDefaultCloseOperation(HIDE_ON_CLOSE);

         Container contentPane = getContentPane();
         contentPane.setLayout(new BorderLayout());
         JPanel inputPanel = new JPanel(new GridBagLayout());
         username = new JTextField(20);
         password = new JPasswordField(20);
         username.setHorizontalAlignment(SwingConstants.LEADING);
         password.setHorizontalAlignment(SwingConstants.LEADING);
         // Re-evaluates the OK button on every edit of the user name; the password field has no
         // such listener.
         username.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				setOKState();
			}
			public void removeUpdate(DocumentEvent e) {
				setOKState();
			}
			public void changedUpdate(DocumentEvent e) {
				setOKState();
			}
         });
         

         // Initialize UI elements
         okBtn = new JButton(PaletteInternationalization.UiBundle.getString("ok"));
         JButton cancelBtn = new JButton(PaletteInternationalization.UiBundle.getString("cancel"));
         JLabel datasetLbl = new JLabel(PaletteInternationalization.getLocalizedMessage("dataSource", new Object[]{":"}));
         JLabel usernameLbl = new JLabel(PaletteInternationalization.getLocalizedMessage("username", new Object[]{":"}));
         JLabel passwordLbl = new JLabel(PaletteInternationalization.getLocalizedMessage("password", new Object[]{":"}));
         JLabel nameLbl = new JLabel(Msg);
         JLabel[] labelArray = {datasetLbl, usernameLbl, passwordLbl};
         JComponent[] inputFields = {nameLbl, username, password};

         addLabelTextRows(labelArray, inputFields, inputPanel);

         // Add buttons to a panel
         JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 4));
         buttonPanel.add(okBtn);
         buttonPanel.add(cancelBtn);
         contentPane.add(inputPanel, BorderLayout.CENTER);
         contentPane.add(buttonPanel, BorderLayout.SOUTH);
         // Enter activates OK, but only while OK is enabled.
         getRootPane().setDefaultButton(okBtn);
         
         VizUtils.registerEscapeStorke(this, new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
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
			public void actionPerformed(ActionEvent event) {
				// On any Throwable, not only exceptions, the source's stored entry is cleared and
				// the error goes to the graphboard's error handler; the finally block hides the
				// dialog on success and failure alike.
				try {
					credentials.addCredentials(SourceID, getUsername(), getPassword());
				} catch (Throwable t) {
					credentials.clearCredentials(SourceID);
					graphboard.getErrorHandler().handleThrowable(t);
				} finally {
					setVisible(false);
				}
			}
         });
         
         // Must run after okBtn is assigned, since setOKState dereferences it; with the field
         // still empty, OK starts disabled.
         setOKState();
     }
     
     private void cancelButtonAction() {
    	 // After this, getUsername returns null and getPassword returns an empty string.
    	 username.setText(null);
         password.setText(null);
         userCancelled = true;
         setVisible(false);
     }

	private void setOKState() {
		// The text is trimmed, so a user name made only of spaces keeps OK disabled.
		okBtn.setEnabled(username.getText().trim().length() > 0);
	}
     
     /**
      * Lays out one row per label: the label takes the next-to-last cell, anchored east, and the
      * field ends the row, filling horizontally and taking all extra width. textFieldArray must be
      * at least as long as labelArray.
      */
     private void addLabelTextRows(JLabel[] labelArray, JComponent[] textFieldArray, Container container) {
         GridBagConstraints gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.anchor = GridBagConstraints.EAST;
         gridBagConstraints.insets = new Insets(5,5,5,5);

         int rows = labelArray.length;
         for (int i = 0; i < rows; i++) {
             gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
             gridBagConstraints.fill = GridBagConstraints.NONE;
             gridBagConstraints.weightx = 0.0;
             container.add(labelArray[i], gridBagConstraints);

             gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
             gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
             gridBagConstraints.weightx = 1.0;
             container.add(textFieldArray[i], gridBagConstraints);
         }
     }

     String getUsername() {
    	 String name = username.getText().trim();
         // For example "  bob " yields "bob", and a blank entry yields null.
         return name.length() == 0? null: name;
     }

     String getPassword() {
         // Copies the password characters into a String.
         return new String(password.getPassword());
     }
     
     boolean isUserCancelled() {
    	 return userCancelled;
     }
 }
