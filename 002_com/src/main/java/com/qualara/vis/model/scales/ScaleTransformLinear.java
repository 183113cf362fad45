/*
 * Linear transform whose scale and constant are set directly or derived from pairs of ratio and
 * match parameters. Match values may be plain numbers or date strings converted by the date
 * format. Each setParameter call applies one value and then recomputes any derived values.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.util.format.VisDateFormat;

import java.text.ParseException;
import java.util.Locale;

/**
 * Linear transform: constant + scale * value
 */
class ScaleTransformLinear extends ScaleTransform {
    private double constant = 0;
    private double scale = 1.0;
    /**
     * These are optional inputs. Once both ratios are set, scale is derived from them; once both
     * matches are set, constant is derived so that the base match maps onto the derived match.
     */
    private Double baseRatio;
        private Double baseMatch;
        private Double derivedRatio;
         private Double derivedMatch;
    private final VisDateFormat dateSpec;

    ScaleTransformLinear(DateBaseSynchronization dateBaseSynchronization, Locale locale) {
        dateSpec = new VisDateFormat(dateBaseSynchronization, locale);
    }

    public double transform(double value) {
        return constant + scale * value;
    }

    /**
     * Undoes transform by subtracting the constant and dividing by scale, so it needs a nonzero
     * scale.
     */
    public double inverseTransform(double coordinate) {
        return (coordinate - constant) / scale;
    }

    public boolean isInverted() {
        return scale < 0;
    }

    public void setParameter(String name, String value) throws BadParameterException {
        try {
            if (name.equalsIgnoreCase("constant")) {
                constant = Double.parseDouble(value);
            }
            else if (name.equalsIgnoreCase("base-match")) {
                baseMatch = parse(name, value);
            }
            else if (name.equalsIgnoreCase("derived-match")) {
                derivedMatch = parse(name, value);
            }
            else if (name.equalsIgnoreCase("scale")) {
                scale = Double.parseDouble(value);
                if (scale == 0) {
                    throw new BadParameterException(name, value);
                }
            }
            else if (name.equalsIgnoreCase("base-ratio")) {
                baseRatio = new Double(value);
                if (scale == 0) {
                    throw new BadParameterException(name, value);
                }
            }
            else if (name.equalsIgnoreCase("derived-ratio")) {
                derivedRatio = new Double(value);
                if (scale == 0) {
                    throw new BadParameterException(name, value);
                }
            }
            else {
                throw new BadParameterException("key", name);
            }
        }
        catch (NumberFormatException e) {
            throw new BadParameterException(name, value);
        }
        // This runs after every accepted parameter, so derived values override a scale or constant
        // set earlier or in the same call. Example: ratios 2 and 10 give a scale of 5, matches 3
        // and 20 then give a constant of 20 - 3*5 = 5, and transform(3) returns 20.
        if (baseRatio != null && derivedRatio != null) {
            scale = derivedRatio / baseRatio;
        }
        if (baseMatch != null && derivedMatch != null) {
            constant = derivedMatch - baseMatch * scale;
        }
    }

    /**
     * Tries a plain decimal number first and then a date string through the date format. If
     * neither parses, the parameter is rejected.
     */
    private Double parse(final String name, final String value) throws
        BadParameterException
    {
        try {
            return new Double(value);
        }
        catch (NumberFormatException e) {
        }
        try {
            return new Double(dateSpec.stringToDouble(value));
        }
        catch (ParseException e) {
        }
        throw new BadParameterException(name, value);
    }

    /**
     * The linear mapping does not depend on the data range.
     */
    void setDataRange(Range dataRange) {
    }
}
