package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardHelper;
import com.qualara.vis.graphboard.LocaleChangeListener;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.util.VariableDirectionLayout;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.statistic.SummaryType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Property pane contains all the edition information for GraphBoard2.
 */
public abstract class PropertyPane extends JPanel implements LocaleChangeListener {
  protected static final String AXIS_HELP_ID = "graphboard_editing_axes";
  


  /**
   * internationalized version of auto
   */
  public final static String VALUE_AUTO = " " + PropertyInternationalization.getLocalizedMessage("auto") + " ";
  
  /**
   * seperator for Normal/Log/other scaling selection
   */
  protected  String seperator = "------------------";
  
  /**
   * locale
   */  
  protected  Locale paneLocale = Locale.getDefault();
  
  /**
   * Number formatter
   */  
  protected NumberFormat formatter;
  
  

  /**
   * variable direction layout
   */
  private final VariableDirectionLayout mgr;

  /**
   * nvizn model
   */
  protected final NviznModel model;

  /**
   * reterence to graphboard;
   */
  protected final Graphboard graphboard;

  /**
   * name of the property pane
   */
  private String name;

  /**
   * help id of the property pane
   */
  private String helpId;

  /**
   * prefix used in the resource bundle.
   */
  protected final String prefix;
   
  /**
   * builds ui components of the property pane
   */
  protected abstract void build();

  /**
   * test if the hit item is within the target or not
   * 
   * @param hitInfo hit item
   * @return return true if the hit item is within the target; otherwise return false.
   */
  protected abstract boolean isTarget(HitInfo hitInfo);

  /**
   * update the ui component of the property pane from the model
   */
  public abstract void updateFromModel();
  
  protected PropertyPane(String name, Graphboard graphboard) {
    formatter = NumberFormat.getInstance(paneLocale);
    this.graphboard = graphboard;
    this.name = name;
    this.model = graphboard.getModel();
    // The prefix is the name plus a hyphen, e.g. "facet" gives "facet-", the key prefix for labels
    // and enum names.
    this.prefix = name + "-";
    this.mgr = new VariableDirectionLayout(this);
    setLayout(mgr);
    setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
    setName(GraphboardHelper.getInternationalizedString("name", name + "-"));
    // The pane registers itself, so a locale change later reformats numbers and builds the pane if
    // it has not been built.
    graphboard.addinputLocaleChangeListener(this);
  }

  protected PropertyPane(String name, Graphboard graphboard, String helpId) {
    this(name, graphboard);
    this.helpId = helpId;
  }

  /**
   * test if the hit item is within the target or not
   * 
   * @return return true if the hit item is within the target; otherwise return false.
   */
  public boolean isTarget() {
    return isAvailable() && isTarget(model.getHitItem());
  }

  /**
   * test if the property pane is available for the curent action:
   * 
   * @return return true if the property pane is target, otherwise return false.
   */
  private boolean isAvailable() {
    // With accelerated (aggregated) data, a pane is shown only if the preferences list it by name.
    return !model.isAccelerated() || GraphboardPreferences.availableForAggregatedData("property", name);
  }

  /**
   * set help id of the property pane
   * 
   * @param helpId
   */
  protected void setHelpId(String helpId) {
    this.helpId = helpId;
  }

  /**
   * return help id of the property pane
   * 
   * @return help id of the property pane
   */
  public String getHelpId() {
    return helpId;
  }

  /**
   * vertical layout if true is passed
   * 
   * @param b if true, is passed, set property pane into vertical layout
   */
  public void setVertical(boolean b) {
    mgr.setVertical(b);
  }

  /**
   * build property pane if not get built
   */
  public void buildIfNeeded() {
    // The pane counts as unbuilt while it has no children; build must add at least one component,
    // or it runs again on each call.
    if (getComponents().length == 0) {
      build();
      // Trailing glue takes up spare vertical space under the built rows.
      this.add(Box.createVerticalGlue());
    }
  }

  @Override
  public void localeChanges(Locale inputLocale) {
    paneLocale = inputLocale;
    formatter = NumberFormat.getInstance(paneLocale);
    
    buildIfNeeded();
  }

  protected void addCheckBox(JCheckBox cb) {
    UISkin.setUIOnProperty(cb);
    add(cb);
  }

  protected void addComboBox(JComboBox combo) {
    UISkin.setUIOnProperty(combo);
    add(combo);
  }

  protected void addComponentPanel(JComponent comp) {
    JPanel p = new JPanel();
    p.add(comp);
    p.setOpaque(false);
    this.add(p);
  }

  protected void addCheckBoxGridPanel(String[] keys, JComponent[] comps, String[] tooltipkeys) {
    JComponent[] lefts = new JComponent[comps.length];
    for (int i = 0; i < comps.length; ++i) {
      JCheckBox chk = (JCheckBox) comps[i];
      chk.setText(GraphboardHelper.getInternationalizedString(keys[i], prefix));
      chk.setToolTipText(getToolTip(tooltipkeys[i]));
      lefts[i] = chk;
    }
    addGridPanel(lefts);
  }

  protected void addGridPanel(JComponent[] comps) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    GridBagConstraints gbc = new GridBagConstraints();

    for (int i = 0; i < comps.length; ++i) {
      gbc.gridy = i;
      gbc.gridx = 0;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      panel.add(comps[i], gbc);
    }
    add(panel);
  }

  protected void addGridPanel(String labelKey, JComponent comp, String tooltipkey) {
    // A null tooltip key stays null, so no tooltip is set on the label or the component.
    addGridPanel(new String[] { labelKey }, new JComponent[] { comp }, tooltipkey == null ? null : new String[] { tooltipkey });
  }

  /**
   * Column 0 holds right-aligned labels with no extra width; column 1 holds the components and
   * takes all spare width. labelKeys, comps and any tooltipkeys must be at least as long as
   * labelKeys.
   */
  protected void addGridPanel(String[] labelKeys, JComponent[] comps, String[] tooltipkeys) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder());
    panel.setOpaque(false);
    GridBagConstraints gbc = new GridBagConstraints();

    for (int i = 0; i < labelKeys.length; ++i) {
      String tip = tooltipkeys == null ? null : getToolTip(tooltipkeys[i]);
      gbc.gridy = i;

      gbc.gridx = 0;
      gbc.weightx = 0.0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.EAST;

      JLabel label = makeLabel(labelKeys[i], tip);
      label.setLabelFor(comps[i]);
      panel.add(label, gbc);

      // The component is left-aligned next to its label.
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weightx = 1.0;
      gbc.gridx = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      panel.add(comps[i], gbc);
      if (tooltipkeys != null) {
        comps[i].setToolTipText(tip);
      }

    }
    add(panel);
  }

  protected void addSpacer() {
    JSeparator sp = new JSeparator();
    add(sp);
  }

  protected String getToolTip(String key) {
    return PropertyInternationalization.getLocalizedMessage(key);
  }

  protected JLabel makeLabel(String name, String toolTip) {
    Locale locale = graphboard == null ? Locale.getDefault() : graphboard.getLocale();
    JLabel l = new JLabel(GraphboardHelper.getInternationalizedString(name, prefix)
        + (locale == Locale.FRENCH ? " :" : ":"));
    UISkin.setUIOnProperty(l);
    l.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    l.setHorizontalAlignment(JLabel.TRAILING);
    if (toolTip != null) {
      l.setToolTipText(toolTip);
    }
    return l;
  }

  @SuppressWarnings("unchecked")
  protected void setSelected(JComboBox combo, EnumeratedType type) {
    // A null type selects the first entry. A type not in the list leaves the selection as it was.
    if (type == null) {
      combo.setSelectedIndex(0);
      return;
    }
    for (int i = 0, n = combo.getItemCount(); i < n; ++i) {
      Object obj = combo.getItemAt(i);
      if (obj == null) continue;
      if (obj instanceof InternationalizedType && type == ((InternationalizedType) obj).getType()) {
        combo.setSelectedIndex(i);
        return;
      }
    }
  }

  protected void setSelected(JCheckBox checkBox, Boolean b) {
    checkBox.setSelected(b != null && b.booleanValue());
  }

  @SuppressWarnings("unchecked")
  protected EnumeratedType getType(JComboBox combo) {
    // The cast fails when nothing is selected or the item is not an InternationalizedType, and the
    // result is null for a null or separator entry.
    return ((InternationalizedType) combo.getSelectedItem()).getType();
  }

  protected Boolean toBoolean(JCheckBox checkBox) {
    return checkBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
  }

  protected Integer toInteger(JTextField textField) {
    String temp = textField.getText().trim();

    // if we have auto set the field to be null
    if (VALUE_AUTO.trim().equals(temp) || temp.length() == 0) {
      return null;
    }
    
    try {
      // Locale parsing reads a prefix: with a US locale "1,5" gives 15 and "3.7" gives 3. Text it
      // cannot parse falls back to Integer, which throws NumberFormatException on bad input.
      return formatter.parse(temp).intValue();
    }
    catch (ParseException pe) {
      return new Integer(temp);
    }
  }

  protected Double toDouble(JTextField textField) {
    String temp = textField.getText().trim();

    if (VALUE_AUTO.trim().equals(temp) || temp.length() == 0) {
      return null;
    }

    try {
      return formatter.parse(temp).doubleValue();
    }
    catch (ParseException pe) {
      // Bad text here throws NumberFormatException from the Double constructor.
      return new Double(temp);
    }
  }

  protected boolean isAuto(String value) {
    // allow the unpadded value to work with the code
    if (value.equals(VALUE_AUTO)) {
      return true;
    }
    String ss = value.trim().toLowerCase();
    if (ss.length() == 0) return true;
    if (ss.equals(VALUE_AUTO.trim().toLowerCase())) return true;
    return false;
  }
  
  public InternationalizedType getNullType(String type) {
    return new InternationalizedType(type);
  }

  /**
   * internationalized enumerate type
   */
  public class InternationalizedType {
    private final String name;
    private final EnumeratedType type;

    public InternationalizedType(EnumeratedType type) {
      this.name = type instanceof SummaryType ? StatisticInternationalization.getLocalizedStatistic((SummaryType) type) : GraphboardHelper
          .getInternationalizedString(type.toString(), prefix);
      this.type = type;
    }

    /**
     * used to set up drop-down menu null option and one seperator option
     * @param type
     */
    protected InternationalizedType(String type) {
      // The separator string is shown as it is and never looked up; every other key is localized
      // with the prefix. The type is null either way.
      if(type.equals(seperator)) {
        this.name = seperator;
      } else {
        this.name = GraphboardHelper.getInternationalizedString(type, prefix);
      }
      this.type = null;
    }

    public EnumeratedType getType() {
      return type;
    }

    public String toString() {
      return name;
    }
  }
  
}
