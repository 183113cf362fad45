/*
 * Places a Swing component, built by a class named in the specification, over a visualization and
 * repositions it on every overlay paint. The component is created once, by reflection, and added
 * to the visualization's JComponent; later paints reuse it. If the specification names a target
 * frame that exists among the frame specifications, the component is laid out over the screen
 * bounds of that frame's first hit shape, using the layout strategy reported by the interaction.
 * Otherwise it is stretched across the bottom of the view. A successful layout marks the
 * controller reusable, while specification changes, and a missing target shape, clear that mark.
 */
package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.implementation.AbstractController;
import com.qualara.vis.implementation.SwingInteraction;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.interaction.SwingControllerSpecification;
import com.qualara.vis.util.Log;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JComponent;

public class SwingController extends AbstractController
{
	/**
	 * Chooses how the component is placed over the target frame's bounds in refreshPanel.
	 */
	public enum LayoutStrategyType {defaultSetting,centerLeft};
    private SwingControllerSpecification spec;
    private Locale locale;
    /**
     * Computed once, right after the component is created, and not recomputed afterwards.
     */
    private boolean targetExist = false;
    private JComponent compHolder;
    private LayoutStrategyType layout;
    /**
     * Returned by canBeReused; set only by refreshPanel after a layout, and cleared by
     * specification events.
     */
    private boolean isReused = false;
    
    public SwingController(VisualizationComponent parentView, SwingControllerSpecification controllerSpec, Locale locale)
    {
        super(parentView, 500);
        spec = controllerSpec;
        this.locale = locale;
    }
    
    /**
     * Any specification change clears reusability until the next refresh lays the component out
     * again.
     */
    public void specificationChanged(SpecificationChangeEvent event)
    {
    	isReused = false;
    }
    
    public void specificationWasReplaced()
    {
    	isReused = false;
    }    
    
    /**
     * Active and inactive overlay painting both only reposition the component and draw nothing
     * with g2.
     */
    public void paintOverlay(Graphics2D g2)
    {
        refreshPanel();
    }
      
    public void paintOverlayInactive(Graphics2D g2)
    {
    	refreshPanel();
    }
    
    public javax.swing.JComponent getComponent()
    {
        return compHolder;
    }
    
    /**
     * The class named by spec.getFunction() must implement SwingInteraction and have a no-argument
     * constructor. Any failure is logged as a warning rather than thrown. A null component is kept
     * in compHolder, so creation is tried again on the next paint.
     */
    private javax.swing.JComponent createComponent(SwingControllerSpecification spec)
    {
    	if(compHolder != null)
    		return compHolder;
    	try
    	{
    		Class functionClass = Class.forName(spec.getFunction());
    		SwingInteraction interactionClass = (SwingInteraction) functionClass.newInstance();
    		compHolder = interactionClass.createComponent(component, locale);
    		layout = interactionClass.getLayoutStrategy();
    		if(compHolder == null)
    			return null;
    		compHolder.setOpaque(false);
            component.getJComponent().add(compHolder);
            // Runs after the component is added, so the target check is done only once per created
            // component.
            targetExist = targetExist();
    	}
    	catch (Exception e) 
    	{
    		Log.warning(e.toString());
		}
        return compHolder;
    }
    
    /**
     * Returns early with no layout when no component could be created.
     */
    private void refreshPanel()
    {
    	if(createComponent(spec) == null)
    		return;
    	else
    	{
    		Log.finer("Setting panel bounds");
    		if(targetExist)
    		{
    			HitInfo hitInfo = HitInfo.makeSimple(spec.getTargetFrame());
    			Collection collection = component.getHitDetector().getAllShapesFor(hitInfo, true);
    			if(collection.isEmpty())
    			{
    				isReused = false;
    			}
    			else
    			{
	    			Iterator iter = collection.iterator();
	    			// Only the first shape from the hit detector is used, even if the frame has
	    			// several.
	    			Shape targetFrame = (Shape)iter.next();
	    			Rectangle r = component.getNavigation().fromVisToScreen(targetFrame.getBounds());
	    			switch (layout)
					{
					case centerLeft:
						// Centers the component vertically when it is shorter than the frame:
						// frame y 100 and height 60 with preferred height 20 gives y 120. The
						// frame's height is kept and the width becomes the preferred width.
						Dimension pref = compHolder.getPreferredSize();
						if(pref.height < r.height)
							r.y = r.y + (r.height - pref.height) / 2;
						r.width = pref.width;
						compHolder.setBounds(r);
						break;
					case defaultSetting:
					default:				
						// Default placement uses the preferred size at the frame's top-left, moved
						// 5 pixels to the right.
						r.setSize(compHolder.getPreferredSize());
		    			r.setLocation(r.x + 5, r.y);
		    			compHolder.setBounds(r);
		    			break;
					}
	    			isReused = true;
    			}
    		}            
            else
            {
            	Dimension dim = ((VisualizationComponentImpl)component).getSize();
                // Without a target the component spans the full width, 28 pixels above the bottom
                // and 40 high; a 400-pixel-high view gives y 372.
                compHolder.setBounds(0, dim.height - 28, dim.width, 40);
                isReused = true;
            }
    		Log.finer("revalidating component");
    		component.getJComponent().revalidate();
    	}
    }
    
    /**
     * Matches the target by id against every FrameSpecification descendant of the visualization's
     * specification; it is false when no target frame is set.
     */
    private boolean targetExist()
    {
    	if (spec.getTargetFrame() == null)
    		return false;
    	Specification[] frameSpecs = component.getVisualization().getSpecification().findDescendantsOfType(FrameSpecification.class);
        for (int i = 0;i < frameSpecs.length;i++)
		{
        	Specification frame = frameSpecs[i];
			if(frame.getId().equals(spec.getTargetFrame().getId()))
				return true;
		}
        return false;
    }
    
    public boolean canBeReused() 
    { 
    	return isReused; 
    }
}
