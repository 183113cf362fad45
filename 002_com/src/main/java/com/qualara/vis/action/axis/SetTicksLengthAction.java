package com.qualara.vis.action.axis;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

/**
 * Sets the tick length on the major and/or minor ticks specification of an
 * axis, adding the ticks specification if it does not exist yet.
 */
public class SetTicksLengthAction extends AbstractAxisAction {

    /**
     * Constructor...
     * 
     * @param ticksSpec
     *            A Major or Minor ticks specification whose parent is an
     *            axis specification. Its kind decides whether the major or
     *            the minor ticks of that axis are modified.
     * @param length
     *            The length of the ticks.
     */
    public SetTicksLengthAction(TicksSpecification ticksSpec, Length length) {
        // The parent must be an AxisSpecification. A ticks spec with no parent, or with some other
        // parent, fails here before any field is set.
        super((AxisSpecification) ticksSpec.getParent()); // ticks specifications have AxisSpecifications as parents.
        tickLength = length;
        // Only the concrete kind of the passed spec matters. Anything other than
        // MinorTicksSpecification selects the major ticks of the parent axis.
        minor = (ticksSpec instanceof MinorTicksSpecification) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * If the isMinor parameter is not specified, both the major and minor tick
     * specifications will be modified. If the isMinor parameter is true, a minor
     * tick spec will be added or modified to the axis, otherwise a major tick
     * spec will be added or modified to the axis.
     * 
     * @param axisSpec
     * @param length
     * @param isMinor
     */
    public SetTicksLengthAction(AxisSpecification axisSpec, Length length, Boolean isMinor) {
        // A null isMinor means both the minor and the major ticks are changed.
        super(axisSpec);
        tickLength = length;
        minor = isMinor;
    }

    /**
     * If the isMinor parameter is not specified, both the major and minor tick
     * specifications will be modified. If the isMinor parameter is true, a minor
     * tick spec will be added or modified to the axis, otherwise a major tick
     * spec will be added or modified to the axis.
     * 
     * @param dim
     * @param length
     * @param isMinorTicks
     */
    public SetTicksLengthAction(DimensionType dim, Length length, Boolean isMinorTicks) {
        super(dim);
        tickLength = length;
        minor = isMinorTicks;
    }

    /**
     * Returns the modified ticks specification; when both are modified, the
     * major tick spec is returned.
     * 
     * @see com.qualara.vis.action.axis.AbstractAxisAction#updateAxisSpecification(com.qualara.vis.specification.axis.AxisSpecification)
     */
    protected Specification updateAxisSpecification(AxisSpecification axisSpec) {
        // If both branches run, the major spec is written last and is the one returned. The result
        // stays null only if neither branch runs, and with a Boolean that cannot happen.
        Specification result = null;
        // modify the tick length for minor ticks
        if ((minor == null) || (minor.booleanValue())) {
            MinorTicksSpecification minorTicksSpec = axisSpec.getMinorTickChild();
            // A missing ticks child is created and attached before the length is set, so the
            // length is never lost on an axis that had no ticks yet.
            if (minorTicksSpec == null) {
                minorTicksSpec = new MinorTicksSpecification();
                axisSpec.setMinorTickChild(minorTicksSpec);
            }
            minorTicksSpec.setLength(tickLength);
            result = minorTicksSpec;
        }
        // modify the tick length for major ticks
        if ((minor == null) || (!minor.booleanValue())) {
            MajorTicksSpecification majorTicksSpec = axisSpec.getMajorTickChild();
            if (majorTicksSpec == null) {
                majorTicksSpec = new MajorTicksSpecification();
                axisSpec.setMajorTickChild(majorTicksSpec);
            }
            majorTicksSpec.setLength(tickLength);
            result = majorTicksSpec;
        }
        return result;
    }

    final private Length tickLength;

    final private Boolean minor;
}
