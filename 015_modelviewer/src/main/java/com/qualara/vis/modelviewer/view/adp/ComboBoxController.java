package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.implementation.AbstractController;
import com.qualara.vis.modelviewer.interactivity.RemoveAfterSwitchInterface;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Collection;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Places Swing combo boxes over the data points of the first element of the first graph and keeps
 * them in step with the controller's active state.
 */
class ComboBoxController extends AbstractController implements RemoveAfterSwitchInterface 
{
    /** Mapping from data indices to combo boxes that belong to these indices.
     */
    private Map<Object, JComponent>componentMap;

    /** Create a controller that aligns the stored components with the specified
     * component. Components without a parent are added to the aligned
     * component when they are placed.
     * @param  aligned  the component that determines the points where the
     *                  components are placed.
     * @see #setComponentMap
     */
    public ComboBoxController(VisualizationComponent aligned)
    {
        // The second argument is passed through to AbstractController unchanged.
        super(aligned, 1000);
    }

    /** Set the component map. The map should associate a data index with
     * a component that should be placed at that data index location.
     * @param  theMap   the mapping from data indices to components.
     * @see AbstractController#getHitDetector
     */
    public void setComponentMap(Map<Object, JComponent>theMap)
    {
        componentMap = theMap;
    }

    /**
     * Not used by this controller.
     * @param evt the notification event
     */
    public void specificationChanged(SpecificationChangeEvent evt)
    {
    }

    /**
     * Not used by this controller.
     */
    public void specificationWasReplaced()
    {
    }
    /**
     * Placing combos here, after painting, means hit shapes and screen positions are already up to
     * date.
     */
    public void paintOverlay(Graphics2D g2d)
    {
        //
         // We place the combo-boxes in the JComponent when we know that all
        // painting has been done.
        //
        ensureCombosAreReadyToBeDrawn();
    }

    @Override
    public void setActive(boolean isActive)
    {
    	super.setActive(isActive);
    	
    	// Assumes setComponentMap was called first; a null map throws here. Combos not yet placed
    	// stay hidden even when active.
    	for (JComponent aComboBox:componentMap.values())
    		aComboBox.setVisible(isActive && aComboBox.getParent() != null);
    }

    /**
     * Ensure that all combo boxes have been painted.
     */
    private void ensureCombosAreReadyToBeDrawn()
    {
        // Nothing is placed until a non-empty map is set.
        if (componentMap == null || componentMap.isEmpty())
            return;
        placeCombosOnVisualizationComponent();
    }

    /**
     * Make sure all the combos are on the visualization.
     */
    private void placeCombosOnVisualizationComponent()
    {
        VisualizationSpecification spec = component.getVisualization().getSpecification();
        GraphSpecification[] graphs = spec.findDescendantsOfType(GraphSpecification.class);
        // Only the first element of the first graph is used to resolve every index.
        ElementSpecification[] elements = graphs[0].getElementSpecifications();
        ElementSpecification e = elements[0];
        for(Object comboIndex: componentMap.keySet())
            placeComboOnVisiualizationComponent(comboIndex, e);
    }

    /**
     * Make sure a combo for a specific data index is on the visualization.
     *
     * @param index the data index for the combo
     * @param e the element specification for which the data index is valid
     */
    private void placeComboOnVisiualizationComponent(Object index, ElementSpecification e)
    {
        JComponent combo = componentMap.get(index);
        if (combo == null)
            return;
        // A combo is added to the visualization's JComponent the first time it is placed.
        if (combo.getParent() == null)
            component.getJComponent().add(combo);
        Rectangle bounds = getBounds(index, e);
        // With no shape for the index the combo is detached and hidden, so it is added again on a
        // later paint if the point returns.
        if (bounds == null)
        {
            combo.getParent().remove(combo);
            combo.setVisible(false);
        }
        else
        {
            combo.setBounds(bounds);
            // Visibility follows the controller's active flag rather than being forced on.
            combo.setVisible(active);
            combo.getParent().invalidate();
            combo.getParent().validate();
        }
    }

    /** Look up the bounds for the specified data point.
     * @param  index    the data index to look up bounds for.
     * @param  e        the element from which we can derive hits.
     * @return the bounding rectangle in screen coordinate space.
     */
    private Rectangle getBounds(Object index, ElementSpecification e)
    {
        // Map keys must be Integer data indices; any other key type throws ClassCastException.
        HitInfo info = HitInfo.makeSimple(e, new int[] {((Integer)index).intValue()});
        Collection hits = component.getHitDetector().getAllShapesFor(info, true);
        if (hits == null || hits.isEmpty())
            return null;
        // There can be more than one shape; the first one is used.
        return component.getNavigation().fromVisToScreen(((Shape) hits.iterator().next()).getBounds());
    }
}
