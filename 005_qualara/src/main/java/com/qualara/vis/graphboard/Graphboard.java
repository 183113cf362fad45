/*
 * Builds a Swing panel that hosts one visualization component, keeps an NviznModel in step with
 * it, and docks palette tool bars around it. Model events drive the visualization: hit and
 * edit-mode changes only repaint the overlay, brushing is ignored, and every other change pushes
 * the model's specification into the visualization. Edit mode is the active state of the selection
 * controller; toggling it also switches the text-edit and zone controllers and, with the workbench
 * preference, resets or backs up the model stack. After each build, work queued on the event
 * thread adds or removes a pan-and-zoom palette to match the navigation method. Locale changes fan
 * out to registered listeners, and destroy() releases the model and component, leaving several
 * fields null.
 */
package com.qualara.vis.graphboard;

import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.help.Helper;
import com.qualara.pes.ui.dialog.RepositoryPathInfo;
import com.qualara.vis.Credentials;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.actions.print.PrintAction;
import com.qualara.vis.graphboard.debug.LogToolBar;
import com.qualara.vis.graphboard.editor.StyleSheetToolBar;
import com.qualara.vis.graphboard.editor.VizEditorPalette;
import com.qualara.vis.graphboard.errors.GraphboardErrorHandler;
import com.qualara.vis.graphboard.help.HelpHandler;
import com.qualara.vis.graphboard.palette.ColorPalette;
import com.qualara.vis.graphboard.palette.CredentialsImplForGraphboard;
import com.qualara.vis.graphboard.palette.FontPalette;
import com.qualara.vis.graphboard.palette.GeneralPalette;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.palette.InfoPalette;
import com.qualara.vis.graphboard.palette.InteractionsPalette;
import com.qualara.vis.graphboard.palette.LinePalette;
import com.qualara.vis.graphboard.palette.PaletteInfoItem;
import com.qualara.vis.graphboard.palette.PaletteVariablesItem;
import com.qualara.vis.graphboard.palette.PanAndZoomControllerUI;
import com.qualara.vis.graphboard.palette.PanAndZoomPalette;
import com.qualara.vis.graphboard.palette.PropertyPalette;
import com.qualara.vis.graphboard.palette.SymbolPalette;
import com.qualara.vis.graphboard.palette.categories.CategoriesPalette;
import com.qualara.vis.graphboard.permission.PermissionModel;
import com.qualara.vis.graphboard.styleSheet.StyleSheetLoaderException;
import com.qualara.vis.graphboard.styleSheet.StylesheetLoader;
import com.qualara.vis.graphboard.template.TemplateBuilder;
import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;
import com.qualara.vis.graphboard.util.GraphboardDND;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.GraphboardTool;
import com.qualara.vis.graphboard.util.MultiBorderLayout;
import com.qualara.vis.graphboard.util.PrintOptions;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.vismodel.AvailableVariables;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.ModelBuildingInfo;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.graphboard.vismodel.SelectionController;
import com.qualara.vis.graphboard.vismodel.TextEditController;
import com.qualara.vis.graphboard.zone.ZoneController;
import com.qualara.vis.implementation.BrushController;
import com.qualara.vis.implementation.BuildReporter;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.implementation.ControllerCursors;
import com.qualara.vis.implementation.ControllerNotification;
import com.qualara.vis.implementation.CredentialHelper;
import com.qualara.vis.implementation.FisheyeController;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * The panel registers itself as the component's build listener, so finishedBuild runs after every
 * build; the palette list it keeps is what modifyAction and denyStyleChange consult.
 */
@SuppressWarnings("serial")
/**
 * The graphboard panel: a visualization component with its tool bars,
 * controllers and copy/paste bindings.
 */
public class Graphboard extends JPanel 
implements ModelBuildingInfo, BuildReporter {

    /**
     * Help topic key passed to HelpUtil.addHelpKeyListener in the constructor together with the
     * help handler that exists at that moment.
     */
    private static final String HELP_ID = "visworkbench_intro";
    private GraphboardDND transferHandler;
    private TextEditController textEditController;
    private File templateDirectory;
    private File stylesheetDirectory;
    private AvailableVariables availableVariables;

    /**
     * Created by the field initializer, so it already exists when the constructor wires
     * credentials, the source provider and the change listener; destroy() sets it to null.
     */
    private NviznModel model = new NviznModel();

    private VisualizationComponent visualizationComponent;
    private GraphboardSwingActions swingActions;
    private VisualizationComponentErrorHandler errorHandler;
    private SelectionController selectionController;
    /**
     * Kept in the order palettes were added; that order decides the chain in modifyAction and
     * which palette is asked first in denyStyleChange.
     */
    private final List<GraphboardToolBar> palettes = new LinkedList<GraphboardToolBar>();
    private PaletteInfoItem            paletteInfoItem;
    /**
     * Initialized before the constructor body runs, so it is already non-null when makeComponent
     * hands it to the visualization.
     */
    private final ControllerHelper notification = new ControllerHelper();
    private ZoneController zoneController;
    private PaletteVariablesItem variablesPaletteItem;
    private Credentials credentials;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isSaveEmbeddedData = false;
    private GraphboardProgress progress;
    private Helper helpHandler;
    private final RepositoryPathInfo repositoryPathInfo = new RepositoryPathInfo();
    private PermissionModel permissionModel = new PermissionModel();
    private TemplateBuilder templateBuilder;
    private Locale outputLocale;
    /**
     * Listeners told about output locale changes; setTemplateBuilder adds the template builder
     * here as well.
     */
    private List<LocaleChangeListener> outputLocaleLinsters = new LinkedList<LocaleChangeListener>();
    private List<LocaleChangeListener> inputLocaleLinsters  = new LinkedList<LocaleChangeListener>();
    private CredentialHelper credentialHelper;
    /**
     * Creates the Graphboard.
     */
    public Graphboard() {
        // The layout takes dock location strings such as "Center", "East" or "West" as
        // constraints, which addToolBar and the constructor pass straight to add.
        super(new MultiBorderLayout());
        this.setBackground(UISkin.back2);

        
        Log.fine("Creating");
        helpHandler = new HelpHandler(this);
        errorHandler = new GraphboardErrorHandler(this);
        Log.finer("Making component");
        // makeComponent ends the JVM if the component cannot be built, so the lines below can use
        // the component without a null check.
        visualizationComponent = makeComponent();
        visualizationComponent.setErrorHandler(errorHandler);
        
        credentials = new CredentialsImplForGraphboard(this);
        model.setCredentials(credentials);
        // The cast relies on the credentials object also implementing CredentialHelper; if it did
        // not, construction would stop with a ClassCastException.
        credentialHelper = (CredentialHelper)credentials;
        this.visualizationComponent.getVisualization().setCredentials(credentials);
        progress = new GraphboardProgress(this);
        this.visualizationComponent.getVisualization().setProgress(progress);
        availableVariables = new AvailableVariables(this);
        
        File userDir = BuildGraphboardDirectories.getUserDir();
        ControllerCursors.loadCustomCursors();
        this.model.setUserSourceProvider(this);
        Log.finer("Making actions");

        
        Log.finer("Installing edit items");
        // Key bindings are only installed when a display is available.
        if (!GraphicsEnvironment.isHeadless()) {
            installEditItems();
        }
        Log.finer("Making controllers");
        // Read now, but only used further down to decide whether the style sheet and log tool bars
        // and the fisheye controller are added.
        boolean experimental = GraphboardPreferences.getBoolean("experimental", false);
        // The zone controller must exist before GraphboardDND, which receives it in its
        // constructor.
        zoneController = new ZoneController( visualizationComponent, this);
        transferHandler = new GraphboardDND(this, zoneController );
        textEditController = new TextEditController(visualizationComponent, this );
        selectionController = new SelectionController(visualizationComponent, this.model, this);



        // The selection controller also draws on the overlay pane, which is why HIT_CHANGE events
        // only need repaintOverlay.
        this.visualizationComponent.getOverlay().addPaneDrawer( selectionController );
        this.visualizationComponent.getVisualization().addUserController(this.zoneController);

        this.visualizationComponent.getVisualization().addUserController(this.selectionController);
        this.visualizationComponent.addBuildListener(this);

        Log.finer("Initializing component");
        final JComponent swingComponent = visualizationComponent.getJComponent();
        swingComponent.setBackground(UISkin.back2);
        // Clicking gives the component focus so that its focus-dependent copy and paste bindings
        // from installEditItems can fire.
        swingComponent.addMouseListener(new MouseAdapter() {
            public void mouseClicked( MouseEvent ev ){
        	swingComponent.requestFocus();
            }
        }
                );
        model.addListener(
                new NviznModelEventListener() {	
                    @Override
                    public void modelChanged(NviznModelEvent ev) {
                        // Brush changes are dropped here: they cause neither a repaint nor a
                        // specification rebuild.
                        if ( ev.getType() == NviznModelEvent.BRUSHED_CHANGED ){
                            return;
                        }

                        if( ev.getType() == NviznModelEvent.HIT_CHANGE || 
                                ev.getType() == NviznModelEvent.EDIT_MODE_CHANGED ){
                            // Selection and edit mode changes only need the overlay redrawn.
                            visualizationComponent.repaintOverlay();
                        } else { 
                            // Any other event rebuilds: the specification is read from the model,
                            // the cursor reset, and the specification applied; the errorHandler
                            // field is read at event time, so a handler set later by
                            // setErrorHandler is the one used.
                            try {
                                VisualizationSpecification s = model.getVisualizationSpecification();
                                ((VisualizationComponentImpl)visualizationComponent).resetCursor();
                                visualizationComponent.getVisualization().setSpecification(s);
                            } catch (Throwable t) {
                                errorHandler.handleThrowable(t);
                            }	
                        }
                    }
                });
        Log.finer("Adding component");
        add( swingComponent, "Center" );
        // Runs before the palettes exist, so variablesPaletteItem is still null and the zone
        // controller stays off; if the initial-edit-enabled preference is true, adjustModelStack
        // may create the swing actions here.
        resetToDefaultStatus();
        templateDirectory = new File(userDir, "templates");
        this.stylesheetDirectory = new File(userDir, "stylesheets");
        HelpUtil.addHelpKeyListener(this, helpHandler, HELP_ID);
        GraphboardTool.replaceJavaInternationalization();
        // In headless mode construction stops here: no tool bars, drag and drop, text-edit
        // controller or popup bindings are set up.
        if (GraphicsEnvironment.isHeadless()) {
            return;	
        }
        Log.finer("Adding toolbars");
        addToolBar(new GeneralPalette(this));
        addToolBar(new ColorPalette(this));
        addToolBar(new LinePalette(this));
        addToolBar(new FontPalette(this));
        addToolBar(new SymbolPalette(this));
        GraphboardToolBar vizEditorPalette = new VizEditorPalette( this );
        addToolBar(vizEditorPalette);
        // The editor palette is added but marked unavailable unless the workbench preference is
        // true.
        if ( !GraphboardPreferences.getBoolean("workbench", false ) ){
            vizEditorPalette.setAvailability(GraphboardToolBar.Behavior.UNAVAILABLE);
        }
        PropertyPalette propertyPalette = new PropertyPalette(this);
        CategoriesPalette categoriesPalette = new CategoriesPalette(this);
        addToolBar(propertyPalette);
        addToolBar(categoriesPalette);
        List<GraphboardToolBar> dblClickablePalettes = new LinkedList<GraphboardToolBar>();
        dblClickablePalettes.add( propertyPalette );
        dblClickablePalettes.add( categoriesPalette );
        // Only the property and categories palettes are given to the selection controller as
        // double-clickable.
        this.selectionController.setDoubleClickablePalettes(dblClickablePalettes);
        
        InteractionsPalette interactions = new InteractionsPalette(this);
        addToolBar(interactions);
        // The interactions palette stays unavailable unless the clementine preference is set.
        if ( !GraphboardPreferences.getBoolean("clementine", false ) ) {
            interactions.setAvailability(GraphboardToolBar.Behavior.UNAVAILABLE);
        }
       
        InfoPalette info = new InfoPalette(this);
        addToolBar(info);
        if ( !GraphboardPreferences.getBoolean("workbench", false ) ){
            info.setAvailability(GraphboardToolBar.Behavior.UNAVAILABLE);
        }
        // From here on setEditEnabled can turn the zone controller on, provided the item reports
        // that variables are shown.
        this.variablesPaletteItem = info.getVariablesItem();
        this.variablesPaletteItem.setVariablesListener(this.zoneController);

        
        // Both copy/paste through the standard TransferHandler actions and dropping onto the
        // component go through this GraphboardDND instance.
        swingComponent.setTransferHandler(transferHandler);
        transferHandler.installDropTargetListener();
	// Experimental mode adds two extra tool bars and a fisheye controller before the text-edit
	// controller is registered.
	if ( experimental ){
            StyleSheetToolBar styleSheetPalette = new StyleSheetToolBar( this );
            addToolBar(styleSheetPalette);
            LogToolBar logPalette = new LogToolBar( this );
            addToolBar(logPalette);
            this.visualizationComponent.getVisualization().addUserController(new FisheyeController(visualizationComponent));
	}
	this.visualizationComponent.getVisualization().addUserController(this.textEditController);
	Log.finer("Initializing toolbars");
        // addToolBar has already called initialize on each palette; this pass runs once all
        // palettes and controllers exist, so every palette is initialized a second time.
        for (GraphboardToolBar toolBar : this.palettes) {
            toolBar.initialize();
        }
    // F2 popup and the Ctrl+C zones binding are set on this panel's focused-window input map,
    // after the palettes are in place.
    addPopupBindings();
    addZonesPopupBindings();
	Log.finer("Done");
    }
    
    /**
     * Resets edit mode and mouse navigation to the default status. 
     */
    public void resetToDefaultStatus() {
        // Edit mode starts from the initial-edit-enabled preference, defaulting to off.
        setEditEnabled(GraphboardPreferences.getBoolean("initial-edit-enabled", false));
        ((VisualizationComponentImpl)this.visualizationComponent).resetCursor();
        // Resetting navigation to size-to-fit also means the next finishedBuild removes any
        // pan-and-zoom palette.
        this.visualizationComponent.getNavigation().setMethod(
                ComponentNavigation.Method.SIZE_TO_FIT );
            }

    public VisualizationComponentErrorHandler getErrorHandler(){
        return this.errorHandler;
    }
            public File getTemplateDirectory() {
                return this.templateDirectory;
            }
            public File getStylesheetDirectory() {
                return this.stylesheetDirectory;
            }
            /**
             * The builder is told the current output locale at once, which is still null if
             * setOutputLocale has not run, and is then registered so later calls reach it.
             */
            public void setTemplateBuilder(TemplateBuilder templateBuilder ){
        	this.templateBuilder = templateBuilder;   	
        	this.templateBuilder.localeChanges(outputLocale);
        	this.outputLocaleLinsters.add(this.templateBuilder);
            }
            /**
             * Returns the template builder.  You may not have one!
             * 
             * */
            public TemplateBuilder getTemplateBuilder(){
        	return templateBuilder;
            }
    
            /**
             * The runtime error handler.
             * @param errorHandler the error handler.
             */
            public void setErrorHandler(VisualizationComponentErrorHandler errorHandler)  {
                // Replaces the handler both here and in the component, so the model listener and
                // the component report to the same handler.
                this.errorHandler = errorHandler;
                this.visualizationComponent.setErrorHandler(errorHandler);

            }

            /**
             * The model.
             * @return the current model.
             */
            public NviznModel getModel()
            {
                return model;
            }
            /*
             * The permission model. 
             */
            public PermissionModel getPermissionModel(){
        	return this.permissionModel;
            }




            public void setPaletteInfoItem( PaletteInfoItem pii ) {
                this.paletteInfoItem = pii;
            }
            /**
             * The swing actions for UI elements.
             * */
            public GraphboardSwingActions getSwingActions() {
                // Created on first call and reused; destroy() clears the field, so a call after
                // that would build a new instance.
                if ( this.swingActions == null )  this.swingActions   = new GraphboardSwingActions(this);
                return this.swingActions;
            }


            /**
             * Access to underlying visualization component
             * @return underlying graphics component.
             */
            public VisualizationComponent getVisualizationComponent() {
                return visualizationComponent;
            }

            public boolean isEditEnabled() {
                // Edit mode has no flag of its own; it is exactly the selection controller's
                // active state.
                return selectionController.isActive();
            }

            /** 
             * Enables or disables all edit functionality.
             * @param enabled true if edit should be enabled.
             */
            public void setEditEnabled(boolean enabled) {	
        	// Captured before the controllers change so the transition can be detected below.
        	boolean wasOn = selectionController.isActive();
                // The selection is cleared on every call, even when the mode does not change.
                selectionController.clearSelection();
                selectionController.setActive(enabled); 
                this.textEditController.setActive(enabled);
                // Zones need edit mode and a variables palette item that currently shows
                // variables; before the info palette exists this is always off.
                this.zoneController.setActive( enabled && this.variablesPaletteItem != null
                        && this.variablesPaletteItem.showVariables());

                // The component re-asks which controllers should be active;
                // ControllerHelper.shouldBeActive answers !isEditEnabled(), so those controllers
                // run only outside edit mode.
                this.visualizationComponent.updateSpecifiedControllers();

                // Only a real transition touches the model stack and fires the event; calling
                // setEditEnabled(true) twice clears the selection twice but fires once.
                if ( wasOn && !enabled || !wasOn && enabled ){
                    adjustModelStack(enabled);
                    getModel().fireEditModeChanged();
                }

                this.visualizationComponent.getJComponent().requestFocus();
            }
            
            
            public void addOutputLocaleChangeListener( LocaleChangeListener l){
        	this.outputLocaleLinsters.add( l );
            }
            public void addinputLocaleChangeListener( LocaleChangeListener l){
        	this.inputLocaleLinsters.add( l );	
            }
            
            /**
             * A null locale is ignored; otherwise it is stored for template builders set later,
             * each listener is told in list order, and statistics formatting is switched last.
             */
            public void setOutputLocale( Locale l ){
        	if ( null == l ) return;
        	this.outputLocale = l;
        	for (LocaleChangeListener llll : this.outputLocaleLinsters ){
        	    llll.localeChanges(l);
        	}
        	StatisticInternationalization.setLocale(l);
            }
            
            /**
             * Unlike the output locale, the input locale is not stored; only the listeners
             * registered at this moment learn of it.
             */
            public void setInputLocale( Locale l ){
        	if ( null == l ) return;
        	for ( LocaleChangeListener lcl : this.inputLocaleLinsters ){
        	    lcl.localeChanges(l);
        	}
            }
            /**
             * The page format is set on the shared PrintOptions instance and the print action is
             * run with a null event, so the action must not rely on its event argument.
             */
            public void printGraph( PageFormat pageFormat ){
            	PrintOptions po = PrintOptions.getInstance();
            	PrintAction action = (PrintAction) swingActions.PRINT;
            	po.setPageFormat(pageFormat);
            	action.actionPerformed( null );
            }

            /**
             * Adds the data source to the graphboard.
             * @param source the new source to add
             */
            public void addUserSource( Source source ){
                this.visualizationComponent.getVisualization().addUserSource(source);
            }
            /**
             * Clears all user selections to the graphboard.
             */
            public void clearSelection() {
                // A null hit at the ALL level is the no-selection state; select skips the call if
                // the model already holds exactly that.
                select(null, ElementSelectionLevel.ALL);
            }
            
            /**
             * Destroys the graphboard.  The graphboard should generally not be used
             * after this method is called.
             * */
            public void destroy(){
                
                // Order matters: the model and component are destroyed before their references are
                // nulled; other controllers and the transfer handler stay referenced.
                if ( this.model != null ) this.model.destroy();
                for ( GraphboardToolBar tb : this.palettes ){
                    tb.setVisible(false);
                }
                this.palettes.clear();
                if ( this.visualizationComponent != null ) this.visualizationComponent.destroy();
                this.model= null;
                this.visualizationComponent = null;
                this.swingActions = null;
                this.errorHandler = null;
                this.selectionController = null;
                
            }

            /**
             * This method forces a new selection to emerge from <code>itemSelected</code>.
             * The action of the user simply selecting a new element can be synthesized through this method.
             * @param itemSelected the element selected.
             * @param selectionLevel the level at which the element is selected.
             */
            public void select(HitInfo itemSelected, ElementSelectionLevel selectionLevel) {
                // The hit is compared by identity, so a different HitInfo object for the same
                // element still triggers setSelection; nothing happens only when both hit and
                // level already match.
                if (model.getHitItem() != itemSelected || !(model.getElementSelectionLevel() == selectionLevel)) {
                    selectionController.setSelection(itemSelected, selectionLevel);
                }
            }
            
            /**
             * Exports the graphboard onto the system clipboard in the given format.
             *  @see GraphboardDND.ExportType
             * */ 
            public void toClipboard( GraphboardDND.ExportType type ) {
                // Exports to the platform's system clipboard in the requested format.
                transferHandler.exportToClipboard(Toolkit.getDefaultToolkit().getSystemClipboard(), type );
            }

            /** 
             * Reverts the graphboard to the default stylesheet.
             * This clears the working stylesheet and the stylesheet preference
             * and sets the default stylesheet as the base stylesheet.
             *
             */
            public void revertToUserDefaultStylesheet() {
                try {
                    // Steps run in order, and a failure in loading the default style sheet leaves
                    // the working style sheet and preference already cleared; both exception types
                    // go to the error handler.
                    this.getModel().clearWorkingStyleSheet(false);
                    GraphboardPreferences.setString( "stylesheet-default-file", null);
                    this.model.setBaseStyleSheet(
                            new StylesheetLoader(this.getStylesheetDirectory()).getDefaultStyleSheet(), false);
                } catch (NviznModelException e) {
                    this.errorHandler.handleThrowable(e);
                }
                catch (StyleSheetLoaderException e) {
                    this.errorHandler.handleThrowable(e);
                }
            }
            /**
             * Adds tool bar to graphboard at its dock location.
             * @param toolBar tool bar to add to the graphboard.
             */
            public void addToolBar( GraphboardToolBar toolBar ){
                // East and West docks get vertical tool bars; every other location, including
                // null, gets horizontal ones.
                String dockLoc = toolBar.getDockLocation();	
                
                if ( "East".equals(dockLoc) || "West".equals(dockLoc) ){
                    toolBar.setOrientation(SwingConstants.VERTICAL);	
                } else {
                    toolBar.setOrientation(SwingConstants.HORIZONTAL);
                }
                toolBar.prepareToMoveTo(dockLoc);
                this.add(toolBar, dockLoc);
                // The palette is initialized and only then added to the list, so it is not yet in
                // palettes during its own initialize call.
                toolBar.initialize();
                this.palettes.add(toolBar);
            }
            
            /**
             * Returns the palettes currently in use in the graphboard.
             * 
             * */
            public List<GraphboardToolBar> getPalettes(){
        	// Returns the live list, so callers see and can change the same list this panel
        	// iterates.
        	return this.palettes;
            }
            /**
             * Installs the copy, paste and edit mode toggle key bindings.
             */
            private void installEditItems() {
                InputMap map = visualizationComponent.getJComponent().getInputMap();
                // Ctrl or Command plus C and V are bound in the component's default focus input
                // map to the standard TransferHandler action names, which act through the
                // component's transfer handler set in the constructor.
                map.put(KeyStroke.getKeyStroke (KeyEvent.VK_C, GraphboardSwingActions.MENU_SHORTCUT), TransferHandler.getCopyAction().getValue(Action.NAME));
                map.put(KeyStroke.getKeyStroke (KeyEvent.VK_V, GraphboardSwingActions.MENU_SHORTCUT), TransferHandler.getPasteAction().getValue(Action.NAME));
                // The edit-mode toggle uses the focused-window map, so the shortcut works whenever
                // the window has focus, not just the component.
                visualizationComponent.getJComponent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,GraphboardSwingActions.MENU_SHORTCUT), "toggle-edit-mode");
                ActionMap actionMap = visualizationComponent.getJComponent().getActionMap();
                actionMap.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
                actionMap.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
                // Flips the current mode through setEditEnabled, so the usual controller switching
                // and model stack handling apply.
                actionMap.put("toggle-edit-mode", new AbstractAction() {
                    public void actionPerformed(ActionEvent evt) {
                		setEditEnabled( !isEditEnabled() );
                    }
                });
            }

            /**
             * Controller notification is attached to the visualization before the component is
             * built with the THREAD build method; any Throwable is logged and exits the JVM with
             * status -1.
             */
            private VisualizationComponent makeComponent() {
                VisualizationComponent vcc = null;
                try {
                    VisualizationFactory factory = VisualizationFactory.getInstance();
                    Visualization visualization = factory.makeVisualization(null);
                    ((VisualizationImplementation)visualization).setControllerNotification(this.notification);

                    vcc = factory.makeComponent(visualization, ComponentBuildMethod.THREAD);

                } catch (Throwable t) {
                    Log.severe("Error making base component: "+t.toString());
                    System.exit(-1);
                }
                return vcc;
            }
            /**
             * Only applies with the workbench preference: entering edit mode enables template
             * extraction and resets the model stack; leaving disables it and backs up the stack
             * only if the model is valid.
             */
            private void adjustModelStack( boolean on ){
                if (!GraphboardPreferences.getBoolean("workbench", false)) {
                    return;
                }
                this.getSwingActions().EXTRACT_TEMPLATE.setEnabled(on);

                if ( on ){
                    this.model.resetModelStack();
                } else if ( this.model.isValid() ) {
                    this.model.backupModelStack();
                }
            }
    /**
     * F2 opens the selection frame centered on this panel, and only after setPaletteInfoItem has
     * supplied an item.
     */
    private void addPopupBindings() {
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0),"popup");
        this.getActionMap().put("popup", new AbstractAction(){
                public void actionPerformed( ActionEvent ae ){
                    if ( Graphboard.this.paletteInfoItem != null ){
                        Point p = Graphboard.this.getLocationOnScreen();
                        Dimension d = Graphboard.this.getSize();


                        // Screen center from top-left plus half the size; a panel at (100, 200)
                        // sized 800 by 600 gives (500, 500).
                        p = new Point( p.x + d.width / 2, p.y + d.height / 2 );
                        Graphboard.this.paletteInfoItem.showSelectionFrame( 
                            Graphboard.this.getGraphicsConfiguration(), p);
                    }
                }
            }
        );
    }
    private void addZonesPopupBindings() {
	InputMap map = this.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
	// Uses the Ctrl key itself rather than the menu shortcut mask used in installEditItems.
	KeyStroke ks = KeyStroke.getKeyStroke( KeyEvent.VK_C, KeyEvent.CTRL_MASK );
	// Whatever action key Ctrl+C is bound to in this panel's focused-window map is pointed at the
	// COPY_GRAPH action.
	this.getActionMap().put( map.get(ks) , this.swingActions.COPY_GRAPH );
	
    }
    /**
     * The panel must already sit inside a JRootPane, since getRootPane() is dereferenced directly.
     */
    public void addComponentToPaletteLayerInJLayeredPane( JComponent component ){
    	this.getRootPane().getLayeredPane().add(component, JLayeredPane.PALETTE_LAYER );
    }
    public Set<Source> getUserSources(){
        // The sources are copied into a new HashSet, so changing the result does not change the
        // visualization, and equal sources collapse into one.
        Collection<? extends Source> sources = this.visualizationComponent.getVisualization().getUserSources().values();
        return new HashSet<Source>(sources);
    }
	/**
	 * Each palette receives the action returned by the previous one, in palette order; with no
	 * palettes the action comes back unchanged.
	 */
	public SpecificationAction modifyAction(SpecificationAction a) {
       	for (GraphboardToolBar toolBar : this.palettes) {
       		a = toolBar.modifyAction(a);
       	}
		return a;
	}
    @Override
		public boolean denyStyleChange() {
       	// The first palette that denies wins; with no palettes style changes are allowed.
       	for (GraphboardToolBar toolBar : this.palettes) {
       		if ( toolBar.denyStyleChange() ) return true;
       	}
		return false;
	}
    /**
     * Forwards the notice to the component's builder, which needs the concrete
     * VisualizationComponentImpl type.
     */
    public void aboutToMakeSpecificationChange() {
	((VisualizationComponentImpl)this.visualizationComponent).getBuilder().aboutToMakeSpecificationChange();
    }
	@Override
        public void startingBuild(){
    	
        }
	@Override
	public void finishedBuild(){
		
		  // Updates are deferred to the event thread so palettes and selection are only touched
		  // there.
		  Runnable runnable = new Runnable() {
		        public void run() {
		        	try {
				          // Palette status comes first so the navigation method is settled before
				          // selection and variables are refreshed.
				          setPanZoomPaletteStatus();
				          selectionController.updateForChangedSpec();
				          variablesPaletteItem.modelChanged( new NviznModelEvent( NviznModelEvent.HIT_CHANGE));
		            	  
		            	  // Reset the cancel flag after the updates above have run.
		            	  SwingUtilities.invokeLater( new Runnable(){
		                      	  public void run() {
		                      		  progress.setCancelled(false);}});
		        	} catch( NullPointerException npee ){
		        		// The graphboard may already have been destroyed.
		        	}
		        }
		      };
		  SwingUtilities.invokeLater(runnable);

	}
    
    /**
     * At most one pan-and-zoom palette is managed: an existing one is removed when navigation is
     * not PAN_ZOOM and kept otherwise; if none exists and navigation is PAN_ZOOM, one is created,
     * so switching to PAN_ZOOM adds it at the next build and switching back removes it.
     */
    private void setPanZoomPaletteStatus(){
    	 for ( GraphboardToolBar tb : this.palettes ){
   	    	  if ( tb instanceof PanAndZoomPalette ){
  	    		  if ( this.visualizationComponent.getNavigation().getMethod() != 
  					   ComponentNavigation.Method.PAN_ZOOM ){
  	    			  // The return just after removal ends the loop, so the list is not iterated
  	    			  // after being changed.
  	    			  this.palettes.remove(tb);
  	    			  this.remove(tb); 
  	    			  
  	    			  tb.setVisible( false );
  	    			  this.invalidate();
  	    			  // The top-level window is revalidated so the layout takes up the removed
  	    			  // palette; it is skipped if the panel is not yet in a window.
  	    			  if ( this.getTopLevelAncestor() != null ) this.getTopLevelAncestor().validate();
  	    		  }
  	    		  return;
  	    	  }
  	      }
  	     
  	      if ( this.visualizationComponent.getNavigation().getMethod() == 
  	    		  ComponentNavigation.Method.PAN_ZOOM ){
  	    	  PanAndZoomPalette panAndZoomPalette =new PanAndZoomPalette(this, 
  	  	    		new PanAndZoomControllerUI(this) );
  	    	  panAndZoomPalette.setVisible(true);
  	    	  addToolBar(panAndZoomPalette);
  	    	  this.invalidate();
  	    	  if ( this.getTopLevelAncestor() != null ) this.getTopLevelAncestor().validate();
  	      }
    }
    /**
     * Clears base, undo, working style sheet and modifiers in that order; an NviznModelException
     * is logged and the remaining steps, including the status reset, are skipped.
     */
    public void reset() {
        try {
            this.model.setEmptyBase();
            this.model.clearUndo();
            this.model.clearWorkingStyleSheet(true);
            this.model.clearPostActionModifiers();
            this.resetToDefaultStatus();
        }
        catch (NviznModelException e) {
            Log.warning("Error on graphbaord reset: "+e);
        }
    }
    /**
     * private class for handing controller changes to the model.
     */
    private class ControllerHelper 
    implements ControllerNotification {
			/**
			 * Passes on whether a controller turned on or off, and whether it is a brush
			 * controller.
			 */
			public void changed(Controller controller, boolean on) {
            model.handleControllerChanges( on, controller instanceof BrushController);

        }
			/**
			 * Snapshots the visualization on the model stack; an NviznModelException from saving
			 * is caught here and goes no further.
			 */
			public void save() {
            try {
                model.saveVisualizationOnStack();
            } catch (NviznModelException e) {
            }

        }
			/**
			 * Controllers are active only when edit mode is off.
			 */
			public boolean shouldBeActive(Controller controller) {
            boolean ret =   !isEditEnabled();  
            return ret;
        }    
    }
	/**
	 * @return the credentials
	 */
	public Credentials getCredentials() {
		return credentials;
	}
	
	/**
	 * The same object as the credentials, cast in the constructor.
	 */
	public CredentialHelper getCredentialHelper() {
	    return this.credentialHelper;
	}
	/**
	 * The progress object is handed out as a plain JPanel.
	 */
	public JPanel getProgress(){
	    return this.progress;
	}
	
	public void setSaveEmbeddedData(boolean isSaveEmbeddedData) {
		this.isSaveEmbeddedData = isSaveEmbeddedData;
	}

	public boolean isSaveEmbeddedData() {
		return isSaveEmbeddedData;
	}
	
	/**
	 * Only the field changes; the help key listener installed in the constructor was given the
	 * earlier handler object.
	 */
	public void setHelpHandler( HelpHandler helpHandler ){
		this.helpHandler = helpHandler;
	}
	public Helper getHelpHander() {
		return this.helpHandler;
	}
	public AvailableVariables getAvailableVariables(){
		return this.availableVariables;
	}
	public RepositoryPathInfo getRepositoryPathInfo(){
	    return this.repositoryPathInfo;
	}
}
