package com.qualara.pes.ui.dialog;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.UICommandFactory;
import com.qualara.pes.ui.component.ButtonPanel;
import com.qualara.pes.util.ControlUtil;
import com.qualara.pes.util.Preference;
import com.qualara.pes.util.UITask;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryConnection;
import com.qualara.repository.client.application.RepositoryConnectionDescriptor;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Abstract class for server login dialog.
 * 
 */
public abstract class LoginDialog extends BaseOptionDialog implements Login {

    protected static final String kCurrentConnectionPrefixTxt = UILocale.getLabel("LoginDialog.curConnection");
    
    protected JLabel currentConnectionLabel = new JLabel();
    
    protected static String defaultUsername = RepositoryConnectionDescriptor.getDefaultUserName();
    
    protected JLabel usernameLabel;

    protected JLabel passwordLabel;
    
    /** The Username text field */
    protected JTextField usernameField = new JTextField();

    /** The Password text field */
    protected JPasswordField passwordField = new JPasswordField();
    
    protected RepositoryConnectionDescriptor serverDescriptor;

    private UITask connectionTask = null;

    /**
     * Constructor to create a mainDialog.
     * 
     * @param parent       The parent.
     * @param helpListener The listener for the help button.
     */
    public LoginDialog(JFrame parent, ActionListener helpListener) {
        // Type 0 gives an OK button as default; the login panel is added later by setLoginPanel.
        super(parent, UILocale.getLabel("LoginDialog.title"), true, ButtonPanel.OK_CANCEL_OPTION, null, helpListener); 
        
        // Create the labels for fields.
        usernameLabel = ControlUtil.createLabelFor(usernameField,
            "LoginDialog.userId");
        passwordLabel = ControlUtil.createLabelFor(passwordField,
            "LoginDialog.password");
        
        //set up current connection
        currentConnectionLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 0));
        getContentPane().add( currentConnectionLabel, BorderLayout.NORTH );
        getContentPane().add(getButtonPanel(), BorderLayout.EAST);
    }
        
    public void setLoginPanel( String defaultHost, int defaultPort ) {
        setBasePanel( createLoginPanel(defaultHost, defaultPort) );
        // Must follow setBasePanel so the Escape binding and fixed size cover the login panel.
        setOthersAtEnd();
        setDefaultFocus();
    }

    /**
     * Connects and continues executing after connection is done, if successful.
     * This uses the connection information given in the dialog.
     * Connection is only attempted on a special thread and therefore
     * must be processed in a callback from the connection attempt.
     * 
     * @param connectAction This is the callback if connect succeeds.
     */
    private void tryConnect(PostConnectAction connectAction) {
        // Only one attempt runs at a time; repeated OK clicks while connecting are ignored.
        if (connectionTask != null) {
            // A connection attempt is already in progress.
            return;
        }

        waitHandler.startWaitCursor();
        
        // The descriptor is read from the fields on the calling thread before the task starts, so
        // the background work does not touch Swing components.
        final RepositoryConnectionDescriptor connInfo = getCurrentRepositoryConnectionDescriptor();
        this.connectionTask = new UITask() {
            public Object work() {
                if (RepositoryConnection.isValidDescriptor(connInfo))
                	return connInfo;
                else
                	return null;
            }
            
            public void finish() {
                // Runs when the task finishes; the callback receives the descriptor only when work
                // returned non-null.
                connectCompleted(connectAction);
            }
        };

        connectionTask.spawn();
    }
    
    public RepositoryConnectionDescriptor getCurrentRepositoryConnectionDescriptor() {
        String host = getServerID();
        int port = getPortNumber();
        String uname = getUsername();
        String password = getPassword();
        String domain = getDomain();
        boolean ssl = getUseSSL();
        return new RepositoryConnectionDescriptor(host, port, uname, domain, password, ssl);
    }

    protected void setDefaultFocus() {
        passwordField.requestFocus();
    }

    /**
     * Checks the input. On paste the connection is validated directly;
     * otherwise a connection is attempted in the background and the dialog
     * closes once it succeeds.
     * @see com.qualara.pes.ui.dialog.BaseOptionDialog#isDialogValid(boolean)
     */
    public boolean isDialogValid(boolean onPaste) {

        if (! isDialogInputValid()) {
        	return false;
        }
        
        // Paste validates synchronously and closes through the normal path with value 2, without
        // saving preferences or the session.
        if (onPaste) {
            RepositoryConnectionDescriptor desc = getCurrentRepositoryConnectionDescriptor();
            if (RepositoryConnection.isValidDescriptor(desc)) {
            	return true;                
            } else {
                UICommandFactory.getInstance().showRepositoryErrorDialog(this, UILocale.getLabel("LoginDialog.invalidLogin"));
                return false;
            }
        }

        
        tryConnect(new PostConnectAction() {
            public void connected(RepositoryConnectionDescriptor descriptor) {
                setServerDescriptor(descriptor);

                if (isAsDefault()) {
                    Preference pref = PESBrowser.getPESPreferences();
                    pref.saveLoginPreference(descriptor);
                }
                
                PESBrowser.saveLoginSession( LoginDialog.this );
                PESBrowser.incrementLoginCount();
                
                setValue(ButtonPanel.OK_OPTION);
                setVisible(false); 
             }
         });
 
        // Always false on the non-paste path, so onOk leaves the value at -1; the value becomes 0
        // and the dialog hides only in the success callback.
        return false;	// The connect callback closes the dialog
    }
    
    private void connectCompleted(PostConnectAction connectAction) {
        UITask connTask = connectionTask;
        // Cleared before handling the result so another attempt can start even if an error dialog
        // is shown.
        connectionTask = null;
        if (null != connTask) {
	        if (connTask.getResult() == null) {
                UICommandFactory.getInstance().showRepositoryErrorDialog(this, UILocale.getLabel("Repository.accessError"));
	        } else {
	        	connectAction.connected((RepositoryConnectionDescriptor)connTask.getResult());
	       }
		}
        waitHandler.endWaitCursor();
     }

    public boolean getUseSSL() {
        return false;
    }
    
    public void setServerDescriptor(RepositoryConnectionDescriptor descriptor) {
        this.serverDescriptor = descriptor;
        setUsername(descriptor.getUserName());
    }
    
    /**
     *  Used to get the stored descriptor instead of: getCurrentRepositoryConnectionDescriptor()
     */
    public RepositoryConnectionDescriptor getServerDescriptor() {
        return serverDescriptor;
    }
    
    public String getUsername() {
        return usernameField.getText();
    }
    
    protected void setUsername( String text ) {
        usernameField.setText( text );
    }
    
    public String getPassword() {
        char[] pwd = passwordField.getPassword(); 
        // The password is copied into an immutable String for the descriptor.
        return new String( pwd );
    }

    protected void setPassword( String text ) {
        passwordField.setText( text );
    }

    /**
     * This invokes any pre visible actions.
     * 
     * @see java.awt.Component#setVisible(boolean)
     */
    public void setVisible(boolean value) {

        // Each time the dialog is shown, the stored descriptor and username field are reset to the
        // default connection.
        if (value)
            setServerDescriptor(PESBrowser.getDefaultRepositoryConnectionDescriptor());

        super.setVisible(value);
                            
    }
    

    /**
     * Helper method which clears the dialog fields (default values are kept),
     * and sets the focus to a default field.
     */
    public void clearFields() {
        // Only the password is cleared; the username keeps its value.
        setPassword( "" );
        setDefaultFocus();
    }
    
    public void updateCurrentRepository(Repository repository) {
        String curHostName;
        if (null != repository)
        {
        	RepositoryConnectionDescriptor connDesc = repository.getRepositoryConnectionDescriptor();
        	curHostName = connDesc.getHostName();
        }
        else
        {
        	// Without a repository the label shows the localized "none" text after the prefix.
        	curHostName = UILocale.getLabel("LoginDialog.NoneRepositoryValue");
    	}
        final String completeTxt = kCurrentConnectionPrefixTxt + " " + curHostName;	
        currentConnectionLabel.setText(completeTxt);
    }

    protected interface PostConnectAction {
        void connected(RepositoryConnectionDescriptor descriptor);
    }
    
}
