/*
 * Turns key presses and focus changes on a graphboard into selection changes for two model viewer
 * views. In the clusters view, arrow keys move a cell selection across the grid of interval hits,
 * and Ctrl with space or comma selects the cluster name of the current cell. In the hypothesis
 * test summary view, up and down step the selected algorithm through the filtered list with
 * wrap-around. Hits come from the graphboard's hit detector, and the inherited process methods
 * apply the selection.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.component.ViewSwitcher;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.cluster.ClustersMainView;
import com.qualara.vis.modelviewer.view.npar.HypothesisTestSummaryView;
import com.qualara.vis.specification.element.IntervalSpecification;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;

public class KeyOnElementInteraction extends ElementInteraction{
    public KeyOnElementInteraction(final ModelViewerUIComponentImpl comp,
                                   final ViewSwitcher viewSwitcher) {
        super(comp, viewSwitcher);
    }

    /**
     * Returns true for the hypothesis test view on any key. For the clusters view it returns true
     * only when an arrow key found a cell to move to, and for any other view it returns false.
     */
    public boolean keyOn(final View v, final KeyEvent e, final Graphboard gb) {
        boolean clusterSelection = false;
        if (v instanceof ClustersMainView){
            clusterSelection = processClusterSelection((ClustersMainView)v, e, gb);
        }
        else if (v instanceof HypothesisTestSummaryView) {
           processHypothesisTestSelection((HypothesisTestSummaryView)v, e, gb);
            clusterSelection = true;
        }
        return clusterSelection;
    }

    public void focusOn(final View v, final Graphboard gb) {
        if (v instanceof ClustersMainView){
            Shape currentCell = ModelViewerController.getCurrentSelectedCell(gb);
            // A default cell is selected only when none is selected yet, so refocusing keeps the
            // existing selection.
            if (null == currentCell){
                Collection<HitInfo> hits = gb.getVisualizationComponent().getHitDetector().getItems();
                HitInfo firstCell = ClusterCellSelectionHandler.getDefaultCellToSelect(hits);
                ClusterCellSelectionHandler handler = new ClusterCellSelectionHandler(firstCell);
                processClusterCellSelection((ClustersMainView)v, gb, handler, false);
            }

        }
    }

    /**
     * Up or down key used to select the test result summary view
     */
    private void processHypothesisTestSelection(final HypothesisTestSummaryView v,
                                                final KeyEvent e, final Graphboard gb) {
        NparModel nparModel = v.getDataModel().getNparModel();
        Algorithm currentAlgorithm = nparModel.getSelectedAlgorithm();
        if(null == currentAlgorithm){
            return;
        }
        List<Algorithm> filteredAlgorithms = nparModel.getFilteredAlgorithms();
        if(filteredAlgorithms.isEmpty()){
            return;
        }
        // Gives -1 if the selected algorithm is not in the filtered list. Down then moves to 0,
        // and Up wraps to the last algorithm.
        int currentIndex = filteredAlgorithms.indexOf(currentAlgorithm);
        // With three algorithms, Down from index 2 gives 3 and wraps to 0, and Up from 0 gives -1
        // and wraps to 2.
        if(e.getKeyCode() == KeyEvent.VK_DOWN ){
            if(++currentIndex == filteredAlgorithms.size()){
                currentIndex = 0;
            }
        }else{
            if(KeyEvent.VK_UP == e.getKeyCode()){
                if(--currentIndex < 0){
                    currentIndex = filteredAlgorithms.size() -1;
                }
            }else{
                // Keys other than Up and Down leave the selection unchanged.
                return;
            }
        }
        HitDetector hd = gb.getVisualizationComponent().getHitDetector();
        //process the selection change, add blue border for the selected algorithm summary
        processRowSelectionOfHypothesisTestView(hd.getItems().toArray(new HitInfo[hd.getItems().size()]),
                                v, filteredAlgorithms.get(currentIndex), true, gb);
    }

    private boolean processClusterSelection(final ClustersMainView v, final KeyEvent e, final Graphboard gb) {
        boolean pressedKeyMatched = false;
        final int keyCode = e.getKeyCode();
        final Collection<HitInfo> hits = gb.getVisualizationComponent().getHitDetector().getItems();
        Shape currentCell = ModelViewerController.getCurrentSelectedCell(gb);
        // With Ctrl held, arrow keys are ignored; only space or comma act, and only when a cell is
        // already selected.
        if (e.isControlDown() == true) {
            if((keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_COMMA) && currentCell != null) {
                HitInfo hi = ClusterNameSelectionHandler.getRelatedClusterNameHit(currentCell.getBounds(), hits);
                ClusterNameSelectionHandler h = new ClusterNameSelectionHandler(hi, e,
                                                                                comp.getInteractionMedia().getSelectedHits());
                processClusterNameSelection(v, h, gb);
            }
        } else
            if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN
                  || keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
              HitInfo hi = null;
              if(currentCell == null){
                  // With no current cell, any arrow key selects the default cell instead of
                  // moving.
                  hi = ClusterCellSelectionHandler.getDefaultCellToSelect(hits);
              } else{
                  hi = getNextCell(e, currentCell, hits);
              }
              // A null hit, when there is no neighbour in the pressed direction, leaves the
              // selection unchanged and makes the method return false.
              if(hi != null){
                  ClusterCellSelectionHandler h = new ClusterCellSelectionHandler(hi);
                  processClusterCellSelection(v, gb, h, true);
                  pressedKeyMatched = true;
                  //make the current selected ClusterCell always visible on screen by below code
                  gb.getVisualizationComponent().getJComponent().
                      scrollRectToVisible(ClusterSelectionHandler.getRect(hi));
              }

          }
        //repaint the selection overlay
        gb.getVisualizationComponent().repaintOverlay();
        return pressedKeyMatched;
    }

    private HitInfo getNextCell(final KeyEvent e, final Shape currentCell,
                                final Collection<HitInfo> hits) {
        HitInfo hi = null;
        final int keyCode = e.getKeyCode();
        if (currentCell == null) {
            return null;
        }
        final Rectangle currentRect = currentCell.getBounds();
        // Picks the first hit, in hit detector order, that is an interval cell next to the current
        // one in the key's direction.
        for (HitInfo hit : hits) {
            if (hit.getSpecification() instanceof IntervalSpecification == false) {
                continue;
            }
            final Rectangle r = ClusterCellSelectionHandler.getRect(hit);
            // Rectangle.intersects rejects rectangles that only touch, so together with the checks
            // below a neighbour must overlap the current cell by exactly one pixel.
            if (r.intersects(currentRect) == false) {
                continue;
            }
            if (keyCode == KeyEvent.VK_UP) {
                // Above: the candidate has the same left edge, and its bottom reaches at most one
                // pixel past the current top. With current y 20 and candidate y 0, height 21, that
                // is 0 + 21 - 20 = 1.
                if (r.x == currentRect.x && r.y + r.height - currentRect.y <= 1) {
                    hi = hit;
                    break;
                }
            } else if (keyCode == KeyEvent.VK_RIGHT) {
                // Right: the candidate has the same top edge, and the current right edge reaches
                // at most one pixel into it.
                if (r.y == currentRect.y && currentRect.x + currentRect.width - r.x <= 1) {
                    hi =hit;
                    break;
                }
            } else if (keyCode == KeyEvent.VK_LEFT) {
                // Left mirrors the right check with the two rectangles swapped.
                if (r.y == currentRect.y && r.x + r.width - currentRect.x <= 1) {
                    hi = hit;
                    break;
                }
            } else if (keyCode == KeyEvent.VK_DOWN) {
                // Down mirrors the up check with the two rectangles swapped.
                if (r.x == currentRect.x && currentRect.y + currentRect.height - r.y <= 1) {
                    hi = hit;
                    break;
                }
            }

        }
        // Null when no cell matches or the key is not an arrow key.
        return hi;

    }
}
