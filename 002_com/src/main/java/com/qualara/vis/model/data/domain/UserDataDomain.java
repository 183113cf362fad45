/*
 * Builds a DataDomain from a mutable Parameters holder. The id and the categorical and date flags
 * go to the superclass constructor, and the other settings are applied afterwards through
 * inherited setters. Only the category sorter is kept in a field of this class, and only the
 * package can read it.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.Ranges;
import com.qualara.vis.util.format.Format;

/**
 * <p>Defines a user data domain.</p>
 *
 * <p>Note that this class does not have an explicit concept of
 * "user data type", because a variable is either "date" or it is not.</p>
 * @see DataDomain
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public final class UserDataDomain extends DataDomain {

    /**
     * Mutable holder with no validation. The constructor reads its values once, so setter calls
     * made on it later do not change a domain already built. Fields left unset stay null or false.
     */
    public static final class Parameters {

        private String id;
        private boolean categorical;
        private boolean date;
        private Format format;
        private Format dateFormat;
        /**
         * Defaults to Ranges.UNSPECIFIED rather than null, so the domain receives a non-null
         * interval unless setInterval(null) is called.
         */
        private Range interval = Ranges.UNSPECIFIED;

        private CategorySorter sorter;
        private boolean exact;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }

        public boolean isCategorical() { return categorical; }
        public void setCategorical(boolean categorical) {
            this.categorical = categorical;
        }

        public boolean isDate() { return date; }
        public void setDate(boolean date) { this.date = date; }

        public void setFormatSpecification(Format format) {
            this.format = format;
        }

        public void setDateFormat(Format format) {
            this.dateFormat = format;
        }

        public Format getFormatSpecification() { return format; }

        public Range getInterval() { return interval; }
        public void setInterval(Range interval) {
            this.interval = interval;
        }

        public CategorySorter getSorter() { return sorter; }
        public void setSorter(CategorySorter sorter) {
            this.sorter = sorter;
        }

        public Format getDateFormat() { return dateFormat; }

        public boolean isExact() {
            return exact;
        }

        public void setExact(boolean exact) {
            this.exact = exact;
        }
    }

    private final CategorySorter sorter;

    public UserDataDomain(Parameters parameters)
        throws IncompatibleDomainException {
        // Identity and the two type flags are fixed through the superclass; date format,
        // exactness, interval and format are then set in this order.
        super(parameters.getId(), parameters.isCategorical(),
              parameters.isDate());

        // The sorter reference is stored as given and may be null.
        this.sorter = parameters.getSorter();
        setDateFormat(parameters.getDateFormat());
        setExact(parameters.isExact());
        setInterval(parameters.getInterval());
        setFormatSpecification(parameters.getFormatSpecification());
    }

    /**
     * Package-private accessor returning the sorter taken from Parameters, possibly null.
     */
    CategorySorter getSorter() {
        return sorter;
    }
}
