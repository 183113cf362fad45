/*
 * Reshapes the legends of a visualization specification tree in place, driven by the GPL
 * statements held in the global pool. The modify method is the only entry point and runs in a
 * fixed order. It creates initial legends, takes a snapshot of them, and per pool applies legend()
 * titles and keeps system constants out of legend domains. It then merges legends that share an
 * element, variable and summary into one shared domain. Last, when there are several pools and
 * legends and the graphs are stacked vertically, it pins each graph's single legend to that
 * graph's bottom. All other methods are static helpers that work on the tree passed in.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.legendAdder.AddLegendForGplAction;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.SystemConstantExpressionComponent;
import com.qualara.gpl.syntax.expressions.UserConstant;
import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.named.NamedArguments;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.VariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds legends for the aesthetics of a visualization, applies the GPL legend
 * statements of each pool to them, excludes system constants from their domains
 * and combines legends whose targets share the same variable and summary.
 */
final class LegendBuilder {

  /**
   * Shared GPL library; types, functions and statement labels are looked up in it by name.
   */
  private static final Library lib = GplLibrary.getInstance();
  
  /**
   * Source of the pools and variable specifications; read by modify and by the legend excluder.
   */
  private final GlobalPool globalPool;

  LegendBuilder(final GlobalPool globalPool) {
    this.globalPool = globalPool;
  }

  /**
   * The order of steps matters. Exclusions must be known before legends are created, and legend
   * statements see the legends as created, before any merge. Collision handling re-queries the
   * tree because merging may have removed legends.
   */
  void modify(final VisualizationSpecification rootSpec) throws UnsupportedFunctionException, InvalidExpressionException,
          UnrecognizedIdentifierException, TranslationFailureException {
    LegendExcluder legendExcluder = new LegendExcluder(globalPool);
    // Computed before any legend exists, so the add action can skip these aesthetics when it
    // creates legends.
    AestheticSpecification[] toExclude = legendExcluder.getAestheticSpecificationsToExcludeFromLegends();
    //create an initial legend for each aesthetic that needs one
    final AddLegendForGplAction actionToAddLegendForGpl = AddLegendForGplAction.getInstance(rootSpec);
    actionToAddLegendForGpl.setExcludedAestheticSpecifications(toExclude);
    actionToAddLegendForGpl.modify();
    //legend()= statements apply to the legend
    LegendSpecification[] legendSpecs = rootSpec.findDescendantsOfType(LegendSpecification.class);
    // Snapshot of the legends as first created; every pool's statements are matched against this
    // same fixed set, in document order.
    final Set inUseLegends = Collections.unmodifiableSet(new LinkedHashSet(Arrays.asList(legendSpecs)));
    final Set pools = globalPool.getPools();
    final Iterator pool = pools.iterator();
    while (pool.hasNext()) {
      applyLegendStatements((Pool) pool.next(),
              inUseLegends);
    }
    combineLegendsWhenPossible(rootSpec);
    // Collisions are only handled when more than one pool and more than one initial legend exist;
    // one graph with its legends is left as it is.
    if (pools.size() > 1 && inUseLegends.size() > 1) {
      avoidLegendCollisions(rootSpec.findDescendantsOfType(LegendSpecification.class));
    }
  }

  /**
   * Groups the legends by their graph. Only with two or more graphs that do not overlap vertically
   * does it move a legend onto each graph's bottom edge.
   */
  private void avoidLegendCollisions(final LegendSpecification[] legends)  {
    final Map graphLegendMap = makeGraphLegendMap(legends);
    final int numberOfGraphs = graphLegendMap.size();
    if (numberOfGraphs<2) {
      return;
    }
    final FrameSpecification[] graphs = (FrameSpecification[])graphLegendMap.keySet().toArray(new FrameSpecification[numberOfGraphs]);
    if (isFramesStackedVertical(graphs)) {
      for (int i=0;i<graphs.length;i++) {
        setBottom(graphs[i], graphLegendMap);
      }
    }
  }
  
  /**
   * Sorts the TOP and BOTTOM locations of all graphs by fixed pixel value. The result is true only
   * if each sorted pair comes from one graph, that is, no graph starts inside another. Example: A
   * at 0–100 and B at 150–300 sort to 0,100,150,300, giving pairs A,A and B,B, so true. With B's
   * top at 50 the order is 0,50,100,300 and the first pair is A,B, so false.
   */
  private boolean isFramesStackedVertical(final FrameSpecification[] graphs) {
    final Map legendLocationToGraph = new LinkedHashMap();
    // Two slots per graph, top at even index and bottom at odd index, so the pairwise check below
    // can step by 2.
    final LocationSpecification[] locations = new LocationSpecification[graphs.length*2];
    for (int i=0;i<graphs.length;i++) {
      final LocationSpecification[] locationSpecifications = graphs[i].getLocations();
      final LocationSpecification topLocation = getLocationSpecForPart(locationSpecifications, LocationPartType.TOP);
      final LocationSpecification bottomLocation = getLocationSpecForPart(locationSpecifications, LocationPartType.BOTTOM);
      legendLocationToGraph.put(topLocation, graphs[i]);
      legendLocationToGraph.put(bottomLocation, graphs[i]);
      locations[i*2] = topLocation;
      locations[(i*2)+1] = bottomLocation;//todo:null locations
    }
    Arrays.sort(locations, new LocationSorter());
    for (int i = 0; i < locations.length; i+=2) {
      if (legendLocationToGraph.get(locations[i])!=legendLocationToGraph.get(locations[i+1])) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Acts only when the graph has exactly one legend and a BOTTOM location. The legend's own BOTTOM
   * and HEIGHT are replaced by a clone of the graph's bottom, so the two share a bottom edge. The
   * clone keeps the graph's own location object under the graph.
   */
  private void setBottom(final FrameSpecification graph, final Map graphLegendMap) {
    final List legends = (List)graphLegendMap.get(graph);
    final LocationSpecification originalBottomLocation = getLocationSpecForPart(graph.getLocations(), LocationPartType.BOTTOM);
    if (legends.size()==1 && originalBottomLocation!=null) {
        final LocationSpecification clonedLocation = (LocationSpecification)originalBottomLocation.clone();
        final LegendSpecification legend = (LegendSpecification)legends.get(0);
        replaceLocationSpecification(clonedLocation, legend, LocationPartType.BOTTOM, LocationPartType.HEIGHT);
    }
  }

  /**
   * Clears both the part being replaced and the conflicting part before adding, so the legend
   * never holds two locations for the same part.
   */
  private void replaceLocationSpecification(final LocationSpecification locationSpecification, 
                                  final LegendSpecification legendSpecification,
                                  final LocationPartType partTypeToAdd, final LocationPartType partTypeToRemove) {
    //first remove the "other" locations specified
    removeLocationSpecification(legendSpecification, partTypeToRemove);
    removeLocationSpecification(legendSpecification, partTypeToAdd);
    legendSpecification.addLocation(locationSpecification);
  }

  /**
   * Removes only the first location with the given part. A legend that holds no such location is
   * left unchanged.
   */
  private void removeLocationSpecification(final LegendSpecification legendSpecification, final LocationPartType partType) {
    final LocationSpecification locationSpecification = getLocationSpecForPart(legendSpecification.getLocations(), partType);
    if (locationSpecification!=null) {
      legendSpecification.remove(locationSpecification);
    }
  }

  /**
   * Given an array of legends, return a map of graph specification -> List of legends that belong to it.
   * @param legendArray An ordered set of legends
   * @return A non-null Map
   */
  private static Map makeGraphLegendMap(final LegendSpecification[] legendArray) {
    // LinkedHashMap keeps graphs in the order their first legend appears, which fixes the order in
    // which graphs are later processed.
    final Map graphLegendMap = new LinkedHashMap();
    for (int i=0;i<legendArray.length;i++) {
      final LegendSpecification legend = legendArray[i];
      // Only the first target is read, so each legend must have at least one target. Aesthetic's
      // parent is the element and the element's parent is the graph.
      final Specification aestheticSpecification = legend.getLegendTargetSpecifications()[0].getAesthetic();
      final Specification graph = aestheticSpecification.getParent().getParent();
      List legendsOnGraph = (List)graphLegendMap.get(graph);
      if (legendsOnGraph == null) {
        legendsOnGraph = new ArrayList();
        graphLegendMap.put(graph, legendsOnGraph);
      }
      legendsOnGraph.add(legendArray[i]);
    }
    return graphLegendMap;
  }

  /**
   * Targets are first grouped by the parent of their aesthetic (the element), so legends are only
   * ever merged within the same element. Each group is then split further by variable and summary.
   */
  private static void combineLegendsWhenPossible(final VisualizationSpecification rootSpec) throws TranslationFailureException  {
    final LegendSpecification[] legendSpecs = rootSpec.findDescendantsOfType(LegendSpecification.class);
    if (legendSpecs.length<2) {
      //nothing to combine
      return;
    }
    final Map aestheticParentToTargetMap = new LinkedHashMap();
    for (int i=0;i<legendSpecs.length;i++) {
      // Only a legend's first target is grouped. A legend already holding several targets joins
      // through that one.
      final LegendTargetSpecification targetSpec = legendSpecs[i].getLegendTargetSpecifications()[0];
      final AestheticSpecification aesthetic = targetSpec.getAesthetic();
      if (aesthetic!=null) {//todo: should either be null or non-null, test which one;
        final Specification aestheticParent = aesthetic.getParent();
        List aestheticsList = (List)aestheticParentToTargetMap.get(aestheticParent);
        if (aestheticsList == null) {
          aestheticsList = new ArrayList();
          aestheticParentToTargetMap.put(aestheticParent, aestheticsList);
        }
        aestheticsList.add(targetSpec);
      }
    }
    final Collection values = aestheticParentToTargetMap.values();
    for (final Iterator it = values.iterator(); it.hasNext();) {
      final List targetSpecs = (List)it.next();
      combineSameVariableTargets(targetSpecs);
    }
  }

  /**
   * Sub-groups targets by a key built from the aesthetic's variable and summary statistic. Targets
   * whose keys compare equal are merged. The LinkedHashMap keeps first-seen order, so the earliest
   * target in each group becomes the first merge candidate.
   */
  private static void combineSameVariableTargets(final List targetSpecs) throws TranslationFailureException {
    final HashMap aestheticToTargetMap = new LinkedHashMap();
    for (int i=0;i<targetSpecs.size();i++) {
      final LegendTargetSpecification targetSpec = (LegendTargetSpecification)targetSpecs.get(i);
      final AestheticSpecification aesthetic = targetSpec.getAesthetic();//todo: unclear if aesthetic will ever be null
      if (aesthetic!=null) {
        final VariableSpecification variable = aesthetic.getVariable();
        final SummaryStatisticSpecification summaryStatistic = aesthetic.getSummaryChild();
        final UnifiedAestheticKey key = new UnifiedAestheticKey(variable, summaryStatistic);
        List aestheticsList = (List)aestheticToTargetMap.get(key);
        if (aestheticsList == null) {
          aestheticsList = new ArrayList();
          aestheticToTargetMap.put(key, aestheticsList);
        }
        aestheticsList.add(targetSpec);
      }
    }
    final Set keys = aestheticToTargetMap.keySet();
    for (final Iterator it2 = keys.iterator();it2.hasNext();) {
      final UnifiedAestheticKey unifiedKey = (UnifiedAestheticKey)it2.next();
      final List targetList = (List)aestheticToTargetMap.get(unifiedKey);//must not be null
      combineDomainsAndLegends(unifiedKey.getVariableSpecification(), targetList);
    }
  }

  /**
   * Builds one new domain shared by all targets in the group, then folds their legends together
   * one by one. A group of one is left untouched. The domain is categorical only when the variable
   * says so explicitly; a null variable or flag gives an interval domain.
   */
  private static void combineDomainsAndLegends(final VariableSpecification var, final List targetSpecs) throws TranslationFailureException {
    if (targetSpecs.size()<2) {
      //nothing to combine
      return;
    }
    LegendTargetSpecification firstSpec = (LegendTargetSpecification)targetSpecs.get(0);
    final DomainSpecification domain;
    if (var!=null && var.getCategorical()!=null && var.getCategorical().booleanValue()) {
      domain = new CategoricalDomainSpecification();
    } else {
      domain = new IntervalDomainSpecification();
    }
    for (int i=0;i<targetSpecs.size();i++) {
      final LegendTargetSpecification targetSpec = (LegendTargetSpecification)targetSpecs.get(i);
      // A target's existing domain is preferred. Otherwise the aesthetic's domain is used, and
      // only when neither exists is the variable itself referenced.
      if (targetSpec.getDomain()!=null) {
        domain.addDomainReference(targetSpec.getDomain());
      } else {
        final AestheticSpecification aesthetic = targetSpec.getAesthetic();//todo: unclear if aesthetic will ever be null
        if (aesthetic==null) {
          continue;
        }
        final DomainSpecification domainFromTarget = aesthetic.getDomain();
        if (domainFromTarget!=null) {
          domain.addDomainReference(domainFromTarget);
        } else {//i.e. is var
          //Attach the variable to the combined domain unless it is referenced already
          final VariableSpecification variableReference = aesthetic.getVariable();
          final VariableSpecification[] varRefs = domain.getVariableReferences();
          boolean varReferencedAlready = false;
          // Identity comparison: the same variable object is added once however many targets use
          // it. Equal but distinct objects are each added.
          for (int j=0;j<varRefs.length;j++) {
            if (varRefs[j]==variableReference) {
              varReferencedAlready = true;
            }
          }
          if (!varReferencedAlready) {
            domain.addVariableReference(variableReference);
          }
        }
      }
      // Set after the domain of this target was read above, so the shared domain never refers to
      // itself through this target.
      targetSpec.setDomain(domain);
      // Example with targets T0, T1, T2: T1 is merged with T0 and the surviving target is kept. T2
      // is then merged into whichever of T0 or T1 kept its legend.
      if (i>0) {
        //continue merging into the target whose legend was kept
        firstSpec = mergeLegends(firstSpec, targetSpec);
      }
    }
  }

  /**
   * Returns the target whose legend survives. If no location is attached to the second legend, the
   * second is folded into the first. If only the second has attached locations, the first is
   * folded into it instead, keeping those attachments valid. If both have attachments, the
   * second's attachments are redirected first.
   */
  private static LegendTargetSpecification mergeLegends(final LegendTargetSpecification firstSpec,
                                                        final LegendTargetSpecification secondSpec) throws TranslationFailureException {
    final LegendSpecification firstLegendSpec = (LegendSpecification)firstSpec.getParent();
    final LegendSpecification secondLegendSpec = (LegendSpecification)secondSpec.getParent();
    final VisualizationSpecification root = firstLegendSpec.getTop();
    // Scans every location in the whole tree, not just this graph, because frames elsewhere may be
    // attached to the legend.
    final List location_attachTo_2 = findAttached(root.findDescendantsOfType(LocationSpecification.class), secondLegendSpec);
    if (!location_attachTo_2.isEmpty()) {
      //second legend is attached to something
      final List location_attachTo_1 = findAttached(root.findDescendantsOfType(LocationSpecification.class), firstLegendSpec);
      if (location_attachTo_1.isEmpty()) {
        //nothing is attached to the first legend - keep the second one instead
        moveTargetsAndRemoveLegend(secondLegendSpec, firstLegendSpec);
        return secondSpec;
      } else {
        //This must still work even when attached to other frames
        handleLegendsWithOtherFramesAttached(firstLegendSpec, secondLegendSpec, location_attachTo_2);
        return firstSpec;
      }
    } else {//location_attachTo_2.isEmpty()
      moveTargetsAndRemoveLegend(firstLegendSpec, secondLegendSpec);
      return firstSpec;
    }
  }

  /**
   * For each location that points at the second legend, the location is swapped in its frame for a
   * clone of the second legend's own location with the same part. Then the second legend's targets
   * move into the first and the second legend is deleted.
   */
  private static void handleLegendsWithOtherFramesAttached(final LegendSpecification firstLegendSpec,
                                                           final LegendSpecification secondLegendSpec,
                                                           final List location_attachTo_2) throws TranslationFailureException {
    final int size = location_attachTo_2.size();
    final LocationSpecification[] firstLocations = secondLegendSpec.getLocations();//second
    for (int i=0;i<size;i++) {
      final LocationSpecification attachedTo_2 = (LocationSpecification)location_attachTo_2.get(i);  
      // The cast assumes every attached location sits directly under a frame.
      final FrameSpecification frameSpecification = (FrameSpecification)attachedTo_2.getParent();
      frameSpecification.remove(attachedTo_2);
      final LocationSpecification ls = getLocationSpecForPart(firstLocations, attachedTo_2.getPart());
      if (ls == null) {
        // Raised when the second legend has no location for the part the frame was attached by,
        // leaving nothing to copy.
        throw new TranslationFailureException("Cannot merge legend targets due to attached frames.");
      }
      frameSpecification.addLocation((LocationSpecification)ls.clone());
    }
    //Add everything in the second legend into the first legend
    //then detach/delete the second legend
    moveTargetsAndRemoveLegend(firstLegendSpec, secondLegendSpec);
  }

  /**
   * Returns the first location specification found that has the given location part.
   * @param legendLocationSpecifications
   * @param partType
   * @return The first location specification with the given part type; returns null if none found.
   */
  private static LocationSpecification getLocationSpecForPart(final LocationSpecification[] legendLocationSpecifications, final LocationPartType partType) {
    for (int j=0;j<legendLocationSpecifications.length;j++) {
      if (legendLocationSpecifications[j].getPart()==partType) {
        return legendLocationSpecifications[j];
      }
    }
    return null;
  }

  //Moves the legend targets from the sourceLegend to the targetLegend and removes sourceLegend from its parent
  private static void moveTargetsAndRemoveLegend(final LegendSpecification targetLegend,
                                                 final LegendSpecification sourceLegend) {
    // The loop walks the array fetched before any removal, so taking targets out of the source
    // legend does not shift the iteration.
    final LegendTargetSpecification[] targetSpecs = sourceLegend.getLegendTargetSpecifications();
    for (int k = 0; k < targetSpecs.length; k++) {
      sourceLegend.remove(targetSpecs[k]);
      targetLegend.addLegendTarget(targetSpecs[k]);
    }
    //remove sourceLegend
    final FrameSpecification graph = (FrameSpecification)sourceLegend.getParent();
    graph.remove(sourceLegend);
  }

  /**
   * Find locations that are attached to the given legend.  If none are found, returns an empty list.
   *
   * @param legendLocationSpecifications An array of locations.
   * @param legendSpecification The legend whose attached location specifications are sought.
   * @return  A List of LocationSpecification found to be attached to the given legend.
   */
  private static List findAttached(final LocationSpecification[] legendLocationSpecifications,
                                        final LegendSpecification legendSpecification) {
    // The shared immutable empty list is returned here, so callers must only read the result.
    if (legendLocationSpecifications==null || legendLocationSpecifications.length<1) {
      return Collections.EMPTY_LIST;
    }
    final List list = new ArrayList();
    for (int j=0;j<legendLocationSpecifications.length;j++) {
      // Reference equality: only locations attached to this exact legend object count.
      if (legendLocationSpecifications[j].getAttachedTo()==legendSpecification) {
        list.add(legendLocationSpecifications[j]);
      }
    }
    return list;
  }

  /**
   * Each legend() call in the pool's GPL graph statements titles the snapshot legends of this pool
   * whose single target matches the call's aesthetic. After all calls, system constants are
   * handled for the same pool.
   */
  private static void applyLegendStatements(final Pool pool, final Set inUseLegends) throws UnsupportedFunctionException,
          TranslationFailureException, UnrecognizedIdentifierException {
    final StatementList list = pool.getGplGraphSpecification();
    final Type nullType = lib.getType("Null");
    final Collection legendFuns = Specifications.getFunctionCalls(list, lib.getFunction("legend"));
    FunctionCall call = null;
    for (final Iterator it = legendFuns.iterator(); it.hasNext();) {
      call = (FunctionCall)it.next();
      // A call with a Null-typed named argument is skipped entirely, including its title.
      if (call.getNamedArgument(nullType)!=null) {
        continue;//not supported
      }
      // Assumes every remaining legend() call has an Aesthetic argument; the aesthetic is its
      // first primitive.
      final FunctionCall aesArg = call.getNamedArgument(lib.getType("Aesthetic"));
      final Aesthetic a = (Aesthetic)aesArg.getPrimitiveArgument(0);
      final Collection legendSpecs = getLegendSpecification(a, pool, inUseLegends);
      for (final Iterator it2 = legendSpecs.iterator(); it2.hasNext();) {
        final LegendSpecification spec = (LegendSpecification)it2.next();
        applyLegendProperties(call, spec);
      }
    }
    removeSystemConstants(pool, inUseLegends);
  }

  /**
   * For each aesthetic function inside each ELEMENT statement, collects the non-null domains of
   * the pool's aesthetic specifications of that return type. Each Expression primitive of the
   * aesthetic's Algebra argument is then checked for system constants.
   */
  private static void removeSystemConstants(final Pool pool, final Set inUseLegends) throws UnsupportedFunctionException, TranslationFailureException, UnrecognizedIdentifierException {
    final List elementStatements = Specifications.getStatements(pool.getGplGraphSpecification(), lib.getStatementLabel("ELEMENT"));
    for (int i=0;i<elementStatements.size();i++) {
      final ProgramStatement element = (ProgramStatement)elementStatements.get(i);
      final NamedArgument args = (NamedArgument)element.getFunctionCall().getArgument();
      for (final FunctionCall aestheticCall : NamedArguments.getAestheticFunctionCalls(args, false)) {
        final List aesSpecs = pool.getAestheticSpecifications(aestheticCall.getReturnType());
        final List domains = new ArrayList();
        for (int k=0;k<aesSpecs.size();k++) {
          final DomainSpecification domain = ((AestheticSpecification)aesSpecs.get(k)).getDomain();
          if (domain!=null) {
            domains.add(domain);
          }
        }
        Expression expression = null;
        final FunctionCall algebra = aestheticCall.getNamedArgument(lib.getType("Algebra"));
        if (algebra!=null) {
          Argument algebraArg = algebra.getArgument();
          if (algebraArg instanceof PrimitiveArgument) {
            final List primitives = ((PrimitiveArgument)algebraArg).getPrimitives();
            if (primitives!=null) {
              for (int k=0;k<primitives.size();k++) {
                if (primitives.get(k) instanceof Expression) {
                  expression = (Expression)primitives.get(k);
                  checkForSystemConstants(expression, inUseLegends, pool, domains, aesSpecs);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Works only when the expression contains system constants. A domain is chosen in this order:
   * from the matching legends' domains and the referenced variables; else from existing aesthetic
   * domains; else a newly built domain. Constants are marked for removal from a categorical
   * domain. An interval domain found in the first step is left unchanged.
   */
  private static void checkForSystemConstants(final Expression expression,
                                       final Set inUseLegends,
                                       final Pool pool,
                                       final List domains,
                                       final List aesSpecs) throws UnsupportedFunctionException, TranslationFailureException,
          UnrecognizedIdentifierException {
    // The components are unwrapped to their SystemConstant primitives; the set removes duplicates.
    final Set sysConstList = Expressions.getSystemConstants(expression);//<SystemConstantExpressionComponent>
    final Set systemConstants = new LinkedHashSet(sysConstList.size());
    for (final Iterator it3 = sysConstList.iterator(); it3.hasNext();) {
      systemConstants.add(((SystemConstantExpressionComponent)it3.next()).getSystemConstantPrimitive());
    }
    if (systemConstants==null || systemConstants.size()<=0) {
      return;
    }
    final DomainSpecification sysDomain = null;
    final Set referencedVariables = Expressions.getNumeratorVariables(expression);//contains VariableName's
    final Set userConstants = Expressions.getUserConstants(expression);//<UserConstant>
    final Set variableReferences = new LinkedHashSet();//contains VariableName and/or UserConstant
    variableReferences.addAll(referencedVariables);
    variableReferences.addAll(userConstants);
    // Starts categorical and turns interval only when some referenced variable's flag is the
    // Boolean.FALSE object; unknown flags keep it categorical.
    boolean categorical = true;
    int index = 0;
    final VariableSpecification[] varReferences = new VariableSpecification[referencedVariables.size()];//contains VariableSpecifications
    for (final Iterator it4 = referencedVariables.iterator(); it4.hasNext();) {
      final VariableName variableName = (VariableName)it4.next();
      // Each numerator variable must resolve to a specification; the flag is read from it without
      // a null check.
      final VariableSpecification variableSpecification = pool.globalPool.getVariableSpecification(variableName);
      varReferences[index++] = variableSpecification;
      if (variableSpecification.getCategorical() == Boolean.FALSE) {
        categorical = false;
      }
    }
    final List domainList = new ArrayList();
    final List targetSpecs = new ArrayList();//contains LegendTargetSpecifications
    // Collects targets of every snapshot legend that has any target whose aesthetic belongs to
    // this aesthetic type. The collected domains may include nulls.
    for (final Iterator it5 = inUseLegends.iterator(); it5.hasNext();) {
      final LegendSpecification legendSpecification = (LegendSpecification)it5.next();
      if (legendSpecification==null) {
        continue;
      }
      if (matches(legendSpecification, aesSpecs)) {
        final LegendTargetSpecification[] targets = legendSpecification.getLegendTargetSpecifications();
        for (int i=0;i<targets.length;i++) {
          domainList.add(targets[i].getDomain());
          targetSpecs.add(targets[i]);
        }
      }
    }//end for: domain
    DomainSpecification sysDomain2 = sysDomain;
    if (sysDomain2==null) {
      sysDomain2 = DomainManager.getDomainFromVarReference(domainList, varReferences);
    }
    if (sysDomain2!=null) {
      if (sysDomain2 instanceof CategoricalDomainSpecification) {
        final CategoricalDomainSpecification catDomain = (CategoricalDomainSpecification)sysDomain2;
        setExcludedSystemConstants(systemConstants, catDomain);
      }
    } else {
      sysDomain2 = getDomainFromAestheticDomains(domains, systemConstants);
    }
    // Each variable name adds a reference, and in the categorical case another removal entry, then
    // assigns the same domain object to all collected targets. User constants become kept fixed
    // categories, only in the categorical case. With no variables and no user constants nothing is
    // assigned.
    if (sysDomain2 == null) {
      DomainSpecification newDomain = null;
      if (categorical) {
        newDomain = new CategoricalDomainSpecification();
      } else {
        newDomain = new IntervalDomainSpecification();
      }
      if (variableReferences.size() > 0) {
        for (final Iterator it5 = variableReferences.iterator(); it5.hasNext();) {
          final Object variable = it5.next();
          if (variable instanceof VariableName) {
            //it's a variable reference, not a fixed category
            final VariableName variableName = (VariableName)variable;
            final VariableSpecification varSpec = pool.globalPool.getVariableSpecification(variableName);
            newDomain.addVariableReference(varSpec);
            if (newDomain instanceof CategoricalDomainSpecification) {
              final CategoricalDomainSpecification categoricalDomainSpecification = (CategoricalDomainSpecification)newDomain;
              setExcludedSystemConstants(systemConstants, categoricalDomainSpecification);
            }
            addDomainToTargets(targetSpecs, newDomain);
          } else if (variable instanceof UserConstant) {
            // it's fixed categories, though we'll do nothing unless newDomain is categorical
            if (newDomain instanceof CategoricalDomainSpecification) {
              final UserConstant c = (UserConstant)variable;
              final CategoricalDomainSpecification categoricalDomainSpecification = (CategoricalDomainSpecification)newDomain;
              final FixedCategorySpecification fixedCategorySpec = new FixedCategorySpecification();
              // The constant's toString text is the category name; setRemove(FALSE) keeps it
              // rather than filtering it out.
              final String[] catName = { c.toString() };
              fixedCategorySpec.setCategories(catName);
              fixedCategorySpec.setRemove(Boolean.FALSE);
              categoricalDomainSpecification.addDomainCategory(fixedCategorySpec);
              addDomainToTargets(targetSpecs, newDomain);
            }
          }
        }//end for variable loop
      }
    }
  }

  /**
   * Looks only at categorical domains. Names come from derived-variable references, cut to the
   * text inside the parentheses. If every system constant's text is among the collected names, the
   * domain is wrapped in a new categorical domain that removes those constants. The name set
   * accumulates across domains.
   */
  private static DomainSpecification getDomainFromAestheticDomains(final List domains, final Set systemConstants) {
    DomainSpecification sysDomain = null;
    final Set categoryNames = new LinkedHashSet();//of Strings
    for (final Iterator it1 = domains.iterator(); it1.hasNext();) {
      final DomainSpecification domain = (DomainSpecification)it1.next();
      if (domain instanceof CategoricalDomainSpecification) {
        final CategoricalDomainSpecification catDomain = (CategoricalDomainSpecification)domain;
        final Specification[] children = catDomain.getChildren();
        for (int i=0;i<children.length;i++) {
          if (children[i] instanceof VariableReferenceSpecification) {
            final VariableReferenceSpecification variableReferenceSpec = (VariableReferenceSpecification)children[i];
            final VariableSpecification variableSpec = variableReferenceSpec.getReferenceForElement(null);
            if (variableSpec instanceof DerivedVariableSpecification) {
              final DerivedVariableSpecification dvs = (DerivedVariableSpecification)variableSpec;
              final String value = dvs.getValue();
              final String strValue = stripExtraneousFromConstantValue(value);
              if (strValue != null) {
                categoryNames.add(strValue);
              }
            }
          }
        }
        boolean domainFound = true;
        for (final Iterator it2 = systemConstants.iterator(); it2.hasNext();) {
          final SystemConstant systemConstant = (SystemConstant)it2.next();
          final String constantValue = systemConstant.toString();
          if (!(categoryNames.contains(constantValue))) {
            domainFound = false;
          }
        }
        assert domainFound == false;
        // Needs at least one name; with no names gathered, no domain is built.
        if (domainFound && categoryNames.size() > 0) {
          assert false;
          sysDomain = new CategoricalDomainSpecification();
          sysDomain.addDomainReference(domain);
          setExcludedSystemConstants(systemConstants, (CategoricalDomainSpecification)sysDomain);
        }
      }
    }
    assert sysDomain == null;
    return sysDomain;
  }

  //Returns the text between the first '(' and the last character
  private static String stripExtraneousFromConstantValue(final String value) {
    // Takes everything after the first '(' up to but not including the last character. Example:
    // "c(A)" gives "A". Without '(' indexOf is -1, so all but the last character is returned.
    final int openParen = value.indexOf('(');
    final int closeParen = value.length() - 1;
    return value.substring(openParen + 1, closeParen);
  }

  /**
   * True when any target's aesthetic is contained, by equals, in the list. A null legend never
   * matches.
   */
  private static boolean matches(final LegendSpecification legend, final List aesSpecs) {
    if (legend!=null) {
      final LegendTargetSpecification[] targets = legend.getLegendTargetSpecifications();
      for (int i=0;i<targets.length;i++) {
        if (aesSpecs.contains(targets[i].getAesthetic())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Every target receives the same domain instance, so later changes to it affect all of them.
   */
  private static void addDomainToTargets(final List targets, final DomainSpecification newDomain) {
    for (final Iterator it5 = targets.iterator(); it5.hasNext();) {
      final LegendTargetSpecification targetSpec = (LegendTargetSpecification)it5.next();
      targetSpec.setDomain(newDomain);
    }
  }
  
  /**
   * Puts all constants into a single fixed-category child flagged for removal. Example: two
   * constants add one child listing both names, not two children.
   */
  private static void setExcludedSystemConstants (final Set systemConstants,
                                           final CategoricalDomainSpecification catDomain) {
    final List catList = new ArrayList(systemConstants.size());
    for (final Iterator it3 = systemConstants.iterator(); it3.hasNext();) {
      final SystemConstant sc = (SystemConstant)it3.next();
      catList.add(sc.toString());
    }
    final String[] catNames = (String[])catList.toArray(new String[catList.size()]);
    final FixedCategorySpecification fcs = new FixedCategorySpecification(catNames);
    fcs.setRemove(Boolean.TRUE);
    catDomain.addDomainCategory(fcs);
  }

  /**
   * Only the LabelLiteral argument is applied. Its primitives are concatenated into the title, and
   * an empty result clears any existing title instead of setting an empty label.
   */
  private static void applyLegendProperties(final FunctionCall legendCall, final LegendSpecification spec) {
    final FunctionCall label = legendCall.getNamedArgument(lib.getType("LabelLiteral"));
    if (label!=null) {
      final String title = FunctionCalls.concatenate((PrimitiveArgument)label.getArgument());
      spec.setTitleChild(title.length()==0? null: new LabelSpecification(title));
    }
  }

  /**
   * Narrows the candidates to this pool's legends first, then keeps those whose single target
   * matches the aesthetic.
   */
  private static Set getLegendSpecification(final Aesthetic a, final Pool pool, final Set legendSpecifications) {
    final Set legendSpecificationsInPool = getLegendSpecificationsInPool(pool, legendSpecifications);
    final Set legend = new LinkedHashSet(2);
    for (final Iterator it = legendSpecificationsInPool.iterator();it.hasNext();) {
      final LegendSpecification legendSpec = (LegendSpecification)it.next();
      if (matches(legendSpec, a)) {
        legend.add(legendSpec);
      }
    }
    return legend;
  }

  /**
   * A legend belongs to the pool when its target's aesthetic sits in an element whose parent is
   * this pool's graph specification, by identity. Legends with zero or several targets are
   * rejected with an exception rather than skipped.
   */
  private static Set getLegendSpecificationsInPool(final Pool pool, final Set legendStatements) {
    final GraphSpecification poolSpec = pool.getTrinityGraphSpecification();
    final Set legendSpecifications = new LinkedHashSet(legendStatements.size());
    for (final Iterator it=legendStatements.iterator();it.hasNext();) {
      final LegendSpecification legendSpec = (LegendSpecification)it.next();
      final LegendTargetSpecification[] targetSpecs = legendSpec.getLegendTargetSpecifications();
      if (targetSpecs.length!=1) {
        //only legends with a single target are handled
        throw new IllegalStateException("Cannot handle "+Arrays.asList(targetSpecs)+" for "+legendSpec);
      }
      final LegendTargetSpecification targetLegendSpec = targetSpecs[0];
      final AestheticSpecification targetAestheticSpec = targetLegendSpec.getAesthetic();
      final ElementSpecification element = (ElementSpecification)targetAestheticSpec.getParent();
      if (element==null) {
        throw new NullPointerException("Element not found for target "+targetLegendSpec);
      }
      if (element.getParent()==poolSpec) {
        legendSpecifications.add(legendSpec);
      }
    }
    return legendSpecifications;
}

  /**
   * Orders location specifications by their fixed values in pixels; locations that are
   * null or have no fixed value compare as equal.
   */
  private class LocationSorter implements Comparator {

    /**
     * The pixel difference is truncated to int, so values less than one pixel apart compare as
     * equal. Example: 10.7 and 10.2 give (int)0.5, which is 0. Lengths are converted with 100 as
     * the reference size.
     */
    @Override
    public int compare(final Object o1, final Object o2) {
      final LocationSpecification locationSpec1 = (LocationSpecification)o1;
      final LocationSpecification locationSpec2 = (LocationSpecification)o2;
      if (locationSpec1!=null && locationSpec2!=null) {
        final Length spec1Length = locationSpec1.getFixedValue();
        final Length spec2Length = locationSpec2.getFixedValue();
        if (spec1Length!=null && spec2Length!=null) {
          final float spec1 = spec1Length.getValueInPixels(100f);
          final float spec2 = spec2Length.getValueInPixels(100f);
          return (int)(spec1-spec2);
        }
      }
      return 0;
    }
  }

  /**
   * Throws unless the legend has exactly one target; matching of that target's aesthetic is left
   * to AestheticComparison.
   */
  private static boolean matches(final LegendSpecification legendSpec, final Aesthetic a) {
    final LegendTargetSpecification[] legendTargets = legendSpec.getLegendTargetSpecifications();
    if (legendTargets.length!=1) {//only a single legend target is supported
      throw new IllegalStateException("Targets are "+Arrays.asList(legendTargets));
    }
    final LegendTargetSpecification legendTarget = legendTargets[0];
    return AestheticComparison.matches(legendTarget.getAesthetic(), a);
  }
}
