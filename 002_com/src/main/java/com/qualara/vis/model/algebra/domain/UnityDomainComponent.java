package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.util.OrderedSet;
import com.qualara.vis.util.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A data frame with no elements, but from which a domain can be derived.
 */
final class UnityDomainComponent extends DomainComponent
{
    /**
     * A unity component is the single point 0.5, seen either as the one category "0.5" or as the
     * range 0.5 to 0.5.
     */
    @Override
    List<String> getCategories()
    {
        return Collections.singletonList("0.5");
    }

    @Override
    Range getRange()
    {
        return new Range(0.5, 0.5);
    }

    @Override
    Kind getKind()
    {
        // EITHER lets this component combine with categorical and continuous components alike
        // under Kind.mergeKinds.
        return Kind.EITHER;
    }

    @Override
    boolean equalContents(DomainComponent domain)
    {
        return domain instanceof UnityDomainComponent;
    }

    @Override
    public DomainComponent split(String splitCategory)
    {
        throw new UnsupportedOperationException("Unity domains cannot be split.");
    }

    /**
     * Equal to any UnityDomainComponent, which agrees with the constant hash code.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this) return true;
        if (!(obj instanceof DomainComponent)) return false;
        final DomainComponent other = (DomainComponent)obj;
        return equalContents(other);
    }

    @Override
    public int hashCode()
    {
        return 1;
    }

    /**
     * {@inheritDoc}
     * This specialization pulls the categories or range out of the parameter's component
     * and blends them into <code>this</code>. Kinds are <b>not</b> checked.
     * @param rightDomain A component to blend in.
     * @return A new component of the type of the parameter's kind containing the blended contents.
     */
    @Override
    public DomainComponent blend(DomainComponent rightDomain)
    {
        if (rightDomain instanceof UnityDomainComponent)
        {
            return new UnityDomainComponent();
        }
        Kind asCategorical = rightDomain.getKind();
        if (asCategorical == Kind.CATEGORICAL)
        {
            // Categories are blended: "0.5" comes first, then the right side's categories in their
            // order, with duplicates dropped.
            OrderedSet<String> newCategories = new OrderedSet<String>(getCategories());
            newCategories.addAll(rightDomain.getCategories());
            return new CategoricalDomainComponent(new ArrayList<String>(newCategories));
        }
        else
        {
            // In the continuous case the right range is unioned with the point 0.5; a right range
            // of 2 to 5 gives 0.5 to 5, assuming union covers both ranges.
            Range leftRange = getRange();
            Range rightRange = rightDomain.getRange();
            return new ContinuousDomainComponent(leftRange.union(rightRange));
        }
    }
}
