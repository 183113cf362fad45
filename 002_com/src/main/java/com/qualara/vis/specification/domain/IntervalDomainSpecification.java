package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Specification for the domain of a continuous axis.
 */
public class IntervalDomainSpecification extends DomainSpecification {

    /**
     * Constructor for the class
     */
    public IntervalDomainSpecification(){}

    /**
     * Constructor for the class
     */
    public IntervalDomainSpecification(String id) {
        setId(id);
    }

    /**
     * Constructor for the class
     * @param low  lowest value for the fixed interval, NaN for none
     * @param high highest value for the fixed interval, NaN for none
     */
    public IntervalDomainSpecification(double low, double high) {
      this();
      // NaN marks an open bound; it is stored as null rather than as a NaN value, so 0.0 and NaN
      // give the bounds 0 and none.
      final DataValue lowValue = Double.isNaN(low) ? null : new DataValue(low);
      final DataValue highValue = Double.isNaN(high) ? null : new DataValue(high);
      addDomainInterval(new RangeSpecification(lowValue, highValue));
    }


    /**
     * {@inheritDoc}
     */
    protected void addChildren(final Element element, final Document document) {
        //order matters for roundtrip equivalence
        addChildren(getMatchingChildren(FormatSpecification.class), element, document);

        final Specification[] children = getChildren();
        final List list = new LinkedList();
        for (Specification child : children) {
            // Unlike getIntervalsAndReferences, every reference is written here, including
            // variable references.
            if (child instanceof ReferenceSpecification || child instanceof RangeSpecification) {
              list.add(child);
            }
        }
        addChildren(list, element, document);
        addChildren(getMatchingChildren(SortSpecification.class), element, document);
    }

    /**
     * Get the current list of specifications added to this interval specification.
     * @return the child specifications
     */
    public List getIntervalsAndReferences() {
        // Unlike getCategoriesAndReferences, references to variables are left out here.
        final Specification[] children = getChildren();
        final List result = new ArrayList(children.length);
        for(Specification child : children) {
          if(isRangeOrReference(child)) {
            result.add(child);
          }
        }
        return result;
    }

    // ranges and references to domains count; references to anything else do not
    private boolean isRangeOrReference(Specification child) {
      if (child instanceof RangeSpecification) {
          return true;
      }
      if (child instanceof ReferenceSpecification) {
        final ReferenceSpecification referenceSpecification = (ReferenceSpecification)child;
      final Specification reference = referenceSpecification.getReference();
        return reference instanceof DomainSpecification;
      }
      return false;
    }

    /**
     * Adds an interval to set on this domain.  If the date flag is not defined then it gets set based on the
     * interval contents.  If the date flag is already defined then the interval values must match it.
     *
     * @param interval the RangeSpecification interval to add
     */
    public void addDomainInterval(final RangeSpecification interval) {

        Boolean intervalIsDate = null;
        // A bound that converts to a date marks the interval as a date; otherwise it must convert
        // to a number or an IllegalStateException is thrown.
        if ( interval.getMin() != null ) {
          try {
            interval.getMin().toDate();
            intervalIsDate = Boolean.TRUE;
          } catch (Exception e1){
            try {
              interval.getMin().toDouble();
            } catch (Exception e2){
              throw new IllegalStateException("When adding a fixed interval to a domain min must be either date or numeric");
            }
          }
        }
        // Either a date min or a date max marks the interval as a date; a numeric max never resets
        // a date min.
        if ( interval.getMax() != null ) {
          try {
            interval.getMax().toDate();
            intervalIsDate = Boolean.TRUE;
          } catch (Exception e) {
            try {
              interval.getMax().toDouble();
            } catch (Exception e1) {
              throw new IllegalStateException("When adding a fixed interval to a domain max must be either date or numeric");
            }
          }
        }

        // Only a date interval can clash with a flag already set to false; intervalIsDate is never
        // set to false, so a numeric interval on a date domain is not rejected.
        if ( (getDate() != null) && (intervalIsDate != null) && (!getDate().equals(intervalIsDate)) ) {
          throw new IllegalStateException("When adding a fixed interval to a domain, they must either both be dates or both numeric; mixtures are not allowed");
        }
        // The domain flag is only ever set to true here, and only from date intervals.
        if ( intervalIsDate != null ) {
          setDate(intervalIsDate);
        }

        add(interval);
    }

    /**
     * {@inheritDoc}
     */
    public Boolean getCategorical() {
      return Boolean.FALSE;
    }
}
