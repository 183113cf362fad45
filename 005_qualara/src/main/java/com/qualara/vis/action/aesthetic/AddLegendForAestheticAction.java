package com.qualara.vis.action.aesthetic;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.legend.AbstractLegendAction;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Insert a Legend for an aesthetic onto the visualization.
 *
 */
public class AddLegendForAestheticAction extends AbstractLegendAction
{
    /** The class to be tested. */
    private final Class aestheticClass;
    /**
     * Read only in addNewLegendToContainer, so false gives legends created here no title child,
     * while reused legends are never given a title.
     */
    private boolean addTitle = true;

    /**
     * Legends any aesthetic type on the right, with no fixed title and a derived one added.
     */
    public AddLegendForAestheticAction()
    {
        // The null is passed as a String, so the name-taking constructor is chosen and the title
        // is derived from the aesthetic.
        this(null, LocationPartType.RIGHT, null);
    }

    /**
     * Creates a new AddLegendForAestheticAction.
     *
     * @param addTitle = True if the title should be added with the legend
     */
    public AddLegendForAestheticAction(boolean addTitle)
    {
        this(null, LocationPartType.RIGHT, addTitle);
    }

    /**
     * Creates a new AddLegendForAestheticAction.
     *
     * @param type a AestheticType specifying the Class of AestheticSpecification.
     */
    public AddLegendForAestheticAction(AestheticType type)
    {
        this(type, LocationPartType.RIGHT, null);
    }

    
    /**
     * Creates a new AddLegendForAestheticAction.
     *
     * @param type a AestheticType specifying the Class of AestheticSpecification.
     * @param addTitle = True if the title should be added with the legend
     */
    public AddLegendForAestheticAction(AestheticType type, boolean addTitle)
    {
        this(type, LocationPartType.RIGHT, addTitle);
    }
    
    /**
     * Creates a new AddLegendForAestheticAction.
     *
     * @param type a AestheticType specifying the Class of AestheticSpecification.
     * @param location a LocationPartType specifying where the Legend is to appear.
     */
    public AddLegendForAestheticAction(AestheticType type, LocationPartType location)
    {
        this(type, location, null);
    }
    
    /**
     * Creates a new AddLegendForAestheticAction.
     *
     * @param type a AestheticType specifying the Class of AestheticSpecification.
     * @param location a LocationPartType specifying where the Legend is to appear.
     * @param addTitle = True if the title should be added with the legend
     */
    public AddLegendForAestheticAction(AestheticType type, LocationPartType location, boolean addTitle)
    {
        // The name is null here, so a title, when addTitle is true, is derived from the
        // aesthetic's variable and summary.
        this(type, location, null);
        this.addTitle = addTitle;
    }
    
	/**
     * Creates a new AddLegendForAestheticAction.
     *
	 * @param type a AestheticType specifying the Class of AestheticSpecification
	 * @param location a LocationPartType specifying where the Legend is to appear
	 * @param name the title for the Legend, may be null.
	 */
	public AddLegendForAestheticAction( AestheticType type, LocationPartType location, String name )
	{
        // The null check must precede makeAesthetic, because a null type means every aesthetic
        // class matches.
        super(ACTS_ON_MULTIPLE_ELEMENTS, name, location);

        if (type == null)
            aestheticClass = null;
        else
	        aestheticClass = SetAestheticAction.makeAesthetic( type ).getClass();
	}

    /**
     * Apply this modification to the ElementSpecification
     *
     * If the element spec has no unlegended aesthetic of the correct type, nothing is done.
     *
     * The whole visualization is searched for existing legends, so that legends
     * off other elements in the same graph can be reused.
     *
     * Else a new legend is added.
     *
     * @param element the ElementSpecification to be modified
     * @param graph the GraphSpecification that <code>element</code> is on
     * @param visualization the root of the VisualizationSpecification
     * @return a Specification object representing this modification, or null if nothing was legended
     *
     */
    @Override
    public Specification modifyElement(ElementSpecification element, GraphSpecification graph , VisualizationSpecification visualization)
    {
        // Every legend in the visualization is gathered, so an aesthetic already targeted by a
        // legend on any graph is skipped.
        Collection<AestheticSpecification> aestheticsToLegend = findAestheticsUnlegended(getUnLegendableAesthetics(
                element.findDescendantsOfType(AestheticSpecification.class)),
                visualization.findDescendantsOfType(LegendSpecification.class), element);

        // Null tells the caller that nothing was legended.
        if (aestheticsToLegend.size() == 0)
            return null;

        LegendSpecification legend = null;

        // When several aesthetics are legended, only the legend used for the last one is returned.
        for ( AestheticSpecification aestheticSpec : aestheticsToLegend )
        {
            // find the legend with the same target domain and same target variable
            // and graph,
            LegendSpecification sameDomainLegendSpecification = findLegendWithSameDomain(
                    aestheticSpec, visualization);

            // The legend search runs again for each aesthetic, so one added by an earlier pass can
            // be shared by a later aesthetic with the same variable, domain and graph.
            if (sameDomainLegendSpecification == null)
            {
                // add a new legend to the container
                legend = addNewLegendToContainer(aestheticSpec, getContainerAttachedToGraph(graph));
            }
            else
            {
                // The existing legend is reused without a title change, even when addTitle is
                // true.
                sameDomainLegendSpecification.addLegendTarget(aestheticSpec);
                legend = sameDomainLegendSpecification;
            }
        }

        return legend;

    }
    
    /**
     * Find all unlegended aesthetics on element.
     * 
     * @param aestheticArray an array of AestheticSpecifications
     * @param legendArray an array of existing legends
     * @param element the ElementSpecifications to be searched.  Can be null (whence just search on aesthetic).
     * @return a <code>Collection</code> of <code>AestheticSpecification</code>
     */
    private Collection findAestheticsUnlegended( AestheticSpecification[] aestheticArray, LegendSpecification[] legendArray, ElementSpecification element )
    {
        LinkedList aestheticsUnLegended = new LinkedList();
        
        for (AestheticSpecification aestheticSpec : aestheticArray)
        {
            // if the aesthetic class matches, or a labeling whose parent matches, on the element
            if ((aestheticClass == null || aestheticClass.equals(aestheticSpec.getClass()) ||
            		(aestheticClass.equals(LabelingSpecification.class) && aestheticSpec.getParent().getClass().equals(aestheticClass))
            	)  &&
                (element == null || element == aestheticSpec.findAncestorOfType(ElementSpecification.class)))
            {
                boolean isLegended = isLegended(aestheticSpec, legendArray);

                if (!isLegended)
                    aestheticsUnLegended.add(aestheticSpec);            
            }
        }
        
        return aestheticsUnLegended;
    }


    /**
     * Add a new legend to the container.
     *
     * @param aestheticSpec the AestheticSpecification to be legended
     * @param container the container to hold the legend
     * @return a <code>LegendSpecification</code>
     */
    protected LegendSpecification addNewLegendToContainer(AestheticSpecification aestheticSpec,
                                                          ContainerFrameSpecification container)
    {
        LegendSpecification legendSpec = addLegendToContainer(container);

        // A fixed title wins; with none, the label comes from the variable plus its summary
        // method, where a missing summary gives a null method.
        if (addTitle)
        {
        	if (title != null)
        		legendSpec.setTitleChild(new LabelSpecification(title));
        	else
        	{
        		SummaryType summary = aestheticSpec.getSummaryChild() == null ? null : aestheticSpec.getSummaryChild().getMethod();
        		legendSpec.setTitleChild(ActionHelper.makeLabelSpecForVariable(aestheticSpec
                        .getVariable(), summary));
        	}
        }
        // The target is filled and attached after the title is set.
        LegendTargetSpecification target = new LegendTargetSpecification();
        
        target.setTarget(aestheticSpec);
        
        legendSpec.addLegendTarget(target);

        return legendSpec;
    }

    /**
     * Find the legend with the same target domain as this aesthetic.
     *
     * @param aestheticSpec the <code>AestheticSpecification</code> to check
     * @param visualSpec the <code>VisualizationSpecification</code> to search
     * @return a <code>LegendSpecification</code> if found, else null
     */
    private LegendSpecification findLegendWithSameDomain(AestheticSpecification aestheticSpec,
                                                         VisualizationSpecification visualSpec)
    {
        LegendSpecification legendWithSameDomain = null;

        // Want a legend on the same graph with a target that has
        // the same variable and the same domain as aestheticSpec
        VariableSpecification newSpecVariable = aestheticSpec.getVariable();
        DomainSpecification newSpecDomain = aestheticSpec.getDomain();
		GraphSpecification graph = (GraphSpecification) aestheticSpec
                .findAncestorOfType(GraphSpecification.class);

        LegendSpecification[] legendArray = visualSpec.findDescendantsOfType(LegendSpecification.class);

        for (LegendSpecification legendSpec : legendArray)
        {
            LegendTargetSpecification[] targets = legendSpec.getLegendTargetSpecifications();

            for (LegendTargetSpecification target : targets)
            {
                // The first legend with a target on this graph with the same variable and domain
                // wins, in the order findDescendantsOfType returns them.
                if (isSameGraph(graph, target) && isTargetVariable(newSpecVariable, target) && isTargetDomain(newSpecDomain, target))
                {
                    legendWithSameDomain = legendSpec;
                    break;
                }
            }

            if (legendWithSameDomain != null)
                break;
        }

        return legendWithSameDomain;
    }

    /**
     * Return true if the target has the same domain as the one supplied.
     */
    private boolean isTargetDomain(DomainSpecification domain, LegendTargetSpecification target)
    {
        // Identity is compared, not equality, so equal but distinct domain objects do not match; a
        // null domain on both sides matches.
        if (domain == target.getDomain())
            return true;
        
        boolean result = false;
        AestheticSpecification aesthetic = target.getAesthetic();
        if (aesthetic != null)
        {
            // Also covers a target that holds its domain through its aesthetic instead of
            // directly.
            result = aesthetic.getDomain() == domain;
        }

        return result;
    }
    /**
     * Check whether the supplied variable is the same as that targetted.
     *
     * @param variable a <code>VariableSpecification</code> to search for
     * @param target a <code>LegendTargetSpecification</code> to check
     * @return true if the <code>LegendTargetSpecification</code> has the same variable as <code>variable</code>
     */
    private boolean isTargetVariable(VariableSpecification variable, LegendTargetSpecification target)
    {
        boolean result = false;
        AestheticSpecification aesthetic = target.getAesthetic();

        if (aesthetic != null)
        {
            
            // Identity comparison; a target with no aesthetic never matches, even when both
            // variables are null.
            result = aesthetic.getVariable() == variable;
        }

        return result;
    }
	/**
	 * Check whether the element spec is on the same graph
	 * as we were called on.
	 */
	private boolean isSameGraph(GraphSpecification graph, LegendTargetSpecification target)
	{
		boolean result = false;
		ElementSpecification element = target.getElement();
		// An element target decides the match by its graph; only when there is none is the
		// aesthetic's graph checked.
		if (element != null)
		{
			// check if this element is on the graph we're looking at
			result = element.findAncestorOfType(GraphSpecification.class) == graph;
		}
		else
		{
			AestheticSpecification aesthetic = target.getAesthetic();
			if (aesthetic != null)
			{
				// check if this aesthetic is on the graph we're looking at
				result = aesthetic.findAncestorOfType(GraphSpecification.class) == graph;
			}
		}

		return result;
	}
}
