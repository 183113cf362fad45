/*
 * Finds the hit that stands for a Bayesian network node and turns it into node info or a shape.
 * The constructor picks from a hit array the last element hit that has cases and is not an edge.
 * canHandle reports whether one was found, and getBayesianNodeInfo and getTargetCellShape must be
 * called only after it returns true, since both read that hit. The static getCellTargetShape needs
 * no instance: it scans a hit collection for a point hit whose case array matches a node info's.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.modelviewer.datamodel.BayesianNodeInfo;
import com.qualara.vis.modelviewer.view.bayesian.BayesianNet;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import java.awt.Shape;
import java.util.Collection;
import java.util.Iterator;

public class BayesianNodeSelectionHandler {

    private HitInfo targetHit;


    public BayesianNodeSelectionHandler(HitInfo [] hitInfos) {
        targetHit = getHitInfoForBayesianNode(hitInfos);
    }
    
    /**
     * Returns null on null inputs, on null data cases or when nothing matches, and skips hits with
     * null or empty cases. Only the length and the first entry are compared, so node cases {3, 1}
     * match a hit with cases {3, 7}.
     */
    public static Shape getCellTargetShape( VisualizationComponent comp,
            Collection<HitInfo> hitInfos, BayesianNodeInfo nodeInfo) {
        if ( hitInfos == null || nodeInfo == null ) {
            return null;
        }
        if ( nodeInfo.getDataCases() == null ) {          
            return null;
        }
        Iterator<HitInfo> iter = hitInfos.iterator();
        while ( iter.hasNext() ) {
            HitInfo hin = iter.next();
            int [] cases = hin.getCases();
            if ( cases != null && cases.length > 0 ) {
                if ( cases.length != nodeInfo.getDataCases().length ) {
                    // different dimensions
                    continue;
                } else {
                    if (  nodeInfo.getDataCases()[0] == cases[0] ) {
                        // same shape
                        if ( hin.getSpecification() instanceof PointSpecification ) {
                            return hin.getShapes()[0];
                        }
                        continue;
                    }
                }
            }
        }       
        return null;
    }
    
    public boolean canHandle() {
        return (null != targetHit);
    }

    /**
     * The first case is an index into the net's node names, so cases {2, 0} give the third node
     * name.
     */
    public BayesianNodeInfo getBayesianNodeInfo(BayesianNet cptRenderer) {
        int[] cases = this.targetHit.getCases();
        int nodeIndex = cases[0];
        String nodeName = cptRenderer.getNodeNames()[nodeIndex];
        return new BayesianNodeInfo(nodeName,cases);
    }
    
    Shape getTargetCellShape() {
        return this.targetHit.getShapes()[0];
    }

    private HitInfo getHitInfoForBayesianNode(HitInfo[] hitInfos) {
        // take the last hit that is an element with cases and not an edge
        HitInfo hitInfo = null;
        for (int count = hitInfos.length - 1; 0 <= count; count--) {
            HitInfo hitInfo1 = hitInfos[count];
            if (hitInfo1.getCases() != null && hitInfo1.isElement()) {
             	if(!(hitInfo1.getSpecification() instanceof EdgeSpecification)) {
            		hitInfo = hitInfo1;
            		break;
            	}
            }
        }
        return hitInfo;
}

}
