/*
 * Holds the values the number format palette shows (decimals, scaling, prefix, suffix, scientific
 * mode, grouping) and moves number-format settings between chart specifications and string-keyed
 * maps. fillAttributeHolder reads the number format of a selected axis, major ticks or labeling
 * into a map and adds it to the attribute holder. loadData then resets the fields to their
 * defaults and copies values from the holder's map. apply works the other way: it writes the keys
 * present in the view's map into a NumberFormatSpecification, either editing a labeling's own
 * format, cloning a shared one, or creating one where none exists. Both directions use the keys
 * prefix, suffix, minimumFractionDigits, scalingFactor, useGrouping and scientific.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;

import java.util.HashMap;

public class NumberFormatPaletteModel extends PaletteModel {

  /**
   * Text of the decimals field; empty after initialize, or when the holder's value is "~" or
   * empty.
   */
  private String decimals;

  /**
   * Text of the scaling field; "1" after initialize, empty when the holder's value is "~" or
   * empty.
   */
  private String scaling;

  /**
   * Prefix value displayed in the palette
   */
  private String prefix;

  private String suffix;
  
  /**
   * Whether or not the scientific option is Auto,Always, or Never 
   */
  private String scientificOption;

  /**
   * True after initialize, and afterwards true only when the holder's useGrouping value is exactly
   * "true".
   */
  private boolean isDigitGroupingDisplayed;

  public NumberFormatPaletteModel() {
    super();
    // Fields start at their defaults, so the getters return values before the first loadData.
    initialize();
  }

  /**
   * Returns the decimals display for numbers.
   * 
   * @return decimals strings
   */
  public String getDecimals() {
    return decimals;
  }

  /**
   * Sets the decimals to display for numbers.
   * 
   */
  public void setDecimals(String d) {

    decimals = d;
  }

  /**
   * Returns the prefix value attached to a tick label.
   * 
   * @return prefix string
   */
  public String getPrefix() {
    return prefix;
  }

  /**
   * Sets the prefix value attached to a tick label.
   * 
   */
  public void setPrefix(String p) {

    prefix = p;
  }

  /**
   * @return the scaling
   */
  public String getScaling() {
    return scaling;
  }

  /**
   * @param s
   *            the scaling to set
   */
  public void setScaling(String s) {
    scaling = s;
  }

  /**
   * Gets the value of the Scientific option combo box
   * 
   * @return "always", "auto", or "never"
   */
  public String getScientificOption() {
    return scientificOption;
  }
  
  /**
   * Sets the value of the Scientific option combo box
   * 
   * @param s - "always", "auto", or "never"
   */
  public void setScientificOption(String s){
    scientificOption = s;
  }
  
  /**
   * Returns the suffix string.
   * 
   * @return suffix string
   */
  public String getSuffix() {
    return suffix;
  }

  /**
   * Sets the suffix string.
   * 
   */
  public void setSuffix(String s) {

    suffix = s;
  }

  /**
   * Copy the data from the hashtable to the NumberFormatSpecification
   * 
   * @param holder
   * @param targetSpec
   * @param sel
   */
  public void apply(HashMap holder, Specification targetSpec, ISelectedItem sel) {

    // For elements, the selection's sub-part index picks a labeling, with -1 meaning all of them;
    // any other specification type is ignored.
    if (targetSpec instanceof ElementSpecification) {
      int selectedLabel = sel.getItemSubPartIndex();
      applyToElement(holder, (ElementSpecification) targetSpec, selectedLabel);
    }
    else if (targetSpec instanceof AxisSpecification) {
      applyToAxis(holder, (AxisSpecification) targetSpec);
    }
    else if (targetSpec instanceof MajorTicksSpecification) {
      applyToMajorTicks(holder, (MajorTicksSpecification) targetSpec);
    }
  }

  private void applyToElement(HashMap holder, ElementSpecification elementSpec, int selectedLabel) {
    LabelingSpecification labels[] = elementSpec
        .findDescendantsOfType(LabelingSpecification.class);

    if (selectedLabel == -1) {
      for (int i = 0; i < labels.length; i++) {
        applyToLabeling(holder, labels[i]);
      }
    }
    else {
      // The index must lie within the labelings array.
      applyToLabeling(holder, labels[selectedLabel]);
    }
  }

  private void applyToLabeling(HashMap holder, LabelingSpecification labeling) {
    FormatSpecification spec = VariableUtil.getFormatForLabeling(labeling);

    // if the format is a number format then copy it and set the changes
    // otherwise create a new number format, set the changes and add it as a
    // child of format child
    if (spec instanceof NumberFormatSpecification) {
      Specification parent = spec.getParent();
      // If the format specification node is a child of the labeling then it is
      // local and it is safe to modify. If not local then clone.
      if (!(parent instanceof LabelingSpecification)) {
        // The clone becomes the labeling's own format child, so the shared node keeps its values
        // and the edits below go to the copy.
        spec = (FormatSpecification) spec.clone();
        labeling.setFormatChild(spec);
      }
    }
    else {
      // A non-number format, or none at all, is replaced as the labeling's format child by a blank
      // number format.
      spec = new NumberFormatSpecification();
      labeling.setFormatChild(spec);
    }
    // The cast holds on every path, since spec is either an existing NumberFormatSpecification or
    // a new one.
    applyChanges(holder, (NumberFormatSpecification) spec);
  }

  private void applyToAxis(HashMap holder, AxisSpecification axisSpec) {
    MajorTicksSpecification majorTicks = axisSpec.getMajorTickChild();
    // An axis without major ticks is left unchanged.
    if (majorTicks != null) {
      applyToMajorTicks(holder, majorTicks);
    }
  }

  private void applyToMajorTicks(HashMap holder, MajorTicksSpecification major) {
    // An existing number label format is edited in place; only a non-number or missing format is
    // replaced.
    FormatSpecification spec = major.getLabelFormatChild();
    if (!(spec instanceof NumberFormatSpecification)) {
      // The replacement copies the nearest inherited number format, so its settings carry over
      // before the edited keys are applied; a blank format is used if none is found.
      spec = makeNewFormat(major);
      major.setLabelFormatChild(spec);
    }
    applyChanges(holder, (NumberFormatSpecification) spec);
  }

  private NumberFormatSpecification makeNewFormat(AbstractSpecification targetSpec) {
    NumberFormatSpecification oldFormat = getNumberFormatNode(targetSpec);
    if (oldFormat == null) {
      return new NumberFormatSpecification();
    }
    return (NumberFormatSpecification) oldFormat.clone();
  }

  private void applyChanges(HashMap holder, NumberFormatSpecification spec) {
    // Only keys present in the map are written; absent keys leave the spec's current value.
    if (holder.containsKey("prefix")) {
      spec.setPrefix((String) holder.get("prefix"));
    }
    if (holder.containsKey("suffix")) {
      spec.setSuffix((String) holder.get("suffix"));
    }
    if (holder.containsKey("minimumFractionDigits")) {
      // One decimals value sets both the minimum and the maximum, so "2" shows exactly two
      // fraction digits; a string that is not an integer makes Integer.valueOf throw
      // NumberFormatException.
      Integer digits = Integer.valueOf((String) holder
          .get("minimumFractionDigits"));
      spec.setMinimumFractionDigits(digits);
      spec.setMaximumFractionDigits(digits);
    }
    if (holder.containsKey("scalingFactor")) {
      spec.setScalingFactor(Double.valueOf((String) holder
          .get("scalingFactor")));
    }
    if (holder.containsKey("useGrouping")) {
      // Boolean.valueOf gives true only for "true" in any letter case; any other text gives false.
      spec.setUseGrouping(Boolean.valueOf((String) holder
          .get("useGrouping")));
    }
    if (holder.containsKey("scientific")) {
      String scientific = (String) holder.get("scientific");
      // "auto" stores null to leave scientific notation unset; any other string leaves
      // useScientific unchanged.
      if("always".equals(scientific)) spec.setUseScientific(Boolean.TRUE);
      if("never".equals(scientific)) spec.setUseScientific(Boolean.FALSE);
      if("auto".equals(scientific)) spec.setUseScientific(null);
    }
  }

  @Override
  public void fillAttributeHolder(ISelectedItem sel, AbstractSpecification spec) {
    // A null selection adds nothing to the attribute holder.
    if (sel != null) {
      // The labeling part of an element reads its labelings; every other case reads the nearest
      // number format found by getNumberFormatNode.
      if (spec instanceof ElementSpecification
          && sel.getItemPart().equals("Labeling")) {
        fillAttributeHolderForLabelings(spec, sel.getItemSubPartIndex());
      }
      else {
        NumberFormatSpecification numSpec = getNumberFormatNode(spec);
        // When no number format is found, numSpec is null and the default map is added.
        fillAttributeHolderForNumberFormat(numSpec);
      }
    }
  }

  private void fillAttributeHolderForLabelings(AbstractSpecification spec, int labelingIndex) {
    LabelingSpecification labels[] = spec
        .findDescendantsOfType(LabelingSpecification.class);
    if (labelingIndex == -1) {
      for (int i = 0; i < labels.length; i++) {
        // One map is added for each labeling that has a number format; labelings with other
        // formats add none.
        fillAttributeHolderForLabeling(labels[i]);
      }
    }
    else {
      fillAttributeHolderForLabeling(labels[labelingIndex]);
    }
  }

  private void fillAttributeHolderForLabeling(LabelingSpecification labeling) {
    FormatSpecification spec = VariableUtil.getFormatForLabeling(labeling);
    if (spec instanceof NumberFormatSpecification) {
      fillAttributeHolderForNumberFormat((NumberFormatSpecification) spec);
    }
  }

  private void fillAttributeHolderForNumberFormat(NumberFormatSpecification numSpec) {
    HashMap map = new HashMap();
    if (numSpec != null) {
      // fill skips null and empty values, so an unset property leaves its key out of this map.
      fill(map, "minimumFractionDigits", numSpec.getMinimumFractionDigits());
      fill(map, "scalingFactor", numSpec.getScalingFactor());
      fill(map, "prefix", numSpec.getPrefix());
      fill(map, "suffix", numSpec.getSuffix());
      fill(map, "useGrouping", numSpec.getUseGrouping());
      String scientifcValue = getScientificValue(numSpec);
      fill(map, "scientific", scientifcValue);
    }
    else {
      // These defaults match initialize: blank decimals, scaling 1, empty prefix and suffix,
      // grouping on, and scientific auto.
      map.put("minimumFractionDigits", "");
      map.put("scalingFactor", "1");
      map.put("prefix", "");
      map.put("suffix", "");
      map.put("useGrouping", "true");
      map.put("scientific", "auto");
    }
    attributeHolder.addAttributeMap(map);
  }

  private void fill(HashMap map, Object key, Object value) {
    // For example, an Integer 2 is stored as "2", while an empty prefix string is skipped.
    if (value != null && value.toString().length() > 0) {
      map.put(key, value.toString());
    }
  }

  private String getScientificValue(NumberFormatSpecification numSpec) {
    Boolean scientific = numSpec.getUseScientific();
    // null maps to auto, true to always and false to never, the reverse of the mapping in
    // applyChanges.
    if(scientific == null) return "auto";
    if(scientific.booleanValue())return "always";
    return "never";
  }

  private NumberFormatSpecification getNumberFormatNode(AbstractSpecification spec) {
    // Search order: descendants of spec first, then, for an axis (spec itself or its nearest axis
    // ancestor) whose parent is a dimension, the dimension's descendants, the axis variable's
    // display format, and the direct children of the dimension's domain; the first match wins and
    // null means none was found.
    NumberFormatSpecification numSpec[] = spec
        .findDescendantsOfType(NumberFormatSpecification.class);
    if (numSpec.length > 0) {
      return numSpec[0];
    }
    AxisSpecification axisSpec;
    if (!(spec instanceof AxisSpecification)) {
      axisSpec = spec.findAncestorOfType(AxisSpecification.class);
    }
    else {
      axisSpec = (AxisSpecification) spec;
    }
    if (axisSpec != null) {
      Specification dim = axisSpec.getParent();
      if (dim instanceof DimensionSpecification) {
        numSpec = dim.findDescendantsOfType(NumberFormatSpecification.class);
        if (numSpec.length > 0) {
          return numSpec[0];
        }
        VariableSpecification var = AxisUtil.variableForAxis(axisSpec);
        if (var != null && var.getDisplayFormatChild() instanceof NumberFormatSpecification) {
          return (NumberFormatSpecification) var.getDisplayFormatChild();
        }
        AbstractSpecification domain = ((DimensionSpecification) dim).getDomain();
        // A missing domain is treated as having no children.
        Specification children[] = (domain != null) ? domain.getChildren() : new Specification[0];
        for (int i = 0; i < children.length; i++) {
          if (children[i] instanceof NumberFormatSpecification) {
            return (NumberFormatSpecification) children[i];
          }
        }

      }
    }
    return null;
  }

  /**
   * Indicates whether or not "always" is selected 
   */
  public boolean isAlways() {
      // When the option is one of always, auto or never, exactly one of isAlways, isAutomatic and
      // isNever is true; any other stored text makes all three false.
      return this.getScientificOption().equals("always");
  }

  /**
   * Indicates whether or not "auto" is selected
   */
  public boolean isAutomatic() {
      return this.getScientificOption().equals("auto");
  }

  public boolean isDigitGroupingDisplayed() {
    return isDigitGroupingDisplayed;
  }
  
  /**
   * Indicates that "never" is selected
   */
  public boolean isNever() {
      return this.getScientificOption().equals("never");
  }

  /**
   * Loads the data into the model so that it can be displayed in the palette
   */
  @Override
  public void loadData() {
    // Resetting first makes any key missing from the holder's map show its default rather than a
    // value left from an earlier selection.
    initialize();

    HashMap holder = attributeHolder.getMap();
    loadDecimals(holder);
    loadScalingFactor(holder);
    loadPrefix(holder);
    loadSuffix(holder);
    loadGrouping(holder);
    loadScientific(holder);

  }

  public void initialize() {
    setDigitGroupingDisplayed(true);
    setDecimals("");
    setScaling("1");
    setPrefix("");
    setSuffix("");
    setScientificOption("auto");
  }

  private void loadDecimals(HashMap holder) {
    String decimal = (String) holder.get("minimumFractionDigits");
    if (decimal != null) {
      // Both the "~" marker and empty text show as an empty field; a missing key keeps the
      // initialize default.
      if (!decimal.equals("~") && decimal.length() > 0) {
        setDecimals(decimal);
      }
      else {
        setDecimals("");
      }
    }

  }

  private void loadScalingFactor(HashMap holder) {
    String scaling = (String) holder.get("scalingFactor");
    if (scaling != null) {
      // Unlike initialize, which sets "1", a "~" or empty scaling shows as an empty field.
      if (!scaling.equals("~") && scaling.length() > 0) {
        setScaling(scaling);
      }
      else {
        setScaling("");
      }
    }
  }

  private void loadPrefix(HashMap holder) {
    String prefixVal = (String) holder.get("prefix");
    if (prefixVal != null) {
      // An empty prefix is kept as it is; only "~" is blanked.
      if (!prefixVal.equals("~")) {
        setPrefix(prefixVal);
      }
      else {
        setPrefix("");
      }
    }
  }

  private void loadSuffix(HashMap holder) {
    String suffixVal = (String) holder.get("suffix");
    if (suffixVal != null) {
      if (!suffixVal.equals("~")) {
        setSuffix(suffixVal);
      }
      else {
        setSuffix("");
      }
    }
  }

  private void loadGrouping(HashMap holder) {
    String grouping = (String) holder.get("useGrouping");
    if (grouping != null) {
      // Only the exact text "true" turns grouping on, so "TRUE" gives false here even though
      // Boolean.valueOf in applyChanges reads it as true.
      setDigitGroupingDisplayed(grouping.equals("true"));
    }
  }

  public void setDigitGroupingDisplayed(boolean isDigitGroupingDisplayed) {
    this.isDigitGroupingDisplayed = isDigitGroupingDisplayed;
  }
  
  private void loadScientific(HashMap holder) {
    String scientific = (String) holder.get("scientific");
    if (scientific != null) {
      // The value is stored without checking that it is always, auto or never.
      setScientificOption(scientific);
    }
    
  }
}
