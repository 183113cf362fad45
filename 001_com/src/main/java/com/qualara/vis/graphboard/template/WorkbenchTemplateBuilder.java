/*
 * Shows a template-chooser dialog for a data source and turns the chosen template into a
 * visualization specification for the Graphboard. The constructor creates a TemplateBuilder from
 * the Graphboard's directories, credentials and locale. The dialog is built on the first
 * showSource call and reused after that. Each show resets the builder, reloads user templates from
 * either the local template directory or the repository folder, then sets the title and path
 * label. Repository path changes update the path label and, while the dialog is visible, both
 * factories; OK is enabled only while the template model can make a specification.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.jaxws.PESBrowser;
import com.qualara.pes.ui.dialog.RepositoryPathInfoListener;
import com.qualara.pes.ui.dialog.jaxws.RepositoryPathInfo;
import com.qualara.pes.util.VizUtils;
import com.qualara.vis.Source;
import com.qualara.vis.exception.CredentialException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.graphboard.template.templateExtractor.TemplateExtractorPreferences;
import com.qualara.vis.graphboard.util.BaseDialog;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.mapio.MapURIResolver;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.ReportSourceSpecification;
import com.qualara.vis.specification.data.ReshapeSourceSpecification;
import com.qualara.vis.specification.data.SavFileSourceSpecification;
import com.qualara.vis.template.TemplateFactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This class provides a UI for selecting a template, defining the required
 * fields, and returning a constructed visualization specification.
 */
public class WorkbenchTemplateBuilder implements RepositoryPathInfoListener
{
    /**
     * Construct the WorkbenchTemplateBuilder that presents the
     * template user interface.
     */
    public WorkbenchTemplateBuilder(Graphboard graphboard) throws VisualizationException 
    {
        this.graphboard = graphboard;
        	
        // Instantiate TemplateBuilder with Graphboard information
        builder = new TemplateBuilder(graphboard.getTemplateDirectory(),
                            graphboard.getMapDirectory(),
                            graphboard.getCredentials(),
                            graphboard.getCredentialHelper(),
                            graphboard.getLocale());
        
        // Get RepositoryPathInformation from the Graphboard
        rpi = this.graphboard.getRepositoryPathInfo();
        // Listening starts before any dialog exists, so repositoryInfoChanged must handle a null
        // dialog, which it does by returning early.
        rpi.addListener(this);
        
        // Pass the builder back to the graphboard.
        graphboard.setTemplateBuilder(builder);
        
        // Template Model object 
        templateModel = builder.getTemplateModel();
    }

    private void makeDialog(Frame creator)
    {
        // HIDE_ON_CLOSE keeps the dialog and its tab components alive, because showSource builds
        // them only while dialog is still null.
        dialog = new BaseDialog(creator, true);
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        tabbedPane1 = new JTabbedPane(JTabbedPane.BOTTOM);
        String basicTitle = TemplateInternationalization.getLocalizedString("basic");
        String detailTitle = TemplateInternationalization.getLocalizedString("detailed");
        String titleTitle = TemplateInternationalization.getLocalizedString("titlePane");

        // The basic component is kept in a field so handleDialogFields can select that tab again
        // each time the dialog is shown.
        basicPane = builder.getTemplateComponent();
        tabbedPane1.addTab(basicTitle, basicPane);
        
        
        // Try to move this logic (registering components with HelpHandler)
        // into the TemplateBuilder.
        tabbedPane1.addTab(detailTitle, builder.getDetailTemplateComponent(graphboard.getHelpHander()));
          
        JComponent optionPane = builder.getTitleComponent();
        tabbedPane1.addTab(titleTitle, optionPane);
        
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(tabbedPane1, BorderLayout.CENTER);
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
        
        // This must run before the escape stroke and default button are registered, because
        // makeManagementPanel is what assigns okAction and cancelAction.
        okAndManagementButtonPanel = makeManagementPanel();
        southPanel.add(okAndManagementButtonPanel);
        contentPane.add(southPanel, BorderLayout.SOUTH);

        dialog.setContentPane(contentPane);
        dialog.pack();

        // Close dialog function          
        VizUtils.registerEscapeStorke(dialog,(AbstractAction)cancelAction); 
        // Enter presses the OK button, which does nothing while SetVisualizationAction is
        // disabled.
        dialog.getRootPane().setDefaultButton(okAndManagementButtonPanel.getOKButton());
    	
    	// Register the help keystroke to activate the help.
        HelpUtil.addHelpKeyStroke(dialog.getRootPane(), new AbstractAction()
        {
           public void actionPerformed(ActionEvent ae)
           {
              // HELP_ID opens the template chooser's help topic through the Graphboard's help
              // handler.
              graphboard.getHelpHander().handleHelp(HELP_ID);
           }
        });
    }
    
    private ManagementPanel makeManagementPanel()
    {
       Locale locale    = graphboard == null ?  Locale.getDefault() :  graphboard.getLocale();
       // The button label is the localized "location" message formatted with "..." as its
       // argument.
       JButton locationButton =  new JButton(GraphboardInternationalization.getLocalizedMessage("location", new Object[]{"..."}));
       okAction = new SetVisualizationAction();
       // The location button runs the Graphboard's shared RETRIEVE_TEMPLATE action rather than one
       // owned by this class.
       locationButton.addActionListener(graphboard.getSwingActions().RETRIEVE_TEMPLATE);
       // No reference is kept, because StateListener registers itself with the model in its
       // constructor and then toggles okAction on each model change.
       new StateListener(okAction, templateModel);
       cancelAction = new CloseTemplateDialogAction();
       return new ManagementPanel(graphboard.getSwingActions(), okAction, cancelAction, locationButton, graphboard);
    }

    /**
     * Resets the builder, builds the dialog if needed, reloads user templates and then loads the
     * source. The title comes from getName. A CredentialException closes the flow quietly without
     * showing the dialog; any other exception goes to the Graphboard's error handler.
     */
    public void showSource(DataSpecification source)
    {
        try
        {
            Frame creator = JOptionPane.getFrameForComponent(graphboard);

            // Clearing the builder first keeps choices from the previous showing out of this one.
            builder.reset(true);
            if (null == dialog)
            {
                makeDialog(creator);
            }
            
            // Update the template list.
            updateUserTemplateFactory();
        
            builder.showSource(source);
            // getName returns null for source types it does not recognise, and handleDialogFields
            // then uses the title without a suffix.
            String title = getName(source);
            handleDialogFields(creator, title);
        }
        
        // Catch specific exception.
        // Otherwise, log the error.
        catch(CredentialException ce)
        {
            // Ignored: the Template dialog is not shown.
        }
        catch(Exception e)
        {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }
    
    /**
     * Follows the same steps as the DataSpecification overload but always uses the fixed title
     * "Default Data". It has no special case for CredentialException, so every exception reaches
     * the error handler.
     */
    public void showSource(Source source)
    {
        try
        {
            Frame creator = JOptionPane.getFrameForComponent(graphboard);

            builder.reset(true);
            if (null == dialog)
            {
                makeDialog(creator);
            }
            
            // Update the template list.
            updateUserTemplateFactory();
        
            builder.showSource(source);
            String title = "Default Data";
            handleDialogFields(creator, title);
        }
        catch(Exception e)
        {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }
    
    private void handleDialogFields(Frame creator, String title) 
        throws VisualizationException, NviznModelException
    {
        // A null title gives the bare "templateChooser" string; otherwise the message is formatted
        // with ":" and the title, such as ":" and "sales.csv".
        if ( title == null)
        {
            dialog.setTitle(TemplateInternationalization.getLocalizedString("templateChooser"));
        }
        else
        {
            dialog.setTitle(TemplateInternationalization.getLocalizedMessage("templateChooser", new Object[]{ ":" , title}));
        }
        
        // This runs after updateUserTemplateFactory, so the dialog always opens on the basic tab.
        tabbedPane1.setSelectedComponent(basicPane);
        setPathLabel();
        // Packing again lets the dialog resize to the new title and path label before it is placed
        // over the frame.
        dialog.pack();
        dialog.setLocationRelativeTo(creator);
        dialog.setVisible(true);
    }
  
    /**
     * The path label is refreshed even while the dialog is hidden, but the factories are reloaded
     * only while it is visible. A later showSource reloads the template factory anyway.
     */
    public void repositoryInfoChanged()
    {
        if (dialog == null) 
        {
            return;
        }
        
        setPathLabel();
        
        if ( !dialog.isVisible())
            return;
        
        updateUserTemplateFactory();
        updateUserMapFactory();
    }

    /**
     * Picks a local-directory or repository TemplateFactory based on the repository path info.
     * When that factory reports a selected template, the builder selects it and the detailed tab
     * is brought forward. Errors are reported and not rethrown, leaving the builder's previous
     * factory in place.
     */
    private void updateUserTemplateFactory()
    {
        try
        {
            TemplateFactory tFactory = null;
            if (isLocalStore())
            {
                tFactory = TemplateFactory.getLocalDirectoryInstance(graphboard.getTemplateDirectory());
            }
            else
            {
               // The repository case needs a remote folder, and its full path is where the user
               // templates are read from.
               String pathToUserStore = rpi.getRemoteFolder().getFullPathName();
               String selectedTemplate = rpi.getSelectedFileName();
               tFactory = TemplateFactory.getRepositoryInstance(PESBrowser.getRepository(), pathToUserStore, 
                                            rpi.getSpecifiedLabel(), selectedTemplate);
            }
            builder.setUserTemplateFactory(tFactory);
            if (null != tFactory.getSelectedTemplateName())
            {
                builder.setSelectedTemplate(tFactory.getSelectedTemplateName());
                
                 // Try to move this logic (registering components with HelpHandler)
                 // into the TemplateBuilder.
                tabbedPane1.setSelectedComponent(builder.getDetailTemplateComponent(graphboard.getHelpHander()));
                
                // Clearing the selected file name on the shared path info means a template picked
                // in the repository is applied only once.
                rpi.setSelectedFileName(null);
            }
            
        }
        catch(Exception e)
        {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }

    /**
     * Works like updateUserTemplateFactory for maps. In the local case it also points the
     * MapURIResolver singleton at the Graphboard's map directory.
     */
    private void updateUserMapFactory()
    {
        try
        {
            MapFactory mFactory = null;
            if (isLocalStore())
            {
                mFactory = MapFactory.getLocalDirectoryInstance(graphboard.getMapDirectory());
                MapURIResolver.getInstance().setMapDirectory(graphboard.getMapDirectory());
            }
            else
            {
               String pathToUserStoreRepo = rpi.getRemoteFolder().getFullPathName();
               String selectedMap = rpi.getSelectedFileName();
               mFactory = MapFactory.getRepositoryInstance(PESBrowser.getRepository(), pathToUserStoreRepo, 
                                       rpi.getSpecifiedLabel(), selectedMap);
            }
            builder.setUserMapFactory(mFactory);
        }
        catch(Exception e)
        {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }
    
    /**
     * Builds a display name for the dialog title. Database sources use their URL, and report
     * sources use their data set name. File sources keep only the last path part, so
     * "/data/sales.csv" gives "sales.csv". Reshape sources take the name of their base.
     */
    private String getName(DataSpecification source) 
    {
        
        String name = null;
        if (source instanceof DatabaseSourceSpecification) 
        {
            name = ((DatabaseSourceSpecification)source).getUrl();
        }
        else if (source instanceof DelimitedFileSourceSpecification) 
        {
            DelimitedFileSourceSpecification s = (DelimitedFileSourceSpecification)source;
            name = new File(s.getFilePath()).getName();
        }
        else if (source instanceof ReportSourceSpecification) 
        {
            ReportSourceSpecification s = (ReportSourceSpecification)source;
            name = s.getDataSetName();
        }
        else if (source instanceof ReshapeSourceSpecification) 
        {
            ReshapeSourceSpecification s = (ReshapeSourceSpecification)source;
            // The recursion ends at a base that is not a reshape source, giving that source's name
            // or null.
            name = getName(s.getBase());
        }
        else if (source instanceof SavFileSourceSpecification) 
        {
            SavFileSourceSpecification s = (SavFileSourceSpecification)source;
            name = new File(s.getFilePath()).getName();
        }
        return name;
    }
    
    /**
     * okAndManagementButtonPanel is set only by makeDialog, so this is reached only after the
     * dialog exists. Both callers make sure of that: repositoryInfoChanged checks for a null
     * dialog, and handleDialogFields runs after makeDialog.
     */
    private void setPathLabel()
    {
        if (isLocalStore())
        {
            okAndManagementButtonPanel.setPathLabelText(GraphboardInternationalization.getLocalizedMessage("localRepository"));
        }
        else
        {
            okAndManagementButtonPanel.setPathLabelText(rpi.getSelectFolderPath());
        }
    }
    
    private boolean isLocalStore()
    {
        return rpi.isLocal();
    }

    // Private inner class SetVisualizationAction
    private class SetVisualizationAction extends AbstractAction 
    {
        public SetVisualizationAction()
        {
            // The action starts disabled and only StateListener enables it, so OK stays
            // unavailable until the template model can make a specification.
            super(GraphboardInternationalization.getLocalizedMessage("ok"));
            setEnabled(false);
        }
  
        public void actionPerformed(ActionEvent e) 
        {
            try
            {
                // Builds the specification before any Graphboard state changes, so if this throws,
                // the catch block only clears the model base.
                VisualizationSpecification spec = builder.getSpecification();
                graphboard.setEditEnabled(true);
                // The Graphboard model receives the specification as XML.
                graphboard.getModel().setBase(spec.toXml(), Boolean.valueOf(true));
                // Reset the Preferences
                TemplateExtractorPreferences.resetPreferences();
                
                // Hide the dialog until the user needs it again.
                dialog.setVisible(false);

                // Inspect all of the variables that had changed type.
                for (ZoneVariable variable : templateModel.getTypeChangedVariables())
                {
                    // Inspect the variable list held onto by the Graphboard
                    // and change any type fields that have changed as a result of
                    // user interactions during template building.
                    ZoneVariable[] vars = graphboard.getAvailableVariables().getValues();
                    // A null variable array from the Graphboard skips the type copy for that
                    // changed variable.
                    if (vars != null)
                    {
                        for (ZoneVariable thisVar : vars)
                        {
                            // Matches by name, so every Graphboard variable with that name takes
                            // the changed variable's type.
                            if ( (thisVar.getName()).equals(variable.getName()) )
                            {
                                thisVar.setVariableType(variable.getVariableType());
                            }
                        }
                    }
                }
            }
            catch(Exception exc) 
            {
                // On failure the model base is emptied and the error is logged without a message
                // to the user.
                graphboard.getModel().setEmptyBase();
                final boolean informUser = false;
                graphboard.getErrorHandler().handleThrowable(exc, informUser);
            }
        }
    
        public void selectedTemplateChanged()
        {

        }
    }
    
    // Private inner class CloseTemplateDialogAction
    private class CloseTemplateDialogAction extends AbstractAction 
    {
        public CloseTemplateDialogAction()
        {
            super(GraphboardInternationalization.getLocalizedMessage("cancel"));
        }
  
        public void actionPerformed(ActionEvent e) 
        {
            // Cancel only hides the dialog, and the builder keeps its state until the next
            // showSource resets it.
            dialog.setVisible(false);
        }
    }
    
    //private inner class TemplateModel Listener
    private class StateListener implements TemplateModelListener
    {
        Action action;
        TemplateModel model;
        
        StateListener(Action action, TemplateModel model)
        {
            this.action = action;
            this.model = model;
            model.addTemplateModelListener(this);
        }
    
        public void templateModelChanged(TemplateModelEvent tme)
        {
            // Each model change sets the OK action's enabled state from whether a specification
            // can be made.
            action.setEnabled(model.isAbleToMakeSpecification());
        }
    }

    /**
     * Shared repository path info from the Graphboard; its local or remote state decides where
     * templates and maps are loaded from.
     */
    private RepositoryPathInfo rpi;
    /**
     * Stays null until the first showSource, and several methods test this to tell whether the UI
     * has been built.
     */
    private JDialog dialog;
    private JTabbedPane tabbedPane1;
    private TemplateBuilder builder;
    private ManagementPanel okAndManagementButtonPanel;
    private final Graphboard graphboard;
    private Action okAction;
    private Action cancelAction;
    private JComponent basicPane;
    /**
     * The builder's template model, which StateListener watches and which lists the variables
     * whose type the user changed.
     */
    private TemplateModel templateModel;

    /**
     * The help topic opened by the dialog's help keystroke.
     */
    private static final String HELP_ID = "graphboard_creating_templatechooser";
    
}
