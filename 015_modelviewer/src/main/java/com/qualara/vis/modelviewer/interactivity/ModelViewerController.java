/*
 * Keeps the model viewer's overlay highlights in step with the DataModel's selection.
 * rebuildSelectionIfNecessary compares what it last drew (a cluster cell, a list of cluster names,
 * a Bayesian node) with what the data model now holds, and redraws only the parts that differ. The
 * displayed* fields hold that record, and finishedBuild empties them so the next rebuild starts
 * from nothing. getCurrentSelectedCell lets other code find the cell shape held by whichever
 * ModelViewerController is attached to a graphboard.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.component.BuildReporter;
import com.qualara.vis.modelviewer.datamodel.BayesianNodeInfo;
import com.qualara.vis.modelviewer.datamodel.ClusterCellInfo;
import com.qualara.vis.modelviewer.datamodel.DataModel;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Controller used in Model Viewer
 *
 */
public class ModelViewerController extends ModelViewerBaseController 
    implements BuildReporter
{
    /**
     * Alpha 120 of 255 makes the name fill partly transparent, so whatever lies beneath still
     * shows through.
     */
    final static private Color SEL_FILL_COLOR = new Color(250, 199, 98, 120);
    final static private Color HIGHLIGHT_STROKE_COLOR = new Color(250, 173, 20);

    final private DataModel dataModel;
    /**
     * Holds only names that actually got a highlight. A name whose shape was not found is left
     * out, so the list then differs from the selected subsets and the next rebuild tries again.
     */
    final private List<String> displayedClusterNames = new LinkedList<String>();
    private ClusterCellInfo displayedClusterCell = null;
    private BayesianNodeInfo displayedCPTNode = null;



    /**
     * Resetting the record means any non-null cell or node, or any non-empty name list, in the
     * data model counts as changed on the next rebuild. Null selections and an empty name list
     * still compare equal and draw nothing.
     */
    public void finishedBuild() {
        displayedClusterNames.clear();
        displayedClusterCell = null;
        displayedCPTNode = null;
    }
    
    /**
     * Removes a single selection shape from the overlay.
     * @param selection
     */
    public void removeSelection(Shape selection) {
        ontop.remove(selection);
    }

    /**
     * Registers itself with the component as a BuildReporter; finishedBuild is the callback that
     * resets the displayed state.
     */
    public ModelViewerController(VisualizationComponent component, DataModel dataModel) {
        super(component);
        this.dataModel = dataModel;
        component.addBuildListener(this);
    }

    @Override
    protected void rebuildSelectionIfNecessary() {
        Collection<HitInfo> itemsIter = component.getHitDetector().getItems();

        // highlight selected cell if necessary
        if (displayedClusterCell != dataModel.getClusterCellInfo()) {
            clear(SelectionType.CELL);
            displayedClusterCell = null;
            Rectangle cellShape = ClusterCellSelectionHandler.getCellTargetShape(itemsIter, dataModel.getClusterCellInfo());
            // No shape means the cell is not among the current hits, and displayedClusterCell
            // stays null so a later call tries again.
            if (cellShape != null) {
                addSelection(cellShape, false, null, STROKE_COLOR, OUTLINE, SelectionType.CELL);
                displayedClusterCell = dataModel.getClusterCellInfo();
            }
        }
        // highlight selected cluster names if necessary
        if (!displayedClusterNames.equals(dataModel.getSelectedSubsets())) {
            clear(SelectionType.NAME);
            displayedClusterNames.clear();
            for (String name : dataModel.getSelectedSubsets()) {
                Rectangle shapes = ClusterNameSelectionHandler.getClusterTargetShapes(itemsIter, name, component.getVisualization().getSpecification());
                if (shapes != null) {
                    addSelection(shapes, true, SEL_FILL_COLOR, null, null, SelectionType.NAME);
                    displayedClusterNames.add(name);
                }
            }
        }
        // highlight Bayesian Network cell if necessary
        if (displayedCPTNode != dataModel.getBayesianNodeInfo()) {
            clear(SelectionType.CELL);
            displayedCPTNode = null;
            // Uses the same reference check as the cluster cell, but BayesianNodeSelectionHandler
            // finds the target shape from the component as well as the hit items.
            Shape shape = BayesianNodeSelectionHandler.getCellTargetShape(component, itemsIter, dataModel.getBayesianNodeInfo());
            if (shape != null) {
                addSelection(shape, false, null, HIGHLIGHT_STROKE_COLOR, OUTLINE, SelectionType.CELL);
                displayedCPTNode = dataModel.getBayesianNodeInfo();
            }
        }
    }
    
    /**
     * Returns the cell shape currently selected by a ModelViewerController of the graphboard.
     * 
     * @param gb
     * @return
     */
    public static Shape getCurrentSelectedCell(Graphboard gb) {
        Shape shape = null;
        // The double cast through the raw Collection lets the user controllers be iterated as
        // Controller objects.
        Collection<Controller> cons = (Collection<Controller>) (Collection) gb.getVisualizationComponent().getVisualization().getUserControllers();
        for (Controller con : cons) {
            // Returns the first non-null shape among the attached ModelViewerControllers, or null
            // when there are none or none has a cell.
            if (con instanceof ModelViewerController) {
                shape = ((ModelViewerController) con).getCurrentCellShape(false);
                if (shape != null) {
                    break;
                }
            }
        }
        return shape;
    }
}
