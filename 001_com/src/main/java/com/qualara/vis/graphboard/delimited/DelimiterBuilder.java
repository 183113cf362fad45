/*
 * Owns the delimited-file specification being edited and one modal dialog that shows it, built on
 * first use and reused afterwards. The delimiter, option and preview panels read the specification
 * through getDelimitedSpec and write it back through setDelimitedSpec, which refreshes the preview
 * and reports failure so callers can restore a copy. OK leaves the edited specification in place,
 * while Cancel, Escape and the window's close box leave it null. Because the dialog is modal,
 * showSource returns only after the dialog is hidden.
 */
package com.qualara.vis.graphboard.delimited;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * This class reprent the delimiter dialog
 * 
 */
public class DelimiterBuilder {

	private final Graphboard graphboard;
	private JDialog dialog;
	DelimitedFileSourceSpecification delimitedSpec;
	private DelimiterPanel delimiterPanel;
	private OptionPanel optionPanel;
	private PreviewPanel previewPanel;

	/**
	 * Constructor
	 * 
	 * @param graphboard
	 */
	public DelimiterBuilder(Graphboard graphboard) {
		this.graphboard = graphboard;
	}

	/**
	 * Show the delimiter dialog
	 * 
	 * @param delimitedSpec
	 */
	public void showSource(DelimitedFileSourceSpecification delimitedSpec) {
		// Stored before the panels are built or refilled, since their constructors and setData
		// read it through getDelimitedSpec.
		this.delimitedSpec = delimitedSpec;
		try {
			Frame parentFrame = JOptionPane.getFrameForComponent(graphboard);
			if (null == dialog) {
				dialog = makeDialog(parentFrame);
			} else {
				// On reuse the listeners are detached before the controls are refilled from the
				// new specification and attached again below, so each listener stays registered
				// once. On the first call the freshly built panels have none yet.
				delimiterPanel.removeListener();
				optionPanel.removeListener();
				delimiterPanel.setData();
				optionPanel.setData();
				previewPanel.setData();
			}
			delimiterPanel.addListener();
			optionPanel.addListener();
			handleDialog(delimitedSpec, parentFrame);
		} catch (Exception ve) {
			graphboard.getErrorHandler().handleThrowable(ve);
		}
	}

	private JDialog makeDialog(Frame parentFrame) throws VisualizationException {
		JDialog dialog = new DelimiterDialog(this, parentFrame, true);
		// The dialog is hidden rather than disposed, so the same dialog and panels can be refilled
		// on the next showSource.
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		JPanel mainPanel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
		mainPanel.setLayout(boxLayout);

		delimiterPanel = new DelimiterPanel(this);
		mainPanel.add(delimiterPanel);
		optionPanel = new OptionPanel(this);
		mainPanel.add(optionPanel);
		previewPanel = new PreviewPanel(this);
		mainPanel.add(previewPanel);
		ButtonPanel buttonPanel = new ButtonPanel(this);
		mainPanel.add(buttonPanel);

		dialog.setContentPane(mainPanel);
		dialog.getRootPane().setDefaultButton(buttonPanel.getOKButton());
		return dialog;
	}

	private void handleDialog(DelimitedFileSourceSpecification delimitedSpec, Frame parentFrame)
			throws VisualizationException, NviznModelException {

		// Only the last path element goes into the title, so "/data/sales.csv" shows as
		// "sales.csv".
		String fileName = new File(delimitedSpec.getFilePath()).getName();
		dialog.setTitle(DelimiterInternationalization.getLocalizedMessage("dialogtitle") + ": " + fileName);
		dialog.pack();
		dialog.setLocationRelativeTo(parentFrame);
		// Blocks here until hideDialog or the close box hides the modal dialog.
		dialog.setVisible(true);
	}

	public void hideDialog() {
		dialog.setVisible(false);
	}

	public DelimitedFileSourceSpecification getDelimitedSpec() {
		return delimitedSpec;
	}

	/**
	 * Sets the specification and refreshes the preview.
	 * 
	 * @param delimitedSpec
	 * @return true if the preview could not be updated
	 */
	public boolean setDelimitedSpec(DelimitedFileSourceSpecification delimitedSpec) {
		// A null specification, as Cancel and Escape pass, or a call before the preview panel
		// exists skips the refresh and returns false. When true comes back the error has already
		// gone to the error handler.
		this.delimitedSpec = delimitedSpec;
		if (this.delimitedSpec != null && previewPanel != null) {
			try {
				previewPanel.setData();
			} catch (VisualizationException e) {
				graphboard.getErrorHandler().handleThrowable(e);
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets a localized tooltip from the key, lets UiHelper bind Enter when the component is a
	 * button, then adds it to the given container.
	 */
	public static void addButtonSetToolTipAndEnterKeybinding(JComponent optionsPanel, final JComponent panelToAdd, final String tooltipKey) {
		panelToAdd.setToolTipText(DelimiterInternationalization.getLocalizedMessage(tooltipKey));

		if (panelToAdd instanceof AbstractButton)
			UiHelper.addEnterKeyToToggleButton((AbstractButton) panelToAdd);
		optionsPanel.add(panelToAdd);
	}

	/**
	 * This dialog clears the builder's specification when it is closed from the window frame, and
	 * binds Escape to the same path as the Cancel button.
	 */
	class DelimiterDialog extends JDialog {
		DelimiterBuilder builder;

		DelimiterDialog(DelimiterBuilder builder, Frame parentFrame, boolean modal) {
			super(parentFrame, modal);
			this.builder = builder;
		}

		@Override
		protected void processWindowEvent(WindowEvent e) {
			super.processWindowEvent(e);
			if (e.getID() == WindowEvent.WINDOW_CLOSING) {
				// Assigned directly rather than through setDelimitedSpec, so no preview refresh
				// runs.
				builder.delimitedSpec = null;
			}
		}

		/*
		 * Binds the Escape key on the root pane to cancel the dialog.
		 */
		@Override
		protected JRootPane createRootPane() {
			JRootPane rootPane = new JRootPane();
			KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE"); //$NON-NLS-1$
			Action actionListener = new AbstractAction() {

				public void actionPerformed(ActionEvent actionEvent) {
					builder.setDelimitedSpec(null);
					builder.hideDialog();
				}
			};
			// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
			// focus.
			InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			inputMap.put(stroke, "ESCAPE"); //$NON-NLS-1$
			rootPane.getActionMap().put("ESCAPE", actionListener); //$NON-NLS-1$
			return rootPane;
		}
	}
}
