/*
 * Builds and hosts an interactive chart-editing panel: a visualization component in the center,
 * with a model, controllers and dockable palettes wired around it. The constructor creates the
 * component and error handler first, then credentials, the zone, text-edit and selection
 * controllers, a model listener that pushes each new specification to the visualization, and
 * finally the toolbars, which are skipped when the graphics environment is headless. Edit mode is
 * a single switch stored in the selection controller; setEditEnabled turns the edit controllers on
 * or off together, and ControllerHelper keeps the other controllers active only outside edit mode.
 * The build callbacks refresh the palettes after each rebuild. Static helpers prefix strings with
 * bidirectional marks, using a direction taken from a system property.
 */
package com.qualara.vis.graphboard;

import com.qualara.pes.help.HelpFileMap;
import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.help.Helper;
import com.qualara.pes.ui.dialog.jaxws.RepositoryPathInfo;
import com.qualara.vis.Credentials;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.component.BuildReporter;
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
import com.qualara.vis.graphboard.zone.model.PublicZoneModelContainer;
import com.qualara.vis.graphboard.zone.view.ZoneController;
import com.qualara.vis.implementation.BrushController;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.implementation.ControllerCursors;
import com.qualara.vis.implementation.ControllerNotification;
import com.qualara.vis.implementation.CredentialHelper;
import com.qualara.vis.implementation.FisheyeController;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.mapio.MapURIResolver;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.text.Bidi;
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
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Panel that owns the model, the visualization component and every palette, and reports build
 * progress back to the model through BuildReporter.
 */
public final class Graphboard extends JPanel
                              implements ModelBuildingInfo, BuildReporter {
    /**
     * Base text direction codes returned by getBTD: contextual (the default), right-to-left and
     * left-to-right.
     */
    public static final int CONTEXTUAL_BTD = 0;
    public static final int RTL_BTD = 1;
    public static final int LTR_BTD = 2;
    /**
     * Invisible right-to-left and left-to-right marks that prepareStringForBidiRendering places in
     * front of a string to fix its display direction.
     */
    public static final char Bidi_RLM = '\u200f';
    public static final char Bidi_LRM = '\u200e';
    public static final char singleQuote_neutral = '\'';
    public static final char doubleQuote = '"';
    /**
     * Curly double quotes; isDoubleQuoteChar treats them and the plain double quote as quote
     * characters.
     */
    public static final char leftDoubleQuote = 0x00201c;
    public static final char rightDoubleQuote = 0x00201d;
    /**
     * A string containing this character always gets a left-to-right mark in
     * prepareStringForBidiRendering, whatever the configured direction.
     */
    public static final char dot = '.';

    public static final String[] BIDI_LANGS_ENCODINGS = new String[]{
            "ar", "fa", "iw", "ur"};
    // Constants
    private static final String HELP_ID = "visworkbench_intro";

    // Instance data
    private GraphboardDND transferHandler;
    private TextEditController textEditController;
    private VisRepository repository = new VisRepository();
    private AvailableVariables availableVariables;
    private NviznModel model = new NviznModel();
    private VisualizationComponent visualizationComponent;
    private GraphboardSwingActions swingActions;
    private VisualizationComponentErrorHandler errorHandler;
    private SelectionController selectionController;
    /**
     * Toolbars in the order they were added; modifyAction runs them in this order, denyStyleChange
     * asks each one, and destroy hides and clears them.
     */
    private final List<GraphboardToolBar> palettes = new LinkedList<GraphboardToolBar>();
    private PaletteInfoItem paletteInfoItem;
    /**
     * Passed to the visualization in makeComponent; field initializers run before the constructor
     * body, so it already exists when the component is made.
     */
    private final ControllerHelper notification = new ControllerHelper();
    private ZoneController zoneController;
    private PaletteVariablesItem variablesPaletteItem;
    private Credentials credentials;
    /**
     * Only stored and returned here; nothing in this class reads it for saving.
     */
    private boolean isSaveEmbeddedData = false;

    private JPanel progress;
    private Helper helpHandler;

    private PermissionModel permissionModel = new PermissionModel();

    // PES template interface
    private TemplateBuilder templateBuilder;
    // Locales
    private Locale outputLocale;
    /**
     * Listeners told about each non-null locale passed to setOutputLocale; setTemplateBuilder adds
     * the template builder here.
     */
    private List<LocaleChangeListener> outputLocaleListeners = new LinkedList<LocaleChangeListener>();
    /**
     * Listeners told about each non-null locale passed to setInputLocale; the input locale itself
     * is not stored.
     */
    private List<LocaleChangeListener> inputLocaleListeners = new LinkedList<LocaleChangeListener>();

    /**
     * The same object as credentials, seen through the CredentialHelper interface; the cast in the
     * constructor requires the credentials class to implement it.
     */
    private CredentialHelper credentialHelper;
    private PesHelpListener pesHelpListener;           // handles the PES help request

    // Some references for controlling permissions for GraphBoard
    private Boolean activePopups;            // Whether this graphboard has active popups

    /**
     * Shared by all instances; getUserDirPath fills it on first use and then keeps returning it.
     */
    private static String userDirPath = null; // Store the graph home only once.
    
    /**
     * Set only when toolbars are built, so it stays null in a headless environment.
     */
    private GeneralPalette generalPalette;
    
    // Whether the native Mac OS X file dialogs are to be used
    private boolean mShowMacNativeFileDialogs = false;
    
    /**
     * Not read or written by any method of this class; getBTD reads the system property on every
     * call.
     */
    private static int bidiBTD = -1; 
    
    /* create the Graphboard. */
    public Graphboard() {
        // The layout is a MultiBorderLayout because several toolbars can share one border
        // position; addToolBar with a location casts getLayout() to it.
        super(new MultiBorderLayout());
        setBackground(UISkin.back2);
        Log.fine("Creating");
        Log.finest("Making PesHelpListener");
        pesHelpListener = new PesHelpListener();
        Log.finest("Making GraphboardErrorHandler");
        // The error handler is made before the component so makeComponent's result can be given it
        // right away.
        errorHandler = new GraphboardErrorHandler(this);
        Log.finest("Making component");
        // makeComponent never returns null to this point, because a failure there exits the
        // process.
        visualizationComponent = makeComponent();
        Log.finest("setting error handler");
        visualizationComponent.setErrorHandler(errorHandler);
        Log.finest("setting credentials");
        credentials = new CredentialsImplForGraphboard(this);
        model.setCredentials(credentials);
        // Depends on the credentials object made just above also implementing CredentialHelper;
        // otherwise this cast throws ClassCastException.
        credentialHelper = ((CredentialHelper) credentials);
        // The model and the visualization receive the same credentials object.
        visualizationComponent.getVisualization().setCredentials(credentials);
        Log.finest("creating progress");
        progress = GraphboardProgress.makeProgressPanel(getVisualizationComponent());
        Log.finest("setting progress");
        Log.finest("setting available variables");
        availableVariables = new AvailableVariables(this);
        Log.finest("Building graphboard directories");
        // The call's return value is not used here.
        BuildGraphboardDirectories.getUserDir();
        // load the cursors
        Log.finest("Loading custom cursors");
        ControllerCursors.loadCustomCursors();
        // install the model
        Log.finest("Setting user source provider");
        // The model asks this panel for user sources, through ModelBuildingInfo, when it builds.
        model.setUserSourceProvider(this);
        // make the actions
        Log.finer("Making actions");
        Log.finest("Installing edit items");
        if (!GraphicsEnvironment.isHeadless()) {
            // Key bindings are installed only when a display exists.
            installEditItems();
        }

        // make the controllers
        Log.finer("Making controllers");
        // These three preference flags decide which optional palettes and controllers are added
        // further down: editor palette, interactions palette, style sheet and log toolbars plus
        // the fisheye controller.
        boolean experimental = GraphboardPreferences.getBoolean("experimental", false);
        boolean workbench = GraphboardPreferences.getBoolean("workbench", false);
        boolean clementine = GraphboardPreferences.getBoolean("clementine", false);
        Log.finest("making zoneController");
        // The zone controller is made before the drag-and-drop handler because the handler takes
        // it as an argument.
        zoneController = new ZoneController(visualizationComponent, this);
        Log.finest("making transferHandler");
        transferHandler = new GraphboardDND(this, zoneController);
        Log.finest("making textEditController");
        textEditController = new TextEditController(visualizationComponent, this);
        Log.finest("making selectionController");
        // The selection controller is also registered as an overlay drawer, so the selection is
        // painted on the overlay pane, and as a user controller so it receives input.
        selectionController = new SelectionController(visualizationComponent, model, this);
        Log.finest("adding overlay pane drawer");
        visualizationComponent.getOverlay().addPaneDrawer(selectionController);
        Log.finest("adding zone controller");
        visualizationComponent.getVisualization().addUserController(zoneController);
        Log.finest("adding selection controller");
        visualizationComponent.getVisualization().addUserController(selectionController);
        // initialize the component
        Log.finest("adding build listener");
        visualizationComponent.addBuildListener(this);
        Log.finer("Initializing component");
        final JComponent swingComponent = visualizationComponent.getJComponent();
        swingComponent.setBackground(UISkin.back2);
        /* to get focus in a Graphboard, you need to click in the component; a click the text editor
           consumed leaves the focus in its text area. */
        swingComponent.addMouseListener(new MouseAdapter() {
                                            public void mouseClicked(MouseEvent e) {
                                                if (!e.isConsumed()) {
                                                    swingComponent.requestFocus();
                                                }
                                            }
                                        }
        );

        // add a model listener
        model.addListener(new NviznModelEventListener() {
            // Brush changes are ignored; hit and edit-mode changes only repaint the overlay; every
            // other model change rebuilds by handing the model's current specification to the
            // visualization.
            public void modelChanged(NviznModelEvent evt) {
                if (evt.getType() == NviznModelEvent.BRUSHED_CHANGED) return;
                if ((evt.getType() == NviznModelEvent.HIT_CHANGE)
                        || (evt.getType() == NviznModelEvent.EDIT_MODE_CHANGED)) {
                    visualizationComponent.repaintOverlay();
                } else {
                    try {
                        VisualizationSpecification visualSpec = model.getVisualizationSpecification();
                        ((VisualizationComponentImpl) visualizationComponent).resetCursor(); // reset to default to avoid odd cursors
                        visualizationComponent.getVisualization().setSpecification(visualSpec);
                    } catch (Throwable t) {
                        // Any error while applying the new specification goes to the current error
                        // handler instead of propagating out of the model's event dispatch.
                        errorHandler.handleThrowable(t);
                    }
                }
            }
        });
        // install the components
        Log.finer("Adding component");
        // The component takes the center slot; toolbars are added later around it at their dock
        // locations.
        add(swingComponent, BorderLayout.CENTER);
        Log.finer("Making the swingActions");
        // make the swing actions
        swingActions = new GraphboardSwingActions(this);

        // set the default status for the panel
        // e.g. which controller, drawing mode
        Log.finer("Resetting to default status");
        // Runs before the toolbars exist, so variablesPaletteItem is still null and zones start
        // inactive even when the preference enables edit mode.
        resetToDefaultStatus();
        // The shared map resolver is pointed at this repository's map directory; the resolver is a
        // single instance, so the last graphboard constructed sets it.
        MapURIResolver.getInstance().setMapDirectory(repository.getMapDirectory());

        Log.finer("Replacing Java Internationalization");
        GraphboardTool.replaceJavaInternationalization();
        // don't build any swing components for headless situations
        if (GraphicsEnvironment.isHeadless()) {
            // In a headless environment the constructor ends here: there are no palettes,
            // generalPalette and variablesPaletteItem stay null, no transfer handler is installed
            // on the component, and the text-edit controller is never added as a user controller.
            return;
        }
        // add the toolbars
        Log.finer("Adding toolbars");
        Log.finest("making general palette");
        generalPalette = new GeneralPalette(this);
        Log.finest("adding general palette");
        addToolBar(generalPalette);
        Log.finest("making color palette");
        ColorPalette colorPalette = new ColorPalette(this);
        Log.finest("adding color palette");
        addToolBar(colorPalette);
        Log.finest("making line palette");
        LinePalette linePalette = new LinePalette(this);
        Log.finest("adding line palette");
        addToolBar(linePalette);
        Log.finest("making font palette");
        FontPalette fontPalette = new FontPalette(this);
        Log.finest("adding line palette");
        addToolBar(fontPalette);
        Log.finest("making symbol palette");
        SymbolPalette symbolPalette = new SymbolPalette(this);
        Log.finest("adding symbol palette");
        addToolBar(symbolPalette);
        // The editor palette is added only when the workbench preference is set.
        if (workbench) {
            Log.finest("making editor palette");
            VizEditorPalette editorPalette = new VizEditorPalette(this);
            Log.finest("adding editor palette");
            addToolBar(editorPalette);
        }
        Log.finest("adding property palette");
        PropertyPalette propertyPalette = new PropertyPalette(this);
        addToolBar(propertyPalette);
        Log.finest("adding categories palette");
        CategoriesPalette categoriesPalette = new CategoriesPalette(this);
        addToolBar(categoriesPalette);
        Log.finest("setting double clickable palettes");
        List tmp = new LinkedList();
        tmp.add(propertyPalette);
        tmp.add(categoriesPalette);
        // The selection controller gets the property and categories palettes as its
        // double-clickable palettes.
        selectionController.setDoubleClickablePalettes(tmp);
        Log.finest("adding interactions palette");
        if (clementine) {
            addToolBar(new InteractionsPalette(this));
        }
        Log.finest("adding info palette");
        InfoPalette infoPalette = new InfoPalette(this);
        addToolBar(infoPalette);
        // Outside workbench mode the info palette is still added, because its variables item is
        // needed just below, but it is marked unavailable.
        if (!workbench) {
            infoPalette.setAvailability(GraphboardToolBar.Behavior.UNAVAILABLE);
        }
        Log.finest("adding variables palette");
        variablesPaletteItem = infoPalette.getVariablesItem();
        // The zone controller learns about variable changes through the info palette's variables
        // item.
        variablesPaletteItem.setVariablesListener(zoneController);
        // install it in the component
        swingComponent.setTransferHandler(transferHandler);
        // The transfer handler must be set on the component before its drop target listener is
        // installed.
        transferHandler.installDropTargetListener();
        if (experimental) {
            StyleSheetToolBar styleSheetToolBar = new StyleSheetToolBar(this);

            addToolBar(styleSheetToolBar);
            LogToolBar logToolBar = new LogToolBar(this);
            addToolBar(logToolBar);
            visualizationComponent.getVisualization().addUserController(new FisheyeController(visualizationComponent));
        }
        // The text-edit controller is added after any fisheye controller, so it comes last among
        // user controllers.
        visualizationComponent.getVisualization().addUserController(textEditController);
        // now initialize the toolbars
        Log.finer("Initializing toolbars");
        for (GraphboardToolBar bar : palettes) {
            // addToolBar has already called initialize on each bar once; this loop calls it again
            // after all palettes exist, so a palette can see the others.
            bar.initialize();
        }
        // add popup bindings
        addPopupBindings();
        // Runs after addPopupBindings and after swingActions exists, because it binds the
        // COPY_GRAPH action.
        addZonesPopupBindings();
        Log.fine("Done");
    }

    /**
     * Suppress the zoneController from responding by keeping zones from appearing at all
     */
    public void setSuppressZoneControllerZones(boolean suppress) {
        // Passes the flag straight to the zone controller.
        zoneController.keepZonesFromAppearing(suppress);
    }

    /**
     * Mark suppressed actions.
     */
    public void markSuppressedActions(Class[] actionClasses) {
        // Suppression is recorded in the swing actions, and each class's control is also taken off
        // the general palette; this needs the general palette, which exists only when toolbars
        // were built.
        swingActions.markSuppressedActions(actionClasses);
        //also remove the appropriate components from the palette.
        for (Class actionClass : actionClasses) {
            generalPalette.remove(actionClass);
        }
    }

    /**
     * Mark a suppressed action.
     */
    public void markSuppressedAction(Class actionClass) {
        // Single-class form of markSuppressedActions, with the same two steps.
        swingActions.markSuppressedAction(actionClass);
        //also remove the appropriate components from the palette.
        generalPalette.remove(actionClass);
    }

    /**
     * Reset to default status ---
     * Set the edit mode from the preferences. <br>
     * Set to size to fit.
     */
    public void resetToDefaultStatus() {
        Log.entering();
        Log.finest("Getting edit enabled status");
        // Edit mode starts from the "initial-edit-enabled" preference, false when unset.
        boolean initialEditEnabled = GraphboardPreferences.getBoolean("initial-edit-enabled", false);
        Log.finest("setting edit enabled to ", initialEditEnabled);
        setEditEnabled(initialEditEnabled);
        Log.finest("resetting cursor");
        ((VisualizationComponentImpl) visualizationComponent).resetCursor(); // reset to default to avoid odd cursors
        Log.finest("setting navigation method");
        // Navigation is put back to size-to-fit, so any pan and zoom state is dropped; the next
        // finishedBuild then removes the pan and zoom palette.
        visualizationComponent.getNavigation().setMethod(ComponentNavigation.Method.SIZE_TO_FIT);
        Log.exiting();
    }

    public VisualizationComponentErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public VisRepository getRepository() {
        return repository;
    }

    /**
     * Return the current template directory.
     */
    public File getTemplateDirectory() {
        // Each directory getter here delegates to the repository created with this panel.
        return getRepository().getTemplateDirectory();
    }

    /**
     * Return the current stylesheet directory.
     */
    public File getStylesheetDirectory() {
        return getRepository().getStylesheetDirectory();
    }

    public File getMapDirectory() {
        return getRepository().getMapDirectory();
    }

    /**
     * Return the object that contains information about the current directories.
     */
    public RepositoryPathInfo getRepositoryPathInfo() {
        return getRepository().getRepositoryPathInfo();
    }

    /**
     * Set the object to handle PES template functions.
     */
    public void setTemplateBuilder(TemplateBuilder templateBuilder) {
        // The new builder is told the current output locale at once, which is null until
        // setOutputLocale has been called, and is then kept in the output listener list.
        this.templateBuilder = templateBuilder;
        this.templateBuilder.localeChanges(outputLocale);
        // The add is made under the list's lock.
        synchronized (outputLocaleListeners) {
            outputLocaleListeners.add(this.templateBuilder);
        }
    }

    public TemplateBuilder getTemplateBuilder() {
        return templateBuilder;
    }

    /**
     * Set the error handler.
     *
     * @param errorHandler handler to control error handling
     */
    public void setErrorHandler(VisualizationComponentErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        // The replacement handler is stored here and also given to the component; the model
        // listener reads the field, so it uses the new handler from then on.
        visualizationComponent.setErrorHandler(errorHandler);
    }
  
    /**
     * Get the model that controls the operations structure of the graphboard.
     *
     * @return the model for the graphboard
     */
    public NviznModel getModel() {
        return model;
    }

    public PermissionModel getPermissionModel() {
        return permissionModel;
    }

    /**
     * Set the object that contains information about selected objects.
     *
     * @param paletteInfoItem
     */
    public void setPaletteInfoItem(PaletteInfoItem paletteInfoItem) {
        this.paletteInfoItem = paletteInfoItem;
    }

    /**
     * Get the listener that handles help requests from dialogs.
     *
     * @return HelpKey ActionListener
     */
    public PesHelpListener getHelpListener() {
        return pesHelpListener;
    }

    /**
     * Get the Swing Actions.
     *
     * @return swing actions for use in the menu system
     */
    public GraphboardSwingActions getSwingActions() {
        return swingActions;
    }

    /**
     * Get the visualization associated with the graphboard.
     *
     * @return visualization for the graph board
     */
    public VisualizationComponent getVisualizationComponent() {
        return visualizationComponent;
    }

    public boolean isEditEnabled() {
        // Edit mode is not stored separately; it is whatever the selection controller's active
        // flag says.
        return selectionController.isActive();
    }

    public void setEditEnabled(boolean editEnabled) {
        Log.entering();
        // Computed before any change so the model stack and the event are touched only on a real
        // switch; calling with the current state still clears the selection and refreshes the
        // controllers.
        boolean changed = selectionController.isActive() != editEnabled;
        Log.finest("clearing selection");
        // The selection is cleared on every call, in either direction.
        selectionController.clearSelection();
        selectionController.setActive(editEnabled);
        Log.finest("setting text edit status");
        textEditController.setActive(editEnabled);
        Log.finest("setting zone controller status");
        // Zones are active only in edit mode and only when the variables palette shows variables;
        // variablesPaletteItem is null until the toolbars are built, and zones stay inactive then.
        zoneController.setActive(editEnabled && variablesPaletteItem != null && variablesPaletteItem.showVariables());
        Log.finest("setting specified controllers status");
        // The visualization's own controllers are refreshed after the edit controllers change,
        // since ControllerHelper.shouldBeActive makes them inactive while editing.
        visualizationComponent.updateSpecifiedControllers();
        if (changed) {
            Log.finest("Adjusting model stack");
            // The model stack is adjusted before the edit-mode event fires, so listeners see the
            // stack in its new state.
            adjustModelStack(editEnabled);
            Log.finest("Firing event");
            getModel().fireEditModeChanged();
        }
        Log.finest("Requesting focus");
        // Focus goes back to the chart so the key bindings on it keep working after the switch.
        visualizationComponent.getJComponent().requestFocus();
        Log.exiting();
    }
  
    // Set a class to listen for changes in the output display locale
    public void addOutputLocaleChangeListener(LocaleChangeListener outputLocaleListener) {
        // Unlike setTemplateBuilder, this adds without taking the list's lock.
        outputLocaleListeners.add(outputLocaleListener);
    }

    public void addinputLocaleChangeListener(LocaleChangeListener inputLocaleListener) {
        inputLocaleListeners.add(inputLocaleListener);
    }

    /**
     * Set the locale to format the output information in.
     */
    public void setOutputLocale(Locale outputLocale) {
        // A null locale is ignored: nothing is stored and no listener is told.
        if (null == outputLocale) return;
        this.outputLocale = outputLocale;
        // Listeners are told in the order they were added.
        for (LocaleChangeListener listener : outputLocaleListeners) {
            listener.localeChanges(outputLocale);
        }
    }

    /**
     * Set the locale to read input information in.
     */
    public void setInputLocale(Locale inputLocale) {
        // Only forwarded to the input listeners; this class keeps no input locale.
        if (null == inputLocale) return;
        for (LocaleChangeListener listener : inputLocaleListeners) {
            listener.localeChanges(inputLocale);
        }
    }

    /**
     * Print the graph.
     */
    public void printGraph(PageFormat pageFormat) {
        // The page format goes into the shared PrintOptions instance, then the print action is run
        // with a null event, so that action must not depend on its event.
        PrintOptions printOptions = PrintOptions.getInstance();
        // The cast requires swingActions.PRINT to be a PrintAction.
        PrintAction printAction = (PrintAction) swingActions.PRINT;
        printOptions.setPageFormat(pageFormat);
        printAction.actionPerformed(null);
    }

    /**
     * Add a user source to the graphboard.
     */
    public void addUserSource(Source userSource) {
        visualizationComponent.getVisualization().addUserSource(userSource);
    }
    
    /**
     * Clear the selection in the graphboard.
     */
    public void clearSelection() {
        // A null hit with the ALL level means no selection; select skips the call when the model
        // already holds that state.
        select(null, ElementSelectionLevel.ALL);
    }

    /**
     * Destroy the graphboard and release resources.
     */
    public void destroy() {
        // After destroy, the model, component, actions, error handler and selection controller are
        // all null, so most other methods would throw; finishedBuild catches the
        // NullPointerException this causes.
        if (model != null) model.destroy();
        // Toolbars are hidden before the list is cleared; they are not removed from the panel
        // here.
        for (GraphboardToolBar toolbar : palettes) {
            toolbar.setVisible(false);
        }
        palettes.clear();
        if (visualizationComponent != null) {
            // Disposing the visualization destroys its component too.
            visualizationComponent.getVisualization().dispose();
        }
        model = null;
        visualizationComponent = null;
        swingActions = null;
        errorHandler = null;
        selectionController = null;
    }
    
    /**
     * Select a hit element from the graphboard.
     *
     * @param hitElement            information about the hit element to highlight (may be null for no selection)
     * @param elementSelectionLevel how inclusive the selection is to be (single element, intra zone, or document wide)
     */
    public void select(HitInfo hitElement, ElementSelectionLevel elementSelectionLevel) {
        // Reference comparison: the selection is left alone only when the model already holds the
        // same HitInfo object at the same level.
        if ((model.getHitItem() == hitElement) && (model.getElementSelectionLevel() == elementSelectionLevel)) {
            return;
        }
        selectionController.setSelection(hitElement, elementSelectionLevel);
    }

    public void toClipboard(GraphboardDND.ExportType exportType) {
        // Copies to the system clipboard in the requested export format through the drag-and-drop
        // handler.
        transferHandler.exportToClipboard(Toolkit.getDefaultToolkit().getSystemClipboard(), exportType);
    }

    /**
     * Reinitialize the base stylesheet to factory defaults
     */
    public void revertToUserDefaultStylesheet() {
        try {
            // Steps, in order: drop the working style sheet, clear the saved default file
            // preference, then load the loader's default sheet from the stylesheet directory as
            // the base; an error stops the remaining steps.
            getModel().clearWorkingStyleSheet(false);
            GraphboardPreferences.setString("stylesheet-default-file", null);
            model.setBaseStyleSheet(new StylesheetLoader(getStylesheetDirectory()).getDefaultStyleSheet(), false);
        } catch (NviznModelException nme) {
            errorHandler.handleThrowable(nme);
        } catch (StyleSheetLoaderException sle) {
            errorHandler.handleThrowable(sle);
        }
    }

    /**
     * Add a toolbar to the graphboard.
     *
     * @param toolBar the tool bar to add
     */
    public void addToolBar(GraphboardToolBar toolBar) {
        Log.entering();
        // Each toolbar decides its own dock location; east and west docks get a vertical bar, any
        // other value a horizontal one.
        String defaultLocation = toolBar.getDockLocation();
        // west and east should be vertical
        if (BorderLayout.EAST.equals(defaultLocation)
            || BorderLayout.WEST.equals(defaultLocation)) {
            toolBar.setOrientation(JToolBar.VERTICAL);
        } else {
            toolBar.setOrientation(JToolBar.HORIZONTAL);
        }
        // The toolbar is told where it is going before it is added to the layout.
        toolBar.prepareToMoveTo(defaultLocation);
        add(toolBar, defaultLocation);
        toolBar.initialize();
        // The bar joins palettes only after it is added and initialized, so modifyAction and
        // denyStyleChange see it from then on.
        palettes.add(toolBar);
        Log.exiting();
    }

    /**
     * Add a toolbar to the Graphboard in the specified location.
     *
     * @param toolBar  the tool bar to add
     * @param location where to place the toolbar
     */
    public void addToolBar(GraphboardToolBar toolBar, String location) {
        // The bar is first docked at its own default location and then moved; orientation stays
        // the one chosen for the default location.
        addToolBar(toolBar);
        String moveLocation = null;
        // Only the four BorderLayout edge constants move the bar; null, CENTER or any other string
        // leaves it at its default location.
        if (BorderLayout.SOUTH.equals(location)) {
            moveLocation = BorderLayout.SOUTH;
        } else if (BorderLayout.EAST.equals(location)) {
            moveLocation = BorderLayout.EAST;
        } else if (BorderLayout.WEST.equals(location)) {
            moveLocation = BorderLayout.WEST;
        } else if (BorderLayout.NORTH.equals(location)) {
            moveLocation = BorderLayout.NORTH;
        }
        if (moveLocation != null) {
            // The move is made directly in the layout: the bar is removed from its slot and added
            // again under the new constraint.
            MultiBorderLayout layout = (MultiBorderLayout) getLayout();
            layout.removeLayoutComponent(toolBar);
            layout.addLayoutComponent(moveLocation, toolBar);
        }
    }

    /**
     * Return the list of palettes associated with the tool bar.
     */
    public List<GraphboardToolBar> getPalettes() {
        // Returns the live list, not a copy; changes made by a caller affect the palettes this
        // panel iterates.
        return palettes;
    }

    /*
     * Add the edit items to the main swing component.
     */
    private void installEditItems() {
        // add the cut/copy/paste support
        InputMap dropInputMap = visualizationComponent.getJComponent().getInputMap();
        // The menu shortcut plus C or V is mapped to the standard transfer-handler copy and paste
        // actions, which act on the transfer handler installed on the component.
        dropInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, GraphboardSwingActions.MENU_SHORTCUT), TransferHandler.getCopyAction().getValue(Action.NAME));
        dropInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, GraphboardSwingActions.MENU_SHORTCUT), TransferHandler.getPasteAction().getValue(Action.NAME));

        // Menu shortcut plus space toggles edit mode from anywhere in the focused window, not only
        // when the chart itself has focus.
        visualizationComponent.getJComponent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, GraphboardSwingActions.MENU_SHORTCUT), "toggle-edit-mode");
        ActionMap actionMap = visualizationComponent.getJComponent().getActionMap();
        actionMap.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        actionMap.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
        actionMap.put("toggle-edit-mode", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each press flips the current mode through setEditEnabled, so the selection is
                // cleared and the model stack adjusted as in any other switch.
                setEditEnabled(!Graphboard.this.isEditEnabled());
            }
        });
    }

    /**
     * Make the component for the graphboard.
     */
    private VisualizationComponent makeComponent() {
        VisualizationComponent ret = null;
        try {
            // The visualization is made with a null argument and must be a
            // VisualizationImplementation for the cast on the next line.
            Visualization visualization = VisualizationFactory.getInstance().makeVisualization(null);
            ((VisualizationImplementation) visualization).setControllerNotification(notification);
            ret = visualization.makeComponent();
        } catch (Throwable exc) {
            Log.severe("Error making base component: " + exc.toString());
            // Any failure here ends the whole process with status -1 instead of leaving the panel
            // without a component.
            System.exit(-1);
        }
        return ret;
    }

    private void adjustModelStack(boolean editEnabled) {
        Log.entering();
        boolean btnEnabled;
        // Outside workbench mode nothing is done: the extract-template action and the model stack
        // are left as they are.
        if (GraphboardPreferences.getBoolean("workbench", false)) {
            btnEnabled = editEnabled;
            // change the button status
            Log.finest("setting extract template to enabled = ", editEnabled);
            getSwingActions().EXTRACT_TEMPLATE.setEnabled(btnEnabled);
            Log.finest("Done setting extract template");
            if (editEnabled) {
                Log.finest("Resetting model stack");
                // Entering edit mode starts a fresh model stack.
                model.resetModelStack();
            } else {
                Log.finest("Determining if the model is valid");
                // Leaving edit mode backs up the stack only when the model is valid; an invalid
                // model is left without a backup.
                if (model.isValid()) {
                    Log.finest("The model is valid.");
                    Log.finest("Backing up model stack");
                    model.backupModelStack();
                } else {
                    Log.finest("The model is not valid.");
                }
            }
        }
        Log.exiting();
    }

    /**
     * Define the popup bindings.
     */
    private void addPopupBindings() {
        // key stroke to bind popup initiator
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F2"), "popup");
        // F2 opens the selection frame only in edit mode and once a palette info item has been
        // set; otherwise the key does nothing.
        getActionMap().put("popup", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if ((paletteInfoItem != null) && isEditEnabled()) {
                    Point loc = getLocationOnScreen();
                    Dimension size = getSize();
                    // The frame is centered on the panel: a panel at screen point (100, 50) sized
                    // 800 by 600 gives (500, 350).
                    loc.x += size.width / 2;
                    loc.y += size.height / 2;
                    paletteInfoItem.showSelectionFrame(getGraphicsConfiguration(), loc);
                }
            }
        });
    }

    /**
     * Add popup bindings for the zones.
     */
    private void addZonesPopupBindings() {
        InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
        // The action name already bound to Ctrl+C in the focused-window input map is reused, and
        // its action is replaced with COPY_GRAPH.
        getActionMap().put(inputMap.get(keyStroke), swingActions.COPY_GRAPH);
    }

    public void addComponentToPaletteLayerInJLayeredPane(JComponent component) {
        // Needs the panel to be inside a root pane, so it can only be called after the panel is
        // placed in a window.
        getRootPane().getLayeredPane().add(component, JLayeredPane.PALETTE_LAYER);
    }

    public Set<Source> getUserSources() {
        // Returns a new set of the visualization's user sources, so later changes to that set do
        // not affect the visualization.
        Collection sources = visualizationComponent.getVisualization().getUserSources().values();
        return new HashSet<Source>(sources);
    }

    public SpecificationAction modifyAction(SpecificationAction toRun) {
        // The action is passed through every palette in add order, each receiving the previous
        // palette's result; with no palettes the original is returned.
        for (GraphboardToolBar paletteCounter : palettes) {
            toRun = paletteCounter.modifyAction(toRun);
        }
        return toRun;
    }

    public boolean denyStyleChange() {
        // Any one palette can veto a style change; the first veto ends the search.
        for (GraphboardToolBar paletteCounter : palettes) {
            if (paletteCounter.denyStyleChange()) {
                return true;
            }
        }
        return false;
    }

    // BuildReporter implementation
    public void aboutToMakeSpecificationChange() {
        // Both specification-change callbacks are forwarded to the component unchanged.
        visualizationComponent.aboutToMakeSpecificationChange();
    }

    public void doneMakingSpecificationChange() {
        visualizationComponent.doneMakingSpecificationChange();
    }

    public void startingBuild() {
    }

    public void finishedBuild() {
        // The palette and selection refresh is deferred to the Swing event thread, after the
        // current event finishes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    setPanZoomPaletteStatus();
                    selectionController.updateForChangedSpec();
                    // A synthetic hit-change event makes the variables item refresh after each
                    // build; in a headless environment this item is null and the call throws,
                    // which the catch below absorbs.
                    variablesPaletteItem.modelChanged(new NviznModelEvent(NviznModelEvent.HIT_CHANGE));
                } catch (NullPointerException exc) {
                    // we might have destroyed the graphboard
                }
            }
        });

    }

    private void setPanZoomPaletteStatus() {
        for (GraphboardToolBar bar : palettes) {
            // The pan and zoom palette is present exactly while navigation is pan and zoom: an
            // existing one is removed when navigation has changed, and one is added when
            // navigation is pan and zoom and none exists.
            if (bar instanceof PanAndZoomPalette) {
                if (visualizationComponent.getNavigation().getMethod() != ComponentNavigation.Method.PAN_ZOOM) {
                    palettes.remove(bar);
                    remove(bar);
                    bar.setVisible(false);
                    invalidate();
                    if (getTopLevelAncestor() != null) getTopLevelAncestor().validate();
                }
                // The method returns right after the first match, so removing from palettes inside
                // the loop never continues the iteration.
                return;
            }
        }
        if (visualizationComponent.getNavigation().getMethod() == ComponentNavigation.Method.PAN_ZOOM) {
            // A newly made palette goes through addToolBar, so it is docked, initialized and added
            // to palettes like the others.
            PanAndZoomPalette toAdd = new PanAndZoomPalette(this, new PanAndZoomControllerUI(this));
            toAdd.setVisible(true);
            addToolBar(toAdd);
            invalidate();
            if (getTopLevelAncestor() != null) getTopLevelAncestor().validate();
        }
    }

    public void reset() {
        try {
            // Order: empty base, undo history cleared, working style sheet cleared, post-action
            // modifiers cleared, then default status; a model error stops the remaining steps and
            // is only logged.
            model.setEmptyBase();
            model.clearUndo();
            model.clearWorkingStyleSheet(true);
            model.clearPostActionModifiers();
            resetToDefaultStatus();
        } catch (NviznModelException nme) {
            Log.warning("Error on graphbaord reset: " + nme);
        }
    }
  
    public void setActivePopups(Boolean activePopups) {
        // Only stored; the value stays null until set and may be null when read.
        this.activePopups = activePopups;
    }

    public Boolean hasActivePopups() {
        return activePopups;
    }

    /**
     * Prefix a string with bidi marks according to the base text direction.
     */
    public static String prepareStringForBidiRendering(String origString) {
        String ret = null;

        // Null, empty, already-marked or digit-first strings are returned unchanged.
        if ((origString == null) || (origString.length() == 0) ||
                (origString.charAt(0) == Bidi_LRM) ||
                (origString.charAt(0) == Bidi_RLM) ||
                Character.isDigit(origString.charAt(0))) {
            ret = origString;
        } else {
            // A dot anywhere in the string forces a left-to-right mark, whatever direction is
            // configured: "a.b" becomes LRM + "a.b".
            if (origString.indexOf(dot) != -1) {
                ret = Bidi_LRM + origString;
                return ret;
            }

            // Only the first character is tested, with the paragraph direction forced
            // right-to-left, so a strong left-to-right letter gives false, while a right-to-left
            // letter or a neutral character such as a quote gives true.
            boolean baseDirIsRTL = new Bidi(Character.toString(origString.charAt(0)),
                    Bidi.DIRECTION_RIGHT_TO_LEFT).isRightToLeft();

            if (getBTD() == RTL_BTD) {
                // With a right-to-left base direction, a first character that is a plain quote, a
                // double quote or a left curly quote gets a right-to-left mark in front; these are
                // tested first because the direction test above would call them right-to-left.
                if ((origString.charAt(0) == singleQuote_neutral) ||
                        (origString.charAt(0) == doubleQuote) ||
                        origString.charAt(0) == leftDoubleQuote) {
                    //neutral directionality chars so insert RLM before them
                    ret = Bidi_RLM + origString;
                } else if (!baseDirIsRTL) {
                    // A string starting with a left-to-right letter, such as "abc", becomes RLM +
                    // "abc".
                    ret = Bidi_RLM + origString;
                } else if (isDoubleQuoteChar(origString.charAt(0))) {
                    // The mark goes after the first character: a right curly quote followed by "x"
                    // becomes that quote, then RLM, then "x".
                    ret = "" + origString.charAt(0) + Bidi_RLM + origString.substring(1);
                } else {
                    ret = origString;
                }
            } else if (getBTD() == LTR_BTD) {
                // With a left-to-right base direction, only strings whose first character tests as
                // right-to-left get a mark, placed after a leading double quote or before the
                // first character otherwise.
                if (baseDirIsRTL) {
                    if (isDoubleQuoteChar(origString.charAt(0))) {
                        ret = "" + origString.charAt(0) + Bidi_LRM + origString.substring(1);
                    } else {
                        ret = Bidi_LRM + origString;
                    }
                } else {
                    ret = origString;
                }
            } else {
                // In contextual mode, or for any other configured value, the string is returned
                // unchanged.
                ret = origString;
            }
        }
        return ret;
    }

    public static int getBTD() {
        int ret = CONTEXTUAL_BTD;  //default

        // The system property is read on every call; a value that is not an integer makes parseInt
        // throw NumberFormatException to the caller.
        if (System.getProperty("SPSS_BIDI_BTD") != null) {
            ret = Integer.parseInt(System.getProperty("SPSS_BIDI_BTD"));
        }
        return ret;
    }

    public static boolean isBtdRtlOrLtr() {
        // True only for the right-to-left and left-to-right codes, so contextual or any other
        // value gives false.
        return (((getBTD() == RTL_BTD) || (getBTD() == LTR_BTD)));
    }

    public static boolean isDoubleQuoteChar(char testCh) {
        // The plain double quote and both curly double quotes count; the single quote does not.
        if ((testCh == doubleQuote) ||
                (testCh == leftDoubleQuote) ||
                (testCh == rightDoubleQuote)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @return string containing User directory path
     */
    public static String getUserDirPath() {
        // Store the graph home only once.
        if (userDirPath == null) {
            // The environment variable wins when set; after the first call the stored value is
            // returned, and neither source is read again.
            userDirPath = System.getenv("VIZ_GRAPH_HOME"); //$NON-NLS-1$
        }
        // Only if no environmental variable set, default to property.
        if (userDirPath == null) {
            // Falls back to the Java user home property only when the environment variable is not
            // set.
            userDirPath = System.getProperty("user.home"); //$NON-NLS-1$
        }
        return userDirPath;
    }

    /**
     * The callback object the visualization uses to tell this panel about its controllers and to
     * ask for model saves and backups.
     */
    private class ControllerHelper implements ControllerNotification {
        /**
         * Go active or inactive.
         */
        public void changed(Controller source, boolean active) {
            // Tells the model whether a controller went active or inactive, and whether that
            // controller is a brush controller.
            model.handleControllerChanges(active, source instanceof BrushController);
        }

        /**
         * Do a model save.
         */
        public void save() {
            try {
                // A failed save is dropped here, so the controller sees no error.
                model.saveVisualizationOnStack();
            } catch (NviznModelException exc) {
                // ignored
            }
        }

        /**
         * Do a model backup.
         */
        public void backup() {
            model.backupModelStack();
        }

        /**
         * Tell if the specified controller should be active.
         *
         * @return true if the controller should be active, false otherwise
         */
        public boolean shouldBeActive(Controller source) {
            // Controllers that ask are active only while edit mode is off, so the edit controllers
            // and the visualization's own controllers never run at the same time.
            return !isEditEnabled(); // in edit mode we're not active
        }
    }

    /**
     * Private class to handle Pes Help events.
     */
    class PesHelpListener extends AbstractAction {
        /**
         * Handle an action event from the Pes page.
         */
        public void actionPerformed(ActionEvent e) {

            // Only events whose source is a component inside a window implementing HelpFileMap are
            // handled; any other event is ignored.
            Object source = e.getSource();

            if (!(source instanceof Component)) return;

            Component c = (Component) source;

            Window parent = SwingUtilities.getWindowAncestor(c);

            if (parent instanceof HelpFileMap) {
                HelpFileMap dialog = (HelpFileMap) parent;
                // The help ID comes from the dialog that hosts the source component and goes to
                // the current help handler, which must be set before such an event arrives.
                String helpId = dialog.getDialogHelpID();

                // handle the help as it's asked for (rather than F1)
                getHelpHander().handleHelp(helpId);
            }
        }
    }

    /**
     * @return the credentials
     */
    public Credentials getCredentials() {
        return credentials;
    }

    public CredentialHelper getCredentialHelper() {
        return credentialHelper;
    }

    public JPanel getProgress() {
        return progress;
    }

    public void setSaveEmbeddedData(boolean isSaveEmbeddedData) {
        this.isSaveEmbeddedData = isSaveEmbeddedData;
    }

    public boolean isSaveEmbeddedData() {
        return isSaveEmbeddedData;
    }

    public void setHelpHandler(Helper helpHandler) {
        this.helpHandler = helpHandler;
        // Also registers the handler for the help key on this panel under this panel's own help
        // ID.
        HelpUtil.addHelpKeyListener(this, this.helpHandler, HELP_ID);
    }

    public Helper getHelpHander() {
        return helpHandler;
    }

    public AvailableVariables getAvailableVariables() {
        return availableVariables;
    }

    public boolean getShowMacNativeFileDialogs () {
        return mShowMacNativeFileDialogs;
    }

    public void setShowMacNativeFileDialogs(boolean showNativeDialogs) {
        mShowMacNativeFileDialogs = showNativeDialogs;
    }

    public PublicZoneModelContainer getZoneController() {
        // Callers get the zone controller's public view, not the controller itself.
        return zoneController.asPublic();
    }
}
