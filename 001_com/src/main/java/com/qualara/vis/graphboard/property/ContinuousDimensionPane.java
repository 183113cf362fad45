/*
 * Swing property pane that edits the scale of a continuous dimension: scale method, min/max range,
 * nice bounds, margins, inversion and include-zero. build creates and wires the widgets and must
 * run before updateFromModel, because the change verifiers it creates are used there.
 * updateFromModel copies the dimension specification into the fields while propagateChanges is
 * false. Later edits reach actionPerformed or focusLost, pass the input verifiers, and go to
 * updateExpectsFromFieldChange. That method turns the edited field into one dimension action and
 * applies it to the graphboard model. incorrectInputField is shared by the verifier,
 * updateFromModel and the show listener, so an invalid min/max entry keeps its focus and red
 * marking.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.dimension.AbstractBaseDimensionAction;
import com.qualara.vis.action.dimension.SetDimensionIncludeZeroAction;
import com.qualara.vis.action.dimension.SetDimensionInvertScaleAction;
import com.qualara.vis.action.dimension.SetDimensionMarginsAction;
import com.qualara.vis.action.dimension.SetDimensionNiceBoundsAction;
import com.qualara.vis.action.dimension.SetDimensionRangeAction;
import com.qualara.vis.action.dimension.SetDimensionScaleMethodAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardHelper;
import com.qualara.vis.graphboard.property.verifier.PropertyVerifier;
import com.qualara.vis.graphboard.property.verifier.TextFieldChangeVerifier;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ConversionException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.util.Range;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ContinuousDimensionPane extends PropertyPane
        implements ActionListener, FocusListener {

    private JCheckBox invertField;
    private JComboBox methodField;
    private JTextField minField;
    private JTextField maxField;
    private JTextField upperMarginField;
    private JTextField lowerMarginField;
    private JCheckBox upperNiceField;
    private JCheckBox lowerNiceField;
    private JCheckBox includeZeroField;
    /**
     * Starts false and becomes true only once updateFromModel has filled every field, so widgets
     * changed by code while loading do not send actions back into the model.
     */
    private boolean propagateChanges = false;

    // the field that most recently lost focus and has incorrect input
    private JTextField incorrectInputField;

    private DimensionSpecification dimensionSpec;
    private IntervalDomainSpecification domainSpec;

    private TextFieldChangeVerifier minChangeVerifier;
    private TextFieldChangeVerifier maxChangeVerifier;
    private TextFieldChangeVerifier upperMarginChangeVerifier;
    private TextFieldChangeVerifier lowerMarginChangeVerifier;

    /**
     * Bounds for range entries: in updateExpectsFromFieldChange, a min below MIN_RANGE or a max
     * above MAX_RANGE is replaced by VALUE_AUTO before the range action is built.
     */
    private static final double MIN_RANGE = -1E300;
    private static final double MAX_RANGE = 1E300;

    public ContinuousDimensionPane (Graphboard graphboard) {
        super("scale", graphboard);
        setHelpId("graphboard_editing_axes");
    }

    // the model changed
    public void updateFromModel () {
        if (!isEnabled()) {
            return;
        }
        propagateChanges = false;

        // The hit item may be any descendant of an axis, so this walks up to the axis; isTarget
        // has already checked that the axis has a DimensionSpecification parent.
        AxisSpecification axisSpec = getAxisParentOf(model.getHitItem().getSpecification());
        dimensionSpec = (DimensionSpecification) axisSpec.getParent();

        setDimensionFields(dimensionSpec);
        setScaleFields(dimensionSpec);
        // domainSpec must be set before setMinMaxFields, which reads it; disableItems runs last so
        // its date-based enabling decides the final state of min, max, method and include-zero.
        domainSpec = getDomainSpecification(dimensionSpec);
        setMinMaxFields();
        disableItems();

        propagateChanges = true;

        // A field rejected earlier stays marked red until the model is next loaded into the pane;
        // here its skin is restored and the record is cleared.
        if (incorrectInputField != null) {
            // clear erroneous red background if panel reappears
            UISkin.setUIOnProperty(incorrectInputField);
            incorrectInputField = null;
        }
    }

    private void setMinMaxFields () {
        // Min/max values are shown only when the interval list holds exactly one entry and that
        // entry is a RangeSpecification; any other shape shows VALUE_AUTO in both fields and
        // clears include-zero.
        List intervals = domainSpec.getIntervalsAndReferences();
        RangeSpecification rs = getRangeSpecification(intervals);
        if (null != rs && intervals.size() == 1) {

            double min = 0.0;
            double max = 0.0;

            // Reads the values currently displayed, not the model's; auto text counts as 0.0, and
            // a parse failure leaves the value at 0.0 or whatever was parsed before it.
            try {

                if (!isAuto(minField.getText())) {
                    min = formatter.parse(minField.getText()).doubleValue();
                }

                if (!isAuto(maxField.getText())) {
                    max = formatter.parse(maxField.getText()).doubleValue();
                }

            } catch (ParseException ex) {
                // don't care
            }

            // only refresh the fields while the displayed values stay within the allowed range
            if ((min > MIN_RANGE && max < MAX_RANGE) || Math.abs(max - min) < 2 * MAX_RANGE) {

                // A TRUE union-domain flag means include-zero mode; the range bounds are then not
                // shown, and the checkbox is ticked only when the bounds collapse to a range whose
                // min and max are both 0.0.
                boolean showInclusiveZero = Boolean.TRUE.equals(dimensionSpec.getUnionDomain());
                includeZeroField.setSelected(false);

                // Handle zero
                DataValue minDataValue = rs.getMin();
                DataValue maxDataValue = rs.getMax();
                if (showInclusiveZero) {
                    Range range = Range.EMPTY;
                    if (null != minDataValue) {
                        range = range.union(minDataValue.toDouble());
                    }
                    if (null != maxDataValue) {
                        range = range.union(maxDataValue.toDouble());
                    }
                    if (!range.isEmpty() && 0.0 == range.getMin() && 0.0 == range.getMax()) {
                        includeZeroField.setSelected(true);
                    }
                    // Clearing both values makes the code below show VALUE_AUTO in both fields
                    // whenever include-zero mode is on.
                    minDataValue = null;
                    maxDataValue = null;
                }

                if (null != minDataValue) {
                    minField.setText(formatter.format(minDataValue.toDouble()));
                } else {
                    minField.setText(VALUE_AUTO);
                }

                if (null != maxDataValue) {
                    maxField.setText(formatter.format(maxDataValue.toDouble()));
                } else {
                    maxField.setText(VALUE_AUTO);
                }

            }

        } else {
            minField.setText(VALUE_AUTO);
            maxField.setText(VALUE_AUTO);
            includeZeroField.setSelected(false);
        }

        // Called after the texts are set, so the isEquivalent checks in
        // updateExpectsFromFieldChange compare against the values just loaded.
        minChangeVerifier.init();
        maxChangeVerifier.init();
    }

    private void disableItems() {
        if (null == dimensionSpec) {
            return;
        }
        // Date dimensions get no method, range or include-zero editing; every other dimension has
        // all four enabled.
        if (ActionHelper.isDate(dimensionSpec)) {
            methodField.setEnabled(false);
            includeZeroField.setEnabled(false);
            minField.setEnabled(false);
            maxField.setEnabled(false);
        } else {
            methodField.setEnabled(true);
            includeZeroField.setEnabled(true);
            minField.setEnabled(true);
            maxField.setEnabled(true);
        }
    }

    // return an Interval domain specification according to the given domain specification
    private IntervalDomainSpecification getDomainSpecification (DimensionSpecification dimensionSpecification) {
        // A non-interval domain yields a new IntervalDomainSpecification that is not attached to
        // the dimension, so reading it never changes the model.
        return !(dimensionSpecification.getDomain() instanceof IntervalDomainSpecification) ?
                new IntervalDomainSpecification() :
                (IntervalDomainSpecification) dimensionSpecification.getDomain();
    }

    private void setDimensionFields (DimensionSpecification dimensionSpec) {

        // The nice-bound boxes are ticked unless the flag is explicitly FALSE, so an unset (null)
        // flag shows as ticked.
        lowerNiceField.setSelected(!Boolean.FALSE.equals(dimensionSpec.getNiceLowerMapping()));
        upperNiceField.setSelected(!Boolean.FALSE.equals(dimensionSpec.getNiceUpperMapping()));

        setMargin(dimensionSpec.getLowerMargin(), lowerMarginField);
        setMargin(dimensionSpec.getUpperMargin(), upperMarginField);

        lowerMarginChangeVerifier.init();
        upperMarginChangeVerifier.init();
    }

    private void setScaleFields (DimensionSpecification dimensionSpec) {
        // A dimension without a scale child is shown with the defaults of a freshly built
        // ScaleSpecification.
        ScaleSpecification scaleSpec = dimensionSpec.getScaleChild();
        if (scaleSpec == null) {
            scaleSpec = new ScaleSpecification();
        }
        setSelected(invertField, scaleSpec.getInvert());

        ScaleMethodType type = scaleSpec.getMethod();
        // The combo offers only LINEAR, LOG_SAFE and POWER_SAFE, so LOG and POWER are shown as
        // their safe counterparts.
        if (type == ScaleMethodType.LOG) {
            type = ScaleMethodType.LOG_SAFE;
        } else if (type == ScaleMethodType.POWER) {
            type = ScaleMethodType.POWER_SAFE;
        }

        setSelected(methodField, type);
    }

    /**
     * Percentage margins show their value rounded to a whole number; other lengths show
     * getValueAsFraction(100f) rounded to an int; a missing margin shows "0".
     */
    private void setMargin (Length margin, JTextField field) {
        if (margin != null) {
            if (margin.isPercentage()) {
                field.setText(formatter.format(Math.round(margin.getValue())));
            } else {
                field.setText(formatter.format((int) Math.round(margin.getValueAsFraction(100f))));
            }
        } else {
            field.setText("0");
        }
    }

    protected void build () {

        // Build components of the property pane
        invertField = new JCheckBox(GraphboardHelper.getInternationalizedString("invert", prefix));
        invertField.setToolTipText(getToolTip("invert-ToolTip"));
        methodField = makeTypeCombo();
        minField = new JTextField(VALUE_AUTO, 8);
        maxField = new JTextField(VALUE_AUTO, 8);
        includeZeroField = new JCheckBox(GraphboardHelper.getInternationalizedString("includeZero", prefix));
        includeZeroField.setToolTipText(getToolTip("include-zero-ToolTip"));
        lowerNiceField = new JCheckBox(GraphboardHelper.getInternationalizedString("lowerNice", prefix));
        lowerNiceField.setToolTipText(getToolTip("lower-nice-ToolTip"));
        upperNiceField = new JCheckBox(GraphboardHelper.getInternationalizedString("upperNice", prefix));
        upperNiceField.setToolTipText(getToolTip("upper-nice-ToolTip"));
        lowerMarginField = new JTextField("0", 2);
        upperMarginField = new JTextField("0", 2);

        UISkin.setUIOnProperty(invertField);
        UISkin.setUIOnProperty(methodField);
        UISkin.setUIOnProperty(minField);
        UISkin.setUIOnProperty(maxField);
        UISkin.setUIOnProperty(includeZeroField);
        UISkin.setUIOnProperty(lowerNiceField);
        UISkin.setUIOnProperty(upperNiceField);
        UISkin.setUIOnProperty(lowerMarginField);
        UISkin.setUIOnProperty(upperMarginField);


        // Only the checkboxes get an Enter binding; the text fields and the combo already report
        // Enter through their action listeners.
        addEnterKeyBinding(invertField);
        addEnterKeyBinding(lowerNiceField);
        addEnterKeyBinding(upperNiceField);
        addEnterKeyBinding(includeZeroField);

        addGridPanel(
                "type",
                methodField,
                "method-ToolTip");

        addSpacer();
        addGridPanel(
                new String[] {"min", "max"},
                new JComponent[] {minField, maxField},
                new String[] {"min-ToolTip", "max-ToolTip"});

        addSpacer();
        addGridPanel(
                new JComponent[] {lowerNiceField, upperNiceField});

        addSpacer();
        addGridPanel(
                new String[] {"lowerMargin", "upperMargin"},
                new JComponent[] {lowerMarginField, upperMarginField},
                new String[] {"lower-margin-ToolTip", "upper-margin-ToolTip"});

        addSpacer();
        addGridPanel(new JComponent[] {invertField, includeZeroField});

        final String explanation = getToolTip("include-ban-ToolTip");
        final String minToolTip = getToolTip("min-ToolTip");
        final String maxToolTip = getToolTip("max-ToolTip");
        // While include-zero is ticked, min and max are disabled and their tooltips swap to the
        // explanation text; unticking restores the plain min/max tooltips.
        includeZeroField.addChangeListener(new ChangeListener() {
            public void stateChanged (ChangeEvent e) {
                boolean includeZero = includeZeroField.isSelected();
                minField.setEnabled(!includeZero);
                maxField.setEnabled(!includeZero);
                minField.setToolTipText(includeZero ? explanation : minToolTip);
                maxField.setToolTipText(includeZero ? explanation : maxToolTip);
            }
        });

        // Must come after every widget exists, since it registers listeners and verifiers on all
        // of them.
        addActionListenersAndInputVerifiers();

    }

    private void addEnterKeyBinding (JCheckBox checkBox) {

        String key = UiHelper.addEnterKeyToInputMap(checkBox);
        checkBox.getActionMap().put(key, new CheckBoxEnterKeyAction(checkBox));

    }

    // inner class for enter key behavior on checkboxes
    private class CheckBoxEnterKeyAction extends AbstractAction {
        private JCheckBox checkBox;

        protected CheckBoxEnterKeyAction (JCheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public void actionPerformed (ActionEvent e) {
            // toggle the checkbox and apply the change
            checkBox.setSelected(!checkBox.isSelected());
            updateExpectsFromFieldChange(checkBox);
        }
    }

    /**
     * Only the four text fields get focus listeners, so leaving them applies their value just as
     * Enter does; the combo and checkboxes act on their action events alone.
     */
    private void addActionListenersAndInputVerifiers() {
        minField.addActionListener(this);
        maxField.addActionListener(this);
        minField.addFocusListener(this);
        maxField.addFocusListener(this);
        methodField.addActionListener(this);
        invertField.addActionListener(this);
        lowerNiceField.addActionListener(this);
        upperNiceField.addActionListener(this);
        lowerMarginField.addActionListener(this);
        upperMarginField.addActionListener(this);
        lowerMarginField.addFocusListener(this);
        upperMarginField.addFocusListener(this);
        includeZeroField.addActionListener(this);

        // One MarginVerifier instance serves both margin fields; verify tells them apart by
        // comparing the component.
        MarginVerifier marginVerifier = new MarginVerifier();
        lowerMarginField.setInputVerifier(marginVerifier);
        upperMarginField.setInputVerifier(marginVerifier);

        MinMaxVerifier minMaxVerifier = new MinMaxVerifier();
        minField.setInputVerifier(minMaxVerifier);
        maxField.setInputVerifier(minMaxVerifier);

        // These change verifiers are first created here, so updateFromModel cannot run before
        // build.
        minChangeVerifier = new TextFieldChangeVerifier(minField);
        maxChangeVerifier = new TextFieldChangeVerifier(maxField);
        upperMarginChangeVerifier = new TextFieldChangeVerifier(upperMarginField);
        lowerMarginChangeVerifier = new TextFieldChangeVerifier(lowerMarginField);

        // set focus on field with invalid input when the pane is shown again
        addComponentListener(new ComponentAdapter() {
           // Sends focus back to the field rejected by MinMaxVerifier when the pane is shown
           // again, so the user resumes at the bad entry.
           @Override
           public void componentShown(ComponentEvent e) {
               if (incorrectInputField != null) {
                   incorrectInputField.requestFocusInWindow();
               }
           }
        });
    }

    // Examine the HitInfo object to see if this property pane is
    // a target of this object
    protected boolean isTarget (HitInfo hit) {

        if (hit == null) {
            return false;
        }

        // The pane applies when the hit lies under an axis whose parent is a dimension, and that
        // dimension is continuous.
        AxisSpecification axisSpec = getAxisParentOf(hit.getSpecification());

        if (null == axisSpec) {
            return false;
        }
        if (!(axisSpec.getParent() instanceof DimensionSpecification)) {
            return false;
        }

        DimensionSpecification dimensionSpecification = (DimensionSpecification) axisSpec.getParent();
        AbstractSpecification domainSpec = dimensionSpecification.getDomain();
        if (null != domainSpec) {
            // A directly bound variable counts as continuous unless it is explicitly categorical,
            // so a null categorical flag qualifies.
            if (domainSpec instanceof VariableSpecification) {
                VariableSpecification directVarSpec = (VariableSpecification) domainSpec;
                Boolean categorical = directVarSpec.getCategorical();
                return categorical == null || !categorical;
            } else {
                // domain could be a variable facet
                DomainSpecification varFacetSpec = (DomainSpecification) domainSpec;
                VariableSpecification[] varRefs = varFacetSpec.getVariableReferences();
                if (varRefs.length > 0) {
                    Boolean categorical = varRefs[0].getCategorical();
                    return categorical == null || !categorical;
                } else {
                    return ActionHelper.isDimensionContinuous(dimensionSpecification);
                }
            }
        } else {
            return ActionHelper.isDimensionContinuous(dimensionSpecification);
        }
    }

    /**
     * Recursively walks up the parents; returns null when no ancestor is an axis, and returns the
     * argument itself when it is already an axis.
     */
    private AxisSpecification getAxisParentOf (Specification hitInfo) {
        if (hitInfo == null || hitInfo instanceof AxisSpecification) {
            return (AxisSpecification) hitInfo;
        } else {
            return getAxisParentOf(hitInfo.getParent());
        }
    }

    // Return a JComboBox whose items are the selectable scale methods
    private JComboBox makeTypeCombo () {
        JComboBox axisTypeCombo = new JComboBox();
        axisTypeCombo.addItem(new InternationalizedType(ScaleMethodType.LINEAR));
        axisTypeCombo.addItem(new InternationalizedType(ScaleMethodType.LOG_SAFE));
        axisTypeCombo.addItem(new InternationalizedType(ScaleMethodType.POWER_SAFE));
        return axisTypeCombo;
    }

    // return last RangeSpecification in the given list
    private RangeSpecification getRangeSpecification (List specList) {
        // When the list holds several range specifications the last one wins; an empty list or a
        // list with no range yields null.
        RangeSpecification rangeSpec = null;
        for (Object spec : specList) {
            if (spec instanceof RangeSpecification) {
                rangeSpec = (RangeSpecification) spec;
            }
        }

        return rangeSpec;
    }

    public void focusGained (FocusEvent focusEvent) {
        // no-op
    }

    // Apply the field's value when it loses focus, unless its input is invalid
    public void focusLost (FocusEvent focusEvent) {
        // A verifier that refuses focus stops the update; MinMaxVerifier's refusal also marks the
        // field red and beeps.
        JComponent comp = (JComponent) focusEvent.getComponent();
        if (comp.getInputVerifier() != null && !comp.getInputVerifier().shouldYieldFocus(comp)) {
            return;
        }
        updateExpectsFromFieldChange(comp);
    }

    public void actionPerformed (ActionEvent actionEvent) {
        JComponent comp = (JComponent) actionEvent.getSource();
        // Combo and checkbox sources have no input verifier, so their events go straight to the
        // update.
        if (comp.getInputVerifier() != null && !comp.getInputVerifier().shouldYieldFocus(comp)) {
            return;
        }
        updateExpectsFromFieldChange(comp);
    }

    // Some field related to the scale property has changed
    private void updateExpectsFromFieldChange (JComponent field) {

        // Skips events raised while updateFromModel is loading fields, so a reload does not send
        // its own values back as actions.
        if (!propagateChanges) {
            return;
        }
        AbstractBaseDimensionAction action = null;


        if (field == minField || field == maxField) {
            // Nothing is sent unless a range text differs from what was loaded; out-of-range
            // bounds become VALUE_AUTO first and are then reread. For example, max 5E300 is above
            // 1E300, so the action receives a null max.
            if (!minChangeVerifier.isEquivalent() || !maxChangeVerifier.isEquivalent()) {
                DataValue min = toDataValue(minField);
                DataValue max = toDataValue(maxField);
                if (null != min && min.toDouble() < MIN_RANGE) {
                    minField.setText(VALUE_AUTO);
                }
                if (null != max && max.toDouble() > MAX_RANGE) {
                    maxField.setText(VALUE_AUTO);
                }
                action = new SetDimensionRangeAction(dimensionSpec, toDataValue(minField), toDataValue(maxField));
            }
        } else if (field == upperMarginField || field == lowerMarginField) {
            // Both margins always go together, so editing one resends the other unchanged.
            if (!upperMarginChangeVerifier.isEquivalent() || !lowerMarginChangeVerifier.isEquivalent()) {
                action = new SetDimensionMarginsAction(dimensionSpec, toInteger(lowerMarginField), toInteger(upperMarginField));
            }
        } else if (field == upperNiceField || field == lowerNiceField) {
            action = new SetDimensionNiceBoundsAction(dimensionSpec, toBoolean(lowerNiceField), toBoolean(upperNiceField));
        } else if (field == invertField) {
            action = new SetDimensionInvertScaleAction(dimensionSpec, toBoolean(invertField));
        } else if (field == methodField) {
            // With a log method, include-zero is disabled and non-positive bounds are stripped
            // from the range before the method action is built.
            if (isLog()) {
                includeZeroField.setEnabled(false);
                setSafeValueOnRange();
            } else {
                includeZeroField.setEnabled(true);
            }
            action = new SetDimensionScaleMethodAction(dimensionSpec, (ScaleMethodType) getType(methodField));
        } else if (field == includeZeroField) {
            action = new SetDimensionIncludeZeroAction(dimensionSpec, toBoolean(includeZeroField));
        }

        // A model failure is passed to the graphboard's error handler instead of propagating to
        // the Swing event thread.
        if (action != null) {
            try {
                graphboard.getModel().apply(action);
            } catch (NviznModelException e) {
                graphboard.getErrorHandler().handleThrowable(e);
            }
        }

    }

    /**
     * Text is trimmed and lowercased; empty text or VALUE_AUTO in any case gives null (auto).
     * Numeric text gives a numeric DataValue, and anything unparsable is kept as a string
     * DataValue, which MinMaxVerifier then tries as a date.
     */
    private DataValue toDataValue (JTextField formerTextField) {
        String text = formerTextField.getText().trim().toLowerCase();
        DataValue dataValue = null;
        if (text.equals("")) {
            return null;
        }
        if (!VALUE_AUTO.trim().toLowerCase().equals(text)) {
            if (text.length() == 0) {
                return null;
            }
            try {
                dataValue = new DataValue(formatter.parse(text).doubleValue());
            } catch (ParseException e) {
                dataValue = new DataValue(text);
            }
        }
        return dataValue;
    }

    // remove non-positive min/max values from the range
    private void setSafeValueOnRange () {
        // Edits the range specification or the dimension directly instead of through an action;
        // only DOUBLE values at or below zero count as non-positive.
        if (null == domainSpec) {
            return;
        }
        RangeSpecification rangeSpecification = getRangeSpecification(domainSpec.getIntervalsAndReferences());
        if (null == rangeSpecification) {
                return;
        }

        DataValue minDataValue = rangeSpecification.getMin();
        DataValue maxDataValue = rangeSpecification.getMax();
        boolean minIsNonPositive = minDataValue != null
                && minDataValue.getType() == DataValueType.DOUBLE
                && minDataValue.toDouble() <= 0.0;
        boolean maxIsNonPositive = maxDataValue != null
                && maxDataValue.getType() == DataValueType.DOUBLE
                && maxDataValue.toDouble() <= 0.0;

        // For example, min 0 with no max, or min -5 with max -1, replaces the whole domain with an
        // empty interval domain; min -3 with max 10 only clears the min.
        if ((minIsNonPositive && maxIsNonPositive)
                || (minIsNonPositive && null == maxDataValue)
                || (maxIsNonPositive && null == minDataValue)) {
            // if min & max are non-positive or null, replace the domain with a new one
            dimensionSpec.setDomain(new IntervalDomainSpecification());
            return;
        }

        // otherwise clear only the non-positive bound
        if (minIsNonPositive) {
            rangeSpecification.setMin(null);
        }

        if (maxIsNonPositive) {
            rangeSpecification.setMax(null);
        }
    }

    private boolean isLog() {
        return ((InternationalizedType) methodField.getSelectedItem()).getType() == ScaleMethodType.LOG;
    }

    protected class MarginVerifier extends PropertyVerifier {
        // Ensure that all margins are 0% <= margin and
        // lowerMargin + upperMargin < 100%
        public boolean verify (JComponent component) {
            // Empty text is accepted; otherwise this margin must be at least 0 and, added to the
            // other margin, below 100. For example, 60 and 40 sum to 100 and are rejected.
            if (component == lowerMarginField || component == upperMarginField) {
                boolean lowerMargin = (component == lowerMarginField);
                int oppositeMargin = getOtherValue(lowerMargin);
                JTextField makeSafe = (lowerMargin ?
                    lowerMarginField : upperMarginField);
                if (makeSafe.getText().trim().length() == 0) {
                    // an empty field is accepted
                    return true;
                }
                try {
                    // A value that toInteger cannot convert lands in the catch and is rejected.
                    int thisMargin = toInteger((JTextField) component);
                    return thisMargin >= 0 && thisMargin + oppositeMargin < 100;
                } catch (Exception e) {
                	return false;
                }
            }
            return true;
        }

        // get value from the other component
        private int getOtherValue(boolean lowerMargin) {
            // An empty, unparsable or out-of-range (below 0 or above 100) other margin counts as
            // 0, so lower 60 with upper "abc" is accepted.
            try {
                String otherMarginText = (lowerMargin) ?
                        upperMarginField.getText().trim() :
                        lowerMarginField.getText().trim();
                if (otherMarginText.length() == 0) {
                    return 0;
                }
                int margin = Integer.parseInt(otherMarginText);
                if (margin > 100 || margin < 0) {
                    return 0;
                }
                return margin;
            } catch (NumberFormatException e) {
            	return 0;
            }
        }
    }

    // Protect the min/max fields from bad data
    protected class MinMaxVerifier extends PropertyVerifier {

        public boolean verify (JComponent component) {
            if (!(component instanceof JTextField)) {
                return true;
            }
            JTextField minMaxField = (JTextField) component;
            boolean verified = false;
            DataValue dataValue;
            String text = minMaxField.getText();
            // Only an exact match with VALUE_AUTO returns here; other casings reach toDataValue,
            // which gives null, and that null is accepted through the NullPointerException branch.
            if (VALUE_AUTO.equals(text)) {
                return true;
            }
            dataValue = toDataValue(minMaxField);
            try {
                double value = dataValue.toDouble();
                // A numeric value is valid unless the log check holds and the value is not
                // positive; text that is not numeric is accepted only when it converts to a date.
                verified = !isLog() || value > 0;
            } catch (ConversionException ex) {
                try {
                    dataValue.toDate();
                    verified = true;
                } catch (ConversionException e) {
                }

            } catch (NullPointerException ex) {
                verified = true;
            }

            return verified;
        }

        // Called when the focus is attempting to move for this component
        public boolean shouldYieldFocus (JComponent component) {
            // Rejection records the field, keeps focus on it, paints it red and beeps; acceptance
            // restores the skin and clears the record. focusLost and actionPerformed also call
            // this, so every edit gets the same marking.
            boolean valid = verify(component);
            JTextField field = (JTextField) component;
            if (!valid) {
                incorrectInputField = field;
                field.requestFocusInWindow();
                field.setBackground(Color.RED);
                Toolkit.getDefaultToolkit().beep();
            } else {
                UISkin.setUIOnProperty(field);
                incorrectInputField = null;
            }
            return valid;
        }
    }

}
