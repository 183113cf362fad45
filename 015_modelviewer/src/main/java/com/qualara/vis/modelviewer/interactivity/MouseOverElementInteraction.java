/*
 * Turns mouse movement over a graphboard into temporary highlights, depending on the shown view.
 * In the CLUSTERSBASIC view it hit-tests the pointer and highlights a cluster name column or a
 * cell through the inherited helpers, or clears the attached MouseOverController. In the
 * NPAR_HYPOTHESISSUMMARY view it puts the row bar under the pointer into the data model's
 * highlight shapes, which NparMouseOverController paints. Other view types are ignored.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.Controller;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.component.ViewSwitcher;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.npar.HypothesisTestSummaryView;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Mouse over interaction support
 *
 */
public class MouseOverElementInteraction extends ElementInteraction
{
    public MouseOverElementInteraction(ModelViewerUIComponentImpl comp,
            ViewSwitcher viewSwitcher)
    {
        super(comp, viewSwitcher);
    }

    /**
     * Do mouse over selection
     *
     * @param e
     * @param gb
     */
    public void mouseOver(MouseEvent e, Graphboard gb)
    {
        // Only the view shown with flag true is considered; with no shown view nothing happens and
        // nothing is repainted.
        View view = View.getShownView(switcher.getViews(), true);
        if (view == null) {
            return;
        }
        Point pt = e.getPoint();
        // The pointer is converted from screen to visualization coordinates before hit testing.
        HitInfo[] items =
            gb.getVisualizationComponent().getHitDetector().getHits(
                gb.getVisualizationComponent().getNavigation().fromScreenToVis(
                    pt));
        boolean needRepaint = false;
        if (view.getType() == ViewType.CLUSTERSBASIC) {            
            
            boolean removeSel = false;

            needRepaint = true;
            // Events whose source is not this graphboard's visualization component clear the
            // highlights rather than add one.
            if (gb.getVisualizationComponent() == e.getSource()) {
                // A cluster name hit wins over a cell hit; a cell handler is tried only when the
                // name handler cannot handle the hits.
                ClusterNameSelectionHandler handler = new ClusterNameSelectionHandler(items, e);
                if (handler.canHandle()) {
                    processClusterNameHighlight(handler, gb);
                } else {
                    ClusterCellSelectionHandler handler1 = new ClusterCellSelectionHandler(items);
                    if (handler1.canHandle()) {
                        processClusterCellHighlight(handler1, gb, false);
                    } else {
                        removeSel = true;
                    }
                }
            } else {
                removeSel = true;
            }

            // When clearing, needRepaint takes the result of the clear, so the overlay is
            // repainted only if a highlight was actually removed.
            if (removeSel) {
                needRepaint = clearMouseOverHighlights(gb);
            }
        }  else if (view.getType() == ViewType.NPAR_HYPOTHESISSUMMARY) {
            HypothesisTestSummaryView nparView = (HypothesisTestSummaryView)view;
            // The highlight list is emptied on every move, so at most one row bar is highlighted
            // and moving off a row removes it; this branch always repaints.
            nparView.getDataModel().getHighLightShapes().clear();
            if (gb.getVisualizationComponent()==e.getSource()) {
                Shape rowBar = nparView.getRowSelectionShape(items,false);
                if (null != rowBar) nparView.getDataModel().getHighLightShapes().add(rowBar);
            }

            needRepaint = true;
        }
        if (needRepaint) {
            gb.getVisualizationComponent().repaintOverlay();
        }
    }

    private void processClusterNameHighlight(ClusterNameSelectionHandler handler,
            Graphboard gb) {
        // The rectangles of the hovered cluster columns are passed as an array to the inherited
        // updateMouseOverHighlights.
        ArrayList<Rectangle> rects = handler.getSelectedClusterColumnRects();
        Rectangle[] args = rects.toArray(new Rectangle[rects.size()]);
        updateMouseOverHighlights(gb,true,true,args);
    }

    /**
     * Clears the first non-empty MouseOverController among the graphboard's user controllers and
     * stops there, returning whether one was cleared. The top-level window's cursor is reset to
     * the default in every case.
     */
    private boolean clearMouseOverHighlights(Graphboard gb) {
        boolean clearedMO = false;
        Collection<Controller> cons = (Collection<Controller>) (Collection) gb.getVisualizationComponent().getVisualization().getUserControllers();
        for (Controller con : cons) {
            if (con instanceof MouseOverController) {
                MouseOverController moc = (MouseOverController) con;
                if (!moc.isEmpty()) {
                    moc.clear(null);
                    clearedMO = true;
                    break;
                }
            }
        }
        comp.getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
        return clearedMO;
    }
}
