/*
 * Presents the bar chart options palette: sliders paired with percentage text fields for bar and
 * cluster width, two width checkboxes and three radio buttons for the error-bar glyph. setModel
 * must supply a BarOptionsModel before loadView runs. loadView copies model values into the
 * controls with listeners detached and then attaches them. Each user edit sets a dirty flag for
 * that setting and marks the palette modified. getNewData then reports only the dirty settings as
 * strings in a map, except the link-width choice, which it writes straight into the model;
 * stateChanged and propertyChange keep each slider and its text field in step.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.IntTextField;
import com.qualara.charteditor.component.WindowsButtonGroup;
import com.qualara.charteditor.util.AccessibilityUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ControlUtil;
import com.qualara.charteditor.util.ResUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the single listener for all its controls; each handler tells sources apart by comparing
 * the event source against the fields below.
 */
public class BarOptionsView extends PaletteView
    implements ActionListener, ChangeListener, PropertyChangeListener, KeyListener {
  /**
   * Set by setModel; loadView, enableControls and the link-width path of actionPerformed
   * dereference it without a null check, so setModel must be called before any of them.
   */
  BarOptionsModel m_UIData = null;
  JPanel widthPanel = new JPanel();

  JLabel smallBars = new JLabel();
  JSlider barWidthSlider = new JSlider(10, 100);
  JLabel bigBars = new JLabel();
  JLabel barWidthLabel = new JLabel(); // the "%" label
  /**
   * Constructed with 10 and 100, the same bounds as barWidthSlider, so a value typed here can be
   * mirrored on the slider.
   */
  JTextField barWidthPercent = new IntTextField(10, 100, true, applyListener);
  JPanel clusterPanel = new JPanel();
  JLabel smallClusters = new JLabel();
  JSlider clusterWidthSlider = new JSlider(10, 100);
  JLabel bigClusters = new JLabel();
  JLabel clusterWidthLabel = new JLabel(); // the "%" label
  /**
   * Shows 100 minus the model's cluster width rather than the model value itself.
   */
  JTextField clusterWidthPercent = new IntTextField(10, 100, true, applyListener);
  JCheckBox linkWidthCheckBox = new JCheckBox(UILocale.getLabel("BarPaletteLinkBarWidth"));
  JCheckBox widthByCountCheckBox = new JCheckBox(UILocale.getLabel("BarPaletteBarWidthOnCount"));

  JPanel errorBarPanel = new JPanel();
  ControlUtil.ClickableIconLabel tBarImage = ControlUtil.createClickableIconLabel("error-T.gif");
  JRadioButton tBarButton = new JRadioButton();


  ControlUtil.ClickableIconLabel whiskerImage = ControlUtil.createClickableIconLabel("error-whisk.gif");
  JRadioButton whiskerButton = new JRadioButton();


  ControlUtil.ClickableIconLabel barImage = ControlUtil.createClickableIconLabel("error-Bar.gif");
  JRadioButton barsButton = new JRadioButton();

  WindowsButtonGroup barButtons = new WindowsButtonGroup();

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();

  /**
   * Each flag records that the user changed one setting since the last reset; getNewData reports
   * only the settings whose flag is set.
   */
  boolean m_isDirtyBarWidth = false;
  boolean m_isDirtyLinkWidth = false;
  boolean m_isDirtyWidthByCount = false;
  boolean m_isDirtyClusterWidth = false;
  boolean m_isDirtyErrorBars = false;
  boolean m_isDirtyStackedBars = false;

  /**
   * Failures in jbInit are traced, not rethrown, so construction returns even with an incomplete
   * layout; no listeners are attached until loadView.
   */
  BarOptionsView(int paletteKind, ActionListener listener) {
    super(paletteKind, listener);
    try {
      jbInit();
    } catch (Exception e) {
      CETracer.printStackTrace(e, MyEditor.debug);
    }
  }

  /**
   * The cast throws ClassCastException for any model that is not a BarOptionsModel.
   */
  public void setModel(PaletteModel model) {
    super.setModel(model);
    m_UIData = (BarOptionsModel) model;
  }

  /**
   * Builds the width panel on a five-column grid (small icon, slider, big icon, percent label,
   * text field), with bar rows 0-1, cluster rows 2-3 and checkbox rows 4-5. It then builds the
   * error-bar panel from icon and radio pairs and places both panels in controlPanel.
   */
  private void jbInit() throws Exception {
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new GridBagLayout());
    widthPanel.setLayout(gridBagLayout1);
    widthPanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("BarPaletteWidthPane")));
    JLabel barLabel = new JLabel(UILocale.getLabel("BarPaletteBars"));
    JLabel clusLabel = new JLabel(UILocale.getLabel("BarPaletteWidthClusters"));
    smallBars.setIcon(new ImageIcon(ResUtil.getImageResource("bar_Thin.gif")));
    bigBars.setIcon(new ImageIcon(ResUtil.getImageResource("bar_Thick.gif")));
    barWidthSlider.setMajorTickSpacing(10);
    barWidthSlider.setPaintTicks(true);
    barWidthSlider.setPreferredSize(new Dimension(60, 30));
    barWidthSlider.setMinimumSize(new Dimension(60, 30));

    barWidthPercent.setPreferredSize(
        new Dimension(30, barWidthPercent.getPreferredSize().height));
    barWidthPercent.setMinimumSize(barWidthPercent.getPreferredSize());

    clusterPanel.setLayout(gridBagLayout2);
    clusterPanel.setBorder(
        BorderFactory.createTitledBorder(UILocale.getLabel("BarPaletteClusterWidthPane")));
    smallClusters.setIcon(new ImageIcon(ResUtil.getImageResource("bar_Clust_Thin.gif")));
    bigClusters.setIcon(new ImageIcon(ResUtil.getImageResource("bar_Clust_Thick.gif")));
    clusterWidthSlider.setMajorTickSpacing(10);
    clusterWidthSlider.setPaintTicks(true);
    clusterWidthSlider.setPreferredSize(new Dimension(60, 30));
    clusterWidthSlider.setMinimumSize(new Dimension(60, 30));

    clusterWidthPercent.setPreferredSize(
        new Dimension(30, clusterWidthPercent.getPreferredSize().height));
    clusterWidthPercent.setMinimumSize(clusterWidthPercent.getPreferredSize());

    errorBarPanel.setLayout(gridBagLayout3);
    tBarImage.attachToggleButton(tBarButton);
    tBarButton.setText(UILocale.getLabel("BarPaletteTBar"));
    whiskerImage.attachToggleButton(whiskerButton);
    whiskerButton.setText(UILocale.getLabel("BarPaletteWhiskers"));
    barImage.attachToggleButton(barsButton);
    barsButton.setText(UILocale.getLabel("BarPaletteBars"));
    barButtons.add(tBarButton);
    barButtons.add(whiskerButton);
    barButtons.add(barsButton);
    barWidthLabel.setText(UILocale.getLabel("BarPalettePercent"));
    clusterWidthLabel.setText(UILocale.getLabel("BarPalettePercent"));
    AccessibilityUtil.makeComponentAccessible(barWidthSlider, barLabel, "BarPaletteBarsS");
    AccessibilityUtil.makeComponentAccessible(
        clusterWidthSlider, clusLabel, "BarPaletteWidthClusters");

    // Assign mnemonic.
    widthByCountCheckBox.setMnemonic(UILocale.getAccessMnemonic("BarPaletteBarWidthOnCount"));
    linkWidthCheckBox.setMnemonic(UILocale.getAccessMnemonic("BarPaletteLinkBarWidth"));
    tBarButton.setMnemonic(UILocale.getAccessMnemonic("BarPaletteTBar"));
    whiskerButton.setMnemonic(UILocale.getAccessMnemonic("BarPaletteWhiskers"));
    barsButton.setMnemonic(UILocale.getAccessMnemonic("BarPaletteBars"));

    // Do layout
    GridBagConstraints gbc = new GridBagConstraints();

    //  Add label for bar width slider
    addUsingGBL(widthPanel, barLabel, gbc, 1, 0, 1, 1, GridBagConstraints.WEST, null);

    addUsingGBL(
        widthPanel,
        smallBars,
        gbc,
        0,
        1,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 10, 0, 0));

    // Add Bar Width Slider
    addUsingGBL(
        widthPanel,
        barWidthSlider,
        gbc,
        1,
        1,
        1,
        1,
        GridBagConstraints.WEST,
        null,
        100,
        0);

    addUsingGBL(
        widthPanel,
        bigBars,
        gbc,
        2,
        1,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 5, 0, 0),
        0,
        0);

    addUsingGBL(
        widthPanel,
        barWidthLabel,
        gbc,
        3,
        1,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 15, 0, 0));

    addUsingGBL(
        widthPanel,
        barWidthPercent,
        gbc,
        4,
        1,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 5, 0, 10));

    // Add cluster width slider & its lables
    addUsingGBL(
        widthPanel,
        clusLabel,
        gbc,
        1,
        2,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(3, 0, 0, 0));

    addUsingGBL(
        widthPanel,
        smallClusters,
        gbc,
        0,
        3,
        5,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 10, 5, 0));

    addUsingGBL(
        widthPanel,
        clusterWidthSlider,
        gbc,
        1,
        3,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 0, 5, 0),
        100,
        0);

    addUsingGBL(
        widthPanel,
        bigClusters,
        gbc,
        2,
        3,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 5, 5, 0),
        0,
        0);

    addUsingGBL(
        widthPanel,
        clusterWidthLabel,
        gbc,
        3,
        3,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 15, 0, 0));

    addUsingGBL(
        widthPanel,
        clusterWidthPercent,
        gbc,
        4,
        3,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 5, 5, 10));

    // Add link widths  & width by count checkboxes
    addUsingGBL(
        widthPanel,
        linkWidthCheckBox,
        gbc,
        0,
        4,
        5,
        1,
        GridBagConstraints.WEST,
        new Insets(3, 10, 0, 0));
    addUsingGBL(
        widthPanel,
        widthByCountCheckBox,
        gbc,
        0,
        5,
        5,
        1,
        GridBagConstraints.WEST,
        new Insets(3, 10, 0, 0));

    // Build Error bars Panel
    addUsingGBL(
        errorBarPanel,
        tBarImage,
        gbc,
        0,
        0,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 3, 3, 0));

    addUsingGBL(errorBarPanel, tBarButton, gbc, 1, 0, 1, 1, GridBagConstraints.WEST, null);

    addUsingGBL(
        errorBarPanel,
        whiskerImage,
        gbc,
        0,
        1,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 3, 3, 0));

    addUsingGBL(errorBarPanel, whiskerButton, gbc, 1, 1, 1, 1, GridBagConstraints.WEST, null);

    addUsingGBL(
        errorBarPanel,
        barImage,
        gbc,
        0,
        2,
        1,
        1,
        GridBagConstraints.WEST,
        new Insets(0, 3, 3, 0));

    gbc.weightx = 1.0;
    addUsingGBL(errorBarPanel, barsButton, gbc, 1, 2, 1, 1, GridBagConstraints.WEST, null);

    ControlUtil.fitBorderTitle(errorBarPanel, UILocale.getLabel("BarPaletteErrorbarPane"));

    // Of these assignments, weightx ends at 0.0, while weighty 1.0 and horizontal fill remain set
    // on the shared constraints when widthPanel and errorBarPanel are added.
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.0;

    addUsingGBL(
        controlPanel,
        widthPanel,
        gbc,
        0,
        0,
        2,
        1,
        GridBagConstraints.NORTHWEST,
        null,
        calculateDesiredIpadx(widthPanel),
        0);
    setGBCFillWeight(gbc, 1, 0.0, 0.0);

    addUsingGBL(controlPanel, errorBarPanel, gbc, 0, 1, 1, 1, GridBagConstraints.NORTHWEST, null);
    add(controlPanel);
    setComponentNames();
  }

  /**
   * Attaches this view to every control; called at the end of loadView and after the programmatic
   * text update in stateChanged.
   */
  void addListeners() {
    barWidthPercent.addKeyListener(this);
    clusterWidthPercent.addKeyListener(this);
    barWidthPercent.addPropertyChangeListener("value", this);
    clusterWidthPercent.addPropertyChangeListener("value", this);
    barWidthSlider.addChangeListener(this);
    clusterWidthSlider.addChangeListener(this);
    tBarButton.addActionListener(this);
    barsButton.addActionListener(this);
    whiskerButton.addActionListener(this);
    widthByCountCheckBox.addActionListener(this);
    linkWidthCheckBox.addActionListener(this);
  }

  /**
   * Detaches exactly what addListeners attaches, so programmatic updates in loadView and
   * stateChanged do not reach the handlers and set dirty flags.
   */
  void removeListeners() {
    barWidthPercent.removePropertyChangeListener("value", this);
    clusterWidthPercent.removePropertyChangeListener("value", this);
    barWidthPercent.removeKeyListener(this);
    clusterWidthPercent.removeKeyListener(this);
    barWidthSlider.removeChangeListener(this);
    clusterWidthSlider.removeChangeListener(this);
    tBarButton.removeActionListener(this);
    barsButton.removeActionListener(this);
    whiskerButton.removeActionListener(this);
    widthByCountCheckBox.removeActionListener(this);
    linkWidthCheckBox.removeActionListener(this);
  }

  /**
   * Listeners are removed first so that filling the controls from the model neither sets dirty
   * flags nor marks the palette modified.
   */
  public void loadView() {
    removeListeners();
    barWidthPercent.setText(Integer.toString(m_UIData.m_barWidth));
    barWidthSlider.setValue(m_UIData.m_barWidth);
    // The cluster controls show 100 minus the model's cluster width: a model value of 30 appears
    // as 70, and getNewData turns a slider value of 70 back into "30". A negative model value
    // would give more than 100, so the display is capped at 100.
    int clusterWidth = 100 - m_UIData.m_clusterWidth;
    int clusterWidthToDisplay = clusterWidth;
    if (clusterWidthToDisplay > 100) clusterWidthToDisplay = 100;
    clusterWidthPercent.setText(Integer.toString(clusterWidthToDisplay));
    clusterWidthSlider.setValue(clusterWidthToDisplay);
    linkWidthCheckBox.setSelected(m_UIData.m_doLinkWidth);
    widthByCountCheckBox.setSelected(m_UIData.m_hasWidthByCount);

    // Only the strings square, ibeam and line select a radio; any other non-null value leaves the
    // current selection as it was.
    if (m_UIData.m_IntervalType != null) {
      if (m_UIData.m_IntervalType.equals("square")) barsButton.setSelected(true);
      if (m_UIData.m_IntervalType.equals("ibeam")) tBarButton.setSelected(true);
      if (m_UIData.m_IntervalType.equals("line")) whiskerButton.setSelected(true);
    }
    enableControls();
    addListeners();
  }

  /**
   * Cluster controls follow m_clustered; the error-bar radios and icons are enabled only when the
   * model has a non-null, non-empty interval type.
   */
  void enableControls() {
    clusterWidthPercent.setEnabled(m_UIData.m_clustered);
    clusterWidthSlider.setEnabled(m_UIData.m_clustered);
    smallClusters.setEnabled(m_UIData.m_clustered);
    bigClusters.setEnabled(m_UIData.m_clustered);

    boolean hasInterval =
        m_UIData.m_IntervalType != null && !m_UIData.m_IntervalType.equals("");
    barsButton.setEnabled(hasInterval);
    whiskerButton.setEnabled(hasInterval);
    tBarButton.setEnabled(hasInterval);
    barImage.setEnabled(hasInterval);
    whiskerImage.setEnabled(hasInterval);
    tBarImage.setEnabled(hasInterval);

    linkWidthCheckBox.setEnabled(m_UIData.m_enableLinkWidth);
    // Width-by-count needs both the model's permission and a checked link-width box;
    // actionPerformed applies the same rule again when the link box is toggled.
    widthByCountCheckBox.setEnabled(
        (m_UIData.m_enableWidthByCount) && linkWidthCheckBox.isSelected());
  } // enableControls

  /**
   * Passing false clears the bar width, cluster width, error bar, width-by-count and stacked-bar
   * flags; passing true is only forwarded to the superclass.
   */
  public void setModifiedState(boolean state) {
    super.setModifiedState(state);
    if (state == false) {
      m_isDirtyBarWidth = false;
      m_isDirtyClusterWidth = false;
      m_isDirtyErrorBars = false;
      m_isDirtyWidthByCount = false;
      m_isDirtyStackedBars = false;
    }
  }

  /**
   * No check is made; every state is reported as valid.
   */
  public boolean isValidPalette() {

    return true;
  }

  @SuppressWarnings("unchecked")
  public HashMap getNewData() {
    String nullStr = null;
    HashMap retVal = new HashMap();
    if (m_isDirtyBarWidth) {
      retVal.put("barWidth", barWidthPercent.getText());
    }
    // The link-width choice does not go into the map; it is written into the model directly.
    if (m_isDirtyLinkWidth) {
      m_UIData.m_doLinkWidth = linkWidthCheckBox.isSelected();
    }

    if (m_isDirtyWidthByCount) {
      retVal.put("widthByCount", widthByCountCheckBox.isSelected() ? "true" : "false");
    }
    if (m_isDirtyClusterWidth) {
      int to = clusterWidthSlider.getValue();
      String s = Integer.toString(100 - to);
      retVal.put("clusterWidth", s);
    }
    if (m_isDirtyErrorBars) {
      // Stays null when no radio is selected, so the map can hold intervalGlyph mapped to null.
      String newInterval = nullStr;
      if (tBarButton.isSelected()) newInterval = "ibeam";
      if (whiskerButton.isSelected()) newInterval = "line";
      if (barsButton.isSelected()) newInterval = "square";

      retVal.put("intervalGlyph", newInterval);
    }
    return retVal;
  }

  /**
   * Handles "value" changes from either text field by moving the matching slider; the new value
   * must be a String holding an integer, or the cast or parseInt throws. When the slider value
   * actually changes, its event reaches stateChanged, which marks the palette modified.
   */
  public void propertyChange(PropertyChangeEvent e) {
    Object source = e.getSource();
    JSlider slider = null;
    if (source == barWidthPercent) {
      slider = barWidthSlider;
      m_isDirtyBarWidth = true;
    }
    if (source == clusterWidthPercent) {
      slider = clusterWidthSlider;
      m_isDirtyClusterWidth = true;
    }
    if (slider != null) {
      slider.setValue(Integer.parseInt(((String) e.getNewValue())));
    }
  }

  /**
   * Copies a slider's value into its text field with listeners detached during setText, so the
   * text update cannot loop back through propertyChange or keyReleased.
   */
  public void stateChanged(ChangeEvent event) {
    Object source = event.getSource();
    JTextField target = null;

    if (source == barWidthSlider) {
      target = barWidthPercent;
      m_isDirtyBarWidth = true;
    }

    if (source == clusterWidthSlider) {
      target = clusterWidthPercent;
      m_isDirtyClusterWidth = true;
    }
    if (target != null) {
      removeListeners();
      target.setText(Integer.toString(((JSlider) source).getValue()));
      addListeners();
    }
    setModifiedState(true);
  }

  /**
   * Toggling link width re-applies the width-by-count rule, lets the model recompute its bar width
   * and shows the result. The slider's setValue fires stateChanged while listeners are attached,
   * so a changed width also sets m_isDirtyBarWidth.
   */
  public void actionPerformed(ActionEvent event) {
    Object object = event.getSource();
    if (object == linkWidthCheckBox) {
      widthByCountCheckBox.setEnabled(
          (m_UIData.m_enableWidthByCount) && linkWidthCheckBox.isSelected());
      m_UIData.updateBarWidth(linkWidthCheckBox.isSelected());
      barWidthPercent.setText(Integer.toString(m_UIData.m_barWidth));
      barWidthSlider.setValue(m_UIData.m_barWidth);
      m_isDirtyLinkWidth = true;
    }
    if (object == widthByCountCheckBox) m_isDirtyWidthByCount = true;
    if (object == tBarButton) m_isDirtyErrorBars = true;
    if (object == barsButton) m_isDirtyErrorBars = true;
    if (object == whiskerButton) m_isDirtyErrorBars = true;
    setModifiedState(true);
  }

  /**
   * Any key release in either text field, even one that changes nothing, marks the palette
   * modified.
   */
  public void keyReleased(KeyEvent event) {
    setModifiedState(true);
  }

  public void keyPressed(KeyEvent event) {}

  public void keyTyped(KeyEvent event) {}

  /**
   * Gives the sliders and text fields fixed component names that do not depend on the localized
   * labels.
   */
  private void setComponentNames() {
    barWidthSlider.setName("barSlider");
    clusterWidthSlider.setName("clusterSlider");
    barWidthPercent.setName("barTextbox");
    clusterWidthPercent.setName("clusterTextbox");
  }
}
