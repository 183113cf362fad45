/*
 * Supplies the focus order and focus rectangle for the STEPSUMMARY view. The order is a copy of
 * the given items, and the rectangle belongs to the hit tied to the view's current hyperlink.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.view.View;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Handles focus in STEPSUMMARY view 
 * 
 */
public class StepSummaryFocusHandler extends FixedTableViewFocusHandler
{
    public StepSummaryFocusHandler(View forView, List<?> focusableItems) {
        super(forView);
        init(focusableItems);
    }
    
    private void init(List<?> focusableItems) {
        // A new list is made, so later changes to the caller's list do not change the focus order.
        orderedFocusItems = new ArrayList<Object>();
        orderedFocusItems.addAll(focusableItems);
    }

    
    @Override
    public Rectangle getFocusRect(VisualizationComponentImpl comp,
            Collection<HitInfo> items) {
        
        Rectangle r = null;
        // find the hit whose first case number matches the current link
        Hyperlink link = view.getDataModel().getCurrentLink(view.getClass());
        // With no current link, or no hit matching it, the method returns null.
        if (null != link) {
            for (Iterator<HitInfo> iter = items.iterator(); iter.hasNext();) {
                HitInfo hi = iter.next();
                if (null == hi.getCases())
                    continue;
                
                int casenum = hi.getCases()[0];
                // The link content is compared with the first case number written in decimal:
                // content "17" matches a hit whose cases begin with 17. A hit that has cases is
                // expected to have at least one case and one shape.
                if (link.getContent().equals(String.valueOf(casenum))) {
                    r = hi.getShapes()[0].getBounds();
                    break;
                }
            }
        }
        
        
        return r;
    }

}
