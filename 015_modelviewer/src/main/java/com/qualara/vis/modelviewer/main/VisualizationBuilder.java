/*
 * Builds and refreshes the model viewer's top and bottom graphboards from View objects, and reads
 * back the user's brushed selection. makeGraphboard takes a board from a shared pool, removes some
 * key bindings, loads a view through loadIntoGraphboard and installs selection controllers.
 * updateUIComponent later reloads both boards the same way. loadIntoGraphboard clears the
 * controllers left from the previous view, then pushes the view's sources, formatted
 * specification, controllers and custom palettes into the board. The output locale held here is
 * passed to every source, specification and controller request, and release returns a board to the
 * pool.
 */
package com.qualara.vis.modelviewer.main;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.interactivity.BrushingInfo;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardPool;
import com.qualara.vis.graphboard.actions.interaction.ChangeModeAction;
import com.qualara.vis.graphboard.palette.GeneralPalette;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.styleSheet.StylesheetLoader;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.modelviewer.component.ModelViewerOptionPane;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.component.ViewSwitcher;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.datamodel.KnnModel;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.exception.ViewRenderingException;
import com.qualara.vis.modelviewer.interactivity.ModelViewerBaseController;
import com.qualara.vis.modelviewer.interactivity.ModelViewerController;
import com.qualara.vis.modelviewer.interactivity.MouseOverController;
import com.qualara.vis.modelviewer.interactivity.RemoveAfterSwitchInterface;
import com.qualara.vis.modelviewer.interactivity.UserEditedChart;
import com.qualara.vis.modelviewer.interactivity.ViewCustomController;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewCustomPalette;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;
import com.qualara.vis.modelviewer.view.knn.KnnFeatureView;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class VisualizationBuilder {

    /**
     * Pool obtained from GraphboardPool.getInstance(2). Boards are taken from it in makeGraphboard
     * and handed back in release.
     */
    private final GraphboardPool pool = GraphboardPool.getInstance(2);
    /**
     * Locale passed to every view request for sources, specifications and controllers. It starts
     * as the JVM default.
     */
    private Locale outputLocale = Locale.getDefault();

    public VisualizationBuilder() {
        super();
    }

    /**
     * Returns false and keeps the current locale when the new one is equal to it, and true after
     * replacing it.
     */
    public boolean setOutputLocale(Locale outputLocale) {
        if (this.outputLocale.equals(outputLocale)) {
            return false;
        } else {
            this.outputLocale = outputLocale;
            return true;
        }
    }

    /**
     * Wraps both boards in one UI component and registers a UserEditedChart listener on each
     * board's model. The flag is true for the top board and false for the bottom one.
     */
    public ModelViewerUIComponentImpl makeUIComponent(Graphboard topVisual, Graphboard bottomVisual, ViewSwitcher switcher) {
        ModelViewerUIComponentImpl comp = new ModelViewerUIComponentImpl(topVisual, bottomVisual, switcher);
        topVisual.getModel().addListener(new UserEditedChart(comp, topVisual, true));
        bottomVisual.getModel().addListener(new UserEditedChart(comp, bottomVisual, false));
        return comp;
    }

    /**
     * Builds a standalone Visualization for a view, outside any graphboard. Formats from the
     * view's data model are applied to the spec before the factory builds from it. The locale and
     * the default.vizstyle style are applied to the spec after the visualization is made.
     */
    public Visualization makeVisualization(View view) throws VisualizationException {

        List sources = view.getSources(outputLocale);

        // build the visualization
        VisualizationSpecification spec = view.getSpecification(outputLocale);

        addFormatsToVariables(spec, view);

        Visualization viz = VisualizationFactory.getInstance().makeVisualization(spec);

        // A view may return null sources, and then no user sources are added.
        if (sources != null) {
            for (Iterator it = sources.iterator(); it.hasNext();) {
                viz.addUserSource((Source) it.next());
            }
        }
        spec.setLocale(outputLocale);
        view.applyStyle("default.vizstyle", spec);

        return viz;
    }

    /**
     * Takes a board from the pool, sets the factory-default base style sheet and loads the view
     * with a RESET rebuild. If loading throws ModelViewerException, the board is reset and the
     * exception is rethrown. Selection controllers are added only after a load that succeeds.
     */
    public Graphboard makeGraphboard(View view, ModelViewerUIComponentImpl comp, DataModel dm) throws ModelViewerException {
        Graphboard board = pool.get();
        try {
            // A failure here is only logged, and loading continues with whatever style sheet the
            // board already had.
            board.getModel().setBaseStyleSheet(StylesheetLoader.getFactoryDefault(), true);
        } catch (Exception e) {
            Log.severe("Could not set base style sheet to default"); //shouldn't happen
        }
        VisualizationComponent newComponent = board.getVisualizationComponent();

        // Disable Ctrl+Space on the visualization component.
        newComponent.getJComponent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), "none");
        // Disable F2 on the graphboard.
        board.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F2"), "none");

        newComponent.getJComponent().setBackground(Color.WHITE);
        board.setBackground(Color.WHITE);

        try {
            // reset any progress monitor
            newComponent.getVisualization().setProgress(null);

            // RESET makes loadIntoGraphboard reset the board and clear its undo history, so a
            // pooled board does not show the previous user's chart or undo steps.
            loadIntoGraphboard(view, board, comp, RebuildMethod.RESET);
        } catch (ModelViewerException e) {
            board.reset();
            throw e;
        }

        addSelectionDisplayControllers(newComponent, dm);
        return board;
    }

    /**
     * Clears the model viewer controller if one is already installed,
     * otherwise adds the model viewer and mouse-over controllers.
     */
    private void addSelectionDisplayControllers(VisualizationComponent vizComponent, DataModel dataModel) {
        Visualization viz = vizComponent.getVisualization();

        Collection<Controller> controllers = viz.getUserControllers();
        // Finding a ModelViewerController means this board already has its selection controllers.
        // The controller is cleared and the method returns, so a second pair is never added to the
        // same visualization.
        for (Controller cur : controllers) {
            if (cur instanceof ModelViewerController) {
                ((ModelViewerBaseController) cur).clear(null);
                return;
            }
        }
        ModelViewerController controller = new ModelViewerController(vizComponent, dataModel);
        viz.addUserController(controller);
        MouseOverController mouseOver = new MouseOverController(vizComponent);
        viz.addUserController(mouseOver);
    }

    /**
     * Reloads both graphboards with the given views.
     */
    public void updateUIComponent(View topView, View bottomView, ModelViewerUIComponentImpl comp) throws ModelViewerException {
        // Both boards use RESET, so each is cleared and its undo history dropped. A null view
        // leaves that board reset and empty.
        loadIntoGraphboard(topView, comp.getGraphboard(true), comp, RebuildMethod.RESET);
        loadIntoGraphboard(bottomView, comp.getGraphboard(false), comp, RebuildMethod.RESET);

        // The internal layout is recomputed once, after both boards hold their new contents.
        comp.setInternalLayoutForContents();
    }

    /**
     * Loads a view in a fixed order: optional reset, controller cleanup, sources, spec with locale
     * and formats, the view's update action, base spec, controllers, palettes, custom controllers,
     * then undo clearing, naming and navigation. With any method other than RESET, the board is
     * not reset and its undo history is kept. Runtime, visualization and model failures all come
     * out as ViewRenderingException.
     */
    public void loadIntoGraphboard(View view, Graphboard board, ModelViewerUIComponentImpl comp, RebuildMethod rebuildMethod) throws ModelViewerException {
        try {
            if (rebuildMethod == RebuildMethod.RESET) {
                board.reset();
            }

            // A null view is allowed: after a RESET the board is left empty, and otherwise it is
            // left unchanged.
            if (view == null) {
                return;
            }

            // This must run before the new controllers are added. Otherwise the view's fresh
            // controllers that implement RemoveAfterSwitchInterface would be removed along with
            // the old ones.
            configBeforeSwitch(board);
            // Sources from the previous view are dropped so that they do not pile up on the board.
            board.getUserSources().clear();
            String viewAlertMessage = view.getViewAlertMessage();
            // A non-null alert from the view is shown as a warning dialog before loading
            // continues. Its title is the localized "display" string in the component's locale.
            if (null != viewAlertMessage) {
                ModelViewerOptionPane.showMessageDialog(comp,
                        viewAlertMessage,
                        ModelViewerInternationalization.getLocalizedMessage("display", comp.getLocale()), //$NON-NLS-1$
                        JOptionPane.WARNING_MESSAGE);
            }

            List sources = view.getSources(outputLocale);
            if (sources != null) {
                for (Iterator it = sources.iterator(); it.hasNext();) {
                    board.addUserSource((Source) it.next());
                }
            }

            // build the visualization
            VisualizationSpecification spec = view.getSpecification(outputLocale);
            // Here the locale is set before the formats are applied and before the spec is turned
            // into XML.
            spec.setLocale(outputLocale);
            addFormatsToVariables(spec, view);

            // The view gets the board's current specification, before setBase replaces it. A null
            // action leaves the new spec as built.
            SpecificationAction action = view.getUpdateAction(board.getModel().getVisualizationSpecification());
            if (action != null) {
                action.modify(spec);
            }

            // Turns the finished spec into XML and installs it as the model's base.
            board.getModel().setBase(spec.toXml(), true);

            //now add controllers

            Collection<Controller> controllers = view.getUserController(outputLocale, board.getVisualizationComponent());

            // Adds each controller that the view supplies for this board's component to that
            // component's visualization.
            for (Controller c : controllers) {
                board.getVisualizationComponent().getVisualization().addUserController(c);
            }

            //update toolbar  from view custom palette
            updateViewCustomPalette(view, board);

            //update vis controllers from view custom controller
            updateViewCustomController(view, board);

            // Undo is cleared only on RESET and only after the new base is set, so undo cannot
            // step back into the previous view.
            if (rebuildMethod == RebuildMethod.RESET) {
                board.getModel().clearUndo();
            }

            // name the graphboard that shows the feature space view
            if (view instanceof KnnFeatureView) {
                // This name marks the board that shows the feature space. Every other view clears
                // the name, so a board reused for another view does not keep it.
                board.setName("FEATURE SPACE"); //NON-NLS
            } else {
                board.setName(""); //NON-NLS
            }

            // comp may be null, and then the navigation method is left as it was. Otherwise
            // forceToScroll decides whether continuous space navigation is used, and the view maps
            // that choice to a method.
            if (null != comp) {
                boolean useContinousSpaceNavigation = comp.forceToScroll(view, board);
                board.getVisualizationComponent().getNavigation().setMethod(view.getMethodToUse(useContinousSpaceNavigation));
            }

            //Make board change animated.
            VisualizationComponentImpl validVisComp = (VisualizationComponentImpl) board.getVisualizationComponent();
            // If the cast fails, the ClassCastException is caught below as a RuntimeException and
            // wrapped like any other failure.
            validVisComp.setAnimateTransitionTime(300);

        } catch (RuntimeException re) {
            throw new ViewRenderingException(re);
        } catch (VisualizationException ve) {
            throw new ViewRenderingException(ve);

        } catch (NviznModelException e) {
            throw new ViewRenderingException(e);
        }
    }

    //remove controllers marked RemoveAfterSwitchInterface and clear the other model viewer controllers
    private void configBeforeSwitch(Graphboard board) {
        VisualizationImplementation vis = (VisualizationImplementation) board.getVisualizationComponent().getVisualization();
        Collection<Controller> coll = vis.getUserControllers();
        ArrayList<Controller> removeAfterSwitch = new ArrayList<>();
        // Controllers to remove are collected first and removed after the loop, so the collection
        // is not changed while it is being iterated.
        for (Controller con : coll) {
            if (con instanceof RemoveAfterSwitchInterface) {
                removeAfterSwitch.add(con);
            } else if (con instanceof ModelViewerBaseController) {
                ((ModelViewerBaseController) con).clear(null);
            }
        }

        for (Controller con : removeAfterSwitch) {
            vis.removeUserController(con);
        }
    }

    /**
     * Creates each controller class that the view lists for this board's component. A null list,
     * or a null result from makeViewCustomController, adds nothing.
     */
    private void updateViewCustomController(View view, Graphboard board) {
        List<Class<? extends ViewCustomController>> controllers = view.getViewCustomControllers();
        if (null != controllers) {
            for (Class<? extends ViewCustomController> viewControllerSource : controllers) {
                ViewCustomController controller = ViewCustomController.makeViewCustomController(view, viewControllerSource,
                        board.getVisualizationComponent());
                if (null != controller) {
                    board.getVisualizationComponent().getVisualization().addUserController(controller);
                }
            }
        }
    }

    //modify the palette
    private void updateViewCustomPalette(View view, Graphboard board) {
        // Matches the board's ViewCustomPalette toolbars to what the view wants: old palettes are
        // keyed by component, matching ones are kept, new components get new palettes and the rest
        // are discarded. Example: old palettes exist for A and B and the view returns B and C.
        // Then B is kept, C gets a new palette and A is removed.
        List<ViewCustomPaletteComponent> components = new ArrayList();
        Map viewCustomPalettes = new HashMap();
        //old palettes

        List palettes = board.getPalettes();
        if (null != palettes) {
            for (Iterator it = palettes.iterator(); it.hasNext();) {

                GraphboardToolBar next = (GraphboardToolBar) it.next();

                if (next instanceof ViewCustomPalette) {
                    components.add(((ViewCustomPalette) next).getComponent());
                    viewCustomPalettes.put(((ViewCustomPalette) next).getComponent(), next);
                } else if ((Object) next instanceof GeneralPalette) {
                    boolean knnFeatureView = view instanceof KnnFeatureView;
                    // Mode change buttons are only visible for the KNN feature view
                    GeneralPalette generalPalette = (GeneralPalette) (Object) next;
                    Component[] generalPalComponents = generalPalette.getComponents();
                    for (int i = 0; i < generalPalComponents.length; i++) {
                        if (generalPalComponents[i] instanceof AbstractButton) {
                            AbstractButton b = (AbstractButton) generalPalComponents[i];
                            if (b.getAction() instanceof ChangeModeAction) {
                                b.setVisible(knnFeatureView);
                            }
                        }
                    }
                }
            }
        }

        //new palettes
        List newCompoents = view.customizeCustomPaletteComponents(components);
        // Matching depends on the equals and hashCode of ViewCustomPaletteComponent, because the
        // old components are HashMap keys.
        if (null != newCompoents) {
            for (Iterator<ViewCustomPaletteComponent> it = newCompoents.iterator(); it.hasNext();) {
                ViewCustomPaletteComponent paletteComponent = it.next();
                // mark to palette not to discard it
                if (viewCustomPalettes.containsKey(paletteComponent)) {
                    // Removing the entry from the map is what keeps the palette. Any entries still
                    // left in the map after this loop are discarded below.
                    viewCustomPalettes.remove(paletteComponent);
                } else {
                    // build new palette
                    ViewCustomPalette vcPalette = new ViewCustomPalette(paletteComponent.getName(), paletteComponent.getHelpId(),
                            board, paletteComponent);
                    // A mnemonic of -1 means no mnemonic is set.
                    if (paletteComponent.getMnemonic() != -1) {
                        vcPalette.setMnemonic(paletteComponent.getMnemonic());
                    }
                    vcPalette.setName(paletteComponent.getTitle());
                    board.addToolBar(vcPalette);
                    vcPalette.setVisible(true);
                }
            }
        }
        //cleanup old palettes
        Collection<GraphboardToolBar> paletttesToDiscard = viewCustomPalettes.values();
        // Each discarded palette is first dropped from the palette list. A floating palette is
        // then only hidden, while a docked one is removed from the board.
        for (Iterator<GraphboardToolBar> iterator = paletttesToDiscard.iterator(); iterator.hasNext();) {
            GraphboardToolBar next = iterator.next();

            board.getPalettes().remove(next);
            if (next.isFloating()) {
                next.setVisible(false);
            } else {
                board.remove(next);
            }
        }
    }

    /**
     * Looks for a brushing source on the top board first, then on the bottom one, and returns null
     * if neither has one. If both boards have brushing, only the top one is reported.
     */
    private BrushingInfo getBrushInfo(ModelViewerUIComponentImpl comp) {
        Visualization vis = comp.getGraphboard(true).getVisualizationComponent().getVisualization();
        BrushingInfo brushingInfo = new BrushingInfo(vis, null);

        if (brushingInfo.getSource() != null) {
            return brushingInfo;
        }

        vis = comp.getGraphboard(false).getVisualizationComponent().getVisualization();
        brushingInfo = new BrushingInfo(vis, null);
        if (brushingInfo.getSource() != null) {
            return brushingInfo;
        }

        return null;
    }

    /**
     * For each variable that reads from a source, applies the format of the data model field with
     * the same source name. Other kinds of variables are left unchanged.
     */
    private void addFormatsToVariables(VisualizationSpecification spec, View view) {
        for (VariableSpecification variableSpec : spec.getVariableSpecifications()) {
            if (variableSpec instanceof SourceVariableSpecification) {
                SourceVariableSpecification sVariableSpec = (SourceVariableSpecification) variableSpec;
                FormatUtil.updateVariableFormat(sVariableSpec, view.getDataModel().getDataField(sVariableSpec.getSourceName()));
            }
        }
    }

    /**
     * Names of rows whose augmentation entry is positive become the selected values, read in
     * source order so entry i matches row i. Feature names come from the KNN model's used
     * features, or from the cluster feature list when those are null. If a KNN model exists, it
     * has no used features and something is brushed, only the values are returned.
     */
    public UserSelectionImpl getBrushedValues(ModelViewerUIComponentImpl comp) {
        String[] selectedValues = null;
        try {
            BrushingInfo info = getBrushInfo(comp);
            if (info != null) {
                double[] aug = info.getSource().getAugmentation();
                List selected = new ArrayList();
                int count = 0;
                // DisplayName is preferred, and Nodes is the fallback when DisplayName is null or
                // cannot be read.
                List attrs = Arrays.asList(new String[]{"DisplayName", "Nodes"});
                Iterator rows = info.getSource().iterator(attrs);
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();

                    // Example: the augmentation {0, 1.0, 0, 2.0} selects the second and fourth
                    // rows.
                    if (aug[count] > 0) {
                        String name = null;
                        try {
                            name = row.getString("DisplayName");
                        } catch (VisualizationException ve) {
                        	name = null;
                        }
                        if (name == null) {
                            name = row.getString("Nodes");
                            
                        }
                        selected.add(name);
                    }
                    count++;
                }
                // selectedValues stays null when neither board has a brushing source, which is
                // different from an empty array for a source with nothing brushed.
                selectedValues = (String[]) selected.toArray(new String[selected.size()]);
            }
        } catch (VisualizationException ve) {
            // Checked visualization errors are rethrown as unchecked ones.
            throw new VisualizationRuntimeException(ve);
        }
        
        KnnModel knnModel = comp.getDataModel().getKnnDataModel();
        List features = null;
        if (knnModel != null) {
            features = knnModel.getUsedFeatures();
            
            //without used features, only the selected values are returned
            if(features == null && selectedValues != null){
                return new UserSelectionImpl(selectedValues, null, null, null);
            }
        }

        String[] featureNames = null;
        

        // Reached when there is no KNN model, or when its used features are null and nothing was
        // brushed.
        if (features == null) {
            features = comp.getDataModel().getClusterFeatureList();
           
        }
        
        if (features != null) {
            featureNames = new String[features.size()];
            int count = 0;
            for (Feature feature : (List<Feature>) features) {
                featureNames[count++] = feature.getFeatureName();
            }
        }

        List subsets = comp.getDataModel().getSelectedSubsets();
        List allsets = comp.getDataModel().getAllsets();
        // When subsets is null, both set arrays are returned as null, whatever allsets holds.
        if (subsets != null) {
            return new UserSelectionImpl(selectedValues, featureNames, 
                    (String[]) subsets.toArray(new String[subsets.size()]), (String[]) allsets.toArray(new String[allsets.size()]));
        }
        return new UserSelectionImpl(selectedValues, featureNames, null, null);

    }

    public Locale getOutputLocale() {
        return outputLocale;
    }

    /**
     * Returns a board taken in makeGraphboard to the shared pool.
     */
    public void release(Graphboard board) {
        pool.release(board);
    }
}
