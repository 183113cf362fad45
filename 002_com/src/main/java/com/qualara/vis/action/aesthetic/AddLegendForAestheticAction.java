/*
 * Adds legends for an element's aesthetics that no legend shows yet, either by adding a target to
 * an existing legend or by creating a new one. For each element, modifyElement collects the
 * element's aesthetics and narrows them with getUnLegendableAesthetics. It then keeps those of the
 * configured class that belong directly to this element and are not already legended. Each
 * survivor joins the first legend with a target on the same graph, variable and domain. If no such
 * legend exists, a new legend is built in the container that getContainerAttachedToGraph returns.
 */
package com.qualara.vis.action.aesthetic;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.legend.AbstractLegendAction;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class AddLegendForAestheticAction extends AbstractLegendAction {
  /**
   * Null means every aesthetic class qualifies; otherwise the candidate's runtime class must equal
   * this class exactly, so a subclass of it does not match.
   */
  private final Class aestheticClass;
  /**
   * Only consulted when a new legend is created; legends that gain a target keep their title as it
   * is.
   */
  private boolean addTitle = true;
  
  /**
   * No aesthetic type, so aesthetics of any class are legended; the legend is placed on the right
   * with no explicit title.
   */
  public AddLegendForAestheticAction() {
    this( null, LocationPartType.RIGHT, (String)null );
  }  
 public AddLegendForAestheticAction(boolean addTitle) {
    this( null, LocationPartType.RIGHT, addTitle);
  }


  public AddLegendForAestheticAction( AestheticType aesthetic ) {
    this( aesthetic, LocationPartType.RIGHT, (String)null );
  }
  
  public AddLegendForAestheticAction( AestheticType aesthetic, boolean addTitle ) {
    this( aesthetic, LocationPartType.RIGHT, addTitle);
  }
  
  public AddLegendForAestheticAction( AestheticType aesthetic, LocationPartType location ) {
    this( aesthetic, location, (String)null );
  }
  
  public AddLegendForAestheticAction( AestheticType aesthetic, LocationPartType location, boolean addTitle ) {
    this( aesthetic, location, (String)null );
    // Set after delegation because the three-argument String constructor always leaves addTitle at
    // its default of true.
    this.addTitle = addTitle;
  }


   public AddLegendForAestheticAction( AestheticType aesthetic, LocationPartType location, String title ) {
    super( ACTS_ON_MULTIPLE_ELEMENTS, title, location );
    // The aesthetic type is turned into a class by building a throwaway instance, so matching
    // later uses the same class that SetAestheticAction would create.
    if (aesthetic == null)
      aestheticClass = null;
    else
      aestheticClass = SetAestheticAction.makeAesthetic(aesthetic).getClass();
  }
  
  public Specification modifyElement( ElementSpecification element,
                                      GraphSpecification graph,
                                      VisualizationSpecification spec) {
    AestheticSpecification[] aesthetics = 
      element.findDescendantsOfType(AestheticSpecification.class);
    // The inherited filter runs before the legended check, so only its output can receive a
    // legend.
    aesthetics = getUnLegendableAesthetics(aesthetics);
    // Legends are searched across the whole visualization, not just this graph, so a target held
    // by a legend anywhere counts as legended.
    LegendSpecification[] legends =
      spec.findDescendantsOfType(LegendSpecification.class);
    
    Collection needed = findAestheticsUnlegended( aesthetics, legends, element );
    // Returning null signals that nothing was changed for this element.
    if (needed.size() == 0)
      return null;
    
    Specification result = null;
    for (Iterator iterator = needed.iterator(); iterator.hasNext();) {
      AestheticSpecification aes = (AestheticSpecification) iterator.next();
      // The search is run afresh for each aesthetic, so a legend created earlier in this loop can
      // be reused if it is already reachable from spec.
      LegendSpecification legendSpec = findLegendWithSameDomain( aes, spec );
      if (legendSpec == null) {
        ContainerFrameSpecification container = getContainerAttachedToGraph(graph, spec);
        result = addNewLegendToContainer( aes, container );
      }  else {
        legendSpec.addLegendTarget( aes );
        result = legendSpec;
      }
    }

    // Only the legend touched by the last aesthetic is returned; with two needed aesthetics going
    // to different legends, the first one is not reported.
    return result;
  }


  private Collection findAestheticsUnlegended( AestheticSpecification[] aesthetics,
                                               LegendSpecification[] legends,
                                               ElementSpecification targetElement ) {
    LinkedList list = new LinkedList();
    for (int i = 0; i < aesthetics.length; i++) {
      AestheticSpecification candidate = aesthetics[i];
      // The identity check keeps only aesthetics whose element ancestor is this exact element; a
      // null target element accepts any.
      if ( (aestheticClass == null || aestheticClass.equals(candidate.getClass())) &&
           (targetElement == null || 
            targetElement == candidate.findAncestorOfType(ElementSpecification.class)
           )
         ) {
        if (!isLegended(candidate, legends)) {
          list.add(candidate);
        }
      }
    }
    return list;
  }

  protected LegendSpecification addNewLegendToContainer(AestheticSpecification aes, ContainerFrameSpecification container) {
    LegendSpecification legend = addLegendToContainer(container);
    if (addTitle) {
      String titleForLegend = title;
      // Without an explicit title the variable label is used, marked AUTO so that a template
      // applied to other data retitles it; when that is also null the legend gets no title child.
      if ( titleForLegend == null)
        titleForLegend = ActionHelper.getLabel(aes.getVariable());
      // The variable label also records the summary method when the aesthetic has a summary child,
      // otherwise null is passed.
      if ( titleForLegend != null)
        legend.setTitleChild(ActionHelper.makeLabelSpecForVariable(aes.getVariable(),
            aes.getSummaryChild() == null ? null : aes.getSummaryChild().getMethod()));
      // With an explicit title both calls run and this plain label is set last; when addTitle is
      // false neither runs and the legend has no title child.
      if ( title != null)
        legend.setTitleChild(new LabelSpecification(title));

    }
    // The aesthetic is wrapped in a new target here, whereas the existing-legend path passes the
    // aesthetic straight to addLegendTarget.
    LegendTargetSpecification legendTarget = new LegendTargetSpecification();
    legendTarget.setTarget( aes );
    legend.addLegendTarget( legendTarget );
    return legend;
  }

  
  private LegendSpecification findLegendWithSameDomain( AestheticSpecification aestheticSpec, VisualizationSpecification visSpec ) {
    VariableSpecification varSpec = aestheticSpec.getVariable();
    DomainSpecification domain = aestheticSpec.getDomain();
    GraphSpecification graphSpec = aestheticSpec.findAncestorOfType(GraphSpecification.class);
    
    LegendSpecification[] legendSpecs =
        visSpec.findDescendantsOfType(LegendSpecification.class);
    for (int i = 0; i < legendSpecs.length; i++) {
      LegendTargetSpecification[] targets = legendSpecs[i].getLegendTargetSpecifications();
      for (int j = 0; j < targets.length; j++) {
        // All three checks must hold for one target; the first matching legend in descendant order
        // wins.
        if ( isSameGraph( graphSpec, targets[j] ) && isTargetVariable( varSpec, targets[j]) 
              && isTargetDomain( domain, targets[j]) ) {
          return legendSpecs[i];
        }
      }
    }
    return null;
  }

  private boolean isTargetDomain(DomainSpecification domain, LegendTargetSpecification target) {
    // Identity comparison, so two null domains count as the same domain.
    if (domain == target.getDomain())
      return true;
    boolean isSameDomain = false;
    AestheticSpecification aestheticSpec = target.getAesthetic();
    if (aestheticSpec != null) {
      isSameDomain = aestheticSpec.getDomain() == domain;
    }
    return isSameDomain;
  }

  private boolean isSameGraph( GraphSpecification graphSpec, LegendTargetSpecification target ) {
    boolean isSameGraph = false;
    ElementSpecification elementSpec = target.getElement();
    // The target's element takes precedence; its aesthetic is used only when no element is set,
    // and a target with neither never matches.
    if (elementSpec != null) {
      isSameGraph = (elementSpec.findAncestorOfType(GraphSpecification.class) == graphSpec);
    } else {
      AestheticSpecification aestheticSpec = target.getAesthetic();
      if (aestheticSpec != null) {
        isSameGraph = (aestheticSpec.findAncestorOfType(GraphSpecification.class) == graphSpec);
      }
    }
    return isSameGraph;
  }

  private boolean isTargetVariable(VariableSpecification varSpec, LegendTargetSpecification target) {
    boolean isSameVariable = false;
    AestheticSpecification aestheticSpec = target.getAesthetic();
    // Variables are compared by identity, and a target without an aesthetic never matches, even if
    // it names an element.
    if (aestheticSpec != null) {
      isSameVariable = aestheticSpec.getVariable() == varSpec;
    }
    return isSameVariable;
  }

}
