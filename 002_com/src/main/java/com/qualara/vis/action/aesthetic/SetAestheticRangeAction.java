/*
 * Narrows the low and high ends of one aesthetic on each element the action visits. The private
 * constructor resolves the aesthetic type to the id type of a freshly made aesthetic. Each public
 * constructor checks the type against the kind of bound it takes and stores the pair in one of
 * three arrays. modifyElement then picks either the element's own aesthetics or those nested in
 * its labeling aesthetics, modifyAesthetics finds the ones whose id type matches, and
 * modifyAesthetic writes the stored pair through the setter for that aesthetic's class.
 */
package com.qualara.vis.action.aesthetic;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.RotationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.Color;

/** Sets the range of the aesthetic for an element that it operates on.
 *  */
public class SetAestheticRangeAction extends SpecificationAction {

    /**
     * Id type of a sample aesthetic built for the requested type; modifyAesthetics compares it
     * with == against each aesthetic's id type.
     */
    private final String idTypeToMatch;

    /**
     * Bounds are held as {min, max}; the public constructor used fills exactly one of these three
     * arrays and leaves the other two null, and modifyAesthetic reads whichever array suits the
     * aesthetic's class.
     */
    private Color[] colors;
    private Double[] doubles;
    private Length[] lengths;

    /**
     * When true the range is set on the matching aesthetics inside the element's labeling
     * aesthetics instead of on the element's own aesthetics.
     */
    private boolean applyToLabels;

    /**
     * Runs before each public constructor's type check, so makeAesthetic is called even for a type
     * that the caller then rejects.
     */
    private SetAestheticRangeAction(AestheticType type) {
        super(ACTS_ON_MULTIPLE_ELEMENTS);
        idTypeToMatch = SetAestheticAction.makeAesthetic(type).getIdType();
    }

    public SetAestheticRangeAction(AestheticType type, Color min, Color max) {
        this(type);
        // COLOR accepts only Color bounds, while hue, saturation and brightness accept Color here
        // and also Double in the next constructor; for example COLOR_HUE with Color.red passes,
        // but SIZE with colors throws SpecificationException.
        if (type != AestheticType.COLOR
                && type != AestheticType.COLOR_HUE
                && type != AestheticType.COLOR_SATURATION
                && type != AestheticType.COLOR_BRIGHTNESS) {
            throw new SpecificationException("Cannot set color min/max for an aesthetic of type "+type);
        }
        colors = new Color[]{min, max};
    }

    public SetAestheticRangeAction(AestheticType type, Double min, Double max) {
        this(type);
        // Transparency and rotation take only numbers; the three color components also appear
        // here, so a ColorComponentAestheticSpecification can receive its bounds from either this
        // constructor or the Color one.
        if (type != AestheticType.TRANSPARENCY
                && type != AestheticType.ROTATION
                && type != AestheticType.COLOR_HUE
                && type != AestheticType.COLOR_SATURATION
                && type != AestheticType.COLOR_BRIGHTNESS) {
            throw new SpecificationException("Cannot set double min/max for an aesthetic of type "+type);
        }
        doubles = new Double[]{min, max};
    }

    public SetAestheticRangeAction(AestheticType type, Length min, Length max) {
        this(type);
        // Four length types are allowed, but modifyAesthetic writes lengths only into
        // SizeAestheticSpecification instances, so a matching aesthetic of another class is left
        // as it was.
        if (type != AestheticType.SIZE
                && type != AestheticType.WIDTH
                && type != AestheticType.HEIGHT
                && type != AestheticType.DEPTH) {
            throw new SpecificationException("Cannot set length min/max for an aesthetic of type "+type);
        }
        lengths = new Length[]{min, max};
    }

    /**
     * As the three-argument form; with applyToLabels true the size range is set on the size
     * aesthetic of the element's labels.
     */
    public SetAestheticRangeAction(AestheticType type, Length min, Length max, boolean applyToLabels) {
        // Type validation and the bound pair come from the three-argument form before the label
        // flag is stored.
        this(type, min, max);
        this.applyToLabels = applyToLabels;
    }



    @Override
    public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {
        // Without the label flag the result is the first matching aesthetic directly on the
        // element, or null if nothing matched.
        if (!applyToLabels) {
            return modifyAesthetics(element.getAestheticSpecifications());
        }
        // With the flag, every labeling aesthetic on the element is searched and all matches in
        // them are changed; the result is the first non-null match in element order, or null when
        // no labeling aesthetic holds a match.
        Specification result = null;
        AestheticSpecification[] aestheticSpecifications = element.getAestheticSpecifications();
        for (int i = 0; i < aestheticSpecifications.length; i++) {
            if (aestheticSpecifications[i] instanceof LabelingSpecification) {
                Specification modified = modifyAesthetics(((LabelingSpecification) aestheticSpecifications[i]).getAestheticSpecifications());
                if (result==null) {
                    result = modified;
                }
            }
        }
        return result;
    }

    /**
     * Changes every aesthetic in the array with a matching id type, not just the first, and
     * returns the first one changed; an empty array or no match returns null.
     */
    private Specification modifyAesthetics(AestheticSpecification[] aestheticSpecifications) {
        Specification result = null;
        for (int i = 0; i < aestheticSpecifications.length; i++) {
            AestheticSpecification specification = aestheticSpecifications[i];
            if (specification.getIdType()==idTypeToMatch) {
                modifyAesthetic(specification);
                if (result==null) {
                    result = specification;
                }
            }
        }
        return result;
    }

    private void modifyAesthetic(AestheticSpecification spec) {
        // Class tests run in this order and only the first that fits is applied; an aesthetic of
        // any other class passes through unchanged.
        if (spec instanceof ColorAestheticSpecification) {
            ((ColorAestheticSpecification) spec).setLow(colors[0]);
            ((ColorAestheticSpecification) spec).setHigh(colors[1]);
        } else if (spec instanceof ColorComponentAestheticSpecification) {
            // A component aesthetic takes the Color pair when the Color constructor was used, and
            // otherwise the Double pair.
            if (colors!=null) {
                ((ColorComponentAestheticSpecification) spec).setLow(colors[0]);
                ((ColorComponentAestheticSpecification) spec).setHigh(colors[1]);
            } else {
                ((ColorComponentAestheticSpecification) spec).setLow(doubles[0]);
                ((ColorComponentAestheticSpecification) spec).setHigh(doubles[1]);
            }
        } else if (spec instanceof RotationAestheticSpecification) {
            ((RotationAestheticSpecification) spec).setLow(doubles[0]);
            ((RotationAestheticSpecification) spec).setHigh(doubles[1]);
        } else if (spec instanceof TransparencyAestheticSpecification) {
            ((TransparencyAestheticSpecification) spec).setLow(doubles[0]);
            ((TransparencyAestheticSpecification) spec).setHigh(doubles[1]);
        } else if (spec instanceof SizeAestheticSpecification) {
            ((SizeAestheticSpecification) spec).setLow(lengths[0]);
            ((SizeAestheticSpecification) spec).setHigh(lengths[1]);
        }
    }
}
