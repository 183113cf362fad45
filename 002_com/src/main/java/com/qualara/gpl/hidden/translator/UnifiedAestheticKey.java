package com.qualara.gpl.hidden.translator;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * Class used as a key when unifying aesthetics.
 * The key includes the variable and the summary information.
 */
public class UnifiedAestheticKey {
  private final VariableSpecification variableSpecification;
  private final SummaryStatisticSpecification summaryStatisticSpecification;
  private final int hashCode;

  /**
   * The hash is built from the variable id plus every non-null summary field, appended without
   * separators.
   */
  public UnifiedAestheticKey(VariableSpecification vs, SummaryStatisticSpecification sss){
    variableSpecification = vs;
    summaryStatisticSpecification = sss;
    // A null variable hashes as an empty id, so the key depends only on the summary fields.
    StringBuilder sb = new StringBuilder(vs != null ? vs.getId() : "");
    if(sss != null){
      SummaryBaseType base = sss.getBase();
      if(base != null) sb.append(base.toString());
      AugmentType augment = sss.getAugment();
      if(augment != null) sb.append(augment.toString());
      Boolean convertIntervalToSingleValue = sss.getConvertIntervalToSingleValue();
      if(convertIntervalToSingleValue != null) sb.append(convertIntervalToSingleValue.toString());
      SummaryType method = sss.getMethod();
      if(method != null) sb.append(method.toString());
      Double percent = sss.getPercent();
      if(percent != null) sb.append(percent.toString());
      Double multiple = sss.getMultiple();
      if(multiple != null) sb.append(multiple.toString());
      Boolean summarizeAcrossPanels = sss.getSummarizeAcrossPanels();
      if(summarizeAcrossPanels != null) sb.append(summarizeAcrossPanels.toString());
      Integer summaryBaseIndex = sss.getSummaryBaseIndex();
      if(summaryBaseIndex != null) sb.append(summaryBaseIndex.toString());
    }
    // Only the string's hash is stored; the specifications themselves never take part in
    // comparison.
    hashCode = sb.toString().hashCode();
  }
  /**
   * Gets the summaryStatisticSpecification attribute of the UnifiedAestheticKey object
   *
   * @return   The summaryStatisticSpecification value
   */
  public SummaryStatisticSpecification getSummaryStatisticSpecification() {
    return summaryStatisticSpecification;
  }

  /**
   * Gets the variableSpecification attribute of the UnifiedAestheticKey object
   *
   * @return   The variableSpecification value
   */
  public VariableSpecification getVariableSpecification() {
    return variableSpecification;
  }

  /**
   * Return the hash code with the summary information
   *
   * @return   The hash code
   */
  public int hashCode() {
    return hashCode;
  }

  /**
   * Are two unified aesthetic keys equal
   *
   * @param o  The object to compare
   * @return   True if they are equal
   */
  public boolean equals(Object o) {
    // Equality is hash equality, so two keys with different content but colliding hashes, or
    // concatenations that happen to match, compare equal.
    if (o instanceof UnifiedAestheticKey && (o.hashCode() == this.hashCode())) {
      return true;
    }
    return false;
  }
}
