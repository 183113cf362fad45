package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.util.Copyright;

/**
 * Modifier that replaces an interval domain.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class ReplaceIntervalModifier extends AbstractIntervalModifier 
{

    /**
     * Create a replace modifier.
     *
     * @param min   the min to use - if null, then the min of the domain being modified will be
     *              used
     * @param max   the max to use - if null, then the max of the domain being modified will be
     *              used
     */
    public ReplaceIntervalModifier( final DataValue min, final DataValue max ) 
            throws BadParameterException
    {
        super(min, max);
    }

    /**
     * A null argument keeps this modifier's current bound, so merge(null, x) changes only the max.
     */
    public AbstractIntervalModifier merge(DataValue newMin, DataValue newMax)
    throws IncompatibleDomainException, BadParameterException {
        if (newMin==null)
            newMin = min;
        if (newMax==null)
            newMax = max;
        return new ReplaceIntervalModifier(newMin, newMax);
    }

    /**
     * @inheritDoc
     */
    public IntervalDomain modify( final IntervalDomain domain )
    throws BadParameterException, IncompatibleDomainException {
        // An empty domain has no min or max to fall back on, so it takes a separate path.
        if( domain.isEmpty() )  //an empty domain is handled separately
            return replaceEmptyDomain(domain);  
        
        // A null bound means keep the domain's own bound on that side.
        final DataValue lmin = min == null ? domain.getMin() : min;
        final DataValue lmax = max == null ? domain.getMax() : max;

        // return an empty domain if the max value is not above the min
        if (lmin == lmax.max(lmin))
            return IntervalDomain.makeEmptyDomain( lmin.getType());

        return new IntervalDomain( lmin, lmax, domain.getDateTimeType() );
    }

    public AbstractIntervalModifier forceToDate()
    {
        assert !isInvalid(min);
        assert !isInvalid(max);
        // The min widens to the start of its date and the max to the end of its date; a bound with
        // no date form becomes null, meaning keep the domain's bound.
        DataValue fmin = min==null||min.toDate()==null ? null : DataValue.minDate(min);
        DataValue fmax = max==null||max.toDate()==null ? null : DataValue.maxDate(max);
        // The constructor is only expected to reject bad bounds, and these come from
        // already-validated ones, so a failure is rethrown unchecked.
        try
        {
            return new ReplaceIntervalModifier(fmin, fmax);
        }
        catch( final BadParameterException ex )
        {
            // should never happen
            throw new RuntimeException( "Never should happen", ex );
        }
    }
}
