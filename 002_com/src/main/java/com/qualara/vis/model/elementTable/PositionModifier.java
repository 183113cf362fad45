package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Dimension2D;

/**
 * A position modifier changes the y coordinates of a set of geometry
 * tables in ways that are dependent on the set as a whole. One common
 * case is stacking, which changes the y location accoring to the y values
 * for other parts of the set.
 *
 *
 */
public abstract class PositionModifier {

    /**
     * Shared singleton instances. Every apply call gets the same object, so subclasses keep no
     * per-call state beyond what apply resets.
     */
    public static final PositionModifier NONE =
            new PositionModifier() {
                @Override
                public void apply(ElementSubTable[] s, Scale[] sc, boolean yDimFree) {
                    // does nothing
                }
            };

    private static final PositionModifier STACK = new StackModifier(false);
    private static final PositionModifier STACK_INTERPOLATING = new StackModifier(true);

    private static final PositionModifier SET_MISSINGS_TO_ZERO = new ZeroOutMissingsModifier();
    private static final PositionModifier MINUS_INTERSECTION = new DifferenceModifier();


    private static final PositionModifier DODGE = new DodgeModifier(true);
    private static final PositionModifier PILE = new DodgeModifier(false);

    private static final PositionModifier CENTER = new CenterIntervalsModifier();
    /**
     * The two jitter sources of each kind are separate instances, so the joint and conditional
     * modifiers never share a random generator.
     */
    private static final PositionModifier JITTER_JOINT_UNIFORM = new JitterModifier(true, new SphericalRandomSource());
    private static final PositionModifier JITTER_JOINT_NORMAL = new JitterModifier(true, new GaussianSource());

    private static final PositionModifier JITTER_CONDITIONAL_UNIFORM = new JitterModifier(false, new SphericalRandomSource());
    private static final PositionModifier JITTER_CONDITIONAL_NORMAL = new JitterModifier(false, new GaussianSource());


    /**
     * A null or unrecognised type gives NONE rather than an error.
     */
    public static PositionModifier getModifierInstance(PositionModifierType modifier) {

        if (modifier == null) {
            return NONE;
        } else if (modifier.equals(PositionModifierType.DODGE)) {
            return DODGE;
        } else if (modifier.equals(PositionModifierType.JITTER_JOINT_UNIFORM)) {
            return JITTER_JOINT_UNIFORM;
        } else if (modifier.equals(PositionModifierType.JITTER_JOINT_NORMAL)) {
            return JITTER_JOINT_NORMAL;
        } else if (modifier.equals(PositionModifierType.JITTER_CONDITIONAL_NORMAL)) {
            return JITTER_CONDITIONAL_NORMAL;
        } else if (modifier.equals(PositionModifierType.JITTER_CONDITIONAL_UNIFORM)) {
            return JITTER_CONDITIONAL_UNIFORM;
        } else if (modifier.equals(PositionModifierType.PILE)) {
            return PILE;
        } else if (modifier.equals(PositionModifierType.STACK)) {
            return STACK;
        } else if (modifier.equals(PositionModifierType.STACK_INTERPOLATING)) {
            return STACK_INTERPOLATING;
        } else if (modifier.equals(PositionModifierType.MINUS_INTERSECTION)) {
            return MINUS_INTERSECTION;
        } else if (modifier.equals(PositionModifierType.SET_MISSINGS_TO_ZERO)) {
            return SET_MISSINGS_TO_ZERO;
        } else if (modifier.equals(PositionModifierType.CENTER)) {
            return CENTER;
        }

        return NONE;
    }

    /**
     * This method will be called with metric aesthetic size when the displayed size is known.
     * It allows general group position modifiers to set themselves based on the visual size of
     * subtables.
     */

    public void setAppearanceInformation(Style style, Dimension2D spec, float hundreadPercentAesthetic) {
    }

    /**
     * The default allows negative intervals. Subclasses return false when intervals must not go
     * below their start.
     */
    public boolean allowNegativeIntervals() {
        return true;
    }

    /**
     * Apply the modifier to the given tables. The y coordinates
     * of the tables should be modified in place.
     *
     * @param tables               the tables definining the summary points
     * @param scales               scales of the vis system
     * @param yDimFree             whether the y dimension is free
     * @throws VisualizationException if the modifier cannot be applied
     */
    public abstract void apply(
            ElementSubTable[] tables,
            Scale[] scales,
            boolean yDimFree
    ) throws VisualizationException;

    /**
     * Replaces the positions of each table that needs it with interpolated points, keeping its
     * cases. This runs after every table has been added to the interpolation.
     */
    static void interpolateTables(ElementSubTable[] tables, PointsInterpolation interpolation) {
        for (int i = 0; i < tables.length; i++) {
            ElementSubTable table = tables[i];
            CasedPointArray positions = table.getPositions();
            Cases cases = positions.getCases();
            PointArray points = positions.getPoints();
            boolean inPairs = table.pairedPositionCoordinates();
            if (interpolation.needsInterpolation(points, inPairs)) {
                table.setPositions(interpolation.interpolate(points, cases, inPairs));
            }
        }
    }

    /**
     * Builds one shared interpolation from all tables. The zero value is in canonical y
     * coordinates. Every table must have non-null points, otherwise a BadParameterException is
     * thrown.
     */
    static PointsInterpolation makeInterpolation(
            ElementSubTable[] tables,
            Scale[] scales, float zero)
            throws VisualizationException {
        int yDimension = ScaleSystem.getYDimension(scales);
        PointsInterpolation interpolation =
                new PointsInterpolation(yDimension, zero);
        for (int i = 0; i < tables.length; i++) {
            GeometryTable table = tables[i];
            CasedPointArray positions = table.getPositions();
            PointArray points = positions.getPoints();
            if (points == null) {
                throw new BadParameterException("positionModifier", "?", "element");
            }
            interpolation.add(points, table.pairedPositionCoordinates());
        }
        return interpolation;
    }

    /**
     * Items with an empty case list, such as rows added by interpolation, get their y set to zero.
     * In paired mode both points of the pair are set.
     */
    void setValuesWithNoCasesToZero(
            ElementSubTable[] tables, PointsInterpolation interpolation
    ) throws VisualizationException {
        // find points with no cases and set their y values to zero
        for (int i = 0; i < tables.length; i++) {
            GeometryTable table = tables[i];
            CasedPointArray positions = table.getPositions();
            PointArray points = positions.getPoints();
            Cases cases = positions.getCases();
            for (int j = 0; j < cases.getItemCount(); j++) {
                if (cases.getCases(j).length == 0) {
                    if (table.pairedPositionCoordinates()) {
                        points.set(interpolation.dimY, 2 * j, interpolation.zero);
                        points.set(interpolation.dimY, 2 * j + 1, interpolation.zero);
                    } else {
                        points.set(interpolation.dimY, j, interpolation.zero);
                    }
                }
            }
        }
    }


}
