/*
 * Edits the tick marks of the axis behind the current hit item: Swing fields show the major or
 * minor tick settings and turn user edits into model changes. build() must run first: it creates
 * the fields, lays them out, then adds listeners and the length change verifier. updateFromModel()
 * then caches the enclosing axis and fills the fields under the isUpdating flag. Action, Enter and
 * focus events go through verifyInput() to updateExpectsFromFieldChangeBase(), which builds a
 * SpecificationAction for the edited field, or writes a style sheet rule for visibility.
 * Subclasses supply the checks and actions for any extra fields.
 */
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

public abstract class TickPane extends PropertyPane
        implements ActionListener, FocusListener {
    protected JCheckBox showField;
    protected JComboBox positionField;
    protected LengthField lengthField;
    protected JCheckBox gridlinesField;
    /**
     * Chooses the minor tick child rather than the major one, and is passed to each action as a
     * Boolean so the action targets the same child.
     */
    protected boolean isMinor;
    /**
     * True while updateFromModel() fills the fields, so that selection changes made by code are
     * not applied back to the model.
     */
    protected boolean isUpdating;
    /**
     * The axis found from the hit item in the last updateFromModel() call; every action built here
     * targets it.
     */
    private AxisSpecification axisSpecification;
    /**
     * Snapshot of the length text taken when the field is filled, used to skip length actions when
     * the text has not changed.
     */
    private TextFieldChangeVerifier lengthChangeVerifier;

    protected TickPane(Graphboard graphboard, String prefix) {
        super(prefix, graphboard);
        setHelpId("graphboard_editing_axes");
    }

    protected TicksSpecification getTicksSpecification(
            AxisSpecification axisSpecification) {
        if (axisSpecification != null)
            return isMinor ? axisSpecification.getMinorTickChild() :
                    axisSpecification.getMajorTickChild();
        return null;
    }

    /**
     * Walks up from the hit specification to the nearest axis and accepts the hit only if that
     * axis sits directly under a dimension. A null hit, or no axis in the chain, gives false.
     */
    protected boolean isTarget(HitInfo hitInfo) {

        if (hitInfo == null) {
            return false;
        }
        AxisSpecification axe
                = getAxisParentOf(hitInfo.getSpecification());
        if (axe == null)
            return false;

        Object parent = axe.getParent();
        if (parent instanceof DimensionSpecification)
            return true;

        return false;
    }

    /**
     * The order matters: listeners attach to fields that buildCommon() creates, and
     * lengthChangeVerifier must exist before updateFromModel() fills the length field.
     */
    protected void build() {
        buildCommon();
        addComponents();
        addActionListenerAndInputVerifier();
    }


    private void addActionListenerAndInputVerifier() {
        showField.addActionListener(this);
        positionField.addActionListener(this);
        gridlinesField.addActionListener(this);
        lengthField.addActionListener(this);
        lengthField.addFocusListener(this);
        lengthChangeVerifier = new TextFieldChangeVerifier(lengthField);
    }

    /**
     * Builds at most one action for the field that fired, applies it to the graphboard model, and
     * passes model errors to the error handler. It returns at once while isUpdating is set.
     */
    private void updateExpectsFromFieldChangeBase(Object field) {
        if (isUpdating)
            return;
        SpecificationAction action = null;
        if (field == showField) {


            AxisSpecification spec = getAxisSpecification();

            TicksSpecification ticks = getTicksSpecification(spec);
            // No tick child exists yet, so ticking the box adds major or minor ticks, whatever the
            // box's new state is.
            if (ticks == null) {

                if (isMinor)
                    action = new AddMinorTicksAction(spec);
                else
                    action = new AddMajorTicksAction(spec);
            } else {
                // Ticks already exist, so showing or hiding them is done through a style rule
                // rather than a model action.
                action = null;
                applyVisibleStyle();
            }

        } else if (field == positionField) {
            TickPositionType type =
                    (TickPositionType) getType(positionField);
            action = new SetTickPositionAction(getAxisSpecification(),
                    type, new Boolean(isMinor));
        } else if (field == lengthField) {
            // Only a real change of text yields an action; leaving the field with its text
            // unchanged applies nothing.
            if (!lengthChangeVerifier.isEquivalent())
            	
            action = getSetTicksLengthAction();
            
        } else if (field == gridlinesField) {
            action = new SetGridlinesAction(getAxisSpecification(),
                    toBoolean(gridlinesField),
                    new Boolean(isMinor));
        } else {
            action = updateExpectsFromFieldChange(field);
        }
        // A null action means nothing to apply: either the visibility rule was already written or
        // the length text was unchanged.
        if (action != null) {
            try {
                graphboard.getModel().apply(action);
            } catch (NviznModelException nmex) {
                graphboard.getErrorHandler().handleThrowable(nmex);
            }
        }
    }

    private void applyVisibleStyle() {
        HitInfo hit = model.getHitItem();
        int graphIndex = hit.getGraphIndex();
        int diemsionIndex = hit.getDimensionIndex();
        // For graph 0, dimension 1, major ticks and a checked box, the rule becomes "graph#0
        // dimension#1 majorTicks { visible: true }".
        String targetString = "graph#" + graphIndex + " dimension#" + diemsionIndex + " ";
        targetString += isMinor ? "minorTicks" : "majorTicks";
        String Visible = showField.isSelected() ? " true " : " false ";
        String styleStr = targetString + " { visible:" + Visible + "}";
        try {
            model.addtoStyleSheet(styleStr, true);
        } catch (NviznModelException nmex) {
            graphboard.getErrorHandler().handleThrowable(nmex);
        }
    }


    /**
     * Blank or auto text gives a null length, which the action receives as the request for
     * automatic tick length.
     */
    private SpecificationAction getSetTicksLengthAction() {
        Length length =
                PropertyVerifier.isAuto(lengthField.getText()) ? null :
                        lengthField.getLength();
        return new SetTicksLengthAction(getAxisSpecification(), length,
                new Boolean(isMinor));
    }

    /**
     * Respond to user interaction and update model with new data:
     * 1. If field is the show check box, then add the TicksSpecification,
     * or update its visibility if it already exists
     * 2. If field is the positionfield, then update the position
     * 3. If field is the lengthField, then update the length
     * 4. If field is the gridlines check box, then update the gridlines
     * 5. If field is otherField, then update as the implementation
     * of the subclass specifies.
     */
    public void actionPerformed(ActionEvent e) {
        // Input that fails its check is not applied, so a bad length never reaches the model.
        if (verifyInput(e.getSource()))
            updateExpectsFromFieldChangeBase(e.getSource());
    }

    private boolean verifyInput(Object field) {
        if (field == lengthField)
            return lengthField.verify();
        else
            return verifyFieldInput(field);
    }

    protected void addComponents() {
        String[] tooltips = new String[]{"tick-position-ToolTip",
                "tick-length-ToolTip"};
        addGridPanel(new JComponent[]{showField, gridlinesField});
        addGridPanel(
                new String[]{"position", "length"},
                new JComponent[]{positionField, lengthField},
                tooltips);
    }


    protected void buildCommon() {
        showField = new JCheckBox(GraphboardHelper.getInternationalizedString("show", prefix));
        // Binds Enter on the check box to CheckBoxEnterKeyAction, so the key toggles it and
        // applies the change.
        showField.getActionMap().put(UiHelper.addEnterKeyToInputMap(showField),
                new CheckBoxEnterKeyAction(showField));
        positionField = makePositionCombo();
        lengthField = new LengthField(true);

        lengthField.setColumns(2);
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


    private JComboBox makePositionCombo() {
        JComboBox combo = new JComboBox();
        GraphboardHelper.getInternationalizedString("position", prefix);
        // The order of the items fixes the combo indices; index 0 is OUTSIDE, which
        // populatePositionField() uses when there are no ticks.
        combo.addItem(new InternationalizedType(TickPositionType.OUTSIDE));
        combo.addItem(new InternationalizedType(TickPositionType.INSIDE));
        combo.addItem(new InternationalizedType(TickPositionType.CROSS));
        return combo;

    }

    public void updateFromModel() {
        axisSpecification = getAxisParentOf(model.getHitItem().getSpecification());
        // Set after the axis is cached but before any field changes. setSelectedIndex on the combo
        // fires an action event that would otherwise apply a position action.
        isUpdating = true;
        TicksSpecification ticksSpecification =
                getTicksSpecification(getAxisSpecification());
        populateLengthField(ticksSpecification);
        populateGridlines(ticksSpecification);
        populatePositionField(ticksSpecification);
        boolean visible = setShowField(ticksSpecification);
        showField.setSelected(visible);

        isUpdating = false;
    }


    /**
     * No ticks means unchecked. Ticks with no main style, or with a style whose visibility is
     * unset, count as visible.
     */
    private boolean setShowField(TicksSpecification ticksSpecification) {
        if (ticksSpecification == null)
            return false;

        LineStyle lineStyle = ticksSpecification.getMainStyle();

        if (lineStyle == null)
            return true;

        Boolean visible = lineStyle.getVisible();
        return visible == null ? true : visible.booleanValue();
    }

    protected AxisSpecification getAxisSpecification() {
        return this.axisSpecification;
    }

    /**
     * Recurses through parents until it finds an axis or runs out of parents, in which case it
     * returns null.
     */
    protected AxisSpecification getAxisParentOf(Specification spec) {
        if (spec == null || spec instanceof AxisSpecification)
            return (AxisSpecification) spec;
        return getAxisParentOf(spec.getParent());
    }

    // textfields are disabled if this isn't a continuous types
    protected void handleCategoricalDimension(
            JTextField textField,
            TicksSpecification ticksSpecification) {
        // Without a tick child the field is always disabled, because there is no dimension to look
        // up.
        textField.setEnabled(ticksSpecification == null ? false :
                ActionHelper.isDimensionContinuous(
                        ticksSpecification
                                .findAncestorOfType(DimensionSpecification.class)));
    }


    /**
     * Called only for fields other than the four shown here, and only after verifyFieldInput()
     * accepted the field. A null result applies nothing.
     */
    protected abstract SpecificationAction
            updateExpectsFromFieldChange(Object field);

    protected abstract boolean verifyFieldInput(Object field);

    private void populateLengthField(
            TicksSpecification ticksSpecification) {
        Length length =
                ticksSpecification == null ? null :
                        ticksSpecification.getLength();
        if (length == null)
            lengthField.setToAuto();
        else
            lengthField.setLength(length);
        // Taken after the text is set, so the snapshot matches what the user sees as the unchanged
        // value.
        lengthChangeVerifier.init();
    }

    private void populateGridlines(
            TicksSpecification ticksSpecification) {
        boolean selected =
                ticksSpecification != null &&
                        ticksSpecification.getGridLinesChild() != null;
        gridlinesField.setSelected(selected);
    }

    private void populatePositionField(
            TicksSpecification ticksSpecification
    ) {
        if (ticksSpecification == null)
            this.positionField.setSelectedIndex(0);
        else
            setSelected(positionField,
                    ticksSpecification.getPosition());
    }

    public void focusGained(FocusEvent e) {
        // intentionally empty
    }

    /**
     * Leaving the length field applies its text like Enter does, after verifyInput.
     */
    public void focusLost(FocusEvent e) {
        // Only lengthField registers this listener, so leaving it goes through the same check and
        // apply path as pressing Enter.
        if (verifyInput(e.getComponent()))
            updateExpectsFromFieldChangeBase(e.getComponent());
    }

    /**
     * Skips verifyInput(): check box state needs no check, so the toggle is applied directly.
     */
    private class CheckBoxEnterKeyAction extends AbstractAction {

        private JCheckBox checkBox;

        protected CheckBoxEnterKeyAction(JCheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public void actionPerformed(ActionEvent e) {
            checkBox.setSelected(!checkBox.isSelected());
            updateExpectsFromFieldChangeBase(checkBox);
        }
    }
}
