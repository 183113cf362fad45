/*
 * OK, Cancel and Help buttons drive a database source builder. OK checks that a URL and SQL are
 * present, finishes the builder, builds a database source specification and runs its query with
 * the graphboard's credentials. The specification is stored on the builder only when that query
 * succeeds. On failure an error dialog offers to reopen the builder dialog, and otherwise the
 * stored specification is left null. Cancel clears the specification and finishes the builder.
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

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ButtonPanel extends JPanel
{
	private final DatabaseSourceBuilder builder;
	
	private JButton okButton;
	private AbstractAction cancelAction;
	
	public ButtonPanel(DatabaseSourceBuilder builder, Helper helper, String helpId)
	{
		this.builder = builder;
		FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.RIGHT);
		setLayout(layout);
		okButton = new JButton(
			GraphboardInternationalization.getLocalizedMessage("ok"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// first, reset so that if there is an error we know nothing is set,
				// and make sure inputs are filled
				builder.setDbSpec(null);
				// A missing URL or SQL returns before finish is called, so the builder stays open
				// with its specification null.
				if (builder.getUrl() == null) {
					String msg = JDBCInternationalization.UiBundle.
						getString("input") + " " + 
						JDBCInternationalization.UiBundle.getString("url");
					showMessage(msg, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
					return;
				}
				if (builder.getSql() == null) {
					String msg = JDBCInternationalization.UiBundle.
						getString("input") + " " + 
					JDBCInternationalization.UiBundle.getString("sqltitle");
					showMessage(msg, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
					return;
				}
				// make sure we've finished, like enter on fields and what not
				builder.finish();  
				// now, test data access, and if ok, set to stash
				DatabaseSourceSpecification dbSourceSpec = new DatabaseSourceSpecification();
				dbSourceSpec.setDriver(builder.getDriver());
				dbSourceSpec.setUrl(builder.getUrl());
				dbSourceSpec.setQuery(builder.getSql());
				Credentials creds = 
					builder.getGraphboard().getCredentials();
				// Only VisualizationException is caught here, so any other exception from the test
				// run leaves the specification null and passes to Swing's event handling.
				try {
					// test
					Sources.makeDatabase(dbSourceSpec, creds).size();  // force execution
					// success-ish
					builder.setDbSpec(dbSourceSpec, 
						builder.getUser(), builder.getPwd());  
				} catch (VisualizationException ex) {
					// error
					String msg = ErrorInternationalization.getMessage(ex);
					// The stack trace is printed only when the debug preference is true. The user
					// sees the dialog either way.
					if (GraphboardPreferences.getBoolean("debug", false)) {
						ex.printStackTrace();
					}
					// The cause's message goes on its own line after a colon, followed by the
					// localized text that ends the error message.
					if (ex.getCause() != null) {
						msg += ":\r\n" + ex.getCause().getMessage();
					}
					msg += "\r\n" + JDBCInternationalization.UiBundle.getString("errormessage");
					int result = showMessage(msg, JOptionPane.ERROR_MESSAGE, 
						JOptionPane.YES_NO_OPTION);
					// Yes reopens the builder dialog with the specification still null from the
					// reset above. No or closing the dialog falls through to clear it again.
					if (result == JOptionPane.YES_OPTION)  {
						builder.showDialog();
						return;
					}
					// canceled
					builder.setDbSpec(null);
				}
			}
		});
		JButton cancelButton = new JButton(
			GraphboardInternationalization.getLocalizedMessage("cancel"));
		cancelAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The specification is cleared before finish, so whatever finish does afterwards
				// sees no specification.
				builder.setDbSpec(null);
				builder.finish();
			}
		};
		cancelButton.addActionListener(cancelAction);
		
		// The Help button's action comes from HelpUtil for the given helper and help id.
		JButton helpButton = new JButton(HelpUtil.getHelpButtonAction(helper, helpId));
		
		add(okButton);
		add(cancelButton);
		add(helpButton);
		setFocusable(false);
	}

	/**
	 * This blocks until the user answers, because JOptionPane.createDialog returns a modal dialog.
	 * The result is the chosen option as an int.
	 */
	private int showMessage(String msg, int messageType, int optionType)
			throws HeadlessException {
		String title = JDBCInternationalization.UiBundle.getString("errordialogtitle");
		Component parentComponent = getTopLevelAncestor();
		JOptionPane optionPane = new JOptionPane(msg, messageType, optionType);
		JDialog dialog = optionPane.createDialog(parentComponent, title);
		dialog.setVisible(true);
		// The value is null when the dialog is closed without a button. Both that case and any
		// non-Integer value map to CLOSED_OPTION.
		Object selectedValue = optionPane.getValue();
		if(selectedValue == null) {
			return JOptionPane.CLOSED_OPTION;
		} else if(selectedValue instanceof Integer) {
			return ((Integer) selectedValue).intValue();
		}
		return JOptionPane.CLOSED_OPTION;
	}
	
	public JButton getOKButton()
	{
		return okButton;
	}
	
	public AbstractAction getCancelAction()
	{
		return cancelAction;
	}
	
}
