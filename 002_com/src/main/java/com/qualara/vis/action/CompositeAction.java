package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.List;

/**
 * Runs several specification actions in order as a single action.
 * Targets set on this action are passed on to every contained
 * action; the result is that of the last contained action that
 * returned a non-null result.
 */
public class CompositeAction extends SpecificationAction
{
    private final SpecificationAction[] actions;

    /**
     * The array is kept as passed, not copied, so later changes to it change what runs.
     */
    public CompositeAction(SpecificationAction... actions)
    {
        super(ACTS_ON_WHOLE);
        this.actions = actions;
    }

    /**
     * The actions run in the order of the list; the list is copied.
     */
    public CompositeAction(List<? extends SpecificationAction> actions)
    {
        this(actions.toArray(new SpecificationAction[actions.size()]));
    }

    /**
     * Each setter forwards to every contained action so they all act on the same graph, element
     * and spec as this one.
     */
    public void setTargetElementIndex(int elementIndex)
    {
        super.setTargetElementIndex(elementIndex);
        for ( int i = 0; i < actions.length; i++ )
            actions[i].setTargetElementIndex( elementIndex);
    }

    public void setTargetGraphIndex(int graphIndex)
    {
        super.setTargetGraphIndex(graphIndex);
        for ( int i = 0; i < actions.length; i++ )
            actions[i].setTargetGraphIndex( graphIndex);
    }

    public void setTargetSpec(Specification targetSpec)
    {
        super.setTargetSpec(targetSpec);
        for ( int i = 0; i < actions.length; i++ )
            actions[i].setTargetSpec( targetSpec);
    }

    public void clearTargets()
    {
        super.clearTargets();
        for ( int i = 0; i < actions.length; i++ )
            actions[i].clearTargets();
    }

    public SpecificationActionResult modify(VisualizationSpecification spec)
        throws VisualizationException
    {
        // Stays null for an empty array or when every action returns null.
        SpecificationActionResult result = null;
        for ( int i = 0; i < actions.length; i++ )
        {
            SpecificationAction action = actions[i];
            SpecificationActionResult intermediate =
                action.modify(spec);
            // A null result never overwrites an earlier non-null one.
            if ( intermediate != null ) result = intermediate;
        }
        return result;
    }
}
