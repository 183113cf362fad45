/*
 * A login dialog for a repository server. Its panel has fields for host, port, user, password and
 * domain, plus SSL and set-as-default check boxes. The host combo box begins with the descriptor's
 * default host name and the given default host. Key and action listeners recheck the fields so
 * that OK and Paste are enabled only when host, a positive port, a user name and a password are
 * all filled in. setServerDescriptor fills the fields from a saved connection, and the getters
 * read the user's entries back.
 */
package com.qualara.pes.ui.dialog;

import com.qualara.pes.UICommandFactory;
import com.qualara.pes.util.ControlUtil;
import com.qualara.pes.util.LayoutHelper;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.RepositoryConnectionDescriptor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings({"unchecked", "nls"})
public class SPSSLoginDialog extends LoginDialog
{
	// The backing list for the host combo box. setServerID checks it to avoid adding a host that
	// is already listed.
	private Vector servers = new Vector();

	private JComboBox serverField;
	
	private JTextField portField = new JTextField();
	
	private JTextField domainField = new JTextField();
	
	private JCheckBox useSSL = new JCheckBox(UILocale.getLabel( "LoginDialog.useSSL" ));
	
	private JCheckBox setAsDefault = new JCheckBox(UILocale.getLabel( "LoginDialog.setAsDefault" ));
	
	public SPSSLoginDialog(JFrame parent, ActionListener helpListener)
	{
		super(parent, helpListener);
		
		// OK and Paste stay disabled until updateEnableStateForOkPaste finds all required fields
		// filled.
		getButtonPanel( ).setEnabledForOkPaste(false);
	}
	
	public JPanel createLoginPanel(String defaultHost, int defaultPort) 
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		String existHostName = RepositoryConnectionDescriptor.getDefaultHostName();
		// The list always begins with the descriptor's default host name. defaultHost is added
		// only when it differs, so a matching host is not listed twice.
		servers.addElement(existHostName);
		if(!defaultHost.equals(existHostName))
			servers.addElement(defaultHost);

		serverField = new JComboBox(servers);
		serverField.setEditable(true);
		serverField.setSelectedItem(defaultHost);
		serverField.addActionListener(new ActionListener()
									{
										public void actionPerformed(ActionEvent e)
										{
											updateEnableStateForOkPaste();
										}
									});
		
		// This sets the initial field values before any listeners are attached to the text fields.
		setServerID(defaultHost);
		setPortNumber(defaultPort);
		setUsername(defaultUsername);
		
		JLabel serverLabel = ControlUtil.createLabelFor(serverField, "LoginDialog.pes");
		JLabel portLabel = ControlUtil.createLabelFor(portField, "LoginDialog.port");		
		JLabel domainLabel = ControlUtil.createLabelFor(domainField, "LoginDialog.domain");

		useSSL.setMnemonic(UILocale.getAccessKey("LoginDialog.useSSL").intValue());
		setAsDefault.setMnemonic(UILocale.getAccessKey("LoginDialog.setAsDefault").intValue());
		
		// The combo box's action event handles list picks. Text typed into the editable editor is
		// caught here on each key release, and so is text typed into the port, user name and
		// password fields.
		KeyListener handler = new KeyAdapter()
							{
								public void keyReleased(KeyEvent e)
								{
									updateEnableStateForOkPaste();
								}
							};
				JTextField editor = (JTextField) serverField.getEditor().getEditorComponent();
        editor.addKeyListener(handler);
        portField.addKeyListener(handler);		
		usernameField.addKeyListener(handler);
		passwordField.addKeyListener(handler);
        
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		// This lays out a grid with labels in column 0 and fields spanning columns 1–2, one row
		// each for rows 0–4. The two check boxes on rows 5 and 6 span columns 0–1.
		LayoutHelper.addUsingGBL(panel, serverLabel,	gbc, 0, 0, 1, 1, GridBagConstraints.WEST, new Insets(10, 10, 10, 0));
		LayoutHelper.addUsingGBL(panel, serverField,	gbc, 1, 0, 2, 1, GridBagConstraints.WEST, new Insets(10,  5, 10, 10));

		LayoutHelper.addUsingGBL(panel, portLabel,		gbc, 0, 1, 1, 1, GridBagConstraints.WEST, new Insets(10, 10, 10, 0));
		LayoutHelper.addUsingGBL(panel, portField,		gbc, 1, 1, 2, 1, GridBagConstraints.WEST, new Insets(10,  5, 10, 10));
			
		LayoutHelper.addUsingGBL(panel, usernameLabel, 	gbc, 0, 2, 1, 1, GridBagConstraints.WEST, new Insets(10, 10, 10, 0));
		LayoutHelper.addUsingGBL(panel, usernameField, 	gbc, 1, 2, 2, 1, GridBagConstraints.WEST, new Insets(10,  5, 10, 10));
		
		LayoutHelper.addUsingGBL(panel, passwordLabel, 	gbc, 0, 3, 1, 1, GridBagConstraints.WEST, new Insets(10, 10, 10, 0));
		LayoutHelper.addUsingGBL(panel, passwordField, 	gbc, 1, 3, 2, 1, GridBagConstraints.WEST, new Insets(10,  5, 10, 10));
		
		LayoutHelper.addUsingGBL(panel, domainLabel,	gbc, 0, 4, 1, 1, GridBagConstraints.WEST, new Insets(10, 10, 10, 0));
		LayoutHelper.addUsingGBL(panel, domainField,	gbc, 1, 4, 2, 1, GridBagConstraints.WEST, new Insets(10,  5, 10, 10));
			
		LayoutHelper.addUsingGBL(panel, useSSL,			gbc, 0, 5, 2, 1, GridBagConstraints.WEST, new Insets(10, 10,  5, 0));
		LayoutHelper.addUsingGBL(panel, setAsDefault, 	gbc, 0, 6, 2, 1, GridBagConstraints.WEST, new Insets( 0, 10, 10, 0));
		
		return panel;
	}
	
	protected void setDefaultFocus() 
	{
		// Focus goes to the first empty field among port, user name and password, and to the
		// server box if none is empty. A port set from a number, even 0, is never empty.
		JComponent target = serverField;
				
		if(portField.getText().length() == 0)
			target = portField;
		else
		if(usernameField.getText().length() == 0)
			target = usernameField;
		else
		if(passwordField.getPassword().length == 0)
			target = passwordField;
				
		target.requestFocus();
	}
	
	public void setServerDescriptor(RepositoryConnectionDescriptor descriptor)
	{
		// The base class is updated first, then the host, port, domain and SSL fields are
		// overwritten from the descriptor.
		super.setServerDescriptor(descriptor);
		
		setServerID(descriptor.getHostName());
		setPortNumber(descriptor.getPortNumber());
		setDomain(descriptor.getDomainName());
		setUseSSL(descriptor.getUseSSL());
	}
	
	public String getServerID()
	{
		// This reads the editor's text rather than the selected item, so a host that was typed but
		// not committed is still returned.
		return ((JTextField) serverField.getEditor().getEditorComponent()).getText();	
	}
	
	private void setServerID(Object server)
	{
		// New hosts are added to the combo box. Because the box was built from servers, the
		// contains check sees both the hosts added here and the initial entries.
		if(!servers.contains(server)) {
			serverField.addItem(server);
		}
		serverField.setSelectedItem(server);
	}
	
	public int getPortNumber() 
	{		
		try
		{
			// Text that is not a valid integer returns 0. For example, "80a" gives 0, and
			// updateEnableStateForOkPaste then treats the port as missing.
			return Integer.parseInt(portField.getText());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
	
	private void setPortNumber(int port) 
	{
		portField.setText(port + "");
	}
	
	public String getDomain()
	{
		return domainField.getText();
	}
	
	private void setDomain(String text)
	{
		domainField.setText(text);
	}
	
	public boolean getUseSSL()
	{
		return useSSL.isSelected();
	}
	
	private void setUseSSL(boolean val)
	{
		useSSL.setSelected(val);
	}
	
	public boolean isAsDefault()
	{
		return setAsDefault.isSelected();
	}
	
	public boolean isDialogInputValid()
	{
		try
		{
			// This only checks that the port parses as an integer. Range is not checked here; for
			// example, "-5" passes, although the OK button stays disabled for it.
			Integer.parseInt(portField.getText());
			return true;
		}
		catch (NumberFormatException e)
		{
			UICommandFactory.getInstance().showRepositoryErrorDialog(this, UILocale.getLabel( "LoginDialog.invalidPort"));
			return false;
		}
	}
	
	public int getHelpID( )
    {
        return WEBHELP_PES_LOGIN;
    }
	
	private void updateEnableStateForOkPaste()
	{
		// This is rerun after each edit. All four conditions must hold; for example, a host "srv"
		// with port "0" keeps OK and Paste disabled.
		getButtonPanel( ).setEnabledForOkPaste((getServerID().toString().length() > 0) &&
											   (getPortNumber( ) > 0) &&
											   (getUsername().length( ) > 0) &&
											   (getPassword().length( ) > 0));
		
	}
}
