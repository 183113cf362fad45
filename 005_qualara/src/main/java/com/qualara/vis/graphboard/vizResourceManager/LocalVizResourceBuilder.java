/*
 * Builds and shows a modal dialog with a template tab and a stylesheet tab, whose panes come from
 * a LocalVizResourceManager made for the graphboard. Import, export, rename and delete buttons
 * each forward to that manager. Export, rename and delete listen for manager changes to enable
 * themselves, and import, rename and delete then rebuild the graphboard's user template factory
 * from its template directory. Because the dialog is modal, constructing the builder blocks until
 * Close, Escape or the window's close button hides it. Tab switches are passed to the manager so
 * it tracks the selected pane.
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
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *This builds the GUI for the Template and Stylesheet browsers
 */
@SuppressWarnings("serial")
public class LocalVizResourceBuilder {
    /**
     * Supplies the locale, error, help and template services. The first constructor also uses it
     * as the component the dialog owner is found from.
     */
    private Graphboard graphboard;
    private LocalVizResourceManager vizResourceManager;
    private JDialog dialog;
    
    /**Builds and sets the viz resource manager visible.*/
    public LocalVizResourceBuilder(Graphboard graphboard) throws VisualizationException {
        // Must be set before build, because creating the manager and the button actions reads it.
        this.graphboard = graphboard;
        // Passing the graphboard as the component makes its frame the owner of the dialog.
        build(graphboard);
    }

    /** Builds and sets the viz resource manager visible with a component */
    public LocalVizResourceBuilder(Graphboard graphboard, Component component) throws VisualizationException {
        this.graphboard = graphboard;
        // Only the dialog owner comes from the given component; every service still comes from the
        // graphboard.
        build(component);
    }

    private void build(Component component) throws VisualizationException {
        Frame ownerFrame = JOptionPane.getFrameForComponent(component);

       // build is called only from the constructors, so dialog is always null here. Each builder
       // therefore creates exactly one manager and one dialog.
       if (dialog == null) {
            vizResourceManager = new LocalVizResourceManager(graphboard);
            createDialog(ownerFrame);
        }

        // For a modal dialog this call returns only after the dialog is hidden.
        dialog.setVisible(true);
    }

    private void createDialog(Frame ownerFrame) {
        dialog = new JDialog(ownerFrame, true);
        // Hiding rather than disposing matches the Close and Escape actions, which also only hide
        // the dialog.
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        dialog.setTitle(GraphboardInternationalization.UiBundle.getString(GraphboardInternationalization.VIZ_RESOURCE_TITLE));

        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        String templateTitle = GraphboardInternationalization.UiBundle.getString(GraphboardInternationalization.VIZ_RESOURCE_TEMPLATE);
        String styleSheetTitle = GraphboardInternationalization.UiBundle.getString(GraphboardInternationalization.VIZ_RESOURCE_STYLESHEET);
        tabbedPane.addTab(templateTitle, vizResourceManager.getTemplatePane());
        tabbedPane.addTab(styleSheetTitle, vizResourceManager.getStyleSheetPane());
        // Added after both tabs, so the selection made when the first tab is inserted is not
        // reported; only later switches reach the manager. Each tab component must be a
        // LocalVizImportExportPane or the cast fails.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (e.getSource() instanceof JTabbedPane) {
                    JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
                    LocalVizImportExportPane selectedVizPane = (LocalVizImportExportPane) tabbedPane.getSelectedComponent();
                    vizResourceManager.setSelectedVizPane(selectedVizPane);
                }
            }
        });

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        mainPanel.add(makeButtonPanel(), BorderLayout.SOUTH);

        // Setting the preferred size before pack makes pack size the content to 810 by 565 pixels.
        mainPanel.setPreferredSize(new Dimension(810, 565));
        dialog.setContentPane(mainPanel);
        dialog.pack();
        dialog.setLocationRelativeTo(ownerFrame);
    }

    private Component makeButtonPanel() {
        JPanel actionPanel = new JPanel();
        actionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Each button takes its label and enabled state from its action. Export, rename and delete
        // start disabled and register with the manager, which turns them on through handleChange.
        JButton importButton = new JButton(new ImportAction(vizResourceManager));
        JButton exportButton = new JButton(new ExportAction(vizResourceManager));
        JButton renameButton = new JButton(new RenameAction(vizResourceManager));
        JButton deleteButton = new JButton(new DeleteAction(vizResourceManager));
 
        // Falls back to the default locale when there is no graphboard. Each mnemonic is looked up
        // by key for that locale, with a default letter passed in.
        final Locale locale = graphboard==null?Locale.getDefault(): graphboard.getLocale();           
        importButton.setMnemonic(TemplateHelper.getMnemonic("importMnemonic",'m', locale));
        exportButton.setMnemonic(TemplateHelper.getMnemonic("exportMnemonic", 'x', locale));
        renameButton.setMnemonic(TemplateHelper.getMnemonic("renameMnemonic",'r', locale));
        deleteButton.setMnemonic(TemplateHelper.getMnemonic("deleteMnemonic", 'd', locale));

        actionPanel.add(importButton);
        actionPanel.add(exportButton);
        actionPanel.add(renameButton);
        // put some extra space beetween rename and delete
        actionPanel.add(Box.createHorizontalStrut(10));
        actionPanel.add(deleteButton);

        JPanel cancelActionPanel = new JPanel();
        cancelActionPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton cancelButton = new JButton(GraphboardInternationalization.UiBundle.getString(GraphboardInternationalization.VIZ_RESOURCE_CLOSE));

        // construct a cancel action to handle dispose/escape
        AbstractAction cancelAction = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                dialog.setVisible(false);
            }
        };

        cancelButton.addActionListener(cancelAction);
        VizUtils.registerEscapeStorke(dialog, cancelAction);

        JButton helpButton = new JButton(GraphboardInternationalization.UiBundle.getString(GraphboardInternationalization.VIZ_RESOURCE_HELP));
        // The same action serves the Help button and the help key stroke on the root pane.
        HelpAction helpAction = new HelpAction();
        helpButton.addActionListener(helpAction);
        HelpUtil.addHelpKeyStroke(dialog.getRootPane(), helpAction);

        cancelActionPanel.add(cancelButton);
        cancelActionPanel.add(helpButton);

        // The import, export, rename and delete buttons sit on the left, and Close and Help on the
        // right.
        JPanel result = new JPanel(new BorderLayout());
        result.add(actionPanel, BorderLayout.WEST);
        result.add(cancelActionPanel, BorderLayout.EAST);
        return result;
    }

    /**
     * Replaces the user template factory with one read from the template directory, so the
     * graphboard sees the templates now in that directory. Nothing happens if the graphboard has
     * no template builder or no template directory.
     */
    private void updateUserTemplateFactory() throws VisualizationException {
        if (null != graphboard.getTemplateBuilder() && null != graphboard.getTemplateDirectory()) {
            graphboard.getTemplateBuilder().setUserTemplateFactory(TemplateFactory.getLocalDirectoryInstance(graphboard.getTemplateDirectory()));
        }
    }

    /** Help action for viz resource manager*/
    class HelpAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            // Asks the manager for its help ID at click time, so the topic follows the manager's
            // current state.
            graphboard.getHelpHander().handleHelp(vizResourceManager.getHelpID());
        }
    }

    /** delete action for the viz resource manager */
    class DeleteAction extends AbstractAction implements LocalVizResourceManager.ChangeListener {
        /**
         * Shadows the outer field. makeButtonPanel passes the same manager, so both refer to one
         * instance.
         */
        private final LocalVizResourceManager vizResourceManager;

        public DeleteAction(LocalVizResourceManager vizResourceManager) {
            super(GraphboardInternationalization.UiBundle.getString(GraphboardInternationalization.VIZ_RESOURCE_DELETE));
            this.vizResourceManager = vizResourceManager;
            this.vizResourceManager.addChangeListener(this);
            // Stays disabled until the manager reports a change that allows deletion.
            setEnabled(false);
        }

        public void handleChange() {
            setEnabled(vizResourceManager.canDelete());
        }

        /** When the action is triggered, the viz resource manager will perform:
         * handleDelete(), which will delete resources from the desired directory,
         *  then update the user factory to match
         */
        @Override
        public void actionPerformed(ActionEvent arg0) {
            try {
                // If the delete throws, the template factory is not refreshed and the exception
                // goes to the graphboard's error handler.
                vizResourceManager.handleDelete();
                updateUserTemplateFactory();
            }
            catch (VisualizationException e) {
                graphboard.getErrorHandler().handleThrowable(e);
            }
        }
    }

    /** rename action for the viz resource manager */
    class RenameAction extends AbstractAction implements LocalVizResourceManager.ChangeListener {
        private final LocalVizResourceManager vizResourceManager;

        public RenameAction(LocalVizResourceManager vizResourceManager) {
            super(GraphboardInternationalization.UiBundle.getString(GraphboardInternationalization.VIZ_RESOURCE_RENAME) + "...");
            this.vizResourceManager = vizResourceManager;
            this.vizResourceManager.addChangeListener(this);
            setEnabled(false);
        }

        public void handleChange() {
            setEnabled(vizResourceManager.canRename());
        }

        /** When the action is triggered, the viz resource manager will perform:
         * handleRename(), which will rename resources from the desired directory,
         *  then update the user factory to match
         */
        @Override
        public void actionPerformed(ActionEvent arg0) {
            try {
                // Same order as delete: rename, then refresh the user template factory. A failure
                // in either step is reported through the error handler.
                vizResourceManager.handleRename();
                updateUserTemplateFactory();
            }
            catch (VisualizationException e) {
                graphboard.getErrorHandler().handleThrowable(e);
            }
        }
    }

    /** export action for the viz resource manager */
    class ExportAction extends AbstractAction implements LocalVizResourceManager.ChangeListener {
        private final LocalVizResourceManager vizResourceManager;

        public ExportAction(LocalVizResourceManager vizResourceManager) {
            // The label is a localized message filled with "...". It reads the graphboard's locale
            // directly.
            super(GraphboardInternationalization.getLocalizedMessage(GraphboardInternationalization.VIZ_RESOURCE_EXPORT, new Object[] {"..."}, graphboard.getLocale()));
            this.vizResourceManager = vizResourceManager;
            this.vizResourceManager.addChangeListener(this);
            setEnabled(false);
        }

        /** Enables the action when the selection can be exported*/
        public void handleChange() {
            setEnabled(vizResourceManager.canExport());
        }

        /** When the action is triggered, the viz resource manager will perform:
         * handleExport(), which will export resources from the desired directory
         */
        @Override
        public void actionPerformed(ActionEvent arg0) {
            try {
                // Unlike import, rename and delete, export does not refresh the user template
                // factory.
                vizResourceManager.handleExport();
            }
            catch (VisualizationException e) {
                graphboard.getErrorHandler().handleThrowable(e);
            }
        }
    }

    /** import action for the viz resource manager */
    class ImportAction extends AbstractAction {
        private final LocalVizResourceManager vizResourceManager;

        public ImportAction(LocalVizResourceManager vizResourceManager) {
            // Import is not a change listener and is never disabled here, so it stays enabled
            // whatever is selected.
            super(GraphboardInternationalization.getLocalizedMessage(GraphboardInternationalization.VIZ_RESOURCE_IMPORT, new Object[] {"..."}, graphboard.getLocale()));
            this.vizResourceManager = vizResourceManager;
        }

        /** When the action is triggered, the viz resource manager will perform:
         * handleImport(), which will import resources into the desired directory,
         *  then update the user factory to match
         */
        @Override
        public void actionPerformed(ActionEvent arg0) {
            try {
                vizResourceManager.handleImport();
                // The factory refresh runs only after the import returns without an exception.
                updateUserTemplateFactory();
            }
            catch (VisualizationException e) {
                graphboard.getErrorHandler().handleThrowable(e);
            }
        }
    }
}
