/*
 * Applies up to three optional interval modifiers to an interval domain in a fixed order: replace
 * first, then union on that result, then intersect on the union's result. modify first checks that
 * the domain is an IntervalDomain and that its date-time type equals the modifier's type, or that
 * both are date kinds. When the domain is DATE but the modifier expects DATETIME, each modifier is
 * converted with forceToDate before the chain runs. A null modifier is skipped, so the domain
 * passes through that step unchanged.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.Copyright;

/**
 * A domain modifier for an interval domain.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class IntervalDomainModifier extends DomainModifier
{

    /**
     * Any of these three may be null; the private modify helper then returns the domain it was
     * given for that step.
     */
    private final ReplaceIntervalModifier replace;
    private final UnionIntervalModifier union;
    private final IntersectIntervalModifier intersect;

    public IntervalDomainModifier( final ReplaceIntervalModifier replace, final UnionIntervalModifier union, final IntersectIntervalModifier intersect, DateTimeType dateType )
    {
        // The superclass keeps this date-time type as type, which verifyTypeCompatibility compares
        // with the domain's own type.
        super(dateType);
        this.replace = replace;
        this.union = union;
        this.intersect = intersect;
    }

    /**
     * Modify a domain.
     *
     * @param domain the domain to modify
     * @return the modified domain
     */
    public IntervalDomain modify( final AbstractDataDomain domain )
    throws IncompatibleDomainException, BadParameterException
    {
        verifyTypeCompatibility(domain);
        IntervalDomain id = (IntervalDomain)domain;
        // Only a DATE domain paired with a DATETIME modifier triggers conversion. The casts rely
        // on forceToDate keeping each modifier's class, as ReplaceIntervalModifier's does.
        if (domain.getDateTimeType()==DateTimeType.DATE && type==DateTimeType.DATETIME)
        {
            return modifyDomain(id, (ReplaceIntervalModifier)forceToDate(replace), (UnionIntervalModifier)forceToDate(union),
                (IntersectIntervalModifier)forceToDate(intersect));
        }
        else
        {
            return modifyDomain(id, replace, union, intersect);
        }
    }

    private IntervalDomain modifyDomain(final IntervalDomain domain, ReplaceIntervalModifier replace,
            UnionIntervalModifier union, IntersectIntervalModifier intersect)
        throws IncompatibleDomainException, BadParameterException
    {
        // Nested calls run innermost first, so each step receives the previous step's output:
        // replace, then union, then intersect.
        return modify( intersect, modify( union, modify( replace, domain ) ) );
    }

    private void verifyTypeCompatibility( final AbstractDataDomain domain )
        throws IncompatibleDomainException
    {
        // Non-interval domains are rejected; the third argument tells the exception whether the
        // domain was categorical.
        if( !( domain instanceof IntervalDomain ) )
            throw new IncompatibleDomainException( domain.getClass().toString(), IntervalDomain.class.toString(), domain instanceof CategoricalDomain ,false );

        DateTimeType domainType = domain.getDateTimeType();
        // Identical types pass at once; every other pair must be two date kinds.
        if( type == domainType )
            return;
        // For example, a DATE modifier on a DATETIME domain passes, while a DATE modifier on an
        // ELAPSEDTIME domain fails and is reported as DATE expected, NUMBER found.
        boolean expectDate = isDate();
        boolean isDate = domainType == DateTimeType.DATE || domainType == DateTimeType.DATETIME;
        if( !( expectDate && isDate ) )
        {            
            IncompatibleDomainException.Type expectedType = expectDate ? 
                    IncompatibleDomainException.DATE : IncompatibleDomainException.NUMBER;
            IncompatibleDomainException.Type isType = isDate ? 
                IncompatibleDomainException.DATE : IncompatibleDomainException.NUMBER;
            throw new IncompatibleDomainException( expectedType, isType );
        }
    }

    private IntervalDomain modify( final AbstractIntervalModifier modifier, final IntervalDomain domain )
    throws IncompatibleDomainException, BadParameterException
    {
        return modifier != null ? modifier.modify( domain ) : domain;
    }

    /**
     * Maps null to null, so a missing modifier stays missing after conversion.
     */
    public static AbstractIntervalModifier forceToDate(AbstractIntervalModifier m)
    {
        if (m==null)
            return null;
        else
            return m.forceToDate();
    }
}
