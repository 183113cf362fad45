/*
 * Provides a toggle action that switches one kind of brush or guide controller (lasso, line or
 * rectangle) on or off in the visualization specification held by a graphboard model. The action
 * listens to model events. Each specification change re-checks whether the target graph can host
 * that controller kind, and mirrors the active flag of a matching interaction. When performed, it
 * flips existing matching interactions and turns the other controller kinds off. If no matching
 * interaction exists, it builds new ones; for the lasso this is one brushing specification per
 * suitable element, with a highlight aesthetic chosen from the element's type and aesthetics. A
 * successful action ends by firing a model change, so listeners, this one included, refresh.
 */
package com.qualara.vis.graphboard.actions.guide;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.Attribute;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.specification.coordinate.ParallelCoordinatesSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.BoundarySpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.interaction.LineGuideControllerSpecification;
import com.qualara.vis.specification.interaction.RectangleGuideControllerSpecification;
import com.qualara.vis.specification.interaction.SelectionModeType;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Icon;

/**
 * Toggle visibility of a type of controllers according to the selected brush type.
 */
public class GuidesVisibilityAction extends StatefulAction implements NviznModelEventListener {

  private static final String PREFERENCES_LAST = "guidesVisibility-last-type";

  /** The chart model where interactivity is drawn to */
  private final Graphboard graphboard;

  /** The controller types are identified by the controller specifications */
  public static enum BrushType {
    /**
     * Each constant pairs with the interaction specification class that represents it; LASSO
     * shares its class with brushing specifications in other modes, so isInstance also checks the
     * selection mode.
     */
    LASSO(BrushingSpecification.class), LINE(LineGuideControllerSpecification.class), RECTANGLE(
        RectangleGuideControllerSpecification.class);

    private final Class interactionClass;

    BrushType(final Class clazz) {
      interactionClass = clazz;
    }

    /**
     * Use the specification classes to identify a specific BrushType (brush/controller type)
     *
     * @param spec The interation specfication
     * @return True if the spec is of the brush type
     */
    boolean isInstance(final InteractionSpecification spec) {
      // Class.isInstance is false for null, so a null spec is never counted as any brush type.
      if (!interactionClass.isInstance(spec)) {
        return false;
      }
      if (interactionClass == BrushingSpecification.class) {
        final SelectionModeType mode = ((BrushingSpecification) spec)
            .getSelectionMode();
        // A brushing spec with no selection mode counts as a lasso; one with any other mode
        // belongs to none of the three types.
        return mode == null || mode == SelectionModeType.LASSO;
      }
      return true;
    }
  }

  /**
   * Fixed for the life of the action; every lookup, toggle and creation step filters interactions
   * by this kind.
   */
  private final BrushType type;

  /**
   * Registers as a model listener and immediately runs modelChanged with a synthetic
   * specification-changed event, so the enabled and active states are correct before the first
   * real event arrives.
   */
  public GuidesVisibilityAction(final Graphboard chartModelInput, final BrushType typeInput, final Icon icon) {
    super(null, icon);
    graphboard = chartModelInput;
    type = typeInput;
    // Register to get model events
    graphboard.getModel().addListener(this);
    // Must come after graphboard and type are assigned, because modelChanged reads both.
    modelChanged(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
  }

  /*
   * @see com.qualara.vis.graphboard.vismodel.NviznModelEventListener#modelChanged(com.qualara.vis.graphboard.vismodel.NviznModelEvent)
   */
  @Override
  public void modelChanged(NviznModelEvent event) {
    // In edit mode the action is disabled whatever the event type, and the active state is left as
    // it was.
    if (graphboard.isEditEnabled()) {
      setEnabled(false);
      return;
    }

    // For brushing changes the enabled and active states from the previous event are kept
    // unchanged.
    if (event.getType() == NviznModelEvent.BRUSHED_CHANGED) {
      return; // Nothing to do for brushing changes.
    }

    final VisualizationSpecification vizSpec;
    try {
      vizSpec = graphboard.getModel().getVisualizationSpecification();
    } catch (NviznModelException ex) {
      Log.warning("Error getting the visualization: " + ex.toString());
      setEnabled(false);
      return;
    }
    // With no visualization there is no graph to show guides on.
    if (vizSpec == null) {
      setEnabled(false);
      return;
    }
    // The graph under the current hit item is preferred; a null result disables the action.
    final GraphSpecification graph = getTargetGraph(vizSpec);
    if (graph == null) {
      setEnabled(false);
      return;
    }
    // The active state is read from the specification only when the controller is allowed; a
    // disabled action always reports inactive, so a toggle never shows as pressed while unusable.
    setEnabled(allowedForGraph(graph));
    if (isEnabled()) {
      setActive(getControllerActive(vizSpec.getInteractionSpecifications()));
    } else {
      setActive(false);
    }
  }

  /*
   * @see com.qualara.vis.graphboard.actions.StatefulAction#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    final VisualizationSpecification vizSpec;
    try {
      vizSpec = graphboard.getModel().getVisualizationSpecification();
    } catch (NviznModelException ex) {
      Log.warning("Error getting the visualization: " + ex.toString());
      return;
    }
    final InteractionSpecification[] specs = vizSpec.getInteractionSpecifications();
    // Turning off only deactivates matching interactions and removes nothing from the
    // specification, so a later toggle reuses them.
    if (isActive()) {
      setControllerStatus(specs, Boolean.FALSE);
    } else {
      // setControllerStatus returns false when no interaction of this kind exists, and by then it
      // has already deactivated the other controller kinds, so only this kind can be active after
      // the toggle.
      if (!setControllerStatus(specs, Boolean.TRUE)) {
        // If the controller of this type has not already been specified, create one now
        if (type == BrushType.LINE) {
          addInteraction(new LineGuideControllerSpecification(), vizSpec);
        } else if (type == BrushType.RECTANGLE) {
          addInteraction(new RectangleGuideControllerSpecification(), vizSpec);
        } else if (type == BrushType.LASSO) {
          // A lasso needs one brushing interaction per element; elements with attach or
          // distribution statistics are skipped, and so is any element without source data.
          final Collection<ElementSpecification> exampleElements = getLassoElements(getTargetGraph(vizSpec));
          for (ElementSpecification element : exampleElements) {
            final DataSpecification sourceData = ActionHelper.getSourceForElement(element);
            if (sourceData == null) {
              continue;
            }
            addInteraction(makeBrushController(sourceData, element), vizSpec);
          }
        } else {
          throw new IllegalStateException("Unknown type: " + type);
        }
      }
    }
    // Fired even when nothing was added, for example a lasso with no eligible elements; the event
    // also reaches modelChanged, which recomputes the active state from the updated specification.
    graphboard.getModel().fireChanged();
  }

  /**
   * New interactions are marked active before being added, so getControllerActive reads them as on
   * when the change event arrives.
   */
  private void addInteraction(final InteractionSpecification interaction, final VisualizationSpecification visSpec) {
    interaction.setActive(Boolean.TRUE);
    visSpec.addInteraction(interaction);
  }

  /**
   * Checks run in order: transforms of the first coordinates specification, then dimension count,
   * then the per-type test. For example, a polar chart fails the first step for every type, and a
   * three-dimensional chart fails LINE and RECTANGLE but can still allow LASSO.
   */
  private boolean allowedForGraph(final GraphSpecification graphSpec) {
    final CoordinatesSpecification coordinateSpec = graphSpec.getCoordinatesSpecifications()[0];
    for (CoordinateTransformSpecification transformSpec : coordinateSpec.getCoordinateTransformSpecifications()) {
      if (transformSpec instanceof PolarTransformSpecification
          || transformSpec instanceof ParallelCoordinatesSpecification) {
        return false; // Polar and parallel coordinates are not supported
      }
    }
    if (type != BrushType.LASSO && coordinateSpec.getDimensionSpecifications().length != 2) {
      return false; // These two-dimension controllers are only valid in two-D graphs
    }
    if (type == BrushType.LINE) {
      return isOkForLineGuideController(graphSpec);
    } else if (type == BrushType.RECTANGLE) {
      return isOkForRectangleGuideController(graphSpec);
    } else if (type == BrushType.LASSO) {
      return isOkForLassoController(graphSpec);
    } else {
      return true;
    }
  }

  /**
   * Rejects templated charts whose purpose mentions count in any letter case, any graph holding an
   * interval element, and any element with a centering, stacking, piling or intersection position
   * modifier; otherwise it requires at least one element with a Y variable.
   */
  private boolean isOkForRectangleGuideController(final GraphSpecification graphSpec) {
    boolean emptyY = false;
    for (ExtensionSpecification topSpec : graphSpec.getTop().getExtensionSpecifications()) {
      final Attribute template = topSpec.getAttribute("template");
      if (template != null) {
        final Attribute purpose = topSpec.getAttribute("purpose");
        if (purpose != null && purpose.toString().toLowerCase().contains("count")) {
          return false; // This is a templated count chart
        }
      }
    }
    // Rejection is per element but applies to the whole graph, so a single stacked element
    // disables the rectangle for every element.
    for (ElementSpecification spec : graphSpec.getElementSpecifications()) {
      if (spec instanceof IntervalSpecification) {
        return false; // Skip intervals.
      }
      final PositionModifierType modifier = spec.getPositionModifier();
      if (modifier == PositionModifierType.CENTER || modifier == PositionModifierType.CENTER_STACKED
          || modifier == PositionModifierType.MINUS_INTERSECTION || modifier == PositionModifierType.PILE
          || modifier == PositionModifierType.STACK || modifier == PositionModifierType.STACK_INTERPOLATING) {
        return false;
      }
      if (spec.getY() != null) {
        emptyY = true;
      }
    }
    // emptyY is true here only if some element had a non-null Y, so a graph whose elements all
    // lack Y returns false.
    return emptyY;
  }

  /**
   * Line controllers make sense only in absence of graph layout statistics
   */
  private boolean isOkForLineGuideController(final GraphSpecification graphSpec) {
    // Searches all descendants of the graph, so a layout statistic on any element rules the line
    // guide out.
    return graphSpec.findDescendantsOfType(GraphLayoutStatisticSpecification.class).length == 0;
  }

  /**
   * Allowed as soon as one element has source data; this is looser than getLassoElements, so an
   * enabled lasso may create no brushes when every sourced element has an attach or distribution
   * statistic.
   */
  private boolean isOkForLassoController(final GraphSpecification graphSpec) {
    final ElementSpecification[] elements = graphSpec.getElementSpecifications();
    for (ElementSpecification element : elements) {
      final DataSpecification data = ActionHelper.getSourceForElement(element);
      if (data != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return The elements without attach or distribution statistics, which can take a lasso controller
   */
  private Collection<ElementSpecification> getLassoElements(final GraphSpecification graphSpec) {

    final Collection<ElementSpecification> results = new LinkedList<ElementSpecification>();
    for (ElementSpecification elemSpec : graphSpec.getElementSpecifications()) {

      boolean allowable = true;
      final StatisticSpecification[] statSpecs = elemSpec.getStatistics();
      // Either kind of statistic anywhere in the element's list excludes it; the remaining
      // statistics cannot restore it.
      for (StatisticSpecification stat : statSpecs) {
        if (stat instanceof AttachSpecification) {
          allowable = false;
        }
        if (stat instanceof DistributionStatisticSpecification) {
          allowable = false;
        }
      }

      if (allowable) {
        results.add(elemSpec);
      }
    }
    return results;
  }
  
  /**
   * Only the first matching interaction decides; a null active flag counts as on, because only an
   * explicit FALSE reads as off.
   */
  private boolean getControllerActive(final InteractionSpecification[] specifications) {
    for (InteractionSpecification spec : specifications) {
      if (type.isInstance(spec)) {
        return !Boolean.FALSE.equals(spec.isActive());
      }
    }
    return false;
  }

  /**
   * When a hit item exists, its containing graph is returned even if that is null; the default
   * target graph is used only when there is no hit item at all.
   */
  private GraphSpecification getTargetGraph(final VisualizationSpecification visSpec) {
    GraphSpecification targetRegion = null;
    final HitInfo hitInfo = graphboard.getModel().getHitItem();
    if (hitInfo != null) {
      targetRegion = hitInfo.getContainingGraph();
    }
    if (hitInfo == null) {
      targetRegion = ActionHelper.getDefaultTargetGraph(visSpec);
    }
    return targetRegion;
  }

  /**
   * Starts from the style-cycle selection aesthetic, then replaces it or marks the brush for
   * splitting according to the element type; the chosen aesthetic becomes the brush's child, and
   * the brush targets the element in lasso mode.
   */
  private BrushingSpecification makeBrushController(final DataSpecification sourceData,
      final ElementSpecification exampleElement) {
    final BrushingSpecification brush = new BrushingSpecification(sourceData);

    AestheticSpecification aesthetic = getSelectionAesthetic();

    // For a line without Z, missing or oblique coordinates lead to splitting when
    // needsControllerSpliting says so, or to a secondary stroke color otherwise; any other
    // coordinates brush by line width.
    if (exampleElement instanceof LineSpecification) {
      if (exampleElement.getZ() == null) {
        final CoordinatesSpecification coord = ActionHelper.getCoordinates(exampleElement);
        if (coord == null || coord.findDescendantsOfType(ObliqueCoordinateSpecification.class).length > 0) {
          if (needsControllerSpliting(exampleElement)) {
            brush.setSplitting(true);
          } else {
            aesthetic = makeSecondaryColorAesthetic(exampleElement);
          }
        } else {
          aesthetic = getSizeAesthetic((BoundarySpecification) exampleElement); // Line or path
        }
      } else {
        // With a z variable, split the brush
        aesthetic.setSplitting(Boolean.FALSE); // End the old aesthetic
        brush.setSplitting(true); // Start a new aesthetic.
      }
    } else if (exampleElement instanceof PathSpecification) {
      // Paths try a size aesthetic first if they have none, then a secondary color if they have no
      // color aesthetic, and only when both exist fall back to the split test, keeping the style
      // cycle when no split is needed.
      if (exampleElement.findDescendantsOfType(SizeAestheticSpecification.class).length == 0) {
        aesthetic = getSizeAesthetic((BoundarySpecification) exampleElement); // Line or path
      } else if (exampleElement.findDescendantsOfType(ColorAestheticSpecification.class).length == 0) {
        aesthetic = makeSecondaryColorAesthetic(exampleElement);
      }
      else {
        // As in the other branches, the brush is split when a categorical or empty aesthetic
        // forces it.
        if (needsControllerSpliting(exampleElement)) {
          brush.setSplitting(true);
        }
      }
    } else if (exampleElement instanceof SchemaSpecification) {
      // Schemas split both the selection aesthetic and the brush, unconditionally.
      aesthetic.setSplitting(Boolean.TRUE);
      brush.setSplitting(true);
    } else if (exampleElement instanceof PointSpecification || exampleElement instanceof IntervalSpecification
        || exampleElement instanceof PolygonSpecification) {
      // Points, intervals and polygons always split and keep the style-cycle aesthetic.
      brush.setSplitting(true); // Split the brush into a new aesthetic.
    } else if (exampleElement instanceof AreaSpecification) {
      if (needsControllerSpliting(exampleElement)) {
        brush.setSplitting(true);
      }
      else {
        // Null means the element already has a secondary color aesthetic; the style-cycle
        // aesthetic then stays and a warning is logged.
        final AestheticSpecification newAesthetic = makeSecondaryColorAesthetic(exampleElement);
        if (newAesthetic != null) {
          aesthetic = newAesthetic;
        }
        else {
          Log.warning("Area cannot brush with boundary color");
        }
      }
    }

    brush.setBrushingAestheticChild(aesthetic);
    brush.setTarget(exampleElement);
    brush.setSelectionMode(SelectionModeType.LASSO);
    return brush;
  }

  /**
   * Builds a black-to-yellow stroke color ramp and, as a side effect, edits the element's main
   * style, creating one if absent, so its stroke is wide enough to show the color.
   */
  private ColorAestheticSpecification makeSecondaryColorAesthetic(final ElementSpecification exampleElement) {
    if (containsColorAesthetic(exampleElement, ColorAffectType.SECONDARY)) {
      return null; // --- No color aesthetic can be used for brushing
    }
    final ColorAestheticSpecification result = new ColorAestheticSpecification();
    result.setLow(Color.black);
    result.setHigh(Color.yellow);
    result.setAffect(ColorAffectType.STROKE);

    StyleSpecification style = exampleElement.getMainStyle();
    if (style == null) {
      style = new StyleSpecification();
      exampleElement.setStyle(style);
    }
    // A missing width or one below 2 pixels (measured with 100 as the argument) becomes exactly 2
    // px; for example, a 1 px stroke becomes 2 px and a 3 px stroke is kept.
    if (style.getStrokeWidth() == null || style.getStrokeWidth().getValueInPixels(100f) < 2f) {
      style.setStrokeWidth(new Length(2f, UnitType.PX)); // Avoid a 1-pixel wide boundary
    }
    return result;
  }

  private boolean containsColorAesthetic(final ElementSpecification exampleElement, final ColorAffectType affect) {
    // Searches all descendants, so color aesthetics nested anywhere under the element count.
    ColorAestheticSpecification[] colorAestheticSpecification = exampleElement
        .findDescendantsOfType(ColorAestheticSpecification.class);
    for (ColorAestheticSpecification aes : colorAestheticSpecification) {
      if (aes.getAffect() == affect) {
        return true;
      }
    }
    return false;
  }

  /**
   * For certain elements and aesthetics, we should prepare for the use of brush to highlight
   *
   * @param originalElement The graphic element
   * @return True if we should use a new aesthetic
   */
  private boolean needsControllerSpliting(final ElementSpecification originalElement) {
    // True when there are no aesthetics, or when any aesthetic has a categorical domain or a
    // variable flagged categorical; a null categorical flag counts as not categorical.
    final AestheticSpecification[] aesthetics = originalElement.getAestheticSpecifications();
    if (aesthetics.length == 0) {
      return true; // Without an aesthetic to brush, we must split
    }
    for (AestheticSpecification spec : originalElement.getAestheticSpecifications()) {
      final DomainSpecification domain = spec.getDomain();
      if (domain != null && domain instanceof CategoricalDomainSpecification) {
        return true;
      }
      final VariableSpecification var = spec.getVariable();
      if (var != null && var.getCategorical() != null && var.getCategorical()) {
        return true;
      }
    }
    return false; // Otherwise, no need to split.
  }

  /**
   * Builds a size aesthetic ranging from the element's line width to three times that width.
   */
  private AestheticSpecification getSizeAesthetic(final BoundarySpecification originalElement) {
    final SizeAestheticSpecification sizeAesthetic = new SizeAestheticSpecification();
    // Fallback order is stroke width, then width, then size, then 1 px; for example, a 2 px stroke
    // width gives a range from 2 px to 6 px.
    Length len = new Length(1, UnitType.PX); // This is an arbitrary default.
    final LineStyle mainstyle = originalElement.getMainStyle();
    if (mainstyle != null) {
      len = mainstyle.getStrokeWidth();
      if (len == null) {
        len = mainstyle.getWidth();
      }
      if (len == null) {
        len = mainstyle.getSize();
      }
      if (len == null) {
        len = new Length(1, UnitType.PX); // This is an arbitrary default.
      }
    }
    // Only the numeric value is tripled and the unit is kept, so 2 px becomes 6 px; the low end
    // stays at the original width.
    sizeAesthetic.setHigh(new Length(len.getValue() * 3f, len.getUnit())); // An arbitary increase
    sizeAesthetic.setLow(len); // No reduction
    return sizeAesthetic;
  }

  /**
   * Builds a style aesthetic that cycles between an unselected and a wider selected style.
   */
  private AestheticSpecification getSelectionAesthetic() {

    // The order of the addStyle calls fixes the cycle order, unselected first: 1 px, then selected
    // at 3 px with secondary brightness 0.
    final CycleSpecification cycle = new CycleSpecification();
    final StyleSpecification selectedStyle = new StyleSpecification();
    selectedStyle.setStrokeWidth(new Length(3, UnitType.PX));
    selectedStyle.setSecondaryBrightness(new Float(0));

    final StyleSpecification unselectedStyle = new StyleSpecification();
    unselectedStyle.setStrokeWidth(new Length(1, UnitType.PX));

    cycle.addStyle(unselectedStyle);
    cycle.addStyle(selectedStyle);

    final StyleCycleSpecification styleCycle = new StyleCycleSpecification();
    styleCycle.addCycleChild(cycle);

    final StyleAestheticSpecification aesthetic = new StyleAestheticSpecification();
    aesthetic.setStyleCycle(styleCycle);
    return aesthetic;

  }

  /**
   *
   * @return true if the controller type was found to exist.
   */
  private boolean setControllerStatus(final InteractionSpecification[] specs, final Boolean active) {
    // Sets every matching interaction, not just the first, to the given flag and forces the other
    // brush controller kinds off; interactions of none of the three kinds are left untouched.
    boolean foundController = false;
    for (InteractionSpecification spec : specs) {
      if (type.isInstance(spec)) {
        // We have found a controller of this type
        foundController = true;
        spec.setActive(active);
      } else if (isBrushControllerSpecification(spec)) {
        // We have found a controller of another type
        spec.setActive(Boolean.FALSE);
      }
    }
    return foundController;
  }

  /**
   * The lasso test here matches brushing specs with a null or lasso mode only; brushing specs in
   * other selection modes are not treated as controllers and keep their active flag.
   */
  private boolean isBrushControllerSpecification(final InteractionSpecification spec) {
    return BrushType.LASSO.isInstance(spec) || BrushType.LINE.isInstance(spec) || BrushType.RECTANGLE.isInstance(spec);
  }
}
