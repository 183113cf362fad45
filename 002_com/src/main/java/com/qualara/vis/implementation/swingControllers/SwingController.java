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
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Collection;
import java.util.Locale;

import javax.swing.JComponent;

/**
 *  SwingController<br>
 *  This controller is used to associate a swing component with a specified
 *  portion of the visualization. The swing component is created by the
 *  SwingInteraction named in the specification and is placed over the target
 *  frame, or at the bottom of the visualization if there is no target frame.
 * 
 * @see LayoutStrategyType
 *
 */

@Copyright(
        "\r\n\r\n"
                + "Licensed Materials - Property of Example Corp\r\n\r\n"
                + "Example Products: Visualization Platform\r\n\r\n"
                + "(C) Copyright Example Corp. 2003, 2011\r\n\r\n"
                + "US Government Users Restricted Rights - Use, duplication or\r\n"
                + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SwingController extends AbstractController {

    /**
     * Specify the layout strategy for aligning the swing component <br>
     * <b>defaultSetting:</b> Set the swing component at its preferred size,
     * slightly to the right of the top left corner of the original frame <br>
     * <b>topLeft: </b> Set the swing component at the top and the left of the
     * original frame
     * <b>centerLeft: </b> Center the swing component at the left of the original
     * frame
     */
    public enum LayoutStrategyType {
	defaultSetting, centerLeft, topLeft;
    }
    
    private LayoutStrategyType layout;
    private SwingControllerSpecification spec;
    private Locale locale;
    private boolean isReused = false;
    
    /**
     * Initialize the controller.
     * 
     * @param aComponent the VisualizationComponent that contains the element to which this controller is attached.
     * @param aSpecification the SwingControllerSpecification.
     * @param aLocale the locale passed on to the swing interaction.
     **/
    public SwingController(VisualizationComponent aComponent, SwingControllerSpecification aSpecification, Locale aLocale)
    {
        // The 500 is passed on to AbstractController unchanged.
        super(aComponent, 500);
        spec = aSpecification;
        this.locale = aLocale;
    }

	
    /**
     * Since the specification has changed, we must set isReused to false. 
     **/    
    public void specificationChanged(SpecificationChangeEvent event)
    {
        // Clearing the flag makes canBeReused() return false until the next successful layout in
        // refreshPanel().
        isReused = false;
    }


    /**
     * Since the specification was replaced, we must set isReused to false. 
     **/    
    public void specificationWasReplaced()
    {
        isReused = false;
    }
    
    /**
     * Check to see whether the controller may be reused.
     * If the underlying Specification has changed, do not allow reuse. 
     * @return true, if re-use is acceptable.
     **/    
    public boolean canBeReused()
    {
        // This is true only after refreshPanel() has positioned the component, and false again
        // after any change to the specification.
        return isReused;
    }


    /**
     * If active, refresh this component. 
     * @param g2 the Java2D graphics object.
     **/    
    public void paintOverlay(Graphics2D g2)
    {
        // Placement is recomputed on every overlay paint, whether or not the controller is active.
        refreshPanel(); 
    }
    
    /**
     * If in-active, still refresh this component.
     * @param g2 the Java2D graphics object.
     **/    
    public void paintOverlayInactive(Graphics2D g2)
    {
        refreshPanel(); 
    }
    
    /**
     * Get the JComponent associated with this controller, or null if none.
     * @return this controller's JComponent.
     **/    
    public JComponent getComponent()
    {
        return compHolder;
    }
    

    
    private JComponent compHolder;
    private boolean targetExist = false;

    
    private JComponent createComponent(SwingControllerSpecification aSpec) {
        // The component is created only once and cached, even after the specification changes.
        if (compHolder != null) {
            return compHolder;
        }

        Class clz;
        try {
            // Instantiate and get component
            clz = Class.forName(aSpec.getFunction());
            SwingInteraction swingInt = (SwingInteraction)clz.newInstance();
            compHolder = swingInt.createComponent(component, locale);
            layout = swingInt.getLayoutStrategy();
            if (compHolder == null)
                return null;

            // The component is kept even when an exception occurs after this point, so a later
            // call returns it without adding it to the visualization.
            compHolder.setOpaque(false);
            component.getJComponent().add(compHolder);

            // Find if the target exists
            targetExist = targetExist();
        } catch (Exception e) {
            Log.warning(e.toString());
        }
        return compHolder;
    }
    

    private void refreshPanel() 
    {
        JComponent comp = createComponent(spec);
        if (comp == null) 
        {
            return;
        }

        Log.finer("Setting panel bounds");
        if (targetExist) {
            HitInfo tInfo = HitInfo.makeSimple(spec.getTargetFrame());
            Collection coll = component.getHitDetector().getAllShapesFor(tInfo, true);
            // If the target frame has no drawn shape yet, nothing is moved and reuse stays off, so
            // the next paint tries again.
            if (coll.isEmpty()) {
                isReused = false;
            } else {
                Shape r = (Shape) coll.iterator().next();
                Rectangle scrRect =
                    component.getNavigation().fromVisToScreen(r.getBounds());
                switch (layout) {
                // We need to align the swing component at the center and at 
                // the left of the original frame
                case centerLeft:
                    Dimension dim = compHolder.getPreferredSize();
                    if (dim.height < scrRect.height) {
                        // For example, a frame 100 pixels high and a component 40 high gives an
                        // offset of 30, which centers the component vertically.
                        int diff = (scrRect.height - dim.height) / 2;
                        scrRect.y = scrRect.y + diff;
                    }
                    // Always set the swing component as its preferred size
                    scrRect.width = dim.width;
                    comp.setBounds(scrRect);
                    break;
                case topLeft:
                    // Always set the swing component as its preferred size
                    scrRect.setSize(compHolder.getPreferredSize());
                    // topLeft ignores the frame's position and uses the navigation offset instead.
                    scrRect.setLocation(component.getNavigation().getOffset().x,
                                        component.getNavigation().getOffset().y);
                    comp.setBounds(scrRect);
                    break;
                default:
                    // Always set the swing component as its preferred size
                    scrRect.setSize(compHolder.getPreferredSize());
                    scrRect.setLocation(scrRect.x+5, scrRect.y);
                    comp.setBounds(scrRect);
                    break;
                }
                isReused = true;
            }
        }
        else
        {
            // Place the component across the full width at the bottom of the visualization
      	    final Dimension Size = ( (VisualizationComponentImpl)component ).getSize();
      	    // The component is 40 pixels high but starts 28 pixels above the bottom edge, so 12
      	    // pixels fall below the visible area. This cast requires the component to be a
      	    // VisualizationComponentImpl.
      	    comp.setBounds(0, Size.height-28,
      		Size.width, 40);
            
            isReused = true;
        }
        Log.finer("revalidating component");
        component.getJComponent().revalidate();

    }

    private boolean targetExist() {
        if (spec.getTargetFrame() == null)
            return false;

        Specification[] collec =
            component.getVisualization().getSpecification().
            findDescendantsOfType(FrameSpecification.class);
        for (Specification spec : collec) 
        {
            // Target frames are matched by id, not by specification instance.
            if (spec.getId().equals(this.spec.getTargetFrame().getId())) 
            {
                return true;
            }
        }
        return false;
    }


}
