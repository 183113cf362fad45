/*
 * Builds the general toolbar palette: edit and interactive mode toggles, copy and print buttons,
 * an extract-template button shown only when the workbench preference is set, and an info item
 * that opens a selection view frame. Two model listeners ignore brushing events; the one added in
 * the constructor refreshes the selection view, and the one added in build enables the info item
 * and hides the view while editing is disabled. The view is refreshed only while its frame is
 * visible, by re-running picking on the last hit shape.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.processors.picking.InformationProcessor;

import java.awt.Shape;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class GeneralPalette extends Palette {
    
    private static final String HELP_ID = "graphboard_editing_intro";

    private Graphboard graphboard;

    /**
     * Shared by both model listeners, updateView and the modify action, which query its frame.
     */
    private final SelectionView view = new SelectionView();

    private PaletteItem paletteItem;

    public GeneralPalette(final Graphboard graphboard) {
        super("general", graphboard, GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.graphboard = graphboard;
        setName(PaletteInternationalization.getLocalizedMessage("generalPalette"));
        setMnemonic(KeyEvent.VK_G);
        graphboard.getModel().addListener(new NviznModelEventListener() {
            public void modelChanged(NviznModelEvent event) {
                // Brushing changes do not affect the selection shown, so they skip the refresh.
                if (event.getType() == NviznModelEvent.BRUSHED_CHANGED) {
                    return;
                }
                updateView();
            }
        });
        setHelpId(HELP_ID);
    }
    
    @Override
    public String[] getValidOrientation() {
        // Only top or bottom docking is allowed, matching the horizontal BoxLayout.
        return new String[]{"North", "South"};
    }

    @Override
    protected void build(final Graphboard graphboard) {

        GraphboardSwingActions actions = graphboard.getSwingActions();

        final String editMode = PaletteInternationalization.getLocalizedMessage("editMode");
        final String interactiveMode = PaletteInternationalization.getLocalizedMessage("interactiveMode");
        final String copyGraphTooltip = ActionInternationalization.getLocalizedMessage("copyGraph");
        final String copyGraphDataTooltip = ActionInternationalization.getLocalizedMessage("copyGraphData");
        final String printTooltip = ActionInternationalization.getLocalizedMessage("print");
        final String paletteItemTreeViewTooltip = ActionInternationalization.getLocalizedMessage("treeViewTooltip");

        add(makeToggleButton(actions.EDIT_MODE, editMode));
        add(makeToggleButton(actions.INTERACTIVE_MODE, interactiveMode));

        if (GraphboardPreferences.getBoolean("workbench", false)) {
            addButton(actions.EXTRACT_TEMPLATE, "extractButtonToolTip");
        }

        add(makeImageButton(actions.COPY_GRAPH, copyGraphTooltip));
        add(makeImageButton(actions.COPY_GRAPH_DATA, copyGraphDataTooltip));

        JButton printButton = makeImageButton(actions.PRINT, printTooltip);
        printButton.setIcon(actions.getGifIcon("print"));

        add(printButton);

        // Clicking the info item runs MyPaletteItemModifyAction, which shows the selection view.
        paletteItem = new PaletteInfoItem(graphboard, new MyPaletteItemModifyAction(), null);
        add(paletteItem.makeJointComponent(paletteItemTreeViewTooltip));

        graphboard.getModel().addListener(new NviznModelEventListener() {
            public void modelChanged(NviznModelEvent event) {
                if (event.getType() == NviznModelEvent.BRUSHED_CHANGED) {
                    return;
                }
                paletteItem.getMainButton().setEnabled(graphboard.isEditEnabled());
                // This can only keep the frame visible or hide it; the frame is shown only by the
                // modify action.
                if (view.getFrame().isVisible()) {
                    view.getFrame().setVisible(graphboard.isEditEnabled());
                }
            }
        });

    }

    /**
     * Fills the selection view from the last shape hit in the visualization, or with an empty
     * selection when there is none.
     */
    private void updateView() {
        // No work is done while the frame is hidden; the modify action calls this again right
        // after showing it.
        if (!view.getFrame().isVisible()) return;
        ItemInfo[] emptySelection = new ItemInfo[0];
        try {
            VisualizationComponent display = graphboard.getVisualizationComponent();
            HitDetector detector = display.getHitDetector();
            Shape lastShape = detector.getLastShape();
            if (lastShape == null) {
                view.setSelection(emptySelection);
            } else {
                // Picking runs on the last shape before the full click infos are read for it.
                InformationProcessor processor = InformationProcessor.getPickingProcessor(lastShape);
                display.getVisualization().runProcessor(processor);
                view.setSelection(detector.getFullClickInfos(lastShape));
            }
        } catch (VisualizationException e) {
            view.setSelection(emptySelection);
        }
    }

    private class MyPaletteItemModifyAction implements PaletteItemModifyAction {

        public boolean doModification(PaletteItem item, JComponent component) {

            JFrame frame = view.getFrame();
            // Places the frame relative to the component that was clicked before showing it.
            UiHelper.setDialogLocation(component, frame);
            frame.setVisible(true);
            updateView();

            return false;
        }

    }

}
