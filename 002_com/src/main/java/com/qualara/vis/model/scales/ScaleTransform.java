/*
 * Abstract base for invertible mappings between data values and scale coordinates, with a static
 * factory that picks the concrete transform by method name. setDataRange is package-private, so
 * only classes in this package can supply the data range.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.Parameterizable;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.DateBaseSynchronization;

import java.util.Locale;

// the transform must be invertible.
public abstract class ScaleTransform implements Parameterizable {
    public abstract double transform(double value);

    public abstract double inverseTransform(double value);

    public abstract boolean isInverted();

    /**
     * Names are matched exactly and are case-sensitive. Any other name, such as "Linear", raises
     * BadParameterException carrying the given method.
     */
    public static ScaleTransform make(String method,
                                      DateBaseSynchronization dateBaseSynchronization,
                                      Locale locale) throws
        BadParameterException
    {
        if (method.equals("linear")) {
            return new ScaleTransformLinear(dateBaseSynchronization, locale);
        }
        if (method.equals("percent")) {
            return new ScaleTransformPercent();
        }
        throw new BadParameterException("method", method);
    }

    abstract void setDataRange(Range dataRange);
}
