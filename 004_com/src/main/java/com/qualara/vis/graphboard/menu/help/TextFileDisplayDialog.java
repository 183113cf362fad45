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
 * A modal dialog for displaying the contents of a UTF-8 text file in a
 * read-only, scrollable text area.
 */
public final class TextFileDisplayDialog extends JDialog {
	
	/**
	 * Creates a dialog showing the contents of the given file.
	 * 
	 * @param aDialog the owner dialog, may be null
	 * @param aFile the file to display
	 * @return the newly constructed dialog
	 * @throws IOException if the file does not exist or cannot be read
	 */
	static public JDialog getAdditionalDetailsDialog(final Dialog aDialog, final File aFile)
			throws IOException {
		final TextFileDisplayDialog ab =
			new TextFileDisplayDialog(aDialog);
		ab.init(aFile);
		return ab;
	}

	private TextFileDisplayDialog(final Dialog aDialog) {
		super(aDialog, HelpUiBundle.getString(HelpUiBundle.ABOUT_TITLE),
			true);
		// Called before pack(), so centring uses a zero-sized dialog; with a null owner it centres
		// on the screen.
		setLocationRelativeTo(aDialog);
	}

	private void init(final File aFile)
			throws IOException {
		final JPanel contentPlane = (JPanel) getContentPane();
		
		contentPlane.setBorder(new EmptyBorder(
			new Insets(2, 2, 2, 2)));
		
		contentPlane.setLayout(new GridBagLayout());
		
		final JTextArea jta = new JTextArea(20, 50);
		jta.setLineWrap(true);
		jta.setWrapStyleWord(true);
		jta.setEditable(false);

		final JScrollPane jsp = new JScrollPane(jta);
		
		// The existence check lets a missing file surface as FileNotFoundException, which callers
		// catch as IOException.
		if (aFile.exists()) {
			final FileInputStream fis = new FileInputStream(aFile);
			try {
				// Read as UTF-8 regardless of platform encoding; the file is passed as the
				// document's stream description.
				jta.read(new InputStreamReader(fis, "UTF-8"), aFile); //$NON-NLS-1$
			} finally {
				// Closed even when reading fails, and the exception still propagates so the dialog
				// is never shown.
				fis.close();
			}
			// Scrolls to the top, since reading leaves the caret at the end.
			jta.setCaretPosition(0);
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.BOTH;
			// Only the text row takes extra vertical space; the button row is reset to zero weight
			// below.
			gbc.weighty = 1.0D;

			add(jsp, gbc);
			
			JPanel bp = new JPanel();
			
			bp.setLayout(new FlowLayout(FlowLayout.RIGHT));
			final JButton button = new JButton(
			new AbstractAction(StringUtilities.getLabelForOkButton()) {

					public void actionPerformed(final ActionEvent aActionEvent) {
						setVisible(false);
					}
				});

			button.setPreferredSize(new Dimension(75, 25));
			
			bp.add(button);
			
			// Now add these widgets to the dialog
			gbc.weighty = 0.0D;
			gbc.gridy = 1;
			add(bp, gbc);
			
			VizUtils.registerEscapeStroke(this, new AbstractAction() {

				public void actionPerformed(
						final ActionEvent aE) {
					setVisible(false);
				}
			});
			
			pack();
		} else {
			throw new FileNotFoundException(aFile.toString());
		}
	}
}
