/*
 * Builds a Swing panel that shows two graphboards, a main one and an auxiliary one, and keeps
 * their palettes, palette menu, edit mode and navigation method in step. The constructor adds a
 * common view palette to each board and wires focus, edit-mode and resize listeners. It then picks
 * the layout from which board has a visualization specification. Every layout change goes through
 * initPane, which refreshes palette availability and rebuilds the palette menu for the visible
 * sides only, as recorded in viewVisibility. Data model change callbacks choose a target view per
 * side and ask the ViewSwitcher to show or rebuild it.
 */
package com.qualara.vis.modelviewer.component;

import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.palette.GraphboardToolBar.Behavior;
import com.qualara.vis.graphboard.palette.PropertyPalette;
import com.qualara.vis.graphboard.property.ElementPropertyPane;
import com.qualara.vis.graphboard.property.PropertyPane;
import com.qualara.vis.graphboard.property.PropertyPaneEnabler;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.ComponentNavigation.Method;
import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.component.palette.ViewCommonPalette;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangePerformer;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.interactivity.ClusterTextEditController;
import com.qualara.vis.modelviewer.interactivity.ModelViewerFocusTraversalPolicy;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewCustomPalette;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.cluster.ClusterComparisonView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoManager;

/**
 * As a DataModelChangePerformer it receives shown-view and data-model changes and turns them into
 * view rebuilds and palette refreshes on the affected side.
 */
public class ModelViewerUIComponentImpl extends ModelViewerUIComponent implements
        DataModelChangePerformer {

    /**
     * Size thresholds used by forceToScroll: a board narrower or shorter than 400 pixels forces
     * the scrolling navigation method for views that alter their method.
     */
    private static final int FITTOSIZE_MINIMUM_HEIGHT = 400;
    private static final int FITTOSIZE_MINIMUM_WIDTH = 400;

    // ************************************************************************
    // ************************************************************************
    // ****
    // **** P R I V A T E M E M B E R S
    // ****
    // ************************************************************************
    // ************************************************************************

    /**
     * The {@link Graphboard} object in which the Visualization is shown.
     */
    private final Graphboard mainGraphboard;
    private final Graphboard auxGraphboard;
    
    /**
     * Last edit mode that both graphboards were brought to agree on; it starts false and lets
     * EditModeChangeListener tell which board the user changed.
     */
    private boolean current;
    
    /**
     * Whether the palettes are shown.
     */
    private boolean showPalette = true;
    
    /**
     * Which sides are laid out; null when neither graphboard has a visualization specification. It
     * gates which side's palettes and combo box are refreshed.
     */
    private ViewVisibility viewVisibility;

    /**
     * The {@link ViewSwitcher} controlling which View is shown
     * in the graphboards.
     */
    private final ViewSwitcher viewSwitcher;

    /**
     * Rebuilt from scratch by updatePalettesMenu each time palettes are refreshed, so items always
     * match the currently available palettes.
     */
    private JMenu paletteMenu;

    /** The source of Edits for the Undo and Redo operations. */
    private UndoManager undoManager = new UndoManager();

    /**
     * The single child placed in BorderLayout.CENTER; initPane removes it before adding its
     * replacement so only one layout is ever present.
     */
    private JComponent toplevelComponent = null;

    private InteractionMedia media;

    /**
     * Created in the constructor with the main-side flag true; it is still null during the
     * constructor's first setUILocale call, hence the null checks there.
     */
    private ViewCommonPalette mainViewCommonPalette;

    private ViewCommonPalette auxViewCommonPalette;
    
    // ************************************************************************
    // ************************************************************************
    // ****
    // **** C O N S T R U C T O R
    // ****
    // ************************************************************************
    // ************************************************************************

    public ModelViewerUIComponentImpl(Graphboard main, Graphboard aux,
            ViewSwitcher viewSwitcher) {
        super();

        this.viewSwitcher = viewSwitcher;
        this.mainGraphboard = main;
        this.auxGraphboard = aux;
        // Runs before the common palettes exist, which is why setUILocale checks them for null.
        // The cast requires the ViewSwitcher to be a ModelViewer, otherwise a ClassCastException
        // is thrown.
        setUILocale(((ModelViewer) viewSwitcher).getUILocale());

        this.paletteMenu = new JMenu(ModelViewerInternationalization.uiBundle.getString("palette"));

        // add the common view palette to each graphboard
        mainViewCommonPalette = new ViewCommonPalette("viewcommon", mainGraphboard, this,
                true);
        mainGraphboard.addToolBar(mainViewCommonPalette);

        auxViewCommonPalette = new ViewCommonPalette("viewcommon", auxGraphboard, this,
                false);
        auxGraphboard.addToolBar(auxViewCommonPalette);

        // Must follow creation of both common palettes, because initPane calls updatePalettles,
        // which resets those palettes for the visible sides.
        setInternalLayoutForContents();

        // The main board gets a wider minimum than the auxiliary one, so the split pane cannot
        // squeeze it below 520 pixels.
        mainGraphboard.setMinimumSize(new Dimension(520, 400));
        auxGraphboard.setMinimumSize(new Dimension(300, 400));

        mainGraphboard.setFocusTraversalPolicyProvider(true);
        mainGraphboard.setFocusTraversalPolicy(new ModelViewerFocusTraversalPolicy(this, true));
        // Each board is its own focus cycle root, so Tab traversal stays inside one board under
        // its ModelViewerFocusTraversalPolicy.
        mainGraphboard.setFocusCycleRoot(true);

        auxGraphboard.setFocusTraversalPolicyProvider(true);
        auxGraphboard.setFocusTraversalPolicy(new ModelViewerFocusTraversalPolicy(this, false));
        auxGraphboard.setFocusCycleRoot(true);

        // Listen for changes in the graphboards' edit mode so that
        // both graphboards keep the same edit mode.
        final EditModeChangeListener editModeRelay = new EditModeChangeListener();
        mainGraphboard.getModel().addListener(editModeRelay);
        // The same listener instance is registered on both models, so one shared instance compares
        // the two boards' edit modes whichever board fires.
        auxGraphboard.getModel().addListener(editModeRelay);

        // Only the main board's property palettes get the enabler; the auxiliary board keeps its
        // default pane enabling.
        this.addSpecialEnablerForElementProperties(mainGraphboard);

        ClusterTextEditController clusterTextEditor =
                new ClusterTextEditController(mainGraphboard.getVisualizationComponent(), mainGraphboard, this);
        mainGraphboard.getVisualizationComponent().getVisualization().addUserController(clusterTextEditor);
        
        ComponentAdapter resizeListener = new ComponentResizeAdapter();
        // One adapter serves both boards; it tells them apart by comparing the event source with
        // mainGraphboard.
        mainGraphboard.addComponentListener(resizeListener);
        auxGraphboard.addComponentListener(resizeListener);

        this.media = new InteractionMedia(this);
    }

    /**
     * Installs an enabler on each PropertyPalette of the board; other palettes are skipped. The
     * enabler reads the main view at each call, not at install time. So the element property pane
     * is disabled exactly while the shown main view is KNN_FEATURESPACE, and every pane is enabled
     * otherwise or when no main view is shown.
     */
    private void addSpecialEnablerForElementProperties(final Graphboard gb) {
        List plst = gb.getPalettes();
        if (null == plst || plst.size() == 0)
            return;
        Iterator itr = plst.iterator();
        while(itr.hasNext()) {
            Object obj = itr.next();
            if (!(obj instanceof PropertyPalette))
                continue;
            final PropertyPalette palette = (PropertyPalette) obj;
            palette.setPaneEnabler(new PropertyPaneEnabler(){
                public boolean enable(PropertyPane paneID) {
                    View view = getMainView();
                    if (view == null || view.getType() != ViewType.KNN_FEATURESPACE)
                        return true;
                    if (paneID instanceof ElementPropertyPane)
                        return false;
                    return true;
                }});
        }
    }
    
    /**
     * Chooses the layout from which models have a specification. For example, main has one and aux
     * has none gives MAIN, with the main board alone in the center. A model exception is rethrown
     * unchecked, wrapping its cause.
     */
    public void setInternalLayoutForContents() {
        try {
            boolean main_empty = mainGraphboard.getModel().getVisualizationSpecification() == null;
            boolean aux_empty = auxGraphboard.getModel().getVisualizationSpecification() == null;
            if (main_empty && aux_empty) {
                this.viewVisibility = null;
                initPane(null, null); // no view visible
            } else if (aux_empty) {
                this.viewVisibility = ViewVisibility.MAIN;
                initPane(mainGraphboard, null); // viewVisibility == MAIN
            } else if (main_empty) {
                this.viewVisibility = ViewVisibility.AUXILIARY;
                initPane(null, auxGraphboard);  // viewVisibility == AUXILIARY
            } else {
                this.viewVisibility = ViewVisibility.BOTH;
                initPane(mainGraphboard, auxGraphboard);  // viewVisibility == BOTH
            }

            // Invalidating both boards, including a hidden one, and then validating this container
            // forces a fresh layout pass after the child swap.
            mainGraphboard.invalidate();
            auxGraphboard.invalidate();
            validate();  // the top level container is the ModelViewerUIComponentImpl
        } catch (NviznModelException e) {
            throw new VisualizationRuntimeException(e.getCause());
        }
    }

    /**
     * Builds the center content from up to two boards. With none it shows a label, with both a
     * horizontal split pane, and with one that board directly. It ends by refreshing palettes with
     * a null view, which means every visible side.
     */
    private void initPane(JComponent left, JComponent right) {
        if (null != toplevelComponent) {
           remove(toplevelComponent);
        }
        
        if (null == left && null == right) {
           // hack - we need a label component
           JLabel label = new JLabel();
           // The leading spaces push the localized message away from the left edge of the
           // otherwise empty panel.
           label.setText("                                         " + 
                ModelViewerInternationalization.uiBundle.getString("nullPMML") + '.');
           this.toplevelComponent = label; 
        } else if (null != left && null != right) {
             // A resize weight of 0.2 gives the left (main) board 20 percent of any extra width
             // and the right board 80 percent.
             this.toplevelComponent = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
             ((JSplitPane) toplevelComponent).setOneTouchExpandable(true);
             ((JSplitPane) toplevelComponent).setResizeWeight(0.2);
             // Shift+F6 moves focus between the two views
             ((JSplitPane) this.toplevelComponent).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
             put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.SHIFT_DOWN_MASK), "toggleFocus");
        } else {
            toplevelComponent = (null != left) ? left : right;
        }
        // now put the thing we just created into the 'center' of this
        this.add(toplevelComponent, BorderLayout.CENTER);

        // Runs after viewVisibility has been set by the caller, because updatePalettles decides
        // which sides to refresh from it.
        updatePalettles(null);
    }

    public Graphboard getGraphboard(boolean leftGraphBoard) {
        return (leftGraphBoard) ? mainGraphboard : auxGraphboard;
    }

    // ************************************************************************
    // ************************************************************************
    // ****
    // **** M O D E L V I E W E R U I C O M P O N E N T M E T H O D S
    // ****
    // ************************************************************************
    // ************************************************************************

    public void setUILocale(Locale uiLocale) {
        // Applies the locale to this component first; the palettes' uiLocaleChanged calls below
        // then refresh their dropdown text.
        setLocale(uiLocale);

        if (null != mainViewCommonPalette) {
            // the locale for the palette dropdown is the UI Locale
            mainViewCommonPalette.uiLocaleChanged();
        }
        if (null != auxViewCommonPalette) {
            // the locale for the palette dropdown is the UI Locale
            auxViewCommonPalette.uiLocaleChanged();
        }
        
        // the locale for the chart text strings is the input locale
        mainGraphboard.setInputLocale(uiLocale);
        // Both boards take the UI locale as their input locale, which governs chart text strings.
        auxGraphboard.setInputLocale(uiLocale);
    }

    /**
     * After the output locale changes, each side's currently shown view is shown again with a
     * NORMAL rebuild so its output is regenerated in the new locale. Sides with no shown view are
     * skipped.
     */
    public void setOutputLocale(Locale outputLocale) {
        mainGraphboard.setOutputLocale(outputLocale);
        auxGraphboard.setOutputLocale(outputLocale);
        View mainView = getMainView();
        if (mainView != null) {
            viewSwitcher.showView(mainView.getName(), true, RebuildMethod.NORMAL);
        }
        View auxView = getAuxView();
        if (auxView != null) {
            viewSwitcher.showView(auxView.getName(), false, RebuildMethod.NORMAL);
        }
    }

    public View getAuxView() {
        // The flag selects the side: false finds the view shown on the auxiliary board, true on
        // the main board.
        return View.getShownView(viewSwitcher.getViews(), false);
    }
    
    public View getMainView() {
        return View.getShownView(viewSwitcher.getViews(), true);
    }
    
    @Override
    public JMenu getPaletteMenu() {
        return paletteMenu;
    }

    /**
     * @see ModelViewerUIComponent#getUndoManager()
     */
    public UndoManager getUndoManager() {
        return undoManager;
    }

    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    /**
     * Returns early when the mode is unchanged. Otherwise both visible sides are refreshed, and
     * hiding palettes marks every palette UNAVAILABLE in resetPalettes.
     */
    public void setPaletteMode(boolean _showPalette) {
        if (_showPalette == showPalette)
            return;
        showPalette = _showPalette;
        updatePalettles(null);
    }

    public boolean getPaletteMode() {
        return showPalette;
    }
    
    /**
     * Rebuilds the layout only for a real change. A null value matches none of the branches, so it
     * only clears the field and leaves the current layout in place. Both visualizations are then
     * refreshed and the enclosing window, when present, is revalidated so the new split sizes take
     * effect.
     */
    @Override
    public void setViewVisibility(ViewVisibility viewVisibility) {
       if (viewVisibility == this.viewVisibility) {
          return; // no op
       }
       this.viewVisibility = viewVisibility;
       if (viewVisibility == ViewVisibility.BOTH) {
          initPane(mainGraphboard, auxGraphboard);
       }
       if (viewVisibility == ViewVisibility.MAIN) {
            initPane(mainGraphboard, null);
       }
       if (viewVisibility == ViewVisibility.AUXILIARY) {
            initPane(null, auxGraphboard);
       }
       
       mainGraphboard.invalidate();
       auxGraphboard.invalidate();
       mainGraphboard.getVisualizationComponent().refresh();
       auxGraphboard.getVisualizationComponent().refresh();

        Window parent = SwingUtilities.getWindowAncestor(ModelViewerUIComponentImpl.this);
        // getWindowAncestor returns null while the component is not yet inside a window, so
        // validation is skipped then.
        if (parent != null)
            SwingUtilities.getWindowAncestor(
                ModelViewerUIComponentImpl.this).validate();
    }
    
    /**
     * Destroys both boards, removes all children and discards all pending undo and redo edits.
     */
    public void release() {
        this.mainGraphboard.destroy();
        this.auxGraphboard.destroy();
        this.removeAll();
        
        this.undoManager.discardAllEdits();
    }

    /**
     * Resets navigation on both boards; the fields are final and set in the constructor, so the
     * null checks only guard against null boards passed in.
     */
    public void resetGraphboard() {
        if (null != mainGraphboard)
            mainGraphboard.getVisualizationComponent().getNavigation().resetAll();
        if (null != auxGraphboard)
            auxGraphboard.getVisualizationComponent().getNavigation().resetAll();
    }

    // ************************************************************************
    // ************************************************************************
    // ****
    // **** D A T A M O D E L C H A N G E P E R F O R M E R M E T H O D S
    // ****
    // ************************************************************************
    // ************************************************************************

    /**
     * @see DataModelChangePerformer#shownViewWasChanged(View)
     */
    public void shownViewWasChanged(View newShownView) {

        // Both shown views are looked up afresh, because the changed view may affect either side.
        View mainView = View.getShownView(viewSwitcher.getViews(), true);
        View auxView = View.getShownView(viewSwitcher.getViews(), false);
        
        // A side's view combo box is synced only when that side is visible and the new view
        // belongs to it or affects both sides. For example, with MAIN visibility and a new
        // auxiliary view that does not affect the other side, neither combo box is touched.
        // newShownView must be non-null.
        if ((ViewVisibility.BOTH == this.viewVisibility || ViewVisibility.MAIN == this.viewVisibility)
                && (newShownView.isMainView() || newShownView.affectSide())) {
            mainViewCommonPalette.synchronizeViewComboBox(mainView);
        }

        if ((ViewVisibility.BOTH == this.viewVisibility || ViewVisibility.AUXILIARY == this.viewVisibility)
                && (!newShownView.isMainView() || newShownView.affectSide()))
            auxViewCommonPalette.synchronizeViewComboBox(auxView);

        // Palette refresh uses the same side rules as the combo box syncing, then the palette menu
        // is rebuilt.
        updatePalettles(newShownView);
        validate();
    }

    /**
     * @see DataModelChangePerformer#dataModelChanged(DataModelChangeType)
     */
    public void dataModelChanged(DataModelChangeType changeType) {
        // On RESET the interaction media is reset before any view is rebuilt, so rebuilt views
        // start from cleared interaction state.
        if (changeType == DataModelChangeType.RESET) {
            media.reset();
        }
        // The target view may be a view that is not currently shown; see
        // getDefaultViewOnChangeType. Each side is rebuilt only when its view reports a method
        // other than NONE for this change type.
        View mainView = getTargetView(true, changeType);
        if (mainView != null) {
            RebuildMethod rebuildAction =
                    mainView.needsRebuildForChange(changeType);
            if (rebuildAction != RebuildMethod.NONE) {
                viewSwitcher.showView(mainView.getName(), true,
                        rebuildAction);
            }
        }
        
        View auxView = getTargetView(false, changeType);
        if (auxView != null) {
            RebuildMethod auxRebuildAction =
                    auxView.needsRebuildForChange(changeType);
            if (auxRebuildAction != RebuildMethod.NONE) {
                viewSwitcher.showView(auxView.getName(),
                        false, auxRebuildAction);
            }
        }
        
        // Listeners of the ModelViewer are notified only after both sides have been rebuilt.
        if (viewSwitcher instanceof ModelViewer)
            ((ModelViewer) viewSwitcher).fireDataModelChanged(changeType);
    }

    // ************************************************************************
    // ************************************************************************
    // ****
    // **** P U B L I C M E T H O D S
    // ****
    // ************************************************************************
    // ************************************************************************

    public ViewSwitcher getViewSwitcher() {
        return viewSwitcher;
    }
    
    /**
     * Prefers the main view's data model, falls back to the auxiliary view's, and returns null
     * when no view is shown on either side.
     */
    public DataModel getDataModel() {
        View view = getMainView();
        if (view != null)
            return view.getDataModel();
        view = getAuxView();
        if (view != null) {
            return view.getDataModel();
        }
        return null;
    }
        
    public InteractionMedia getInteractionMedia() {
        return this.media;
    }
    
    /**
     * Returns true only for a view that alters its method on a board below either threshold. For
     * example, a board of 520 by 350 gives true (height under 400), while 520 by 400 gives false.
     */
    public boolean forceToScroll(View view, Graphboard gb) {
        boolean force = false;
        if (view.isAlteringMethod()) {
            force = gb.getWidth() < FITTOSIZE_MINIMUM_WIDTH
                    || gb.getHeight() < FITTOSIZE_MINIMUM_HEIGHT;
        }
        return force;
    }
    
    // ************************************************************************
    // ************************************************************************
    // ****
    // **** P R I V A T E M E T H O D S
    // ****
    // ************************************************************************
    // ************************************************************************

    private View getTargetView(boolean mainSide, DataModelChangeType changeType) {
        View result = getDefaultViewOnChangeType(mainSide, changeType);
        if (result == null) {
            result = mainSide ? getMainView() : getAuxView();
        }
        return result;
    }

    /**
     * Only a CLUSTERS change on the auxiliary side has a default: the first ClusterComparisonView
     * in the switcher's list. Every other combination, or no such view in the list, yields null.
     */
    private View getDefaultViewOnChangeType(boolean mainSide,
            DataModelChangeType changeType) {
        View result = null;
        List views = getViewSwitcher().getViews();
        if (!mainSide && changeType == DataModelChangeType.CLUSTERS) {
            Iterator iter = views.iterator();
            while(iter.hasNext()){
                Object obj = iter.next();
                if (obj instanceof ClusterComparisonView)
                   return (View) obj;
            }
        }
        return result;
    }
    
    /**
     * A null view refreshes every visible side. A non-null view refreshes only the visible side it
     * belongs to, or both when it affects both sides. Each refreshed side resets its board
     * palettes and its common palette, then the menu is rebuilt.
     */
    private void updatePalettles(View view) {
        if ((ViewVisibility.MAIN == viewVisibility || ViewVisibility.BOTH == viewVisibility) && 
                (view == null || view.isMainView() || view.affectSide())) {
            resetPalettes(this.getMainView(), mainGraphboard);
            mainViewCommonPalette.resetPalette();
        }
        
        if ((ViewVisibility.AUXILIARY == viewVisibility || ViewVisibility.BOTH == viewVisibility) && 
                (view == null || view.isMainView() == false || view.affectSide())) {
            resetPalettes(this.getAuxView(), auxGraphboard);
            auxViewCommonPalette.resetPalette();
        }

        updatePalettesMenu();
    }
    
    /**
     * Every entry of the board's palette list is cast to GraphboardToolBar. Each palette's
     * availability comes from the view by palette ID, or is UNAVAILABLE for all palettes while
     * palettes are hidden.
     */
    private void resetPalettes(View view, Graphboard gb) {
        List palettes = gb.getPalettes();
        for (Iterator itr = palettes.iterator(); itr.hasNext();){
            GraphboardToolBar palette = (GraphboardToolBar) itr.next();
            Behavior behaviour = view.getPaletteAvailability(palette.getID());
            palette.setAvailability(showPalette ? behaviour : Behavior.UNAVAILABLE);
        }
    }
    
    /**
     * Rebuilds the menu with the main side first. ViewCustomPalette instances and unavailable
     * palettes are left out, and every other palette is made visible.
     */
    private void updatePalettesMenu() {
        this.paletteMenu.removeAll();
        // Collects palette IDs already given a menu item, so an ID present on both boards gets one
        // item.
        Collection<Object> usedPalettes = new ArrayList<Object>();
        if (ViewVisibility.MAIN == viewVisibility || ViewVisibility.BOTH == viewVisibility) {
            List palettes = mainGraphboard.getPalettes();
            for (Iterator itr = palettes.iterator(); itr.hasNext();) {
                GraphboardToolBar palette = (GraphboardToolBar) itr.next();
                if (palette instanceof ViewCustomPalette || palette.getAvailability() == Behavior.UNAVAILABLE)
                    continue;
                palette.setVisible(true);
                usedPalettes.add(palette.getID());
                this.paletteMenu.add(palette.getCheckBoxMenuItem());
            }
        }
        
        if (ViewVisibility.AUXILIARY == viewVisibility || ViewVisibility.BOTH == viewVisibility) {
            List palettes = auxGraphboard.getPalettes();
            for (Iterator itr = palettes.iterator(); itr.hasNext();) {
                GraphboardToolBar palette = (GraphboardToolBar) itr.next();
                if (palette instanceof ViewCustomPalette || palette.getAvailability() == Behavior.UNAVAILABLE)
                    continue;
                palette.setVisible(true);
                // When the main board already owns this ID, the auxiliary palette gets no item of
                // its own; instead the main palette's checkbox drives it through
                // synchPalettesForMainAux.
                if (!usedPalettes.contains(palette.getID())) {
                    this.paletteMenu.add(palette.getCheckBoxMenuItem());
                    usedPalettes.add(palette.getID());
                }
                else {
                   synchPalettesForMainAux(palette);
                }
            }
        }

        // Passing false and true guarantees the property change event fires, since equal old and
        // new values would suppress it; listeners use it to refresh the displayed menu.
        this.paletteMenu.firePropertyChange("paletteMenuUpdate", false, true);
    }
    
    /**
     * Attaches a listener to each main palette's checkbox item whose ID equals the auxiliary
     * toolbar's ID, so toggling that item also shows or hides the auxiliary palette.
     */
    private void synchPalettesForMainAux(GraphboardToolBar toolBar) {
        List palettes = mainGraphboard.getPalettes();
        for (Iterator itr = palettes.iterator(); itr.hasNext();) {
           GraphboardToolBar mainPalette = (GraphboardToolBar) itr.next();
            if(mainPalette.getID().equals(toolBar.getID()))
               mainPalette.getCheckBoxMenuItem().addChangeListener(new PaletteChangeListener(toolBar));
        }
    }
    
    /**
     * Keeps both boards in the same edit mode. When the modes differ, the board that no longer
     * matches current is the one that changed, and the other board is set to match it.
     */
    private class EditModeChangeListener
    implements NviznModelEventListener
    {
        public void modelChanged(NviznModelEvent event)
        {
            // Equal modes mean the boards are already in step. This also ends the second event
            // raised by the setEditEnabled call below.
            if (ModelViewerUIComponentImpl.this.mainGraphboard.isEditEnabled() == ModelViewerUIComponentImpl.this.auxGraphboard.isEditEnabled()) {
                return;
            }
            // Example: current is false and the user enables editing on the auxiliary board. Main
            // is still false, which equals current, so current becomes true and main is set to
            // true. If main had been enabled instead, the else branch would copy main's true to
            // the auxiliary board.
            if (ModelViewerUIComponentImpl.this.mainGraphboard
                    .isEditEnabled() == ModelViewerUIComponentImpl.this.current) {
                ModelViewerUIComponentImpl.this.current =
                        ModelViewerUIComponentImpl.this.auxGraphboard
                            .isEditEnabled();
                synchronizeEditMode(
                        ModelViewerUIComponentImpl.this.mainGraphboard,
                        ModelViewerUIComponentImpl.this.current);
            } else {
                ModelViewerUIComponentImpl.this.current =
                        ModelViewerUIComponentImpl.this.mainGraphboard.isEditEnabled();
                synchronizeEditMode(
                        ModelViewerUIComponentImpl.this.auxGraphboard,
                        ModelViewerUIComponentImpl.this.current);
            }
        }
        
        private void synchronizeEditMode(Graphboard board, boolean editMode) {
            board.setEditEnabled(editMode);
        }
    }   

    /**
     * On a resize of either board, a view that alters its method recomputes its navigation method,
     * forcing scrolling when the board is below the size thresholds. The method is set on the
     * board only when it differs from the view's current one.
     */
    class ComponentResizeAdapter extends ComponentAdapter {

        @Override
        public void componentResized(ComponentEvent e) {
            if (e.getSource() instanceof Graphboard) {
                Graphboard gb = (Graphboard)e.getSource();
                View view = gb == mainGraphboard ? 
                        ModelViewerUIComponentImpl.this.getMainView() : 
                            ModelViewerUIComponentImpl.this.getAuxView();
                if (null != view && view.isAlteringMethod()) {
                    Method method = view.getMethodToUse(forceToScroll(view, gb));
                    if (method != view.getMethod())
                        gb.getVisualizationComponent().getNavigation().setMethod(method);
                }
            }
        }
    }

    /**
     * Mirrors the selection of a main palette's checkbox menu item onto the visibility of the
     * same-ID palette on the auxiliary board. The event source must be a JCheckBoxMenuItem.
     */
    class PaletteChangeListener implements ChangeListener {
        private GraphboardToolBar sameToolBarinAux;
       
        public PaletteChangeListener(GraphboardToolBar toolBar) {
            sameToolBarinAux = toolBar;
        }

        @Override
        public void stateChanged(ChangeEvent arg0) {
            JCheckBoxMenuItem cb = (JCheckBoxMenuItem) arg0.getSource();
            boolean menuItemsState = cb.isSelected();
            sameToolBarinAux.setVisible(menuItemsState);
        }
    }

}
