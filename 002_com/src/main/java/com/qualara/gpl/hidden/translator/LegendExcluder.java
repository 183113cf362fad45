package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.positionBuilder.ExpressionConverter;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.semantics.UndefinedException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.named.IdentitySet;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class works out which aesthetics should be excluded from Legends. Exclusions happen for several
 * reasons:
 * <ul>
 * <li> The .gpl specification says to do so.
 * <li> The Element to which a given Aesthetic belongs is not visible.
 * <li> A constant bound to a particular Aesthetic is found to be redundant.
 * <li> Several Aesthetics are combined on a single Legend, so only one of them is kept.
 * </ul>
 */
final class LegendExcluder {
  private static final Library lib = GplLibrary.getInstance();

  private final GlobalPool globalPool;

  LegendExcluder(GlobalPool globalPool) {
    this.globalPool = globalPool;
  }

  /**
   * Creates an array of AestheticSpecifications which should be excluded from Legends, covering
   * explicit exclusions in the GPL specification, system constant aesthetics, redundant aesthetics
   * and aesthetics combined with others on a single Legend.
   */
  AestheticSpecification[] getAestheticSpecificationsToExcludeFromLegends() throws UnsupportedFunctionException,
      InvalidExpressionException, UnrecognizedIdentifierException, TranslationFailureException {
    // Per-pool exclusions are gathered first, because the combined-group pass below reads this set
    // to skip aesthetics that are already excluded.
    Set allExclusionSpecs = new HashSet(10);
    for (Pool pool : (Set<Pool>) globalPool.getPools()) {
      allExclusionSpecs.addAll(getExcludedLegends(pool));
    }

    // The exclusion specifications created in getExcludedLegends() are now
    // supplemented by exclusions among combined aesthetic groups.
    for (Pool pool : (Set<Pool>) globalPool.getPools()) {
      // getCombinedAestheticGroups() may return null.
      List aesGroups = pool.getAestheticDomainCombiner().getCombinedAestheticGroups();
      if (aesGroups == null) {
        aesGroups = Collections.emptyList();
      }
      for (Iterator it = aesGroups.iterator(); it.hasNext();) {
        List aesGroup = (List) it.next();
        assert !aesGroup.isEmpty();
        // The set grows while pools are walked, so a group in a later pool also skips exclusions
        // found for earlier groups.
        allExclusionSpecs.addAll(getAllExclusionsDueToVisibility(aesGroup, allExclusionSpecs));
      }
    }

    // A HashSet holds each specification once, even when it is excluded for several reasons.
    return (AestheticSpecification[]) allExclusionSpecs.toArray(new AestheticSpecification[allExclusionSpecs.size()]);
  }

  /**
   * Handles groups of Aesthetics combined on a single Legend. The group is split by class and,
   * within each class, all but the first Aesthetic on a visible element are excluded
   * (c.f. getExclusionsDueToVisibility()).
   */
  private static Set getAllExclusionsDueToVisibility(List aesGroup, Set exclusionSpecs) {
    Set allExclusionSpecs = new HashSet(10);
    // A single-member group has nothing to share its legend with, so it never loses a member.
    if (aesGroup.size() == 1) {
      return Collections.emptySet();
    }

    // At this point, don't consider aesthetics which already have been found to be excluded.
    aesGroup = new ArrayList(aesGroup);
    aesGroup.removeAll(exclusionSpecs);
    List sublist;
    // Grouping by runtime class means only aesthetics of the same concrete type compete; with a
    // color and a size spec in one group, each is the first of its own class and both are kept.
    Map m = splitByClass(aesGroup);
    for (Iterator it = m.values().iterator(); it.hasNext();) {
      sublist = (List) it.next();
      allExclusionSpecs.addAll(getExclusionsDueToVisibility(sublist));
    }
    return allExclusionSpecs;
  }

  /**
   * Finds the first Aesthetic in the supplied List whose parent element is visible, and returns
   * every Aesthetic after it as an exclusion. Returns an empty set if no parent element is visible.
   */
  private static Set getExclusionsDueToVisibility(List aesGroup) {
    // Aesthetics before the first visible one are not excluded here, since their elements are
    // hidden and they show on no legend anyway.
    int firstVisibleIndex = -1;
    for (int i = 0, j = aesGroup.size(); i < j; i++) {
      if (isParentElementVisible((AestheticSpecification) aesGroup.get(i))) {
        firstVisibleIndex = i;
        break;
      }
    }
    if (firstVisibleIndex == -1) {
      return Collections.emptySet();
    }
    Set allExclusionSpecs = new HashSet(10);
    // Everything after the kept one is excluded, visible or not; for a group [hidden, visible,
    // visible] only index 2 is returned.
    for (int i = firstVisibleIndex + 1, j = aesGroup.size(); i < j; i++) {
      allExclusionSpecs.add(aesGroup.get(i));
    }
    return allExclusionSpecs;
  }

  /**
   * Given the List of AestheticSpecifications passed in as argument, break it
   * up into a map of "subLists", all derived from classes extending AestheticSpecification.
   * The map is keyed by the class type.
   */
  private static Map splitByClass(List allSpecifications) {
    final int size = allSpecifications.size();
    // An empty map lets the caller's loop run zero times once every member has already been
    // excluded.
    if (size == 0) {
      return Collections.emptyMap();
    } else if (size == 1) {
      final AestheticSpecification spec = (AestheticSpecification) allSpecifications.get(0);
      return Collections.singletonMap(spec.getClass(), Collections.singletonList(spec));
    } else {
      assert allSpecifications.size() > 1;
      Map subMap = new HashMap();
      for (int i = 0; i < size; i++) {
        AestheticSpecification aes = (AestheticSpecification) allSpecifications.get(i);
        Class c = aes.getClass();
        List listForClass = (List) subMap.get(c);
        if (listForClass == null) {
          listForClass = new ArrayList();
          subMap.put(c, listForClass);
        }
        listForClass.add(aes);
      }
      // Each sublist keeps the order of the input list, which getExclusionsDueToVisibility relies
      // on to choose the first visible member.
      return Collections.unmodifiableMap(subMap);
    }
  }

  /**
   * Merges the three per-pool exclusion sources: legend() calls with a Null argument,
   * system-constant aesthetics and exact duplicates.
   */
  private static Set getExcludedLegends(Pool pool) throws UnrecognizedIdentifierException,
      UnsupportedFunctionException, InvalidExpressionException, TranslationFailureException {
    Set allExclusions = new HashSet(10);
    for (Iterator it = getExplicitlyExcludedAesthetics(pool).iterator(); it.hasNext();) {
      allExclusions.addAll(getAestheticSpecs((Aesthetic) it.next(), pool));
    }
    allExclusions.addAll(getSystemConstantAestheticSpecs(pool));
    allExclusions.addAll(getRedundantAestheticSpecs(pool));
    return allExclusions;
  }

  /**
   * Looks through all the Aesthetic function calls for ones whose algebra() argument
   * consists of system constants.
   */
  private static Set getSystemConstantAestheticSpecs(Pool pool) throws UnsupportedFunctionException,
      InvalidExpressionException, UnrecognizedIdentifierException, TranslationFailureException {
    return buildAestheticSpecs(buildSystemConstantCalls(pool), pool);
  }

  /**
   * Returns the identity set of Aesthetic function calls whose algebra() argument is made up
   * entirely of system constants.
   */
  private static Set buildSystemConstantCalls(Pool pool) {
    Set allFuncCalls = getAestheticFunctionCalls(pool.getGplGraphSpecification());
    // An identity set keeps function calls that are equal but separate in the statements as
    // distinct entries.
    Set allSysConstCalls = new IdentitySet(allFuncCalls.size());
    for (Iterator it = allFuncCalls.iterator(); it.hasNext();) {
      FunctionCall funcCall = (FunctionCall) it.next();
      Expression expr = getExpression(funcCall);
      if (isSystemConstant(expr)) {
        allSysConstCalls.add(funcCall);
      }
    }
    return allSysConstCalls;
  }

  /**
   * Collects the function calls of every aesthetic type known to the library.
   * @return A IdentitySet of FunctionCalls.
   */
  private static Set getAestheticFunctionCalls(StatementList statements) {
    Set allFunctionCalls = new IdentitySet(10);
    Enumeration aestheticTypes = AestheticType.getEnumeration(AestheticType.class);
    while (aestheticTypes.hasMoreElements()) {
      AestheticType aestheticType = (AestheticType) aestheticTypes.nextElement();
      try {
        // Looks up the library function by the aesthetic type's string form, so only types whose
        // name is also a GPL function contribute calls.
        Function aestheticFunction = lib.getFunction(aestheticType.toString());
        for (FunctionCall funcCall : Specifications.getFunctionCalls(statements, aestheticFunction)) {
          allFunctionCalls.add(funcCall);
        }
      } catch (UndefinedException e) {
        // Aesthetic types without a library function are skipped.
      }
    }
    return allFunctionCalls;
  }

  /**
   * Looks for the algebra() function call inside the Aesthetic function call's argument,
   * expecting at most one.
   * @return The Expression argument to the algebra() function wrapped by aesFuncCall. Returns
   * null if no algebra() function call was found.
   */
  private static Expression getExpression(FunctionCall aesFuncCall) {
    List funcCalls = FunctionCalls.getFunctionCalls(aesFuncCall, lib.getFunction("algebra"));
    if (funcCalls.isEmpty()) {
      return null;
    } else {
      // An aesthetic call is expected to wrap one algebra() at most; with more, only the first is
      // used when assertions are off.
      assert funcCalls.size() == 1 : funcCalls;
      FunctionCall algebra = (FunctionCall) funcCalls.get(0);
      return (Expression) algebra.getPrimitiveArgument(0);
    }
  }

  /**
   * True when the expression exists and every one of its dimensions is a system constant.
   */
  private static boolean isSystemConstant(Expression expression) {
    if (expression == null) {
      return false;
    }
    int dimCount = expression.getDimensionCount();
    // Expression dimensions are numbered from 1, so a two-dimensional expression checks dimensions
    // 1 and 2.
    for (int i = 1; i <= dimCount; i++) {
      if (!Expressions.isSystemConstant(expression, i)) {
        return false;
      }
    }
    return true;
  }

  private static Set buildAestheticSpecs(Set systemConstantCalls, Pool pool)
      throws UnsupportedFunctionException, InvalidExpressionException,
      UnrecognizedIdentifierException, TranslationFailureException {
    Set exclusionSpecs = new HashSet(10);
    for (Iterator it = systemConstantCalls.iterator(); it.hasNext();) {
      FunctionCall systemConstantCall = (FunctionCall) it.next();
      exclusionSpecs.addAll(getSystemConstantAestheticSpecs(systemConstantCall, pool));
    }
    return exclusionSpecs;
  }

  private static Set getSystemConstantAestheticSpecs(FunctionCall systemConstantCall, Pool pool)
      throws UnsupportedFunctionException, InvalidExpressionException,
      UnrecognizedIdentifierException, TranslationFailureException {
    Function aesFunc = systemConstantCall.getFunction();
    Expression expr = getExpression(systemConstantCall);
    // Only a lone system constant in the expression yields exclusions.
    Set allExclusions = new HashSet();
    if (!Expressions.isSingleSystemConstant(expr)) {
      return allExclusions;
    }
    // Candidates are the pool's specifications of the aesthetic function's return type; only those
    // bound to the converted variable are excluded.
    List constantAesSpecs = pool.getAestheticSpecifications(aesFunc.getReturnType());
    ExpressionConverter convertor =
        new ExpressionConverter(expr, pool, pool.getCoordCount());
    VariableSpecification[] varSpecs = convertor.getVariableSpecifications();
    Collection varSpecCol = Arrays.asList(varSpecs);
    // The conversion is expected to yield exactly one variable; only the first is compared when
    // assertions are off.
    assert varSpecCol.size() == 1 : varSpecCol;
    VariableSpecification varSpec = (VariableSpecification) varSpecCol.iterator().next();
    for (Iterator it = constantAesSpecs.iterator(); it.hasNext();) {
      AestheticSpecification aesSpec = (AestheticSpecification) it.next();
      VariableSpecification var = aesSpec.getVariable();
      if (varSpec.equals(var)) {
        allExclusions.add(aesSpec);
      }
    }

    return allExclusions;
  }

  /**
   * Searches all of the legend() function calls carrying a Null named argument for the
   * aesthetics they exclude.
   */
  private static Set getExplicitlyExcludedAesthetics(Pool pool) {
    Set excludedAesthetics = new HashSet(10);
    StatementList statements = pool.getGplGraphSpecification();
    Function legend = lib.getFunction("legend");
    // A legend() call without the Null named argument is read as a plain legend setting and is
    // skipped.
    for (FunctionCall funcCall : Specifications.getFunctionCalls(statements, legend)) {
      // Only legend() calls with the Null named argument have an effect.
      if (funcCall.getNamedArgument(lib.getType("Null")) == null) {
        continue;
      }

      // Assumes every legend() call with a Null argument also carries an Aesthetic argument;
      // otherwise this throws NullPointerException.
      Aesthetic aesthetic = (Aesthetic) funcCall.getNamedArgument(lib.getType("Aesthetic")).getPrimitiveArgument(0);
      excludedAesthetics.add(aesthetic);
    }
    return excludedAesthetics;
  }

  /**
   * Finds aesthetics on visible elements that are exact duplicates of a later aesthetic
   * on a visible element.
   */
  private static Set getRedundantAestheticSpecs(Pool pool) {
    AestheticSpecification[] allAestheticSpecs = pool.getTrinityGraphSpecification()
        .findDescendantsOfType(AestheticSpecification.class);
    Set exclusions = new HashSet(10);
    // Of a chain of equivalent visible specifications, every one but the last is excluded, so
    // exactly one copy stays on the legend.
    for (int i = 0; i < allAestheticSpecs.length; i++) {
      if (!isParentElementVisible(allAestheticSpecs[i])) {
        continue;
      }
      for (int j = i + 1; j < allAestheticSpecs.length; j++) {
        // equivalent() is used so that only true clones are regarded as duplicates.
        if (allAestheticSpecs[i].equivalent(allAestheticSpecs[j])) {
          if (!isParentElementVisible(allAestheticSpecs[j])) {
            // Duplicates on invisible elements don't count.
            continue;
          }
          exclusions.add(allAestheticSpecs[i]);
          // One visible duplicate is enough to exclude spec i, so the search stops at the first.
          break;
        }
      }
    }
    return exclusions;
  }

  /**
   * Visibility defaults to true: an aesthetic whose parent is not an element, that has no main
   * style, or has no visible flag counts as visible.
   */
  private static boolean isParentElementVisible(AestheticSpecification aesSpec) {
    if (aesSpec.getParent() instanceof ElementSpecification) {
      ElementSpecification elemSpec = (ElementSpecification) aesSpec.getParent();
      StyleSpecification styleSpec = elemSpec.getMainStyle();
      if (styleSpec != null) {
        Boolean visible = styleSpec.getVisible();
        return visible != null ? visible.booleanValue() : true;
      }
    }
    return true;
  }

  /**
   * Finds all AestheticSpecifications in the graph that match the given Aesthetic.
   */
  private static Set getAestheticSpecs(Aesthetic aesthetic, Pool pool) {
    AestheticSpecification[] allAestheticSpecs = pool.getTrinityGraphSpecification()
        .findDescendantsOfType(AestheticSpecification.class);
    Set matchingSpecs = new HashSet(5);
    for (int i = 0; i < allAestheticSpecs.length; i++) {
      AestheticSpecification aesSpec = allAestheticSpecs[i];
      if (AestheticComparison.matches(aesSpec, aesthetic)) {
        matchingSpecs.add(aesSpec);
      }
    }
    return matchingSpecs;
  }

}
