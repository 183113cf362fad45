/*
 * Builds the right-aligned row of OK, Cancel and help buttons for the database source dialog and
 * drives the result stored in the builder. OK checks that URL and SQL are filled in, then calls
 * finish, which hides the dialog. It then builds a DatabaseSourceSpecification and test-loads it
 * with the graphboard's credentials, and stores the spec on the builder only if that succeeds. On
 * failure it shows an error prompt: yes reopens the dialog for editing, and any other answer
 * leaves the spec null. Cancel clears the spec and hides the dialog.
 */
package com.qualara.vis.graphboard.jdbc;

import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.help.Helper;
import com.qualara.vis.Credentials;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.errors.ErrorInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;

import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel {

    private final DatabaseSourceBuilder builder;

    private JButton okButton;
    private AbstractAction cancelAction;
    
    public ButtonPanel( DatabaseSourceBuilder dsb, Helper helphander , String helpkey ) {
        builder = dsb;
        FlowLayout fl = new FlowLayout();
        fl.setAlignment(FlowLayout.RIGHT);
        this.setLayout(fl); 
        
        okButton = new JButton(GraphboardInternationalization.getLocalizedMessage("ok"));
        okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Clearing the previous result first means every early return below leaves the
                // builder with no spec.
                builder.setDbSpec(null);
                // The builder's getters turn empty text into null, so an empty URL field lands
                // here; the dialog is not hidden, so the user can correct it.
                if( builder.getUrl()==null ){
                	String messageHead = JDBCInternationalization.UiBundle.getString(JDBCInternationalization.ERRORMESSAGE_INPUT)+ " " +
                	JDBCInternationalization.UiBundle.getString(JDBCInternationalization.URL);
                	showMessage( messageHead, JOptionPane.ERROR_MESSAGE,JOptionPane.DEFAULT_OPTION);
                	return;
                }
                
                if( builder.getSql()==null ){
                	String messageHead = JDBCInternationalization.UiBundle.getString(JDBCInternationalization.ERRORMESSAGE_INPUT) + " " +
                	JDBCInternationalization.UiBundle.getString(JDBCInternationalization.SQLTITLE);
                	showMessage( messageHead, JOptionPane.ERROR_MESSAGE,JOptionPane.DEFAULT_OPTION);
                	return;
                }
                
                // finish records credentials under the URL, saves preferences and hides the dialog
                // before the test, so a failed test must reopen it with showDialog.
                builder.finish();
                DatabaseSourceSpecification dbSpec = new DatabaseSourceSpecification();
                dbSpec.setDriver(builder.getDriver());
                dbSpec.setUrl(builder.getUrl());
                dbSpec.setQuery(builder.getSql());
                // These credentials already hold the user and password that finish just added
                // under the URL.
                Credentials c = builder.getGraphboard().getCredentials();
                try
                {
                    // building the source and reading its size checks the connection and the query
                    Sources.makeDatabase(dbSpec, c).size();
                    // The three-argument overload also stores credentials under the spec id and
                    // adds an unseen driver to the combo box.
                    builder.setDbSpec(dbSpec, builder.getUser(), builder.getPwd());
                }
                catch (VisualizationException ve)
                {
                    // The prompt reads as the localized error, then the cause's message after a
                    // colon and line break if there is a cause, then a final line from the bundle
                    // that asks yes or no.
                    String messageHead = ErrorInternationalization.getMessage(ve);
                    // The stack trace is printed only when the "debug" preference is true; it
                    // defaults to false.
                    boolean outputCause = GraphboardPreferences.getBoolean("debug", false);
                    if (outputCause)
                        ve.printStackTrace();
                    if (ve.getCause() != null)
                    {
                        messageHead += ":\r\n" + ve.getCause().getMessage();
                    }
                    messageHead +=  "\r\n" + JDBCInternationalization.UiBundle.getString(JDBCInternationalization.ERRORMESSAGE);
                	// Closing the prompt without choosing gives CLOSED_OPTION, which takes the
                	// else branch, the same as answering no.
                	if (showMessage(messageHead, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                	{
                	    builder.showDialog();
                	}
                	else
                    {
                        builder.setDbSpec(null);
                    }
                }
            }
        });

        JButton cancelButton = new JButton(GraphboardInternationalization.getLocalizedMessage("cancel"));
        // Kept in a field so the builder can bind the same action to the Escape key.
        cancelAction = new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                builder.setDbSpec(null);
                builder.finish();
            }

        };
        cancelButton.addActionListener(cancelAction);

        JButton help = new JButton( HelpUtil.getHelpButtonAction(helphander,helpkey));
        this.add(okButton);
        this.add(cancelButton);
        this.add(help);
        
        this.setFocusable(false);
    }
   
    /**
     * The option pane dialog is modal and owned by the panel's top-level window, so setVisible
     * blocks until the user dismisses it; only then is the chosen value read.
     */
    private int showMessage( String message, int icon, int opt ) throws HeadlessException {    	
	    String title = JDBCInternationalization.UiBundle.getString(JDBCInternationalization.ERRORDIALOGTITLE);
	    JOptionPane jop = new JOptionPane( message, icon, opt );
	    JDialog dialog = jop.createDialog( this.getTopLevelAncestor(), title );
	    dialog.setVisible(true);
    	return chooseNo(jop.getValue());
    }
    
    /**
     * Maps the option pane's value to an option constant: null (closed without a choice) and any
     * non-Integer value give CLOSED_OPTION, and an Integer gives its own value, such as
     * YES_OPTION.
     */
    private int chooseNo( Object vaule ) {
    	if ( vaule == null) {
			return JOptionPane.CLOSED_OPTION;
		}
			
		if ( vaule instanceof Integer ) {
			return ((Integer)vaule).intValue();
		}
    	
    	return JOptionPane.CLOSED_OPTION;
    }
    
	/**
	 * The builder makes this the dialog's default button, so Enter triggers OK.
	 */
	public JButton getOKButton()
    {
        return okButton;
    }

    public AbstractAction getCancelAction()
    {
        return cancelAction;
    }

}
