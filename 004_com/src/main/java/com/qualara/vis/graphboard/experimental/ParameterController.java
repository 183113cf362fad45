/*
 * Toolbar control that binds a labelled horizontal slider to one string attribute of a target
 * specification. Slider positions 0 to sliderMax map linearly onto low to high. Moving the slider
 * applies a SetParameterAction through the graphboard's model. Each model event moves the slider
 * back to the attribute's current value, and ignoreChanges stops that move from being applied
 * again. When the target no longer belongs to the displayed visualization, the controller removes
 * itself from the palettes and stops listening.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.util.StringUtilities;

import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Controller for setting an individual parameter.
 */
public class ParameterController extends GraphboardToolBar implements NviznModelEventListener,
        ChangeListener
{
    private Specification target;

    private final String parameter;

    private final double low;

    private final double high;

    private final double defaultValue;

    /**
     * This is true only while modelChanged sets the slider, so stateChanged does not turn that
     * update into a new model action.
     */
    private boolean ignoreChanges;

    private JSlider slider;

    /**
     * Values are formatted with up to three decimals and no grouping, so 1234.5 is written as
     * "1234.5" and 0.25 as "0.25".
     */
    private final DecimalFormat format;

    public ParameterController(Graphboard graphboard, Specification target,
            String parameter, double low, double high, double step,
            double defaultValue, String labelText)
    {
        super("parameter controller", graphboard, false,
                GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);
        this.target = target;
        this.parameter = parameter;
        this.low = low;
        this.high = high;
        this.defaultValue = defaultValue;
        format = new DecimalFormat();
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(3);
        format.setGroupingUsed(false);
        // The number of slider steps is derived from the range. For example, low 0, high 1 and
        // step 0.1 give sliderMax 10, with slider positions 0 to 10.
        int sliderMax = (int) Math.round((high - low) / step);
        slider = new JSlider(JSlider.HORIZONTAL, 0, sliderMax, 0);
        add(new JLabel(labelText + ":"));
        add(slider);
        // Tick spacing grows with the number of steps. For example, 10 steps get a major tick at
        // every step, 30 steps every 5, and 60 steps every 10.
        if (sliderMax >= 50) {
            slider.setMajorTickSpacing(10);
            slider.setMinorTickSpacing(1);
        }
        else if (sliderMax >= 25) {
            slider.setMajorTickSpacing(5);
            slider.setMinorTickSpacing(1);
        }
        else if (sliderMax >= 15) {
            slider.setMajorTickSpacing(2);
            slider.setMinorTickSpacing(1);
        }
        else
            slider.setMajorTickSpacing(1);
        slider.setSnapToTicks(true);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        // Labels must be built after the tick spacing is set, because buildLabels steps by the
        // major spacing.
        slider.setLabelTable(buildLabels());

        slider.setOpaque(false);
        slider.addChangeListener(this);
        graphboard.getModel().addListener(this);
        // Called once by hand so the slider shows the target's current value, or the controller
        // removes itself if the target is already stale.
        modelChanged(null);
        setVisible(true);
    }

    private Hashtable buildLabels()
    {
        final Hashtable result = new Hashtable();
        // Labels start at position 0 and stop before the maximum. For example, with max 10 and
        // spacing 1, positions 0 to 9 get labels "0" to "0.9".
        for (int i = 0; i < slider.getMaximum(); i += slider
                .getMajorTickSpacing()) {
            final JLabel label = new JLabel(getValueAsString(i));
            label.setFont(getFont().deriveFont(9f));
            result.put(i, label);
        }
        return result;
    }

    public void modelChanged(NviznModelEvent eve)
    {
        // Identity comparison detects that the displayed visualization now has a different top
        // specification from the target's.
        if (target.getTop() != getGraphboard().getVisualizationComponent()
                .getVisualization().getSpecification()) {
            killme();
            return;
        }
        double value;
        String valueString = (String) SpecificationConverter.getAttributes(
                (AbstractSpecification) target).get(parameter);
        // A value that fails to parse falls back to defaultValue.
        try {
            value = StringUtilities.parseDouble(valueString);
        }
        catch (Exception xc) {
            value = defaultValue;
        }
        // Map the parameter value onto the slider's range.
        int sliderValue = (int) Math.round(slider.getMaximum()
                * (value - low) / (high - low));
        ignoreChanges = true;
        slider.setValue(sliderValue);
        ignoreChanges = false;
        // The slider works only while the graphboard's edit mode is off.
        slider.setEnabled(!getGraphboard().isEditEnabled());
    }

    private void killme()
    {
        // Undoes the constructor's registrations: the palette entry and the model listener.
        target = null;
        getGraphboard().getPalettes().remove(this);
        getGraphboard().getModel().removeListener(this);
        setVisible(false);
        getGraphboard().revalidate();
    }

    public void stateChanged(ChangeEvent e)
    {
        if (ignoreChanges)
            return;
        AbstractSpecification target = (AbstractSpecification) this.target;
        try {
            // The slider position is converted back into a formatted string value, and the change
            // then travels through the model like any other action.
            getGraphboard().getModel().apply(
                    new SetParameterAction(target, parameter,
                            getValueAsString(slider.getValue())));
        }
        catch (NviznModelException xc) {
            getGraphboard().getErrorHandler().handleThrowable(xc);
        }
    }

    /**
     * min is a slider position, not a bound. For example, position 3 with low 0, high 1 and max 10
     * gives 3 * 1 / 10 + 0, which is 0.3.
     */
    private String getValueAsString(int min)
    {
        double value = min * (high - low) / slider.getMaximum() + low;
        return format.format(value);
    }

}
