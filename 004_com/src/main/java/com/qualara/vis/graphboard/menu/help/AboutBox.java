/*
 * Builds the modal about dialog: a centred image with a details button on one side and a close
 * button on the other. getAboutBox constructs the dialog and then runs init, so every returned
 * instance is fully laid out and packed. The details button opens a second dialog that shows the
 * notices file under the application home. Close, Escape and the window's close control all hide
 * the dialog rather than dispose of it, so the same instance can be shown again. Keyboard focus
 * moves only between the two buttons.
 */
package com.qualara.vis.graphboard.menu.help;

import com.qualara.pes.util.VizUtils;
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
import javax.swing.WindowConstants;

/**
 * A modal dialog for displaying product information. The dialog shows the about-box
 * icon, a button to close it and a button to display the additional notices.
 */
final class AboutBox extends JDialog {
	/**
	 * The constructor is private, so callers must use getAboutBox, which guarantees that init has
	 * run.
	 */
	private AboutBox(final Frame parent) {
		super(parent, HelpUiBundle.getString(HelpUiBundle.ABOUT_TITLE), true);
		setLocationRelativeTo(parent);
	}

	/**
	 * Each call builds a new, hidden dialog; making it visible is left to the caller.
	 */
	static public JDialog getAboutBox(final Frame parent) {
		final AboutBox ab = new AboutBox(parent);
		ab.init();
		return ab;
	}

	private void init() {
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());

		// Initialize the buttons for the bottom of the dialog
		final JPanel buttons = new JPanel(new BorderLayout());
		// The 3-pixel empty border pads the button row on all four sides.
		buttons.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		// The notices path resolves to <application home>/license/notices.txt and is fixed once
		// per dialog.
		final File home = new File(System.getProperty("viz.application.home"));
		final File license = new File(home, "license");
		final File notices = new File(license, "notices.txt");

		final JButton more = new JButton(new AbstractAction(HelpUiBundle.getString(HelpUiBundle.ABOUT_DETAILS)) {
			// Once a read fails this flag stays true for the life of the action.
			private boolean cannotReadFile = false;

			@Override
			public void actionPerformed(final ActionEvent aEvent) {
				try {
					// The details dialog gets a null owner; getAdditionalDetailsDialog throws
					// IOException when the file is missing or cannot be read, which lands in the
					// catch below.
					final JDialog details = TextFileDisplayDialog.getAdditionalDetailsDialog(null, notices);
					details.setVisible(true);
				}
				catch (final IOException e) {
					Log.severe("notices.txt file could not be read", e);
					cannotReadFile = true;
				}
			}

			@Override
			public boolean isEnabled() {
				// Enablement is computed from the file's existence and the failure flag instead of
				// being stored with setEnabled.
				return notices.exists() && !cannotReadFile;
			}
		});
		final JButton close = new JButton(StringUtilities.getLabelForOkButton());
		close.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent aActionEvent) {
				setVisible(false);
			}
		});

		close.setPreferredSize(new Dimension(75, 25));

		// These positions depend on orientation: in a left-to-right layout, close sits at the
		// right and details at the left.
		buttons.add(close, BorderLayout.AFTER_LINE_ENDS);
		buttons.add(more, BorderLayout.BEFORE_LINE_BEGINS);
		// Pressing Enter anywhere in the dialog activates close.
		getRootPane().setDefaultButton(close);
		final JLabel splashIcon = new JLabel();
		splashIcon.setFocusable(false);
		try {
			// The image is looked up relative to this class's package; any failure is logged and
			// leaves the label without an icon.
			final URL resource = getClass().getResource("resource/icons/aboutbox.png");
			splashIcon.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(resource)));
		}
		catch (final Exception e) {
			Log.severe("Error getting icon: " + e.toString());
		}

		// Escape hides the dialog, the same as the close button.
		VizUtils.registerEscapeStroke(this, new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent aE) {
				setVisible(false);
			}
		});

		add(splashIcon, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Focus cycles between the two buttons only; any other component yields null, and the icon
		// label was made unfocusable above.
		setFocusTraversalPolicy(new FocusTraversalPolicy() {
			@Override
			public Component getComponentAfter(final Container aAContainer, final Component aAComponent) {
				if (aAComponent == close) {
					return more;
				}
				else if (aAComponent == more) {
					return close;
				}
				return null;
			}

			@Override
			public Component getComponentBefore(final Container aAContainer, final Component aAComponent) {
				if (aAComponent == close) {
					return more;
				}
				else if (aAComponent == more) {
					return close;
				}
				return null;
			}

			@Override
			public Component getFirstComponent(final Container aAContainer) {
				// Focus starts on close, matching the default button.
				return close;
			}

			@Override
			public Component getLastComponent(final Container aAContainer) {
				return more;
			}

			@Override
			public Component getDefaultComponent(final Container aAContainer) {
				return close;
			}
		});
		// pack sizes the dialog to the icon and button row, and setResizable(false) above keeps
		// that size.
		pack();
	}
}
