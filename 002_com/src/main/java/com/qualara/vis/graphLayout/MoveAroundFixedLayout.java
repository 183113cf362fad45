/*
 * Pushes each non-fixed node that shares a link with a fixed node to whichever of eight spots
 * around the fixed node overlaps the fewest other nodes. The spots are four corners and four side
 * midpoints. step visits the links in random order and passes the movable node to tryMove. tryMove
 * counts the node's current overlaps and asks getBestLocation for a better spot. getBestLocation
 * places each spot in the shared trial rectangle through setTrialRectangle, keeps only spots
 * inside bounds, and the node is then shifted by the offset to the chosen spot.
 */
package com.qualara.vis.graphLayout;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Random;

public class MoveAroundFixedLayout
extends GraphLayout
{

    /**
     * Entries are direction signs, corners first and then sides. The 0.71 entries place the corner
     * spots closer in; they are used when the fixed shape is not a Rectangle2D.
     */
    private static final double[][] rlocations = {{1, -1},{1, 1},{-1, -1},{-1, 1}, {1, 0},{0, -1},{0, 1},{-1, 0}};
    private static final double[][] clocations = {{0.71, -0.71},{0.71, 0.71},{-0.71, -0.71},{-0.71, 0.71}, {1, 0},{0, -1},{0, 1},{-1, 0}};

    private final double MARGIN = 1;

    private final Link[] links;

    private Rectangle2D trial = new Rectangle2D.Double();

    public MoveAroundFixedLayout(final Node[] nodes, Link[] links, final Rectangle2D bounds, final Random random, RectangleTree tree){
        super("Move around Fixed", nodes, links, random, bounds, tree);
        this.LINK_LENGTH_POTENTIAL = 0;
        this.links = links;
    }

    public void step() {
        final int[] order = makeRandomOrder(links.length);

        for(int i = 0; i < links.length; i++) {
            Node from = links[order[i]].getFrom();
            Node to   = links[order[i]].getTo();

            // Only links with exactly one fixed end are acted on; links with both ends fixed or
            // both ends free are skipped.
            if(from.isFixed() && !to.isFixed()){
                tryMove(to, from);
            } else if(to.isFixed() && !from.isFixed()){
                tryMove(from, to);
            }
        }
    }

    private void tryMove(Node movable, Node fixed){
        Rectangle2D moveableBounds = movable.getBounds();
        final double intersections = countIntersectionsWithNodes(moveableBounds) - 1;

        // A move is only tried when the adjusted count exceeds 0.1.
        if(intersections > 0.1){
            Rectangle2D loc = getBestLocation(intersections, fixed, moveableBounds);
            if(loc != null){
                moveNode(movable, loc.getX() - moveableBounds.getX(), loc.getY() - moveableBounds.getY());
            }
        }
    }

    private Rectangle2D getBestLocation(double intersections, Node fixed, Rectangle2D moveableBounds){
        Rectangle2D bestTrial = null;
        double bestIntersections = intersections;

        // Returns at once on the first spot with no overlaps. Otherwise it keeps a clone of the
        // best spot so far, because trial is overwritten on every call. It returns null when no
        // spot beats the starting count.
        for(int i = 0; i < rlocations.length; i++){
            setTrialRectangle(i,
                              fixed.getShape(), fixed.getBounds(),
                              moveableBounds);
            if(bounds.contains(trial)){
                double trialIntersections = countIntersectionsWithNodes(trial);

                if(trialIntersections < 0.1){
                    // The shared trial itself is returned here; tryMove reads it before any
                    // further setTrialRectangle call.
                    return trial; // perfect
                } else if(trialIntersections < bestIntersections){
                    bestIntersections = trialIntersections;
                    bestTrial = (Rectangle2D)trial.clone(); // best so far
                }
            }
        }
        return bestTrial;
    }

    private void setTrialRectangle(int position, Shape fixedShape, Rectangle2D fixedBounds, Rectangle2D moveableBounds){
        final double[] p = fixedShape instanceof Rectangle2D ? rlocations[position] : clocations[position];

        double x,y;

        // Example with fixed centre x 10, fixed width 4, movable width 2 and p[0] of -1: x = 10 -
        // 2 - 2 - 1 = 5. The movable node then ends at 7, one MARGIN left of the fixed left edge
        // at 8. With p[0] of 0, x = 9, which centres it.
        if(p[0] < 0){
            x = fixedBounds.getCenterX() + (p[0] * fixedBounds.getWidth()/2) - moveableBounds.getWidth() - MARGIN;
        } else if(p[0] > 0) {
            x = fixedBounds.getCenterX() + (p[0] * fixedBounds.getWidth()/2) + MARGIN;
        } else {
            x = fixedBounds.getCenterX() - moveableBounds.getWidth()/2;
        }

        if(p[1] < 0){
            y = fixedBounds.getCenterY() + (p[1] * fixedBounds.getHeight()/2) - moveableBounds.getHeight() - MARGIN;
        } else if(p[1] > 0) {
            y = fixedBounds.getCenterY() + (p[1] * fixedBounds.getHeight()/2) + MARGIN;
        } else {
            y = fixedBounds.getCenterY() - moveableBounds.getHeight()/2;
        }

        trial.setRect(x, y, moveableBounds.getWidth(), moveableBounds.getHeight());
    }

}
