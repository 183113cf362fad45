/*
 * Builds and shows the modal resource dialog, whose template, style sheet and map tabs come from a
 * LocalVizResourceManager. Its buttons are import, export, rename, export map key, delete, close
 * and help. Construction builds the dialog and shows it at once, and because the dialog is modal,
 * the constructor returns only after the dialog is hidden. Each button action delegates to the
 * resource manager and sends any VisualizationException to the graphboard's error handler. Export,
 * rename, map-key export and delete start disabled and listen to the manager for changes. After an
 * import, rename or delete, the user template factory is rebuilt from the template directory.
 */
package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.util.VizUtils;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.template.TemplateHelper;
import com.qualara.vis.template.TemplateFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LocalVizResourceBuilder {

	private Graphboard graphboard;
	private LocalVizResourceManager vizResourceManager;
	private JDialog dialog;

	/**
	 * Uses the graphboard itself as the component for finding the parent frame.
	 */
	public LocalVizResourceBuilder(final Graphboard graphboard)
			throws VisualizationException {
		this.graphboard = graphboard;
		build(this.graphboard);
	}

	/**
	 * Uses source to find the parent frame instead.
	 */
	public LocalVizResourceBuilder(final Graphboard graphboard,
			final Component source) throws VisualizationException {
		this.graphboard = graphboard;
		build(source);
	}

	/**
	 * getFrameForComponent gives the Frame containing source, or Swing's shared frame if there is
	 * none; it becomes the modal owner.
	 */
	private void build(Component source) throws VisualizationException {
		Frame parentFrame = JOptionPane.getFrameForComponent(source);
		// The manager and dialog are made only while the dialog does not yet exist.
		if (null == dialog) {
			vizResourceManager = new LocalVizResourceManager(graphboard);
			createDialog(parentFrame);
		}
		// Blocks until the dialog is hidden, because the dialog is modal.
		dialog.setVisible(true);
	}

	private void createDialog(Frame parentFrame) {
		dialog = new JDialog(parentFrame, true);
		// Closing the window hides the dialog instead of disposing it, the same as the Close
		// button does.
		dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		dialog.setTitle(GraphboardInternationalization
				.getLocalizedMessage("vizResourceTitle"));

		JTabbedPane tabPanes = new JTabbedPane(SwingConstants.TOP);
		String templateName = GraphboardInternationalization
				.getLocalizedMessage("vizResourceTemplate");
		String styleSheetName = GraphboardInternationalization
				.getLocalizedMessage("vizResourceStyleSheet");
		String mapName = GraphboardInternationalization
				.getLocalizedMessage(GraphboardInternationalization.VIZ_RESOURCE_MAP);
		// Tab order is template, style sheet, map; the listener below casts the selected tab to
		// LocalVizImportExportPane, so every tab must implement it.
		tabPanes.addTab(templateName, vizResourceManager.getTemplatePane());
		tabPanes.addTab(styleSheetName, vizResourceManager.getStyleSheetPane());
		tabPanes.addTab(mapName, vizResourceManager.getMapPane());
		// Switching tabs tells the manager which pane the actions now apply to.
		tabPanes.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (e.getSource() instanceof JTabbedPane) {
					LocalVizImportExportPane pane = (LocalVizImportExportPane) ((JTabbedPane) e
							.getSource()).getSelectedComponent();
					vizResourceManager.setSelectedVizPane(pane);
				}
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(tabPanes, BorderLayout.CENTER);
		panel.add(makeButtonPanel(), BorderLayout.SOUTH);
		// pack sizes the dialog from this preferred size.
		panel.setPreferredSize(new Dimension(810, 565));
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(parentFrame);
	}

	private Component makeButtonPanel() {
		JPanel managerPanel = new JPanel();
		managerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JButton importButton = new JButton(new ImportAction(vizResourceManager));
		JButton exportButton = new JButton(new ExportAction(vizResourceManager));
		JButton renameButton = new JButton(new RenameAction(vizResourceManager));
		JButton exportMapKeyButton = new JButton(new ExportMapKeyAction(vizResourceManager));
		JButton deleteButton = new JButton(new DeleteAction(vizResourceManager));
		// Falls back to the default locale when there is no graphboard.
		Locale locale = graphboard == null? Locale.getDefault() : graphboard.getLocale();
		importButton.setMnemonic(TemplateHelper.getMnemonic("importMnemonic",
				'm', // magic char
				locale));
		exportButton.setMnemonic(TemplateHelper.getMnemonic("exportMnemonic",
				'x', // magic char
				locale));
		renameButton.setMnemonic(TemplateHelper.getMnemonic("renameMnemonic",
				'r', // magic char
				locale));
		exportMapKeyButton.setMnemonic(TemplateHelper.getMnemonic("exportMapKeyMnemonic",
				'k', // magic char
				locale));
		deleteButton.setMnemonic(TemplateHelper.getMnemonic("deleteMnemonic",
				'd', // magic char
				locale));
		managerPanel.add(importButton);
		managerPanel.add(exportButton);
		managerPanel.add(renameButton);
		managerPanel.add(exportMapKeyButton);
		// Adds a 10-pixel gap that sets Delete apart from the other buttons.
		managerPanel.add(Box.createHorizontalStrut(10)); // group delete away from others
		managerPanel.add(deleteButton);

		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		JButton closeButton = new JButton(GraphboardInternationalization
				.getLocalizedMessage("vizResourceClose"));
		// Close only hides the dialog; the Escape key is bound to the same action below.
		Action closeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		};
		closeButton.addActionListener(closeAction);
		VizUtils.registerEscapeStorke(dialog, closeAction);
		JButton helpButton = new JButton(GraphboardInternationalization.getLocalizedMessage("vizResourceHelp"));
		Action helpAction = new HelpAction();
		helpButton.addActionListener(helpAction);
		// The help key on the root pane runs the same action as the Help button.
		HelpUtil.addHelpKeyStroke(dialog.getRootPane(), helpAction);

		dialogPanel.add(closeButton);
		dialogPanel.add(helpButton);

		// Resource buttons sit at the left and Close/Help at the right.
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(managerPanel, BorderLayout.WEST);
		buttonPanel.add(dialogPanel, BorderLayout.EAST);
		return buttonPanel;
	}

	/**
	 * Replaces the template builder's user factory with a local-directory factory for the template
	 * directory; it does nothing when either the builder or the directory is null.
	 */
	private void updateUserTemplateFactory()
			throws VisualizationException {
		if (null != graphboard.getTemplateBuilder()
				&& null != graphboard.getTemplateDirectory()) {
			graphboard.getTemplateBuilder().setUserTemplateFactory(
					TemplateFactory.getLocalDirectoryInstance(graphboard
							.getTemplateDirectory()));
		}
	}
	
	/**
	 * Passes the resource manager's help ID to the graphboard's help handler.
	 */
	class HelpAction extends AbstractAction {
		public void actionPerformed(final ActionEvent e) {
			graphboard.getHelpHander().handleHelp(vizResourceManager.getHelpID());
		}
	}

	class ImportAction extends AbstractAction {

		private final LocalVizResourceManager vizResourceManager;

		public ImportAction(final LocalVizResourceManager vizResourceManager) {
			super(
					GraphboardInternationalization.getLocalizedMessage(
							"vizResourceImport", new Object[] { "..." }));
			this.vizResourceManager = vizResourceManager;
		}

		public void actionPerformed(final ActionEvent e) {
			try {
				// The factory is refreshed only if the import returns without throwing.
				vizResourceManager.handleImport();
				updateUserTemplateFactory();
			} catch (VisualizationException ve) {
				graphboard.getErrorHandler().handleThrowable(ve);
			}
		}
	}

	class ExportAction extends AbstractAction implements
			LocalVizResourceManager.ChangeListener {

		private final LocalVizResourceManager vizResourceManager;

		public ExportAction(final LocalVizResourceManager vizResourceManager) {
			super(
					GraphboardInternationalization.getLocalizedMessage(
							"vizResourceExport", new Object[] { "..." }));
			this.vizResourceManager = vizResourceManager;
			// Registers for changes and stays disabled until the first handleChange enables it.
			this.vizResourceManager.addChangeListener(this);
			setEnabled(false);
		}

		public void handleChange() {
			// Enabled state follows the manager's canExport on each change.
			setEnabled(vizResourceManager.canExport());
		}

		public void actionPerformed(final ActionEvent e) {
			try {
				// Export does not refresh the template factory.
				vizResourceManager.handleExport();
			} catch (VisualizationException ve) {
				graphboard.getErrorHandler().handleThrowable(ve);
			}
		}
	}

	class RenameAction extends AbstractAction implements
			LocalVizResourceManager.ChangeListener {

		private final LocalVizResourceManager vizResourceManager;

		public RenameAction(final LocalVizResourceManager vizResourceManager) {
			super(GraphboardInternationalization
					.getLocalizedMessage("vizResourceRename")
					+ "..."); //$NON-NLS-1$
			this.vizResourceManager = vizResourceManager;
			// Registers for changes and stays disabled until canRename allows it.
			this.vizResourceManager.addChangeListener(this);
			setEnabled(false);
		}

		public void handleChange() {
			setEnabled(vizResourceManager.canRename());
		}

		public void actionPerformed(final ActionEvent e) {
			try {
				// The factory is refreshed only after a rename that does not throw.
				vizResourceManager.handleRename();
				updateUserTemplateFactory();
			} catch (VisualizationException ve) {
				graphboard.getErrorHandler().handleThrowable(ve);
			}
		}
	}

	class ExportMapKeyAction extends AbstractAction implements
			LocalVizResourceManager.ChangeListener {

		private final LocalVizResourceManager vizResourceManager;

		public ExportMapKeyAction(final LocalVizResourceManager vizResourceManager) {
			super(GraphboardInternationalization
					.getLocalizedMessage("vizResourceExportMapKey")
					+ "..."); //$NON-NLS-1$
			this.vizResourceManager = vizResourceManager;
			// Registers for changes and stays disabled until canExportMapKey allows it.
			this.vizResourceManager.addChangeListener(this);
			setEnabled(false);
		}

		public void handleChange() {
			setEnabled(vizResourceManager.canExportMapKey());
		}

		public void actionPerformed(final ActionEvent e) {
			try {
				// Map-key export does not refresh the template factory.
				vizResourceManager.handleExportMapKey();
			} catch (VisualizationException ve) {
				graphboard.getErrorHandler().handleThrowable(ve);
			}
		}
	}

	class DeleteAction extends AbstractAction implements
			LocalVizResourceManager.ChangeListener {

		private final LocalVizResourceManager vizResourceManager;

		public DeleteAction(final LocalVizResourceManager vizResourceManager) {
			super(GraphboardInternationalization
					.getLocalizedMessage("vizResourceDelete"));
			this.vizResourceManager = vizResourceManager;
			// Registers for changes and stays disabled until canDelete allows it.
			this.vizResourceManager.addChangeListener(this);
			setEnabled(false);
		}

		public void handleChange() {
			setEnabled(vizResourceManager.canDelete());
		}

		public void actionPerformed(final ActionEvent e) {
			try {
				// The factory is refreshed only after a delete that does not throw.
				vizResourceManager.handleDelete();
				updateUserTemplateFactory();
			} catch (VisualizationException ve) {
				graphboard.getErrorHandler().handleThrowable(ve);
			}
		}
	}

}
