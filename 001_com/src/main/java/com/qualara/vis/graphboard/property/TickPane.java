package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.axis.AddMajorTicksAction;
import com.qualara.vis.action.axis.AddMinorTicksAction;
import com.qualara.vis.action.axis.SetGridlinesAction;
import com.qualara.vis.action.axis.SetTickPositionAction;
import com.qualara.vis.action.axis.SetTicksLengthAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardHelper;
import com.qualara.vis.graphboard.property.verifier.PropertyVerifier;
import com.qualara.vis.graphboard.property.verifier.TextFieldChangeVerifier;
import com.qualara.vis.graphboard.util.LengthField;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.TickPositionType;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.style.LineStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * TickPane is a property pane for a major tick and a minor tick.
 */
public abstract class TickPane extends PropertyPane implements ActionListener, FocusListener {

  /**
   * show Check box
   */
  protected JCheckBox showField;

  /**
   * position combo box
   */
  protected JComboBox positionField;

  /**
   * length field
   */
  protected LengthField lengthField;

  /**
   * gridlines check box
   */
  protected JCheckBox gridlinesField;

  /**
   * false if this pane deals with major ticks; true otherwise
   */
  protected boolean isMinor;

  /**
   * true when this pane is doing an update of the ui from the model and should not respond to the events. set false when
   * this pane is not doing the update.
   */
  protected boolean isUpdating;

  /**
   * updates action(s) when the user changes the value of a field
   * 
   * @param srcObj
   */
  protected abstract SpecificationAction updateExpectsFromFieldChange(Object srcObj);

  /**
   * verify input field when the user changes the value of a field
   * 
   * @param srcObj
   */
  protected abstract boolean verifyFieldInput(Object srcObj);

  /**
   * axis specification
   */
  private AxisSpecification axisSpecification;

  /**
   * text field change verifer
   */
  private TextFieldChangeVerifier lengthChangeVerifier;

  /**
   * constructor
   * 
   * @param name name used for resources
   * @param graphboard Graphboard object
   */
  protected TickPane(Graphboard graphboard, String name) {
    super(name, graphboard);
    setHelpId(AXIS_HELP_ID);
  }

  /**
   * gets ticks specification; either majorTick or minorTick.
   * 
   * @param axisSpecification AxisSpecification object
   * @return ticks specification; either majorTick or minorTick.
   */
  protected TicksSpecification getTicksSpecification(AxisSpecification axisSpecification) {
    if (axisSpecification != null) {
      // isMinor picks which child of the axis this pane edits; it is null when the axis lacks that
      // tick child.
      return isMinor ? axisSpecification.getMinorTickChild() : axisSpecification.getMajorTickChild();
    }
    return null;
  }

  protected boolean isTarget(HitInfo info) {
    if (info == null) return false;
    AxisSpecification spec = getAxisParentOf(info.getSpecification());
    if (spec == null)
      return false;
    // parent has to be a dimension
    if (spec.getParent() instanceof DimensionSpecification) {
      return true;
    }
    return false;
  }

  @Override
  protected void build() {
    buildCommon();
    addComponents();
    // Listeners are attached only after all fields exist. addComponents relies on buildCommon
    // having created them.
    addActionListenerAndInputVerifier();
  }

  /**
   * adds action listener(s) and input verifier
   */
  private void addActionListenerAndInputVerifier() {
    showField.addActionListener(this);
    positionField.addActionListener(this);
    gridlinesField.addActionListener(this);
    lengthField.addActionListener(this);
    lengthField.addFocusListener(this);
    // The verifier snapshots the length text so that a focus loss with no edit does not apply an
    // action.
    lengthChangeVerifier = new TextFieldChangeVerifier(lengthField);
  }

  /**
   * update expects value from a field change
   * 
   * @param srcObj source object of the action
   */
  private void updateExpectsFromFieldChangeBase(Object srcObj) {

    // it is updating itself from the model
    if (isUpdating) {
      return;
    }

    // create action based on the source object
    SpecificationAction action = null;
    if (srcObj == showField) {

      AxisSpecification spec = getAxisSpecification();
      TicksSpecification tickSpec = getTicksSpecification(spec);
      // add the ticks if missing, otherwise show or hide them through the stylesheet
      if (tickSpec == null) {
        action = isMinor ? new AddMinorTicksAction(spec) : new AddMajorTicksAction(spec);
      } else {
        action = null;
        applyVisibleStyle();
      }

    } else if (srcObj == positionField) {
      action = new SetTickPositionAction(getAxisSpecification(), (TickPositionType) getType(positionField),
          new Boolean(isMinor));
    } else if (srcObj == lengthField) {
      // Enter and focus loss both land here; an unchanged length applies nothing.
      if (!lengthChangeVerifier.isEquivalent()) {
        action = getSetTicksLengthAction();
      }
    } else if (srcObj == gridlinesField) {
      action = new SetGridlinesAction(getAxisSpecification(), toBoolean(gridlinesField), new Boolean(isMinor));
    } else {
      action = updateExpectsFromFieldChange(srcObj);
    }
    // apply the change to the model
    if (action != null) {
      try {
        graphboard.getModel().apply(action);
      } catch (NviznModelException ex) {
        graphboard.getErrorHandler().handleThrowable(ex);
      }
    }
  }

  private void applyVisibleStyle() {
    HitInfo hitInfo = model.getHitItem();
    int graphIndex = hitInfo.getGraphIndex();
    int dimensionIndex = hitInfo.getDimensionIndex();
    // The selector names the hit graph and dimension, e.g. graph 0 and dimension 1 give "graph#0
    // dimension#1 majorTicks { visible: true }".
    String prefix = "graph#" + graphIndex + " dimension#" + dimensionIndex + " ";
    String category = prefix + (isMinor ? "minorTicks" : "majorTicks");
    boolean visible = showField.isSelected();
    String styleSheetRule = category + " { visible:" + (visible ? " true " : " false ") + "}";
    try {
      model.addtoStyleSheet(styleSheetRule, true);
    } catch (NviznModelException ex) {
      graphboard.getErrorHandler().handleThrowable(ex);
    }
  }

  private SpecificationAction getSetTicksLengthAction() {
    // "auto" text becomes a null length, which clears the explicit length.
    Length length = PropertyVerifier.isAuto(lengthField.getText()) ? null : lengthField.getLength();
    return new SetTicksLengthAction(getAxisSpecification(), length, new Boolean(isMinor));
  }

  public void actionPerformed(ActionEvent ae) {
    if (verifyInput(ae.getSource())) {
      updateExpectsFromFieldChangeBase(ae.getSource());
    }
  }

  private boolean verifyInput(Object src) {
    // The length field verifies itself; every other source is checked by the subclass.
    return src == lengthField ? lengthField.verify() : verifyFieldInput(src);
  }

  /**
   * adds components
   */
  protected void addComponents() {
    String[] ttips = new String[] { "tick-position-ToolTip", "tick-length-ToolTip" };
    // The two check boxes go in an unlabeled panel; position and length get labeled rows with
    // tooltips in the same order.
    addGridPanel(new JComponent[] { showField, gridlinesField });
    addGridPanel(new String[] { "position", "length" }, new JComponent[] { positionField, lengthField }, ttips);
  }

  /**
   * build common fields between major ticks and minor ticks panes
   */
  protected void buildCommon() {

    showField = new JCheckBox(GraphboardHelper.getInternationalizedString("show", prefix));
    // Enter toggles the check box and applies the change, through CheckBoxEnterKeyAction.
    showField.getActionMap().put(UiHelper.addEnterKeyToInputMap(showField), new CheckBoxEnterKeyAction(showField));
    positionField = makePositionCombo();
    lengthField = new LengthField(true);
    lengthField.setColumns(8);

    gridlinesField = new JCheckBox(GraphboardHelper.getInternationalizedString("gridlines", prefix));
    UISkin.setUIOnProperty(showField);
    UISkin.setUIOnProperty(positionField);
    UISkin.setUIOnProperty(lengthField);
    UISkin.setUIOnProperty(gridlinesField);
    showField.setToolTipText(getToolTip("show-ticks-ToolTip"));
    gridlinesField.setToolTipText(getToolTip("show-gridlines-ToolTip"));
    gridlinesField.getActionMap().put(UiHelper.addEnterKeyToInputMap(gridlinesField),
        new CheckBoxEnterKeyAction(gridlinesField));
  }

  /**
   * create and return a position combo box
   * 
   * @return
   */
  @SuppressWarnings("unchecked")
  private JComboBox makePositionCombo() {
    JComboBox cb = new JComboBox();
    GraphboardHelper.getInternationalizedString("position", prefix);
    // The order sets index 0 (OUTSIDE), which is what populatePositionField selects when there are
    // no ticks.
    cb.addItem(new InternationalizedType(TickPositionType.OUTSIDE));
    cb.addItem(new InternationalizedType(TickPositionType.INSIDE));
    cb.addItem(new InternationalizedType(TickPositionType.CROSS));
    return cb;
  }

  /**
   * update this tick property pane from the nviz model
   */
  public void updateFromModel() {

    // set axis specification to be one that is currently on hit item
    axisSpecification = getAxisParentOf(model.getHitItem().getSpecification());

    // set isUpdating to be true
    isUpdating = true;

    // get ticks specification
    TicksSpecification ticksSpec = getTicksSpecification(getAxisSpecification());

    // updating field(s)
    populateLengthField(ticksSpec);
    populateGridlines(ticksSpec);
    populatePositionField(ticksSpec);
    showField.setSelected(setShowField(ticksSpec));

    // done, set isUpdating to be false again
    isUpdating = false;

  }

  /**
   * set show field
   * 
   * @param ticksSpec
   */
  @SuppressWarnings("deprecation")
  private boolean setShowField(TicksSpecification ticksSpec) {
    if (ticksSpec == null)
      return false;
    LineStyle style = ticksSpec.getMainStyle();
    // Ticks with no main style count as shown.
    if (style == null) {
      // Only Gridlines are specified and that's considered as that ticks are turn on.
      return true;
    }
    Boolean showTicks = style.getVisible();
    // A null visible flag defaults to shown.
    return showTicks == null ? true : showTicks.booleanValue();
  }

  /**
   * gets axis specification
   * 
   * @return axis specification
   */
  protected AxisSpecification getAxisSpecification() {
    return axisSpecification;
  }

  /**
   * populate position field ui component from the model only if the ticks specification is non-null
   * 
   * @param ticksSpec ticks specification
   */
  private void populatePositionField(TicksSpecification ticksSpec) {
    if (ticksSpec == null) {
      positionField.setSelectedIndex(0);
    } else {
      setSelected(positionField, ticksSpec.getPosition());
    }
  }

  /**
   * gets axis specification, which is the first parent of type axis specification
   * 
   * @param specification specification to start searching
   * @return axis specification, which is the first parent of type axis specification
   */
  protected AxisSpecification getAxisParentOf(Specification specification) {
    // Walks up the parents; gives null if no ancestor is an axis.
    if (specification == null || specification instanceof AxisSpecification)
      return (AxisSpecification) specification;
    return getAxisParentOf(specification.getParent());
  }

  /**
   * this method enables/disables text field based on the dimension
   * 
   * @param textField text field to enable/disable
   * @param ticksSpec ticks specification for which to enable/disable the parameter field
   */
  protected void handleCategoricalDimension(JTextField textField, TicksSpecification ticksSpec) {
    // disable parameter for categorical dimension
    textField.setEnabled(ticksSpec != null
        && ActionHelper.isDimensionContinuous(ticksSpec.findAncestorOfType(DimensionSpecification.class)));
  }

  /**
   * populate length field
   * 
   * @param ticksSpec ticks specification
   */
  private void populateLengthField(TicksSpecification ticksSpec) {
    Length length = ticksSpec == null ? null : ticksSpec.getLength();
    if (length == null) {
      lengthField.setToAuto();
    } else {
      lengthField.setLength(length);
    }
    // initialize the TextFieldChangeVerifier for the lengthField textField
    lengthChangeVerifier.init();
  }

  /**
   * populate gridlines ui component from the model
   * 
   * @param ticksSpec ticks specification
   */
  private void populateGridlines(TicksSpecification ticksSpec) {
    boolean hasGridLines = ticksSpec == null ? false : ticksSpec.getGridLinesChild() != null;
    gridlinesField.setSelected(hasGridLines);
  }

  public void focusGained(FocusEvent ae) {
  }

  public void focusLost(FocusEvent ae) {
    // apply the change of the field that lost focus
    if (verifyInput(ae.getComponent())) {
      updateExpectsFromFieldChangeBase(ae.getComponent());
    }
  }

  private class CheckBoxEnterKeyAction extends AbstractAction {

    private JCheckBox checkBox;

    protected CheckBoxEnterKeyAction(JCheckBox comp) {
      checkBox = comp;
    }

    public void actionPerformed(ActionEvent ae) {
      // The toggle comes first so that the handler reads the new state.
      checkBox.setSelected(!checkBox.isSelected());
      updateExpectsFromFieldChangeBase(checkBox);
    }
  }

}
