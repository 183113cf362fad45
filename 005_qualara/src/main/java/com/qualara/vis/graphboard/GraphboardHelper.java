/*
 * Answers two questions about an element specification's graph, both by walking up to the
 * enclosing GraphSpecification and collecting every ElementSpecification beneath it: does the
 * graph hold more than one element, and does each of the other elements carry a summary statistic
 * that matches a chosen summary type. The private matcher pairs the fraction type with the three
 * fraction summary methods and the count type with the three count methods. A third helper builds
 * resource-bundle keys by joining a prefix to a property name.
 */
package com.qualara.vis.graphboard;

import com.qualara.vis.graphboard.property.InternationalizedSummaryType;
import com.qualara.vis.graphboard.property.PropertyInternationalization;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * Utility functions for use solely in Graphboard
 *
 */
public class GraphboardHelper {
  /**
   * Returns true if the graph containing the specification has more than one element
   * specification, false otherwise
   * @param spec
   * @return
   */
  public static boolean moreThanOneElement(ElementSpecification spec) {
    // The collected array includes spec itself, so a lone element gives length 1 and the result is
    // false.
    ElementSpecification[] elements = spec.findAncestorOfType(
        GraphSpecification.class).findDescendantsOfType(ElementSpecification.class);
    if (elements.length > 1)
      return true;
    else
      return false;
  }

  /**
   * @param spec
   * @return boolean - true if every other element in the same graph has the appropriate
   * summary stat
   * - false otherwise
   */
  public static boolean isOkWithMultiElements(ElementSpecification spec,
      InternationalizedSummaryType isOtype, InternationalizedSummaryType cisOtype,
      InternationalizedSummaryType fisOtype) {
    boolean result = true;
    ElementSpecification[] elements = spec.findAncestorOfType(
        GraphSpecification.class).findDescendantsOfType(ElementSpecification.class);
    // With a single element there is nothing to compare, so the initial true is returned.
    if (elements.length > 1) {
      for (ElementSpecification nextEle : elements) {
        // Elements are matched by id, so any element that shares spec's id is skipped as well; the
        // loop stops at the first element without a matching summary.
        if (!nextEle.getId().equals(spec.getId())) {
          result = hasAppropriateSummary(isOtype, nextEle.getStatistics(), cisOtype, fisOtype);
          if (!result) {
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * The key is the prefix joined directly to the property, with no separator added: prefix "a."
   * and property "b" give the key "a.b".
   */
  public static String getInternationalizedString(String property, String internationalizedPrefix) {
    return PropertyInternationalization.UiBundle.getString(internationalizedPrefix
        + property);
  }

  private static boolean hasAppropriateSummary(InternationalizedSummaryType isOtype,
      StatisticSpecification[] stats, InternationalizedSummaryType cisOtype,
      InternationalizedSummaryType fisOtype) {
    for (StatisticSpecification stat : stats) {
      if (stat instanceof SummaryStatisticSpecification) {
        SummaryType sumType = ((SummaryStatisticSpecification) stat).getMethod();
        // Only summary statistics are considered. Example: when isOtype equals fisOtype, a COUNT
        // statistic fails this branch, and it fails the next one too unless isOtype also equals
        // cisOtype; an empty stats array returns false.
        if (isOtype.equals(fisOtype)
            && (sumType.equals(SummaryType.FRACTION_TRUE)
                || sumType.equals(SummaryType.FRACTION) || sumType
                    .equals(SummaryType.CUMULATIVE_FRACTION))) {
          return true;
        } else if (isOtype.equals(cisOtype)
            && (sumType.equals(SummaryType.COUNT_TRUE)
                || sumType.equals(SummaryType.COUNT) || sumType
                    .equals(SummaryType.CUMULATIVE_COUNT))) {
          return true;
        }

      }

    }
    return false;
  }
}
